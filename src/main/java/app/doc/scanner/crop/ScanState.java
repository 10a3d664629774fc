package app.doc.scanner.crop;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Hands scan data from one screen to the next.
 */
public final class ScanState
{
    /**
     * The picture being cropped or enhanced.
     */
    public static Bitmap selectedBitmap;

    /**
     * Paths of the images picked from the gallery, in pick order.
     */
    public static List<String> imagePaths;

    private ScanState()
    {
    }
}

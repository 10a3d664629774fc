package app.doc.scanner.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvirel.scankaro.crop.PolygonView;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Crop screen base: shows the bitmap fitted in a frame under a polygon and cuts out what the
 * polygon encloses.
 *
 * <p>The polygon view fills the holder frame, so both share one coordinate space.</p>
 */
public abstract class BaseCropActivity extends AppCompatActivity
{
    /**
     * Background tasks of this screen, disposed with it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public abstract Bitmap getBitmap();

    public abstract FrameLayout getHolderFrame();

    public abstract ImageView getImageView();

    public abstract PolygonView getPolygonView();

    public abstract void showProgress();

    public abstract void hideProgress();

    public abstract void onFieldError(FieldError fieldError);

    @Override
    public void onDestroy()
    {
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Shows getBitmap() fitted in the holder frame and puts the polygon on the shown image's
     * corners; waits for the frame's layout when it has none yet.
     */
    public void refreshImage()
    {
        final FrameLayout frame = getHolderFrame();
        if (frame.getWidth() > 0)
        {
            showImage();
            return;
        }
        frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (frame.getWidth() > 0)
                {
                    frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showImage();
                }
            }
        });
    }

    /**
     * The bitmap scaled to fit inside width x height, keeping its aspect ratio.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
    {
        float scale = fitScale(bitmap, width, height);
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * The bitmap turned by degrees (clockwise for positive values).
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float degrees)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The part of getBitmap() inside the polygon, straightened to a rectangle; null (after
     * onFieldError) when the polygon is not a valid shape. Reads view geometry only, so it may run
     * off the main thread.
     */
    public Bitmap getCroppedImage()
    {
        PolygonView polygon = getPolygonView();
        if (!polygon.isValidShape())
        {
            onFieldError(FieldError.values()[0]);
            return null;
        }
        Bitmap bitmap = getBitmap();
        FrameLayout frame = getHolderFrame();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // the shown image: bitmap fitted in the frame and centred
        float scale = fitScale(bitmap, frame.getWidth(), frame.getHeight());
        int shownW = Math.max(1, Math.round(bw * scale));
        int shownH = Math.max(1, Math.round(bh * scale));
        float offsetX = (frame.getWidth() - shownW) / 2f;
        float offsetY = (frame.getHeight() - shownH) / 2f;

        PointF[] corners = polygon.getCorners();
        float[] src = new float[8];
        for (int i = 0; i < 4; i++)
        {
            float x = (corners[i].x - offsetX) * bw / shownW;
            float y = (corners[i].y - offsetY) * bh / shownH;
            src[2 * i] = Math.max(0, Math.min(bw, x));
            src[2 * i + 1] = Math.max(0, Math.min(bh, y));
        }
        // top-left, top-right, bottom-right, bottom-left
        float top = distance(src, 0, 1);
        float bottom = distance(src, 3, 2);
        float left = distance(src, 0, 3);
        float right = distance(src, 1, 2);
        int width = Math.max(1, Math.round(Math.max(top, bottom)));
        int height = Math.max(1, Math.round(Math.max(left, right)));
        float[] dst = {0, 0, width, 0, width, height, 0, height};

        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    // shows the fitted bitmap and lays the polygon on its corners; the frame has been laid out
    private void showImage()
    {
        FrameLayout frame = getHolderFrame();
        Bitmap shown = scaleBitmap(getBitmap(), frame.getWidth(), frame.getHeight());
        getImageView().setImageBitmap(shown);
        float left = (frame.getWidth() - shown.getWidth()) / 2f;
        float top = (frame.getHeight() - shown.getHeight()) / 2f;
        float right = left + shown.getWidth();
        float bottom = top + shown.getHeight();
        getPolygonView().setCorners(new PointF(left, top), new PointF(right, top),
                new PointF(right, bottom), new PointF(left, bottom));
    }

    private static float fitScale(Bitmap bitmap, int width, int height)
    {
        return Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
    }

    private static float distance(float[] points, int a, int b)
    {
        return (float) Math.hypot(points[2 * b] - points[2 * a], points[2 * b + 1] - points[2 * a + 1]);
    }
}

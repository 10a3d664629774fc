// Stand-in for CameraView's PictureResult (not served here): the JPEG bytes of one shot.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class PictureResult
{
    private final byte[] data;

    PictureResult(byte[] data)
    {
        this.data = data;
    }

    public void toBitmap(BitmapCallback callback)
    {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        new Handler(Looper.getMainLooper()).post(() -> callback.onBitmapReady(bitmap));
    }
}

// Stand-in for CameraView's BitmapCallback (not served here).
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    void onBitmapReady(Bitmap bitmap);
}

// Stand-in for CameraView's CameraListener (not served here): only the callback this app overrides.
package com.otaliastudios.cameraview;

public abstract class CameraListener
{
    public void onPictureTaken(PictureResult result)
    {
    }
}

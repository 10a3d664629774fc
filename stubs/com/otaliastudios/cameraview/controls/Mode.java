// Stand-in for CameraView's Mode (not served here): the constants this app names.
package com.otaliastudios.cameraview.controls;

public enum Mode
{
    PICTURE, VIDEO
}

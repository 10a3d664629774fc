// Stand-in for CameraView's Grid (not served here): the constants this app names.
package com.otaliastudios.cameraview.controls;

public enum Grid
{
    OFF, DRAW_3X3
}

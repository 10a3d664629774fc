// Stand-in for CameraView's Audio (not served here): the constants this app names.
package com.otaliastudios.cameraview.controls;

public enum Audio
{
    ON, OFF
}

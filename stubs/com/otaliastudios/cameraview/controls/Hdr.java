// Stand-in for CameraView's Hdr (not served here): the constants this app names.
package com.otaliastudios.cameraview.controls;

public enum Hdr
{
    OFF, ON
}

// Stand-in for CameraView's Flash (not served here): the constants this app names.
package com.otaliastudios.cameraview.controls;

public enum Flash
{
    OFF, ON, AUTO, TORCH
}

// Stand-in for CameraView's Gesture (not served here): the constants this app names.
package com.otaliastudios.cameraview.gesture;

public enum Gesture
{
    TAP
}

// Stand-in for CameraView's GestureAction (not served here): the constants this app names.
package com.otaliastudios.cameraview.gesture;

public enum GestureAction
{
    AUTO_FOCUS
}

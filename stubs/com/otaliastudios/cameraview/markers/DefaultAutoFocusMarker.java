// Stand-in for CameraView's DefaultAutoFocusMarker (not served here): a marker the camera keeps.
package com.otaliastudios.cameraview.markers;

public class DefaultAutoFocusMarker
{
}

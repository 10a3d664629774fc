/*
 * Forwards every touch on the view to CameraActivity.hideLayoutOnTouch, together with the layout
 * given at construction.
 */
package app.doc;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.torvirel.scankaro.CameraActivity;

/**
 * Передаёт касания вместе с макетом в CameraActivity.
 */
public final class LayoutTouchListener implements View.OnTouchListener
{
    private final LinearLayout layout;

    public LayoutTouchListener(LinearLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        CameraActivity.hideLayoutOnTouch(layout, view, motionEvent);
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}

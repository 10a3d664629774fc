// Stand-in for AndroidX ItemTouchHelper (not served here): only the members this app calls.
// A long press starts a drag when the callback allows it; passing over another item calls
// onMove; release calls clearView. Swiping is not done.
package androidx.recyclerview.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ItemTouchHelper
{
    private final Callback callback;
    private RecyclerView recyclerView;
    private GestureDetector detector;
    private RecyclerView.ViewHolder dragged;

    public ItemTouchHelper(Callback callback)
    {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView rv)
    {
        recyclerView = rv;
        detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child == null)
                {
                    return;
                }
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                int flags = callback.getMovementFlags(recyclerView, holder);
                // Drag bits sit at shift 16, as AndroidX's makeMovementFlags puts them. Unlike
                // AndroidX, no isLongPressDragEnabled or onSelectedChanged call is made before the
                // drag starts.
                if (((flags >> 16) & 0xff) != 0)
                {
                    dragged = holder;
                }
            }
        }, new Handler(Looper.getMainLooper()));
        detector.setOnDoubleTapListener(null);
        rv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
                {
                    dragged = null;
                }
                detector.onTouchEvent(e);
                if (dragged == null)
                {
                    return false;
                }
                drag(e);
                return true;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e)
            {
                if (dragged != null)
                {
                    drag(e);
                }
            }
        });
    }

    private void drag(MotionEvent e)
    {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE)
        {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            RecyclerView.ViewHolder target = child == null ? null : recyclerView.getChildViewHolder(child);
            if (target != null && target != dragged && target.getAdapterPosition() >= 0)
            {
                // onMove runs whenever the pointer is over another item, with no canDropOver check
                // and no direction test. The dragged view is not moved with the finger, as
                // AndroidX would move it.
                callback.onMove(recyclerView, dragged, target);
            }
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            RecyclerView.ViewHolder holder = dragged;
            dragged = null;
            callback.clearView(recyclerView, holder);
        }
    }

    public abstract static class Callback
    {
        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target);

        /**
         * Never called here, because this stub starts no swipe.
         */
        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
        }
    }
}

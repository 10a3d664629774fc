// Stand-in for AndroidX RecyclerView (not served here): only the members this app calls.
// It keeps one view per item (no recycling), lays them out in rows of equal-width columns
// and scrolls vertically.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup
{
    public static final int VERTICAL = 1;

    /**
     * Holds one holder per item, each created and bound, and never recycles them; AndroidX creates
     * views only for the visible part and reuses them.
     */
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<>();
    private final int touchSlop;
    private Adapter adapter;
    private LayoutManager layoutManager;
    private OnItemTouchListener activeListener;
    private boolean scrolling;
    private float downY;
    private float lastY;
    private int contentHeight;

    public RecyclerView(Context context)
    {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
        relayout();
    }

    public void setAdapter(Adapter adapter)
    {
        if (this.adapter != null)
        {
            this.adapter.recyclerView = null;
        }
        holders.clear();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null)
        {
            adapter.recyclerView = this;
        }
        dataSetChanged();
    }

    public Adapter getAdapter()
    {
        return adapter;
    }

    public View findChildViewUnder(float x, float y)
    {
        float cx = x + getScrollX();
        float cy = y + getScrollY();
        for (int i = holders.size() - 1; i >= 0; i--)
        {
            View v = holders.get(i).itemView;
            float left = v.getLeft() + v.getTranslationX();
            float top = v.getTop() + v.getTranslationY();
            if (cx >= left && cx < left + v.getWidth() && cy >= top && cy < top + v.getHeight())
            {
                return v;
            }
        }
        return null;
    }

    public ViewHolder getChildViewHolder(View child)
    {
        for (ViewHolder h : holders)
        {
            if (h.itemView == child)
            {
                return h;
            }
        }
        return null;
    }

    public void addOnItemTouchListener(OnItemTouchListener listener)
    {
        touchListeners.add(listener);
    }

    // Creates or drops holders to match the item count, then binds every one.
    void dataSetChanged()
    {
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count)
        {
            ViewHolder h = holders.remove(holders.size() - 1);
            h.position = -1;
            removeView(h.itemView);
        }
        while (holders.size() < count)
        {
            // The view type is always 0, unlike AndroidX, which asks the adapter's
            // getItemViewType.
            ViewHolder h = adapter.onCreateViewHolder(this, 0);
            holders.add(h);
            addView(h.itemView);
        }
        for (int i = 0; i < count; i++)
        {
            ViewHolder h = holders.get(i);
            h.position = i;
            // Binding happens at once inside the notify call, while AndroidX defers it to the next
            // layout pass.
            adapter.onBindViewHolder(h, i);
        }
        relayout();
    }

    void itemMoved(int from, int to)
    {
        // The item moves at once with no animation, and positions are renumbered before the call
        // returns.
        holders.add(to, holders.remove(from));
        for (int i = 0; i < holders.size(); i++)
        {
            holders.get(i).position = i;
        }
        relayout();
    }

    // Places the items at once when the width is known, so hit tests follow a change at once.
    private void relayout()
    {
        if (getWidth() > 0)
        {
            onLayout(false, getLeft(), getTop(), getRight(), getBottom());
        }
        requestLayout();
        invalidate();
    }

    // Measures every item at the column width and, when place is set, lays the items out in
    // rows; returns the content height with padding.
    private int placeItems(int width, boolean place)
    {
        // Orientation and the reverse flag given to the layout manager are ignored; only spanCount
        // shapes the layout.
        int cols = layoutManager == null ? 1 : Math.max(1, layoutManager.spanCount);
        int colWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight()) / cols;
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < holders.size(); i++)
        {
            View v = holders.get(i).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
            int w = Math.max(0, colWidth - lp.leftMargin - lp.rightMargin);
            v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (place)
            {
                int left = getPaddingLeft() + (i % cols) * colWidth + lp.leftMargin;
                v.layout(left, top + lp.topMargin, left + w, top + lp.topMargin + v.getMeasuredHeight());
            }
            rowHeight = Math.max(rowHeight, v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            if (i % cols == cols - 1 || i == holders.size() - 1)
            {
                top += rowHeight;
                rowHeight = 0;
            }
        }
        return top + getPaddingBottom();
    }

    private void scrollToY(int y)
    {
        scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(placeItems(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        contentHeight = placeItems(getWidth(), true);
        scrollToY(getScrollY());
    }

    // Offers the event to the listeners; the first that takes it gets the rest of the gesture.
    private boolean offerToListeners(MotionEvent e)
    {
        for (OnItemTouchListener listener : touchListeners)
        {
            if (listener.onInterceptTouchEvent(this, e))
            {
                activeListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            activeListener = null;
            scrolling = false;
            downY = e.getY();
            lastY = downY;
        }
        if (offerToListeners(e))
        {
            return true;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(e.getY() - downY) > touchSlop)
        {
            scrolling = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        int action = e.getActionMasked();
        if (activeListener != null)
        {
            activeListener.onTouchEvent(this, e);
        }
        // A DOWN was offered in onInterceptTouchEvent already; it always runs on a DOWN.
        else if (action != MotionEvent.ACTION_DOWN && !offerToListeners(e) && action == MotionEvent.ACTION_MOVE)
        {
            scrolling |= Math.abs(e.getY() - downY) > touchSlop;
            if (scrolling)
            {
                // The content follows the finger only; there is no fling after release as in
                // AndroidX.
                scrollToY(getScrollY() + (int) (lastY - e.getY()));
                lastY = e.getY();
            }
        }
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p)
    {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p)
    {
        return p instanceof MarginLayoutParams;
    }

    public interface OnItemTouchListener
    {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);
    }

    public abstract static class Adapter<VH extends ViewHolder>
    {
        RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged()
        {
            if (recyclerView != null)
            {
                recyclerView.dataSetChanged();
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition)
        {
            if (recyclerView != null)
            {
                recyclerView.itemMoved(fromPosition, toPosition);
            }
        }
    }

    public abstract static class ViewHolder
    {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView)
        {
            this.itemView = itemView;
        }

        public final int getAdapterPosition()
        {
            return position;
        }
    }

    // Only the number of columns matters to this stand-in.
    public abstract static class LayoutManager
    {
        /**
         * GridLayoutManager sets this value, and the linear manager leaves it at 1.
         */
        int spanCount = 1;
    }
}

// Stand-in for AndroidX ViewPager (not served here): shows the current page's fragment view and
// moves one page on a horizontal swipe.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one adapter and a current index, keeps only that page's view as its child, and moves the
 * index by one on each long enough horizontal swipe; unlike the library, listeners get
 * onPageSelected but never onPageScrolled or scroll-state calls, and neighbouring pages are not
 * kept attached.
 */
public class ViewPager extends FrameLayout
{
    public interface OnPageChangeListener
    {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private FragmentStatePagerAdapter adapter;
    private int currentItem;
    private float downX;

    public ViewPager(Context context)
    {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAdapter(FragmentStatePagerAdapter adapter)
    {
        this.adapter = adapter;
        currentItem = 0;
        showCurrent();
    }

    public void setCurrentItem(int item)
    {
        if (adapter == null || adapter.getCount() == 0)
        {
            return;
        }
        int position = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (position == currentItem)
        {
            return;
        }
        currentItem = position;
        showCurrent();
        for (OnPageChangeListener listener : new ArrayList<>(listeners))
        {
            listener.onPageSelected(position);
        }
    }

    public int getCurrentItem()
    {
        return currentItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener)
    {
        listeners.add(listener);
    }

    private void showCurrent()
    {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0)
        {
            return;
        }
        View page = adapter.getPageView(this, currentItem);
        if (page != null)
        {
            addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    // Watches every touch, whichever child handles it, and turns the page on a long enough swipe.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        super.dispatchTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            downX = event.getX();
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_UP)
        {
            float dx = event.getX() - downX;
            float min = Math.max(ViewConfiguration.get(getContext()).getScaledTouchSlop(), getWidth() / 4f);
            if (Math.abs(dx) >= min)
            {
                setCurrentItem(dx < 0 ? currentItem + 1 : currentItem - 1);
            }
        }
        return true;
    }
}

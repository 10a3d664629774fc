// Stand-in for AndroidX FragmentStatePagerAdapter (not served here): only the members this app calls,
// plus getPageView for the stand-in ViewPager.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter
{
    public FragmentStatePagerAdapter(FragmentManager fm)
    {
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    // The page's fragment view; the first time, the fragment is created and its view made and kept on it.
    public View getPageView(ViewGroup container, int position)
    {
        Fragment fragment = getItem(position);
        if (fragment.view == null)
        {
            fragment.onCreate(null);
            fragment.view = fragment.onCreateView(LayoutInflater.from(container.getContext()), container, null);
        }
        return fragment.view;
    }
}

// Stand-in for AndroidX FragmentStatePagerAdapter (not served here): only the members this app calls,
// plus getPageView for the stand-in ViewPager.
package androidx.fragment.app;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter
{
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fm)
    {
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    // The page's fragment view; the first time, the fragment is created and its view made and kept.
    public View getPageView(ViewGroup container, int position)
    {
        Fragment fragment = fragments.get(position);
        if (fragment == null)
        {
            fragment = getItem(position);
            fragments.put(position, fragment);
        }
        if (fragment.view == null)
        {
            fragment.onCreate(null);
            fragment.view = fragment.onCreateView(LayoutInflater.from(container.getContext()), container, null);
        }
        return fragment.view;
    }
}

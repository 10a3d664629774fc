// Stand-in for AndroidX GridLayoutManager (not served here): spanCount columns of equal width.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager
{
    public GridLayoutManager(Context context, int spanCount)
    {
        super(context, RecyclerView.VERTICAL, false);
        this.spanCount = spanCount;
    }
}

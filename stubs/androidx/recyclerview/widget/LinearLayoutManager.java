// Stand-in for AndroidX LinearLayoutManager (not served here): one column, top to bottom.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager
{
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
    }
}

// Stand-in for AndroidX LinearLayoutManager (not served here): one column, top to bottom.
package androidx.recyclerview.widget;

public class LinearLayoutManager extends RecyclerView.LayoutManager
{
    public LinearLayoutManager(int orientation, boolean reverseLayout)
    {
    }
}

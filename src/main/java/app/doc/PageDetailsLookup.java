package app.doc;

import a.p.e.t;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Определяет страницу под точкой касания для выбора страниц.
 */
public class PageDetailsLookup extends t
{

    public final RecyclerView recyclerView;

    public PageDetailsLookup(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    @Override
    public t.a_2 a(MotionEvent event)
    {
        // определяем вью, по которому совершено касание
        View view = recyclerView.a(event.getX(), event.getY());
        // Null means no selectable page here: no child under the touch, or a holder of another
        // type.
        if (view != null) {
            RecyclerView.c0 holder = recyclerView.g(view);
            if (holder instanceof PageAdapter.PageViewHolder) {
                PageAdapter.PageViewHolder h = (PageAdapter.PageViewHolder) holder;
                // The page comes from the holder's own adapter list at the same index passed as
                // position, so both fields agree.
                return new PageItemDetails(h.c(), h.getPages().get(h.c()));
            }
        }
        return null;
    }
}

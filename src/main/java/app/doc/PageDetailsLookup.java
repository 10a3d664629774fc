/*
 * Lets the selection library find which page lies under a touch. It takes the child view at the
 * event's coordinates and, if that view belongs to a PageViewHolder, reports its adapter position
 * and the ImagePage at that position in the holder's adapter list.
 */
package app.doc;

import androidx.recyclerview.selection.ItemDetailsLookup;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Определяет страницу под точкой касания для выбора страниц.
 */
public class PageDetailsLookup extends ItemDetailsLookup<ImagePage>
{

    public final RecyclerView recyclerView;

    public PageDetailsLookup(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    @Override
    public ItemDetailsLookup.ItemDetails<ImagePage> getItemDetails(MotionEvent event)
    {
        // определяем вью, по которому совершено касание
        View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof PageAdapter.PageViewHolder) {
                PageAdapter.PageViewHolder h = (PageAdapter.PageViewHolder) holder;
                return new PageItemDetails(h.getAdapterPosition(), h.getPages().get(h.getAdapterPosition()));
            }
        }
        // Null tells the selection library that no item is under the touch, e.g. in a gap between
        // cards.
        return null;
    }
}

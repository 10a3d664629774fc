/*
 * PageDetailsLookup returns one for the page under a touch; getSelectionKey gives the selection
 * tracker the same ImagePage object held in the adapter's list.
 */
package app.doc;

import androidx.recyclerview.selection.ItemDetailsLookup;

/**
 * Данные о выбранной странице: её позиция и сама страница.
 */
public class PageItemDetails extends ItemDetailsLookup.ItemDetails<ImagePage>
{
    public final int position;
    public final ImagePage page;

    public PageItemDetails(int position, ImagePage page)
    {
        this.position = position;
        this.page = page;
    }

    @Override
    public int getPosition()
    {
        return position;
    }

    @Override
    public ImagePage getSelectionKey()
    {
        return page;
    }
}

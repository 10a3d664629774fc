package app.doc;

import a.p.e.t;

/**
 * Данные о выбранной странице: её позиция и сама страница.
 */
public class PageItemDetails extends t.a_2
{
    /**
     * Position in the adapter and the page held at that position when looked up.
     */
    public final int position;
    public final ImagePage page;

    public PageItemDetails(int position, ImagePage page)
    {
        this.position = position;
        this.page = page;
    }
}

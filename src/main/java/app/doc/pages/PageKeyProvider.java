package app.doc.pages;

import androidx.recyclerview.selection.ItemKeyProvider;

import app.doc.ImagePage;

import java.util.List;

/**
 * Selection keys are the pages themselves, taken from the list the adapter shows.
 */
public class PageKeyProvider extends ItemKeyProvider<ImagePage>
{
    private final List<ImagePage> pages;

    public PageKeyProvider(int scope, List<ImagePage> pages)
    {
        super(scope);
        this.pages = pages;
    }

    /**
     * The page at that position.
     */
    @Override
    public ImagePage getKey(int position)
    {
        return pages.get(position);
    }

    /**
     * The position of that page in the list, -1 when absent.
     */
    @Override
    public int getPosition(ImagePage key)
    {
        return pages.indexOf(key);
    }
}

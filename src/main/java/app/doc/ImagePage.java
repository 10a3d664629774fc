/*
 * Holds one page's image file path, the only page data PageAdapter uses.
 */
package app.doc;

public class ImagePage
{
    public String path;

    public ImagePage(String path)
    {
        this.path = path;
    }
}

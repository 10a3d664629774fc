/*
 * Plain holder for one listed document: its name, a date that may be null, and the path of its
 * thumbnail image.
 */
package app.doc;

import java.util.Date;

public class DocItem
{
    public String name;
    public Date date;
    public String path;

    public DocItem(String name, Date date, String path)
    {
        this.name = name;
        this.date = date;
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }
}

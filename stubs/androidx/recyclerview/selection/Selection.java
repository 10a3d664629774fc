// Stand-in for AndroidX Selection's Selection (not served here): a snapshot of the selected keys.
package androidx.recyclerview.selection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Selection<K> implements Iterable<K>
{
    private final ArrayList<K> keys;

    Selection(Collection<K> keys)
    {
        this.keys = new ArrayList<>(keys);
    }

    public int size()
    {
        return keys.size();
    }

    @Override
    public Iterator<K> iterator()
    {
        return keys.iterator();
    }
}

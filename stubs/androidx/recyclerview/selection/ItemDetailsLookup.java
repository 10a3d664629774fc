// Stand-in for AndroidX Selection's ItemDetailsLookup (not served here): only the members this app calls.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

public abstract class ItemDetailsLookup<K>
{
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K>
    {
        public abstract int getPosition();

        public abstract K getSelectionKey();
    }
}

// Stand-in for AndroidX SelectionTracker (not served here): only the members this app calls.
// A long press selects the item the lookup finds; while any is selected a tap toggles the tapped
// item (and is consumed). Every change tells the observers and the adapter.
package androidx.recyclerview.selection;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SelectionTracker<K>
{
    private final RecyclerView recyclerView;
    private final ItemDetailsLookup<K> detailsLookup;
    private final ArrayList<K> selected = new ArrayList<>();
    private final ArrayList<SelectionObserver<K>> observers = new ArrayList<>();
    private final GestureDetector detector;
    // Set once this gesture changed the selection: the rest of it is taken from the item.
    private boolean claimed;

    SelectionTracker(RecyclerView recyclerView, ItemDetailsLookup<K> detailsLookup)
    {
        this.recyclerView = recyclerView;
        this.detailsLookup = detailsLookup;
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
                if (details != null)
                {
                    claimed = true;
                    if (!selected.contains(details.getSelectionKey()))
                    {
                        selected.add(details.getSelectionKey());
                        changed();
                    }
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                ItemDetailsLookup.ItemDetails<K> details = selected.isEmpty() ? null : detailsLookup.getItemDetails(e);
                if (details != null)
                {
                    claimed = true;
                    K key = details.getSelectionKey();
                    if (!selected.remove(key))
                    {
                        selected.add(key);
                    }
                    changed();
                }
                return claimed;
            }
        }, new Handler(Looper.getMainLooper()));
        detector.setOnDoubleTapListener(null);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
                {
                    claimed = false;
                }
                detector.onTouchEvent(e);
                return claimed;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e)
            {
                detector.onTouchEvent(e);
            }
        });
    }

    public void addObserver(SelectionObserver<K> observer)
    {
        observers.add(observer);
    }

    public Selection<K> getSelection()
    {
        return new Selection<>(selected);
    }

    public boolean isSelected(K key)
    {
        return selected.contains(key);
    }

    public boolean clearSelection()
    {
        if (selected.isEmpty())
        {
            return false;
        }
        selected.clear();
        changed();
        return true;
    }

    private void changed()
    {
        // Only onSelectionChanged is called; AndroidX also calls onItemStateChanged for each key
        // that changed.
        for (SelectionObserver<K> observer : new ArrayList<>(observers))
        {
            observer.onSelectionChanged();
        }
        if (recyclerView.getAdapter() != null)
        {
            // The whole adapter is rebound on every change, while AndroidX notifies just the
            // changed items with a selection payload.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public abstract static class SelectionObserver<K>
    {
        public void onSelectionChanged()
        {
        }
    }

    public static final class Builder<K>
    {
        private final RecyclerView recyclerView;
        private final ItemDetailsLookup<K> detailsLookup;

        /**
         * The selection id, key provider and storage strategy are ignored, so keys come only from
         * the details lookup and nothing is saved across instance state.
         */
        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage)
        {
            this.recyclerView = recyclerView;
            this.detailsLookup = detailsLookup;
        }

        public SelectionTracker<K> build()
        {
            return new SelectionTracker<>(recyclerView, detailsLookup);
        }
    }
}

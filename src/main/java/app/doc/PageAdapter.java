/*
 * Shows a document's page images as cards and supports selecting them. Each bind loads the page
 * file without caching and labels the card with the last "_"-separated part of its path. When
 * clickToExpand is set, a tap opens ExpandImageActivity with the page path, docName and page
 * number. When a SelectionTracker is attached, selected pages show a gradient instead of the
 * bottom bar; PageDetailsLookup reaches the page list through PageViewHolder.getPages.
 */
package app.doc;

import androidx.recyclerview.selection.SelectionTracker;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.torvirel.scankaro.ExpandImageActivity;
import com.torvirel.scankaro.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Адаптер страниц документа.
 */
public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Set from outside after construction and null until then; it is only forwarded to
     * ExpandImageActivity.
     */
    public String docName;
    public ArrayList<ImagePage> pages;
    /**
     * While null, bind skips all selection visuals.
     */
    public SelectionTracker<ImagePage> selectionTracker;
    public boolean clickToExpand;

    public PageAdapter(ArrayList<ImagePage> pages, boolean clickToExpand)
    {
        this.pages = pages;
        this.clickToExpand = clickToExpand;
    }

    /**
     * Inner, not static, so each holder reads the pages list of the adapter that created it.
     */
    public class PageViewHolder extends RecyclerView.ViewHolder implements SelectableItem
    {
        public CardView card;
        public TextView tag;
        public ImageView image;
        public View selectionGradient;
        public RelativeLayout bottomBar;

        public PageViewHolder(View itemView)
        {
            super(itemView);
            card = itemView.findViewById(R.id.catCardParent);
            tag = itemView.findViewById(R.id.CatTag);
            image = itemView.findViewById(R.id.CatImage);
            selectionGradient = itemView.findViewById(R.id.selectionGradient);
            bottomBar = itemView.findViewById(R.id.bottom_tv);
        }

        public void bindPage(ImagePage page)
        {
            String path = page.path;
            // The tag is the last "_"-separated part of the whole path, e.g. ".../Doc_x_3.jpg"
            // gives "3.jpg"; underscores earlier in the path do not matter.
            String[] parts = path.split("_");
            String name_with_extension = parts[parts.length - 1];
            tag.setText(name_with_extension);
            RequestCreator request = Picasso.with(image.getContext()).load(new File(path));
            request.fit();
            request.centerCrop();
            request.noFade();
            // Neither reads nor writes Picasso's memory cache, so each bind decodes the file
            // again, and a file rewritten at the same path is never shown from a cached bitmap.
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            request.into(image, null);
        }

        // страницы адаптера, которому принадлежит холдер
        ArrayList<ImagePage> getPages()
        {
            return pages;
        }
    }

    @Override
    public int getItemCount()
    {
        return pages.size();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        //Creating a LayoutInflater
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        //Inflating the layout
        View view = inflater.inflate(R.layout.doc_page_card, parent, false);
        //Creating our ViewHolder
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        final ImagePage page = pages.get(position);
        PageViewHolder h = (PageViewHolder) holder;
        h.bindPage(page);
		if (clickToExpand) {
			//attach click listener to card
			h.card.setOnClickListener(v -> {
				Intent intent = new Intent(v.getContext(), ExpandImageActivity.class);
				String[] parts = page.path.split("_");
				// Takes the page number from the file name: "Doc_x_3.jpg" → "3.jpg" → "3" → 3. A
				// last part that is not a number once ".jpg" is removed throws
				// NumberFormatException on tap.
				int pos = Integer.parseInt(parts[parts.length - 1].replace(".jpg", ""));
				intent.putExtra("ipath", page.path);
				intent.putExtra("docName", docName);
				intent.putExtra("position", pos);
				v.getContext().startActivity(intent);
			});
		}
        if (selectionTracker != null) {
            // ImagePage has no equals, so only the
            // same instance from pages counts as selected.
            boolean selected = selectionTracker.isSelected(page);
            // The activated state and both visibilities are set in each branch, so a recycled
            // holder never keeps its previous page's look; INVISIBLE keeps the hidden view's space
            // in the layout.
            h.itemView.setActivated(selected);
            if (selected) {
                h.selectionGradient.setVisibility(View.VISIBLE);
                h.bottomBar.setVisibility(View.INVISIBLE);
            } else {
                h.selectionGradient.setVisibility(View.INVISIBLE);
                h.bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Shows the saved documents as cards in a RecyclerView, each with its name, formatted date and a
 * thumbnail of its first page. loadDocs turns a map of document names to timestamp strings into
 * date-sorted DocItem entries and swaps them into the docs list that getItemCount and
 * onBindViewHolder read. Each bind wires that card's own delete and rename dialogs and a tap that
 * opens DocActivity for the document. Delete and rename change storage through DocStorage, then
 * edit docs in place and redraw the list.
 */
package app.doc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.DocStorage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.material.textfield.TextInputLayout;
import com.torvirel.scankaro.DocActivity;
import com.torvirel.scankaro.MainActivity;
import com.torvirel.scankaro.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Адаптер списка документов.
 */
public class DocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Backing list for the cards; loadDocs refills it, and the delete and rename dialogs edit it
     * directly.
     */
    public ArrayList<DocItem> docs;
    public Context context;

    /**
     * context must be an Activity: it owns the AlertDialogs built in each bind, and a confirmed
     * delete casts it to MainActivity.
     */
    public DocAdapter(Context context)
    {
        this.context = context;
        docs = new ArrayList<>();
    }

    @Override
    public int getItemCount()
    {
        return docs.size();
    }

    @Override
    public DocViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        //Creating a LayoutInflater
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        //Inflating the layout
        View view = inflater.inflate(R.layout.docs_card, parent, false);
        //Creating our ViewHolder
        return new DocViewHolder(view);
    }

    public class DocViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public TextView date;
        public ImageView image;
        public CardView parent;
        public ImageView editButton;
        public ImageView deleteButton;

        public DocViewHolder(View itemView)
        {
            super(itemView);
            title = itemView.findViewById(R.id.cardTitle);
            date = itemView.findViewById(R.id.datetv);
            image = itemView.findViewById(R.id.cardImage);
            parent = itemView.findViewById(R.id.CardParent);
            editButton = itemView.findViewById(R.id.editfolder);
            deleteButton = itemView.findViewById(R.id.deletefolder);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        // The dialogs and listeners below are rebuilt on every bind, so a recycled holder acts on
        // the DocItem it now shows, not on the one it held before.
        DocItem doc = docs.get(position);
        final DocViewHolder h = (DocViewHolder) holder;
        h.title.setText(doc.name);
        // fit waits until the ImageView is measured and scales the image to its size; centerCrop
        // then fills it, cropping the overflow.
        RequestCreator request = Picasso.with(context).load(new File(doc.getPath()));
        request.fit();
        request.centerCrop();
        request.into(h.image, null);
        h.date.setText(doc.date == null ? "" : new SimpleDateFormat("dd/MM/yyyy, HH:mm", Locale.getDefault()).format(doc.date));
        AlertDialog.Builder delAlert = new AlertDialog.Builder(this.context);
        delAlert.setTitle("Delete");
        delAlert.setMessage("Are you sure you want to delete it ?");
        // A confirmed delete removes the stored document and drops this same DocItem instance from
        // docs (DocItem has no equals, so identity decides). It then redraws and asks MainActivity
        // to reload its document list.
        delAlert.setPositiveButton("Yes", (dialog, which) -> {
            dialog.dismiss();
            DocStorage.deleteDoc(this.context, doc.name);
            docs.remove(doc);
            notifyDataSetChanged();
            ((MainActivity) context).refreshDocuments();
        });
        delAlert.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog ad = delAlert.create();
        h.deleteButton.setOnClickListener(v -> ad.show());
        // The rename input is a single-line EditText wrapped in a TextInputLayout inside a
        // FrameLayout, whose layout params carry the side margins.
        EditText docNameEditText = new EditText(this.context);
        docNameEditText.setSingleLine(true);
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Converts 20 dp to pixels for the current screen, e.g. 40 px at a density of 2.0; the
        // value is used for the left and right margins only.
        int marg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        params.setMargins(marg, 0, marg, 0);
        TextInputLayout special = new TextInputLayout(this.context);
        special.setLayoutParams(params);
        special.addView(docNameEditText);
        container.addView(special);
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle("Change Folder Name");
        alert.setView(container);
        alert.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            String newdocName = docNameEditText.getText().toString();
            // An empty name leaves the document unchanged. The renamed item keeps its old date, gets
            // the new name's page-1 thumbnail path and goes to the end of the list, out of date
            // order until loadDocs runs again.
            if (!newdocName.isEmpty()) {
                DocStorage.renameDoc(this.context, doc.name, newdocName);
                DocItem tmp = new DocItem(newdocName, doc.date, context.getFilesDir().getAbsolutePath() + "/" + newdocName + "_1.jpg");
                docs.remove(doc);
                docs.add(tmp);
                notifyDataSetChanged();
            }
        });
        alert.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog renameDialog = alert.create();
        // The rename field starts empty; the current name is not filled in.
        h.editButton.setOnClickListener(v -> renameDialog.show());
        h.parent.setOnClickListener(v -> {
            Intent intent1 = new Intent(context, DocActivity.class);
            intent1.putExtra("docName", doc.name);
            context.startActivity(intent1);
        });
    }

    /**
     * Null or empty input returns without touching docs, so the list keeps its previous items.
     * Every key becomes a DocItem whose thumbnail path is filesDir/<key>_1.jpg. Its date comes
     * from parsing the value with the pattern yyyyMMdd_HHmmss, the same pattern ScanSaveThread
     * uses when it records a new document.
     */
    public void loadDocs(HashMap<String, String> docSetMap)
    {
        final ArrayList<DocItem> newDocs = new ArrayList<>();
        if (docSetMap != null && !docSetMap.isEmpty()) {
            for (String key : docSetMap.keySet()) {
                String path = context.getFilesDir().getAbsolutePath() + "/" + key + "_1.jpg";
                String date = docSetMap.get(key);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                Date d = null;
                try {
                    // A value that does not match the pattern is logged and leaves d null, so the
                    // item still appears, undated.
                    d = format.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DocItem doc = new DocItem(key, d, path);
                newDocs.add(doc);
            }
        } else return;
        // Newest first; documents with a null date go last.
        Collections.sort(newDocs, (o1, o2) -> {
            if (o1.date != null && o2.date != null) {
                return o2.date.compareTo(o1.date);
            }
            // If only o1 lacks a date, Boolean.compare(true, false) is 1 and o1 goes after o2; two
            // undated items compare as 0.
            return Boolean.compare(o1.date == null, o2.date == null);
        });
        docs.clear();
        docs.addAll(newDocs);
        this.notifyDataSetChanged();
    }
}

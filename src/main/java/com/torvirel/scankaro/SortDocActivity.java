/*
 * Lets the user reorder a document's pages by dragging them in a two-column grid, renaming the
 * page files so their numeric suffixes follow the new order. onCreate shows a one-time tutorial,
 * tracked by a boolean in the "ScanKaroPref" preferences. It then loads and sorts the pages and
 * attaches an ItemTouchHelper. During a drag, onMove records the first source index and the latest
 * target index and only moves the row on screen. When the drag ends, clearView renames the files
 * between the two indexes, then resets both indexes for the next drag.
 */
package com.torvirel.scankaro;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.DocStorage;
import app.doc.ImagePage;
import app.doc.PageAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortDocActivity extends AppCompatActivity {

    public String docName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc);
        docName = getIntent().getStringExtra("docName");
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle("Manual Sorting");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final FloatingActionButton pickFab = findViewById(R.id.btnPick);
        pickFab.setVisibility(View.INVISIBLE);
        // now the manual sorting shared preference
        boolean mStatus = getSharedPreferences("ScanKaroPref",MODE_PRIVATE).getBoolean("isMnaualSortingFirst", true);

        // The preference key must keep its exact spelling, or the stored flag is not found and the
        // tutorial shows again; the flag is cleared right after showing.
        if(mStatus) {
            showTutorial();
            SharedPreferences.Editor editor = getSharedPreferences("ScanKaroPref",MODE_PRIVATE).edit();
            editor.putBoolean("isMnaualSortingFirst",false);
            editor.apply();
        }

        final ArrayList<ImagePage> pages = DocStorage.getDocPages(this, docName);
        RecyclerView recyclerView = findViewById(R.id.creview);
        GridLayoutManager layoutManager=new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Same numeric ordering as the viewer: the number after the last underscore, so "x_2.jpg"
        // sorts before "x_10.jpg".
        Collections.sort(pages, (o1, o2) -> {
            String[] p1 = o1.path.split("_");
            int i1 = Integer.parseInt(p1[p1.length-1].replace(".jpg", ""));
            String[] p2 = o2.path.split("_");
            int i2 = Integer.parseInt(p2[p2.length-1].replace(".jpg", ""));
            return Integer.compare(i1, i2);
        });
        final PageAdapter adapter = new PageAdapter(pages, false);
        recyclerView.setAdapter(adapter);
        ItemTouchHelper.Callback callback =
                new ItemTouchHelper.Callback() {
                    // start and moving stay -1 between drags; start holds the index where the drag
                    // began and moving the latest drop target.
                    public int start = -1;
                    public int moving = -1;

                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // drag up, down, start and end; swiping disabled
                        return 3342336;
                    }

                    @Override
                    public boolean onMove(
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            RecyclerView.ViewHolder target) {
                        // onMove leaves pages itself unchanged; only the displayed row moves.
                        int fromPosition = viewHolder.getAdapterPosition();
                        int toPosition = target.getAdapterPosition();
                        // Only the first move of a drag sets start, because later moves report the
                        // row's intermediate positions.
                        if(start == -1)
                            start = fromPosition;
                        moving = toPosition;
                        adapter.notifyItemMoved(fromPosition, toPosition);
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);
                        // A drag that ends where it began does no renaming.
                        if(start != -1 && moving != -1 && start != moving) {
                            try {
                                // The renames work on a copy of pages with the dragged page moved
                                // to where it was dropped.
                                List<ImagePage> oldList = new ArrayList<ImagePage>(pages);
                                // Example with files a_1..a_4 dragged from 0 to 2: removing index
                                // 0 and inserting at 2 gives [p2, p3, p1, p4].
                                oldList.add(moving, oldList.remove(start));
                                //rename first file to $.jpg
                                //then rename files in between
                                int s = Math.min(start, moving);
                                int e = Math.max(start, moving);
                                String newPath = "";
                                // Forward trace of the example: a_2 becomes a_$, a_3 becomes a_2,
                                // a_1 becomes a_3, then a_$ becomes a_1.
                                for(int k=s; k<=e; k++) {
                                    // After the first, a backward move renames from the end, so no
                                    // name is taken before its file has moved on.
                                    int j = (start < moving || k == s) ? k : s + e + 1 - k;
                                    ImagePage curr = oldList.get(j);
                                    // The first page is parked under a "$" name to free its number
                                    // before the others move into place.
                                    if(j == s) {
                                        //rename it
                                        String currPath = curr.path;
                                        // "\\$" is escaped because $ marks a group reference in a
                                        // replacement string, e.g. "a_2.jpg" becomes "a_$.jpg".
                                        newPath = currPath.replaceAll("[0-9]*.jpg", "\\$.jpg");
                                        new File(currPath).renameTo(new File(newPath));
                                    } else {
                                        String currPath = curr.path;
                                        // Backward trace from 2 to 0: a_3 becomes a_$, a_2 becomes
                                        // a_3, a_1 becomes a_2, then a_$ becomes a_1.
                                        String tempPath = currPath.replaceAll("[0-9]*.jpg", (j+1) + ".jpg");
                                        new File(currPath).renameTo(new File(tempPath));
                                    }
                                }
                                // A literal replace of the placeholder gives the parked file its
                                // final number s + 1.
                                String finalPath = newPath.replace("$.jpg", (s+1) + ".jpg");
                                new File(newPath).renameTo(new File(finalPath));

                            } catch(Exception e) {}
                            // Runs after the rename attempt whether it succeeded or threw.
                            adapter.notifyItemMoved(start, moving);
                            // notify observers that the whole data set changed
                            adapter.notifyDataSetChanged();
                        }
                        // Resetting here makes the next drag record a new start index.
                        moving = -1;
                        start = -1;
                    }
                };
        // attach the touch helper to the list
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void showTutorial(){
        // A full-screen dialog with no title; tapping outside it or on the coach-mark view closes
        // it.
        final Dialog tutorialDialog = new Dialog(this, R.style.FullScreenDialog);
        tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tutorialDialog.setContentView(R.layout.long_press_tutorial);
        tutorialDialog.setCanceledOnTouchOutside(true);
        View minstruction = tutorialDialog.findViewById(R.id.coach_mark_master_view);
        minstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialDialog.dismiss();
            }
        });

        tutorialDialog.show();
    }
}

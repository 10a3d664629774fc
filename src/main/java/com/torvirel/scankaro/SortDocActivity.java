package com.torvirel.scankaro;

import a.b.k.l;
import a.p.f.j;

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

import b.c.a.b.d.r.d_2;
import app.doc.ImagePage;
import app.doc.PageAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of a document's pages that the user reorders by dragging. On drop, page files are renamed
 * so their numeric suffix matches the new order.
 */
public class SortDocActivity extends l {

    public String docName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc);
        docName = getIntent().getStringExtra("docName");
        Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle("Manual Sorting");
        a(toolbar);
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

        if(mStatus) {
            showTutorial();
            SharedPreferences.Editor editor = getSharedPreferences("ScanKaroPref",MODE_PRIVATE).edit();
            editor.putBoolean("isMnaualSortingFirst",false);
            editor.apply();
        }

        final ArrayList<ImagePage> pages = d_2.c(this, docName);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.creview);
        GridLayoutManager layoutManager=new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Uses the same numeric-suffix order as ExpandImageActivity, so grid index j holds page
        // number j+1.
        Collections.sort(pages, (o1, o2) -> {
            String[] p1 = o1.path.split("_");
            int i1 = Integer.parseInt(p1[p1.length-1].replace(".jpg", ""));
            String[] p2 = o2.path.split("_");
            int i2 = Integer.parseInt(p2[p2.length-1].replace(".jpg", ""));
            return Integer.compare(i1, i2);
        });
        final PageAdapter adapter = new PageAdapter(pages, false);
        recyclerView.setAdapter(adapter);
        j.d_2 callback =
                new j.d_2() {
                    // start is the position where the drag began and moving is the latest target.
                    // -1 means no drag is in progress; both are reset at drop.
                    public int start = -1;
                    public int moving = -1;

                    @Override
                    public int c(RecyclerView recyclerView, RecyclerView.c0 viewHolder) {
                        // drag up, down, start and end; swiping disabled
                        return 3342336;
                    }

                    @Override
                    public boolean a(
                            RecyclerView recyclerView,
                            RecyclerView.c0 viewHolder,
                            RecyclerView.c0 target) {
                        int fromPosition = viewHolder.c();
                        int toPosition = target.c();
                        // Only the first from-position is kept. Later move steps report
                        // intermediate positions, while moving follows the latest target.
                        if(start == -1)
                            start = fromPosition;
                        moving = toPosition;
                        adapter.a(fromPosition, toPosition);
                        return true;
                    }

                    @Override
                    public void a(RecyclerView.c0 viewHolder, int direction) {}

                    @Override
                    public void a(RecyclerView recyclerView, RecyclerView.c0 viewHolder) {
                        super.a(recyclerView, viewHolder);
                        // Nothing is renamed when the item is dropped where it started or never
                        // moved.
                        if(start != -1 && moving != -1 && start != moving) {
                            try {
                                // The renames work on a copy of pages with the two end positions
                                // swapped.
                                List<ImagePage> oldList = new ArrayList<ImagePage>(pages);
                                Collections.swap(oldList, start, moving);
                                //rename first file to $.jpg
                                //then rename files in between
                                int s = Math.min(start, moving);
                                int e = Math.max(start, moving);
                                String newPath = "";
                                for(int j=s; j<=e; j++) {
                                    ImagePage curr = oldList.get(j);
                                    if(j == s) {
                                        //rename it
                                        String currPath = curr.path;
                                        // The first file in the range gets a temporary "$" name,
                                        // e.g. "Doc_2.jpg" becomes "Doc_$.jpg", freeing its number
                                        // while the others shift. "\\$" is escaped because a bare
                                        // $ in a replacement string is a group reference.
                                        newPath = currPath.replaceAll("[0-9]*.jpg", "\\$.jpg");
                                        new File(currPath).renameTo(new File(newPath));
                                    } else {
                                        String currPath = curr.path;
                                        // Index j receives number j+1, e.g. j=3 gives "Doc_4.jpg".
                                        String tempPath = currPath.replaceAll("[0-9]*.jpg", (j+1) + ".jpg");
                                        new File(currPath).renameTo(new File(tempPath));
                                    }
                                }
                                // The temporary "$" file then takes number s+1, e.g. s=1 gives
                                // "Doc_2.jpg".
                                String finalPath = newPath.replace("$.jpg", (s+1) + ".jpg");
                                new File(newPath).renameTo(new File(finalPath));

                            } catch(Exception e) {}
                            adapter.a(start, moving);
                            // notify observers that the whole data set changed
                            adapter.a_5.b();
                        }
                        // Reset so the next drag starts from a clean state.
                        moving = -1;
                        start = -1;
                    }
                };
        // attach the touch helper to the list
        j itemTouchHelper = new j(callback);
        // When r_2 already holds a different list, that list's registrations are removed and
        // pending state is cleared. Only then is recyclerView stored and registered.
        RecyclerView attached = itemTouchHelper.r_2;
        if (attached != recyclerView) {
            if (attached != null) {
                attached.b((RecyclerView.m) itemTouchHelper);
                itemTouchHelper.r_2.b(itemTouchHelper.B);
                itemTouchHelper.r_2.b((RecyclerView.p) itemTouchHelper);
                for (int i = itemTouchHelper.p.size() - 1; i >= 0; i--) {
                    j.f_2 pending = itemTouchHelper.p.get(0);
                    itemTouchHelper.m.a(itemTouchHelper.r_2, pending.e);
                }
                itemTouchHelper.p.clear();
                itemTouchHelper.x = null;
                itemTouchHelper.y = -1;
                VelocityTracker velocityTracker = itemTouchHelper.t;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    itemTouchHelper.t = null;
                }
                j.e_2 listener = itemTouchHelper.A;
                if (listener != null) {
                    listener.b = false;
                    itemTouchHelper.A = null;
                }
                if (itemTouchHelper.z != null) {
                    itemTouchHelper.z = null;
                }
            }
            // The dimensions and touch slop are read from recyclerView's own resources and context
            // after it is stored in r_2.
            itemTouchHelper.r_2 = recyclerView;
            Resources resources = recyclerView.getResources();
            itemTouchHelper.f = resources.getDimension(a.p.b_2.item_touch_helper_swipe_escape_velocity);
            itemTouchHelper.g = resources.getDimension(a.p.b_2.item_touch_helper_swipe_escape_max_velocity);
            itemTouchHelper.q = ViewConfiguration.get(itemTouchHelper.r_2.getContext()).getScaledTouchSlop();
            itemTouchHelper.r_2.a((RecyclerView.m) itemTouchHelper);
            itemTouchHelper.r_2.a(itemTouchHelper.B);
            itemTouchHelper.r_2.a((RecyclerView.p) itemTouchHelper);
            itemTouchHelper.A = itemTouchHelper.new e_2();
            itemTouchHelper.z = new a.g.l.d_2(itemTouchHelper.r_2.getContext(), itemTouchHelper.A);
        }
    }

    /**
     * Full-screen coach-mark dialog that closes on a tap of the coach view or outside it.
     */
    public void showTutorial(){
        final Dialog mLangauageDialog = new Dialog(this, R.style.FullScreenDialog);
        mLangauageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLangauageDialog.setContentView(R.layout.long_press_tutorial);
        mLangauageDialog.setCanceledOnTouchOutside(true);
        View minstruction = mLangauageDialog.findViewById(R.id.coach_mark_master_view);
        minstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLangauageDialog.dismiss();
            }
        });

        mLangauageDialog.show();
    }
}

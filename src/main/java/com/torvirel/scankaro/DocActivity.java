/*
 * Shows the pages of one named document in a two-column grid and lets the user delete, rename,
 * sort, export or add pages. The name arrives as the "docName" intent extra and is kept both in
 * docName and in the adapter. docPages is a single list held by the adapter and by the selection
 * key provider, so changes are made to that list in place. Page order comes from the number after
 * the last underscore in each file path, and both the sort and the renumbering after a delete
 * depend on it. Adding pages goes through the storage permission check, whose result handler opens
 * the camera screen.
 */
package com.torvirel.scankaro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.doc.ImagePage;
import app.doc.PageAdapter;
import app.doc.PageDetailsLookup;
import app.doc.pages.PageKeyProvider;
import app.doc.Persistable;

import app.storage.DocStorage;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DocActivity extends AppCompatActivity implements Persistable {
    public Toolbar toolbar;

    /**
     * Pages of the current document, sorted by trailing page number; this same list object is
     * given to PageAdapter and to PageKeyProvider.
     */
    public ArrayList<ImagePage> docPages;
    public PageAdapter pagesAdapter;
    /**
     * Current document name; rename changes it, and it is passed to the storage calls and to each
     * child screen.
     */
    public String docName;

    /**
     * Permissions checked before opening the camera; request code 101 links the request to
     * onRequestPermissionsResult.
     */
    public static final String REQUIRED_PERMISSIONS[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc);
        Intent intent = getIntent();
        docName = intent.getStringExtra("docName");

        toolbar = findViewById(R.id.mainToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle(docName);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        // The tutorial flag defaults to true, so the long-press dialog appears on the first visit
        // only and the flag is stored as false right after.
        SharedPreferences pref = getSharedPreferences("ScanKaroPref", MODE_PRIVATE);
        boolean isDeleteTutFirst = pref.getBoolean("isDeleteTutFirst", true);

        if (isDeleteTutFirst) {
            showDeleteTutorial();
            SharedPreferences.Editor editor = getSharedPreferences(
                    "ScanKaroPref",
                    MODE_PRIVATE
            ).edit();
            editor.putBoolean("isDeleteTutFirst", false);
            editor.apply();
        }

        FloatingActionButton btnPickImage = findViewById(R.id.btnPick);
        btnPickImage.setOnClickListener(view -> {
            requestStoragePermission();
        });

        docPages = DocStorage.getDocPages(this, docName);
        // Orders pages by the integer after the last underscore with ".jpg" removed, e.g.
        // "Doc_12.jpg" gives 12, so page 10 sorts after page 9 rather than after page 1 as a
        // string sort would.
        Collections.sort(docPages, (o1, o2) -> {
            String[] p1 = o1.path.split("_");
            int startPageNum = Integer.parseInt(p1[p1.length - 1].replace(".jpg", ""));

            String[] p2 = o2.path.split("_");
            int endPageNum = Integer.parseInt(p2[p2.length - 1].replace(".jpg", ""));

            return Integer.compare(startPageNum, endPageNum);
        });

        RecyclerView docPagesRv = findViewById(R.id.creview);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Two columns per row; the adapter holds docPages itself, so later changes to the list
        // only need a notify call.
        docPagesRv.setLayoutManager(layoutManager);
        pagesAdapter = new PageAdapter(docPages, true);
        pagesAdapter.docName = docName;
        docPagesRv.setAdapter(pagesAdapter);

        final RelativeLayout deleteActionBar = findViewById(R.id.deleteActionBar);
        final TextView deleteLbl = findViewById(R.id.deleteTv);
        final ImageButton cancelBtn = findViewById(R.id.cancelBtn);
        final ImageButton deleteBtn = findViewById(R.id.deleteBtn);

        // Long-press selection over the grid, keyed by ImagePage through a PageKeyProvider built
        // on docPages; the tracker is also handed to the adapter.
        final SelectionTracker<ImagePage> tracker = new SelectionTracker.Builder
                (
                        "my-selection-id",
                        docPagesRv,
                        new PageKeyProvider(1, docPages),
                        new PageDetailsLookup(docPagesRv),
                        StorageStrategy.createLongStorage()
                ).build();

        pagesAdapter.selectionTracker = tracker;

        tracker.addObserver(new SelectionTracker.SelectionObserver() {
            @Override
            public void onSelectionChanged() {
                super.onSelectionChanged();
                // The delete bar is shown only while at least one page is selected, with singular
                // or plural wording, e.g. 1 gives "Delete 1 page" and 3 gives "Delete 3 pages".
                int itemsCount = tracker.getSelection().size();

                if (itemsCount == 0) {
                    deleteActionBar.setVisibility(View.GONE);
                }
                else {
                    deleteActionBar.setVisibility(View.VISIBLE);
                    String itemsText;

                    if (itemsCount == 1) {
                        itemsText = " page";
                    }
                    else {
                        itemsText = " pages";
                    }

                    deleteLbl.setText("Delete " + itemsCount + itemsText);
                }
            }
        });

        cancelBtn.setOnClickListener(view -> {
            tracker.clearSelection();
        });

        deleteBtn.setOnClickListener(view -> {
            // Deletion runs only after the user confirms in this dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(DocActivity.this);

            builder.setTitle("Delete");
            builder.setMessage("Are you sure you want to delete it ?");

            builder.setPositiveButton("Yes", (dialogInterface, which) -> {
                dialogInterface.dismiss();

                try {
                    // Starts at MAX_VALUE so the first selected page number always becomes the
                    // minimum; it marks where renumbering has to begin.
                    int minPageNum = Integer.MAX_VALUE;

                    // Each selected page is removed from the list and its file deleted; its page
                    // number is read from the same underscore suffix the sort uses.
                    for (ImagePage item : tracker.getSelection()) {
                        docPages.remove(item);
                        Log.d("stracker", "[+] Selection Items : " + item.path);

                        String[] p1 = item.path.split("_");
                        int startPageNum = Integer.parseInt(p1[p1.length - 1].replace(".jpg", ""));
                        minPageNum = Math.min(minPageNum, startPageNum);

                        File delfile = new File(item.path);
                        delfile.delete();
                    }

                    // The renaming loop below removes and adds entries in docPages, so it walks
                    // this snapshot instead.
                    ArrayList<ImagePage> tmpPages = new ArrayList<>(docPages);

                    // With no pages left the whole document is removed through DocStorage;
                    // otherwise the remaining pages are renumbered to close the gaps.
                    if (tmpPages.size() == 0) {
                        DocStorage.deleteDoc(this, docName);
                    }
                    else {
                        // renumber the pages that followed the first deleted one
                        for (int i=minPageNum - 1; i<tmpPages.size(); i++) {
                            // The snapshot keeps sorted order, so index i becomes page i + 1, and
                            // pages before the first deleted number keep their names. Example:
                            // pages 1 to 5 with 2 and 4 deleted give minPageNum 2 and snapshot
                            // [1,3,5]; index 1 (page 3) becomes 2 and index 2 (page 5) becomes 3.
                            ImagePage page = tmpPages.get(i);
                            String oldPath = page.path;
                            // The pattern matches the trailing digits, any one character and
                            // "jpg", so "Doc_5.jpg" becomes "Doc_3.jpg" when i is 2.
                            String newPath = oldPath.replaceAll("[0-9]*.jpg", ( (i + 1) + ".jpg"));

                            File file = new File(oldPath);
                            file.renameTo(new File(newPath));
                            // The renamed page is swapped for a new ImagePage with the new path,
                            // which goes to the end of docPages.
                            docPages.remove(page);
                            docPages.add(new ImagePage(newPath));
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whether or not renumbering threw, so the grid shows every removal made
                // before any failure, and the selection and delete bar are reset.
                pagesAdapter.pages = docPages;
                pagesAdapter.notifyDataSetChanged();

                tracker.clearSelection();
                deleteActionBar.setVisibility(View.GONE);
            });

            builder.setNegativeButton("Cancel", (dialogInterface, which) -> {
                dialogInterface.dismiss();
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the menu is a MenuBuilder, its item icons can be shown in the overflow; this
        // restricted API is the reason for the SuppressLint annotation.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.toolbar_docpage_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Refreshes the grid when the user comes back, e.g. from the sort or camera screen; it
        // only renotifies the adapter and does not reload docPages from storage.
        if(pagesAdapter!=null)
            pagesAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        String optionName;

        // Download and Share both go to DocStorage.exportDoc and differ only in the option name
        // string; each item, handled or not, returns true.
        switch (itemId) {
            case R.id.mdownload: {
                optionName = "Download";
                DocStorage.exportDoc(this, optionName, docName);
            }
            break;

            case R.id.mshare: {
                optionName = "Share";
                DocStorage.exportDoc(this, optionName, docName);
            }
            break;

            case R.id.msort: {
                Intent i = new Intent(DocActivity.this, SortDocActivity.class);
                i.putExtra("docName", docName);
                startActivity(i);
            }
            break;

            case R.id.mrename: {
                final EditText docNameET = new EditText(this);
                docNameET.setSingleLine(true);

                FrameLayout container = new FrameLayout(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );

                // Converts a 20dp side margin to pixels for the current screen density, e.g. 40 px
                // at density 2.0.
                int dp = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                params.setMargins(dp, 0, dp, 0);

                TextInputLayout tl = new TextInputLayout(this);
                tl.setLayoutParams(params);
                tl.addView(docNameET);
                container.addView(tl);

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Change Folder Name");
                alert.setView(container);

                alert.setPositiveButton("OK", (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    String docNameStr = docNameET.getText().toString();

                    // An empty name is ignored and the dialog just closes.
                    if (!docNameStr.isEmpty()) {
                        toolbar.setTitle(docNameStr);
                        // docName is updated only after DocStorage.renameDoc has received the old and new names.
                        DocStorage.renameDoc(this, docName, docNameStr);
                        docName = docNameStr;
                        pagesAdapter.docName = docName;

                        // update pages in the same list, which the tracker's key provider holds too
                        docPages.clear();
                        docPages.addAll(DocStorage.getDocPages(this, docName));
                        // Same trailing-number order as in onCreate, so pages loaded under the new
                        // name keep their sequence.
                        Collections.sort(docPages, (o1, o2) -> {
                            String[] p1 = o1.path.split("_");
                            int startPageNum = Integer.parseInt(p1[p1.length - 1].replace(".jpg", ""));

                            String[] p2 = o2.path.split("_");
                            int endPageNum = Integer.parseInt(p2[p2.length - 1].replace(".jpg", ""));

                            return Integer.compare(startPageNum, endPageNum);
                        });

                        pagesAdapter.pages = docPages;
                        pagesAdapter.notifyDataSetChanged();
                    }
                });

                alert.setNegativeButton("Cancel", (dialogInterface, which) ->
                        dialogInterface.dismiss()
                );

                AlertDialog dialog = alert.create();
                dialog.show();
            }
            break;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Scans the results from last to first; a denied storage permission shows a toast and
        // stops. Any other outcome, other request codes included, falls through to the camera.
        if (requestCode == 101) {
            for (int i = permissions.length - 1; i >= 0; i--) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(
                            this,
                            "Required permission '" + permissions[i] + "' not granted",
                            Toast.LENGTH_LONG
                    ).show();
                    return;
                }
            }
        }

        // Opens the capture screen for this document with its current name.
        Intent intent = new Intent(DocActivity.this, CameraActivity.class);
        intent.putExtra("docName", docName);
        startActivity(intent);
    }

    /**
     * Collects only the permissions not yet granted and asks for them; the answer arrives later in
     * onRequestPermissionsResult.
     */
    public void requestStoragePermission() {
        List<String> permissionsNeeded = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    101);
        }
        else {
            // When everything is already granted, a result array filled with PERMISSION_GRANTED
            // goes straight to the handler, so both paths reach the camera through the same code.
            int grantedResults[] = new int[REQUIRED_PERMISSIONS.length];
            Arrays.fill(grantedResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(
                    101,
                    REQUIRED_PERMISSIONS,
                    grantedResults
            );
        }
    }

    /**
     * Full-screen coach mark that explains long press; a tap on its root view or outside the
     * dialog dismisses it.
     */
    public void showDeleteTutorial() {
        Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.long_press_tutorial);
        dialog.setCanceledOnTouchOutside(true);
        View master_view = dialog.findViewById(R.id.coach_mark_master_view);
        master_view.setOnClickListener((v) ->  dialog.dismiss());

        TextView coachMarkTV = dialog.findViewById(R.id.coach_marks_tv);
        ImageView coachMarkImage = dialog.findViewById(R.id.coach_marks_image);

        coachMarkTV.setText("Long Press to Delete Files");
        coachMarkImage.setImageResource(R.drawable.ic_long_tap);

        dialog.show();
    }
}

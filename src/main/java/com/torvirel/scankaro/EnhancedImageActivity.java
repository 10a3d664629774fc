/*
 * Takes the bitmap stored in ScanState.selectedBitmap and builds black-and-white, color-enhanced
 * and gamma versions in a background task. These are shown as thumbnails beside a large preview.
 * Tapping a thumbnail moves the border highlight, swaps the preview and records the choice in
 * selectedBitmap and filterName; black-and-white is the starting choice. The finish button passes
 * the chosen bitmap and a blocking progress dialog to ScanSaveThread. Helper methods write page
 * files named prefix_N.jpg to private storage, delete stored files and return to the document
 * screen.
 */
package com.torvirel.scankaro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.doc.ScanSaveThread;
import app.doc.scanner.crop.ScanState;

import app.storage.DocStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * Lets the user choose one of four renderings of ScanState.selectedBitmap and passes the chosen bitmap to
 * ScanSaveThread.
 */
public class EnhancedImageActivity extends AppCompatActivity {

    /**
     * Set on the background thread by PreviewLoaderTask; they stay null until it has run, and the
     * thumbnails are drawn in onPostExecute.
     */
    public Bitmap originalBitmap;
    public Bitmap colorBitmap;
    public Bitmap bwBitmap;
    public Bitmap gammaBitmap;
    /**
     * Bitmap that the finish button saves; it becomes bwBitmap once the task has run.
     */
    public Bitmap selectedBitmap;

    public ImageView origImageView;
    public ImageView colorImageView;
    public ImageView bwImageView;
    public ImageView gammaImageView;
    public ImageView cropImageView;

    /**
     * Tag of the current choice, matching the default black-and-white selection; each thumbnail
     * tap sets it to B&W, ORI, COL or GAM.
     */
    public String filterName = "B&W";
    /**
     * Read from the "isBatch" extra; in this class it only changes the toolbar title and the
     * progress message.
     */
    public Boolean isBatch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enhanced_image);
        isBatch = getIntent().getBooleanExtra("isBatch", false);
        docName = getIntent().getStringExtra("docName");

        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle(isBatch ? "Batch Scan" : "New Scan");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view) -> finish());

        bwImageView = findViewById(R.id.bwimg);
        origImageView = findViewById(R.id.origimg);
        colorImageView = findViewById(R.id.colorimg);
        gammaImageView = findViewById(R.id.gamaimg);
        cropImageView = findViewById(R.id.cropimg);

        // Filtering happens off the main thread; the click listeners below read the bitmap fields
        // that the task fills in.
        PreviewLoaderTask task = new PreviewLoaderTask(this);
        task.execute();

        // Each thumbnail listener clears the border of the other three, borders itself, shows its
        // full-size bitmap in the preview and records it as the selection.
        bwImageView.setOnClickListener((view) -> {
            origImageView.setBackgroundResource(0);
            colorImageView.setBackgroundResource(0);
            gammaImageView.setBackgroundResource(0);
            bwImageView.setBackground(getDrawable(R.drawable.border_bg));
            cropImageView.setImageBitmap(bwBitmap);
            selectedBitmap = bwBitmap;
            filterName = "B&W";
        });

        origImageView.setOnClickListener((view) -> {
            bwImageView.setBackgroundResource(0);
            colorImageView.setBackgroundResource(0);
            gammaImageView.setBackgroundResource(0);
            origImageView.setBackground(getDrawable(R.drawable.border_bg));
            cropImageView.setImageBitmap(originalBitmap);
            selectedBitmap = originalBitmap;
            filterName = "ORI";
        });

        colorImageView.setOnClickListener((view) -> {
            bwImageView.setBackgroundResource(0);
            origImageView.setBackgroundResource(0);
            gammaImageView.setBackgroundResource(0);
            colorImageView.setBackground(getDrawable(R.drawable.border_bg));
            cropImageView.setImageBitmap(colorBitmap);
            selectedBitmap = colorBitmap;
            filterName = "COL";
        });

        gammaImageView.setOnClickListener((view) -> {
            bwImageView.setBackgroundResource(0);
            origImageView.setBackgroundResource(0);
            colorImageView.setBackgroundResource(0);
            gammaImageView.setBackground(getDrawable(R.drawable.border_bg));
            cropImageView.setImageBitmap(gammaBitmap);
            selectedBitmap = gammaBitmap;
            filterName = "GAM";
        });

        ImageView nextBtn = findViewById(R.id.finsihbtn);
        nextBtn.setOnClickListener((view) -> {
            Bitmap bitmapToSave = selectedBitmap;

            // The dialog cannot be cancelled, and ScanSaveThread receives it together with the
            // activity and the bitmap.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("");
            progressDialog.setMessage(isBatch ?
                    "Batch task in Process. Please wait a moment, it may take a few seconds." :
                    "Task in Process. Please wait a moment."
            );
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();

            ScanSaveThread t = new ScanSaveThread(this, bitmapToSave, progressDialog);
            t.start();
        });
    }

    /**
     * Turns dp into pixels using the screen density, e.g. 98dp at density 2.0 gives 196 px; used
     * to size the thumbnails.
     */
    public static float dpToPx(EnhancedImageActivity context, float dp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public String docName;

    /**
     * Resolves the name inside the app's private files directory and deletes the file only when it
     * exists, so a missing file changes nothing.
     */
    public void deleteStoredFile(String path) {
        File file = getFileStreamPath(path);

        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Writes the bitmap as quality-100 JPEG to a private file named prefix_(index + 1).jpg, e.g.
     * prefix "Doc" with index 0 gives "Doc_1.jpg", the trailing number that DocActivity sorts by.
     * Errors are printed and not passed on.
     */
    public void saveBitmap(String fNamePrefix, int index, Bitmap bitmap) {
        String pageFileName = fNamePrefix + "_" + (index + 1) + ".jpg";

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            try (FileOutputStream fileOut = openFileOutput(pageFileName, Context.MODE_PRIVATE)) {
                fileOut.write(bytes.toByteArray());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With CLEAR_TOP, the screens above an existing DocActivity in the task are closed rather than
     * another copy being stacked on them.
     */
    public final void openDocActivity() {
        Intent intent = new Intent(EnhancedImageActivity.this, DocActivity.class);
        intent.putExtra("docName", docName);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Holds the activity through a WeakReference so the running task does not keep a destroyed
     * activity alive.
     */
    public static class PreviewLoaderTask extends AsyncTask<Void, Void, Void> {
        public WeakReference<EnhancedImageActivity> activityRef;

        public PreviewLoaderTask(EnhancedImageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Void doInBackground(Void... voids) {
            EnhancedImageActivity activity = activityRef.get();

            if (activity != null) {
                try {
                    // All three filters start from the shared ScanState bitmap; an exception
                    // leaves the fields after the failing step unset.
                    activity.originalBitmap = ScanState.selectedBitmap;
                    activity.bwBitmap = DocStorage.toBlackAndWhite(activity.originalBitmap);
                    activity.selectedBitmap = activity.bwBitmap;
                    activity.colorBitmap = DocStorage.enhanceColor(activity.originalBitmap);
                    activity.gammaBitmap = DocStorage.applyGamma(activity.originalBitmap);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            EnhancedImageActivity activity = activityRef.get();
            // Runs on the main thread, and views are touched only if the activity still exists and
            // is not finishing.
            if (activity != null && !activity.isFinishing()) {
                // Thumbnails are cropped and scaled to 98 by 120 dp, while the large preview gets
                // the full black-and-white bitmap to match the default choice.
                int thumbWidth = (int) dpToPx(activity, 98);
                int thumbHeight = (int) dpToPx(activity, 120);

                activity.origImageView.setImageBitmap(
                        ThumbnailUtils.extractThumbnail(
                                activity.originalBitmap,
                                thumbWidth,
                                thumbHeight
                        )
                );

                activity.cropImageView.setImageBitmap(activity.bwBitmap);

                activity.bwImageView.setImageBitmap(
                        ThumbnailUtils.extractThumbnail(
                                activity.bwBitmap,
                                thumbWidth,
                                thumbHeight
                        )
                );

                activity.colorImageView.setImageBitmap(
                        ThumbnailUtils.extractThumbnail(
                                activity.colorBitmap,
                                thumbWidth,
                                thumbHeight
                        )
                );

                activity.gammaImageView.setImageBitmap(
                        ThumbnailUtils.extractThumbnail(
                                activity.gammaBitmap,
                                thumbWidth,
                                thumbHeight
                        )
                );
            }
        }
    }
}

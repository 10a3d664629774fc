/*
 * Lets the user adjust one page before cropping it. onCreate loads a bitmap from one of three
 * places: a numbered private file in batch mode, a path in ScanState.imagePaths in gallery mode,
 * or ScanState.selectedBitmap otherwise. It then attaches the listeners. The rotate, grayscale and
 * rebase listeners replace the shared bitmap field and redisplay it. The confirm listener keeps
 * getCroppedImage's result, saves multi-page results as "batch_" files, and then opens either a
 * new crop screen for the next counter or EnhancedImageActivity. Background tasks run on an io
 * thread, start with showProgress, and their subscriptions are kept in disposables.
 */
package com.torvirel.scankaro.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.storage.DocStorage;
import app.doc.scanner.crop.FieldError;
import app.doc.scanner.crop.BaseCropActivity;
import app.doc.scanner.crop.ScanState;

import com.torvirel.scankaro.EnhancedImageActivity;
import com.torvirel.scankaro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ImageCropActivity extends BaseCropActivity {
    /**
     * Overlay handed to the base class through getPolygonView.
     */
    public PolygonView polygonView;
    public ProgressBar progressBar;
    /**
     * Working image, replaced by rotation, grayscale, rebase and a successful crop, and read by
     * getBitmap; the same field is written from io-thread callables and read by main-thread
     * handlers.
     */
    public Bitmap bitmap;
    public ImageView imageView;
    public FrameLayout holderFrame;
    public String docName;
    public boolean isBatch;
    /**
     * Page index: batch pages count from 1 by default, gallery pages from 0.
     */
    public int counter;
    /**
     * Batch counters run 1..batchTotal, so batchTotal marks the last batch page and is the
     * denominator of the page label.
     */
    public int batchTotal;
    public boolean isGallery;
    /**
     * True while bitmap holds the desaturated copy made by toggleGrayscale.
     */
    public boolean isGrayscale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        docName = getIntent().getStringExtra("docName");
        isGallery = getIntent().getBooleanExtra("isGallery", false);
        isBatch = getIntent().getBooleanExtra("isBatch", false);

        // A default of 1 matches the first batch file name, "batch_1".
        counter = getIntent().getIntExtra("counter", 1);

        batchTotal = DocStorage.getBatchCount(this);

        try {
            if (isBatch) {
                // Reads the same "batch_" plus counter names that the confirm listener writes; the
                // page also becomes ScanState.selectedBitmap so rebase can restore it.
                try (InputStream in = openFileInput("batch_" + counter)) {
                    bitmap = ScanState.selectedBitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                if (!isGallery) {
                    // A single capture arrives already decoded in ScanState.selectedBitmap.
                    bitmap = ScanState.selectedBitmap;
                } else {
                    // Gallery counters index ScanState.imagePaths from zero. A missing file leaves
                    // bitmap null, and the check below then closes the screen.
                    try (InputStream in = new FileInputStream(new File(ScanState.imagePaths.get(counter)))) {
                        bitmap = ScanState.selectedBitmap = BitmapFactory.decodeStream(in);
                    }
                }
            }
        } catch (IOException e) {
            // A failed read is only logged; bitmap stays null and the check below ends the screen.
            e.printStackTrace();
        }
        isGrayscale = false;

        // Views and listeners are bound only when an image was decoded; otherwise the toast below
        // is shown and the activity finishes.
        if (bitmap != null) {
            Button btnImageCrop = findViewById(R.id.btnImageCrop);
            Button btnClose = findViewById(R.id.btnClose);
            holderFrame = findViewById(R.id.holderImageCrop);
            imageView = findViewById(R.id.imageView);
            ImageView ivRotate = findViewById(R.id.ivRotate);
            ImageView ivRotateL = findViewById(R.id.ivRotateL);
            ImageView ivInvert = findViewById(R.id.ivInvert);
            ImageView ivRebase = findViewById(R.id.ivRebase);

            btnImageCrop.setText("Crop");
            btnClose.setText("Back");

            polygonView = findViewById(R.id.polygonView);

            // Gallery counters start at 0, so they are shown one higher: with batchTotal 3,
            // gallery counter 0 reads "1/3" and batch counter 2 reads "2/3".
            if (isGallery || isBatch) {
                TextView tv = findViewById(R.id.batchCounterCroptv);
                tv.setVisibility(View.VISIBLE);
                int i = counter;
                if (isGallery) {
                    i++;
                }
                tv.setText(i + "/" + batchTotal);
            }

            progressBar = findViewById(R.id.progressBar);

            // Tints whichever drawable the bar uses, checking the indeterminate one first.
            if (progressBar.getIndeterminateDrawable() != null)
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#331199"), PorterDuff.Mode.MULTIPLY);

            else if (progressBar.getProgressDrawable() != null)
                progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#331199"), PorterDuff.Mode.MULTIPLY);

            btnImageCrop.setBackgroundColor(Color.parseColor("#6666ff"));
            btnClose.setBackgroundColor(Color.parseColor("#ff0000"));
            btnImageCrop.setOnClickListener(confirmListener);
            btnClose.setOnClickListener(closeListener);
            ivRotate.setOnClickListener(rotateRightListener);
            ivRotateL.setOnClickListener(rotateLeftListener);
            ivInvert.setOnClickListener(invertListener);
            ivRebase.setOnClickListener(rebaseListener);
            // Returning here skips the error toast and finish below.
            refreshImage();
            return;
        }
        Toast.makeText(ImageCropActivity.this, "Oops an error occured , please try again !", Toast.LENGTH_LONG).show();
        finish();
    }

    public View.OnClickListener confirmListener = new View.OnClickListener() {
        public void onClick(View view) {
            ImageCropActivity.this.showProgress();
            // Cropping runs off the main thread, and the field changes only when getCroppedImage
            // returns a bitmap.
            ImageCropActivity.this.disposables.add(Observable.fromCallable(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    Bitmap cropped = ImageCropActivity.this.getCroppedImage();
                    if (cropped == null) {
                        return false;
                    }
                    bitmap = cropped;
                    return true;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bool -> {
                Bitmap croppedBitmap;
                String fileName;
                ImageCropActivity.this.hideProgress();
                // This checks the Boolean the cropping task emits: false keeps the uncropped bitmap.
                if (bool) {
                    Intent cropIntent;
                    if (isBatch || isGallery) {
                        // batch pages keep their own number, gallery pages are stored one higher
                        if (isBatch) {
                            croppedBitmap = bitmap;
                            fileName = "batch_" + counter;
                        } else {
                            croppedBitmap = bitmap;
                            // For example, gallery counter 0 is saved as "batch_1", the name batch
                            // counter 1 uses.
                            fileName = "batch_" + (counter + 1);
                        }
                        if (isBatch) {
                            // A batch page replaces the file it was loaded from.
                            File img = getFileStreamPath(fileName);
                            if (img != null && img.exists()) {
                                img.delete();
                            }
                        }
                        try {
                            // Compresses to JPEG at quality 100 in memory, then writes in one
                            // call; a failure is logged and navigation still goes ahead.
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            try (FileOutputStream fos = openFileOutput(fileName, MODE_PRIVATE)) {
                                fos.write(bos.toByteArray());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Checks for the last page: batch stops when counter equals batchTotal,
                        // gallery when counter is the last index of imagePaths. With three gallery
                        // paths, counters 0 and 1 open a new crop screen for counter + 1, while 2
                        // goes on to EnhancedImageActivity. This screen is not finished, so each
                        // page stacks its own instance.
                        if ((!isBatch || counter != batchTotal) && (!isGallery || counter != ScanState.imagePaths.size() - 1)) {
                            cropIntent = new Intent(ImageCropActivity.this, ImageCropActivity.class);
                            cropIntent.putExtra("isBatch", isBatch);
                            cropIntent.putExtra("isGallery", isGallery);
                            cropIntent.putExtra("counter", counter + 1);
                            cropIntent.putExtra("docName", docName);
                            ImageCropActivity.this.startActivity(cropIntent);
                            return;
                        }
                        // The last page of a batch or gallery run is handed over through
                        // ScanState, with isBatch forced to true even for gallery.
                        ScanState.selectedBitmap = bitmap;
                        cropIntent = new Intent(ImageCropActivity.this, EnhancedImageActivity.class);
                        cropIntent.putExtra("isBatch", true);
                    } else {
                        // A single image goes straight on through ScanState.selectedBitmap.
                        ScanState.selectedBitmap = bitmap;
                        cropIntent = new Intent(ImageCropActivity.this, EnhancedImageActivity.class);
                    }
                    // Without a crop nothing opens; the progress is already hidden, so the user
                    // can adjust the polygon and try again.
                    cropIntent.putExtra("docName", docName);
                    ImageCropActivity.this.startActivity(cropIntent);
                }
            }));
        }
    };

    /**
     * Walks the view tree depth-first, setting the flag on the group and then on every descendant.
     */
    public final void setViewEnabledRecursive(View v, final boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
                setViewEnabledRecursive(vg.getChildAt(i), enabled);
        }
    }

    @Override
    public void onFieldError(FieldError fieldError) {
        // the first error type means the selected polygon is not valid
        if (fieldError.ordinal() == 0) {
            // runOnUiThread lets the toast be shown whichever thread reports the error.
            runOnUiThread(() -> Toast.makeText(ImageCropActivity.this,
                    "You have not selected a valid field. Please make corrections until the lines are blue", Toast.LENGTH_LONG).show());
        }
    }

    public View.OnClickListener rebaseListener = view -> {
        // A mutable copy is taken so later edits leave ScanState.selectedBitmap unchanged for the
        // next rebase.
        bitmap = ScanState.selectedBitmap.copy(ScanState.selectedBitmap.getConfig(), true);
        isGrayscale = false;
        refreshImage();
    };

    public View.OnClickListener closeListener = view -> finish();

    public View.OnClickListener invertListener = new View.OnClickListener() {
        public void onClick(View view) {
            ImageCropActivity.this.showProgress();
            ImageCropActivity.this.disposables.add(Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // The Boolean result is ignored; only the side effect on bitmap and
                    // isGrayscale matters.
                    toggleGrayscale(ImageCropActivity.this);
                    return false;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bool -> {
                ImageCropActivity.this.hideProgress();
                // Scales to the holder's current size and sets the image directly, without
                // refreshImage; the local name hides the field.
                Bitmap bitmap = scaleBitmap(ImageCropActivity.this.bitmap, holderFrame.getWidth(), holderFrame.getHeight());
                imageView.setImageBitmap(bitmap);
            }));
        }
    };

    public View.OnClickListener rotateRightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgress();
            disposables.add(Observable.fromCallable(() -> {
                // In the gray state toggleGrayscale only copies the pixels and clears the flag, so
                // the rotated image keeps its gray look while the flag reads false.
                if (isGrayscale) {
                    toggleGrayscale(ImageCropActivity.this);
                }
                // The right button passes +90 degrees and the left button passes -90.
                bitmap = rotateBitmap(bitmap, 90f);
                return false;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bool -> {
                ImageCropActivity.this.hideProgress();
                ImageCropActivity.this.refreshImage();
            }));
        }
    };

    public View.OnClickListener rotateLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgress();
            disposables.add(Observable.fromCallable(() -> {
                if (isGrayscale) {
                    toggleGrayscale(ImageCropActivity.this);
                }
                bitmap = rotateBitmap(bitmap, -90f);
                return false;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bool -> {
                ImageCropActivity.this.hideProgress();
                ImageCropActivity.this.refreshImage();
            }));
        }
    };

    /**
     * When the flag is clear, draws the bitmap into a new ARGB_8888 bitmap of the same size
     * through a ColorMatrix with saturation 0, which removes all colour. When the flag is set, it
     * keeps the current pixels. It is static and takes the activity, so the io-thread callables
     * can pass it in.
     */
    public static void toggleGrayscale(ImageCropActivity activity) {
        Bitmap newBmp = activity.bitmap;
        if (!activity.isGrayscale) {
            newBmp = Bitmap.createBitmap(activity.bitmap.getWidth(), activity.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(newBmp);
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0f);
            Paint p = new Paint();
            p.setColorFilter(new ColorMatrixColorFilter(cm));
            c.drawBitmap(activity.bitmap, 0f, 0f, p);
        }
        // Either branch ends with a mutable copy, so the already-gray branch also stores a new
        // object.
        newBmp = newBmp.copy(newBmp.getConfig(), true);
        activity.isGrayscale = !activity.isGrayscale;
        activity.bitmap = newBmp;
    }

    /**
     * Accessors through which the base class reaches this screen's image and views.
     */
    @Override
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    public FrameLayout getHolderFrame() {
        return this.holderFrame;
    }

    @Override
    public ImageView getImageView() {
        return this.imageView;
    }

    @Override
    public PolygonView getPolygonView() {
        return this.polygonView;
    }

    @Override
    public void showProgress() {
        // Disabling the whole container stops taps from starting a second background task while
        // one is running.
        setViewEnabledRecursive(findViewById(R.id.rlContainer), false);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // Reenables every view under the container, including any that were disabled before
        // showProgress ran.
        setViewEnabledRecursive(findViewById(R.id.rlContainer), true);
        progressBar.setVisibility(View.GONE);
    }
}

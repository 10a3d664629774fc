/*
 * Runs the document camera screen, which turns camera shots or gallery picks into input for the
 * crop screen and then closes itself. In single mode, each captured bitmap is placed in the static
 * ScanState and the crop screen opens at once. In batch mode, each shot is saved as a private JPEG
 * named batch_N and shown as a thumbnail, and the done button records the count in DocStorage
 * before opening the crop screen. Gallery picks are resolved to file paths through MediaStore and
 * passed on in ScanState.imagePaths. Click listeners and the capture callback share the mode flag
 * and the batch counter held in fields.
 */
package com.torvirel.scankaro;

import androidx.core.graphics.drawable.DrawableCompat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.doc.LayoutTouchListener;
import app.doc.scanner.crop.ScanState;
import app.storage.DocStorage;
import com.otaliastudios.cameraview.CameraListener;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Grid;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker;
import com.torvirel.scankaro.crop.ImageCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends AppCompatActivity {

    /**
     * These flags are flipped by the mode, grid and HDR buttons. batchMode is read only when a
     * captured bitmap arrives, so the mode in force at that moment decides where the shot goes.
     */
    public boolean batchMode = false, gridEnabled=false, hdrEnabled = false;

    /**
     * selectedPaths is rebuilt on each gallery result, and currentPath ends up holding the last
     * path resolved.
     */
    public String currentPath, docName;
    public List<String> selectedPaths;
    /**
     * Counts the shots in the current batch. It is raised before each save, so the first file is
     * batch_1. The close button resets it to 0.
     */
    public int batchCounter = 0;

    /**
     * Builds the screen, sets up the camera and attaches every button listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // The first toast matches the default batchMode of false.
        showToast("Single Mode");

        // docName is forwarded unchanged to the crop screen on all three exit paths.
        docName = getIntent().getStringExtra("docName");
        final RelativeLayout modeMenu = findViewById(R.id.modeMenu);
        final RelativeLayout batchBox = findViewById(R.id.batchBox);
        final ImageView batchCloseBtn = findViewById(R.id.batchCloseBtn);
        final ImageView batchDoneBtn = findViewById(R.id.batchdoneBtn);
        final ImageView galleryBtn = findViewById(R.id.galleryBtn);
        final TextView batchCounterText = findViewById(R.id.batchCounter);
        final ImageView batchPreview = findViewById(R.id.batchPreview);
        final ProgressBar progressBar = findViewById(R.id.cameraProgress);
        final CameraView camera = findViewById(R.id.camera);

        // Tying the camera to the activity lifecycle lets the library open and close it with the
        // screen.
        camera.setLifecycleOwner(this);
        camera.setMode(Mode.PICTURE);
        camera.setAudio(Audio.OFF);
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                // The picture is decoded into a bitmap in a callback, so handleCapture runs only
                // once decoding has finished, not directly in onPictureTaken.
                result.toBitmap(bitmap -> handleCapture(modeMenu, batchBox, galleryBtn, batchCloseBtn, batchPreview, progressBar, bitmap));
            }

            // Single mode opens the crop screen at once; batch mode stores the shot and shows a thumbnail
            public void handleCapture(RelativeLayout modeMenu, RelativeLayout batchBox, ImageView galleryBtn, ImageView batchCloseBtn, ImageView batchPreview, ProgressBar progressBar, Bitmap image) {
                if(!batchMode){
                    // The captured bitmap goes to the crop screen through the static ScanState,
                    // not through the intent extras.
                    ScanState.selectedBitmap = image;
                    Intent intent = new Intent(CameraActivity.this, ImageCropActivity.class);
                    intent.putExtra("docName", docName);
                    // CLEAR_TOP together with finish keeps this camera screen out of the back
                    // stack once cropping starts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isBatch", false);
                    startActivity(intent);
                    finish();
                }else{
                    // After the first batch shot, the mode menu and gallery button are hidden and
                    // the batch box and close button are shown. This stops the user switching
                    // modes or picking from the gallery partway through a batch.
                    modeMenu.setVisibility(View.GONE);
                    batchBox.setVisibility(View.VISIBLE);
                    galleryBtn.setVisibility(View.GONE);
                    batchCloseBtn.setVisibility(View.VISIBLE);
                    // The counter must rise before saveBatchImage because the file name is built
                    // from it: the first shot becomes batch_1 and the second batch_2.
                    batchCounter++;
                    batchCounterText.setText(String.valueOf(batchCounter));
                    saveBatchImage(image);
                    // Converts 50 dp to pixels; at a display density of 3.0 this gives 150.
                    // extractThumbnail then center-crops the shot to a square of that size.
                    int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                    Bitmap im = ThumbnailUtils.extractThumbnail(image, size, size);
                    batchPreview.setImageBitmap(im);
                    // The progress bar is hidden only on this branch, because the single-mode
                    // branch leaves the screen.
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        final ImageView camerabtn = findViewById(R.id.camerabtn);
        camerabtn.setOnClickListener(view -> {
            // The spinner stays visible until handleCapture runs for the resulting bitmap.
            progressBar.setVisibility(View.VISIBLE);
            camera.takePicture();
        });

        final ImageView gridbtn = findViewById(R.id.gridBtn);
        // The flag, the icon and the camera grid are switched together, so the next tap reverses
        // all three.
        gridbtn.setOnClickListener(view -> {
            if(!gridEnabled){
                gridbtn.setImageResource(R.drawable.ic_baseline_grid_on);
                camera.setGrid(Grid.DRAW_3X3);
                gridEnabled = true;
            }else{
                gridbtn.setImageResource(R.drawable.ic_baseline_grid_off);
                camera.setGrid(Grid.OFF);
                gridEnabled = false;
            }
        });
        final ImageView hdrbtn = findViewById(R.id.hdrBtn);
        // Same toggle pattern as the grid, with the HDR mode on the camera.
        hdrbtn.setOnClickListener(view -> {
            if(!hdrEnabled){
                hdrbtn.setImageResource(R.drawable.ic_baseline_hdr_on_24);
                camera.setHdr(Hdr.ON);
                hdrEnabled = true;
            }else{
                hdrbtn.setImageResource(R.drawable.ic_baseline_hdr_off_24);
                camera.setHdr(Hdr.OFF);
                hdrEnabled = false;
            }
        });
        final LinearLayout flashOptn = findViewById(R.id.flashOptn);
        final ImageView flashBtn = findViewById(R.id.flashBtn);
        // The radio listeners are attached again on every tap of the flash button. Each choice
        // sets the icon and flash mode, hides the menu and unchecks the other three buttons so
        // that only one appears selected.
        flashBtn.setOnClickListener(view -> {
            flashOptn.setVisibility(View.VISIBLE);
            final RadioButton radioAuto = findViewById(R.id.radioAuto);
            final RadioButton radioOn = findViewById(R.id.radioOn);
            final RadioButton radioOff = findViewById(R.id.radioOff);
            final RadioButton radiotorch = findViewById(R.id.radioTorch);

            radioAuto.setOnClickListener(view1 -> {
                flashBtn.setImageResource(R.drawable.ic_baseline_flash_auto_24);
                camera.setFlash(Flash.AUTO);
                flashOptn.setVisibility(View.GONE);
                radioOff.setChecked(false);
                radioOn.setChecked(false);
                radiotorch.setChecked(false);
            });
            radioOn.setOnClickListener(view1 -> {
                flashBtn.setImageResource(R.drawable.ic_flash_on);
                camera.setFlash(Flash.ON);
                flashOptn.setVisibility(View.GONE);
                radioOff.setChecked(false);
                radioAuto.setChecked(false);
                radiotorch.setChecked(false);
            });
            radioOff.setOnClickListener(view1 -> {
                flashBtn.setImageResource(R.drawable.ic_baseline_flash_off);
                camera.setFlash(Flash.OFF);
                flashOptn.setVisibility(View.GONE);
                radioAuto.setChecked(false);
                radioOn.setChecked(false);
                radiotorch.setChecked(false);
            });
            radiotorch.setOnClickListener(view1 -> {
                flashBtn.setImageResource(R.drawable.ic_baseline_torch);
                camera.setFlash(Flash.TORCH);
                flashOptn.setVisibility(View.GONE);
                radioOff.setChecked(false);
                radioOn.setChecked(false);
                radioAuto.setChecked(false);
            });
        });

        // A tap on the preview triggers auto-focus at that point, and the default marker shows
        // where the focus is.
        camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        camera.setAutoFocusMarker(new DefaultAutoFocusMarker());

        camera.setOnTouchListener(new LayoutTouchListener(flashOptn));
        final ImageView singlePointer = findViewById(R.id.singlePointer);
        final ImageView batchPointer = findViewById(R.id.batchPointer);
        final ImageView singleBtn = findViewById(R.id.singleModeBtn);
        final ImageView batchBtn = findViewById(R.id.batchModeBtn);

        // setTint exists on Drawable only from API 21, hence the version checks. The buttons are
        // wrapped with DrawableCompat first. Switching modes affects only captures that have not
        // yet been delivered.
        singleBtn.setOnClickListener(view -> {
            Drawable batchDrawable = DrawableCompat.wrap(batchBtn.getDrawable());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                batchDrawable.setTint(ContextCompat.getColor(CameraActivity.this, R.color.whiteColor));
            }

            Drawable mDrawable = DrawableCompat.wrap(singleBtn.getDrawable());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mDrawable.setTint(ContextCompat.getColor(CameraActivity.this, R.color.cameraglow));
            }

            singlePointer.setVisibility(View.VISIBLE);
            batchPointer.setVisibility(View.INVISIBLE);

            showToast("Single Mode");
            batchMode = false;
        });
        batchBtn.setOnClickListener(view -> {
            Drawable singleDrawable = DrawableCompat.wrap(singleBtn.getDrawable());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                singleDrawable.setTint(ContextCompat.getColor(CameraActivity.this, R.color.whiteColor));
            }

            Drawable mDrawable = DrawableCompat.wrap(batchBtn.getDrawable());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mDrawable.setTint(ContextCompat.getColor(CameraActivity.this, R.color.cameraglow));
            }

            batchPointer.setVisibility(View.VISIBLE);
            singlePointer.setVisibility(View.INVISIBLE);

            showToast("Batch Mode");
            batchMode=true;
        });

        // The batch count stored here equals the number of batch_N files written, and counter 1
        // matches the first file name, batch_1.
        batchDoneBtn.setOnClickListener(view -> {
            DocStorage.setBatchCount(this, batchCounter);
            Intent intent = new Intent(CameraActivity.this, ImageCropActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isBatch", true);
            intent.putExtra("counter", 1);
            intent.putExtra("docName", docName);
            startActivity(intent);
            finish();
        });
        // Restores the mode menu and gallery button and resets the counter to 0. It passes the
        // batch_ prefix used by saveBatchImage to DocStorage.deleteDoc.
        batchCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeMenu.setVisibility(View.VISIBLE);
                batchBox.setVisibility(View.GONE);
                batchCloseBtn.setVisibility(View.GONE);
                galleryBtn.setVisibility(View.VISIBLE);
                batchCounter=0;
                DocStorage.deleteDoc(CameraActivity.this, "batch_");
            }
        });

        // Request code 101 is matched in onActivityResult. With multiple selection allowed, the
        // result arrives either as a single data Uri or as ClipData.
        galleryBtn.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);
        });
    }

    /**
     * Recolors the default toast view with a dark background and white message text, and centers
     * it on screen.
     */
    public void showToast(String msg){
        final Toast toast = Toast.makeText(this,msg,Toast.LENGTH_SHORT);
        View view = toast.getView();
        view.getBackground().setColorFilter(Color.parseColor("#212121"), PorterDuff.Mode.SRC_IN);
        TextView text = view.findViewById(android.R.id.message);
        text.setTextColor(Color.WHITE);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then writes the bytes to an
     * app-private file named after the current batchCounter. MODE_PRIVATE overwrites an existing
     * file of the same name, so after a reset the next batch writes batch_1 again. Any failure is
     * printed and swallowed, and the caller has already raised the counter by then.
     */
    public final void saveBatchImage(Bitmap image) {
        String imageName = "batch_" + batchCounter;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // try-with-resources closes the file stream even when the write throws.
            try (FileOutputStream fo = openFileOutput(imageName, Context.MODE_PRIVATE)) {
                fo.write(bytes.toByteArray());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled picks are ignored, and the camera screen stays open.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data == null) return;

            // Only the DATA column is requested, since that column holds the file path of the
            // image.
            String[] columnName = {MediaStore.Images.Media.DATA};
            try {
                selectedPaths = new ArrayList<>();
                // A single pick fills getData. A multiple pick leaves it null and fills ClipData
                // instead, so the ClipData branch is reached only in that case.
                if (data.getData() != null) {
                    Uri uri = data.getData();

                    // The document id has the form type:id; for example, image:42 splits into the
                    // MediaStore _ID 42. An id without a colon throws here, and the outer catch
                    // then ends the whole result without starting the crop screen.
                    String fileId = DocumentsContract.getDocumentId(uri).split(":")[1];
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnName, MediaStore.Images.Media._ID + "=?", new String[]{fileId}, null);

                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(columnName[0]);
                        // moveToFirst is false when no row matches the id, so that image is
                        // skipped and no path is added.
                        if (cursor.moveToFirst()) {
                            currentPath = cursor.getString(columnIndex);
                            selectedPaths.add(currentPath);
                        }
                        cursor.close();
                    }
                } else if (data.getClipData() != null) {
                    ClipData myClipData = data.getClipData();
                    for (int i = 0; i < myClipData.getItemCount(); i++) {
                        ClipData.Item item = myClipData.getItemAt(i);
                        Uri uri = item.getUri();
                        // Each selected item goes through the same id lookup as the single case,
                        // so selectedPaths keeps the order of the selection.
                        String fileId = DocumentsContract.getDocumentId(uri).split(":")[1];
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnName, MediaStore.Images.Media._ID + "=?", new String[]{fileId}, null);

                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndex(columnName[0]);
                            if (cursor.moveToFirst()) {
                                currentPath = cursor.getString(columnIndex);
                                selectedPaths.add(currentPath);
                            }
                            cursor.close();
                        }
                    }
                }
                // If no path resolved, nothing is stored in DocStorage and the camera screen stays
                // open.
                int total = selectedPaths.size();
                if (total != 0) {
                    DocStorage.setBatchCount(this, total);
                } else {
                    return;
                }

                Intent intent = new Intent(CameraActivity.this, ImageCropActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Gallery picks use counter 0 and isGallery true, whereas batch capture uses
                // counter 1 with isBatch true.
                intent.putExtra("isBatch", false);
                intent.putExtra("isGallery", true);
                intent.putExtra("counter", 0);
                intent.putExtra("docName", docName);
                // The selected paths are handed over through the static ScanState, not through
                // the intent.
                ScanState.imagePaths = selectedPaths;
                startActivity(intent);
                finish();

            } catch (Exception e) {
                // Any failure while resolving paths is printed and swallowed, leaving the user on
                // the camera screen.
                e.printStackTrace();
            }
        }

    }

    /**
     * Hides the given layout and returns false, so the touch is not consumed.
     */
    public static boolean hideLayoutOnTouch(LinearLayout layout, View view, MotionEvent event) {
        layout.setVisibility(View.GONE);
        return false;
    }
}

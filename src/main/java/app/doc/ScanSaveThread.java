/*
 * Saves a scanned page, or a whole batch of pages, into a document on a worker thread, then hands
 * back to the activity. With no current document name it creates "Doc_" plus a timestamp and
 * records the name and timestamp in the "docSet" JSON map in shared preferences. Otherwise it
 * counts the existing pages to number the new ones. It reads and writes the activity's docName,
 * isBatch and filterName and saves through its saveBitmap and deleteStoredFile.
 */
package app.doc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.storage.DocStorage;

import com.torvirel.scankaro.EnhancedImageActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Специфичный поток для сохранения отсканированных страниц.
 *
 * <p>Применяется в случае сохранения одного или нескольких изображений.</p>
 */
public class ScanSaveThread extends Thread
{
    public final EnhancedImageActivity activity;

    /**
     * Страница для сохранения.
     */
    public final Bitmap bitmap;

    public final ProgressDialog dialog;

    public ScanSaveThread(EnhancedImageActivity activity, Bitmap bitmap, ProgressDialog dialog)
    {
        this.activity = activity;
        this.bitmap = bitmap;
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        int noOfExistingFiles = 0;
        int count = 0;
        // The timestamp out uses the pattern yyyyMMdd_HHmmss that DocAdapter.loadDocs parses back
        // into the card date; apply writes the preferences in the background.
        if (activity.docName == null) {
            String out = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            activity.docName = "Doc_" + out;
            if (activity != null) {
                SharedPreferences prefs = activity.getSharedPreferences("ScanKaroPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                String ds = prefs.getString("docSet", null);
                HashMap<String, String> docSetMap = (ds == null) ? new HashMap<>() : DocStorage.jsonToMap(ds);
                docSetMap.put(activity.docName, out);
                editor.putString("docSet", DocStorage.mapToJson(docSetMap));
                editor.apply();
            }
        } else for (File file : activity.getFilesDir().listFiles()) {
            if (DocStorage.isDocFile(file, activity.docName))
                count++;
        }
        if (activity.isBatch) {
            // Example with count = 2 and getBatchCount returning 3: the passed bitmap goes to
            // index 4 and batch_3 is removed. Then batch_1 and batch_2 go to indices 2 and 3, so
            // the passed bitmap ends up last.
            noOfExistingFiles = DocStorage.getBatchCount(activity);
            activity.saveBitmap(activity.docName, count + noOfExistingFiles - 1, bitmap);
            activity.deleteStoredFile("batch_" + noOfExistingFiles);
            for (int j = 1; j < noOfExistingFiles; j++) {
                try {
                    InputStream stream = activity.openFileInput("batch_" + j);
                    Bitmap enhanced = BitmapFactory.decodeStream(stream);
                    stream.close();
                    String data = activity.filterName;
                    int num = -1;
                    // The filter tag selects a code; "ORI" and any unknown tag leave the bitmap as
                    // decoded, because codes 1 and -1 match no case below.
                    switch (data) {
                        case "ORI":
                            num = 1;
                            break;
                        case "B&W":
                            num = 0;
                            break;
                        case "COL":
                            num = 2;
                            break;
                        case "GAM":
                            num = 3;
                    }
                    switch (num) {
                        case 0:
                            enhanced = DocStorage.toBlackAndWhite(enhanced);
                            break;
                        case 2:
                            enhanced = DocStorage.enhanceColor(enhanced);
                            break;
                        case 3:
                            enhanced = DocStorage.applyGamma(enhanced);
                    }
                    activity.saveBitmap(activity.docName, count + j - 1, enhanced);
                    activity.deleteStoredFile("batch_" + j);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            activity.saveBitmap(activity.docName, count, bitmap);
        }
        // The dialog is dismissed and openDocActivity is called whatever the outcome of the saves.
        dialog.dismiss();
        activity.openDocActivity();
    }
}

/*
 * Saves or shares every page image of one document, off the main thread. With action "Download" it
 * copies each private file that DocStorage.isDocFile accepts into a subfolder of the public
 * Pictures directory, registers each copy with the gallery and posts a Toast to the main thread.
 * Any other action opens a chooser to send the pages as content URIs. The given ProgressDialog is
 * dismissed in both branches.
 */
package app.doc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.storage.DocStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Специфичный поток для сохранения/шейринга всего документа.
 */
public final class DownloadShareThread extends Thread {
    /**
     * Compared with equals, so it must not be null; "Download" saves, and any other value shares.
     */
    public final String action;
    public final Context context;
    public final String docName;
    public final ProgressDialog dialog;

    public DownloadShareThread(String action, Context context, String docName, ProgressDialog dialog) {
        this.action = action;
        this.context = context;
        this.docName = docName;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (action.equals("Download")) {
            // mkdir creates only the last folder, so the public Pictures directory itself must
            // already exist.
            File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ScanKaro");
            if(!downloadDir.exists())
                downloadDir.mkdir();
            File[] files = context.getFilesDir().listFiles();
            for (File source : files) {
                if (DocStorage.isDocFile(source, docName)) {
                    // Each page is copied under its own name, so Doc_x_1.jpg stays Doc_x_1.jpg.
                    File destination = new File(downloadDir.getAbsolutePath() + "/" + source.getName());
                    // If the source cannot be opened, both channels stay null and the page is
                    // skipped. If only the destination fails, dest is null and transferTo throws
                    // the NullPointerException caught below, so the loop goes on with the next
                    // page.
                    FileChannel src = null, dest = null;
                    try {
                        src = new FileInputStream(source).getChannel();
                        dest = new FileOutputStream(destination).getChannel();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (src != null) {
                            src.transferTo(0, src.size(), dest);
                            DocStorage.addImageToGallery(context, destination.getAbsolutePath());
                        }
                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();
                    } finally {
                        // Each channel is closed in its own try, so a failure closing one still
                        // lets the other close.
                        try {
                            if (src != null)
                                src.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (dest != null)
                            try {
                                dest.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                }
            }
            // run executes on this worker thread, which has no Looper, so the Toast is posted to
            // the main thread's Looper. The message appears even when some copies failed.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> Toast.makeText(context, "Images saved to gallery", Toast.LENGTH_LONG).show());
            dialog.dismiss();
        } else {
            // Sharing takes pages from DocStorage.getDocPages, not the loop above; the read
            // flag lets the receiving app open the provider URIs.
            dialog.dismiss();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            ArrayList<Uri> uris = new ArrayList<>();
            ArrayList<ImagePage> images = DocStorage.getDocPages(context, docName);
            for (ImagePage image : images) {
                File image_file = new File(image.path);
                // getUriForFile needs the authority of a FileProvider declared for the app and a
                // file inside its configured paths; otherwise it throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.torvirel.scankaro.fileprovider", image_file);
                uris.add(uri);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(Intent.createChooser(intent, "Share Image Using"));
        }
    }
}

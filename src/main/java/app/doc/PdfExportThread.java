/*
 * Builds one A4 PDF from a document's page images on a worker thread, then shares it or reports
 * where it was saved. run collects the matching private files, sorts them and writes each image on
 * its own zero-margin page, scaled to fit and centred. On a write error it dismisses the dialog,
 * posts an error Toast and stops. Otherwise it dismisses the dialog and either sends the file
 * through a chooser ("Share") or posts the save location.
 */
package app.doc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.storage.DocStorage;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Поток для экспорта всего документа в PDF.
 */
public final class PdfExportThread extends Thread {
    public final Context context;
    public final String docName;
    public final ProgressDialog dialog;
    /**
     * Compared with equals, so it must not be null.
     */
    public final String action;

    /**
     * @param context    передаётся, т.к. требуется обращаться к приватной памяти приложения
     * @param docName    имя документа
     * @param dialog     прогресс диалог для отображения статуса процесса конвертации
     * @param action     действие с PDF ("Share" - поделиться, иначе сохранение)
     */
    public PdfExportThread(Context context, String docName, ProgressDialog dialog, String action) {
        this.context = context;
        this.docName = docName;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void run() {
        // The PDF is written to the external ScanKaro folder as docName.pdf.
        String path = Environment.getExternalStorageDirectory().toString() + "/ScanKaro";
        File dir = new File(path);
        // mkdir creates only the last folder; its result is not checked, so a missing folder shows
        // up as the FileOutputStream failure handled below.
        if (!dir.exists())
            dir.mkdir();
        File[] files = context.getFilesDir().listFiles();
        ArrayList<File> imageFiles = new ArrayList<>();
        // Pages are the document's private files (DocStorage.isDocFile), put in page order by
        // DocStorage.compareFiles.
        for (File file : files) {
            if (DocStorage.isDocFile(file, docName))
                imageFiles.add(file);
        }
        Collections.sort(imageFiles, DocStorage::compareFiles);
        File file = new File(path + "/" + docName + ".pdf");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            Document doc = new Document(PageSize.A4, 0.0f, 0.0f, 0.0f, 0.0f);
            // The writer must be attached before open, and images added only between open and
            // close, for iText to write them into the stream.
            PdfWriter.getInstance(doc, fos);
            doc.open();
            for (File f : imageFiles) {
                doc.newPage();
                // Each page is decoded and re-encoded as JPEG at quality 80 before iText reads the
                // bytes, so the PDF holds re-compressed copies.
                Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                Image img = Image.getInstance(stream.toByteArray());
                // scaleToFit keeps the aspect ratio within A4 (595 × 842 points). For example, an
                // image 1000 wide and 2000 tall scales by min(0.595, 0.421) to about 421 × 842,
                // and the offsets centre it at x ≈ 87, y = 0.
                img.scaleToFit(PageSize.A4);
                img.setAbsolutePosition((PageSize.A4.getWidth() - img.getScaledWidth()) / 2,
                        (PageSize.A4.getHeight() - img.getScaledHeight()) / 2);
                doc.add(img);
            }
            // close finishes the PDF; the try-with-resources then closes the file stream.
            doc.close();
        } catch (DocumentException | IOException e) {
            e.printStackTrace();
            // A PDF that could not be written is neither shared nor announced as saved.
            dialog.dismiss();
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Oops an error occured , please try again !", Toast.LENGTH_LONG).show());
            return;
        }
        dialog.dismiss();
        if (action.equals("Share")) {
            // Rebuilds the same path the file was written to above.
            String pdfLocation = Environment.getExternalStorageDirectory().toString() + "/ScanKaro/" + docName + ".pdf";
            File pdfFile = new File(pdfLocation);
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            Uri uri = FileProvider.getUriForFile(context, "com.torvirel.scankaro.fileprovider", pdfFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(intent, "Share Image Using"));
        } else {
            // The message names the folder, not the file.
            final String message = "PDF file saved at " + path;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
        }
    }
}

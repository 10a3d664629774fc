package com.torvirel.scankaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.storage.DocStorage;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Makes documents as the app saves them, each page one colour: a letter of KEYS (bits red, green,
 * blue); and drives the dialogs and waits that the tests share.
 */
public final class Docs
{
    private static final String KEYS = "KBGCRMYW";

    /**
     * Pages name_1.jpg… of the given colours and the docSet entry name → time.
     */
    public static void make(Context context, String name, String time, String colours) throws IOException
    {
        for (int i = 0; i < colours.length(); i++)
        {
            int k = KEYS.indexOf(colours.charAt(i));
            Bitmap page = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.rgb((k & 4) * 63, (k & 2) * 127, (k & 1) * 255));
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name + "_" + (i + 1) + ".jpg")))
            {
                page.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        HashMap<String, String> docSet = DocStorage.getDocSet(context);
        docSet = docSet == null ? new HashMap<>() : docSet;
        docSet.put(name, time);
        context.getSharedPreferences("ScanKaroPref", Context.MODE_PRIVATE).edit()
                .putString("docSet", DocStorage.mapToJson(docSet)).commit();
    }

    /**
     * The colours of name_1.jpg, name_2.jpg… up to the first gap, with "?" after them when other
     * files of the document remain.
     */
    public static String pages(Context context, String name)
    {
        String colours = "";
        File page;
        while ((page = new File(context.getFilesDir(), name + "_" + (colours.length() + 1) + ".jpg")).exists())
        {
            colours += colour(BitmapFactory.decodeFile(page.getPath()));
        }
        return DocStorage.getDocPages(context, name).size() == colours.length() ? colours : colours + "?";
    }

    public static char colour(Bitmap bitmap)
    {
        int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return KEYS.charAt((Color.red(p) > 127 ? 4 : 0) + (Color.green(p) > 127 ? 2 : 0) + (Color.blue(p) > 127 ? 1 : 0));
    }

    /**
     * The colour of the picture that Picasso puts into image.
     */
    public static char shown(ImageView image) throws InterruptedException
    {
        waitFor(() -> image.getDrawable() != null);
        return colour(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /**
     * Idles the main looper (and its clock) until done, for at most a few seconds.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Types text into the latest dialog's field and presses OK.
     */
    public static void enter(String text)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup field = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        ((EditText) field.getChildAt(0)).setText(text);
        yes();
    }

    /**
     * Presses the latest dialog's positive button.
     */
    public static void yes()
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package app.storage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import app.doc.DocSetType;
import app.doc.DownloadShareThread;
import app.doc.ImagePage;
import app.doc.PdfExportThread;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Static helpers over the app's private page files and the "ScanKaroPref" preferences.
 */
public final class DocStorage
{
    private static final String PREFS = "ScanKaroPref";
    private static final String KEY_DOC_SET = "docSet";
    private static final String KEY_BATCH_COUNT = "batchCount";

    /**
     * Gamma used by applyGamma; above 1 lightens the mid tones.
     */
    private static final double GAMMA = 1.5;

    private DocStorage()
    {
    }

    /**
     * The "docSet" map of document name to its yyyyMMdd_HHmmss time, or null when none is stored.
     */
    public static HashMap<String, String> getDocSet(Context context)
    {
        String json = prefs(context).getString(KEY_DOC_SET, null);
        return json == null ? null : jsonToMap(json);
    }

    /**
     * Pages of a document: its private files (see isDocFile), unsorted.
     */
    public static ArrayList<ImagePage> getDocPages(Context context, String name)
    {
        ArrayList<ImagePage> pages = new ArrayList<>();
        for (File file : docFiles(context, name))
        {
            pages.add(new ImagePage(file.getAbsolutePath()));
        }
        return pages;
    }

    /**
     * Deletes the document's files and its "docSet" entry, if any.
     */
    public static void deleteDoc(Context context, String name)
    {
        for (File file : docFiles(context, name))
        {
            file.delete();
        }
        HashMap<String, String> docSet = getDocSet(context);
        if (docSet != null && docSet.containsKey(name))
        {
            docSet.remove(name);
            saveDocSet(context, docSet);
        }
    }

    /**
     * Renames the document's files (old name replaced by the new one in each file name) and moves
     * its "docSet" entry to the new name, keeping its time.
     */
    public static void renameDoc(Context context, String oldName, String newName)
    {
        for (File file : docFiles(context, oldName))
        {
            File renamed = new File(file.getParentFile(), file.getName().replace(oldName, newName));
            file.renameTo(renamed);
        }
        HashMap<String, String> docSet = getDocSet(context);
        if (docSet != null && docSet.containsKey(oldName))
        {
            String time = docSet.remove(oldName);
            docSet.put(newName, time);
            saveDocSet(context, docSet);
        }
    }

    /**
     * Stores the number of batch_N pages waiting.
     */
    public static void setBatchCount(Context context, int count)
    {
        prefs(context).edit().putInt(KEY_BATCH_COUNT, count).apply();
    }

    /**
     * The number of batch_N pages waiting, 0 when never set.
     */
    public static int getBatchCount(Context context)
    {
        return prefs(context).getInt(KEY_BATCH_COUNT, 0);
    }

    /**
     * Asks for "PDF" or "Images", then shows a progress dialog and starts the matching thread with
     * the action ("Download" or "Share").
     */
    public static void exportDoc(final Context context, final String action, final String name)
    {
        final String[] formats = {"PDF", "Images"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Export as");
        builder.setItems(formats, (chooser, which) ->
        {
            chooser.dismiss();
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait a moment.");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
            if (which == 0)
            {
                new PdfExportThread(context, name, dialog, action).start();
            }
            else
            {
                new DownloadShareThread(action, context, name, dialog).start();
            }
        });
        builder.create().show();
    }

    /**
     * A new bitmap with each pixel black or white by its luminance; alpha is kept.
     */
    public static Bitmap toBlackAndWhite(Bitmap source)
    {
        int[] pixels = readPixels(source);
        for (int i = 0; i < pixels.length; i++)
        {
            int p = pixels[i];
            int value = luminance(p) < 128 ? 0 : 255;
            pixels[i] = Color.argb(Color.alpha(p), value, value, value);
        }
        return writePixels(source, pixels);
    }

    /**
     * A new bitmap with saturation raised by 1.4 and contrast by 1.2, clamped to 0..255.
     */
    public static Bitmap enhanceColor(Bitmap source)
    {
        final float saturation = 1.4f;
        final float contrast = 1.2f;
        int[] pixels = readPixels(source);
        for (int i = 0; i < pixels.length; i++)
        {
            int p = pixels[i];
            float lum = luminance(p);
            int r = enhance(Color.red(p), lum, saturation, contrast);
            int g = enhance(Color.green(p), lum, saturation, contrast);
            int b = enhance(Color.blue(p), lum, saturation, contrast);
            pixels[i] = Color.argb(Color.alpha(p), r, g, b);
        }
        return writePixels(source, pixels);
    }

    /**
     * A new bitmap with each colour channel gamma-corrected (gamma 1.5) through a 256-entry table.
     */
    public static Bitmap applyGamma(Bitmap source)
    {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++)
        {
            table[i] = clamp((int) Math.round(255.0 * Math.pow(i / 255.0, 1.0 / GAMMA)));
        }
        int[] pixels = readPixels(source);
        for (int i = 0; i < pixels.length; i++)
        {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), table[Color.red(p)], table[Color.green(p)], table[Color.blue(p)]);
        }
        return writePixels(source, pixels);
    }

    /**
     * Adds the JPEG file at path to the MediaStore images.
     */
    public static void addImageToGallery(Context context, String path)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, path);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Page order: compares the numbers after the last "_" of the file names (".jpg" removed).
     */
    public static int compareFiles(File first, File second)
    {
        return Integer.compare(pageNumber(first), pageNumber(second));
    }

    /**
     * Whether the file is one of the document's: a page name_N.jpg, or a waiting shot batch_N when
     * name is "batch_". A document whose name starts with another's is not the other's.
     */
    public static boolean isDocFile(File file, String name)
    {
        return file.getName().matches(Pattern.quote(name) + "(_[0-9]+\\.jpg|[0-9]+)");
    }

    /**
     * Parses a "docSet" JSON string.
     */
    public static HashMap<String, String> jsonToMap(String json)
    {
        return new Gson().fromJson(json, new DocSetType().getType());
    }

    /**
     * Writes a "docSet" map as JSON.
     */
    public static String mapToJson(HashMap<String, String> map)
    {
        return new Gson().toJson(map);
    }

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void saveDocSet(Context context, HashMap<String, String> docSet)
    {
        prefs(context).edit().putString(KEY_DOC_SET, mapToJson(docSet)).apply();
    }

    // the private files of the document name
    private static ArrayList<File> docFiles(Context context, String name)
    {
        ArrayList<File> result = new ArrayList<>();
        File[] files = context.getFilesDir().listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (isDocFile(file, name))
                {
                    result.add(file);
                }
            }
        }
        return result;
    }

    private static int pageNumber(File file)
    {
        String name = file.getName();
        return Integer.parseInt(name.substring(name.lastIndexOf('_') + 1).replace(".jpg", ""));
    }

    private static int[] readPixels(Bitmap source)
    {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    private static Bitmap writePixels(Bitmap source, int[] pixels)
    {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int luminance(int pixel)
    {
        return (int) (0.299f * Color.red(pixel) + 0.587f * Color.green(pixel) + 0.114f * Color.blue(pixel));
    }

    private static int enhance(int channel, float lum, float saturation, float contrast)
    {
        float saturated = lum + (channel - lum) * saturation;
        return clamp(Math.round((saturated - 128f) * contrast + 128f));
    }

    private static int clamp(int value)
    {
        return Math.max(0, Math.min(255, value));
    }
}

// Stand-in for AndroidX Core's FileProvider (not served here): content URIs for the app's own files
// (root "files" = the app's files dir, root "external" = external storage), opened read-only.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class FileProvider extends ContentProvider
{
    /**
     * Roots are fixed to the files dir and external storage here. AndroidX reads them from the
     * provider's paths metadata instead.
     */
    public static Uri getUriForFile(Context context, String authority, File file)
    {
        String path = canonical(file);
        String[] roots = {"files", "external"};
        File[] dirs = {context.getFilesDir(), Environment.getExternalStorageDirectory()};
        for (int i = 0; i < roots.length; i++)
        {
            String dir = canonical(dirs[i]);
            if (path.startsWith(dir + "/"))
            {
                String relative = path.substring(dir.length() + 1);
                return new Uri.Builder().scheme("content").authority(authority)
                        .encodedPath("/" + roots[i] + "/" + Uri.encode(relative, "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    private static String canonical(File file)
    {
        try
        {
            return file.getCanonicalPath();
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
    }

    private File fileForUri(Uri uri) throws FileNotFoundException
    {
        List<String> segments = uri.getPathSegments();
        File dir;
        if (segments.size() > 1 && segments.get(0).equals("files"))
        {
            dir = getContext().getFilesDir();
        }
        else if (segments.size() > 1 && segments.get(0).equals("external"))
        {
            dir = Environment.getExternalStorageDirectory();
        }
        else
        {
            throw new FileNotFoundException("No root for " + uri);
        }
        return new File(dir, String.join("/", segments.subList(1, segments.size())));
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // The mode argument is ignored and files always open read-only, while AndroidX honours a
        // write mode.
        return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri)
    {
        String name = uri.getLastPathSegment().toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
        {
            return "image/jpeg";
        }
        if (name.endsWith(".pdf"))
        {
            return "application/pdf";
        }
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        File file;
        try
        {
            file = fileForUri(uri);
        }
        catch (FileNotFoundException e)
        {
            // An unknown root gives null in this stub, unlike AndroidX, which throws
            // IllegalArgumentException.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // AndroidX deletes the file and returns the count, while this stub throws.
        throw new UnsupportedOperationException("No external deletes");
    }
}

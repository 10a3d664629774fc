/*
 * Robolectric tests that drive the document screen the way a user would. Each test writes a
 * document with Docs.make, opens it from the home screen, acts through menus, dialogs and
 * synthetic touches, then checks the files, the stored docSet, toasts and started intents. open()
 * and openSort() reset the shared fields doc and grid, and the touch helpers act on whatever grid
 * holds at that moment, so a screen must be opened before any tap. Every touch idles the main
 * looper so the views react before the next assertion, while export results are polled with
 * Docs.waitFor.
 */
package com.torvirel.scankaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import app.storage.DocStorage;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest
{
    /**
     * Shared items are content URIs from the app's file provider; expected values are this prefix
     * plus a root name (files/ or external/) and a relative path.
     */
    private static final String URI = "content://com.torvirel.scankaro.fileprovider/";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); grid points at the page list of the screen opened last, which is
     * DocActivity's or, after openSort, SortDocActivity's.
     */
    private DocActivity doc;
    private ViewGroup grid;

    @Test
    public void showsPagesInNumberOrderWithTutorialOnce() throws Exception
    {
        // Ten pages make the numbers reach two digits, so "10.jpg" following "9.jpg" proves
        // numeric order; a text sort would put it after "1.jpg". The tenth colour is B, which is
        // checked on the tenth cell next.
        Docs.make(context, "Notes", "20250101_101010", "RGBYCMWKRB");
        open();
        assertEquals("1.jpg 2.jpg 3.jpg 4.jpg 5.jpg 6.jpg 7.jpg 8.jpg 9.jpg 10.jpg ", tags());
        assertEquals('B', Docs.shown(grid.getChildAt(9).findViewById(R.id.CatImage)));
        // Equal tops and a larger left for the second cell, with the third cell lower, mean two
        // cells per row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(1).getLeft() > grid.getChildAt(0).getLeft());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());
        // The coach-mark dialog appears on the first open; clicking its master view dismisses it,
        // and the second open must leave the latest dialog hidden.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertEquals("Long Press to Delete Files", ((TextView) tutorial.findViewById(R.id.coach_marks_tv)).getText());
        tutorial.findViewById(R.id.coach_mark_master_view).performClick();
        open();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletesSelectedPages() throws Exception
    {
        Docs.make(context, "Notes", "20250101_101010", "RGBY");
        open();
        View bar = doc.findViewById(R.id.deleteActionBar);
        // A long press on page 2 (G) starts selection with one page; tapping page 3 adds it and a
        // second tap removes it again.
        longPress(1);
        assertEquals("Delete 1 page", label());
        tap(2);
        assertEquals("Delete 2 pages", label());
        tap(2);
        assertEquals("Delete 1 page", label());
        doc.findViewById(R.id.deleteBtn).performClick();
        Docs.yes();
        // pages() reads name_1.jpg onward until the first gap and appends "?" if the stored page
        // list holds more, so "RBY" with no "?" shows the survivors were renumbered 1 to 3 with
        // nothing left over.
        assertEquals("RBY", Docs.pages(context, "Notes"));
        assertEquals("1.jpg 2.jpg 3.jpg ", tags());
        assertEquals(View.GONE, bar.getVisibility());
        // Cancel must leave selection mode and hide the bar even with a page selected.
        longPress(0);
        doc.findViewById(R.id.cancelBtn).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // Deleting every page removes the document itself from the docSet, which leaves "{}".
        longPress(0);
        tap(1);
        tap(2);
        assertEquals("Delete 3 pages", label());
        doc.findViewById(R.id.deleteBtn).performClick();
        Docs.yes();
        assertEquals("", Docs.pages(context, "Notes"));
        assertEquals("{}", DocStorage.getDocSet(context).toString());
    }

    @Test
    public void downloadsPdfAndImages() throws Exception
    {
        // Two documents exist; open() clicks the first card and the later checks expect that card
        // to be Notes.
        Docs.make(context, "Notes", "20250101_101010", "RG");
        Docs.make(context, "Notes 2", "20240101_101010", "B");
        open();
        File saved = new File(Environment.getExternalStorageDirectory(), "ScanKaro");
        assertTrue(saved.createNewFile()); // a file where the folder goes: the PDF can't be written
        // Format 0 in the export dialog gives a PDF.
        export(R.id.mdownload, 0);
        String failed = "Oops an error occured , please try again !";
        // waitFor gives up silently after its time limit, so the assertEquals that follows is what
        // fails the test.
        Docs.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(saved.delete());
        export(R.id.mdownload, 0);
        String toast = "PDF file saved at " + saved;
        Docs.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        PdfReader pdf = new PdfReader(new File(saved, "Notes.pdf").getPath());
        assertEquals(2, pdf.getNumberOfPages());
        // The page height must match A4 within one point.
        assertEquals(PageSize.A4.getHeight(), pdf.getPageSize(2).getHeight(), 1);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs(); // as on a device
        // gallery collects the file names that the export inserts into the fake media provider.
        ArrayList<Object> gallery = registerGallery();
        export(R.id.mdownload, 1);
        Docs.waitFor(() -> "Images saved to gallery".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Images saved to gallery", ShadowToast.getTextOfLatestToast());
        File copies = new File(pictures, "ScanKaro");
        // Both pages are copied into Pictures/ScanKaro and each copy is registered; the second
        // copy must still decode as green.
        assertEquals("[Notes_1.jpg, Notes_2.jpg]", sorted(copies.list()));
        assertEquals("[Notes_1.jpg, Notes_2.jpg]", sorted(gallery.toArray()));
        assertEquals('G', Docs.colour(BitmapFactory.decodeFile(new File(copies, "Notes_2.jpg").getPath())));
    }

    @Test
    public void sharesPdfAndImages() throws Exception
    {
        Docs.make(context, "Notes", "20250101_101010", "RG");
        open();
        export(R.id.mshare, 0);
        Intent send = chosen(Intent.ACTION_SEND);
        // The PDF is shared from the external root under ScanKaro, while images come straight from
        // the files root.
        assertEquals(URI + "external/ScanKaro/Notes.pdf", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        export(R.id.mshare, 1);
        ArrayList<Uri> uris = chosen(Intent.ACTION_SEND_MULTIPLE).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("[" + URI + "files/Notes_1.jpg, " + URI + "files/Notes_2.jpg]", sorted(uris.toArray()));
    }

    @Test
    public void renamesTheDocument() throws Exception
    {
        Docs.make(context, "Notes", "20250101_101010", "RG");
        open();
        doc.onOptionsItemSelected(new RoboMenuItem(R.id.mrename));
        // An empty name leaves the document unchanged.
        Docs.enter("");
        assertEquals("RG", Docs.pages(context, "Notes"));
        doc.onOptionsItemSelected(new RoboMenuItem(R.id.mrename));
        Docs.enter("Trip");
        // Renaming must move the files, the docSet key, the toolbar title and the adapter's page
        // paths together; tags keep their numbering.
        assertEquals("RG", Docs.pages(context, "Trip"));
        assertEquals("{Trip=20250101_101010}", DocStorage.getDocSet(context).toString());
        assertEquals("Trip", doc.toolbar.getTitle());
        assertTrue(doc.pagesAdapter.pages.get(1).path.endsWith("/Trip_2.jpg"));
        assertEquals("1.jpg 2.jpg ", tags());
    }

    @Test
    public void sortsByDragging() throws Exception
    {
        Docs.make(context, "Notes", "20250101_101010", "RGBY");
        open();
        doc.onOptionsItemSelected(new RoboMenuItem(R.id.msort));
        Intent sort = shadowOf(doc).getNextStartedActivity();
        assertEquals(SortDocActivity.class.getName(), sort.getComponent().getClassName());
        assertEquals("Notes", sort.getStringExtra("docName"));
        // openSort builds the sort screen from the started intent and points grid at its list; doc
        // keeps the document screen.
        openSort(sort);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        tutorial.findViewById(R.id.coach_mark_master_view).performClick();
        // Dragging R from index 0 to index 2 gives GBRY, and the files are renumbered on disk at
        // once.
        drag(0, 2);
        assertEquals("GBRY", Docs.pages(context, "Notes"));
        openSort(sort);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // R now sits at index 2, and dragging it to the front restores RGBY.
        drag(2, 0);
        assertEquals("RGBY", Docs.pages(context, "Notes"));
    }

    @Test
    public void viewsPagesFullScreen() throws Exception
    {
        Docs.make(context, "Notes", "20250101_101010", "RGB");
        open();
        // Clicking the second cell opens the viewer at page 2 of 3.
        grid.getChildAt(1).performClick();
        Activity viewer = Robolectric.buildActivity(ExpandImageActivity.class, shadowOf(doc).getNextStartedActivity()).setup().get();
        assertEquals("2 / 3 Notes_2.jpg G", place(viewer));
        View pager = viewer.findViewById(R.id.galleryPager);
        // A swipe from 90% to 10% of the pager width moves it to the next page, 3 of 3.
        touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, 100);
        touch(pager, MotionEvent.ACTION_MOVE, pager.getWidth() * 0.5f, 100);
        touch(pager, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, 100);
        assertEquals("3 / 3 Notes_3.jpg B", place(viewer));
        viewer.findViewById(R.id.sharebtn).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri page = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(URI + "files/Notes_3.jpg", page.toString());
        // Reading the shared URI back through the content resolver must give the blue third page.
        assertEquals('B', Docs.colour(BitmapFactory.decodeStream(context.getContentResolver().openInputStream(page))));
    }

    // opens the document as a person does: from its card on the home screen
    private void open()
    {
        // A fresh home activity each time rereads the stored docSet, so the card list reflects
        // earlier changes.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.recyclerView.getChildAt(0).performClick();
        // The intent the card click started carries the document to DocActivity.
        doc = Robolectric.buildActivity(DocActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        grid = doc.findViewById(R.id.creview);
    }

    private void openSort(Intent sort)
    {
        grid = Robolectric.buildActivity(SortDocActivity.class, sort).setup().get().findViewById(R.id.creview);
    }

    private String tags()
    {
        // Each tag is followed by one space, which gives the trailing space in expected strings.
        String tags = "";
        for (int i = 0; i < grid.getChildCount(); i++)
        {
            tags += ((TextView) grid.getChildAt(i).findViewById(R.id.CatTag)).getText() + " ";
        }
        return tags;
    }

    private String label()
    {
        return ((TextView) doc.findViewById(R.id.deleteTv)).getText().toString();
    }

    // the counter, the title and the colour of the page shown
    private static String place(Activity viewer) throws InterruptedException
    {
        // The pieces are joined with single spaces, as in "2 / 3 Notes_2.jpg G".
        return ((TextView) viewer.findViewById(R.id.pageposTv)).getText() + " "
                + ((Toolbar) viewer.findViewById(R.id.mainToolbar)).getTitle() + " "
                + Docs.shown(viewer.findViewById(R.id.singleimg));
    }

    // MediaStore images as the platform takes them at the app's target 29 (by their _data path),
    // giving the names of the files added
    private static ArrayList<Object> registerGallery()
    {
        ArrayList<Object> gallery = new ArrayList<>();
        // Registered under the "media" authority, this provider receives the export's MediaStore
        // inserts; the other methods are stubs.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider()
        {
            @Override
            public Uri insert(Uri uri, ContentValues values)
            {
                // Only the last path segment is kept, so assertions compare file names, not
                // folders.
                gallery.add(new File(values.getAsString(MediaStore.MediaColumns.DATA)).getName());
                return uri;
            }

            public boolean onCreate()
            {
                return true;
            }

            public Cursor query(Uri u, String[] p, String s, String[] a, String o)
            {
                return null;
            }

            public String getType(Uri u)
            {
                return null;
            }

            public int delete(Uri u, String s, String[] a)
            {
                return 0;
            }

            public int update(Uri u, ContentValues v, String s, String[] a)
            {
                return 0;
            }
        });
        return gallery;
    }

    private void export(int menu, int format)
    {
        doc.onOptionsItemSelected(new RoboMenuItem(menu));
        // clickOnItem picks the list item by index: 0 for PDF, 1 for images, as these tests use
        // it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(format);
    }

    // the intent that the chooser the export started wraps, checked to have that action
    private Intent chosen(String action) throws InterruptedException
    {
        // peek does not consume the intent, so getNextStartedActivity below returns that same one.
        Docs.waitFor(() -> shadowOf(doc).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(doc).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, send.getAction());
        return send;
    }

    private static String sorted(Object[] items)
    {
        // Sorts in place so listing or insert order does not matter; the elements must be mutually
        // comparable, here Strings or Uris.
        Arrays.sort(items);
        return Arrays.toString(items);
    }

    private void tap(int item)
    {
        // Down then up with no clock advance stays under the long-press timeout, so it counts as a
        // tap.
        touch(grid, MotionEvent.ACTION_DOWN, item);
        touch(grid, MotionEvent.ACTION_UP, item);
    }

    private void longPress(int item)
    {
        hold(item);
        touch(grid, MotionEvent.ACTION_UP, item);
    }

    private void drag(int from, int to)
    {
        hold(from);
        // The target position is read from the current layout, so the move aims at whatever cell
        // sits at that index now.
        touch(grid, MotionEvent.ACTION_MOVE, to);
        touch(grid, MotionEvent.ACTION_UP, to);
    }

    private void hold(int item)
    {
        touch(grid, MotionEvent.ACTION_DOWN, item);
        // Advances the looper clock past the long-press timeout, plus a 100 ms margin, so the long
        // press fires before the next event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    private void touch(ViewGroup list, int action, int item)
    {
        View at = list.getChildAt(item);
        // getX and getY are relative to the list, matching the coordinates of an event dispatched
        // to the list.
        touch(list, action, at.getX() + at.getWidth() / 2f, at.getY() + at.getHeight() / 2f);
    }

    private static void touch(View view, int action, float x, float y)
    {
        // Down time and event time are both now with meta state 0; idling afterwards lets the
        // posted handlers run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric tests for MainActivity's document list. Each test seeds documents through Docs,
 * builds a MainActivity with start(), then reads or clicks rows of its recycler view. The checks
 * cover titles, dates, thumbnails, the stored doc set and the empty state. The helpers take row i
 * as child i of recyclerView, which is the list's display order. After adding a document, a test
 * calls start() again so that a newly built activity lists it.
 */
package com.torvirel.scankaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.storage.DocStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
    /**
     * This is the application Robolectric gives the activity, so documents seeded through it are
     * the ones the activity finds.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by start(); every helper below reads it, so start() must run first.
     */
    private MainActivity home;

    @Test
    public void noDocumentsShowsTheEmptyState()
    {
        // Nothing is seeded here, so the list should hide and the empty layout show.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.emptyLayout.getVisibility());
        assertEquals(View.GONE, home.recyclerView.getVisibility());
        assertEquals("Start Scanning Documents", ((TextView) home.findViewById(R.id.emptytv)).getText().toString());
    }

    @Test
    public void listsDocumentsNewestFirst() throws Exception
    {
        Docs.make(context, "Old", "20240102_030405", "R");
        Docs.make(context, "New", "20250607_080910", "G");
        start();
        // The stamp is read as yyyyMMdd_HHmmss and shown as dd/MM/yyyy, HH:mm, so 20250607_080910
        // gives 07/06/2025, 08:09 with the seconds dropped.
        assertEquals("New 07/06/2025, 08:09", row(0));
        assertEquals("Old 02/01/2024, 03:04", row(1));
        // Each thumbnail is expected to match the first letter passed to Docs.make, here G for New
        // and R for Old.
        assertEquals('G', thumbnail(0));
        assertEquals('R', thumbnail(1));
        Docs.make(context, "Undated", "2025-06-07 08:09", "B");
        start();
        // A stamp that doesn't fit that pattern leaves the date blank and the row sorts after the
        // dated ones. The trailing space comes from row()'s separator.
        assertEquals("Undated ", row(2));
    }

    @Test
    public void renamesFromHome() throws Exception
    {
        Docs.make(context, "Old", "20240102_030405", "RG");
        start();
        // An empty name is expected to leave the document under its old name.
        renameRow("");
        assertEquals("RG", Docs.pages(context, "Old"));
        renameRow("Trip");
        assertEquals("RG", Docs.pages(context, "Trip"));
        assertEquals("", Docs.pages(context, "Old"));
        // The doc set maps each name to its stamp, and the rename keeps the stamp.
        assertEquals("{Trip=20240102_030405}", DocStorage.getDocSet(context).toString());
        assertEquals("Trip 02/01/2024, 03:04", row(0));
        // The adapter's entry for the row is expected to be the first page file, renamed to
        // Trip_1.jpg in the files dir.
        assertEquals(new File(context.getFilesDir(), "Trip_1.jpg").getPath(), home.docAdapter.docs.get(0).getPath());
        // R is the first of the two letters seeded as RG.
        assertEquals('R', thumbnail(0));
    }

    @Test
    public void deletesFromHome() throws Exception
    {
        Docs.make(context, "Old", "20240102_030405", "R");
        Docs.make(context, "New", "20250607_080910", "GB");
        start();
        // delete() acts on row 0, the newest, so this removes New and the second call removes Old.
        delete();
        assertEquals("", Docs.pages(context, "New"));
        assertEquals("{Old=20240102_030405}", DocStorage.getDocSet(context).toString());
        // The recycler view keeps one child per item, so one child means one listed document.
        assertEquals(1, home.recyclerView.getChildCount());
        assertEquals("Old 02/01/2024, 03:04", row(0));
        delete();
        assertEquals("", Docs.pages(context, "Old"));
        assertTrue(DocStorage.getDocSet(context).isEmpty());
        assertEquals(View.VISIBLE, home.emptyLayout.getVisibility());
        assertEquals(View.GONE, home.recyclerView.getVisibility());
    }

    @Test
    public void tappingACardOpensTheDocument() throws Exception
    {
        Docs.make(context, "Old", "20240102_030405", "R");
        start();
        home.recyclerView.getChildAt(0).performClick();
        // Robolectric records the intent passed to startActivity, and this call takes it off that
        // record.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DocActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Old", opened.getStringExtra("docName"));
    }

    private char thumbnail(int row) throws InterruptedException
    {
        return Docs.shown(home.recyclerView.getChildAt(row).findViewById(R.id.cardImage));
    }

    private void renameRow(String name)
    {
        // Always acts on the first row, so callers seed a single document or mean the newest one.
        home.recyclerView.getChildAt(0).findViewById(R.id.editfolder).performClick();
        Docs.enter(name);
    }

    private void delete()
    {
        home.recyclerView.getChildAt(0).findViewById(R.id.deletefolder).performClick();
        Docs.yes();
    }

    private void start()
    {
        // setup() runs create, start and resume. It replaces the field, so earlier activities are
        // not read again.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // the name and date that a row shows
    private String row(int row)
    {
        // Child index equals list position because this recycler view adds one child per item in
        // adapter order.
        View card = home.recyclerView.getChildAt(row);
        return ((TextView) card.findViewById(R.id.cardTitle)).getText() + " "
                + ((TextView) card.findViewById(R.id.datetv)).getText();
    }
}

package com.torvirel.scankaro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
    @Test
    public void noDocumentsShowsTheEmptyState()
    {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.emptyLayout.getVisibility());
        assertEquals(View.GONE, home.recyclerView.getVisibility());
        assertEquals("Start Scanning Documents", ((TextView) home.findViewById(R.id.emptytv)).getText().toString());
    }
}

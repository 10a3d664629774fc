/*
 * Exercises DocStorage's link between page files and the "docSet" preference map. Renaming and
 * deleting must change a document's files and its map entry together and leave other documents
 * alone, and the batch count reads 0 until it is set.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.torvirel.scankaro.Docs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DocStorageTest
{
    @Test
    public void keepsFilesAndDocSetTogether() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(DocStorage.getDocSet(context));
        Docs.make(context, "Ann", "20250101_000000", "RG");
        Docs.make(context, "Bob", "20250102_000000", "B");
        Docs.make(context, "Anne", "20250103_000000", "Y");
        // "Anne" starts with "Ann", yet only Ann's two pages count, since isDocFile needs "_N.jpg"
        // or digits right after the name.
        assertEquals(2, DocStorage.getDocPages(context, "Ann").size());
        DocStorage.renameDoc(context, "Ann", "Cid");
        assertEquals("RG", Docs.pages(context, "Cid"));
        assertEquals("", Docs.pages(context, "Ann"));
        // Copied into a TreeMap so the printed order is fixed; the stored HashMap has none.
        assertEquals("{Anne=20250103_000000, Bob=20250102_000000, Cid=20250101_000000}", new TreeMap<>(DocStorage.getDocSet(context)).toString());
        DocStorage.deleteDoc(context, "Cid");
        assertEquals("", Docs.pages(context, "Cid"));
        assertEquals("B", Docs.pages(context, "Bob"));
        assertEquals("Y", Docs.pages(context, "Anne"));
        assertEquals("{Anne=20250103_000000, Bob=20250102_000000}", new TreeMap<>(DocStorage.getDocSet(context)).toString());
        // 0 is the default getBatchCount returns when the key was never written.
        assertEquals(0, DocStorage.getBatchCount(context));
        DocStorage.setBatchCount(context, 3);
        assertEquals(3, DocStorage.getBatchCount(context));
    }
}

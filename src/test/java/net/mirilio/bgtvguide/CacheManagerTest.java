/*
 * Fills the app's "listings" directory with 15 MB day folders that have staggered modification
 * times, then runs CacheManager.freeCache. At three folders (45 MB) it must delete nothing. At
 * four folders (60 MB) it must delete the two oldest and keep the two newest.
 */
package net.mirilio.bgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;

import net.mirilio.bgtvguide.util.CacheManager;

import org.junit.Test;

/** Rule: freeCache deletes the oldest days only once the listings pass the maximum size. */
public class CacheManagerTest extends AppTestBase {

    private File listings;

    @Test
    public void freeCacheTrimsOldestOnlyWhenOverMax() throws Exception {
        listings = app.getDir("listings", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Folders are created in the order b, c, a, so creation order differs from age; a is the
        // oldest, at four hours back.
        File b = day("b", now - 3 * 3600000L);
        File c = day("c", now - 2 * 3600000L);
        File a = day("a", now - 4 * 3600000L);
        new CacheManager(app).freeCache();
        assertTrue(a.exists() && b.exists() && c.exists());

        File d = day("d", now - 3600000L);
        // Four folders of 15 × 1024 × 1024 bytes each sum to 60 MB.
        assertEquals(60, new CacheManager(app).getMbSize());
        new CacheManager(app).freeCache();
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists() && d.exists());
    }

    /** A day folder holding a sparse 15 MB file, last changed at the given time. */
    private File day(String name, long modified) throws Exception {
        File dir = new File(listings, name);
        dir.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(dir, "1.json"), "rw")) {
            // setLength grows the file without writing its contents, so each folder reaches 15 MB
            // quickly.
            f.setLength(15L * 1024 * 1024);
        }
        dir.setLastModified(modified);
        return dir;
    }
}

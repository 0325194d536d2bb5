/*
 * Robolectric tests of the two local SQLite stores, DBDARL markers and DBTrack points, each
 * creating rows and then reading, updating and deleting them by id.
 */
package net.ixreria.darlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    @Test
    public void markersCreateReadUpdateDeleteAndUploadFlag() {
        DBDARL db = new DBDARL(RuntimeEnvironment.getApplication());
        assertTrue(db.create_marker("2026-12-16", "10:00:00", 45.1, 9.2, 120.0, "a", "/p/a.jpg", 1, 0, 0));
        // The last argument marks upload state: only the row created with 0 is returned by
        // read_markertoupload.
        assertTrue(db.create_marker("2026-12-16", "11:00:00", 45.2, 9.3, 130.0, "b", "/p/b.jpg", 1, 0, 1));

        Cursor pending = db.read_markertoupload();
        assertEquals(1, pending.getCount());
        pending.moveToFirst();
        int id = pending.getInt(0);
        assertEquals("/p/a.jpg", pending.getString(7));

        // Setting the flag to 1 leaves no pending rows.
        db.update_markeruploaded(id, 1);
        assertEquals(0, db.read_markertoupload().getCount());

        // Passing 0 as the last argument makes the row pending again, and column 9 holds the 5
        // given just before it.
        db.update_marker(id, "2026-12-17", "12:00:00", 1.0, 2.0, 3.0, "c", "/p/c.jpg", 2, 5, 0);
        Cursor changed = db.read_markertoupload();
        changed.moveToFirst();
        assertEquals(id, changed.getInt(0));
        assertEquals("/p/c.jpg", changed.getString(7));
        assertEquals(5, changed.getInt(9));

        // deleteData returns the rows removed: 1 on the first call and 0 for an id already gone,
        // leaving one marker.
        assertEquals(1, (int) db.deleteData(id));
        assertEquals(0, (int) db.deleteData(id));
        assertEquals(1, db.read_marker().getCount());
    }

    @Test
    public void trackCreateReadUpdateDelete() {
        DBTrack db = new DBTrack(RuntimeEnvironment.getApplication());
        assertTrue(db.insertData("t1", 45.0, 9.0, 100.0, "n", 0, 0));
        Cursor all = db.getAllData();
        all.moveToFirst();
        // The track id is read as a string, the form updateData and deleteData take.
        String id = all.getString(0);

        db.updateData(id, "t2", 46.0, 10.0, 200.0, "m", 3);
        all = db.getAllData();
        all.moveToFirst();
        assertEquals("t2", all.getString(1));
        assertEquals(46.0, all.getDouble(2), 0);
        // Column 6 holds the last argument of updateData.
        assertEquals(3, all.getInt(6));

        assertEquals(1, (int) db.deleteData(id));
        // moveToFirst is false on an empty cursor, so no track rows are left.
        assertFalse(db.getAllData().moveToFirst());
    }
}

/*
 * Checks the record store's rules: ids start at 1, setRecord replaces a record with a slice of a
 * buffer, records outlive closing, and deleting the store makes ids start at 1 again.
 */
package com.game.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    @Test
    public void idsStartAtOneAndRecordsPersist() throws Exception {
        // Manager is made first; SystemMenuTest finds the store as record.rms in the files folder.
        new Manager(RuntimeEnvironment.getApplication());
        RecordStore rs = RecordStore.openRecordStore("record", true);
        assertEquals(1, rs.addRecord(new byte[]{1}, 0, 1));
        assertEquals(2, rs.addRecord(new byte[]{2}, 0, 1));
        // Offset 1, length 2 of {9, 8, 7}: record 1 becomes {8, 7}.
        rs.setRecord(1, new byte[]{9, 8, 7}, 1, 2);
        rs.closeRecordStore();

        // Reopened without creating, so the data must come from the closed store.
        rs = RecordStore.openRecordStore("record", false);
        assertEquals(2, rs.getNumRecords());
        assertArrayEquals(new byte[]{8, 7}, rs.getRecord(1));
        byte[] buf = new byte[1];
        // Copies record 2 into buf at offset 0 and returns its length, 1.
        assertEquals(1, rs.getRecord(2, buf, 0));
        assertEquals(2, buf[0]);
        rs.closeRecordStore();

        RecordStore.deleteRecordStore("record");
        rs = RecordStore.openRecordStore("record", true);
        assertEquals(1, rs.addRecord(new byte[]{3}, 0, 1));
        rs.closeRecordStore();
    }
}

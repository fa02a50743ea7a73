/*
 * Checks CFile against a packaged asset: a name that isn't there doesn't open, and help.bin opened
 * for writing reads back with the asset's exact 474 bytes.
 */
package com.game.Engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CFileTest {

    @Test
    public void writeCopiesTheAssetAndAMissingNameDoesNotOpen() throws Exception {
        new Manager(RuntimeEnvironment.getApplication());
        // Makes the 480320 folder under the files folder, so opening for writing has somewhere to
        // copy the asset.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "480320").mkdirs();
        byte[] asset = new byte[474];
        // readFully throws if the asset is shorter than 474 bytes.
        new DataInputStream(RuntimeEnvironment.getApplication().getAssets().open("480320/help.bin")).readFully(asset);
        CFile file = new CFile();
        // open reports failure as 0 and success as 1.
        assertEquals(0, file.open("480320/none.bin", CFile.READ));
        assertEquals(1, file.open("480320/help.bin", CFile.WRITE));
        byte[] copy = new byte[474];
        assertEquals(474, file.read(copy, 474));
        assertArrayEquals(asset, copy);
        file.close();
    }
}

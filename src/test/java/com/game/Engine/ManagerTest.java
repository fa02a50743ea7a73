/*
 * Tests of the engine's Manager: resource lookup under the 480320 asset folder, restarting the
 * frame thread, and a sound's loop count across a replay. The resource test gives Manager a
 * context whose asset manager holds only a zip built on the spot, so none of the app's own assets
 * can answer.
 */
package com.game.Engine;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resourcesAreAssetsUnderTheScreenSize() throws Exception {
        File apk = tmp.newFile("a.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/480320/bin/a.bin"));
            zip.write(new byte[]{1, 2, 3});
        }
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // getAssets is overridden, so this asset manager is the one Manager reads from.
        new Manager(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        // A path with a leading slash is looked up as assets/480320 followed by that path.
        InputStream in = Manager.getResourceAsStream("/bin/a.bin");
        assertEquals(3, in.available());
        // A missing resource gives null, while Image.createImage throws IOException for the same
        // case.
        assertNull(Manager.getResourceAsStream("/bin/b.bin"));
        try {
            Image.createImage("/bin/b.png");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void framesStartAgainAfterAStop() {
        // A start after a stop must give a running thread again; the last stop leaves no thread
        // behind.
        Draw2DThread frames = new Draw2DThread(null, new Manager(RuntimeEnvironment.getApplication()));
        frames.start();
        frames.stop();
        frames.start();
        assertTrue(frames.isRunning());
        frames.stop();
    }

    @Test
    public void aReplayedSoundKeepsItsLoopCount() {
        new Manager(RuntimeEnvironment.getApplication());
        CSound sound = new CSound();
        sound.play(0, 2);
        sound.rePlay();
        assertEquals(2, sound.getLoop());
    }
}

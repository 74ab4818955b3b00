/*
 * Runs the snapshot browser from start to end. Two test JPEGs from LiveCamera are copied into the
 * app's snapshot folder, the main screen is reached through the camera list, and the browser is
 * built from the intent that its button starts. The test checks that two thumbnails show, that a
 * tap opens PreviewPhotoActivity with a path extra, and that deleting there removes the file and
 * closes the preview. Back in the browser, one item must remain, and its back button must finish
 * it.
 */
package com.normelor.receive;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.BrowserPicActivity;
import com.melrelia.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserPicTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Created inside the test and closed in tearDown.
     */
    LiveCamera live;

    @After
    public void tearDown() throws Exception {
        live.close();
    }

    // J12
    @Test
    public void snapshotsShowTapOpensDeleteRemovesBackCloses() throws Exception {
        live = new LiveCamera(tmp.newFolder("media"));
        live.jpegs(2);
        File folder = new File(NewMainActivity.SNAPSHOT_PATH);
        folder.mkdirs();
        // Emptied first, so the grid count covers only the two files copied below.
        for (File old : folder.listFiles()) {
            old.delete();
        }
        // Files are named as timestamps in the format the snapshot folder uses.
        Files.copy(new File(live.media, "live0.jpg").toPath(), new File(folder, "2024-01-02-03-04-05.jpg").toPath());
        Files.copy(new File(live.media, "live1.jpg").toPath(), new File(folder, "2024-01-02-03-04-06.jpg").toPath());
        live.start("305WF-PICS");
        Activity main = live.open(NewWiFiListActivity.class);
        main.findViewById(R.id.lin_browser).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<BrowserPicActivity> browser = Robolectric.buildActivity(BrowserPicActivity.class, intent).setup();
        RecyclerView grid = browser.get().findViewById(R.id.rc_list);
        // Idles the main looper, so any work the grid posts is done before the children are
        // counted.
        shadowOf(browser.get().getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        // The thumbnail's drawable must keep the test JPEG's 64-pixel width.
        assertEquals(64, ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_image)).getDrawable().getIntrinsicWidth());

        grid.getChildAt(0).findViewById(R.id.lin_item).performClick();
        intent = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(PreviewPhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The picture's file path comes from the "path" extra of the intent.
        File picture = new File(intent.getStringExtra("path"));
        // The browser is paused and stopped, as Android does when the preview opens over it.
        browser.pause().stop();
        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class, intent).setup().get();
        preview.findViewById(R.id.iv_delete).performClick();
        // The delete button of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertFalse(picture.exists());
        assertTrue(preview.isFinishing());

        // Bringing the browser back through restart and resume must reload its list, so the grid
        // shows one item.
        browser.restart().start().resume();
        shadowOf(browser.get().getMainLooper()).idle();
        assertEquals(1, grid.getChildCount());
        browser.get().findViewById(R.id.lin_back).performClick();
        assertTrue(browser.get().isFinishing());
    }
}

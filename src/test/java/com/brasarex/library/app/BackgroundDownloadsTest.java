/*
 * Walks from home through the sliding menu to the background-downloads section of the settings and
 * starts a check. It polls until the button shows the completed text, then compares the downloaded
 * manual byte for byte with the file the stub server serves from the project tree.
 */
package com.brasarex.library.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import com.brasarex.library.R;
import com.brasarex.library.SignedIn;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The files the catalog keeps on demand download in the background from the server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadsTest {

    @Test
    public void checkingForNewFilesDownloadsTheOnDemandFiles() throws Exception {
        Device device = SignedIn.home();
        device.tap("toggleSlidingMenuButton");
        ListView menu = (ListView) device.find("sectionsExpandableListView");
        // Settings is reached by scrolling the menu list to its last row before tapping it by its
        // text.
        menu.setSelection(menu.getCount() - 1);
        // Lets the scroll take effect before the tap.
        device.settle();
        device.tapText(RuntimeEnvironment.getApplication().getString(R.string.sliding_menu_settings));
        device.tap("bgDownloadsSectionLayout");

        device.tap("button");

        File manual = new File(RuntimeEnvironment.getApplication().getFilesDir(), "brasaRex/GIRBAU/media/pdfs/ed260_manual.pdf");
        String done = RuntimeEnvironment.getApplication().getString(R.string.download_completed);
        // The download runs off the test thread, so this polls for up to 100 rounds, each sleeping
        // 20 ms and then letting the device run.
        for (int i = 0; i < 100 && !done.contentEquals(((Button) device.find("button")).getText()); i++) {
            Thread.sleep(20);
            device.waitFor(50);
        }
        assertEquals(device.screen(), done, ((Button) device.find("button")).getText().toString());
        // project.root gives the project directory when it is set; otherwise the current directory
        // is used.
        File served = new File(System.getProperty("project.root", "."), "stubs/core/files/media/pdfs/ed260_manual.pdf");
        assertTrue(manual.isFile());
        // Equal bytes show that the file arrived whole.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(manual.toPath()));
    }
}

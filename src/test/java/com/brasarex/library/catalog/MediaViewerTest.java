/*
 * Robolectric tests that catalog media files open in the right viewer. mediaFile reaches each file
 * through the advanced search's media files view and taps the first row. A photo opens
 * PhotoGallery, and a tap on the photo opens PopupPhotoGallery. A video opens VideoViewer with the
 * file's path as an extra. A PDF leaves the app as a VIEW intent.
 */
package com.brasarex.library.catalog;

import static com.brasarex.library.catalog.CatalogSteps.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.catalog.PhotoGallery;
import com.brasarex.library.activities.catalog.PopupPhotoGallery;
import com.brasarex.library.activities.catalog.VideoViewer;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The catalog's photos, videos and PDFs open in their viewers (here from the advanced search). */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerTest {

    private static Device mediaFile(String text) {
        // The FileProvider cache is cleared before SignedIn.home starts this test's app, whose
        // data folder differs from the one the cached roots were made for.
        CatalogSteps.forgetFileProviderRoots();
        Device device = SignedIn.home();
        device.tap("catalogSection");
        device.tap("advancedSearchButton");
        device.tap("typeMediaFilesButton");
        search(device, "searchEditText", text);
        device.tap("rowLayout");
        return device;
    }

    @Test
    public void aPhotoOpensTheGalleryAndATapOnItTheFullScreenPopup() {
        Device device = mediaFile("Dryer range");
        assertTrue(device.screen(), device.top() instanceof PhotoGallery);
        assertEquals(1, CatalogSteps.rows(device, "gallery1"));

        View photo = device.find("img_container");
        // A down and an up event at (10, 10), 50 ms apart, make a tap for the view's own touch
        // handling; settle then lets the popup activity start.
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        device.settle();
        assertTrue(device.screen(), device.top() instanceof PopupPhotoGallery);
    }

    @Test
    public void aVideoPlaysInTheViewerAndAPdfGoesToAnotherApp() {
        Device device = mediaFile("Installation video");
        assertTrue(device.screen(), device.top() instanceof VideoViewer);
        // The extra must hold the file's path under the media folder, ending in
        // /brasaRex/GIRBAU/media/videos/install.mp4.
        assertTrue(device.top().getIntent().getStringExtra("video_file").endsWith("/brasaRex/GIRBAU/media/videos/install.mp4"));

        device.back();
        device.events();
        search(device, "searchEditText", "HS-6008 data sheet");
        device.tap("rowLayout");
        String events = device.events().toString();
        // The PDF opens in no viewer of this app: the recorded events must show an intent with
        // action VIEW and type application/pdf.
        assertTrue(events, events.contains("act=android.intent.action.VIEW") && events.contains("typ=application/pdf"));
    }
}

/*
 * Drives the settings screen reached from the side menu and checks each section against what the
 * screen shows, the latest toast and the rows of the core's database. Most tests start from
 * settings(), which signs in and opens the Settings row. The tests that must change state first,
 * such as flagging rows as waiting or choosing a price list, start from SignedIn.home() and open
 * Settings afterwards. coreExec writes the setup rows and coreQuery reads back what the app
 * stored, with each query's first column returned as strings.
 */
package com.brasarex.library.session;

import static com.brasarex.library.session.SessionSteps.coreExec;
import static com.brasarex.library.session.SessionSteps.coreQuery;
import static com.brasarex.library.session.SessionSteps.menuRow;
import static com.brasarex.library.session.SessionSteps.openMenu;
import static com.brasarex.library.session.SessionSteps.settingsRow;
import static com.brasarex.library.session.SessionSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.girbau.activities.HomeGirbau;
import com.brasarex.library.R;
import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.SettingsActivity;
import com.brasarex.library.activities.login.FirstLogin;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The settings screen, reached from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Shared entry for tests that need no setup before Settings; using device.screen() as the
     * assertion message makes a failed navigation print what was on screen instead.
     */
    private static Device settings() {
        Device device = SignedIn.home();
        menuRow(device, "Settings");
        assertTrue(device.screen(), device.top() instanceof SettingsActivity);
        return device;
    }

    /**
     * Joins a module row's title, waiting count and last-download texts with " | " so one
     * startsWith check covers all three; the tests use position 0 for Clients, 2 for Orders and 4
     * for Analytics. findViewHolderForAdapterPosition gives null for a position that is not laid
     * out, and the chained .itemView would then throw.
     */
    private static String synchroRow(Device device, int row) {
        RecyclerView modules = (RecyclerView) device.find("recyclerView");
        View item = modules.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(R.id.titleTextView)).getText() + " | "
                + ((TextView) item.findViewById(R.id.infoTextView)).getText() + " | "
                + ((TextView) item.findViewById(R.id.lastSynchroTextView)).getText();
    }

    @Test
    public void theSynchroSectionShowsWhatWaitsPerModuleAndSynchronizesIt() {
        Device device = SignedIn.home();
        // two clients and one order changed on the device and not sent yet
        coreExec("UPDATE Clients SET is_updated = 1 WHERE client_id IN (1, 2)");
        coreExec("UPDATE Orders SET is_updated = 1 WHERE product_order_id = 3");
        // and a client selected, whose tracking waits too
        device.tap("customersSection");
        device.pick("clientListView", 1);
        device.tap("selectClientButton");
        device.back();
        menuRow(device, "Settings");

        // The subtitle adds every module's waiting rows: 2 clients + 1 order + 1 tracking row
        // gives 4.
        assertEquals("4 waiting to be sent", settingsRow(device, "synchroSectionLayout"));
        device.tap("synchroSectionLayout");
        // The expected date is formatted at run time in the row's day/month/year pattern, so the
        // check does not depend on the day the test runs.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String clients = synchroRow(device, 0);
        // startsWith leaves out whatever the row prints after the date.
        assertTrue(clients, clients.startsWith("Synchronize Clients | 2 waiting to be sent | Last download: " + today));
        assertTrue(synchroRow(device, 2), synchroRow(device, 2).startsWith("Synchronize Orders | 1 waiting to be sent"));

        // the button of one module sends that module only
        RecyclerView modules = (RecyclerView) device.find("recyclerView");
        // Every module row holds a synchroButton with the same id, so the Clients button is taken
        // from the view holder at position 0 and clicked directly.
        modules.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.synchroButton).performClick();
        device.settle();
        assertEquals("Synchronization done", ShadowToast.getTextOfLatestToast());
        assertTrue(synchroRow(device, 0), synchroRow(device, 0).startsWith("Synchronize Clients | Nothing is waiting to be sent."));
        // Orders still shows 1 waiting, which proves the Clients button sent only its own module.
        assertTrue(synchroRow(device, 2), synchroRow(device, 2).startsWith("Synchronize Orders | 1 waiting to be sent"));

        device.tap("synchroAllButton");
        assertTrue(synchroRow(device, 2), synchroRow(device, 2).startsWith("Synchronize Orders | Nothing is waiting to be sent."));
        // count(*) comes back as the string "0" because coreQuery reads column 0 with getString;
        // no order is left flagged is_updated = 1.
        assertEquals(List.of("0"), coreQuery("SELECT count(*) FROM Orders WHERE is_updated = 1"));
        assertTrue(synchroRow(device, 4), synchroRow(device, 4).startsWith("Synchronize Analytics | Nothing is waiting to be sent."));
        assertEquals(List.of("0"), coreQuery("SELECT count(*) FROM Tracking WHERE is_updated = 1"));
    }

    @Test
    public void aQueueUpdateAfterASyncReloadsTheSettings() {
        Device device = settings();
        // The client flagged on the next line is not counted yet because the subtitle was built
        // before the write.
        assertEquals("Nothing is waiting to be sent.", settingsRow(device, "synchroSectionLayout"));
        coreExec("UPDATE Clients SET is_updated = 1 WHERE client_id = 1");

        // after a sync (of the orders alone) the server's message queue hands ana its queued updates
        device.tap("synchroSectionLayout");
        ((RecyclerView) device.find("recyclerView")).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.synchroButton).performClick();
        device.settle();
        // Waits 30 000 ms so the updates queued after the sync can arrive and reload the settings.
        device.waitFor(30_000);

        // Position 2 is the Orders row, so syncing it leaves the Clients change waiting: 1, not 0.
        assertEquals("1 waiting to be sent", settingsRow(device, "synchroSectionLayout"));
    }

    @Test
    public void anotherCatalogOfTheAccountIsLoadedInPlaceOfTheCurrentOne() {
        Device device = settings();
        device.tap("catalogSectionLayout");
        // Opening the section leaves the subtitle on the current catalog until another one is
        // confirmed.
        assertEquals("Laundry 2024", settingsRow(device, "catalogSectionLayout"));

        // Position 1 in the catalog list is the second catalog of the account; the change must be
        // confirmed in a dialog first.
        device.pick("recyclerView", 1);
        assertTrue(device.screen(), device.screen().contains("Change catalog"));
        device.tapText("Yes");

        assertTrue(device.screen(), device.top() instanceof HomeGirbau);
        openMenu(device);
        // Both the side menu header and the settings row must name the new catalog after the home
        // screen restarts.
        assertEquals("Professional care 2024", text(device, "slidingMenuCatalogName"));
        menuRow(device, "Settings");
        assertEquals("Professional care 2024", settingsRow(device, "catalogSectionLayout"));
    }

    @Test
    public void theChosenLanguageIsTheAppsAndTheUsersLanguage() {
        Device device = settings();
        device.tap("languageSectionLayout");
        device.tapText("Español");

        // the settings close and the home screen starts again in the new language
        assertEquals("Language changed", ShadowToast.getTextOfLatestToast());
        assertTrue(device.screen(), device.top() instanceof HomeGirbau);
        // The locale is read from the resources of the new top activity, so it proves the
        // restarted screen itself uses Spanish.
        assertEquals("es", ((MyActivity) device.top()).getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The join maps ana's language_id to its code, showing the choice is also stored for the
        // user in the core.
        assertEquals(List.of("es"), coreQuery("SELECT l.code FROM Users u JOIN Languages l ON l.language_id = u.language_id WHERE u.user = 'ana'"));
        menuRow(device, "Settings");
        assertEquals("Español", settingsRow(device, "languageSectionLayout"));

        // the server keeps it: a sync of the whole catalog hands it back
        device.tap("resetCatalogSectionLayout");
        assertTrue(device.screen(), device.top() instanceof HomeGirbau);
        menuRow(device, "Settings");
        assertEquals("Español", settingsRow(device, "languageSectionLayout"));
    }

    @Test
    public void resetCatalogSyncsTheDataAgainAndDropsTheSessionChoices() {
        Device device = SignedIn.home();
        openMenu(device);
        device.tap("changeActivePriceListButton");
        // A non-default price list is chosen so the reset below has a session choice to drop.
        device.tapText("Distributors");
        assertEquals("Distributors", text(device, "activePriceListTextView"));
        menuRow(device, "Settings");
        // The result is dropped here; the contains check below reads events() again after the
        // reset tap.
        device.events();

        device.tap("resetCatalogSectionLayout");

        assertTrue(device.screen(), device.top() instanceof HomeGirbau);
        // A "start Loading" event shows the full resync went through the loading step before home
        // came back.
        assertTrue(device.events().contains("start Loading"));
        openMenu(device);
        // After the reset the price list is back on General, the default the side menu shows at
        // sign-in.
        assertEquals("General", text(device, "activePriceListTextView"));
    }

    @Test
    public void signOutAsksFirstThenLeavesForTheLoginScreenForGood() {
        Device device = settings();
        device.tap("closeSessionSectionLayout");
        // Answering No must keep SettingsActivity on top with the session untouched.
        device.tapText("No");
        assertTrue(device.top() instanceof SettingsActivity);

        device.tap("closeSessionSectionLayout");
        device.tapText("Yes");

        assertTrue(device.screen(), device.top() instanceof FirstLogin);
        // A fresh Device.start() still lands on FirstLogin, so the sign-out outlives the running
        // screens.
        assertTrue(Device.start().top() instanceof FirstLogin);
    }

    @Test
    public void checkForUpdatesFindsTheAppUpToDate() {
        Device device = settings();
        device.tap("checkVersionSectionLayout");
        assertEquals("The application is up to date", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeAppEndsEveryScreen() {
        Device device = settings();
        device.tap("closeAppSectionLayout");
        // top() returning null means no activity is left on screen.
        assertNull(device.screen(), device.top());
    }

    @Test
    public void backgroundDownloadsStartWithTheCatalogsFilesKeptOnDemand() {
        Device device = settings();
        device.tap("bgDownloadsSectionLayout");
        assertEquals("Check for new files", text(device, "button"));
        device.events();

        device.tap("button");

        // Tapping the button starts DownloadFilesService, and its label stops reading "Check for
        // new files".
        assertTrue(device.events().contains("start service DownloadFilesService"));
        assertTrue(!"Check for new files".equals(text(device, "button")));
    }

    @Test
    public void thePreferencesChosenInSettingsAreKeptForTheOtherScreens() {
        Device device = SignedIn.home();
        assertTrue(device.find("logoImageButton").isShown());
        menuRow(device, "Settings");
        // Wi-Fi only is the starting connection type for a signed-in user.
        assertEquals("Wi-Fi only", settingsRow(device, "connectionTypeSectionLayout"));
        device.tap("connectionTypeSectionLayout");
        device.tapText("Wi-Fi and mobile data");
        assertEquals("Wi-Fi and mobile data", settingsRow(device, "connectionTypeSectionLayout"));
        // AppUtils.allowMobile is asked with the top activity to confirm the new choice is visible
        // outside the settings screen.
        assertTrue(AppUtils.allowMobile(device.top()));

        device.tap("configurationsSectionLayout");
        // The action bar logo option starts selected, matching the logo button shown on home
        // above.
        assertTrue(device.find("showActionBarLogoImageView").isSelected());

        device.tap("showActionBarLogoLayout");
        assertTrue(!device.find("showActionBarLogoImageView").isSelected());
        device.back();

        assertTrue(device.top() instanceof HomeGirbau);
        // With the option off, home no longer has a logoImageButton, so find returns null.
        assertNull(device.screen(), device.find("logoImageButton"));
    }

    @Test
    public void theCatalogChooserOfTheActionBarAsksForTheResetPin() {
        Device device = SignedIn.home();
        // the action bar's change-catalog button (shown when the app hides the settings section)
        ((MyActivity) device.top()).changeCatalogEvent();
        device.settle();
        device.tapText("Professional care 2024");

        device.type("editText", "1111");
        device.tap("enterButton");
        // A wrong PIN shows a toast and keeps the PIN form open, which is why enterButton is still
        // found.
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(device.find("enterButton") != null);

        device.type("editText", "1234");
        device.tap("enterButton");
        // The right PIN, 1234, switches the catalog and restarts home on it.
        assertTrue(device.screen(), device.top() instanceof HomeGirbau);
        openMenu(device);
        assertEquals("Professional care 2024", text(device, "slidingMenuCatalogName"));
    }
}

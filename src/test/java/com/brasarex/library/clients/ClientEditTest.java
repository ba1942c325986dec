package com.brasarex.library.clients;

import static com.brasarex.library.clients.ClientListTest.clients;
import static com.brasarex.library.clients.ClientListTest.rows;
import static com.brasarex.library.clients.ClientListTest.search;
import static com.brasarex.library.clients.ClientListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.brasarex.library.activities.clients.Client;
import com.brasarex.library.activities.clients.ClientDetail;

import host.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Clients, addresses and contacts created and edited, addresses and contacts deleted in the client card, and a client's distributor. */
@RunWith(RobolectricTestRunner.class)
public class ClientEditTest {

    /** Row of Hotel Miramar in the list ordered by name. */
    static final int MIRAMAR = 4;

    static Device detail(int row) {
        Device device = clients();
        device.pick("clientListView", row);
        device.tap("clientDetailButton");
        assertTrue(device.screen(), device.top() instanceof ClientDetail);
        return device;
    }

    @Test
    public void aNewClientIsSavedWithItsAddressAndContactAndListed() {
        Device device = clients();

        device.tap("newClientButton");
        device.type("addressAddressEditText", "Carrer Nou");
        device.type("addressCityEditText", "Girona");
        device.type("addressCpEditText", "17001");
        device.type("clientContactEditView", "Pau");
        // without its required sector the client is not saved
        device.tap("saveButton");
        assertEquals("The field Sector is required.", ShadowToast.getTextOfLatestToast());
        assertEquals(device.screen(), "(7 of 7)", text(device, "clientListCount"));

        // the sector's row has the id of its client type (2), its first value is "-"
        ((ViewGroup) device.find("clientSegmentationLayout")).findViewById(2).performClick();
        device.settle();
        device.pick("selectionListView", 1);
        // nor without its name, which the field settings of the data set require
        device.tap("saveButton");
        assertEquals("The field Name * is required.", ShadowToast.getTextOfLatestToast());
        device.type("clientNameEditText", "Lavanderia Nova");
        device.tap("saveButton");

        assertEquals(device.screen(), "(8 of 8)", text(device, "clientListCount"));
        search(device, "clientListSearch", "Nova");
        assertEquals(device.screen(), "(1 of 1)", text(device, "clientListCount"));
        assertTrue(device.screen(), device.screen().contains("Girona · 17001"));
        // a new client is a prospect (clients_type_default)
        device.tap("clientListProspectLayout");
        assertEquals(device.screen(), "(0 of 0)", text(device, "clientListCount"));
    }

    @Test
    public void anEditedClientIsSavedAndListedUnderItsNewName() {
        Device device = detail(MIRAMAR);
        // the name is required by the field settings of the data set
        device.type("clientNameEdit", "");
        device.tap("clientIdentificationSaveButton");
        assertEquals("The field Name * is required.", ShadowToast.getTextOfLatestToast());

        device.type("clientNameEdit", "Hotel Miramar Beach");
        device.tap("clientIdentificationSaveButton");
        assertEquals("Client saved", ShadowToast.getTextOfLatestToast());
        // the saved client keeps its contacts to choose the main one from
        device.tap("clientMainContact");
        assertEquals(device.screen(), 2, rows(device, "selectionListView"));
        device.pick("selectionListView", 1);
        assertEquals(device.screen(), "Jordi", text(device, "clientMainContact"));
        // what is changed after the first save is shown and saved again
        device.tap("clientLanguageText");
        device.pick("selectionListView", 2);
        assertEquals(device.screen(), "Català", text(device, "clientLanguageText"));
        device.tap("clientIndirectButton");
        device.tap("clientDistributorText");
        device.pick("selectionListView", 0);
        device.tap("clientIdentificationSaveButton");
        device.tap("clientIdentificationTopBarAddresses");
        device.tap("addNewLayout");
        device.type("addressEditText", "Carrer Nou");
        device.tap("clientIdentificationSaveButton");
        assertEquals(device.screen(), 3, rows(device, "addressListView"));

        // back in the list, which the card asks to load again
        device.back();
        assertTrue(device.screen(), device.top() instanceof Client);
        search(device, "clientListSearch", "Miramar");
        assertTrue(device.screen(), device.screen().contains("Hotel Miramar Beach"));
        device.pick("clientListView", 0);
        device.tap("clientDetailButton");
        assertEquals(device.screen(), "Català", text(device, "clientLanguageText"));
        assertEquals(device.screen(), "Distribuciones Lava SL", text(device, "clientDistributorText"));
    }

    @Test
    public void theMainContactChosenIsStoredAndShownWhenTheCardOpensAgain() {
        Device device = detail(MIRAMAR);

        device.tap("clientMainContact");
        device.pick("selectionListView", 1);
        // the list closes once the core has stored it
        assertEquals(device.screen(), "Jordi", text(device, "clientMainContact"));

        device.back();
        device.tap("clientDetailButton");
        assertEquals(device.screen(), "Jordi Mas", text(device, "clientInfoContactName"));
    }

    @Test
    public void addressesAndContactsAreAddedAndDeletedInTheCard() {
        Device device = detail(MIRAMAR);

        device.tap("clientIdentificationTopBarAddresses");
        assertEquals(device.screen(), 2, rows(device, "addressListView"));
        device.tap("addNewLayout");
        device.type("addressAliasEditText", "Store");
        device.type("addressEditText", "Carrer Nou");
        device.type("addressCityText", "Girona");
        device.tap("clientIdentificationSaveButton");
        assertEquals(device.screen(), 3, rows(device, "addressListView"));

        device.tap("clientIdentificationTopBarContacts");
        assertEquals(device.screen(), 2, rows(device, "contactsListView"));
        device.tap("addNewLayout");
        device.type("nameEditText", "Pau");
        device.type("surnameEditText", "Roig");
        device.tap("clientIdentificationSaveButton");
        assertEquals(device.screen(), 3, rows(device, "contactsListView"));

        // the client is loaded again from the core after a deletion
        device.longPress("contactsListView", 1);
        device.tapText("Delete");
        device.tapText("Yes");
        assertEquals(device.screen(), 2, rows(device, "contactsListView"));
    }

    @Test
    public void anIndirectClientGetsTheDistributorPicked() {
        Device device = detail(MIRAMAR);

        device.tap("clientIndirectButton");
        device.tap("clientDistributorText");
        // only distributors are offered
        assertEquals(device.screen(), 1, rows(device, "selectionListView"));
        device.pick("selectionListView", 0);
        device.tap("clientIdentificationSaveButton");

        assertEquals(device.screen(), "Distribuciones Lava SL", text(device, "clientDistributorText"));
        assertEquals(device.screen(), "Indirect", text(device, "clientInfoRelation"));
    }
}

package com.brasarex.library.catalog;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.SignedIn;
import com.brasarex.library.activities.catalog.Products;

import host.device.Device;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: the user's ways into the catalog and what its screens show. */
public final class CatalogSteps {

    private CatalogSteps() {
    }

    /** Home, Catalog tile, first family (Washers), then one of its subfamilies. */
    static Device products(String subfamily) {
        Device device = SignedIn.home();
        device.tap("catalogSection");
        device.pick("coverflow", 0);
        device.tapText(subfamily);
        assertTrue(device.screen(), device.top() instanceof Products);
        return device;
    }

    /** Opens the side menu and taps its section with this name (the list may show only part of its rows). */
    static void menu(Device device, String section) {
        device.tap("toggleSlidingMenuButton");
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) device.find("sectionsExpandableListView");
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (section.equals(((com.brasarex.library.model.SlidingMenuSection) list.getExpandableListAdapter().getGroup(i)).getName())) {
                device.pick("sectionsExpandableListView", list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(i)));
                return;
            }
        }
        throw new IllegalArgumentException("no section " + section + "\n" + device.screen());
    }

    /** Customers tile, first client of the list (Bugaderia Costa Brava, price list Distributors), Select. */
    static void selectFirstClient(Device device) {
        device.tap("customersSection");
        device.pick("clientListView", 0);
        device.tap("selectClientButton");
    }

    /** The texts of the shown views with this id, top to bottom (dialogs first). */
    public static List<String> texts(Device device, String id) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("#" + id + " \"([^\"]*)\"").matcher(device.screen());
        while (m.find()) {
            out.add(m.group(1));
        }
        return out;
    }

    static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    static int rows(Device device, String id) {
        View view = device.find(id);
        return view instanceof RecyclerView ? ((RecyclerView) view).getAdapter().getItemCount()
                : ((android.widget.AdapterView<?>) view).getAdapter().getCount();
    }

    /** Types into a search field and presses the keyboard's search key. */
    static void search(Device device, String id, String text) {
        device.type(id, text);
        device.key(id, "search");
    }

    /**
     * FileProvider keeps the roots of the first app that it served in a static cache, and each test
     * starts an app with its own data folder: a file of this test's app is then "outside its roots".
     */
    static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picks a row of the list in the popup window last shown (the device reads activities and dialogs only). */
    static void pickInPopup(Device device, String text) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(com.brasarex.library.R.id.orderListsSpinnerDropDownList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                device.settle();
                return;
            }
        }
        throw new IllegalArgumentException("no row " + text + " in the popup");
    }
}

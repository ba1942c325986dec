/*
 * Shows one outbox, fetched by the id carried in the launching intent, as a form plus a section
 * area that holds either a dashboard or the list of outbox items. onCreate registers with the
 * event bus and builds the menu views, and onCreateActivity starts the fetch through a JavaScript
 * call. The GetOutboxResult event then delivers the outbox to initOutbox, which creates the form
 * fragment and loads the first section. Child fragments reach the activity through listener
 * interfaces; it turns their requests into JavaScript calls or OutboxAsyncTask runs and forwards
 * the results to the fragment in the section container or to the new-client dialog. The shared
 * state is outboxObject and activeSectionFragment.
 */
package com.brasarex.library.activities.outboxes;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.DistributorListFragment;
import com.brasarex.library.fragments.NewClientAndAddressFragment;
import com.brasarex.library.fragments.OutboxDashboardFr;
import com.brasarex.library.fragments.OutboxFormFragment;
import com.brasarex.library.fragments.OutboxListFragment;
import com.brasarex.library.fragments.SelectionListFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Distributor;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.OutboxItem;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.OutboxRecipient;
import com.brasarex.library.model.PaymentMethod;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OutboxGsonParser;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.brasarex.library.view.asynctasks.OutboxAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces of every fragment it hosts, so the form, the lists, the
 * dashboard and the new-client dialog all call back into this one object.
 */
public class Outbox extends OutboxesActivity implements OutboxFormFragment.OutboxFormFragmentListener, OutboxListFragment.OutboxListFragmentListener,
        DistributorListFragment.DistributorListFragmentListener, SelectionListFragment.SelectionListFragmentListener, NewClientAndAddressFragment.NewClientAndAddressFragmentListener, OutboxAsyncTask.OutboxAsyncTaskListener, OutboxDashboardFr.OutboxDashboardFrListener {

    private static final String LOG_TAG = "Outbox";
    /**
     * Fragment shown in the section container, used to decide where results go; it is reassigned
     * on section switches, on back presses and in showLoading and dismissLoading, which re-read
     * the container.
     */
    protected Fragment activeSectionFragment;
    private FrameLayout activeSectionContainer;
    /**
     * Most recently started OutboxAsyncTask; each call to outboxAsyncTask overwrites it.
     */
    private OutboxAsyncTask outboxAsyncTask;
    private ViewGroup loadingLayout;
    private OutboxFormFragment outboxFormFragment;
    private NewClientAndAddressFragment newClientAndAddressFragment;
    /**
     * Starts as a placeholder in onCreate and is replaced in onCreateActivity and again by the
     * fetched object in initOutbox; every serializer and child fragment reads this instance.
     */
    private OutboxObject outboxObject;
    private Button sectionListButton;
    private Button sectionDashboardButton;
    /**
     * Section requested first; initFirstSection falls back to the list when this section is
     * hidden.
     */
    private int initialSection;
    /**
     * Visibility flags for the two menu buttons, read by initSectionsMenuViews and
     * sectionIsVisible; onCreate sets both to true.
     */
    private boolean sectionListVisible;
    private boolean sectionDashboardVisible;
    /**
     * Task that shows the loading layout while the initial outbox fetch runs; initOutbox clears
     * its progress flag and onDestroy cancels it.
     */
    private CallJSAsyncTask getOutboxAsyncTask;

    /**
     * Section ids; loadSection also uses their string form ("0" or "1") as fragment tags.
     */
    public static final int SECTION_DASHBOARD = 0;
    public static final int SECTION_LIST = 1;
    /**
     * List types accepted by initContactList.
     */
    public static final int DEFAULT_LIST = 0;
    public static final int CLIENT_CONTACTS = 1;
    public static final int DEVICE_CONTACTS = 2;
    /**
     * Keys passed to setOutbox, each choosing which part of the outbox is serialized.
     */
    public static final String SAVE_CLIENT = "client";
    public static final String SAVE_RECEIVERS = "recipients";
    public static final String SAVE_IN_COPY = "user_cc";
    public static final String SAVE_CLIENT_NAME = "client_name";
    public static final String SAVE_EXPIRATION = "expiration_date";
    public static final String SAVE_MESSAGE = "comments";
    public static final String SAVE_INTERNAL_NOTES = "inner_notes";
    public static final String SAVE_WITHOUT_PRICES = "without_prices";
    public static final String SAVE_OUTBOX_OBJECT = "docOrder";
    public static final String SAVE_OUTBOX_SUBJECT = "subject";
    public static final String CLEAN_OUTBOX_OBJECT = "cleanOutboxObject";

    /**
     * Event launched when Activity creates while visible
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the activity is already open and receives a new intent, as can happen with a
        // single-top or similar launch mode.
        super.onNewIntent(intent);
        LogCp.d(LOG_TAG, "onNewIntent called!");
        // A missing extra reads as 0, which never matches a loaded outbox id, so the activity
        // refreshes.
        long newOutboxId = intent.getLongExtra("intentExtraOutboxObjectId", 0);
        // The same outbox id leaves the current screen untouched; a different one replaces the
        // intent first, so the refreshed activity reads the new id in onCreateActivity.
        if (outboxObject.getId() != newOutboxId) {
            LogCp.d(LOG_TAG, "onNewIntent - refreshing activity...");
            //update intent
            setIntent(intent);
            getGlobalFunctions().refreshActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed before the fetch starts so the @Subscribe method initOutbox can
        // receive the result; onDestroy unregisters.
        GlobalState.getBus().register(this);
        setContentView(R.layout.outbox);
        loadingLayout = (ViewGroup) findViewById(R.id.loadingLayout);
        activeSectionContainer = (FrameLayout) findViewById(R.id.activeSectionContainer);
        // Clears the refresh flag at creation, so only changes made after this point make onResume
        // reload the items.
        gs.setRefreshOutbox(false);
        // Placeholder outbox with the default expiration, used until the fetched object replaces
        // it.
        outboxObject = new OutboxObject();
        outboxObject.setExpiration(OutboxObject.getDefaultExpiration(this));
        //Default section is list
        initialSection = SECTION_LIST;
        sectionDashboardVisible = true;
        sectionListVisible = true;
        // Neither button is selected yet; loadSection later marks the loaded section through
        // updateMenu.
        initSectionsMenuViews(false, false);
    }


    /**
     * Event launched when the Activity resumes execution.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set while the activity is in the background; it is cleared here even when no
        // list fragment is visible to reload.
        if (gs.isRefreshOutbox()) {
            gs.setRefreshOutbox(false);
            LogCp.d(LOG_TAG, "onResume - activeOutbox updated while activity on background - refreshing outbox items list...");
            if (activeSectionFragment != null && activeSectionFragment.isVisible()) {
                // Only a visible OutboxListFragment refetches its items; the dashboard or any
                // other fragment is left as it is.
                if (activeSectionFragment instanceof OutboxListFragment) {
                    ((OutboxListFragment) activeSectionFragment).getOutboxItems();
                }
            }
        }
    }

    /**
     * Event launched when Activity is created
     */
    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        LogCp.d(LOG_TAG, "onCreateActivity");
        //If started from intent
        long outboxId = getIntent().getLongExtra("intentExtraOutboxObjectId", 0);
        if (outboxId != 0) {
            LogCp.d(LOG_TAG, "onActivityCreated -  entering with outbox id: " + outboxId);
            // Keeps only the id until the fetched object arrives in initOutbox.
            outboxObject = new OutboxObject(outboxId);
            getOutbox(outboxObject.getId());
        } else {
            LogCp.e(LOG_TAG, "onActivityCreated -  entering without outbox. Finish activity");
            // Without an outbox id there is nothing to show, so the activity closes.
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs; the layout rebuild for rotation happens in performOrientationChanged.
        super.onConfigurationChanged(newConfig);
        LogCp.d(LOG_TAG, "onConfigurationChanged called!");
    }

    @Override
    protected void performOrientationChanged() {
        super.performOrientationChanged();
        // Inflating the layout again creates new views, so each view reference below has to be
        // looked up again.
        setContentView(R.layout.outbox);
        loadingLayout = (ViewGroup) findViewById(R.id.loadingLayout);
        activeSectionContainer = (FrameLayout) findViewById(R.id.activeSectionContainer);
        // The sections menu is hidden while the outbox is open, matching initSections.
        showSectionsMenu(!outboxObject.isOpen());
        // The arguments are read from the old buttons before initSectionsMenuViews rebinds the
        // fields to the new layout's buttons, which carries the selection across the rotation.
        initSectionsMenuViews(sectionDashboardButton.isSelected(), sectionListButton.isSelected());
        // Without this, the fragments would stay tied to the views of the discarded layout.
        reconfigureFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Unregister to GlobalState bus
        GlobalState.getBus().unregister(this);
        // Stops the loading task of a fetch that is still pending, so it does not keep running
        // after the activity is gone.
        if (getOutboxAsyncTask != null) {
            getOutboxAsyncTask.cancel(true);
        }
    }

    /**
     * Re-configures stored fragments
     */
    private void reconfigureFragments() {
        // Detaching and then attaching in the same transaction makes each fragment rebuild its
        // view inside the newly inflated containers.
        FragmentTransaction outboxTransaction = getSupportFragmentManager().beginTransaction();
        //reconfiguring outbox Form fragment
        if (outboxFormFragment != null) {
            outboxTransaction.detach(outboxFormFragment);
            outboxTransaction.attach(outboxFormFragment);
        }
        //reconfiguring active section fragment
        if (activeSectionFragment != null) {
            outboxTransaction.detach(activeSectionFragment);
            outboxTransaction.attach(activeSectionFragment);
        }
        fragmentTransactionCommit(outboxTransaction);
    }

    /**
     * Asks the JavaScript module for the outbox by id and names the callback for the result;
     * initOutbox then handles the result event and stops the loading task.
     */
    private void getOutbox(long id) {
        String javascript = "ProductViewModule.clicks.docorder.getDocOrder(" + id + ", 'brasaRex.resultGetOutboxObject');";
        // The task shows the loading layout while the request is pending.
        getOutboxAsyncTask = new CallJSAsyncTask(loadingLayout, Outbox.this, javascript);
        // Runs on the thread-pool executor instead of AsyncTask's default serial executor, so it
        // does not wait behind tasks started with execute().
        getOutboxAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void initOutbox(Events.GetOutboxResult event) {
        // The bus is global, so the event carries the requesting activity and any other activity
        // ignores it.
        if (equals(event.getMyActivity())) {
            outboxObject = event.getOutboxObject();
            // An open outbox is made the active one before the fragments are built from it.
            if (outboxObject.isOpen()) {
                activateOutbox(outboxObject);
            }
            // The form must exist before sections load, because later callbacks such as
            // updateClient and updateReceiver go straight to outboxFormFragment.
            initOutboxFormFragment();
            initSections();
        }
        // The loading task is told to stop on every GetOutboxResult event, whichever activity the
        // event was meant for.
        if (getOutboxAsyncTask != null) {
            getOutboxAsyncTask.setTaskInProgress(false);
        }
    }


    /**
     * Event invoked when a client is activated as "active client"
     */
    @Override
    public void clientActivated() {
        // Only logs after the base class handling.
        super.clientActivated();
        LogCp.d(LOG_TAG, "Client activated! Refreshing needed info...");
    }

    /**
     * Event invoked when a client is deactivated from "active client"
     */
    @Override
    public void clientDeactivated() {
        // Only logs after the base class handling.
        super.clientDeactivated();
        LogCp.d(LOG_TAG, "Client deactivated! Refreshing needed info...");
    }

    /**
     * Triggered when activity result is returned
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Created before the switch; in the contact-picker case it is handed to the form even when
        // the cursor returns no row.
        OutboxRecipient outboxRecipient = new OutboxRecipient();
        switch (requestCode) {
            // Request code used by initDeviceContactList when it starts the system contact picker.
            case 1018:
                if (resultCode == RESULT_OK) {
                    Uri contactUri = data.getData();
                    // Queries the picked contact's row to read its display name.
                    Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        int nameIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String name = cursor.getString(nameIdx);
                        // The contact id is the last path segment of the contact URI and is parsed
                        // with Long.valueOf.
                        String contactId = contactUri.getLastPathSegment();
                        outboxRecipient.setName(name);
                        outboxRecipient.setContactId(Long.valueOf(contactId));
                        // Second query for the email rows of that contact id; only the first row
                        // is used.
                        Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + outboxRecipient.getContactId(), null, null);
                        if (emailCursor.getCount() > 0) {
                            emailCursor.moveToFirst();
                            int emailIdx = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
                            outboxRecipient.setEmail(emailCursor.getString(emailIdx));
                            emailCursor.close();
                        } else {
                            // A contact without an email becomes a recipient with an empty email
                            // rather than a null one.
                            outboxRecipient.setEmail("");
                            emailCursor.close();
                        }
                        cursor.close();
                        LogCp.d(LOG_TAG, "Selected contact name : " + outboxRecipient.getName() + " , email : " + outboxRecipient.getEmail());
                    }
                    // Hands the recipient to the form, which holds the list of receivers.
                    outboxFormFragment.updateReceiver(outboxRecipient);
                } else {
                    LogCp.d(LOG_TAG, "No contact selected");
                }
                break;
        }
    }

    /*****************************************************************************************************
     *                      MENU AND SECTION LOADING
     *****************************************************************************************************/

    /**
     * Initializes views for the sections menu
     *
     * @param isDashboardSelected dashboard item is initially selected?
     * @param isListSelected      list item is initially selected?
     */
    private void initSectionsMenuViews(boolean isDashboardSelected, boolean isListSelected) {
        //find view by id
        sectionDashboardButton = findViewById(R.id.outboxDashboardButton);
        // The buttons are looked up again on every call, because after a rotation they belong to a
        // new layout.
        sectionListButton = findViewById(R.id.outboxListButton);
        //setting initial selected menuItem
        sectionDashboardButton.setSelected(isDashboardSelected);
        sectionListButton.setSelected(isListSelected);
        //Check enabled menuItems
        sectionDashboardButton.setVisibility(sectionDashboardVisible ? View.VISIBLE : View.GONE);
        // A hidden section uses GONE, so its button takes no space in the menu.
        sectionListButton.setVisibility(sectionListVisible ? View.VISIBLE : View.GONE);
        //init menuItems clickListeners
        initMenuListeners();
        //set Menu buttons styles
        setStyleFromXmlSkin();
    }

    /**
     * Initializes menu items' click listeners
     */
    private void initMenuListeners() {
        //Outbox dashboard listener
        sectionDashboardButton.setOnClickListener((View view) -> {
            // Clicking the section already selected does nothing, so the same fragment is never
            // added or attached twice.
            if (!view.isSelected()) {
                loadSection(SECTION_DASHBOARD);
            }
        });
        //Outbox list listener
        sectionListButton.setOnClickListener((View view) -> {
            if (!view.isSelected()) {
                loadSection(SECTION_LIST);
            }
        });
    }

    /**
     * Initializes outbox sections
     */
    private void initSections() {
        // The menu is shown only when the outbox is not open; an open outbox shows the sections
        // without the menu.
        showSectionsMenu(!outboxObject.isOpen());
        initFirstSection();
    }

    /**
     * Loads the given section into activeSection frame
     *
     * @param section
     */
    private void loadSection(int section) {
        LogCp.d(LOG_TAG, "loading section: " + section);
        //Update menu sections
        updateMenu(section);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        //Proceed with the section change
        if (getSupportFragmentManager().findFragmentByTag(String.valueOf(section)) == null) {
            if (activeSectionFragment != null) {
                // Detach, not remove, keeps the fragment in the manager under its tag, so
                // switching back reuses it with its state.
                transaction.detach(activeSectionFragment);
            }
            //if section fragment was not initialized yet
            activeSectionFragment = getSectionFragment(section);
            transaction.add(activeSectionContainer.getId(), activeSectionFragment, String.valueOf(section));
        } else {
            //if section fragment was already created
            if (activeSectionFragment != null) {
                transaction.detach(activeSectionFragment);
            }
            activeSectionFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(section));
            transaction.attach(activeSectionFragment);
        }
        fragmentTransactionCommit(transaction);
    }

    /**
     * Gets and initializes the first section to be displayed
     */
    private void initFirstSection() {
        // Both visibility flags are true after onCreate, so the list, the initial section, is
        // loaded.
        loadSection(sectionIsVisible(initialSection) ? initialSection : SECTION_LIST);
    }

    /**
     * Changes the selected menuItem when a section gets loaded
     *
     * @param section
     */
    private void updateMenu(int section) {
        // Both buttons are cleared first, so at most one stays selected; a section number outside
        // the two constants leaves neither selected.
        sectionDashboardButton.setSelected(false);
        sectionListButton.setSelected(false);
        switch (section) {

            case SECTION_DASHBOARD:
                sectionDashboardButton.setSelected(true);
                break;
            case SECTION_LIST:
                sectionListButton.setSelected(true);
                break;
        }
    }

    /**
     * Gets the corresponding active section fragment for the given section
     *
     * @param section
     * @return
     */
    private Fragment getSectionFragment(int section) {
        // Any section other than the dashboard gets a new list fragment; both fragments receive
        // the current skin, and the dashboard also gets the current outbox.
        switch (section) {
            case SECTION_DASHBOARD:
                return OutboxDashboardFr.newInstance(xmlSkin, outboxObject);
            case SECTION_LIST:
            default:
                return OutboxListFragment.newInstance(xmlSkin, 0);
        }
    }


    /**
     * Shows / Hides the menu depending on the isVisible param
     *
     * @param isVisible
     */
    private void showSectionsMenu(boolean isVisible) {
        ViewGroup menuContainer;
        // Landscape and portrait layouts use different menu containers, a vertical and a
        // horizontal scroll view.
        if (isOrientationLandscape()) {
            menuContainer = findViewById(R.id.menuScrollView);
        } else {
            menuContainer = findViewById(R.id.menuHorizontalScrollView);
        }
        menuContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks if the given section is visible
     *
     * @param section
     * @return
     */
    private boolean sectionIsVisible(int section) {
        // Unknown section numbers count as not visible.
        switch (section) {
            case SECTION_DASHBOARD:
                return sectionDashboardVisible;
            case SECTION_LIST:
                return sectionListVisible;
        }
        return false;
    }

    /*****************************************************************************************************
     *                      Outbox Form Fragment
     *****************************************************************************************************/

    /**
     * Init form fragment
     */
    private void initOutboxFormFragment() {
        // A new form is built from the current outboxObject on each call and replaces any form
        // already in the container, tagged with its class name.
        outboxFormFragment = OutboxFormFragment.newInstance(xmlSkin, outboxObject);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.outboxFormContainer, outboxFormFragment, outboxFormFragment.getClass().toString());
        fragmentTransactionCommit(transaction);
    }

    /**
     * Loads contacts list in activeSectionFragment
     */
    private void initContactListFragment() {
        // Does nothing while no section fragment is set or when a selection list is already shown.
        if (activeSectionFragment != null && !(activeSectionFragment instanceof SelectionListFragment)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Lists the contacts of the outbox's current client.
            activeSectionFragment = SelectionListFragment.newInstance(xmlSkin, outboxObject.getClient(), SelectionListFragment.TYPE_CONTACT, -1, false, true, false);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Adding to the back stack lets a back press return to the previous section fragment;
            // onBackPressed then re-reads activeSectionFragment from the container.
            transaction.replace(activeSectionContainer.getId(), activeSectionFragment, activeSectionFragment.getClass().toString()).addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Loads Android phone contact list
     */
    private void initDeviceContactList() {
        // With permission granted, the system picker opens and its result returns to
        // onActivityResult; without it, a popup explains that contacts access is needed.
        if (hasPermission(Manifest.permission.READ_CONTACTS)) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1018);
        } else {
            //Permission to contacts has not being granted
            permissionDeniedPopup(getString(R.string.permission_contacts));
        }
    }

    /**
     * Shows a popup for deleting items -both single or all- asking for user approval
     *
     * @param type         delete all items or 1 item
     * @param outboxItemId Outbox Item ID
     * @param titleString  popup title
     * @param messageString popup message
     */
    public void deletePopup(final String type, final long outboxItemId, String titleString, String messageString) {
        // One dialog serves both deletions; the type string picks the action when the user
        // confirms.
        final Dialog dialog = AppUtils.buildPopupDialog(this, titleString, messageString, getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);
        Button ok_button = dialog.findViewById(R.id.but_ok);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "Yes button pressed: deleting, type: " + type);
                // Deleting all items runs as an OutboxAsyncTask for the current section fragment.
                if (type.equals("deleteAllOutboxItems")) {
                    outboxExecuteAsyncTask(activeSectionFragment, "deleteAllOutboxItems");
                } else if (type.equals("deleteOutboxItem")) {
                    // Deleting one line names two callbacks, one for the deletion result and one
                    // for the new item count, which arrive in resultDeleteOutboxItem and
                    // setGetOutboxItemsCount.
                    getGlobalFunctions().callJSFunctionNew("ProductViewModule.clicks.docorder.delDocLine(" + outboxObject.getId() + ", " + outboxItemId + ",'brasaRex.resultDeleteOutboxItem', 'brasaRex.resultOutboxItemsCount');");
                }
                // Any other type string only closes the dialog.
                dialog.dismiss();
            }
        });
        Button cancel_button = dialog.findViewById(R.id.but_cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogCp.d(LOG_TAG, "No button pressed: do nothing");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Receives resultClient from webService and sends it to the corresponding fragment
     *
     * @param client
     */
    public void resultClient(ClientObject client) {
        // The client is stored on the outbox before the form shows it, so later serialization
        // through setOutbox includes it.
        outboxObject.setClient(client);
        outboxFormFragment.updateClient(client);
        // While the item list is shown, choosing a client moves on to that client's contact
        // selection list.
        if (activeSectionFragment instanceof OutboxListFragment) {
            initContactListFragment();
        }
    }

    /**
     * Receives list elements; and sends them to the correspondent fragment
     *
     * @param elementList
     */
    public void addListElements(ArrayList<BrasaRexObject> elementList) {
        // Elements are dropped when the section container holds anything other than the item list.
        if (activeSectionFragment instanceof OutboxListFragment) {
            LogCp.d(LOG_TAG, "Sending outbox items to list fragment from Outbox");
            ((OutboxListFragment) activeSectionFragment).addListElements(elementList);
        }
    }

    /**
     * Receives resultDeleteAllOutboxItems from webService and sends it to the corresponding fragment
     */
    public void resultDeleteAllOutboxItems() {
        LogCp.d(LOG_TAG, "Deleting all outbox items");
        // The list is emptied only if it is the section on screen; other outbox screens are told
        // to refresh through the bus in any case.
        if (activeSectionFragment instanceof OutboxListFragment) {
            ((OutboxListFragment) activeSectionFragment).deleteAllOutboxItems();
        }
        GlobalState.getBus().post(new Events.RefreshOutboxes(true));
    }

    /**
     * Passes the total item count from the delete callback to the list, if the list is active.
     */
    public void setGetOutboxItemsCount(int count) {
        if (activeSectionFragment instanceof OutboxListFragment) {
            ((OutboxListFragment) activeSectionFragment).setTotalOutboxItemsCount(count);
        }
    }

    /**
     * Self explanatory when outbox is sent or deleted
     */
    public void outboxSent() {
        // Other screens are told to refresh before this outbox is deactivated and its form and
        // list are reset.
        GlobalState.getBus().post(new Events.RefreshOutboxes(true));
        deactivateOutbox();
        outboxFormFragment.outboxSent();
        if (activeSectionFragment instanceof OutboxListFragment) {
            ((OutboxListFragment) activeSectionFragment).deleteAllOutboxItems();
        }
    }

    /*****************************************************************************************************
     *                      Outbox Menu fragment Interface
     *****************************************************************************************************/

    @Override
    public ModuleConfigurations getModuleConfigurations() {
        // The same configuration object is returned by getOutboxConfigurations.
        return outboxConfigurations;
    }

    /**
     * Creates a Client Object from Distributor, sets it to outbox, and returns to form
     *
     * @param distributor
     */
    @Override
    public void selectDistributor(Distributor distributor) {
        // A distributor becomes the outbox client, keeping only its id and name.
        ClientObject clientObject = new ClientObject(distributor.getId(), distributor.getName());
        outboxObject.setClient(clientObject);
        outboxFormFragment.updateClient(clientObject);
        // Goes back only while the distributor list is shown, popping the back-stack entry that
        // initDistributorListFragment added.
        if (activeSectionFragment instanceof DistributorListFragment) {
            onBackPressed();
        }
    }

    /**
     * Asynchronously executes a server call
     *
     * @param f        Fragment requesting the taskType
     * @param taskType
     */
    @Override
    public void outboxExecuteAsyncTask(Fragment f, String taskType) {
        // Runs with no client attached to the task.
        outboxAsyncTask(f, taskType, null);
    }

    /**
     * Shows alert dialog for deleting all outbox items
     */
    @Override
    public void deleteAllOutboxItems() {
        // Item id 0 is passed because deleting all items does not use one.
        deletePopup("deleteAllOutboxItems", 0, getString(R.string.delete_items), getString(R.string.are_you_sure_2));
    }

    /**
     * Shows alert dialog for deleting the given outboxItem
     */
    @Override
    public void deleteOutboxItem(long outboxItemId) {
        deletePopup("deleteOutboxItem", outboxItemId, getString(R.string.delete_item), getString(R.string.are_you_sure));
    }

    /*****************************************************************************************************
     *                      Selection List Fragment Interface
     *****************************************************************************************************/

    @Override
    public void cancelButton() {
        // Cancelling a selection list pops it off the back stack.
        onBackPressed();
    }

    /**
     * Receives selected object from selection list; sends it to OutboxForm
     *
     * @param object
     */
    @Override
    public void selectObject(Object object) {
        // Only Contact selections are handled; any other object leaves the selection list on
        // screen.
        if (object instanceof Contact) {
            OutboxRecipient outboxRecipient = new OutboxRecipient();
            // The contact is converted into the recipient type the form keeps.
            outboxRecipient.updateFromContact((Contact) object);
            outboxFormFragment.updateReceiver(outboxRecipient);
            onBackPressed();
        }
    }

    /**
     * Override activity's method
     */
    @Override
    public OutboxObject getOutboxObject() {
        return outboxObject;
    }

    @Override
    public void onBackPressed() {
        // After the pop, the container may show a different fragment, so the field is refreshed to
        // keep result routing correct.
        super.onBackPressed();
        activeSectionFragment = getSupportFragmentManager().findFragmentById(activeSectionContainer.getId());
    }

    @Override
    public void newClientEvent() {
        LogCp.d(LOG_TAG, "New Client button clicked!");
        // ClientObject.canBeCreated decides whether a client may be created; when it refuses, no
        // dialog opens.
        if(!ClientObject.canBeCreated(this, true)) {
            return;
        }
        LogCp.d(LOG_TAG, "Creating new instance of NewClientAndAddressFragment");
        // Kept in a field so the save and lookup callbacks below can forward their results to this
        // dialog.
        newClientAndAddressFragment = NewClientAndAddressFragment.newInstance(xmlSkin, null, null, null, true, true);
        newClientAndAddressFragment.show(getSupportFragmentManager(), "newClientAndAddressFragmentDialog");
    }

    /*****************************************************************************************************
     *                      NewClient fragment listener interface
     *****************************************************************************************************/

    @Override
    public void saveClient(ClientObject client) {
        // Serializes the client to JSON and escapes it so it fits inside the single-quoted string
        // argument of the JavaScript call, with the callback name for the result.
        LogCp.d(LOG_TAG, "Saving Client with name: " + client.getName());
        String clientJson = ClientsJSONParser.clientToJSON(client, this);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setClient('" + escapeJsString(clientJson) + "','brasaRex.resultSaveClient');");

    }

    @Override
    public void saveAddress(Address address, long clientId) {
        LogCp.d(LOG_TAG, "Saving Address with name: " + address.getName() + " for client " + clientId);
        // Address JSON is built with the client id and escaped the same way as the client.
        String addressJson = ClientsGsonParser.addressToJSON(address, clientId);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setAddress('" + escapeJsString(addressJson) + "','brasaRex.resultSaveAddress');");
    }

    /**
     * Escapes the given text so it can be placed inside a single-quoted JavaScript string literal
     *
     * @param value text to escape
     * @return escaped text
     */
    private static String escapeJsString(String value) {
        // Null passes through unchanged.
        if (value == null) {
            return null;
        }
        // Reserves 16 extra chars on top of the input length, since escaped characters grow the
        // output.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each backslash, quote or line break becomes its escape sequence, so "a'b" yields
            // a\'b and a newline yields \n, and the quotes around the argument still enclose the
            // whole value.
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // U+2028 and U+2029 count as line terminators in JavaScript source, so they are
                // written as escapes too.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                case '<':
                    sb.append("\\u003c");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void saveContact(Contact contact, long clientId) {
        LogCp.d(LOG_TAG, "Saving Contact with name: " + contact.getName() + " for client " + clientId);
        // Contact JSON is built with the client id and escaped like the client.
        String contactJson = ClientsGsonParser.contactToJSON(contact, clientId);
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.setContact('" + escapeJsString(contactJson) + "','brasaRex.resultSaveContact');");
    }

    @Override
    public void saveFinished(ClientObject client) {
        // The saved client is set on the outbox and shown in the form.
        outboxObject.setClient(client);
        outboxFormFragment.updateClient(client);
    }

    /**
     * Called when saving of a client has being finished
     *
     * @param client
     * @return a boolean result : client Saved or not
     */
    @Override
    public boolean clientSaved(ClientObject client) {
        // The base class decides whether the save succeeded; only then is the toast shown and the
        // dialog updated.
        if (super.clientSaved(client)) {
            Toast.makeText(this, R.string.client_saved_message, Toast.LENGTH_LONG).show();
            // The dialog gets the saved client only while visible.
            if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
                newClientAndAddressFragment.clientSaved(client);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void addressSaved(Address address) {
        // Uses isAdded, so the address reaches the dialog whenever it is attached, even if it is
        // not visible.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.addressSaved(address);
        }
    }

    /**
     * Called when saving of a contact has being finished
     *
     * @param contact
     */
    @Override
    public void contactSaved(Contact contact) {
        // Like addresses, contacts are forwarded whenever the dialog is attached.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.contactSaved(contact);
        }
    }

    /**
     * Route check coverage result
     *
     * @param resultOk
     */
    @Override
    public void resultRouteChecker(boolean resultOk) {
        // The base class handles the result first; the dialog then gets it if visible.
        super.resultRouteChecker(resultOk);
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.resultRouteChecker(resultOk);
        }
    }

    @Override
    public void getClientSegmentation() {
        // Asks for the client filters; they come back through resultGetClientSegmentation.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientFilters('brasaRex.resultGetClientSegmentation')");

    }

    /**
     * Asynchronously executes a server fetch call
     *
     * @param f        Fragment requesting the taskType
     * @param taskType
     */
    @Override
    public void executeClientAsyncTask(Fragment f, String taskType, boolean isAddressRequest, boolean isContactRequest) {
        // Client requests from the dialog go through the same OutboxAsyncTask path as outbox
        // requests, with no client.
        outboxAsyncTask(f, taskType, null);
    }

    /*****************************************************************************************************
     *                      Client fragments callback
     *****************************************************************************************************/

    /**
     * Passes the list of client types to the new client form
     *
     * @param clientTypes   List of client types to be updated on Client form
     */
    @Override
    public void resultGetClientSegmentation(List<ClientType> clientTypes) {
        // Client types reach the dialog whenever it is attached.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setClientTypes(clientTypes);
        }
    }

    /**
     * Called when LanguageList server call has succeeded
     *
     * @param objectList object list representing the list of languages
     */
    @Override
    public void addLanguageList(List<BrasaRexObject> objectList) {
        // This and the lookup results below are forwarded only while the dialog is visible; when
        // it is not, the data is dropped.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.updateLanguageList(objectList);
        }
    }

    /**
     * Called when setAddressZones server task has finished
     *
     * @param zones
     */
    @Override
    public void resultGetZones(List<BrasaRexObject> zones) {
        // Zones requested by getAddressZones.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.setAddressZones(zones);
        }
    }

    /**
     * Called when setRouteList server call has ended
     *
     * @param routes
     */
    @Override
    public void setRoutes(List<BrasaRexObject> routes) {
        // Routes are forwarded to the dialog, which shows them.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.setRoutes(routes);
        }
    }

    /**
     * Called when setTitleList server task has finished
     *
     * @param titles
     */
    @Override
    public void resultContactTitles(List<BrasaRexObject> titles) {
        // Titles requested by getContactTitle.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.setContactTitles(titles);
        }
    }

    /**
     * Called when setContactRoleList server task has finished
     *
     * @param contactRoleObjects
     */
    @Override
    public void resultContactRoles(List<BrasaRexObject> contactRoleObjects) {
        // Roles requested by getContactRoles.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.setContactRoleList(contactRoleObjects);
        }
    }

    /**
     * Passes the list of User Groups to the new client form
     *
     * @param userGroups to be updated on Client form
     */
    @Override
    public void resultGetClientUserGroups(List<UserGroup> userGroups) {
        // User groups reach the dialog whenever it is attached, like client types.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isAdded()) {
            newClientAndAddressFragment.setUserGroups(userGroups);
        }
    }

    /**
     * Called when setPaymentMethods server task has finished
     *
     * @param paymentMethods
     */
    @Override
    public void resultPaymentMethods(List<PaymentMethod> paymentMethods) {
        // The base class gets the payment methods first, then the visible dialog.
        super.resultPaymentMethods(paymentMethods);
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.setPaymentMethods(paymentMethods);
        }
    }

    /**
     * Called when DepartmentList server call has finished
     *
     * @param departments
     */
    @Override
    public void resultDepartments(List<BrasaRexObject> departments) {
        // Departments requested by getDepartments.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.setDepartmentList(departments);
        }
    }

    /**
     * Called when CountryList server call has finished
     *
     * @param countries list
     */
    @Override
    public void resultCountries(List<BrasaRexObject> countries) {
        // Countries requested by getCountries.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.setCountryList(countries);
        }
    }

    /**
     * Called when ClientPriceList server call has finished
     *
     * @param priceLists list
     */
    @Override
    public void resultClientPriceLists(List<PriceList> priceLists) {
        // The base class gets the price lists first, then the visible dialog.
        super.resultClientPriceLists(priceLists);
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.setClientPriceLists(priceLists);
        }
    }

    @Override
    public void setRoutesCount(int count) {
        // Route total count for the dialog's route results.
        if (newClientAndAddressFragment != null && newClientAndAddressFragment.isVisible()) {
            newClientAndAddressFragment.setTotalRoutesResults(count);
        }
    }

    /*****************************************************************************************************
     *                      Fetching Client needed data (FORM)
     *****************************************************************************************************/

    /**
     * Gets Address Zones by executing a server call
     */
    @Override
    public void getAddressZones() {
        // Each getter here sends one JavaScript call naming the callback through which the result
        // comes back to the matching result method above.
        String javascript = "ClientModule.ws.getZones('brasaRex.resultGetZones');";
        getGlobalFunctions().callJSFunctionNew(javascript);
    }

    /**
     * Asks interface for client languages
     */
    @Override
    public void getLanguageList() {
        // Languages come back through addLanguageList.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientLanguages('brasaRex.resultLanguageList')");
    }

    /**
     * Asks interface for contact Titles
     */
    @Override
    public void getContactTitle() {
        // Titles come back through resultContactTitles.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientTitle('brasaRex.resultContactTitle')");
    }

    /**
     * Asks interface for contact Roles
     */
    @Override
    public void getContactRoles() {
        // Roles come back through resultContactRoles.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientContactRoles('brasaRex.resultContactRoles')");
    }

    /**
     * Asks Interface for departments
     */
    @Override
    public void getDepartments() {
        // Departments come back through resultDepartments.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getDepartments('brasaRex.resultDepartmentList')");
    }

    /**
     * Asks Interface for Countries
     */
    @Override
    public void getCountries() {
        // Countries come back through resultCountries.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getCountries('brasaRex.resultCountryList')");
    }

    /**
     * Asks interface for clientUserGroups
     */
    @Override
    public void getClientUserGroups() {
        // Groups come back through resultGetClientUserGroups.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getClientGroups('brasaRex.resultGetClientUserGroups')");
    }

    /**
     * Asks interface for Payment Methods
     */
    @Override
    public void getPaymentMethods() {
        // Payment methods come back through resultPaymentMethods.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getPaymentMethods('brasaRex.resultPaymentMethods')");
    }


    /**
     * Asks interface for Client PriceLists
     */
    @Override
    public void getClientPriceLists() {
        // Price lists come back through resultClientPriceLists.
        getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getPricelists('brasaRex.resultGetClientPriceLists')");
    }

    /*****************************************************************************************************
     *                      SHOW/DISMISS LOADING
     *****************************************************************************************************/

    /**
     * Shows loading if any fragment in container is being displayed
     */
    @Override
    public void showLoading() {
        // The container is re-read, so a fragment pushed onto the back stack, such as the
        // distributor list, gets the loading state.
        activeSectionFragment = getSupportFragmentManager().findFragmentById(activeSectionContainer.getId());
        if (activeSectionFragment != null && activeSectionFragment.isVisible()) {
            // Only the item list and the distributor list have a loading state; other fragments
            // are skipped.
            if (activeSectionFragment instanceof OutboxListFragment) {
                ((OutboxListFragment) activeSectionFragment).showLoading();
            } else if (activeSectionFragment instanceof DistributorListFragment) {
                ((DistributorListFragment) activeSectionFragment).showLoading();
            }
        }
    }

    /**
     * Hides loading
     */
    @Override
    public void dismissLoading() {
        // Re-reads the container for the same reason as showLoading.
        activeSectionFragment = getSupportFragmentManager().findFragmentById(activeSectionContainer.getId());
        // Also closes the progress dialog that sendOutboxObject opens.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (activeSectionFragment != null && activeSectionFragment.isVisible()) {
            if (activeSectionFragment instanceof OutboxListFragment) {
                ((OutboxListFragment) activeSectionFragment).dismissLoading();
            } else if (activeSectionFragment instanceof DistributorListFragment) {
                ((DistributorListFragment) activeSectionFragment).dismissLoading();
            }
        }
    }

    /**
     * Loads DistributorList Fragment into activeSectionContainer
     */
    @Override
    public void initDistributorListFragment() {
        // Does nothing while no section fragment is set or when the distributor list is already
        // shown.
        if (activeSectionFragment != null && !(activeSectionFragment instanceof DistributorListFragment)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            activeSectionFragment = DistributorListFragment.newInstance(xmlSkin, outboxObject.getClient(), "", false);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Pushed onto the back stack so selectDistributor or the back key can return to the
            // previous fragment.
            transaction.replace(activeSectionContainer.getId(), activeSectionFragment, activeSectionFragment.getClass().toString()).addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Shows a list depending on the type given
     *
     * @param type DEFAULT_LIST: Client Contacts, if no contact CLIENT_CONTACTS and DEVICE_CONTACTS.
     *             In any case, it depends on the condition of the previous if
     *             CLIENT_CONTACTS: Client Contacts list
     *             DEVICE_CONTACTS: Device Contacts list
     */
    @Override
    public void initContactList(int type) {
        // Client contacts are requested only for a client with an id above 0; otherwise this type
        // does nothing.
        switch (type) {
            case CLIENT_CONTACTS:
                if (outboxObject.getClient() != null && outboxObject.getClient().getId() > 0) {
                    // Task type "0" carries the client, with no fragment.
                    outboxAsyncTask(null, String.valueOf(0), outboxObject.getClient());
                }
                break;
            case DEVICE_CONTACTS:
                // initDeviceContactList runs here only when getPermission returns false;
                // permissionGranted also calls it for READ_CONTACTS.
                if (!getPermission(Manifest.permission.READ_CONTACTS, 6002)) {
                    initDeviceContactList();
                }
                break;
            case DEFAULT_LIST:
                // The default list prefers the client's contacts and uses the device contacts only
                // when no saved client is set.
                if (outboxObject.getClient() != null && outboxObject.getClient().getId() > 0) {
                    outboxAsyncTask(null, String.valueOf(0), outboxObject.getClient());
                } else if (!getPermission(Manifest.permission.READ_CONTACTS, 6002)) {
                    initDeviceContactList();
                }
                break;
        }
    }

    /*****************************************************************************************************
     *                      CALL FUNCTION INTERFACE
     *****************************************************************************************************/

    /**
     * Takes outbox object and turns it into a Json
     *
     * @param key Which part of the outbox is being saved, to decide parsing
     */
    @Override
    public void setOutbox(String key) {
        // Stays empty when the key matches no case, and the call below is still sent.
        String docOrder = "";
        switch (key) {
            case SAVE_OUTBOX_OBJECT:
                // The full object is serialized for both SAVE_OUTBOX_OBJECT and
                // CLEAN_OUTBOX_OBJECT.
                docOrder = OutboxGsonParser.outboxObjectToJSON(outboxObject);
                break;
            case SAVE_MESSAGE:
                docOrder = OutboxGsonParser.outboxMessageToJSON(outboxObject);
                break;
            case SAVE_INTERNAL_NOTES:
                docOrder = OutboxGsonParser.outboxInternalNotesToJSON(outboxObject);
                break;
            case SAVE_EXPIRATION:
                docOrder = OutboxGsonParser.outboxExpirationToJSON(outboxObject);
                break;
            case SAVE_CLIENT_NAME:
                docOrder = OutboxGsonParser.outboxClientNameToJSON(outboxObject);
                break;
            case SAVE_CLIENT:
                docOrder = OutboxGsonParser.outboxClientToJSON(outboxObject);
                break;
            case SAVE_RECEIVERS:
                docOrder = OutboxGsonParser.outboxReceiversToJSON(outboxObject);
                break;
            case SAVE_IN_COPY:
                docOrder = OutboxGsonParser.outboxInCopyToJSON(outboxObject);
                break;
            case SAVE_WITHOUT_PRICES:
                docOrder = OutboxGsonParser.outboxWithoutPricesToJSON(outboxObject);
                break;
            case CLEAN_OUTBOX_OBJECT:
                docOrder = OutboxGsonParser.outboxObjectToJSON(outboxObject);
                break;
            case SAVE_OUTBOX_SUBJECT:
                docOrder = OutboxGsonParser.outboxSubjectToJSON(outboxObject);
                break;
        }
        // The JSON is inserted unquoted, so the script receives it as an object literal, not a
        // string.
        getGlobalFunctions().callJSFunctionNew("ProductViewModule.clicks.docorder.setDocOrder(" + docOrder + ", 'brasaRex.resultSetOutboxObject');");
    }

    @Override
    public void showTrackingInfo(Fragment fragment, OutboxItem outboxItem) {
        //Not used on this activity
    }

    @Override
    public List<BrasaRexObject> getListElements(int id) {
        // The outbox screen supplies no list elements, so null is returned.
        return null;
    }

    @Override
    public void newElement() {

    }

    @Override
    public void selectionListFragmentCreated() {

    }

    @Override
    public void newObject() {

    }

    @Override
    public void routeChecker(Address address) {

    }

    @Override
    public boolean showSaveLoading() {
        // Both save-loading hooks report true and do nothing else.
        return true;
    }

    @Override
    public boolean dismissSaveLoading() {
        return true;
    }

    /**
     * Returns the number of items in the outbox.
     */
    @Override
    public int listSize() {
        // Counts the items held on the current outboxObject.
        return outboxObject.getItems().size();
    }

    @Override
    public void sendOutboxObject() {
        // The dialog message is set before showing it; dismissLoading closes it later.
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.submitting_outbox));
            progressDialog.show();
        }
        // The submit runs as an OutboxAsyncTask with neither fragment nor client.
        outboxAsyncTask(null, "submitOutbox", null);
    }

    @Override
    public void storeOutboxObject() {
        // Storing the outbox only deactivates it; resultDeactivateOutboxSuccess then closes the
        // activity.
        deactivateOutbox();
    }

    @Override
    public void resultDeactivateOutboxSuccess() {
        super.resultDeactivateOutboxSuccess();
        // The activity closes once deactivation succeeds.
        finish();
    }

    public void resultDeleteOutboxItem() {
        // Reads the container directly instead of activeSectionFragment and updates the list only
        // when it is visible.
        Fragment frag = getSupportFragmentManager().findFragmentById(activeSectionContainer.getId());
        if (frag != null && frag.isVisible() && frag instanceof OutboxListFragment) {
            ((OutboxListFragment) frag).resultDeleteOutboxItem();
        }
        // Other screens are told to refresh whether or not the list was updated.
        GlobalState.getBus().post(new Events.RefreshOutboxes(true));
    }

    @Override
    protected void permissionGranted(String permission) {
        // Opens the device contact picker once contacts permission is granted.
        switch (permission) {
            case Manifest.permission.READ_CONTACTS:
                initDeviceContactList();
                break;
        }
    }

    /**
     * OutBox Submitted:
     * IF TRUE:
     * Marks the outbox as sent and synchronizes with the server
     * IF FALSE:
     * Shows failed popup
     *
     * @param submitResult - Whether outbox was submitted
     */
    public void outboxSubmitted(boolean submitResult) {
        if (submitResult) {
            // On success the outbox is reset before the toast, and a sync to the server follows.
            outboxSent();
            Toast.makeText(this, R.string.outbox_realized, Toast.LENGTH_LONG).show();
            performToServer("webservice.sincro.toServer(true, false);", false);
        } else {
            LogCp.e(LOG_TAG, "Error submitting outbox...");
            // On failure a one-button error popup is shown and the outbox is left unchanged.
            final Dialog dialog = AppUtils.buildPopupDialog(this, getString(R.string.outbox_sent_failed), getString(R.string.js_general_error_message), getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false);
            Button ok_button = dialog.findViewById(R.id.but_ok);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogCp.d(LOG_TAG, "Accept pressed");
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loading task that polls: onPreExecute shows the layout and sends the fetch, doInBackground
     * waits until taskInProgress is cleared or the task is cancelled, and onPostExecute hides the
     * layout. It reads loadingLayout from the enclosing activity.
     */
    private class GetOutboxAsyncTask extends AsyncTask<String, String, String> {

        long id;

        public GetOutboxAsyncTask(long outboxId) {
            this.id = outboxId;
        }

        private static final String LOG_TAG = "GetOutboxAsyncTask";
        private boolean taskInProgress = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            taskInProgress = true;
            String javascript = "ProductViewModule.clicks.docorder.getDocOrder("+ id+ ", 'brasaRex.resultGetOutboxObject');";
            getGlobalFunctions().callJSFunctionNew(javascript);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Checks every 200 ms. An interrupt is only logged and the loop keeps going; it ends
            // only when the flag is cleared or the task is cancelled.
            while (taskInProgress && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    LogCp.e(LOG_TAG, "InterruptedException: " + e.getMessage(), e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread after the loop ends; a cancelled task gets onCancelled
            // instead.
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        private void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        private void dismissLoading() {
            loadingLayout.setVisibility(View.GONE);
        }

        public void setTaskInProgress(boolean taskInProgress) {
            // Called from the UI thread to end the polling loop.
            this.taskInProgress = taskInProgress;
        }
    }

    /**
     * Outbox Async Task Call
     *
     * @param fragment Fragment to manage data depending on Java variable type
     * @param taskType
     */
    private void outboxAsyncTask(Fragment fragment, String taskType, ClientObject clientObject) {
        LogCp.d(LOG_TAG, "Executing async task: " + taskType);
        // A new task is built on every call with the current outbox, and the field then points to
        // the newest one.
        outboxAsyncTask = new OutboxAsyncTask(this, fragment, getGlobalFunctions(), clientObject, outboxObject, taskType);
        // execute() uses AsyncTask's default serial executor, so these tasks run one after
        // another.
        outboxAsyncTask.execute();
    }

    @Override
    public ModuleConfigurations getOutboxConfigurations() {
        // Returns the same configuration as getModuleConfigurations.
        return outboxConfigurations;
    }

    /**
     * Sets the tipography for the menu buttons
     */
    private void menuFonts() {
        // Both menu buttons use the same font file.
        AppUtils.setFont(sectionDashboardButton, "fonts/dincond-medium-webfont.ttf", this);
        AppUtils.setFont(sectionListButton, "fonts/dincond-medium-webfont.ttf", this);
    }
    /**
     * sets different menu color according to values set on xml-skin file
     */
    private void setStyleFromXmlSkin() {
        //Paint progress bar animation color
        setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));
        setMenuStyleFromXmlSkin();
    }

    /**
     * Style menu from skin
     */
    private void setMenuStyleFromXmlSkin() {
        int textColor = getResources().getColor(R.color.white);

        // Disabled icons get color 0.
        int disableIconColor = 0;

        int activeIconColor = getResources().getColor(R.color.client_main_color);
        // profile color overrides the default menu color
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            activeIconColor = rgbaToColor(xmlSkin.getModuleProfileColor());
        }
        // Headers and block titles share the active color.
        int headerAndBlockTitleColor = activeIconColor;
        // The buttons and the background are styled only when at least one of the two colors is
        // non-zero.
        if (activeIconColor != 0 || textColor != 0) {
            //color textView Buttons
            paintStateListTextView(sectionDashboardButton, activeIconColor, headerAndBlockTitleColor, textColor);
            // Each button gets separate drawables for its active, disabled and normal states,
            // tinted with the colors above.
            paintStateListDrawableTop(sectionDashboardButton, getResources().getDrawable(R.drawable.ic_client_dashboard_active), getResources().getDrawable(R.drawable.ic_client_dashboard_active), getResources().getDrawable(R.drawable.ic_client_dashboard_disabled), getResources().getDrawable(R.drawable.ic_client_dashboard_normal), activeIconColor, headerAndBlockTitleColor, disableIconColor, textColor);

            paintStateListTextView(sectionListButton, activeIconColor, headerAndBlockTitleColor, textColor);
            paintStateListDrawableTop(sectionListButton, getResources().getDrawable(R.drawable.ic_task_report_outbox_active), getResources().getDrawable(R.drawable.ic_task_report_outbox_active), getResources().getDrawable(R.drawable.ic_task_report_outbox_disabled), getResources().getDrawable(R.drawable.ic_task_report_outbox_normal), activeIconColor, headerAndBlockTitleColor, disableIconColor, textColor);
            //Apply fonts to the menu buttons
            menuFonts();
            //Paints menu background
            View menuLayout = this.findViewById(R.id.menuLayout);
            // The menu background takes the active color.
            menuLayout.setBackgroundColor(activeIconColor);
        }
    }
}

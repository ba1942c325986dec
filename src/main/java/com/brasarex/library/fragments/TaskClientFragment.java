/*
 * Shows a client detail screen for a task, with a row of top-bar tabs that swaps child fragments
 * in one container: client info, three sales-history views, conditions and reservations, plus an
 * edit form pushed on top. newInstance picks a handset or tablet subclass and stores the task,
 * response, client and skin as arguments. onCreateView reads them back, wires the tabs and applies
 * skin colours and fonts, then calls the subclass hook setButtonStyles. Child fragments call back
 * through the listener interfaces implemented here, and the non-empty callbacks are forwarded to
 * the TaskClientFragmentListener host. Data the host delivers later is passed on only when the
 * matching child is current.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.NoteContentType;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Task;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the child listener interfaces so that fragments placed in its container can call back
 * into it.
 */
public class TaskClientFragment extends Fragment
        implements ClientInfoFragment.ClientInfoFragmentListener, ClientsListFragment.ClientsListFragmentListener, HistoryFragment.HistoryFragmentListener, ConditionsFragment.ConditionsFragmentListener, IdentificationClientFragment.IdentificationClientFragmentListener, NoteFragment.NoteFragmentListener, ReserveListFragment.ReserveListFragmentListener {

    private static final String LOG_TAG = "TaskClientFragment";
    /**
     * Tab codes shared by changeFragment and updateHeader; changeFragment only builds a child for
     * these six values.
     */
    private static final int CLIENT_INFO = 0;
    private static final int CLIENT_HISTORIC = 1;
    private static final int CLIENT_CONDITIONS = 2;
    private static final int PENDING_ORDERS = 3;
    private static final int RETURN_ORDERS = 4;
    private static final int RESERVE_ORDERS = 5;
    /**
     * Filled from the arguments in onCreateView; each stays null when its key is absent.
     */
    private Task activeTask;
    private Response activeResponse;
    private ClientObject client;
    /**
     * Child most recently put in the container by this class; the forwarding methods below check
     * its type before delegating. Popping the back stack does not reset it.
     */
    private Fragment activeFragment;
    private Context context;
    private XMLSkin xmlSkin;
    /**
     * Note dialog opened by showNewNote, kept so cancelNote and addContentTypeNotes can reach it.
     */
    private NoteFragment noteFragment;
    /**
     * Computed in setXmlSkinStyles before setButtonStyles runs, so subclasses can read them there.
     */
    protected int profileColor;
    protected int disabledColor;
    /**
     * Protected so subclasses can style the tabs in setButtonStyles.
     */
    protected Button infoButton;
    protected Button conditionsButton;
    protected Button historicButton;
    protected Button pendingButton;
    protected Button returnButton;
    protected Button reserveButton;
    /**
     * Resolved in onAttach from the parent fragment or, when there is none, from the activity.
     */
    private TaskClientFragmentListener listener;
    /**
     * Same object as context, cast to MyActivity.
     */
    protected MyActivity activity;

    /**
     * Contract the host must implement; this fragment forwards skin queries, saves, async requests
     * and lookups to it.
     */
    public interface TaskClientFragmentListener {
        void saveClient(ClientObject client);
        void saveNote(Note note, String token, long id);
        boolean isFieldHidden(String sectionName, String fieldName, boolean def);
        String getFieldFormat(String sectionName, String fieldName);
        boolean isSectionHidden(String sectionName, boolean def);
        String getSectionLabel(String sectionName, String labelName);
        void executeAsyncTask(Fragment fragment, String mode, boolean actionsCtrl);
        void getContentTypeNotes();
        void getClientSegmentation();
    }

    /**
     * The subclass is chosen by activity.isHandset(). A null value still creates its key, so
     * onCreateView's containsKey check passes and the field simply ends up null.
     */
    public static TaskClientFragment newInstance(MyActivity activity, XMLSkin xmlSkin, Task activeTask, Response activeResponse, ClientObject client) {
        TaskClientFragment frag;
        if (activity.isHandset()) {

            frag = new TaskClientFragmentHandset();
        } else {

            frag = new TaskClientFragmentTablet();
        }

        Bundle args = new Bundle();
        args.putSerializable("response", activeResponse);
        args.putSerializable("client", client);
        args.putSerializable("task", activeTask);
        args.putSerializable("xmlSkin", xmlSkin);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the context is not a MyActivity.
        this.activity = ((MyActivity) context);
        // When nested, only the parent fragment is accepted as listener; the activity is not tried
        // as a fallback, and a parent without the interface throws.
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof TaskClientFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + TaskClientFragment.TaskClientFragmentListener.class.toString());
            } else {
                listener = (TaskClientFragmentListener) getParentFragment();
            }
        } else {
            if (!(context instanceof TaskClientFragmentListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + TaskClientFragment.TaskClientFragmentListener.class.toString());
            } else {
                listener = (TaskClientFragmentListener) context;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here, because the fragment manager adds the returned view.
        View view = inflater.inflate(R.layout.task_client_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Read without a key check; setXmlSkinStyles dereferences it, so the arguments must
            // carry a skin.
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");

            if (args.containsKey("client")) {
                client = (ClientObject) args.getSerializable("client");
            } else {
                LogCp.w(LOG_TAG, "No client");
            }
            if (args.containsKey("task")) {
                activeTask = (Task) args.getSerializable("task");
            } else {
                LogCp.w(LOG_TAG, "No activeTask");
            }
            if (args.containsKey("response")) {
                activeResponse = (Response) args.getSerializable("response");
            } else {
                LogCp.w(LOG_TAG, "No activeResponse");
            }
        } else {
            LogCp.w(LOG_TAG, "Entering Task Client Fragment without arguments!");
        }
        // All six buttons must exist in the layout, since initTopBar and the styling calls use
        // them without null checks.
        infoButton = (Button) view.findViewById(R.id.clientIdentificationTopBarClient);
        conditionsButton = (Button) view.findViewById(R.id.clientIdentificationTopBarConditions);
        historicButton = (Button) view.findViewById(R.id.clientIdentificationTopBarHistoric);
        pendingButton = (Button) view.findViewById(R.id.clientIdentificationTopBarPending);
        returnButton = (Button) view.findViewById(R.id.clientIdentificationTopBarReturn);
        reserveButton = (Button) view.findViewById(R.id.clientIdentificationTopBarReserve);


        // Order matters: the tabs need the listener set in onAttach, and styling needs xmlSkin
        // read above.
        initTopBar();
        setXmlSkinStyles();
        return view;
    }

    /**
     * Each click is ignored while its button is already selected, so tapping the current tab does
     * not rebuild the child.
     */
    private void initTopBar() {
        initTopBarVisibilities();
        infoButton.setOnClickListener(v -> {
            if (!v.isSelected()) changeFragment(CLIENT_INFO);
        });

        conditionsButton.setOnClickListener(v -> {
            if (!v.isSelected()) changeFragment(CLIENT_CONDITIONS);
        });

        historicButton.setOnClickListener(v -> {
            if (!v.isSelected()) changeFragment(CLIENT_HISTORIC);
        });

        pendingButton.setOnClickListener(v -> {
            if (!v.isSelected()) changeFragment(PENDING_ORDERS);
        });

        returnButton.setOnClickListener(v -> {
            if (!v.isSelected()) changeFragment(RETURN_ORDERS);
        });

        reserveButton.setOnClickListener(v -> {
            if (!v.isSelected()) changeFragment(RESERVE_ORDERS);
        });
    }

    /**
     * Info is always shown and conditions always hidden. Example: with DASHBOARD_APP but not
     * ORDERS, historic appears unless "sales_historic" is hidden, while pending and return stay
     * gone. Reserve depends only on the RESERVATION module and ignores section hiding.
     */
    private void initTopBarVisibilities() {
        infoButton.setVisibility(View.VISIBLE);
        conditionsButton.setVisibility(View.GONE);
        historicButton.setVisibility(((((MyActivity) context).hasModule("ORDERS"))
                || (((MyActivity) context).hasModule("DASHBOARD_APP"))) && !listener.isSectionHidden("sales_historic", false) ? View.VISIBLE : View.GONE);
        pendingButton.setVisibility(((MyActivity) context).hasModule("ORDERS") && !listener.isSectionHidden("sales_pending", false) ? View.VISIBLE : View.GONE);
        returnButton.setVisibility(((MyActivity) context).hasModule("ORDERS") && !listener.isSectionHidden("sales_return", false) ? View.VISIBLE : View.GONE);
        reserveButton.setVisibility(activity.hasModule("RESERVATION") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the buttons exist; without a client the container stays
        // empty until a tab is tapped.
        if (client != null) {
            changeFragment(CLIENT_INFO);
        }
    }

    /**
     * Highlights the tab first, then replaces the container with a newly built child.
     */
    public void changeFragment(int type) {
        updateHeader(type);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        switch (type) {
            case CLIENT_INFO:
                activeFragment = ClientInfoFragment.newInstance(xmlSkin, client, false, true, false, true, true, context.getResources().getString(R.string.change));
                break;
            case CLIENT_HISTORIC:
                // The three history tabs all use HistoryFragment and differ only in the integer
                // passed to it (1, 11 or 5).
                activeFragment = HistoryFragment.newInstance(xmlSkin, client, 1);
                break;
            case CLIENT_CONDITIONS:
                activeFragment = ConditionsFragment.newInstance(xmlSkin, client);
                break;
            case PENDING_ORDERS:
                activeFragment = HistoryFragment.newInstance(xmlSkin, client, 11);
                break;
            case RETURN_ORDERS:
                activeFragment = HistoryFragment.newInstance(xmlSkin, client, 5);
                break;
            case RESERVE_ORDERS:
                // The flag is true when there is no active order; otherwise it is the negation of
                // isTypeReserve, e.g. false when the active order is a reserve.
                activeFragment = ReserveListFragment.newInstance(xmlSkin, ((MyActivity) context).getActiveOrder() != null ?
                        !((MyActivity) context).getActiveOrder().isTypeReserve() : true, client);
                break;
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The class name is used as the tag, so the three history tabs share one tag. No
        // back-stack entry is added, so Back does not step through tabs.
        ft.replace(R.id.taskClientContainer, activeFragment, activeFragment.getClass().toString());
        ft.commit();
    }

    /**
     * Clears every button before selecting one, so exactly one tab is highlighted; an unknown code
     * falls back to info.
     */
    private void updateHeader(int type) {
        infoButton.setSelected(false);
        conditionsButton.setSelected(false);
        historicButton.setSelected(false);
        pendingButton.setSelected(false);
        returnButton.setSelected(false);
        reserveButton.setSelected(false);

        switch (type) {
            case CLIENT_INFO:
                infoButton.setSelected(true);
                break;
            case CLIENT_HISTORIC:
                historicButton.setSelected(true);
                break;
            case CLIENT_CONDITIONS:
                conditionsButton.setSelected(true);
                break;
            case PENDING_ORDERS:
                pendingButton.setSelected(true);
                break;
            case RETURN_ORDERS:
                returnButton.setSelected(true);
                break;
            case RESERVE_ORDERS:
                reserveButton.setSelected(true);
                break;
            default:
                infoButton.setSelected(true);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Added to the back stack so that saveClientForm and cancelButton can pop back to the previous
     * child.
     */
    private void editClientEvent() {
        activeFragment = IdentificationClientFragment.newInstance(xmlSkin, true);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.taskClientContainer, activeFragment).addToBackStack(null);
        ft.commit();
    }

    @Override
    public void editClient(ClientObject client) {
        // The client is replaced before the form opens, so getSelectedClient returns the one being
        // edited.
        this.client = client;
        editClientEvent();
    }

    /**
     * The callbacks from here through searchContacts have empty bodies, so those child events have
     * no effect on this screen.
     */
    @Override
    public void mainAddressHeaderEvent(Address a) {
    }

    @Override
    public void mainContactHeaderEvent(Contact c) {
    }

    @Override
    public void newClient() {
    }

    @Override
    public void changeClient(ClientObject client) {
    }

    @Override
    public void selectClient(ClientObject client) {
    }

    @Override
    public void clientSelected(ClientObject client) {
    }

    @Override
    public void loadNextPageList() {
    }

    @Override
    public void itemClicked() {
    }

    @Override
    public void clearSearchData() {
    }

    @Override
    public void itemUnselected() {
    }

    @Override
    public void canviarFont(TextView tv, String font_family) {
    }

    @Override
    public void listLoaded() {
    }

    @Override
    public void addressSelected(Address a) {
    }

    @Override
    public void contactSelected(Contact c) {
    }

    @Override
    public void tabClientsEvent() {
    }

    @Override
    public void openDistributorListFragment() {
    }

    @Override
    public void searchClients() {
    }

    @Override
    public void aroundMeEvent() {
    }

    @Override
    public void tabRoutesEvent() {
    }

    @Override
    public void openSelectionListFragment(int type, int index) {
    }

    @Override
    public void changeClientStatus(ClientObject client) {
    }

    @Override
    public void clientsListCreated() {

    }

    @Override
    public boolean shouldRequestLivePriceList(ClientObject client) {
        // Always false, so children never request a live price list from this screen.
        return false;
    }

    @Override
    public void performSearchStarted() {
    }

    @Override
    public void requestLivePriceList(ClientObject client) {
    }

    @Override
    public void getAllOrders() {
    }

    @Override
    public void searchAddresses() {
    }

    @Override
    public void searchContacts() {

    }

    @Override
    public boolean isFieldHidden(String sectionName, String fieldName, boolean def) {
        return listener.isFieldHidden(sectionName, fieldName, def);
    }

    @Override
    public String getFieldFormat(String sectionName, String fieldName) {
        return listener.getFieldFormat(sectionName, fieldName);
    }

    // ClientInfo - Add Notes
    @Override
    public void showNewNote() {
        // Falls back to 0 without a task, so the title then ends in " 0".
        long id = activeTask != null ? activeTask.getTaskId() : 0;
        noteFragment = NoteFragment.newInstance(xmlSkin, new Note("", 1), getActivity().getResources().getString(R.string.task_note) + " " + id);
        noteFragment.show(getChildFragmentManager(), noteFragment.getClass().toString());
    }

    @Override
    public void executeAsyncTask(Fragment fragment, String mode, boolean actionsCtrl) {
        // The caller's actionsCtrl value is discarded and false is always forwarded.
        listener.executeAsyncTask(fragment, mode, false);
    }

    @Override
    public void saveClientForm(ClientObject client) {
        // Acts only while the edit form is the tracked child; the form is popped before the host
        // saves the client.
        if (activeFragment instanceof IdentificationClientFragment) {
            getChildFragmentManager().popBackStackImmediate();
            listener.saveClient(client);
        }
    }

    @Override
    public void saveNote(Note note) {
        // Needs a non-null client, whose token and id go to the host along with the note.
        listener.saveNote(note, client.getToken(), client.getId());
    }

    @Override
    public void cancelButton() {
        if (activeFragment instanceof IdentificationClientFragment) {
            getChildFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void cancelNote() {
        // Dismisses only a dialog that is still showing; otherwise nothing happens.
        if (noteFragment != null && noteFragment.isVisible()) {
            noteFragment.dismiss();
        }
    }

    @Override
    public void getContentTypeNotes() {
        listener.getContentTypeNotes();
    }

    @Override
    public void getClientSegmentation() {
        listener.getClientSegmentation();
    }

    @Override
    public boolean isSectionHidden(String sectionName, boolean isSalesTab) {
        return listener.isSectionHidden(sectionName, isSalesTab);
    }

    @Override
    public String getSectionLabel(String section, String stringName) {
        return listener.getSectionLabel(section, stringName);
    }

    @Override
    public ClientObject getSelectedClient() {
        return client;
    }

    /**
     * Client types reach the edit form only while it is the tracked child; otherwise they are
     * dropped.
     */
    public void setClientTypes(List<ClientType> clientTypes) {
        if (activeFragment != null && activeFragment instanceof IdentificationClientFragment) {
            ((IdentificationClientFragment) activeFragment).setClientTypes(clientTypes);
        }
    }


    /**
     * This and the next reservation methods pass host results to ReserveListFragment only when it
     * is the current child, and drop them otherwise.
     */
    public void addListElements(ArrayList<BrasaRexObject> brasaRexObjects) {
        if (activeFragment instanceof ReserveListFragment) {
            ((ReserveListFragment) activeFragment).addListElements(brasaRexObjects);
        }
    }

    public void updateProductUnits(List<OrderLine> productUnitUpdated) {
        if (activeFragment instanceof ReserveListFragment) {
            ((ReserveListFragment) activeFragment).updateOrderLine(productUnitUpdated);
        }
    }

    public void setTotalSearchResults(int num) {
        if (activeFragment instanceof ReserveListFragment) {
            ((ReserveListFragment) activeFragment).setTotalSearchResults(num);
        }
    }

    public void addContentTypeNotes(List<NoteContentType> contentTypeNotes) {
        // Content types arriving after the note dialog has closed are discarded.
        if (noteFragment != null && noteFragment.isVisible())
            noteFragment.addContentTypeNotes(contentTypeNotes);
    }

    public void resultCancelReserve(OrderLine product) {
        // Unlike its neighbours, this one also requires the reservation list to be visible.
        if (activeFragment != null && activeFragment instanceof ReserveListFragment && activeFragment.isVisible())
            ((ReserveListFragment) activeFragment).resultCancelReserve(product);
    }

    public void updateProductUnitsFailed() {
        if (activeFragment instanceof ReserveListFragment) {
            ((ReserveListFragment) activeFragment).updateProductUnitsFailed();
        }
    }

    /**
     * An empty skin colour falls back to the two resource colours; otherwise both colours derive
     * from the skin value. The same choice applies to fonts. setButtonStyles runs last so
     * subclasses see the final colours.
     */
    private void setXmlSkinStyles() {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(infoButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(historicButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(conditionsButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(pendingButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(returnButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(reserveButton, xmlSkin.getModuleProfileFontFamily());

        } else {
            AppUtils.setFont(infoButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(historicButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(conditionsButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(pendingButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(returnButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(reserveButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
        setButtonStyles();
    }

    /**
     * Hook for subclasses; the base class applies no tab colours or icons.
     */
    protected void setButtonStyles() {
    }
}

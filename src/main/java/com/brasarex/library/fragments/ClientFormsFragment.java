/*
 * Shows a client's task forms as a row of tabs and embeds a native form fragment for the selected
 * one, either as a dialog or embedded in a layout. Data moves through JavaScript calls made via
 * the activity's global functions: getResponses requests the client's responses, and setResponses
 * receives them, picks an active response and requests the form's fields. setTaskFormFields then
 * stores those fields and builds the child form. Tab clicks run the same selection again through
 * updateTaskForm, and the form child reports back through the listener methods, which save, delete
 * or transmit the active response. newInstance picks the handset or tablet subclass, and the two
 * differ only in tab button styling.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.CpReportableObject;
import com.brasarex.library.model.Decision;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.ResponseList;
import com.brasarex.library.model.ResponsesFilter;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.model.TaskFormList;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.utils.ResponsesJSONParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientFormsFragment extends DialogFragment implements View.OnClickListener, TaskFormNativeFragment.TaskFormNativeFragmentListener {

    private static final String LOG_TAG = "ClientFormsFragment";
    protected Response activeResponse;
    protected ClientObject client;
    private XMLSkin xmlSkin;
    private LinearLayout tabsContainer;
    protected ClientsActivity activity;
    private ClientFormsFragmentListener listener;
    protected ResponsesFilter responsesFilter;
    /**
     * Index within the selected task form list. The shown code only ever sets it to 0, so the
     * first form of a list is always the one opened.
     */
    private int currentTaskFormPosition;
    private TaskFormNativeFragment taskFormNativeFragment;
    /**
     * Index of the selected list in client.getTaskForms(). It starts at 0 and changes only in
     * updateTaskForm, and it also selects the response list and the regular flag.
     */
    private int clientTaskFormPosition;
    /**
     * setColors computes these tab colors once, before any tab is built; the subclasses read them
     * in setButtonStyle.
     */
    protected int profileColor;
    protected int disabledColor;

    public interface ClientFormsFragmentListener {
        ClientObject getSelectedClient();
        void executeClientDetailAsyncTask(Fragment fragment, int type, boolean updateDatabase);
    }

    /**
     * The concrete class depends on isHandset(). Both subclasses share all of this logic and
     * override only setButtonStyle.
     */
    public static ClientFormsFragment newInstance(MyActivity activity, XMLSkin xmlSkin) {
        ClientFormsFragment fragment;
        if (activity.isHandset()){
             fragment = new ClientFormsFragmentHandset();
        }else {
             fragment = new ClientFormsFragmentTablet();
        }
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be a ClientsActivity even when the listener is a parent fragment;
        // otherwise this cast throws.
        activity = (ClientsActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ClientFormsFragmentListener) {
                listener = (ClientFormsFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement "
                        + ClientFormsFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ClientFormsFragmentListener) {
                listener = (ClientFormsFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement "
                        + ClientFormsFragmentListener.class.toString());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        } else {
            LogCp.w(LOG_TAG, "Entering without arguments!");
        }
        // A single filter built with 0 is reused for every response request; getResponses only
        // sets the client id on it.
        responsesFilter = new ResponsesFilter(0);
        currentTaskFormPosition = 0;
        // The listener was set in onAttach. The client is read once here, and every later step
        // works on this same object.
        client = listener.getSelectedClient();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // This runs only when the fragment is shown as a dialog. It makes a window with no title
        // and a centered popup size taken from dimens.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.client_forms_fragment, null, false);
        Drawable d = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 makes the gray backdrop almost transparent.
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(view);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.client_forms_fragment, container, false);

        tabsContainer = (LinearLayout) rootView.findViewById(R.id.tabsContainer);

        // The order matters: colors must exist before setTabs styles each button, and the tabs are
        // built before the responses request goes out.
        setColors();
        setTabs();
        getResponses();

        setXmlSkinStyles(rootView);

        return rootView;
    }

    private void getResponses() {

        responsesFilter.setClientId(this.client.getReportableId());

        String responsesFilterJson = responsesFilter.toJsonString();
        // JSONObject.quote turns the filter JSON into an escaped JavaScript string literal. The
        // two quoted names that follow are passed to the script as result callback names.
        activity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.getResponsesPro(" + JSONObject.quote(responsesFilterJson) + ", 'brasaRex.resultGetResponsesPro', 'brasaRex.resultGetResponsesProCount');");

    }


    @Override
    public void onResume() {
        super.onResume();

    }


    private void setTabs() {
        // Tabs are numbered flat across all lists. For example, lists of sizes 2 and 3 give tab
        // positions 0 to 4, and updateTaskForm maps a position back to its list.
        int position = 0;
        for (TaskFormList clientTaskFormList : client.getTaskForms()) {
            for (TaskForm taskForm : clientTaskFormList) {
                addTab(taskForm, position);
                position++;
            }
        }
        //Select first tab
        if (tabsContainer != null && tabsContainer.getChildCount() > 0) {
            tabsContainer.getChildAt(0).setSelected(true);
        }
    }

    private void addTab(TaskForm taskForm, final int taskFormPosition) {
        // The tab is inflated with tabsContainer as parent but not attached, so it gets
        // LinearLayout params that can be adjusted; addView attaches it after styling.
        LinearLayout menuTabView = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.task_form_item, tabsContainer, false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuTabView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        menuTabView.setLayoutParams(params);
        ((Button) menuTabView.findViewById(R.id.taskFormButton)).setText(taskForm.getName());
        menuTabView.findViewById(R.id.taskFormButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the tab that is already selected is ignored. Otherwise every button
                // is cleared before this one is marked and its form is loaded.
                if (!view.isSelected()) {
                    updateTabSelected();
                    view.setSelected(true);
                    updateTaskForm(taskFormPosition);
                }
            }
        });
        setButtonStyle((Button) menuTabView.findViewById(R.id.taskFormButton));
        tabsContainer.addView(menuTabView);
    }

    public void setResponses(List<Response> response) {
        LogCp.d(LOG_TAG, "Number of Responses: " + response.size());

        // Appends one empty list per task form list whenever the counts differ. For example, 0
        // lists and 3 forms give 3 new empty lists.
        if (client.getResponseThreads().size() != client.getTaskForms().size()) {
            for (int i = 0; i < client.getTaskForms().size(); i++) {
                ResponseList responseList = new ResponseList();
                client.addResponsesList(responseList);
            }
        }

        // Each task form gets its own list of matches, stored at its index when not empty. The
        // list of the selected index is kept for use below.
        ResponseList responseList = new ResponseList();

        for (int i = 0; i < client.getTaskForms().size(); i++) {
            ResponseList formResponses = new ResponseList();
            for (Response resp : response) {
                // A form with no matching responses leaves its earlier list at index i untouched.
                if (resp.getTaskFormId() == client.getTaskForm(i).getTaskFormId()) {
                    formResponses.add(resp);
                }
            }
            if (!formResponses.isEmpty()) {
                client.setResponses(i, formResponses);
            }
            if (i == clientTaskFormPosition) {
                responseList = formResponses;
            }
        }

        // activeResponse is rebuilt from scratch. If no branch below sets it, the form opens with
        // null.
        activeResponse = null;

        //Possibility: client is regular
        if (client.isRegular(clientTaskFormPosition)) {
            LogCp.d(LOG_TAG, "Client is regular, entering with a new response");
            if (!responseList.isEmpty()) {
                LogCp.d(LOG_TAG, "There are responses, entering copying the last one");
                activeResponse = responseList.get(responseList.size() - 1).createNewFromResponse(activity, client, clientTaskFormPosition, 3, getPositionForResponse());
            } else {
                LogCp.d(LOG_TAG, "No responses, entering with an empty response");
            }
        } else {
            //Client is not regular
            //Possibility: client has responses
            if (!responseList.isEmpty()) {

                // The first response that has non-empty field results is chosen, and the break
                // stops the search there.
                for (Response eachResponse : responseList) {
                    if (eachResponse.getTaskFormId() == client.getTaskForm(clientTaskFormPosition).getTaskFormId()) {
                        if(!eachResponse.getFieldResults().isEmpty()) {
                            activeResponse = eachResponse;
                            LogCp.d(LOG_TAG, "Opening TaskFormFragment with response: " + eachResponse.getStatusHistoryId(client));
                            break;
                        }
                    }
                }

            } else {
                LogCp.d(LOG_TAG, "Given client has no responses!");
            }
        }

        // Because currentTaskFormPosition is 0, this is the first form of the selected list. Its
        // fields are requested, and setTaskFormFields is the next step once they are delivered.
        TaskForm selectedTaskForm = client.getTaskForms(clientTaskFormPosition).get(currentTaskFormPosition);
        requestTaskFormFields(selectedTaskForm.getTaskFormId(), client.getId());
    }

    /**
     * The child is updated only while it is visible; otherwise the response is just kept for the
     * next initFragment.
     */
    public void setResponse(Response response) {
        activeResponse = response;
        if (taskFormNativeFragment != null && taskFormNativeFragment.isVisible()) {
            taskFormNativeFragment.setActiveResponse(response);
        }
    }

    /**
     * After the visible form is notified, the activity starts a sync to the server.
     */
    public void transmissionCreated() {
        if (taskFormNativeFragment != null && taskFormNativeFragment.isVisible()) {
            taskFormNativeFragment.transmissionCreated();
        }

        activity.performToServer("webservice.sincro.toServer(true, false);", false);
    }

    private void requestTaskFormFields(int taskFormId, long clientId){
        // Only an int and a long are put here, so the string holds just keys and numbers when it
        // is placed inside single quotes in the script call.
        JSONObject jsonAux = new JSONObject();
        try {
            jsonAux.put("task_form_id", taskFormId);
            jsonAux.put("client_id", clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.getGlobalFunctions().callJSFunctionNew("FieldModule.ws.getFields('" + jsonAux.toString() + "', 'brasaRex.resultGetFields');");
    }

    public void setTaskFormFields(List<Field> fields) {
        // The fields are stored on the selected TaskForm itself. A later updateTaskForm on the
        // same tab therefore skips the request and builds the form at once.
        TaskForm selectedTaskForm = client.getTaskForms(clientTaskFormPosition).get(currentTaskFormPosition);
        selectedTaskForm.setFields(fields);
        initFragment();
    }



    private void initFragment() {

        // Each call replaces the child in clientReportContainer with a new instance that holds the
        // current activeResponse and list index.
        taskFormNativeFragment = TaskFormNativeFragment.newInstance(xmlSkin, client, activeResponse, false, true, clientTaskFormPosition, true);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.clientReportContainer, taskFormNativeFragment, taskFormNativeFragment.getClass().toString());

        fragmentTransaction.commit();


    }


    private void updateTaskForm(final int taskFormPosition) {

        // The flat tab position is turned into the index of the list that holds that form.
        // Switching tabs always opens the first form of the selected list, as the form fragment
        // renders a list from its first form and responses are matched by that form.
        int listIndex = 0;
        // Example: with lists of sizes 2 and 3, tab 3 gives 3 >= 2, so formIndex becomes 1 and
        // listIndex becomes 1. Then 1 < 3, so the loop stops at list 1.
        int formIndex = taskFormPosition;
        for (TaskFormList clientTaskFormList : client.getTaskForms()) {
            if (formIndex < clientTaskFormList.size()) {
                break;
            }
            formIndex -= clientTaskFormList.size();
            listIndex++;
        }
        clientTaskFormPosition = listIndex;
        currentTaskFormPosition = 0;

        activeResponse = null;

        // Unlike setResponses, the loop has no break here, so the last matching response with
        // field results is the one chosen. A regular client opens with no response.
        if (!client.isRegular(clientTaskFormPosition)) {
            // The list at this index is expected to exist already, from the padding that
            // setResponses applies.
            for (Response eachResponse : client.getResponseThreads().get(clientTaskFormPosition)) {
                if (eachResponse.getTaskFormId() == client.getTaskForms(clientTaskFormPosition).get(currentTaskFormPosition).getTaskFormId()){
                    if (!eachResponse.getFieldResults().isEmpty()) {
                        activeResponse = eachResponse;
                    }
                }
            }
        }

        TaskForm selectedTaskForm = client.getTaskForms(clientTaskFormPosition).get(currentTaskFormPosition);

        // Fields are fetched only when the form has none cached. When they are fetched,
        // setTaskFormFields later calls initFragment.
        if (selectedTaskForm.getFields().isEmpty()) {
            requestTaskFormFields(client.getTaskForms(clientTaskFormPosition).get(currentTaskFormPosition).getTaskFormId(), client.getId());
        } else {
            initFragment();
        }

    }

    private void updateTabSelected() {
        // Clears the inner button of every tab, so exactly one tab is marked once the clicked one
        // is set.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).findViewById(R.id.taskFormButton).setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.closeButton) {
            closeEvent();
        }

    }

    private void closeEvent() {
        // As a dialog the fragment dismisses itself; when embedded, closing only writes a log
        // entry.
        if (getDialog() != null) {
            LogCp.d(LOG_TAG, "Back for dialog");
            dismiss();
        } else {
            LogCp.d(LOG_TAG, "Back for embedded");

        }
    }

    //*******************************************************
    //TaskFormNativeFragmentListener implementation
    //*******************************************************

    @Override
    public void newResponseCreated(Response response) {
        LogCp.d(LOG_TAG, "new Response has been created in TaskFormNativeFragment");
        activeResponse = response;
    }

    @Override
    public void executeAsyncTask(String asyncTaskName) {

    }

    @Override
    public void executeAsyncTask(Fragment fragment, String asyncTaskName, boolean updateDatabase) {
        // Only the name getOrders is forwarded, as type 2, to the host listener. Any other name,
        // and the fragment argument, are ignored.
        if (asyncTaskName.equals("getOrders")) {
            listener.executeClientDetailAsyncTask(this, 2, updateDatabase);
        }
    }

    @Override
    public void saveActiveResponse(Response response) {
        // The response is serialized together with the client and sent for storage, and the named
        // callback receives the result.
        activeResponse = response;
        LogCp.d(LOG_TAG, "Saving active response: " + activeResponse.getStatusHistoryId(client));
        String resp = ResponsesJSONParser.responseToJSON(activeResponse, client);
        activity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.setResponse(" + JSONObject.quote(resp) + ", 'brasaRex.resultSetResponse');");
    }

    @Override
    public String getPositionForResponse() {
        LogCp.d(LOG_TAG, "Getting position for response...");
        return activity.getPosition();
    }

    @Override
    public void createActiveResponseTransmission() {
        // This uses activeResponse as it is stored, so setResponses, a tab switch or the form
        // child must have set it before this call.
        LogCp.d(LOG_TAG, "Creating transmission for: " + activeResponse.getStatusHistoryId(client));
        String respJson = ResponsesJSONParser.responseToJSON(activeResponse, client);
        activity.getGlobalFunctions().callJSFunctionNew("TaskModule.sincro.createTransmissionCSH(" + JSONObject.quote(respJson) + ", 'brasaRex.resultCreateTransmission');");
    }

    @Override
    public void updateTaskStatusToReported(CpReportableObject reportableObject) {
        // Reporting fetches the responses again, which leads through setResponses to a rebuilt
        // form.
        getResponses();
    }

    @Override
    public void deleteActiveResponse(Response response) {
        // The response being deleted is also kept as active; resultDeleteResponse then informs the
        // visible form.
        activeResponse = response;
        LogCp.d(LOG_TAG, "Deleting active response: " + activeResponse.getStatusHistoryId(client));
        activity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.deleteClientResponse('" + activeResponse.getStatusHistoryId(client) +  "'," +
                "'brasaRex.resultDeleteResponse')");
     }

    public void resultDeleteResponse(){
        if (taskFormNativeFragment != null && taskFormNativeFragment.isVisible()) {
            taskFormNativeFragment.responseDeleted();
        }
    }

    @Override
    public void goToDecisionNewOrder() {
        Order order = new Order();
        // The new order is filled from activeResponse and the user id, then serialized and sent
        // for saving.
        order.setDefaultsFromTaskReport(1, activity.getUserID(), null, activeResponse, activity);
        String orderStr = OrdersJSONParser.orderToJSON(order);
        activity.getGlobalFunctions().callJSFunctionNew("OrderModule.ws.setOrder(" + JSONObject.quote(orderStr) + ", 'brasaRex.resultTaskNewOrder');");
    }

    @Override
    public void goToDecisionTaskForm(Decision decision) {

    }

    @Override
    public void goToDecisionHomeCatalog() {
        activity.goToCatalog();

    }

    /**
     * These fixed answers describe a client report to the form child: it is not a project task and
     * it has no back button.
     */
    @Override
    public boolean isProjectTask() {
        return false;
    }

    @Override
    public void taskFormReported(TaskForm parentTaskForm) {

    }

    @Override
    public void taskSaved() {

    }

    @Override
    public boolean showBackButton(TaskForm taskForm) {
        return false;
    }

    @Override
    public void previousTaskForm(TaskForm currentTaskForm) {


    }

    @Override
    public void resetTaskForms(CpReportableObject reportableObject) {
        // Stores the form that client.getTaskForm returns for the selected list index on the
        // reportable object at that same index, and restarts at the first form.
        // initTaskFormsForReport shares this logic.
        TaskForm firstTaskForm;
        currentTaskFormPosition = 0;
        firstTaskForm = client.getTaskForm(clientTaskFormPosition);
        if (firstTaskForm != null) {
            reportableObject.setTaskForm(clientTaskFormPosition, firstTaskForm);
        } else {
            LogCp.e(LOG_TAG, "Error retrieving first task form");
        }
    }

    @Override
    public void initTaskFormsForReport(CpReportableObject reportableObject) {
        resetTaskForms(reportableObject);
    }

    @Override
    public ClientObject getClientObject() {
        return client;
    }

    @Override
    public boolean isClientNotRegularReport() {
        // The regular flag is kept per list, so switching tabs can change this answer.
        return !client.isRegular(clientTaskFormPosition);
    }


    private void setXmlSkinStyles(View view) {
        activity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.task_main_color));
    }

    private void setColors(){
        // A non-empty skin color takes priority, and its disabled variant is derived from the same
        // string. Otherwise the client colors from resources are used.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }
    }
    /**
     * Hook for styling each tab button; the base version leaves buttons unstyled, and the handset
     * and tablet subclasses override it.
     */
    protected void setButtonStyle(Button button) {}

}

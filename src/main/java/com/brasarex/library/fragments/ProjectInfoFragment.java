/*
 * Shows a client's basic data and a project's start or end date in a dialog, lets the user edit
 * them, and saves them by calling JavaScript through the host activity. The listener, which is a
 * parent fragment or else the activity, supplies the project and client, and text watchers copy
 * the user's edits into those models and into the client's main address and contact. Saving runs
 * as a strict chain: client, then address, then contact, then task. Each step is started by the
 * public ...Saved method that receives the previous result, and the task result arrives on the
 * event bus in saveProjectResult. In finish mode, saving also needs project data, the policy
 * toggle and a signature.
 */
package com.brasarex.library.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Task;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.TasksGsonParser;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

/**
 * Implements the signature and date picker callbacks so that the child dialogs this fragment shows
 * can report back to it.
 */
public class ProjectInfoFragment extends DialogFragment implements SignatureFragment.SignatureFragmentListener, DatePickerFragment.DatePickerFragmentListener{

    /**
     * Argument keys used by newInstance and onCreate; the serialized skin uses a literal key
     * instead.
     */
    private static final String INTENT_EXTRA_IS_FINISH = "isFinishIntentExtra";
    private static final String INTENT_EXTRA_IS_EDITABLE = "isEditableIntentExtra";

    @BindView(R.id.basic_data_text_view)
    TextView basicDataTextView;
    @BindView(R.id.client_name_text_view)
    TextView clientNameTextView;
    @BindView(R.id.client_name_edit_text)
    EditText clientNameEditText;
    @BindView(R.id.address_text_view)
    TextView addressTextView;
    @BindView(R.id.address_edit_text)
    EditText addressEditText;
    @BindView(R.id.city_text_view)
    TextView cityTextView;
    @BindView(R.id.city_edit_text)
    EditText cityEditText;
    @BindView(R.id.email_text_view)
    TextView emailTextView;
    @BindView(R.id.email_edit_text)
    EditText emailEditText;
    @BindView(R.id.phone_text_view)
    TextView phoneTextView;
    @BindView(R.id.phone_edit_text)
    EditText phoneEditText;
    @BindView(R.id.dni_text_view)
    TextView dniTextView;
    @BindView(R.id.dni_edit_text)
    EditText dniEditText;
    @BindView(R.id.other_info_text_view)
    TextView otherInfoTextView;
    @BindView(R.id.policy_agreement_title_text_view)
    TextView policyAgreementTitleTextView;
    @BindView(R.id.policy_agreement_toggle_button)
    ToggleButton policyAgreementToggleButton;
    @BindView(R.id.policy_agreement_layout)
    ViewGroup policyAgreementLayout;
    @BindView(R.id.date_text_view)
    TextView dateTextView;
    @BindView(R.id.date_edit_text)
    EditText dateEditText;
    @BindView(R.id.date_button)
    FrameLayout dateButton;
    @BindView(R.id.save_button)
    Button saveButton;
    @BindView(R.id.loading_layout)
    ViewGroup loadingLayout;

    /**
     * Set in onCreateView and released in onDestroyView, so the bound views are valid only between
     * those two calls.
     */
    protected Unbinder unbinder;

    private static final String LOG_TAG = "ProjectInfoFragment";

    /**
     * Resolved in onAttach; it supplies the models at creation and receives the created or edited
     * project.
     */
    private ProjectInfoFragmentListener listener;
    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    private boolean isFinish;
    private boolean isEditable;
    /**
     * Obtained from the listener in onCreate and changed in place by the text watchers; the save
     * callbacks replace client, address and contact with the saved versions.
     */
    private Task project;
    private ClientObject client;
    private Address address;
    private Contact contact;
    /**
     * Captured in saveProject before the request, because the result handler must know whether the
     * task had no server object id, that is a cpObjectId of 0.
     */
    private boolean isNewProject;

    private SignatureFragment signatureFragment;
    /**
     * Derived once in onCreate from the skin's profile color or from the cyan fallbacks, then used
     * by every styling method.
     */
    private int profileColor, disabledColor;
    /**
     * Kept so that onDestroy can cancel it and saveProjectResult can clear its in-progress flag.
     */
    private CallJSAsyncTask saveProjectAsyncTask;


    /**
     * Contract the host must meet: projectHasData gates finishing, getProject and getClientObject
     * feed onCreate, and projectCreated or projectEdited receive the outcome of a save.
     */
    public interface ProjectInfoFragmentListener {

        boolean projectHasData();
        Task getProject();
        ClientObject getClientObject();
        void projectCreated(Task project);
        void projectEdited(Task project, boolean finish);

    }

    /**
     * Stores the skin and both modes in the arguments bundle, which the framework keeps across
     * recreation, and onCreate reads them back; the skin must be Serializable for putSerializable.
     */
    public static ProjectInfoFragment newInstance(XMLSkin xmlSkin, boolean isFinish, boolean isEditable){
        ProjectInfoFragment f = new ProjectInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putBoolean(INTENT_EXTRA_IS_FINISH, isFinish);
        args.putBoolean(INTENT_EXTRA_IS_EDITABLE, isEditable);
        f.setArguments(args);
        return f;
    }

    /**
     * A parent fragment takes precedence over the host activity as listener, and whichever is
     * chosen must implement ProjectInfoFragmentListener or attaching fails with a
     * ClassCastException. The context is also cast to MyActivity, so attaching to any other
     * activity fails here too.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        myActivity = (MyActivity) context;

        if(getParentFragment() != null) {

            if (!(getParentFragment() instanceof ProjectInfoFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ProjectInfoFragmentListener.class.toString());
            }
            listener = ((ProjectInfoFragmentListener) getParentFragment());

        } else {

            if (!(context instanceof ProjectInfoFragmentListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ProjectInfoFragmentListener.class.toString());
            }
            listener = ((ProjectInfoFragmentListener) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Undone in onDestroy; until then saveProjectResult receives SaveProjectResult events.
        GlobalState.getBus().register(this);

        Bundle args = getArguments();
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        isFinish = args.getBoolean(INTENT_EXTRA_IS_FINISH);
        isEditable = args.getBoolean(INTENT_EXTRA_IS_EDITABLE);

        // An empty skin color selects the cyan resources; otherwise the disabled color is
        // generated from the same skin value.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.strong_cyan);
            disabledColor = getResources().getColor(R.color.strong_cyan_alpha10);
        }

        // Models are fetched from the listener only on a fresh creation. A missing main address or
        // contact is created and attached to the client, so the text watchers and the save chain
        // always have an object to write into.
        if (savedInstanceState == null) {
            project = listener.getProject();
            client = listener.getClientObject();

            if (client.getMainAddress() == null) {
                address = new Address(true, true, true);
                client.setMainAddress(address);
            } else {
                address = client.getMainAddress();
            }

            if (client.getMainContact() == null) {
                contact = new Contact(true, false, false, false, false);
                client.setMainContact(contact);
            } else {
                contact = client.getMainContact();
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Builds a dialog with no title and a faint gray background (alpha 20 of 255). It uses a
        // fixed popup size from dimension resources, is centered, closes when touched outside and
        // starts with the keyboard hidden.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inf = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View v = inf.inflate(R.layout.project_info_fragment, null, false);
        Drawable d = new ColorDrawable(Color.GRAY);
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(v);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wmlp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        wmlp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.project_info_fragment, container, false);

        // Binding must run before the init methods below, because they all touch the bound views.
        unbinder = ButterKnife.bind(this, v);

        initIsFinishViews(isFinish);
        initIsEditable(isEditable);
        // Fields are filled before setEditTextListeners attaches the watchers; passing false also
        // clears the policy toggle.
        fillInfo(false);

        setRequiredFields();
        setButtonListeners();
        setEditTextListeners();
        setPolicyAgreementListeners();
        setXmlSkinStyles();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");

        GlobalState.getBus().unregister(this);

        // Cancels a pending task save if the fragment is destroyed while the request is running.
        if(saveProjectAsyncTask != null){
            saveProjectAsyncTask.cancel(true);
        }

    }

    /**
     * Finish mode labels the date as the end date, shows the policy section and relabels the save
     * button. Otherwise the start date is shown and the policy section takes no space.
     */
    private void initIsFinishViews(boolean finish) {

        dateTextView.setText(getString(finish ? R.string.project_info_date_end : R.string.project_info_date_start));
        policyAgreementLayout.setVisibility(finish ? View.VISIBLE : View.GONE);
        saveButton.setText(getString(finish ? R.string.save_and_finish : R.string.save));

    }

    /**
     * Read-only mode hides the save button and disables every input, including the date picker
     * trigger, so neither a save nor a date change can start.
     */
    private void initIsEditable(boolean isEditable) {

        saveButton.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        clientNameEditText.setEnabled(isEditable);
        addressEditText.setEnabled(isEditable);
        cityEditText.setEnabled(isEditable);
        emailEditText.setEnabled(isEditable);
        phoneEditText.setEnabled(isEditable);
        dniEditText.setEnabled(isEditable);
        policyAgreementToggleButton.setEnabled(isEditable);
        dateEditText.setEnabled(isEditable);
        dateButton.setEnabled(isEditable);

    }


    /**
     * Copies the client, its main address and the project date into the fields. With setPolicy
     * false the toggle is reset to unchecked, and with true the user's choice is kept, as when
     * refilling after a background save. The start date is shown normally and the end date in
     * finish mode.
     */
    private void fillInfo(boolean setPolicy) {

        clientNameEditText.setText(client.getName());
        emailEditText.setText(client.getEmail());
        phoneEditText.setText(client.getTlf());
        dniEditText.setText(client.getCif());

        if(client.getMainAddress() != null) {
            addressEditText.setText(client.getMainAddress().getAddress());
            cityEditText.setText(client.getMainAddress().getCity());
        }

        if(!setPolicy) {
            policyAgreementToggleButton.setChecked(false);
        }

        if(!isFinish) {
            dateEditText.setText(AppUtils.timestampToStringDate(project.getDate()));
        } else {
            dateEditText.setText(AppUtils.timestampToStringDate(project.getDateEnd()));
        }

    }

    private void setRequiredFields(){

        Spannable reqSymbol = new SpannableString("*");

        // The asterisk takes the skin color when one is set and is red otherwise.
        int color = !xmlSkin.getModuleProfileColor().isEmpty() ? myActivity.rgbaToColor(xmlSkin.getModuleProfileColor()) : Color.RED;
        reqSymbol.setSpan(new ForegroundColorSpan(color), 0, reqSymbol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the client name label gets the marker, matching checkFields, which requires only
        // that field. The appended text becomes part of the label that checkFields reads later.
        clientNameTextView.append(" ");
        clientNameTextView.append(reqSymbol);

    }

    private void setButtonListeners(){

        dateEditText.setOnClickListener(v -> showDatePicker());

        dateButton.setOnClickListener(v -> showDatePicker());

        saveButton.setOnClickListener(v -> saveEvent());

    }

    /**
     * Opens the picker at the date the field shows: the start date normally, the end date in
     * finish mode. The result comes back through updateDate.
     */
    private void showDatePicker() {

        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(!isFinish ? project.getDate() : project.getDateEnd());
        datePickerFragment.show(getChildFragmentManager(), "datePicker");

    }

    /**
     * Each watcher writes only while its field has focus, so programmatic setText calls such as
     * those in fillInfo do not overwrite the models. Values are trimmed: a field showing "  Ana "
     * stores "Ana".
     */
    private void setEditTextListeners() {

        // The client name is copied into the project, client, address and contact names, so every
        // record saved in the chain carries it.
        TextWatcher clientNameListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(clientNameEditText.isFocused()) {
                    project.setName(s.toString().trim());
                    client.setName(s.toString().trim());
                    address.setName(s.toString().trim());
                    contact.setName(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        clientNameEditText.addTextChangedListener(clientNameListener);

        // Address and city are written only to the main address.
        TextWatcher addressListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(addressEditText.isFocused()) {
                    address.setAddress(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        addressEditText.addTextChangedListener(addressListener);

        TextWatcher cityListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(cityEditText.isFocused()) {
                    address.setCity(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        cityEditText.addTextChangedListener(cityListener);

        // Email is copied to client, address and contact, and the phone watcher follows the same
        // pattern. The DNI field writes only the client's CIF.
        TextWatcher emailListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(emailEditText.isFocused()) {
                    client.setEmail(s.toString().trim());
                    address.setEmail(s.toString().trim());
                    contact.setEmail(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        emailEditText.addTextChangedListener(emailListener);

        TextWatcher phoneListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(phoneEditText.isFocused()) {
                    client.setTlf(s.toString().trim());
                    address.setPhone(s.toString().trim());
                    contact.setPhone(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        phoneEditText.addTextChangedListener(phoneListener);

        TextWatcher dniListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(dniEditText.isFocused()) {
                    client.setCif(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        dniEditText.addTextChangedListener(dniListener);

    }

    private void setPolicyAgreementListeners(){

        policyAgreementTitleTextView.setOnClickListener(v -> showPolicyAgreement());

    }

    /**
     * Validation runs first. In finish mode the project-data check runs before the policy check,
     * and because of short-circuiting the policy toast appears only when data exists. Passing both
     * opens the signature dialog instead of saving, and signatureDone then continues the save.
     */
    private void saveEvent(){

        if(checkFields()) {

            if(isFinish) {

                if (checkProjectHasData() && checkPolicyAgreed()) {
                    signatureFragment = SignatureFragment.newInstance(xmlSkin, 0, "", true);
                    signatureFragment.show(getChildFragmentManager(), signatureFragment.getClass().toString());
                }

            } else {
                startSaveProcess();
            }

        }

    }

    /**
     * Shows a long toast when the listener reports no data and returns the listener's answer
     * unchanged.
     */
    private boolean checkProjectHasData(){

        boolean hasData = listener.projectHasData();

        if(!hasData){
            Toast.makeText(myActivity, getString(R.string.project_check_data_message), Toast.LENGTH_LONG).show();
        }

        return hasData;

    }

    private boolean checkPolicyAgreed(){

        boolean agreementOK = policyAgreementToggleButton.isChecked();

        if(!agreementOK){
            Toast.makeText(myActivity, getString(R.string.project_check_policy_message), Toast.LENGTH_LONG).show();
        }

        return agreementOK;

    }

    /**
     * Only the client name is required, and text made only of spaces counts as empty. On success
     * the field's selected state, set by requiredFieldError, is cleared.
     */
    private boolean checkFields(){

        if(clientNameEditText.getText().toString().trim().isEmpty()){
            requiredFieldError(clientNameTextView.getText().toString(), clientNameEditText, myActivity);
            return false;
        } else {
            clientNameEditText.setSelected(false);
        }

        return true;

    }

    /**
     * The message is part one, then the label text, then part two, joined by spaces; since the
     * label carries the appended " *", the tag includes it. The field is marked selected and given
     * focus so the user lands on it.
     */
    private void requiredFieldError(String tag, EditText field, Context ctx) {
        LogCp.d(LOG_TAG, tag  + " is empty");
        StringBuilder message = new StringBuilder();
        message.append(ctx.getString(R.string.required_field_message_1)).append(" ").append(tag).append(" ").append(ctx.getString(R.string.required_field_message_2));
        field.setSelected(true);
        field.requestFocus();
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    private void startSaveProcess(){

        AppUtils.hideSoftKeyboard(saveButton, myActivity);

        if(isFinish) {
            // Finishing sets the reported status before the chain starts, so the task JSON sent in
            // saveProject carries it.
            project.setStatusId(Task.STATUS_REPORTED);
        }

        // The chain starts with the client because the address and contact saves need the id
        // returned for it.
        saveClient(client);

    }

    /**
     * Serializes the client, escapes it for a single-quoted JavaScript string and asks the
     * activity to run ClientModule.ws.setClient, naming the callback that receives the result.
     * Nothing is returned here; clientSaved continues the chain.
     */
    private void saveClient(ClientObject projectClient) {

        LogCp.d(LOG_TAG, "Saving Client with name: " + projectClient.getName());

        String jsonString = ClientsJSONParser.clientToJSON(projectClient, myActivity);

        String jsFunction = "ClientModule.ws.setClient('" + escapeJsString(jsonString) + "','brasaRex.resultSaveClient');";

        myActivity.getGlobalFunctions().callJSFunctionNew(jsFunction);

    }

    /**
     * Keeps the saved client, including its id, and moves on to the address only while the
     * user-visible hint is set; otherwise the chain stops at this step.
     */
    public void clientSaved(ClientObject client) {

        LogCp.d(LOG_TAG, "Client saved with ID: " + client.getId() + ". Saving address");

        this.client = client;

        if(getUserVisibleHint()) {
            saveAddress(address, client.getId());
        }

    }

    /**
     * The address is sent with the saved client's id so that it is linked to that client.
     */
    private void saveAddress(Address address, long clientId) {

        LogCp.d(LOG_TAG, "Saving Address with name: " + address.getName() + " for client " + clientId);

        String jsonString = ClientsGsonParser.addressToJSON(address, clientId);

        String jsFunction = "ClientModule.ws.setAddress('" + escapeJsString(jsonString) + "','brasaRex.resultSaveAddress');";

        myActivity.getGlobalFunctions().callJSFunctionNew(jsFunction);

    }

    /**
     * Replaces the local address with the saved one and makes it the client's main address only
     * when it is flagged default. It then moves on to the contact under the same visibility
     * condition.
     */
    public void addressSaved(Address address){

        LogCp.d(LOG_TAG, "Address saved with ID: " + address.getAddressId());

        this.address = address;

        if(address.isDefault()){
            client.setMainAddress(address);
        }

        if(getUserVisibleHint()) {
            saveContact(contact, client.getId());
        }

    }

    private void saveContact(Contact contact, long clientId) {

        LogCp.d(LOG_TAG, "Saving Contact with name: " + contact.getName() + " for client " + clientId);

        String jsonString = ClientsGsonParser.contactToJSON(contact, clientId);

        String jsFunction = "ClientModule.ws.setContact('" + escapeJsString(jsonString) + "','brasaRex.resultSaveContact');";

        myActivity.getGlobalFunctions().callJSFunctionNew(jsFunction);

    }

    /**
     * After storing the saved contact, copies the client's values into the project so that the
     * task JSON refers to the saved client, then saves the task.
     */
    public void contactSaved(Contact contact){

        LogCp.d(LOG_TAG, "Contact saved with ID: " + contact.getContactId());

        this.contact = contact;

        if(contact.isDefault()){
            client.setMainContact(contact);
        }

        project.setClientValues(client);

        if(getUserVisibleHint()) {
            saveProject();
        }

    }

    /**
     * Unlike the earlier steps, the task call runs through CallJSAsyncTask, which is given the
     * loading layout, and its result comes back as a bus event rather than through a method call.
     */
    private void saveProject() {

        LogCp.d(LOG_TAG, "Saving task: " + project.getTaskId() + " for client: " + project.getClientId());

        // Example: a task never saved before has cpObjectId 0, so isNewProject is true and the
        // result is reported through projectCreated.
        isNewProject = project.getCpObjectId() == 0;

        String jsonString = TasksGsonParser.taskToJSON(project);

        String jsFunction = "TaskModule.ws.setTask('" + escapeJsString(jsonString) + "', 'brasaRex.resultSaveProject');";

        saveProjectAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, jsFunction);
        saveProjectAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Always flags the project list for refresh, even when the result is not otherwise acted on
     * here. With the user-visible hint set, a new project is replaced by the one in the event and
     * reported as created. An existing one is reported as edited, with a toast only outside finish
     * mode. Without the hint, a visible fragment refills its fields but keeps the policy toggle.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void saveProjectResult(Events.SaveProjectResult saveProjectResult){

        myActivity.getGlobalState().setRefreshProjectsList(true);

        if(getUserVisibleHint()) {

            if(saveProjectAsyncTask != null){
                saveProjectAsyncTask.setTaskInProgress(false);
            }

            if(isNewProject) {
                LogCp.d(LOG_TAG, "New project saved");

                project = saveProjectResult.getProject();

                listener.projectCreated(project);
            } else {
                LogCp.d(LOG_TAG, "Existing project saved");

                if(!isFinish) {
                    Toast.makeText(myActivity, R.string.project_saved_message, Toast.LENGTH_LONG).show();
                }

                listener.projectEdited(project, isFinish);
            }

        } else {

            if(isVisible()){
                fillInfo(true);
            }

        }

    }

    private void showPolicyAgreement(){

        // Builds an info popup through AppUtils; its only button closes it.
        Dialog policyDialog = AppUtils.buildPopupDialog(getContext(), getString(R.string.project_policy_agreement_title), getString(R.string.project_policy_agreement_message), getString(R.string.close), "", R.drawable.ic_popup_info, true, false, false, false);
        Button okButton = policyDialog.findViewById(R.id.but_ok);

        okButton.setOnClickListener(v -> policyDialog.dismiss());

        policyDialog.show();

    }

    public boolean isFinish() {
        return isFinish;
    }

    /**
     * Makes a value fit inside the single-quoted JavaScript string literals built above.
     * Backslashes are doubled first so that the backslashes added by the later replacements are
     * not doubled again: a'b becomes a\'b, and a\b becomes a\\b. U+2028 and U+2029 are escaped
     * because older JavaScript engines treat them as line terminators inside string literals. Null
     * is returned as null.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    ///////////////////
    //////SKIN/////////
    ///////////////////
    private void setXmlSkinStyles(){

        // Colors the loading spinner, applies the regular font to the section headers and the bold
        // font to the field labels.
        myActivity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));

        myActivity.setProfileFontFamily(basicDataTextView, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(otherInfoTextView, "fonts/sf-ui-display-regular-webfont.ttf");

        myActivity.setProfileBoldFontFamily(clientNameTextView, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileBoldFontFamily(addressTextView, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileBoldFontFamily(cityTextView, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileBoldFontFamily(emailTextView, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileBoldFontFamily(phoneTextView, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileBoldFontFamily(dniTextView, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileBoldFontFamily(dateTextView, "fonts/sf-ui-display-bold-webfont.ttf");

        setEditTextStyle(clientNameEditText);
        setEditTextStyle(addressEditText);
        setEditTextStyle(cityEditText);
        setEditTextStyle(emailEditText);
        setEditTextStyle(phoneEditText);
        setEditTextStyle(dniEditText);
        setEditTextStyle(dateEditText);

        myActivity.setProfileBoldFontFamily(policyAgreementTitleTextView, "fonts/sf-ui-display-bold-webfont.ttf");
        setToggleStyle(policyAgreementToggleButton, profileColor, disabledColor);

        setButtonStyle(saveButton);
        setDateStyle(dateButton);

    }

    /**
     * Applies the regular font and tints the field's drawables with the profile color.
     */
    private void setEditTextStyle(EditText editText){

        myActivity.setProfileFontFamily(editText, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setEditTextDrawablesColor(editText, profileColor);

    }

    /**
     * The background and text colors come from state lists built by activity helpers from the
     * profile color, white, transparent and the disabled color.
     */
    @SuppressWarnings("deprecation")
    private void setButtonStyle(Button button){

        Drawable normal = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable pressed = myActivity.createDrawableButton(profileColor, profileColor);
        Drawable focused = myActivity.createDrawableButton(profileColor, profileColor);
        Drawable disabled = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);
        StateListDrawable states = myActivity.setStateListDrawable(normal, pressed, focused, disabled);
        button.setBackground(states);

        ColorStateList textColors = myActivity.setColorListState(profileColor, getResources().getColor(R.color.white), profileColor, disabledColor);
        button.setTextColor(textColors);

        myActivity.setProfileBoldFontFamily(button, "fonts/sf-ui-display-bold-webfont.ttf");

    }

    /**
     * Tints the on and off toggle icons through the activity, passing the enabled color twice and
     * the disabled color once.
     */
    private void setToggleStyle(ToggleButton toggleButton, int enabledColor, int disabledColor){

        Drawable toggleOn = getResources().getDrawable(R.drawable.ic_toggle_on);
        Drawable toggleOff = getResources().getDrawable(R.drawable.ic_toggle_off);

        myActivity.paintStateListDrawable(toggleButton, toggleOn, toggleOff,  enabledColor, disabledColor, enabledColor);

    }

    /**
     * Recolors, in place, the children of the date button's existing state-list background. It
     * needs that background to be a StateListDrawable with at least four GradientDrawable children
     * in the order used below; any other shape throws a ClassCastException or an
     * ArrayIndexOutOfBoundsException. Only the selected state gets the profile color.
     */
    @SuppressWarnings("deprecation")
    private void setDateStyle(FrameLayout dateButton) {
        Drawable background = dateButton.getBackground();
        StateListDrawable stateListDrawable = (StateListDrawable) background;
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        Drawable[] drawableItems = dcs.getChildren();
        GradientDrawable normalBackground = (GradientDrawable) drawableItems[0];
        GradientDrawable pressedBackground = (GradientDrawable) drawableItems[1];
        GradientDrawable disabledBackground = (GradientDrawable) drawableItems[2];
        GradientDrawable selectedBackground = (GradientDrawable) drawableItems[3];
        normalBackground.setColor(disabledColor);
        pressedBackground.setColor(disabledColor);
        disabledBackground.setColor(disabledColor);
        selectedBackground.setColor(profileColor);

    }

    /////////////////////
    /////CALLBACKS///////
    /////////////////////

    @Override
    public void signatureDone(String bitmapString) {

        // Dismisses the signature dialog if it is still showing, then runs the same save path as a
        // normal save; startSaveProcess marks the project as reported before saving.
        if(signatureFragment != null && signatureFragment.isVisible()){
            signatureFragment.dismiss();
        }

        startSaveProcess();

    }

    /**
     * Only the two-argument updateDate below changes any state; this overload and the reset and
     * cancel callbacks do nothing here.
     */
    @Override
    public void updateDate(String date_string, long date, long time) {

    }

    @Override
    public void resetDate() {

    }

    /**
     * Stores the picked time as the end date in finish mode and as the start date otherwise, then
     * shows the formatted text. The date field has no text watcher, so the model is changed only
     * here.
     */
    @Override
    public void updateDate(String date_string, long time) {

        if(isFinish){
            project.updateDateEnd(time);
        } else {
            project.updateDate(time);
        }

        dateEditText.setText(date_string);

    }

    @Override
    public void cancelDate() {

    }
}

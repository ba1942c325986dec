/*
 * Turns the task forms of one reportable object into an editable form: each Field becomes an
 * inflated component view in taskFormContainer whose tag is that Field, and user input writes
 * straight into the Field. Stored FieldResults of the active Response are copied into the Fields
 * before rendering, and reportEvent validates the rendered Fields and rebuilds that form's results
 * from them. Saving, deleting, sending and moving between forms go through a
 * TaskFormNativeFragmentListener, which calls back into public methods such as setActiveResponse,
 * transmissionCreated and responseDeleted. performSend, performEdit and decisionAction hold the
 * pending follow-up between those calls.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.azimolabs.maskformatter.MaskFormatter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brasarex.library.R;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.CpReportableObject;
import com.brasarex.library.model.Decision;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.Field;
import com.brasarex.library.model.FieldOption;
import com.brasarex.library.model.FieldResult;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.Animations;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BitmapHelper;
import com.brasarex.library.utils.FamilyParser;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.adapters.GenericArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.garvelink.iban.IBAN;

/**
 * Implements the result listeners of the child fragments it opens, so the date, time and date-time
 * pickers, the draw, photo and signature dialogs, the families selector and the order list report
 * straight back here. Every one of those children is shown through getChildFragmentManager.
 * Results that carry a field id are resolved by looking up the component view whose id equals that
 * field id. Results without one use activeFieldId, which is set just before the child is opened.
 */
public class TaskFormNativeFragment extends DialogFragment implements View.OnClickListener, DatePickerFragment.DatePickerFragmentListener, TimePickerFragment.TimePickerFragmentListener, DateTimePickerFragment.DateTimePickerFragmentListener, DrawFragment.DrawFragmentListener, PickupPhotoFragment.PickupPhotoFragmentListener, SignatureFragment.SignatureFragmentListener, FieldComponentSelectorFamiliesFr.FieldComponentSelectorFamiliesListener, SelectionOrdersListFragment.SelectionOrdersListFragmentListener {

    private final static String LOG_TAG = "TaskFormNativeFragment";

    /**
     * Resolves the listener before onCreate runs, because onCreate already calls it. When the
     * fragment is nested, the parent fragment must implement TaskFormNativeFragmentListener;
     * otherwise the host context must. If the required one does not, a ClassCastException is
     * thrown. The context is also cast to MyActivity unconditionally, so a host of any other type
     * fails here. The defaults assigned at the end are the fallbacks that onCreate passes to
     * getBoolean when an argument key is absent.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof TaskFormNativeFragmentListener) {
                listener = (TaskFormNativeFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + TaskFormNativeFragmentListener.class.toString());
            }
        } else {
            if (context instanceof TaskFormNativeFragmentListener) {
                listener = (TaskFormNativeFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + TaskFormNativeFragmentListener.class.toString());
            }
        }

        // Default values
        showHeader = true;
        isEditable = true;
        showSaveButtonOnSummary = true;
        performSend = false;
        performEdit = false;
        // A plain string sentinel. setActiveResponse acts only on "NEW_ORDER" and
        // "GotoHomeCatalog" and resets the field to this value after acting; the "CreateNewTask"
        // values set in reportEvent are only exposed through getDecisionAction.
        decisionAction = "NO_DECISION_ACTION";
    }

    /**
     * The object whose task forms are rendered. Its getTaskForms(initialTaskForm) list is the
     * sequence this fragment walks through.
     */
    private CpReportableObject cpReportableObject;
    /**
     * Key passed to getTaskForms and to the Response constructor; it is read from the
     * "initialTaskFormPosition" argument.
     */
    private int initialTaskForm;
    /**
     * Index into getTaskForms(initialTaskForm) of the form currently on screen. reportEvent,
     * backEvent and updateTaskEvent read the TaskForm back by this index, so it must change
     * whenever a different form is rendered.
     */
    private int renderingTaskForm;
    /**
     * The response whose FieldResults feed the components and receive new results. responseDeleted
     * and setActiveResponse can replace it, so a reference held elsewhere may go stale.
     */
    private Response activeResponse;
    private XMLSkin xmlSkin;
    private boolean showHeader;
    private boolean isEditable;
    private boolean showSaveButtonOnSummary;
    private boolean performSend;                    // Only when the create transmission finishes
    private boolean performEdit;                    // Only when the create transmission finishes
    private String decisionAction;      // Action to perform when the response is saved in db

    private MyActivity activity;
    private TaskFormNativeFragmentListener listener;

    /**
     * Argument keys written by newInstance and read back in onCreate. The object, skin, response
     * and start position use literal keys instead.
     */
    public static final String INTENT_EXTRA_TASK_FORM_ID = "taskFormId";
    public static final String INTENT_EXTRA_TASK_ID = "taskId";
    public static final String INTENT_EXTRA_SHOW_HEADER = "showHeader";
    public static final String INTENT_EXTRA_IS_EDITABLE = "isEditableIntentExtra";
    public static final String INTENT_EXTRA_SHOW_SAVE_BUTTON_ON_SUMMARY = "showSaveButtonOnSummary";

    /**
     * Values of Field.getFormat that choose the date component variant. An empty format gives the
     * combined day-and-hour picker.
     */
    private static final String COMPONENT_DATE_HOUR = "hour";
    private static final String COMPONENT_DATE_DAY = "day";

    // UI
    private NestedScrollView taskFormScroll;
    /**
     * Holds one child view per rendered field, or the single summary view after summaryEvent. Code
     * that walks these children casts each tag to Field.
     */
    private ViewGroup taskFormContainer;        // Fields
    private ViewGroup taskFormHeader;
    private ViewGroup taskFormFooter;
    private Button updateButton;
    private Button editButton;
    private Button signButton;
    private Button backButton;
    private Button deleteButton;
    private Button saveButton;
    private Button sendButton;

    // Fragments
    private PickupPhotoFragment photoFragment;
    private SignatureFragment signatureFragment;
    DrawFragment drawFragment;
    private SelectionOrdersListFragment selectionOrdersListFragment;
    private long activeFieldId;     // Field currently edited by a picker or dialog

    /**
     * Set once by setColors in onCreate, from the skin's module colour or from resources when the
     * skin has none. Every style helper below reads these two values.
     */
    private int profileColor;
    private int disabledColor;

    // Number of columns in the time and score grids
    private final static int TIME_COLUMN_COUNT = 3;
    private final static int SCORE_COLUMN_COUNT = 5;

    /**
     * Only the response is optional. Leaving it out makes onCreate build a fresh Response and
     * register it with both the object and the listener. nextTaskForm is stored under
     * "initialTaskFormPosition" and becomes initialTaskForm.
     */
    public static TaskFormNativeFragment newInstance(XMLSkin xmlSkin, CpReportableObject cpReportableObject, Response activeResponse,
                                                     boolean showHeader, boolean isEditable, int nextTaskForm, boolean showSaveButtonOnSummary) {
        TaskFormNativeFragment myFragment = new TaskFormNativeFragment();
        Bundle args = new Bundle();
        args.putSerializable("CpReportableObject", cpReportableObject);
        args.putSerializable("xmlSkin", xmlSkin);
        if (activeResponse != null) {
            args.putSerializable("response", activeResponse);
        }
        args.putBoolean(INTENT_EXTRA_SHOW_HEADER, showHeader);
        args.putBoolean(INTENT_EXTRA_IS_EDITABLE, isEditable);
        args.putBoolean(INTENT_EXTRA_SHOW_SAVE_BUTTON_ON_SUMMARY, showSaveButtonOnSummary);
        args.putInt("initialTaskFormPosition", nextTaskForm);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * The order of steps matters here. The listener prepares the object's task forms before
     * anything reads them, and xmlSkin is read before setColors needs it. renderingTaskForm starts
     * at 0, so the first form of the list is shown first.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        initialTaskForm = bundle.getInt("initialTaskFormPosition");
        cpReportableObject = (CpReportableObject) bundle.getSerializable("CpReportableObject");
        // The listener is needed here, so onAttach must already have run.
        listener.initTaskFormsForReport(cpReportableObject);
        LogCp.d(LOG_TAG, "Reportable Id: " + cpReportableObject.getReportableId());
        xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
        // Without a response, a new one is created
        if (bundle.containsKey("response")) {
            activeResponse = (Response) bundle.getSerializable("response");
            LogCp.d(LOG_TAG, "Response: " + activeResponse.getTaskStatusHistoryId());
        } else {
            LogCp.d(LOG_TAG, "Entering without response - creating a new one (tsh id = 0)");
            // The new response receives the listener's position and is added under
            // initialTaskForm, so getTaskForms and the response stay keyed alike.
            activeResponse = new Response(activity, cpReportableObject, initialTaskForm, 3, listener.getPositionForResponse());
            cpReportableObject.addResponse(initialTaskForm, activeResponse);
            listener.newResponseCreated(activeResponse);
        }
        // Each flag falls back to the default set in onAttach when its key is missing.
        showHeader = bundle.getBoolean(INTENT_EXTRA_SHOW_HEADER, showHeader);
        isEditable = bundle.getBoolean(INTENT_EXTRA_IS_EDITABLE, isEditable);
        showSaveButtonOnSummary = bundle.getBoolean(INTENT_EXTRA_SHOW_SAVE_BUTTON_ON_SUMMARY, showSaveButtonOnSummary);
        setColors();
        renderingTaskForm = 0;
    }

    /**
     * Used when the fragment is shown as a dialog. It creates a title-less window whose content is
     * the same layout that onCreateView inflates.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.task_form_native_fragment, null, false);
        dialog.getWindow().setContentView(view);
        return dialog;
    }

    /**
     * Binds the views and routes all seven buttons through onClick. The footer holding those
     * buttons is hidden entirely when the form is not editable. fillFieldResults copies stored
     * results into the fields of every form before rendering starts; the first form itself is
     * rendered later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_form_native_fragment, container, false);
        taskFormScroll = view.findViewById(R.id.taskFormScroll);
        taskFormContainer = view.findViewById(R.id.taskFormContainer);
        taskFormHeader = view.findViewById(R.id.taskFormHeader);
        taskFormFooter = view.findViewById(R.id.taskFormFooter);
        updateButton = view.findViewById(R.id.updateTaskButton);
        editButton = view.findViewById(R.id.editTaskButton);
        signButton = view.findViewById(R.id.signButton);
        backButton = view.findViewById(R.id.backButton);
        deleteButton = view.findViewById(R.id.deleteButton);
        saveButton = view.findViewById(R.id.saveButton);
        sendButton = view.findViewById(R.id.sendButton);

        // The header shows the object's name, which fillTaskInfo sets a few lines below.
        taskFormHeader.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        taskFormFooter.setVisibility(isEditable ? View.VISIBLE : View.GONE);

        updateButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        fillTaskInfo();
        fillFieldResults();
        setStyleFromXmlSkin();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reported responses outside project tasks open in summary mode
        if (!listener.isProjectTask() && activeResponse.isReported()) {
            // showEmpty is true here, so the summary lists the stored results in their own order
            // rather than following the form's fields.
            summaryEvent(true);
        } else {
            // Render the initial tasks
            if (!cpReportableObject.getTaskForms(initialTaskForm).isEmpty()) {
                // renderingTaskForm is still 0 at this point, so the first form of the list is
                // shown. An empty list only logs, leaving the container blank and the buttons
                // unchanged.
                renderTaskForm(cpReportableObject.getTaskForms(initialTaskForm).get(renderingTaskForm));
            } else {
                LogCp.w(LOG_TAG, "Task without taskForms!");
            }
        }
    }

    // Renders the given task form with its stored results
    public void updateTaskForm(TaskForm taskForm) {
        // indexOf relies on the list's equals and returns -1 for a form not in the list. The
        // resulting index is what later lookups by renderingTaskForm use.
        renderingTaskForm = cpReportableObject.getTaskForms(initialTaskForm).indexOf(taskForm);
        // Refreshes only this form's fields from the response, so results saved by an earlier
        // report of this form show again when the user comes back to it.
        fillFieldResults(taskForm);
        renderTaskForm(taskForm);
    }

    /**
     * Hides the keyboard of whatever view has focus, because the focused component is about to be
     * removed. The update button shows the form's report name, or "next" when the name is empty.
     * updateTaskEvent compares this exact label later to decide what a click does.
     */
    private void renderTaskForm(TaskForm taskForm) {
        if (activity.getCurrentFocus() != null) {
            AppUtils.hideSoftKeyboard(activity.getCurrentFocus(), activity);
        }
        updateButton.setText(taskForm.getReportName().isEmpty() ? getString(R.string.next) : taskForm.getReportName());
        updateButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(listener.showBackButton(taskForm) ? View.VISIBLE : View.GONE);

        renderTaskFormFields(taskForm.getFields());
    }

    /**
     * Scrolls back to the top and drops the previous components. Their values survive in the Field
     * objects, not in the views. setTextViewStyles runs last so that it covers every component
     * added by the loop.
     */
    private void renderTaskFormFields(List<Field> fields) {

        taskFormScroll.smoothScrollTo(0, 0);
        taskFormContainer.removeAllViews();

        for (Field field: fields) {
            renderTaskFormField(field, fields);
        }

        activity.setTextViewStyles(taskFormContainer, getResources().getColor(R.color.task_main_color));
    }

    /**
     * Dispatches on the component id noted in each case. Ids that are not listed, such as 8 or 11,
     * add no view, so those fields are never read by reportEvent. Ids 1, 10 and 14 all share the
     * information component.
     */
    private void renderTaskFormField(Field field, List<Field> fields) {
        switch (field.getFieldComponentId()) {
            case 2:     // Text
                setComponentText(field);
                break;
            case 5:     // Text area
                setComponentTextArea(field);
                break;
            case 4:     // Checkbox
                setComponentCheckbox(field);
                break;
            case 3:     // Selector
                setComponentSelector(field);
                break;
            case 6:     // Date
                setComponentDate(field);
                break;
            case 7:     // File
                setComponentFile(field);
                break;
            case 13:    // Image
                setComponentImage(field);
                break;
            case 9:     // Signature
                setComponentSignatureImage(field);
                break;
            case 15:    // QR
                setComponentQR(field);
                break;
            case 16:    // Draw
                setComponentDraw(field);
                break;
            case 12:    // Decision
                setComponentDecision(field);
                break;
            case 17:    // Score
                setComponentScore(field);
                break;
            case 18:    // Time
                setComponentTime(field);
                break;
            case 19:    // Accumulated time
                setComponentAccumulatedTime(field, fields);
                break;
            case 1:
            case 10:
            case 14:    // Information
                setComponentInfo(field);
                break;
        }
    }

    /**
     * Shows a stored non-zero total as it is. Otherwise the total is rebuilt by summing every time
     * field (id 18) in the same list, using each field's value or, when that is empty, its
     * default. For example, values "30" and "" with a default of "15" give 45 minutes, shown as
     * "45 min.". The Field tag lets updateAccumulatedTimeComponent adjust this view later.
     */
    private void setComponentAccumulatedTime(Field field, List<Field> fields) {
        View accumulatedTimeComponentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_accumulated_time, taskFormContainer, false);
        if (field.isHidden()) {
            accumulatedTimeComponentView.setVisibility(View.GONE);
        }
        TextView timeValue = accumulatedTimeComponentView.findViewById(R.id.timeValue);

        if (field.getValue() != null && !field.getValue().isEmpty() && !field.getValue().equals("0")) {
            timeValue.setText(timeToComponentTimeString(field.getValue(), 19));
        } else {    // Re-calculate
            int minutes = 0;
            for (Field taskField: fields) {
                if (taskField.getFieldComponentId() == 18) {
                    int value = taskField.getValue() != null && !taskField.getValue().isEmpty() ? AppUtils.parseInt(taskField.getValue()) : AppUtils.parseInt(taskField.getDefaultValue());
                    minutes += value;
                }
            }
            field.setValue(String.valueOf(minutes));
            timeValue.setText(timeToComponentTimeString(field.getValue(), 19));
        }
        if (field.getValue().isEmpty()) {
            field.setValue("0");
        }

        TextView componentText = accumulatedTimeComponentView.findViewById(R.id.taskComponentAccumulatedTimeTextView);
        componentText.setText(field.getName());
        accumulatedTimeComponentView.setTag(field);

        taskFormContainer.addView(accumulatedTimeComponentView);
    }

    /**
     * Builds a three-column grid of preset minute values. A stored value selects the matching
     * preset; when there is no stored value, the preset equal to the default is selected and
     * copied into the field. Every change passes the old and new values to
     * updateAccumulatedTimeComponent, which shifts the totals by the difference instead of summing
     * again.
     */
    private void setComponentTime(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_time, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        TextView timeValue = componentView.findViewById(R.id.timeValue);
        // A value of "0" or an empty value shows as blank for time fields.
        timeValue.setText(timeToComponentTimeString(field.getValue(), 18));

        GridLayout timeGrid = componentView.findViewById(R.id.taskFormTimeGrid);
        timeGrid.setColumnCount(TIME_COLUMN_COUNT);

        int itemCount = 0;

        // Populate grid layout with presets
        for (FieldOption fOption: field.getOptions()) {

            // Build layout from inflater
            View timeStepView = activity.getLayoutInflater().inflate(R.layout.task_form_component_time_per_inflar, timeGrid, false);
            TextView timeText = timeStepView.findViewById(R.id.taskComponentTimeText);

            timeText.setId(itemCount);
            // The preset's minute string is kept as the tag, and the click handler reads the new
            // value back from it.
            timeStepView.setTag(fOption.getValue());
            timeText.setText(timeToComponentTimeString(fOption.getValue(), 18));

            // Select the stored value, or the default one when there is none
            if (field.getValue() != null && !field.getValue().isEmpty()) {
                if (field.getValue().equals(fOption.getValue())) {
                    timeStepView.setSelected(true);
                }
            } else if (field.getDefaultValue().equals(fOption.getValue())) {
                field.setValue(fOption.getValue());     // Update value first
                timeStepView.setSelected(true);
                timeValue.setText(timeToComponentTimeString(fOption.getValue(), 18));
            }

            timeStepView.setEnabled(isEditable);
            timeStepView.setOnClickListener(v -> {
                String oldValue = field.getValue();

                // The state must be read before resetGridLayout, because that call also deselects
                // the clicked cell. Clicking an already selected preset therefore clears the field
                // to "0" instead of selecting it again.
                boolean clickedStatus = v.isSelected();
                resetGridLayout(timeGrid);

                if (!clickedStatus) {
                    v.setSelected(true);    // Set selected status
                    field.setValue((String) v.getTag());
                } else {    // Just come back to default state
                    field.setValue("0");
                }

                timeValue.setText(timeToComponentTimeString(field.getValue(), 18));
                // The old value is captured before setValue runs, so the totals move by exactly
                // new minus old.
                updateAccumulatedTimeComponent(oldValue, field.getValue());
            });
            setTimeStyle(timeText, timeStepView, itemCount, field.getOptions().size());
            itemCount++;
            timeGrid.addView(timeStepView);
        }

        componentView.setEnabled(isEditable);
        View clearButton = componentView.findViewById(R.id.taskFormTimeClearButton);
        // Resets to "0" rather than "", so updateAccumulatedTimeComponent and AppUtils.parseInt
        // see a number and the display goes blank.
        clearButton.setOnClickListener(v -> {
            String oldValue = field.getValue();
            field.setValue("0");
            resetGridLayout(timeGrid);
            timeValue.setText(timeToComponentTimeString(field.getValue(), 18));
            updateAccumulatedTimeComponent(oldValue, field.getValue());
        });
        View expandButton = componentView.findViewById(R.id.taskComponentHeader);
        // The header toggles the preset grid open or closed through Animations.animationExpand,
        // which also receives the arrow view.
        expandButton.setOnClickListener(v -> {
            View layout = componentView.findViewById(R.id.taskFormTimeGridLayout);
            View arrowImage = componentView.findViewById(R.id.arrowImage);
            Animations.animationExpand(layout, arrowImage);
        });
        TextView componentText = componentView.findViewById(R.id.taskComponentTimeTextView);
        componentText.setText(field.getName());

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }
        setComponentTimeStyle(componentView);

        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    /**
     * Applies total minus old plus new to every accumulated-time component (id 19) currently
     * rendered. For example, a total of "45" where one field moves from "30" to "60" becomes 75,
     * shown as "1:15 h.". Every child's tag is cast to Field, so the container must hold only
     * field components when this runs.
     */
    private void updateAccumulatedTimeComponent(String oldValue, String newValue) {
        // This way, it's only recalculated when changing time
        for (int j = 0; j < taskFormContainer.getChildCount(); j++) {
            View v = taskFormContainer.getChildAt(j);
            Field f = (Field) v.getTag();
            // Refresh accumulated time
            if (f.getFieldComponentId() == 19) {
                int minutes = AppUtils.parseInt(f.getValue()) - AppUtils.parseInt(oldValue) + AppUtils.parseInt(newValue);
                f.setValue(String.valueOf(minutes));
                TextView continuousTimeValue  = v.findViewById(R.id.timeValue);
                continuousTimeValue.setText(timeToComponentTimeString(f.getValue(), 19));
            }
        }
    }

    private String timeToComponentTimeString(String time, int componentId) {
        // Time fields (18) treat "0" as no selection and show nothing. Accumulated time (19) shows
        // "0" as "0 min.".
        if (time.isEmpty() || (componentId == 18 && time.equals("0"))) {
            return "";
        } else {
            int minutes = AppUtils.parseInt(time);
            Calendar calendar = Calendar.getInstance();
            // The minutes go into the minute slot of a lenient Calendar, which rolls them over
            // into hours. At 1440 minutes or more the day also rolls, and only the hour of day is
            // printed: 1500 minutes gives "1:00 h.".
            calendar.set(0, 0, 0, 0, minutes, 0);
            // From one hour on the pattern is "H:mm h.", for example 75 gives "1:15 h."; below
            // that it is "m min.", for example 45 gives "45 min.".
            if (minutes >= 60) {
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm 'h.'", AppUtils.getLocale(activity));
                sdf.setCalendar(calendar);
                return sdf.format(calendar.getTime());
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("m 'min.'", AppUtils.getLocale(activity));
                sdf.setCalendar(calendar);
                return sdf.format(calendar.getTime());
            }
        }
    }

    /**
     * Builds a five-column grid with one cell per option, labelled with the option's value. A
     * stored value selects the matching cell; otherwise the default cell is selected and copied
     * into the field. Unlike the time grid, clearing leaves "" rather than "0", so a required
     * score fails validation until a cell is picked.
     */
    private void setComponentScore(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_score, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        GridLayout scoreGrid = componentView.findViewById(R.id.taskFormScoreGridLayout);
        scoreGrid.setColumnCount(SCORE_COLUMN_COUNT);

        int itemCount = 0;

        // Populate grid layout with presets
        for (FieldOption fOption: field.getOptions()) {

            // Build layout from inflater
            View scoreStepView = activity.getLayoutInflater().inflate(R.layout.task_form_component_score_per_inflar, scoreGrid, false);
            TextView scoreText = scoreStepView.findViewById(R.id.taskComponentScoreText);

            scoreText.setId(itemCount);
            scoreText.setText(fOption.getValue());

            // Select the stored value, or the default one when there is none
            if (field.getValue() != null && !field.getValue().isEmpty()) {
                if (field.getValue().equals(fOption.getValue())) {
                    scoreStepView.setSelected(true);
                }
            } else if (field.getDefaultValue().equals(fOption.getValue())) {
                field.setValue(fOption.getValue());     // Update value first
                scoreStepView.setSelected(true);
            }

            scoreStepView.setEnabled(isEditable);
            scoreStepView.setOnClickListener(v -> {

                // The value is emptied first and only set again when the click selects a new cell.
                // Clicking the selected cell therefore leaves the field empty.
                field.setValue("");     // Reset value
                boolean clickedStatus = v.isSelected();

                resetGridLayout(scoreGrid);

                if (!clickedStatus) {
                    v.setSelected(true);    // Set selected status
                    field.setValue(scoreText.getText().toString()); // Update value
                }
            });
            setScoreStyle(scoreText, scoreStepView, itemCount, field.getOptions().size());
            itemCount++;
            scoreGrid.addView(scoreStepView);
        }

        TextView componentText = componentView.findViewById(R.id.taskComponentScoreTextView);
        componentText.setText(field.getName());

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    private void setComponentDecision(Field field) {

        LinearLayout decisionLayout;

        // A field with no decision list adds no view at all, so it is neither shown nor validated
        // by reportEvent.
        if (field.getDecisions() != null) {

            // Build layout from inflater
            View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_decision, taskFormContainer, false);
            field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
            if (field.isHidden()) {
                componentView.setVisibility(View.GONE);
            }

            if (field.isRequired()) {
                View required = componentView.findViewById(R.id.taskFormRequired);
                required.setVisibility(View.VISIBLE);
            }

            // The field id doubles as the view id, so the view can be found again by field id.
            // reportEvent itself reads the decision from the tag.
            componentView.setId((int) field.getFieldId());

            decisionLayout = componentView.findViewById(R.id.decisionLayout);

            // Only the exact display "buttons" gives a row of buttons; any other display gives a
            // radio group.
            if (field.getDisplay().equals("buttons")) {
                setComponentDecisionButtons(field, decisionLayout);
            } else {
                setComponentDecisionRadioButton(field, decisionLayout);
            }

            // A single decision is selected by default
            if (field.getDecisions().size() == 1) {
                // Runs after the controls are built, so it overrides whatever decision the stored
                // or default value chose above.
                field.setFieldDecision(field.getDecisions().get(0));
            }

            TextView componentText = componentView.findViewById(R.id.taskComponentTitleTextView);
            componentText.setText(field.getName());

            componentView.setTag(field);

            taskFormContainer.addView(componentView);
        }
    }

    private void setComponentDecisionRadioButton(Field field, LinearLayout decisionLayout) {

        // In-progress decisions are skipped, so they never receive a control and cannot be chosen
        // here.
        RadioGroup radioGroup = new RadioGroup(getActivity());
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);

        boolean checked = false;

        for (Decision decision : field.getDecisions()) {

            // In-progress decisions are not shown
            if (decision.isStatusToInProgressType()) {
                continue;
            }

            RadioButton radioButton = new RadioButton(new ContextThemeWrapper(getActivity(), R.style.radioButtonStyle), null, 0);
            activity.paintStateListDrawableRadio(radioButton, getResources().getDrawable(R.drawable.ic_radio_button_checked),
                    getResources().getDrawable(R.drawable.ic_radio_button_checked), getResources().getDrawable(R.drawable.ic_radio_button_normal),
                    profileColor, profileColor, profileColor);
            // The button is added before check() is called, because RadioGroup gives a child
            // without an id a generated one when the child is added. check() needs that id.
            radioGroup.addView(radioButton);
            radioButton.setText(decision.getValue());
            radioButton.setPadding(getResources().getDimensionPixelSize(R.dimen.task_radio_button_padding), getResources().getDimensionPixelSize(R.dimen.task_radio_button_padding),
                    getResources().getDimensionPixelSize(R.dimen.task_radio_button_padding), getResources().getDimensionPixelSize(R.dimen.task_radio_button_padding));
            radioButton.setTag(decision);

            // A stored value match always wins. A default applies only while no earlier button has
            // matched the stored value, although a later stored match still replaces an earlier
            // default check.
            if (field.getValue().equals(decision.getValue())) {
                checked = true;
                radioGroup.check(radioButton.getId());
                field.setFieldDecision(decision);
            } else if (!checked) {
                if (field.getDefaultValue().equals(decision.getValue())) {
                    radioGroup.check(radioButton.getId());
                    field.setFieldDecision(decision);
                }
            }

            radioButton.setEnabled(isEditable);
            // Only the button being checked updates the decision. The callback fired for the
            // button losing its check is ignored.
            radioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    Decision decisionTag = (Decision) compoundButton.getTag();
                    field.setFieldDecision(decisionTag);
                }
            });
        }
        decisionLayout.addView(radioGroup);
    }

    /**
     * Keeps at most one button selected by hand, because plain Buttons have no group. A match with
     * the stored value deselects any earlier button, including one selected as the default, and
     * blocks the default for later buttons.
     */
    private void setComponentDecisionButtons(Field field, LinearLayout decisionLayout) {
        // The one that has the initial value selected
        boolean valueSelected = false;
        List<Button> buttons = new ArrayList<>();
        for (Decision decision : field.getDecisions()) {

            // In-progress decisions are not shown
            if (decision.isStatusToInProgressType()) {
                continue;
            }

            Button button = new Button(new ContextThemeWrapper(getActivity(), R.style.taskButtonStyleDecision), null, 0);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dimension resources.
            param.setMargins(5, 0, 5, 10);
            button.setLayoutParams(param);
            button.setText(decision.getValue());

            if (field.getValue() != null && field.getValue().equals(decision.getValue())) {
                // Deactivate all others of the list
                for (Button btn : buttons) {
                    btn.setSelected(false);
                }
                button.setSelected(true);
                field.setFieldDecision(decision);
                valueSelected = true;
            } else if (!valueSelected && field.getDefaultValue().equals(decision.getValue())) {
                button.setSelected(true);
                field.setFieldDecision(decision);
            }

            button.setEnabled(isEditable);
            // At click time the list holds every button of this field, so all of them are
            // deselected before this one is selected.
            button.setOnClickListener(v -> {

                // Deactivate all others of the list
                for (Button btn : buttons) {
                    btn.setSelected(false);
                }
                button.setSelected(true);
                field.setFieldDecision(decision);
            });

            buttons.add(button);
            decisionLayout.addView(button);
            setButtonStyle(button);
        }
    }

    /**
     * The image loads from activity.getImagePath(value) with caching off, so a redrawn file
     * replaces the old picture. drawDone later finds this view through activeFieldId, because the
     * view id is the field id.
     */
    private void setComponentDraw(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_draw, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        ImageView componentImageView = componentView.findViewById(R.id.taskComponentDrawImage);

        setImageDrawBitmap(componentImageView, activity.getImagePath(field.getValue()));

        componentView.setId((int) field.getFieldId());

        TextView componentText = componentView.findViewById(R.id.taskComponentDrawTextName);
        componentText.setText(field.getName());

        Button drawButton = componentView.findViewById(R.id.taskComponentDrawButton);
        drawButton.setEnabled(isEditable);
        drawButton.setOnClickListener(v -> initDrawFragment(field));

        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    private void initDrawFragment(Field field) {
        // Must be set before the dialog opens, because drawDone only receives a bitmap and a path,
        // not the field.
        activeFieldId = field.getFieldId();
        drawFragment = DrawFragment.newInstance(xmlSkin, field, true, cpReportableObject.getReportableId(), cpReportableObject.getTaskFormId());
        drawFragment.show(getChildFragmentManager(), "DrawFragment");
    }

    private void setComponentQR(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_qr, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        componentView.setId((int) field.getFieldId());

        TextView componentText = componentView.findViewById(R.id.taskComponentQRTextName);
        componentText.setText(field.getName());

        Button qrButton = componentView.findViewById(R.id.taskComponentQRButton);
        qrButton.setEnabled(isEditable);
        qrButton.setOnClickListener(v -> Toast.makeText(activity, "boton qr", Toast.LENGTH_SHORT).show());
        field.setValue("componentQR");
        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    /**
     * setImageBitmap resolves the stored value through activity.getPhotoLocation, with a fallback
     * file name. pickupPhotoDone reloads the picture from field.getPhoto() once the picker
     * finishes, finding this view by its field-id view id.
     */
    private void setComponentImage(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_image, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        ImageView componentImageView = componentView.findViewById(R.id.taskComponentImageView);

        setImageBitmap(componentImageView, field.getValue());

        componentView.setId((int) field.getFieldId());

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        TextView componentText = componentView.findViewById(R.id.taskComponentImageTextView);
        componentText.setText(field.getName());

        Button imageButton = componentView.findViewById(R.id.taskComponentImageButton);
        imageButton.setEnabled(isEditable);
        imageButton.setOnClickListener(v -> openPickupPhotoFragment(field));
        setButtonStyleProfile(imageButton);

        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    /**
     * Uses the same layout and image view ids as the image component. That is why signatureDone
     * can reload through taskComponentImageView.
     */
    private void setComponentSignatureImage(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_image, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        ImageView componentImageView = componentView.findViewById(R.id.taskComponentImageView);

        setImageBitmap(componentImageView, field.getValue());

        componentView.setId((int) field.getFieldId());

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        TextView componentText = componentView.findViewById(R.id.taskComponentImageTextView);
        componentText.setText(field.getName());

        Button imageButton = componentView.findViewById(R.id.taskComponentImageButton);
        imageButton.setText(getString(R.string.task_form_component_sign_message));
        imageButton.setEnabled(isEditable);
        imageButton.setOnClickListener(v -> openSignatureFragment(field));
        setButtonStyleProfile(imageButton);

        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    private void setComponentFile(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_file, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        TextView componentText = componentView.findViewById(R.id.taskComponentFileTextView);
        componentText.setText(field.getName());

        Button imageButton = componentView.findViewById(R.id.taskComponentFileButton);
        imageButton.setEnabled(isEditable);
        imageButton.setOnClickListener(v -> Toast.makeText(activity, "boton fichero", Toast.LENGTH_SHORT).show());
        field.setValue("componentFile");
        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    /**
     * A default value of "1" means that an empty field is filled with the current date and/or time
     * when it is rendered. The format chooses the variant; a null or unknown format leaves just
     * the label, with no picker attached.
     */
    private void setComponentDate(Field field) {

        boolean currentDate = false;

        if (field.getDefaultValue() != null && field.getDefaultValue().equals("1")) {
            currentDate = true;
        }

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_date, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        // The pickers return the field id, and updateDate, updateTime and updateDateTime find this
        // view by it.
        componentView.setId((int) field.getFieldId());

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        TextView componentText = componentView.findViewById(R.id.taskComponentTextTextView);
        componentText.setText(field.getName());

        TextView dateText = componentView.findViewById(R.id.taskComponentDateTextView);
        FrameLayout dateButton = componentView.findViewById(R.id.taskComponentDateButton);

        if (field.getFormat() != null) {
            if (field.getFormat().equals(COMPONENT_DATE_DAY)) {
                setComponentDateDay(field, currentDate, dateButton, dateText);
            }
            if (field.getFormat().equals(COMPONENT_DATE_HOUR)){
                setComponentDateHour(field, currentDate, dateButton, dateText);
            }
            if (field.getFormat().equals("")){
                setComponentDateDayHour(field, currentDate, dateButton, dateText);
            }
        }

        componentView.setTag(field);

        setDateStyle(componentView);
        taskFormContainer.addView(componentView);
    }

    /**
     * The label first shows the placeholder, then the stored value if there is one. When the value
     * is empty and currentDate is set, the current moment formatted "dd/MM/yyyy - HH:mm" with "h"
     * appended is both shown and stored.
     */
    private void setComponentDateDayHour(Field field, boolean currentDate, FrameLayout dateButton, TextView dateText) {
        dateText.setText(getResources().getString(R.string.day_hour));

        if (field.getValue() != null && !field.getValue().equals("")) {
            dateText.setText(field.getValue());
        } else if (currentDate) {
            // Sets current time as default
            String currentDateString = new SimpleDateFormat("dd/MM/yyyy - HH:mm", AppUtils.getLocale(activity)).format(new Date());
            dateText.setText(currentDateString + "h");
            field.setValue(currentDateString + "h");
        }

        dateButton.setEnabled(isEditable);
        dateButton.setOnClickListener(v -> initDateTimePicker(field));
        dateText.setEnabled(isEditable);
        dateText.setOnClickListener(v -> initDateTimePicker(field));
    }

    /**
     * Like the combined variant, but with only "HH:mm" plus "h". The button's icon is swapped to a
     * clock, and clicks open the time picker.
     */
    private void setComponentDateHour(Field field, boolean currentDate, FrameLayout dateButton, TextView dateText) {
        dateText.setText(getResources().getString(R.string.hour));
        if (field.getValue() != null && !field.getValue().equals("")) {
            dateText.setText(field.getValue());
        } else if (currentDate) {
            // Sets current time as default
            String currentDateString = new SimpleDateFormat("HH:mm", AppUtils.getLocale(activity)).format(new Date());
            dateText.setText(currentDateString + "h");
            field.setValue(currentDateString + "h");
        }

        dateButton.setEnabled(isEditable);
        dateButton.setOnClickListener(v -> initTimePicker(field));
        TextView textTime = dateButton.findViewById(R.id.timeImage);
        // Show the clock icon instead of the date one
        Drawable ivDate = activity.getApplicationContext().getResources().getDrawable(R.drawable.ic_task_clock);
        // Only the left compound drawable is set; the other three sides are cleared.
        textTime.setCompoundDrawablesWithIntrinsicBounds(ivDate, null,
                null, null);
        dateText.setEnabled(isEditable);
        dateText.setOnClickListener(v -> initTimePicker(field));
    }

    /**
     * Stores and shows only "dd/MM/yyyy" when defaulting to today, and opens the date picker on
     * click.
     */
    private void setComponentDateDay(Field field, boolean currentDate, FrameLayout dateButton, TextView dateText) {
        dateText.setText(getResources().getString(R.string.day));
        if (field.getValue() != null && !field.getValue().equals("")) {
            dateText.setText(field.getValue());
        } else if (currentDate) {
            // Sets current date as default
            String currentDateString = new SimpleDateFormat("dd/MM/yyyy", AppUtils.getLocale(activity)).format(new Date());
            dateText.setText(currentDateString);
            field.setValue(currentDateString);
        }

        dateButton.setEnabled(isEditable);
        dateButton.setOnClickListener(v -> initDatePicker(field));
        dateText.setEnabled(isEditable);
        dateText.setOnClickListener(v -> initDatePicker(field));
    }

    /**
     * objectRelated is compared ignoring case and is checked before the options. Families and
     * orders therefore render even without options. Other selectors with no options add no view,
     * so reportEvent never sees them.
     */
    private void setComponentSelector(Field field) {

        if (field.getObjectRelated().equalsIgnoreCase("families")) {
            setComponentSelectorFamilies(field);
        } else if (field.getObjectRelated().equalsIgnoreCase("orders")) {
            setComponentSelectorOrder(field);
        } else if (!field.getOptions().isEmpty()) {
            // Image selectors take every display; the single-choice spinner needs both isMultiple
            // false and the exact display "spinner"; every other case falls through to the
            // checkbox list.
            if (field.isWithImages()) {
                setComponentSelectorWithImages(field);
            } else if (!field.isMultiple() && (field.getDisplay().equals("spinner"))) {
                setComponentSelectorSimpleSpinner(field);
            } else {
                setComponentSelectorCheckboxes(field);
            }
        } else {
            LogCp.w(LOG_TAG, "Selector Component Field " + field.getName() + " has no options; skipping it");
        }
    }

    /**
     * Maps the display string to a column count: "gridNcolumns" gives N for N from 1 to 5, while
     * "checkbox" and unknown values use the task_grid_columns resource. "scrollHorizontal" adds no
     * view. localImage is always false from here, so option images load through Glide.
     */
    private void setComponentSelectorWithImages(Field field) {
        if (field.getDisplay().equals("checkbox")) {
            setComponentSelectorSimpleRadioImage(field, getResources().getInteger(R.integer.task_grid_columns), false);
        } else if (field.getDisplay().equals("scrollHorizontal")) {
            // Horizontal scroll display is not rendered
        } else {
            if (field.getDisplay().equals("grid1columns")) {
                setComponentSelectorSimpleRadioImage(field, 1, false);
            } else if (field.getDisplay().equals("grid2columns")) {
                setComponentSelectorSimpleRadioImage(field, 2, false);
            } else if (field.getDisplay().equals("grid3columns")) {
                setComponentSelectorSimpleRadioImage(field, 3, false);
            } else if (field.getDisplay().equals("grid4columns")) {
                setComponentSelectorSimpleRadioImage(field, 4, false);
            } else if (field.getDisplay().equals("grid5columns")) {
                setComponentSelectorSimpleRadioImage(field, 5, false);
            } else {
                setComponentSelectorSimpleRadioImage(field, getResources().getInteger(R.integer.task_grid_columns), false);
            }
        }
    }

    /**
     * The summary text joins multiple values with ", " or shows "-" when none are set. The view id
     * is the field id, so saveSelectedOrders can rewrite this text through activeFieldId.
     */
    private void setComponentSelectorOrder(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_selector, taskFormContainer, false);
        componentView.setId((int) field.getFieldId());
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        LinearLayout orderLayout = componentView.findViewById(R.id.taskComponentSelectorOrder);
        TextView selectorResult = orderLayout.findViewById(R.id.taskComponentSelectorResult);
        Button button = orderLayout.findViewById(R.id.taskComponentSelectorOrderButton);

        StringBuilder sb = new StringBuilder();
        if (field.isMultiple()) {
            if (field.getValueOptions().isEmpty()) {
                sb.append("-");
            } else {
                for (int i = 0; i < field.getValueOptions().size(); i++) {
                    String fOption = field.getValueOptions().get(i);
                    if (i != 0) {
                        sb.append(", ");
                    }
                    sb.append(fOption);
                }
            }
        } else {
            if (!(field.getValue().isEmpty())) {
                sb.append(field.getValue());
            } else {
                sb.append("-");
            }
        }

        button.setEnabled(isEditable);
        button.setOnClickListener( v -> showSelectionOrdersListFragment(field));

        selectorResult.setText(sb.toString());

        TextView componentText = componentView.findViewById(R.id.taskComponentSelectorTextView);
        componentText.setText(field.getName());
        orderLayout.setVisibility(View.VISIBLE);
        setButtonStyleProfile(button);

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    private void showSelectionOrdersListFragment(Field field) {

        // Set first, so that saveSelectedOrders updates this field when the list returns.
        activeFieldId = field.getFieldId();

        // Get selected orders
        ArrayList<String> selectedOrders = new ArrayList<>();

        // Empty entries are dropped, and a single-valued field contributes at most its one value.
        // The list is used to preselect entries in the order list.
        if (field.isMultiple()) {
            // Get selected
            for (String fOption : field.getValueOptions()) {
                if (!fOption.isEmpty()) {
                    selectedOrders.add(fOption);
                }
            }
        } else {
            if (!(field.getValue().isEmpty())) {
                selectedOrders.add(field.getValue());
            }
        }

        selectionOrdersListFragment = SelectionOrdersListFragment.newInstance(xmlSkin, selectedOrders, field.isMultiple());
        selectionOrdersListFragment.show(getChildFragmentManager(), "SelectionOrdersListFr");
    }

    /**
     * Builds an image grid where each option has a card, image, label and radio. The radios are
     * not in a RadioGroup, so single choice is enforced by hand through radioButtons. A default
     * applies only when nothing is stored: for multiple fields it is added to the value options,
     * for single fields it becomes the value.
     */
    private void setComponentSelectorSimpleRadioImage(Field field, int columns, boolean localImage) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_radio_image, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        GridLayout radioGroup = componentView.findViewById(R.id.taskFormRadioGrid);
        // Columns come from the display string or the resource set by
        // setComponentSelectorWithImages.
        radioGroup.setColumnCount(columns);
        List<RadioButton> radioButtons = new ArrayList<>();

        for (int i = 0; i < field.getOptions().size(); i++) {

            FieldOption option = field.getOptions().get(i);

            View radioButtonStepView = activity.getLayoutInflater().inflate(R.layout.task_form_component_radio_image_per_inflar, radioGroup, false);
            View card = radioButtonStepView.findViewById(R.id.cardLayout);
            ViewCompat.setElevation(card, 2f);

            ImageView componentImageView = radioButtonStepView.findViewById(R.id.taskComponentRadioImageImage);
            RadioButton radio = radioButtonStepView.findViewById(R.id.taskComponentRadioImageRadio);
            TextView taskOptionText = radioButtonStepView.findViewById(R.id.taskComponentRadioImageText);
            taskOptionText.setText(option.getValue());

            if (field.isMultiple()) {
                if (!(field.getValueOptions().isEmpty())) {
                    for (String fOption : field.getValueOptions()) {
                        if (fOption.equals(option.getValue())) {
                            radio.setChecked(true);
                        }
                    }
                } else if (field.getDefaultValue().equals(option.getValue())) {
                    radio.setChecked(true);
                    field.addValueOption(option.getValue());
                }
            } else {
                if (!field.getValue().equals("")) {
                    if (field.getValue().equals(option.getValue())) {
                        radio.setChecked(true);
                    }
                } else {
                    if (field.getDefaultValue().equals(option.getValue())) {
                        field.setValue(option.getValue());
                        radio.setChecked(true);
                    }
                }
            }
            // Store in order to deactivate others when we check one
            radioButtons.add(radio);

            loadFieldOptionImage(radioGroup, componentImageView, field, option, i, localImage);

            radioButtonStepView.setEnabled(isEditable);
            // Clicking a checked option unchecks it and removes its value: multiple fields drop it
            // from their options, single fields empty their value. Clicking an unchecked one adds
            // it, and in single mode every other radio is unchecked first.
            radioButtonStepView.setOnClickListener(v -> {
                if (radio.isChecked()) {
                    radio.setChecked(false);
                    if (field.isMultiple()) {
                        field.deleteValueOption(option.getValue());
                    } else {
                        // Deactivate radio button
                        field.setValue("");
                    }
                } else {
                    if (field.isMultiple()) {
                        field.addValueOption(option.getValue());
                    } else {
                        // Deactivate others radios
                        for (RadioButton radioButton : radioButtons) {
                            radioButton.setChecked(false);
                        }
                        field.setValue(option.getValue());
                    }
                    radio.setChecked(true);
                }
            });

            // Layout params
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) radioButtonStepView.getLayoutParams();
            // A width of 0 with a column weight of 1 makes the columns share the grid width
            // equally.
            params.width = 0;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
            activity.paintStateListDrawableRadio(radio, getResources().getDrawable(R.drawable.ic_radio_button_checked),
                    getResources().getDrawable(R.drawable.ic_radio_button_checked), getResources().getDrawable(R.drawable.ic_radio_button_normal),
                    profileColor, profileColor, profileColor);

            radioGroup.addView(radioButtonStepView);
        }

        // Fill remaining holes to format grid column weight correctly
        int weights = (columns - field.getOptions().size() % columns) % columns;
        // Pads the last row with empty weighted cells. weights is (columns - options % columns) %
        // columns: 3 columns and 7 options give (3 - 1) % 3 = 2 fillers, while 6 options give (3 -
        // 0) % 3 = 0. Without them the weights of a short last row would spread its cells across
        // the full width.
        for (int i = 0; i < weights; ++i) {
            ImageView image = new ImageView(activity);
            GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1, 1f));
            image.setLayoutParams(param);
            radioGroup.addView(image);
        }

        TextView componentText = componentView.findViewById(R.id.taskFormRadioImageText);
        componentText.setText(field.getName());

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    /**
     * On the local path only the first option registers a layout listener. Once it has a size, it
     * decodes its image scaled to its own width, then sets every other option to that height
     * through setFirstOptionHeight. The tag set on each image view is what that method reads. An
     * option without a file uses "m_nophoto.jpg"; otherwise "ico_" is prefixed to its file name.
     */
    private void loadFieldOptionImage(GridLayout gridLayout, ImageView componentImageView, Field field, FieldOption option, int i, boolean localImage) {
        if (localImage) {

            componentImageView.setTag(option);
            if (i == 0) {
                // The first option sets the height of the rest once it has been laid out
                componentImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                LogCp.d(LOG_TAG, "Field: " + field.getName());
                                LogCp.d(LOG_TAG, "ImageView width: " + componentImageView.getWidth());
                                LogCp.d(LOG_TAG, "ImageView height: " + componentImageView.getHeight());
                                // Removed first, so the decode and resize run once rather than on
                                // every later layout pass.
                                componentImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                Bitmap bitmap = BitmapHelper.decodeFile(activity, activity.getImagePath(option.getFile().isEmpty() ? "m_nophoto.jpg" : "ico_" + option.getFile()), componentImageView.getWidth(), componentImageView.getHeight(), R.drawable.nofoto);
                                bitmap = BitmapHelper.scaleToFitWidth(bitmap, componentImageView.getWidth(), true);
                                componentImageView.setImageBitmap(bitmap);
                                setFirstOptionHeight(bitmap.getHeight(), gridLayout);
                            }
                        });
            }

        } else {
            // The remote path loads each option independently through Glide, with no height
            // matching.
            String imagePath = activity.getImagePath(option.getFile().isEmpty() ? "m_nophoto.jpg" : "ico_" + option.getFile());
            GlideApp.with(this).load(imagePath).into(componentImageView);
        }
    }

    /**
     * Child 0 is skipped because the layout listener has already sized it. Only ViewGroup children
     * hold an option image; the filler ImageViews added by setComponentSelectorSimpleRadioImage
     * fail the instanceof test and are left alone.
     */
    private void setFirstOptionHeight(int height, GridLayout gridLayout) {
        ImageView imageView;
        LogCp.d(LOG_TAG, "First option height: " + height);
        FieldOption option;
        for (int u = 0; u < gridLayout.getChildCount(); u++) {
            // Skip the first option, which already has its height
            if (u != 0) {
                // For each child on GridLayout get ImageView
                if (gridLayout.getChildAt(u) instanceof ViewGroup) {
                    imageView = ((ViewGroup) gridLayout.getChildAt(u)).findViewById(R.id.taskComponentRadioImageImage);
                    option = (FieldOption) imageView.getTag();      // we use tag because of componentImageView scope and global callback
                    Bitmap bitmap = BitmapHelper.decodeFile(activity, activity.getImagePath(option.getFile().isEmpty() ? "m_nophoto.jpg" : "ico_" + option.getFile()), imageView.getWidth(), imageView.getHeight(), R.drawable.nofoto);
                    bitmap = BitmapHelper.scaleToFitHeight(bitmap, height, true);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * One checkbox per option serves both single and multiple selectors. The value written is the
     * checkbox text, which is the option value. The required marker is set explicitly in both
     * directions here, and an explicit VISIBLE is set when the field is not hidden.
     */
    private void setComponentSelectorCheckboxes(Field field) {
        CheckBox checkBox;

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_selector, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        componentView.setVisibility(field.isHidden() ? View.GONE : View.VISIBLE);

        LinearLayout checkBoxGroup = componentView.findViewById(R.id.taskComponentSelectorCheckboxes);
        checkBoxGroup.setVisibility(View.VISIBLE);

        for (FieldOption fOption: field.getOptions()) {
            checkBox = new CheckBox(new ContextThemeWrapper(getActivity(), R.style.roundCheckBoxStyle), null, 0);
            activity.paintStateListDrawableRadio(checkBox, getResources().getDrawable(R.drawable.ic_radio_button_checked),
                    getResources().getDrawable(R.drawable.ic_radio_button_checked), getResources().getDrawable(R.drawable.ic_radio_button_normal),
                    profileColor, profileColor, profileColor);

            if (field.isMultiple()) {
                if (!(field.getValueOptions().isEmpty())) {
                    for (String vOption : field.getValueOptions()) {
                        if (vOption.equals(fOption.getValue())) {
                            checkBox.setSelected(true);
                            checkBox.setChecked(true);
                        }
                    }
                } else if (field.getDefaultValue().equals(fOption.getValue())) {
                    checkBox.setSelected(true);
                    checkBox.setChecked(true);
                    field.addValueOption(fOption.getValue());
                }

            } else {
                if (!(field.getValue().equals(""))) {
                    if (field.getValue().equals(fOption.getValue())) {
                        checkBox.setSelected(true);
                        checkBox.setChecked(true);
                    }
                } else {
                    if (field.getDefaultValue().equals(fOption.getValue())) {
                        checkBox.setSelected(true);
                        checkBox.setChecked(true);
                        field.setValue(fOption.getValue());
                    }
                }
            }
            checkBox.setText(fOption.getValue());
            checkBox.setGravity(Gravity.CENTER_VERTICAL);
            checkBox.setPadding(getResources().getDimensionPixelSize(R.dimen.task_checkbox_button_padding), getResources().getDimensionPixelSize(R.dimen.task_checkbox_button_padding),
                    getResources().getDimensionPixelSize(R.dimen.task_checkbox_button_padding), getResources().getDimensionPixelSize(R.dimen.task_checkbox_button_padding));
            checkBoxGroup.addView(checkBox);

            checkBox.setEnabled(isEditable);
            // CheckBox flips its checked state before the click listener runs, so the handler uses
            // the selected state, which only this code changes, to know the state before the
            // click. Unchecking removes the value; checking adds it, and in single mode first
            // clears every checkbox through resetCheckboxes.
            checkBox.setOnClickListener(v -> {
                CheckBox checkBoxClicked = (CheckBox) v;
                if (checkBoxClicked.isSelected()) {
                    checkBoxClicked.setSelected(false);
                    checkBoxClicked.setChecked(false);
                    if (field.isMultiple()) {
                        field.deleteValueOption(checkBoxClicked.getText().toString());
                    } else {
                        field.setValue("");
                    }
                } else {
                    if (field.isMultiple()) {
                        field.addValueOption(checkBoxClicked.getText().toString());
                    } else {
                        resetCheckboxes(checkBoxGroup);
                        field.setValue(checkBoxClicked.getText().toString());
                    }
                    checkBoxClicked.setSelected(true);
                    checkBoxClicked.setChecked(true);
                }
            });
        }

        TextView componentText = componentView.findViewById(R.id.taskComponentSelectorTextView);
        componentText.setText(field.getName());

        View required = componentView.findViewById(R.id.taskFormRequired);
        required.setVisibility(field.isRequired() ? View.VISIBLE : View.GONE);

        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    /**
     * Clears both the selected and the checked state, because the click handler in
     * setComponentSelectorCheckboxes relies on the selected state.
     */
    private void resetCheckboxes(ViewGroup checkboxesGroup) {
        CheckBox cb;
        for (int i = 0; i < checkboxesGroup.getChildCount(); i++) {
            View view = checkboxesGroup.getChildAt(i);
            if (view instanceof CheckBox) {
                cb = (CheckBox) view;
                cb.setSelected(false);
                cb.setChecked(false);
            }
        }
    }

    /**
     * Options show in a popup list anchored under the spinner row and as wide as it. Picking an
     * item sets both the row's text and the field value. Callers must supply at least one option,
     * which setComponentSelector guarantees before calling.
     */
    private void setComponentSelectorSimpleSpinner(final Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_selector, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        List<String> array = new ArrayList<>();
        for (FieldOption fOption: field.getOptions()) {
            array.add(fOption.getValue());
        }
        GenericArrayAdapter adapterList = new GenericArrayAdapter(getContext(), xmlSkin, array, 0);

        ViewGroup taskSpinnerLayout = componentView.findViewById(R.id.taskSpinnerLayout);

        taskSpinnerLayout.setEnabled(isEditable);
        taskSpinnerLayout.setOnClickListener(v -> {

            LinearLayout popUpXml = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.order_lists_spinner_drop_down_list, taskFormContainer.findViewById(R.id.PopUpView));
            RelativeLayout relativePin = componentView.findViewById(R.id.taskSpinnerLayout);
            // The popup is focusable (last argument true), and the transparent background makes
            // touches outside reach the touch interceptor.
            PopupWindow popupwindowsort = new PopupWindow(popUpXml, relativePin.getMeasuredWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            popupwindowsort.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));        // This one is important to dismiss the popup when clicking outside
            popupwindowsort.setTouchable(true);
            popupwindowsort.setOutsideTouchable(true);

            // ACTION_OUTSIDE dismisses the popup and consumes the event; every other touch passes
            // through to the list.
            popupwindowsort.setTouchInterceptor((touchedView, event) -> {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupwindowsort.dismiss();
                    return true;
                }
                return false;
            });

            popupwindowsort.setContentView(popUpXml);
            popupwindowsort.showAsDropDown(relativePin);

            ListView dropDownList = popUpXml.findViewById(R.id.orderListsSpinnerDropDownList);

            dropDownList.setAdapter(adapterList);

            dropDownList.setOnItemClickListener((parent, view, position, id) -> {
                String selected = (String) parent.getItemAtPosition(position);
                popupwindowsort.dismiss();
                TextView pin = relativePin.findViewById(R.id.pin);
                pin.setText(selected);
                field.setValue(selected);
            });
        });

        // The stored value is shown only if it matches an option. Otherwise a non-empty default
        // that matches is shown and stored. When neither a value nor a default is set, the first
        // option is shown and stored. A non-empty default that matches no option leaves both the
        // text and the value unchanged.
        if (field.getValue() != null && !field.getValue().equals("")) {
            for (FieldOption fOption : field.getOptions()) {
                if (fOption.getValue().equals(field.getValue())) {
                    TextView pinText = componentView.findViewById(R.id.pin);
                    pinText.setText(fOption.getValue());
                }
            }
        } else if (field.getDefaultValue() != null && !field.getDefaultValue().equals("")) {
            for (FieldOption fOption : field.getOptions()) {
                if (fOption.getValue().equals(field.getDefaultValue())) {
                    TextView pinText = componentView.findViewById(R.id.pin);
                    pinText.setText(fOption.getValue());
                    field.setValue(fOption.getValue());
                }
            }
        } else {        // Default first fOption
            TextView pinText = componentView.findViewById(R.id.pin);
            pinText.setText(field.getOptions().get(0).getValue());
            field.setValue(field.getOptions().get(0).getValue());
        }
        TextView componentText = componentView.findViewById(R.id.taskComponentSelectorTextView);
        componentText.setText(field.getName());

        View taskSpinnerWrapper = componentView.findViewById(R.id.taskSpinnerLayout);
        taskSpinnerWrapper.setVisibility(View.VISIBLE);

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    private void setComponentSelectorFamilies(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_selector, taskFormContainer, false);
        // The field id becomes the view id because it is the container id for the child fragment
        // added below.
        componentView.setId((int) field.getFieldId());
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);

        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        TextView componentText = componentView.findViewById(R.id.taskComponentSelectorTextView);
        componentText.setText(field.getName());
        componentView.setTag(field);

        // The view is added before the transaction is committed, so the container with this id is
        // already in the hierarchy when the fragment manager attaches the selector. The fragment
        // tag is the field id as a string.
        taskFormContainer.addView(componentView);

        // Build fragment container
        getChildFragmentManager().beginTransaction().add(componentView.getId(), FieldComponentSelectorFamiliesFr.newInstance(xmlSkin, field, isEditable), String.valueOf(field.getFieldId())).commit();
    }

    private void setComponentText(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_text, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        TextView componentText = componentView.findViewById(R.id.taskComponentTextTextView);
        componentText.setText(field.getName());

        EditText editText = componentView.findViewById(R.id.taskComponentTextEditText);

        // Numeric fields get the number input type; IBAN handling below replaces the usual watcher
        // regardless.
        if (field.isNumeric()) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // A stored value wins. Otherwise a non-null default is shown and copied into the field.
        // setText runs before any watcher is attached, so this initial fill does not trigger an
        // extra write.
        if (field.getValue() != null && !field.getValue().equals("")) {
            editText.setText(field.getValue());
        } else if (field.getDefaultValue() != null) {
            editText.setText(field.getDefaultValue());
            field.setValue(field.getDefaultValue());
        }

        editText.setEnabled(isEditable);

        // IBAN fields attach only the mask formatter, so typing does not update the Field.
        // reportEvent reads the EditText directly for IBAN fields instead.
        if (field.isIban()) {
            editText.addTextChangedListener(new MaskFormatter("AA99 %%%% %%%% %%%% %%%% %%%% %%%% %%%%", editText));
        } else {
            editText.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                // Keeps the field value equal to the trimmed text on every change.
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { field.setValue(s.toString().trim()); }
                @Override public void afterTextChanged(Editable s) {}
            });
        }

        setEditTextStyle(editText, false);

        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    /**
     * The field value is its own name when checked and "" when unchecked. A stored value counts as
     * checked only when it equals the name shown as the checkbox label. The summary turns this
     * into yes for any non-empty value and no for "".
     */
    private void setComponentCheckbox(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_checkbox, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        CheckBox checkBox = componentView.findViewById(R.id.taskFormCheckbox);
        checkBox.setText(field.getName());

        if (field.getValue() != null && !field.getValue().equals("")) {
            // Check if it comes selected from local
            if (checkBox.getText().toString().equals(field.getValue())) {
                checkBox.setChecked(true);
            }
        } else if (field.isDefaultChecked()) {
            // A default-checked field with no stored value is checked and immediately given its
            // name as value.
            checkBox.setChecked(true);
            field.setValue(field.getName());
        }

        checkBox.setEnabled(isEditable);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Field value is its name when it checkbox type
                field.setValue(field.getName());
            } else {
                field.setValue("");
            }
        });

        activity.paintStateListDrawableCheckBox(checkBox, getResources().getDrawable(R.drawable.ic_radio_button_checked),
                getResources().getDrawable(R.drawable.ic_radio_button_normal), profileColor);

        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    private void setComponentTextArea(Field field) {

        // Build layout from inflater
        View componentView = activity.getLayoutInflater().inflate(R.layout.task_form_component_text_area, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentView.findViewById(R.id.taskFormComponentIcon), activity);
        if (field.isHidden()) {
            componentView.setVisibility(View.GONE);
        }

        if (field.isRequired()) {
            View required = componentView.findViewById(R.id.taskFormRequired);
            required.setVisibility(View.VISIBLE);
        }

        TextView componentText = componentView.findViewById(R.id.taskComponentTextAreaTextView);
        componentText.setText(field.getName());

        EditText editText = componentView.findViewById(R.id.taskComponentTextAreaTextArea);
        // The enabled state set here is superseded a few lines below, where it also depends on
        // isEditable.
        editText.setEnabled(!field.isReadOnly());

        // Anything but a non-empty stored value is replaced by the default, both on screen and in
        // the field.
        if (field.getValue() != null && !field.getValue().equals("")) {
            editText.setText(field.getValue());
        } else {
            editText.setText(field.getDefaultValue());
            field.setValue(field.getDefaultValue());
        }

        editText.setEnabled(isEditable && !field.isReadOnly());
        // Attached after the initial setText, so only user edits write back, and they are trimmed.
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { field.setValue(s.toString().trim()); }
            @Override public void afterTextChanged(Editable s) {}
        });

        setEditTextStyle(editText, false);
        componentView.setTag(field);

        taskFormContainer.addView(componentView);
    }

    /**
     * Has no input. The display string chooses one of three looks in setComponentInfoStyle,
     * coloured from profileColor.
     */
    private void setComponentInfo(Field field) {

        // Build layout from inflater
        View componentInfoView = activity.getLayoutInflater().inflate(R.layout.task_form_component_information, taskFormContainer, false);
        field.setFieldIcon((ImageView) componentInfoView.findViewById(R.id.taskFormComponentIcon), activity);

        if (field.isHidden()) {
            componentInfoView.setVisibility(View.GONE);
        }

        componentInfoView.setTag(field);

        TextView componentText = componentInfoView.findViewById(R.id.taskComponentInformationTextView);
        componentText.setText(field.getName());

        setComponentInfoStyle(field, componentInfoView, profileColor);

        taskFormContainer.addView(componentInfoView);
    }

    /**
     * Copies stored results into the fields of every form in the list. A result matches when both
     * its form id and its field id match. Multiple fields take the result options, others take the
     * single result. Fields with no matching result keep their current value.
     */
    private void fillFieldResults() {
        for (FieldResult fResult : activeResponse.getFieldResults()) {
            for (TaskForm tForm : cpReportableObject.getTaskForms(initialTaskForm)) {
                for (Field field : tForm.getFields()) {
                    if (fResult.getTaskFormId() == tForm.getTaskFormId() && fResult.getFieldId() == field.getFieldId()) {
                        if (field.isMultiple()) {
                            field.setValueOptions(fResult.getResultOptions());
                        } else {
                            field.setValue(fResult.getResult());
                        }
                    }
                }
            }
        }
    }

    /**
     * Same matching as the overload above, restricted to one form. When several results match one
     * field, the last one applied wins.
     */
    private void fillFieldResults(TaskForm tForm) {
        for (Field field : tForm.getFields()) {
            for (FieldResult fResult : activeResponse.getFieldResults()) {
                if (fResult.getTaskFormId() == tForm.getTaskFormId() && fResult.getFieldId() == field.getFieldId()) {
                    if (field.isMultiple()) {
                        field.setValueOptions(fResult.getResultOptions());
                    } else {
                        field.setValue(fResult.getResult());
                    }
                }
            }
        }
    }

    private void initDateTimePicker(Field field) {
        // Starts from timestamp 0 and passes the field id, which comes back in updateDateTime to
        // find the component.
        DateTimePickerFragment dateTimePickerFragment = DateTimePickerFragment.newInstance(0L, field.getFieldId());
        dateTimePickerFragment.show(getChildFragmentManager(), "dateTimePickerFragment");
    }

    private void initDatePicker(Field field) {
        Bundle bundle = new Bundle();
        // The picker receives the field id, which comes back in updateDate. The time picker below
        // uses the key "TIMESTAMP" instead.
        bundle.putLong("timestamp", 0);
        bundle.putLong("fieldId", field.getFieldId());
        DialogFragment picker = new DatePickerFragment();
        picker.setArguments(bundle);
        picker.show(getChildFragmentManager(), "datePicker");
    }

    private void initTimePicker(Field field) {
        Bundle bundle = new Bundle();
        bundle.putLong("TIMESTAMP", 0);
        bundle.putLong("fieldId", field.getFieldId());
        DialogFragment picker = new TimePickerFragment();
        picker.setArguments(bundle);
        picker.show(getChildFragmentManager(), "timePicker");
    }

    // ---CLICK EVENTS
    @Override
    public void onClick(View view) {
        // The buttons are told apart by comparing view ids with the bound button fields.
        int id = view.getId();
        if (id == updateButton.getId()) {
            updateTaskEvent((Button) view);
        } else if (id == signButton.getId()) {
            signEvent();
        } else if (id == editButton.getId()) {
            editEvent();
        } else if (id == backButton.getId()) {
            backEvent();
        } else if (id == deleteButton.getId()) {
            deleteEvent();
        } else if (id == saveButton.getId()) {
            saveEvent();
        } else if (id == sendButton.getId()) {
            sendEvent();
        }
    }

    private void backEvent() {
        // The listener receives the current form and decides which form is the previous one.
        TaskForm tForm = cpReportableObject.getTaskForms(initialTaskForm).get(renderingTaskForm);
        listener.previousTaskForm(tForm);
    }

    /**
     * Used by the listener to store the id the response gets once it has been saved.
     */
    public void updateTaskStatusHistoryId(long taskStatusHistoryId) {
        LogCp.d(LOG_TAG, "Updating taskStatusHistory Id: " + taskStatusHistoryId);
        activeResponse.setTaskStatusHistoryId(taskStatusHistoryId);
    }

    /**
     * Writes the object's name into the header. It runs from onCreateView and again whenever
     * setActiveTask swaps the object.
     */
    private void fillTaskInfo() {
        if (cpReportableObject != null) {
            TextView title = taskFormHeader.findViewById(R.id.taskFormHeaderTextView);
            title.setText(cpReportableObject.getName());
        } else {
            LogCp.w(LOG_TAG, "Active Task is null!");
        }
    }

    private void updateTaskEvent(Button button) {
        // The label set by renderTaskForm or summaryTaskReport decides the action. The report name
        // or "next" reports the current form, and shows the summary only outside project tasks;
        // "send" sends the response. Any other label does nothing.
        if (cpReportableObject == null) {
            LogCp.w(LOG_TAG, "No active task");
            return;
        }
        if (button.getText().equals(cpReportableObject.getTaskForms(initialTaskForm).get(renderingTaskForm).getReportName()) || button.getText().equals(getString(R.string.next))) {
            reportEvent(!listener.isProjectTask());
        } else if (button.getText().equals(getString(R.string.send))){
            sendEvent();
        }
    }

    /**
     * Rebuilds the current form's results from its rendered components, then chooses what comes
     * next. Validation stops at the first failing field, with a toast and a red border; results
     * added for earlier fields stay in the response until the next report of this form deletes
     * them again. When several decision fields are set, the last one wins.
     */
    public void reportEvent(boolean summary) {

        LogCp.d(LOG_TAG, "Report event native!");

        // Get variables
        TaskForm tForm = cpReportableObject.getTaskForms(initialTaskForm).get(renderingTaskForm);

        if (activeResponse.getTaskStatusHistoryId() != 0) {
            LogCp.d(LOG_TAG, "Editing activeResponse results: " + activeResponse.getTaskStatusHistoryId());
        } else {
            LogCp.d(LOG_TAG, "Creating activeResponse results");
        }

        // Clearing this form's old results first means a repeated report replaces them instead of
        // adding duplicates.
        activeResponse.deleteFieldResults(tForm.getTaskFormId());

        // Get the values from the fields
        FieldResult fResult;
        Decision selectedDecision = null;
        for (int i = 0; i < taskFormContainer.getChildCount(); i++) {
            View v = taskFormContainer.getChildAt(i);
            Field f = (Field) v.getTag();
            fResult = new FieldResult();

            // Clear a previous error border
            if (f.getFieldComponentId() != 1) {
                // Every component except id 1 first gets its neutral border back, so an earlier
                // red border disappears once the field passes.
                errorBorder(v, false);
            }

            if (f.getFieldComponentId() == 12) {
                if (f.getFieldDecision() != null) {
                    selectedDecision = f.getFieldDecision();
                }
            }

            // Multiple selectors (id 3) store their option list and fail only when it is empty and
            // the field is required.
            if (f.isMultiple() && f.getFieldComponentId() == 3) {
                if (f.getValueOptions().isEmpty() && f.isRequired()) {
                    Toast.makeText(activity, getResources().getString(R.string.task_field_error) + " " + f.getName() + " " + getResources().getString(R.string.task_required_error), Toast.LENGTH_SHORT).show();
                    errorBorder(v, true);
                    return;
                }
                fResult.setResultOptions(f.getValueOptions());
            } else if (f.getFieldComponentId() == 12) {
                // Decision fields store the chosen decision's value; with no decision chosen they
                // fail only if required.
                if (f.getFieldDecision() != null) {
                    fResult.setResult(f.getFieldDecision().getValue());
                } else if (f.isRequired()) {
                    Toast.makeText(activity, getResources().getString(R.string.task_field_error) + " " + f.getName() + " " + getResources().getString(R.string.task_required_error), Toast.LENGTH_SHORT).show();
                    errorBorder(v, true);
                    return;
                }
            } else if (f.isIban()) {
                // IBAN fields are read from the EditText because their Field value is not kept up
                // to date. An empty optional IBAN is stored as "". A non-empty one must pass
                // IBAN.parse, whose exception takes the catch branch with the "incorrect" toast.
                try {
                    EditText textIban = v.findViewById(R.id.taskComponentTextEditText);
                    if (textIban.getText().toString().trim().equals("") && f.isRequired()) {
                        Toast.makeText(activity, getResources().getString(R.string.task_field_error) + " " + f.getName() + " " + getResources().getString(R.string.task_required_error), Toast.LENGTH_SHORT).show();
                        errorBorder(v, true);
                        return;
                    }
                    if (!textIban.getText().toString().trim().equals("")) {
                        IBAN.parse(textIban.getText().toString().trim());
                    }
                    fResult.setResult(textIban.getText().toString().trim());
                } catch (Exception e) {
                    LogCp.d(LOG_TAG, "Incorrect IBAN: " + e);
                    Toast.makeText(activity, getString(R.string.iban) + " " + getString(R.string.incorrect), Toast.LENGTH_SHORT).show();
                    errorBorder(v, true);
                    return;
                }
            } else if (!(f.getValue().equals("")) || !f.isRequired()) {
                fResult.setResult(f.getValue());
            } else {
                Toast.makeText(activity, getResources().getString(R.string.task_field_error) + " " + f.getName() + " " + getResources().getString(R.string.task_required_error), Toast.LENGTH_SHORT).show();
                errorBorder(v, true);
                return;
            }

            // Each result records the field, the form, the response's status history id and token,
            // the time, the user, and the component details that the summary needs later to redraw
            // it without the Field.
            fResult.setFieldId(f.getFieldId());
            fResult.setName(f.getName());
            fResult.setTaskFormId(tForm.getTaskFormId());
            fResult.setTaskStatusHistory(activeResponse.getTaskStatusHistoryId());
            fResult.setTaskStatusHistoryToken(activeResponse.getToken());
            fResult.setCreatedAt(AppUtils.todayTimestamp());
            fResult.setUserId(activity.getUserID());

            fResult.setComponentId(f.getFieldComponentId());
            fResult.setHidden(f.isHidden());
            fResult.setWithImages(f.isWithImages());
            fResult.setIban(f.isIban());
            fResult.setObjectRelated(f.getObjectRelated());
            fResult.setDisplay(f.getDisplay());

            activeResponse.addFieldResult(fResult);
        }

        // Decision types are tested in this order. New-order and home-catalog decisions save first
        // and navigate in setActiveResponse. New-task decisions record their action and show the
        // summary. Status decisions only show the summary. Any other type hands the decision to
        // the listener to open its task form.
        if (selectedDecision != null) {
            LogCp.d(LOG_TAG, "Task form with decision type: " + selectedDecision.getType());

            if (selectedDecision.isNewOrderType()) {
                LogCp.d(LOG_TAG, "New order decision");
                newOrderDecisionEvent();
            } else if (selectedDecision.isGoToHomeCatalogType()) {
                LogCp.d(LOG_TAG, "Go To home Catalog decision");
                goToHomeCatalogDecisionEvent();
            } else if (selectedDecision.isNewTaskType()) {
                LogCp.d(LOG_TAG, "New task decision - showing summary");
                decisionAction = "CreateNewTask";
                summaryEvent(false);
            } else if (selectedDecision.isNewTaskToUserType()) {
                LogCp.d(LOG_TAG, "New task to user decision - showing summary");
                decisionAction = "CreateNewTaskAndAssign";
                summaryEvent(false);
            } else if (selectedDecision.isStatusToInProgressType()) {
                LogCp.d(LOG_TAG, "Status to in progress decision - showing summary");
                summaryEvent(false);
            } else if (selectedDecision.isStatusToReportedType()) {
                LogCp.d(LOG_TAG, "Status to reported decision - showing summary");
                summaryEvent(false);
            } else { // continue flow with the decision's task form
                LogCp.d(LOG_TAG, "Task form decision - showing next task form: " + selectedDecision.getTaskFormId());
                decisionAction = "NO_DECISION_ACTION";
                // The back button is made visible before the listener moves on, so the user can
                // return from the decision's form.
                backButton.setVisibility(View.VISIBLE);
                listener.goToDecisionTaskForm(selectedDecision);
            }
        } else if (summary) {
            // Without a decision, outside project tasks the summary follows, while project tasks
            // let the listener advance.
            LogCp.d(LOG_TAG, "No decisions - showing summary");
            summaryEvent(false);
        } else {
            LogCp.d(LOG_TAG, "No decisions - Informing listener");
            listener.taskFormReported(tForm);
        }
    }

    /**
     * Replaces the whole background with a new drawable. The neutral case strokes in the
     * background colour at the same width, so the component keeps its size when the red border
     * comes and goes.
     */
    private void errorBorder(View v, boolean require) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.task_form_component_background));
        if (require) {
            drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.button_stroke_width), getResources().getColor(R.color.ab_red));
        } else {
            drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.button_stroke_width), getResources().getColor(R.color.task_form_component_background));
        }
        v.setBackground(drawable);
    }

    private void saveEvent() {
        LogCp.d(LOG_TAG, "Save event!");

        // Client reportables skip a plain save and are always sent.
        if (cpReportableObject.isReportableClient()) {
            // Client reportables are reported directly
            sendEvent();
        } else {
            listener.saveActiveResponse(activeResponse);
        }
    }

    public void sendEvent() {
        LogCp.d(LOG_TAG, "Send event!");

        // The listener supplies a position for the response, which is marked reported before
        // saving. performSend makes setActiveResponse ask for a transmission afterwards, and
        // transmissionCreated then finishes the send.
        activeResponse.setPosition(listener.getPositionForResponse());
        activeResponse.setReported(true);
        performSend = true;
        listener.saveActiveResponse(activeResponse);
    }

    public void editEvent() {
        LogCp.d(LOG_TAG, "Edit event!");

        // Only reported responses of client non-regular reports go through a save first. They are
        // unmarked as reported, and the edit resumes in transmissionCreated once the listener has
        // created the transmission. All other responses are edited at once.
        if (listener.isClientNotRegularReport() && activeResponse.isReported()) {
            activeResponse.setReported(false);

            // The edit continues once the transmission has been created
            performEdit = true;
            listener.saveActiveResponse(activeResponse);
        } else {
            continueEditEvent();
        }
    }

    /**
     * Re-renders the first form with its stored results and hides the summary buttons.
     * renderTaskForm shows the update button again.
     */
    private void continueEditEvent() {
        listener.resetTaskForms(cpReportableObject);
        updateTaskForm(cpReportableObject.getTaskForms(initialTaskForm).get(0));
        signButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    public void deleteEvent() {
        LogCp.d(LOG_TAG, "Delete event!");

        // Responses without a status history id are only discarded locally
        if (activeResponse.getStatusHistoryId(cpReportableObject) != 0) {
            // A response that has a status history id is removed through the listener. A response
            // without one is reset locally at once by responseDeleted.
            listener.deleteActiveResponse(activeResponse);
        } else {
            responseDeleted();
        }
    }

    /**
     * Does nothing while the fragment has no view. The form is replaced by a summary row for each
     * result. With showEmpty, the stored results appear in their own order. Otherwise they follow
     * the forms' field order, and results whose field id matches no field are left out. The shown
     * list then replaces the response's results, so anything left out is dropped from the
     * response.
     */
    public void summaryEvent(boolean showEmpty) {
        if (getView() != null) {
            LogCp.d(LOG_TAG, "Summary event!");
            taskFormContainer.removeAllViews();
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.task_summary, taskFormContainer, false);

            LinearLayout taskSummaryContainer = view.findViewById(R.id.summaryContainer);
            ArrayList<FieldResult> listFieldResults = new ArrayList<>();

            // Show the stored field results as they are
            if (showEmpty) {
                LogCp.d(LOG_TAG, "summaryEvent: Iterating over field results directly");
                for (FieldResult fResult : activeResponse.getFieldResults()) {
                    addSummaryFieldResult(taskSummaryContainer, listFieldResults, fResult);
                }
            } else {
                LogCp.d(LOG_TAG, "summaryEvent: Iterating over report flow: taks forms -> fields -> field results");
                for (TaskForm tForm: cpReportableObject.getTaskForms(initialTaskForm)) {
                    for (Field field: tForm.getFields()) {
                        // Show values
                        for (FieldResult fResult : activeResponse.getFieldResults()) {
                            if (field.getFieldId() == fResult.getFieldId()) {
                                addSummaryFieldResult(taskSummaryContainer, listFieldResults, fResult);
                            }
                        }
                    }
                }
            }
            taskFormContainer.addView(view);

            activity.setTextViewStyles(taskFormContainer, getResources().getColor(R.color.task_main_color));

            // From here on the response holds exactly the results shown in the summary.
            activeResponse.setFieldResults(listFieldResults);

            updateButton.setVisibility(View.GONE);
            signButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);

            if (activeResponse.isReported()) {
                sendButton.setVisibility(View.GONE);
                // Reported responses offer delete and edit only for client non-regular reports,
                // and never save or send.
                deleteButton.setVisibility(listener.isClientNotRegularReport() ? View.VISIBLE : View.GONE);
                saveButton.setVisibility(View.GONE);
                editButton.setVisibility(listener.isClientNotRegularReport() ? View.VISIBLE : View.GONE);
            } else {
                // Unreported responses offer send except for client reportables, plus delete,
                // edit, and save when showSaveButtonOnSummary is set.
                sendButton.setVisibility(cpReportableObject.isReportableClient() ? View.GONE : View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                if (showSaveButtonOnSummary) {
                    saveButton.setVisibility(View.VISIBLE);
                }
                editButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addSummaryFieldResult(LinearLayout taskSummaryContainer, List<FieldResult> listFieldResults, FieldResult fResult) {
        // Every result goes into the list, including hidden ones; hiding only affects the row on
        // screen.
        listFieldResults.add(fResult);
        LayoutInflater inflater = activity.getLayoutInflater();
        View inflaterView = inflater.inflate(R.layout.task_summary_result, taskSummaryContainer, false);
        if (fResult.isHidden()) {
            inflaterView.setVisibility(View.GONE);
        }
        TextView name = inflaterView.findViewById(R.id.fieldResultName);
        TextView result = inflaterView.findViewById(R.id.fieldResultResult);
        View lowerDivider = inflaterView.findViewById(R.id.taskSummaryResultDivider);

        // Rows are drawn by component id: 1 as a styled information band; 16, 13 and 9 as
        // pictures; 4 as yes or no; 3 with families through the families lookup; 18 and 19 as
        // formatted time; anything else as text, with multiple options joined by ", ".
        if (fResult.getComponentId() == 1) {
            TextView componentText = inflaterView.findViewById(R.id.taskComponentInformationTextView);
            componentText.setText(fResult.getName());
            View infoView = inflaterView.findViewById(R.id.fieldResultInfo);
            infoView.setVisibility(View.VISIBLE);
            setComponentInfoStyle(fResult, inflaterView.findViewById(R.id.fieldResultInfo), profileColor);
            View res = inflaterView.findViewById(R.id.resultLayout);
            res.setVisibility(View.GONE);
        } else if (fResult.getComponentId() == 16 ||
                fResult.getComponentId() == 13 ||
                fResult.getComponentId() == 9) {
            // Draw, image and signature results
            LinearLayout fieldResultImageLayout = inflaterView.findViewById(R.id.fieldResultImageLayout);
            ImageView fieldResultImage = fieldResultImageLayout.findViewById(R.id.fieldResultImage);
            fieldResultImageLayout.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            lowerDivider.setVisibility(View.GONE);
            TextView fieldName = fieldResultImageLayout.findViewById(R.id.fieldResultImageName);
            fieldName.setText(fResult.getName());
            if (fResult.getComponentId() == 16) {
                // Drawings load through getImagePath with caching off, like the draw component.
                // Images and signatures go through getPhotoLocation.
                setImageDrawBitmap(fieldResultImage, activity.getImagePath(fResult.getResult()));
            } else {
                setImageBitmap(fieldResultImage, fResult.getResult());
            }
        } else if (fResult.getComponentId() == 4) {
            name.setText(fResult.getName());
            result.setText(fResult.getResult().equals("") ? getResources().getString(R.string.no) : getResources().getString(R.string.yes));
            result.setVisibility(View.VISIBLE);
            lowerDivider.setVisibility(View.VISIBLE);
        } else if (fResult.getComponentId() == 3 && fResult.getObjectRelated().equalsIgnoreCase("families")) {
            summaryFieldComponentSelectorFamilies(fResult, name, inflaterView, lowerDivider, result);
        } else if (fResult.getComponentId() == 18 || fResult.getComponentId() == 19) {
            summaryFieldComponentTime(fResult, name, inflaterView, lowerDivider, result);
        } else {
            name.setText(fResult.getName());
            inflaterView.findViewById(R.id.fieldResultResult).setVisibility(View.VISIBLE);

            lowerDivider.setVisibility(View.VISIBLE);
            if (fResult.isMultiple()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < fResult.getResultOptions().size(); i++) {
                    String fOption = fResult.getResultOptions().get(i);
                    if (i == 0) {
                        sb.append(fOption);
                    } else {
                        sb.append(", ");
                        sb.append(fOption);
                    }
                }
                result.setText(sb.toString());
            } else {
                result.setText(fResult.getResult());
            }
        }
        taskSummaryContainer.addView(inflaterView);
    }

    /**
     * A multiple time result is summed before formatting; for example, options "30" and "45" give
     * 75, shown as "1:15 h.". Id 18 shows "0" as blank, while id 19 shows "0 min.".
     */
    private void summaryFieldComponentTime(FieldResult fResult, TextView name, View inflaterView, View lowerDivider, TextView result) {
        name.setText(fResult.getName());
        inflaterView.findViewById(R.id.fieldResultResult).setVisibility(View.VISIBLE);
        lowerDivider.setVisibility(View.VISIBLE);
        if (fResult.isMultiple()) {
            int minutes = 0;
            for (int i = 0; i < fResult.getResultOptions().size(); i++) {
                minutes += AppUtils.parseInt(fResult.getResultOptions().get(i));
            }
            result.setText(timeToComponentTimeString(String.valueOf(minutes), fResult.getComponentId()));
        } else {
            result.setText(timeToComponentTimeString(fResult.getResult(), fResult.getComponentId()));
        }
    }

    /**
     * Family ids are resolved to names within the main family tree held by the GlobalState
     * application object. Each id is parsed with Integer.valueOf. A single empty result leaves the
     * text blank, and multiple names are joined with ", ".
     */
    private void summaryFieldComponentSelectorFamilies(FieldResult fResult, TextView name, View inflaterView, View lowerDivider, TextView result) {
        name.setText(fResult.getName());
        inflaterView.findViewById(R.id.fieldResultResult).setVisibility(View.VISIBLE);
        lowerDivider.setVisibility(View.VISIBLE);

        List<String> familiesChecked = new ArrayList<>();

        Family mainFamily = FamilyParser.parseParentFamilyFromObjCategories(((GlobalState) activity.getApplicationContext()).getMainFamilies(), true);

        if (!fResult.isMultiple() && !fResult.getResult().isEmpty()) {
            Family family = mainFamily.getFamilyRecursive(Integer.valueOf(fResult.getResult()), mainFamily.getSubFamilies());
            String familyName = family.getName();
            familiesChecked.add(familyName);
        } else if (fResult.isMultiple()) {
            for (String familyId : fResult.getResultOptions()) {
                Family family = mainFamily.getFamilyRecursive(Integer.valueOf(familyId), mainFamily.getSubFamilies());
                String familyName = family.getName();
                familiesChecked.add(familyName);
            }
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < familiesChecked.size(); i++) {
            String fOption = familiesChecked.get(i);
            if (i == 0) {
                sb.append(fOption);
            } else {
                sb.append(", ");
                sb.append(fOption);
            }
        }
        result.setText(sb.toString());
    }

    public void signEvent() {
        LogCp.d(LOG_TAG, "Sign event!");
    }

    /**
     * Sets the buttons for a summary. Unreported responses get the "send" label, which
     * updateTaskEvent turns into sendEvent. The sign button appears only when the object requires
     * a signature, labelled "see sign" once the response is reported or signed.
     */
    public void summaryTaskReport() {
        if (activeResponse.isReported()) {
            LogCp.d(LOG_TAG, "Showing summary of a reported response");
            updateButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            if (cpReportableObject.isSign()) {
                signButton.setVisibility(View.VISIBLE);
                signButton.setText(getString(R.string.see_sign));
            } else {
                signButton.setVisibility(View.GONE);
            }
        } else {
            LogCp.d(LOG_TAG, "Showing summary of a NON reported response");
            updateButton.setText(getString(R.string.send));
            editButton.setVisibility(View.VISIBLE);
            if (cpReportableObject.isSign()) {
                signButton.setVisibility(View.VISIBLE);
                if (activeResponse != null) {
                    if (activeResponse.isSigned()) {
                        signButton.setText(getString(R.string.see_sign));
                    }
                }
            } else {
                signButton.setVisibility(View.GONE);
            }
        }
    }

    // ---BITMAP HANDLING
    private void setImageDrawBitmap(ImageView componentImageView, String photo) {
        // A failed load shows the draw background resource instead.
        GlideApp
                .with(this)
                .load(photo)
                .diskCacheStrategy(DiskCacheStrategy.NONE)            // for image changes, we don't cache because image is edited after being loaded
                .skipMemoryCache(true)
                .error(R.drawable.draw_background)
                .into(componentImageView);
    }

    private void setImageBitmap (ImageView componentImageView, String photo) {
        // The activity builds the path from the stored name, with "m_nophoto.jpg" as the fallback
        // name. A failed load shows the empty-photo drawable.
        String basePath = activity.getPhotoLocation(photo, "", "m_nophoto.jpg");
        GlideApp
                .with(this)
                .load(basePath)
                .error(R.drawable.ic_empty_photo)
                .into(componentImageView);
    }

    public void transmissionCreated() {
        // Clears whichever pending flag it acts on. A pending send takes precedence over a pending
        // edit. After a send, only objects that are neither regular nor recurrent have their
        // status moved to reported through the listener.
        if (performSend) {
            performSend = false;
            LogCp.d(LOG_TAG, "Transmission created, updating task and sending to server...");
            if (!cpReportableObject.isRegular() && !cpReportableObject.isRecurrent()) {
                // Non regular reportables update their status here
                listener.updateTaskStatusToReported(cpReportableObject);
            }
        } else if (performEdit) {
            performEdit = false;
            continueEditEvent();
        }
    }

    public void taskSaved() {
        LogCp.d(LOG_TAG, "Task saved!");
        listener.taskSaved();
    }

    /**
     * Starts over with a new empty response, built with the same arguments as in onCreate. The
     * field values of every form are cleared before the first form is rendered, so nothing from
     * the deleted response shows; then the summary buttons are hidden.
     */
    public void responseDeleted() {
        LogCp.d(LOG_TAG, "Response deleted!");

        // Get a new activeResponse
        activeResponse = new Response(activity, cpReportableObject, initialTaskForm, 3, listener.getPositionForResponse());

        clearFieldValues();
        listener.resetTaskForms(cpReportableObject);
        updateTaskForm(cpReportableObject.getTaskForms(initialTaskForm).get(0));

        signButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Multiple fields get a new empty list, others "", and every field loses its decision, so the
     * next render falls back to defaults.
     */
    private void clearFieldValues() {
        for (TaskForm tForm: cpReportableObject.getTaskForms(initialTaskForm)) {
            for (Field field: tForm.getFields()) {
                if (field.isMultiple()) {
                    field.setValueOptions(new ArrayList<>());
                } else {
                    field.setValue("");
                }
                field.setFieldDecision(null);
            }
        }
    }

    /**
     * Deselects every child, which is how the time and score grids keep a single selected cell.
     */
    private void resetGridLayout(ViewGroup gridLayout) {
        for (int j = 0; j < gridLayout.getChildCount(); j++) {
            View v = gridLayout.getChildAt(j);
            v.setSelected(false);
        }
    }

    // ---DECISIONS
    private void newOrderDecisionEvent() {
        // The action is recorded before the save, because setActiveResponse reads it when the
        // listener calls back.
        decisionAction = "NEW_ORDER";
        listener.saveActiveResponse(activeResponse);
    }

    private void goToHomeCatalogDecisionEvent() {
        decisionAction = "GotoHomeCatalog";
        listener.saveActiveResponse(activeResponse);
    }

    public CpReportableObject getActiveTask() {
        return cpReportableObject;
    }

    /**
     * Swaps the object and refreshes the header title only; the rendered fields are not rebuilt.
     */
    public void setActiveTask(CpReportableObject task) {
        LogCp.d(LOG_TAG, "Setting active task...");
        cpReportableObject = task;
        fillTaskInfo();
    }

    public void setActiveResponse(Response response) {
        LogCp.d(LOG_TAG, "Setting active response...");
        // The listener's call-back after a save. A pending send or edit asks for a transmission,
        // which later leads to transmissionCreated. Otherwise a new-order or home-catalog action
        // is consumed, reset to "NO_DECISION_ACTION", and the matching navigation is started.
        activeResponse = response;
        if (performSend || performEdit) {
            LogCp.d(LOG_TAG, "Creating transmission...");
            listener.createActiveResponseTransmission();
        } else if (decisionAction.equals("NEW_ORDER")) {
            decisionAction = "NO_DECISION_ACTION";
            listener.goToDecisionNewOrder();
        } else if (decisionAction.equals("GotoHomeCatalog")) {
            decisionAction = "NO_DECISION_ACTION";
            listener.goToDecisionHomeCatalog();
        }
    }

    public String getDecisionAction() {
        return decisionAction;
    }

    @Override
    public void cancelDate() {
    }

    @Override
    public void updateDate(String date, long timestamp) {
    }

    @Override
    public void resetDate() {
    }

    @Override
    public void cancelTime() {
    }

    @Override
    public void updateTime(String time, long timestamp) {
    }

    /**
     * The field id doubles as the date component's view id, so the view and its Field tag are
     * found through it. The fragment must still have a view when the picker returns.
     */
    @Override
    public void updateDate(String date, long timestamp, long fieldId) {
        ((TextView) getView().findViewById((int) fieldId).findViewById(R.id.taskComponentDateTextView)).setText(date);
        Field field = (Field) getView().findViewById((int) fieldId).getTag();
        field.setValue(date);
    }

    @Override
    public void updateTime(String time, long timestamp, long fieldId) {
        ((TextView) getView().findViewById((int) fieldId).findViewById(R.id.taskComponentDateTextView)).setText(time);
        Field field = (Field) getView().findViewById((int) fieldId).getTag();
        field.setValue(time);
    }

    @Override
    public void updateDateTime(String dateTime, long timestamp, long fieldId) {
        ((TextView) getView().findViewById((int) fieldId).findViewById(R.id.taskComponentDateTextView)).setText(dateTime);
        Field field = (Field) getView().findViewById((int) fieldId).getTag();
        field.setValue(dateTime);
    }

    @Override
    public void drawDone(Bitmap bitmap, String path) {
        ((TextView) getView().findViewById((int) activeFieldId).findViewById(R.id.taskComponentDrawText)).setText(path);
        // The drawn file is shown through getImagePath with caching off, and its path is written
        // both to the text view and to the field.
        setImageDrawBitmap((ImageView) getView().findViewById((int) activeFieldId).findViewById(R.id.taskComponentDrawImage), activity.getImagePath(path));
        Field field = (Field) getView().findViewById((int) activeFieldId).getTag();
        field.setValue(path);
    }

    // ---PickupPhotoFragment Methods
    private void openPickupPhotoFragment(Field field) {
        // Recorded so that pickupPhotoDone knows which component to refresh.
        activeFieldId = field.getFieldId();
        photoFragment = PickupPhotoFragment.newInstance(xmlSkin, field, PickupPhotoFragment.OPEN_DEFAULT_NONE);
        photoFragment.show(getChildFragmentManager().beginTransaction(), "pickupPhotoFragment");
    }

    @Override
    public void closePickupPhotoFragment() {
    }

    @Override
    public void pickupPhotoDone() {
        // The picture is reloaded from field.getPhoto() of the Field tagged on the component
        // matching activeFieldId.
        Field field = (Field) getView().findViewById((int) activeFieldId).getTag();
        setImageBitmap((ImageView) getView().findViewById((int) activeFieldId).findViewById(R.id.taskComponentImageView), field.getPhoto());
    }

    public void permissionGranted(String permission) {
        // The result is forwarded only while the photo dialog is visible; otherwise it is ignored.
        if (photoFragment != null && photoFragment.isVisible()) {
            photoFragment.permissionGranted(permission);
        }
    }

    private void openSignatureFragment(Field field) {
        activeFieldId = field.getFieldId();
        // The current value is passed in along with the field id, and activeFieldId marks which
        // component signatureDone must refresh.
        signatureFragment = SignatureFragment.newInstance(xmlSkin, field.getFieldId(), field.getValue(), true);
        signatureFragment.show(getChildFragmentManager().beginTransaction(), "SignatureFragment");
    }

    @Override
    public void signatureDone(String path) {
        // The new path is stored before reloading, and the dialog is dismissed from here once the
        // image is refreshed.
        Field field = (Field) getView().findViewById((int) activeFieldId).getTag();
        field.setValue(path);
        setImageBitmap((ImageView) getView().findViewById((int) activeFieldId).findViewById(R.id.taskComponentImageView), field.getPhoto());
        signatureFragment.dismiss();
    }

    /**
     * Both requests from child fragments are passed straight to this fragment's listener.
     */
    @Override
    public void executeAsyncTask(Fragment fragment, String taskType, boolean showTaskLargeLayout) {
        listener.executeAsyncTask(fragment, taskType, showTaskLargeLayout);
    }

    @Override
    public ClientObject getClientObject() {
        return listener.getClientObject();
    }

    /**
     * A multiple field takes the whole list, while a single field takes the first entry or "" when
     * the list is empty. The text shown uses the same format as setComponentSelectorOrder: entries
     * joined with ", ", or "-" when there are none.
     */
    @Override
    public void saveSelectedOrders(List<String> selectedOrders) {

        Field field = (Field) getView().findViewById((int) activeFieldId).getTag();
        if (field.isMultiple()) {
            field.setValueOptions(selectedOrders);
        } else {
            if (!selectedOrders.isEmpty()) {
                field.setValue(selectedOrders.get(0));
            } else {
                field.setValue("");
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedOrders.size(); i++) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(selectedOrders.get(i));
        }
        if (selectedOrders.isEmpty()) {
            sb.append("-");
        }
        TextView selectorResult = getView().findViewById((int) activeFieldId).findViewById(R.id.taskComponentSelectorResult);
        selectorResult.setText(sb.toString());
    }

    /**
     * Serves both live components and summary rows, so the object is either a Field or, in every
     * other case, cast to FieldResult. "h2" gives a background tinted at 0.2 alpha with coloured
     * text, "h3" gives black with white text, and anything else gives a solid colour with white
     * text. Matching ignores case.
     */
    public void setComponentInfoStyle(BrasaRexObject object, View componentInfoView, int color) {

        String display;
        if (object instanceof Field) {
            display = ((Field) object).getDisplay();
        } else {
            display = ((FieldResult) object).getDisplay();
        }

        TextView componentText = componentInfoView.findViewById(R.id.taskComponentInformationTextView);
        ViewGroup titleLayout = componentInfoView.findViewById(R.id.taskComponentInformationLayout);
        if (display.equalsIgnoreCase("h2")) {
            componentInfoView.setBackgroundColor(AppUtils.getColorWithAlphaFactor(color, 0.2f));
            componentText.setTextColor(color);
            componentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.task_component_info_text_size_h2));
            titleLayout.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.task_component_padding_horizontal),
                    activity.getResources().getDimensionPixelSize(R.dimen.task_component_info_padding_vertical_h2),
                    activity.getResources().getDimensionPixelSize(R.dimen.task_component_padding_horizontal),
                    activity.getResources().getDimensionPixelSize(R.dimen.task_component_info_padding_vertical_h2));
        } else if (display.equalsIgnoreCase("h3")) {
            componentInfoView.setBackgroundColor(activity.getResources().getColor(R.color.black));
            componentText.setTextColor(activity.getResources().getColor(R.color.white));
            componentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.task_component_info_text_size_h3));
            titleLayout.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.task_component_padding_horizontal),
                    activity.getResources().getDimensionPixelSize(R.dimen.task_component_info_padding_vertical_h3),
                    activity.getResources().getDimensionPixelSize(R.dimen.task_component_padding_horizontal),
                    activity.getResources().getDimensionPixelSize(R.dimen.task_component_info_padding_vertical_h3));
        } else {
            componentInfoView.setBackgroundColor(color);
            componentText.setTextColor(activity.getResources().getColor(R.color.white));
            componentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.task_component_info_text_size_h1));
            titleLayout.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.task_component_padding_horizontal),
                    activity.getResources().getDimensionPixelSize(R.dimen.task_component_info_padding_vertical_h1),
                    activity.getResources().getDimensionPixelSize(R.dimen.task_component_padding_horizontal),
                    activity.getResources().getDimensionPixelSize(R.dimen.task_component_info_padding_vertical_h1));
        }
    }

    // ---STYLES
    private void setStyleFromXmlSkin() {
        // The header and footer texts are styled by the activity, and the buttons are styled
        // individually in setButtonsStyle.
        activity.setTextViewStyles(taskFormHeader, true);
        activity.setTextViewStyles(taskFormFooter, false);
        setButtonsStyle();
    }

    private void setButtonsStyle() {
        // The delete button uses setButtonStyle; the others listed here use setButtonStyleProfile.
        setButtonStyleProfile(editButton);
        setButtonStyleProfile(backButton);
        setButtonStyleProfile(signButton);
        setButtonStyleProfile(saveButton);
        setButtonStyleProfile(updateButton);
        setButtonStyle(deleteButton);
    }

    private void setColors() {
        // An empty skin colour falls back to the client colours from resources; otherwise the
        // disabled colour is derived from the skin colour string.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }
    }

    private void setButtonStyle(Button button) {
        // ---> Initial Button Style <---

        // Background Drawable
        Drawable shape = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        // setButtonStyle and setButtonStyleProfile build the same three shapes, but pass them to
        // setStateListDrawable in a different order, and the text colours to setColorListState in
        // a different order too. Swapping those arguments changes which state gets which look.
        Drawable shapePressed = activity.createDrawableButton(profileColor, profileColor);
        Drawable shapeDisable = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);

        // Background state list drawable
        Drawable shapeDrawable = activity.setStateListDrawable(shapePressed, shape, shapePressed, shapeDisable);

        // Text Color state list
        int textColorPressed = getResources().getColor(R.color.white);
        int textColorNormal = profileColor;
        int textColorDisable = disabledColor;
        int textColorSelected = getResources().getColor(R.color.white);
        ColorStateList csl = activity.setColorListState(textColorPressed, textColorNormal, textColorSelected, textColorDisable);

        // Apply styles
        button.setBackground(shapeDrawable);
        button.setTextColor(csl);
    }

    private void setButtonStyleProfile(Button button) {
        // ---> Initial Button Style <---

        // Background Drawable
        Drawable shapePressed = activity.createDrawableButton(profileColor, profileColor);
        Drawable shape = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable shapeDisable = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);

        // Background state list drawable
        Drawable shapeDrawable = activity.setStateListDrawable(shape, shapePressed, shape, shapeDisable);

        // Text Color state list
        int textColorNormal = profileColor;
        int textColorPressed = getResources().getColor(R.color.white);
        int textColorDisable = disabledColor;
        int textColorSelected = profileColor;
        ColorStateList csl = activity.setColorListState(textColorNormal, textColorPressed, textColorSelected, textColorDisable);

        // Apply styles
        button.setBackground(shapeDrawable);
        button.setTextColor(csl);
    }

    private void setDateStyle(View taskComponentView) {

        View dateLayout = taskComponentView.findViewById(R.id.taskComponentDateButton);

        // ---> Initial Button Style <---
        StateListDrawable stateListDrawable = (StateListDrawable) dateLayout.getBackground();
        // Assumes the layout gives the date button a StateListDrawable with at least four
        // GradientDrawable children. The first three are painted with disabledColor and the fourth
        // with profileColor.
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        Drawable[] drawableItems = drawableContainerState.getChildren();
        ((GradientDrawable) drawableItems[0]).setColor(disabledColor);
        ((GradientDrawable) drawableItems[1]).setColor(disabledColor);
        ((GradientDrawable) drawableItems[2]).setColor(disabledColor);
        ((GradientDrawable) drawableItems[3]).setColor(profileColor);

        // Edit text style
        EditText textComponentDate = taskComponentView.findViewById(R.id.taskComponentDateTextView);
        // Squared corners on one side let the date text join its button.
        setEditTextStyle(textComponentDate, true);
    }

    private void setEditTextStyle(EditText editText, boolean squaredRightCorners) {

        // With squaredRightCorners, the two middle radii passed to createDrawableButton become 0,
        // while the other two keep the button corner radius.
        float sqrRight = squaredRightCorners ? 0f : getResources().getDimension(R.dimen.button_corner_radius);
        float allCorners = getResources().getDimension(R.dimen.button_corner_radius);

        // Background Drawable
        Drawable shape = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.stroke_background_color), allCorners, sqrRight, sqrRight, allCorners);
        Drawable shapePressed = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor, allCorners, sqrRight, sqrRight, allCorners);
        Drawable shapeError = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.ab_red), allCorners, sqrRight, sqrRight, allCorners);

        // Background state list drawable
        activity.paintStateEditText(editText, shapePressed, shape, shapeError);

        // Edit text color
        editText.setHighlightColor(disabledColor);

        // Drawables color
        activity.setEditTextDrawablesColor(editText, profileColor);
    }

    private void setScoreStyle(TextView scoreText, View scoreStepView, int itemCount, int size) {

        // Layout params
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) scoreStepView.getLayoutParams();
        // A width of 0 with weight 1 lets the five score cells share the row evenly.
        params.width = 0;
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        // Add margin at the bottom
        float f = (float) size / SCORE_COLUMN_COUNT;
        // positions is the index below which cells get a bottom margin. For 7 options, f is 1.4,
        // and 1.4 % 5 is not 0, so positions is 1 * 5 = 5: cells 0 to 4 get the margin and cells 5
        // and 6 do not.
        int positions = f % SCORE_COLUMN_COUNT == 0 ? ((int) f) * SCORE_COLUMN_COUNT - SCORE_COLUMN_COUNT : ((int) f) * SCORE_COLUMN_COUNT;
        if (itemCount < positions) {
            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.task_component_score_margin_bottom));
        }
        params.setGravity(Gravity.FILL);

        // Background Drawable
        Drawable shape = activity.createOvalDrawable(activity.getResources().getColor(android.R.color.transparent), profileColor, R.dimen.button_stroke_width);
        // The pressed, checked and disabled shapes are the same filled oval; only the normal state
        // is an outlined oval.
        Drawable shapePressed = activity.createOvalDrawable(profileColor, profileColor, 0);
        Drawable shapeDrawable = activity.createOvalDrawable(profileColor, profileColor, 0);
        Drawable shapeDisable = activity.createOvalDrawable(profileColor, profileColor, 0);

        // Text Color state list
        int textColorPressed = Color.WHITE;
        int textColorNormal = profileColor;
        int textColorDisable = disabledColor;
        int textColorSelected = Color.WHITE;
        ColorStateList csl = activity.setColorListState(textColorPressed, textColorNormal, textColorSelected, textColorDisable);

        // Apply styles
        scoreText.setBackground(activity.setStateListDrawable(shapeDrawable, shape, shapePressed, shapeDisable));
        scoreText.setTextColor(csl);

        scoreStepView.setLayoutParams(params);
    }

    private void setTimeStyle(TextView scoreText, View scoreStepView, int itemCount, int size) {

        // Layout params
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) scoreStepView.getLayoutParams();
        params.width = 0;
        // Same layout rule as setScoreStyle, with three columns. For 5 options, f is about 1.67,
        // so positions is 3: cells 0 to 2 get the bottom margin.
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        // Add margin at the bottom
        float f = (float) size / TIME_COLUMN_COUNT;
        int positions = f % TIME_COLUMN_COUNT == 0 ? ((int) f) * TIME_COLUMN_COUNT - TIME_COLUMN_COUNT : ((int) f) * TIME_COLUMN_COUNT;
        if (itemCount < positions) {
            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.task_component_score_margin_bottom));
        }
        params.setGravity(Gravity.FILL);

        // Text Color state list
        int textColorPressed = Color.BLACK;
        int textColorNormal = profileColor;
        int textColorDisable = disabledColor;
        int textColorSelected = profileColor;
        // Only the text colour is themed here; the cell background comes from the inflated layout.
        ColorStateList csl = activity.setColorListState(textColorNormal, textColorPressed, textColorSelected, textColorDisable);

        // Apply styles
        scoreText.setTextColor(csl);

        scoreStepView.setLayoutParams(params);
    }

    private void setComponentTimeStyle(View view) {
        View clearButton = view.findViewById(R.id.taskFormTimeClearButton);
        // The clear button gets its background and text colours from the profile colour, and the
        // disabled colour when it cannot be used.
        Drawable shape = activity.createDrawableButton(profileColor, profileColor);
        Drawable shapePressed = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable shapeSelected = activity.createDrawableButton(profileColor, profileColor);
        Drawable shapeDisable = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);
        clearButton.setBackground(activity.setStateListDrawable(shape, shapePressed, shapeSelected, shapeDisable));
        Button clearButton1 = view.findViewById(R.id.taskFormTimeClearButton);
        ColorStateList colorStateList = activity.setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor);
        clearButton1.setTextColor(colorStateList);
    }

    // Forwards order search data to the selection orders list when it is shown
    public void setTotalSearchResults(int totalSearchResults) {
        // Data is forwarded only while the order list is added; otherwise it is dropped.
        if (selectionOrdersListFragment != null && selectionOrdersListFragment.isAdded()) {
            selectionOrdersListFragment.setTotalSearchResults(totalSearchResults);
        }
    }

    public void setOrders(List<BrasaRexObject> orderList, List<BrasaRexObject> orderHeaderList, Map<String, Double> currency, String dateFrom, String dateUntil) {
        if (selectionOrdersListFragment != null && selectionOrdersListFragment.isAdded()) {
            selectionOrdersListFragment.setOrders(orderList, orderHeaderList, currency, dateFrom, dateUntil);
        }
    }

    /**
     * Implemented by the parent fragment or the host activity, as resolved in onAttach. sendEvent,
     * editEvent and the decision events set their pending flag or action before calling
     * saveActiveResponse; the follow-up runs only when setActiveResponse is called afterwards.
     */
    public interface TaskFormNativeFragmentListener {
        void updateTaskStatusToReported(CpReportableObject cpReportableObject);
        void createActiveResponseTransmission();
        void saveActiveResponse(Response response);
        void deleteActiveResponse(Response response);
        void taskFormReported(TaskForm taskForm);
        void resetTaskForms(CpReportableObject cpReportableObject);
        void previousTaskForm(TaskForm taskForm);
        boolean showBackButton(TaskForm taskForm);
        void initTaskFormsForReport(CpReportableObject cpReportableObject);
        void goToDecisionTaskForm(Decision decision);
        void goToDecisionNewOrder();
        void goToDecisionHomeCatalog();
        void taskSaved();
        boolean isProjectTask();
        boolean isClientNotRegularReport();
        void newResponseCreated(Response response);
        ClientObject getClientObject();
        void executeAsyncTask(String task);
        void executeAsyncTask(Fragment fragment, String taskType, boolean showTaskLargeLayout);
        /**
         * Supplies the position stored on new responses and on responses that are about to be
         * sent.
         */
        String getPositionForResponse();
    }
}

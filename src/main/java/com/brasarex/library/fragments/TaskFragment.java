/*
 * Shows one Task and lets the user edit it, either as a centered popup dialog or embedded in a
 * host screen. newInstance packs the task, skin, form list and display flags into the arguments,
 * and onCreate reads them back over defaults set in onAttach. onCreateView wires every clickable
 * view to the shared onClick dispatcher and attaches text watchers that write each edit straight
 * into activeTask; onActivityCreated then fills the fields and decides which parts stay editable.
 * Saving, reporting, assignment, map display and order selection go to the host through
 * TaskFragmentListener, which answers through taskSaved, setActiveTask and the setters. Task form
 * choice runs through a child SelectionListFragment and dates through a child
 * DateTimePickerFragment, both reporting back to the callbacks implemented here.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.Animations;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.OrdersListFragmentAdapter;
import com.brasarex.library.view.adapters.OrdersListFragmentAdapterTablet;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the picker and list listener interfaces so that child dialogs shown through
 * getChildFragmentManager can report back here. Several of those callbacks are empty or only log;
 * the ones that act are updateDateTime, selectObject, cancelButton, getListElements and the order
 * and option forwarders.
 */
public class TaskFragment extends DialogFragment implements View.OnClickListener, DatePickerFragment.DatePickerFragmentListener,
        TimePickerFragment.TimePickerFragmentListener, DateTimePickerFragment.DateTimePickerFragmentListener,
        OrdersListFragmentAdapter.OrdersListFragmentAdapterListener, SelectionListFragment.SelectionListFragmentListener {

    /**
     * Tag passed to LogCp for every message from this class.
     */
    private static final String LOG_TAG = "TaskFragment";

    /**
     * Argument keys for the display flags. newInstance writes them and onCreate reads them,
     * falling back to the defaults set in onAttach when a key is missing.
     */
    public static final String INTENT_EXTRA_EDITABLE = "isEditable";
    /**
     * Filled from newInstance's isFullSize parameter and read into isLateral.
     */
    public static final String INTENT_EXTRA_LATERAL = "isLateral";
    public static final String INTENT_EXTRA_SHOW_HEADER = "showHeader";
    public static final String INTENT_EXTRA_SHOW_FOOTER = "showFooter";
    public static final String INTENT_EXTRA_SHOW_CLOSE_TASK_FORM = "showCloseTaskForm";

    /**
     * Resolved in onAttach: the parent fragment when nested, otherwise the host activity. Saves,
     * navigation, assignment and list options all leave the fragment through it.
     */
    private TaskFragmentListener listener;

    /**
     * Host cast to MyActivity in onAttach; used for the styling helpers and for navigation to the
     * map route and to the client detail.
     */
    private MyActivity activity;
    private Button saveButton;
    private Button closeButton;
    private Button saveAndReportButton;
    private Button goToClientButton;
    private Button goToButton;

    /**
     * Edited in place: text watchers, updateDateTime and task form selection all mutate this
     * object directly. executeAsyncTask receives no reference to it, and the host can reach it
     * through getActiveTask.
     */
    private Task activeTask;
    /**
     * Full task form list supplied by the caller through the arguments.
     */
    private List<TaskForm> taskForms;
    /**
     * Forms the user may choose from: the task's own selectable forms when the user owns it,
     * otherwise the full taskForms list. fillTaskInfo clears and rebuilds it on every fill.
     */
    private List<TaskForm> activeTaskForms;
    private boolean isEditable;
    private boolean isLateral;
    private boolean showHeader;
    private boolean showFooter;
    /**
     * Carries the button choice from saveButtonEvent to taskSaved, so a save started by the
     * save-and-report button ends with the host's reportTask.
     */
    private boolean saveAndReport;
    private boolean showCloseTaskForm;
    /**
     * Kept so that taskSaved, selectObject and cancelButton can dismiss the task form chooser
     * while it is still visible.
     */
    private SelectionListFragment selectionListFragment;
    private XMLSkin xmlSkin;
    /**
     * profileColor and disabledColor are computed in setStyleFromXmlSkin before it styles any
     * field, because setEditTextStyle reads both.
     */
    private int profileColor;
    private int disabledColor;
    /**
     * Loaded once in onCreate from TaskForm.getProgrammableTaskFormTypesFromSP using the host
     * activity.
     */
    private List<Integer> programmableTaskFormIds;

    /**
     * The task, skin and forms go into the arguments bundle, so they must be Serializable and are
     * read back in onCreate on every creation. taskForms is cast to ArrayList before
     * putSerializable, so callers must pass an ArrayList or the cast throws ClassCastException.
     * isFullSize is stored under the lateral key.
     */
    public static TaskFragment newInstance(XMLSkin skin, Task task, boolean isFullSize, boolean editable,
                                           boolean showHeader, boolean showFooter, boolean showCloseTaskForm, List<TaskForm> taskForms) {
        final TaskFragment fragment = new TaskFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", skin);
        args.putSerializable("task", task);
        args.putSerializable("taskForms", (ArrayList<TaskForm>) taskForms);
        args.putBoolean(INTENT_EXTRA_LATERAL, isFullSize);
        args.putBoolean(INTENT_EXTRA_EDITABLE, editable);
        args.putBoolean(INTENT_EXTRA_SHOW_HEADER, showHeader);
        args.putBoolean(INTENT_EXTRA_SHOW_FOOTER, showFooter);
        args.putBoolean(INTENT_EXTRA_SHOW_CLOSE_TASK_FORM, showCloseTaskForm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Unchecked cast: attaching to a host that is not a MyActivity throws ClassCastException.
        activity = (MyActivity) context;
        // A parent fragment takes precedence over the activity as listener. When nested, the
        // parent must implement the interface even if the activity does too, otherwise attach
        // fails with ClassCastException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof TaskFragmentListener) {
                this.listener = (TaskFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + TaskFragmentListener.class.toString());
            }
        } else {
            if (context instanceof TaskFragmentListener) {
                this.listener = (TaskFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + TaskFragmentListener.class.toString());
            }
        }

        // Defaults applied on every attach; onCreate passes them as the fallbacks to getBoolean,
        // so any flag missing from the arguments keeps the value set here. saveAndReport is also
        // reset, so no pending report survives a reattach.
        isEditable = true;
        isLateral = false;
        showHeader = true;
        showFooter = true;
        saveAndReport = false;
        showCloseTaskForm = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments activeTask, xmlSkin and taskForms stay null and the flags keep their
        // onAttach defaults.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            LogCp.d(LOG_TAG, "Getting task from arguments...");
            activeTask = (Task) bundle.getSerializable("task");
            if (activeTask != null) {
                LogCp.d(LOG_TAG, "Task: " + activeTask.getTaskId());
            }

            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");

            isEditable = bundle.getBoolean(INTENT_EXTRA_EDITABLE, isEditable);
            isLateral = bundle.getBoolean(INTENT_EXTRA_LATERAL, isLateral);
            showHeader = bundle.getBoolean(INTENT_EXTRA_SHOW_HEADER, showHeader);
            showFooter = bundle.getBoolean(INTENT_EXTRA_SHOW_FOOTER, showFooter);
            showCloseTaskForm = bundle.getBoolean(INTENT_EXTRA_SHOW_CLOSE_TASK_FORM, showCloseTaskForm);
            // Unchecked cast of the serialized list; it holds whatever list newInstance stored.
            taskForms = (List<TaskForm>) bundle.getSerializable("taskForms");
        } else {
            LogCp.w(LOG_TAG, "Entering Task Fragment without Task!");
        }

        programmableTaskFormIds = TaskForm.getProgrammableTaskFormTypesFromSP(getActivity());

        // Starts empty; onActivityCreated and fillTaskInfo populate it.
        activeTaskForms = new ArrayList<>();
    }

    /**
     * Configures the dialog window when the fragment is shown as a dialog: no title bar, a fixed
     * popup width and height from dimension resources, centered, not closed by touching outside,
     * and the soft keyboard hidden on opening. The view inflated here is set as the window content
     * first; the view returned by onCreateView then becomes the dialog content.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.task_fragment, null, false);
        view.setBackground(getResources().getDrawable(R.drawable.dialog_background));
        dialog.getWindow().setContentView(view);
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = getResources().getDimensionPixelSize(R.dimen.task_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.task_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        // Outside taps never close the popup; closing goes through closeButton, which dismisses
        // it, or the header close button, which calls the host.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same layout serves both modes; the background below is only added when it will be
        // dialog content.
        final View view = inflater.inflate(R.layout.task_fragment, container, false);
        // Set background when shown as a dialog, since this view becomes the dialog content
        if(getShowsDialog()) view.setBackground(getResources().getDrawable(R.drawable.dialog_background));

        saveButton = view.findViewById(R.id.saveButton);
        closeButton = view.findViewById(R.id.closeButton);
        saveAndReportButton = view.findViewById(R.id.saveAndReportButton);
        goToButton = view.findViewById(R.id.goToButton);
        goToClientButton = view.findViewById(R.id.goToClientButton);


        // Non-editable mode disables every descendant of formBody, with disableEnableEdition
        // re-enabling the section headers so blocks can still be expanded. Only the footer
        // container itself is disabled here, not its children. fillTaskInfo later sets the enable
        // state again from the task status.
        if (!isEditable) {
            LogCp.d(LOG_TAG, "Disabling edition...");
            disableEnableEdition(isEditable, (ViewGroup) view.findViewById(R.id.formBody));
            view.findViewById(R.id.taskFormFooter).setEnabled(false);
        }

        // This close button asks the host to hide the fragment instead of dismissing a dialog,
        // which also works when embedded. It is shown only when showCloseTaskForm is true.
        view.findViewById(R.id.taskInfoCloseButton).setOnClickListener(view1 -> listener.showTaskFragment(false));

        view.findViewById(R.id.taskFormHeader).setVisibility(showHeader ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.taskFormFooter).setVisibility(showFooter ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.taskInfoCloseButton).setVisibility(showCloseTaskForm ? View.VISIBLE : View.GONE);

        // Header and footer buttons share onClick, which tells them apart by comparing the clicked
        // view id with the id of each button field.
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        saveAndReportButton.setOnClickListener(this);
        goToButton.setOnClickListener(this);
        goToClientButton.setOnClickListener(this);

        // Rows and their buttons route to the same dispatcher; for each date, both the text field
        // and its button open the same picker.
        view.findViewById(R.id.clientTextView).setOnClickListener(this);

        view.findViewById(R.id.dateStartTextView).setOnClickListener(this);
        view.findViewById(R.id.dateStartButton).setOnClickListener(this);
        view.findViewById(R.id.dateEndTextView).setOnClickListener(this);
        view.findViewById(R.id.dateEndButton).setOnClickListener(this);


        view.findViewById(R.id.changeLocalizationButton).setOnClickListener(this);
        view.findViewById(R.id.changeContactButton).setOnClickListener(this);
        view.findViewById(R.id.showMapButton).setOnClickListener(this);

        view.findViewById(R.id.localizationRelativeLayout).setOnClickListener(this);

        view.findViewById(R.id.contactRelativeLayout).setOnClickListener(this);

        view.findViewById(R.id.ordersToggleLayout).setOnClickListener(this);
        view.findViewById(R.id.taskFormLayout).setOnClickListener(this);

        view.findViewById(R.id.portfolioHeaderLayout).setOnClickListener(this);

        // Order matters: the watchers are attached before onActivityCreated fills the fields, so
        // every setText done by fillTaskInfo fires them, writing the trimmed value back into
        // activeTask and, for most fields, calling taskDataChanged.
        setEditTextListeners(view);

        setViewsVisibility(view);

        // Needs xmlSkin and activity to be set; also computes profileColor and disabledColor for
        // the later field styling.
        setStyleFromXmlSkin(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no task, or a task the user does not own, only the first form's name is shown; for
        // an owned task the caller's full list seeds activeTaskForms. Both are replaced by
        // fillTaskInfo right after: it clears and rebuilds activeTaskForms, and fillTaskFormsInfo
        // resets the label to "-" before writing it again.
        if (activeTask == null || !activeTask.userIsOwner()) {

            if (activeTask != null && activeTask.getTaskForm(0) != null) {
                LogCp.d(LOG_TAG, "Task form: " + activeTask.getTaskForm(0).getName());
                ((TextView) getView().findViewById(R.id.taskFormText)).setText(activeTask.getTaskForm(0).getName());
            } else {
                LogCp.e(LOG_TAG, "activeTask is null or its taskForm is null");
            }
        } else {
            activeTaskForms.addAll(taskForms);
        }

        // getView is non-null here because onActivityCreated runs after onCreateView has returned
        // the view.
        fillTaskInfo(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(final View appView) {
        final int id = appView.getId();
        // saveButtonEvent takes (saveAndReport, isManual): a plain save is (false, true) and
        // save-and-report is (true, true); automatic saves elsewhere pass (false, false).
        if (id == saveButton.getId()) {
            saveButtonEvent(false, true);
        } else if (id == closeButton.getId()) {
            closeButtonEvent();
        } else if (id == saveAndReportButton.getId()) {
            saveButtonEvent(true, true);
        } else if (id == goToButton.getId()) {
            goToEvent();
        } else if (id == goToClientButton.getId()) {
            goToClientEvent();
        } else if (id == R.id.clientTextView) {
            assignToClientEvent(appView);
        } else if (id == R.id.changeLocalizationButton) {
            assignToAddressEvent(appView);
        } else if (id == R.id.changeContactButton) {
            assignToContactEvent(appView);
        } else if (id == R.id.dateStartTextView || id == R.id.dateStartButton) {
            openDateTimePicker(activeTask != null ? activeTask.getDate() : 0, R.id.dateStartTextView);
        } else if (id == R.id.dateEndTextView || id == R.id.dateEndButton) {
            openDateTimePicker(activeTask != null ? activeTask.getDateEnd() : 0, R.id.dateEndTextView);
        } else if (id == R.id.showMapButton) {
            showMapEvent(appView);
        } else if (id == R.id.localizationRelativeLayout) {
            toggleLocalizationContents();
        } else if (id == R.id.contactRelativeLayout) {
            toggleContactContents();
        } else if (id == R.id.ordersToggleLayout) {
            toggleOrdersContent();
        } else if (id == R.id.taskFormLayout) {
            selectTaskFormEvent();
        } else if (id == R.id.portfolioHeaderLayout) {
            togglePortfolioContents();
        }
    }

    /**
     * Each watcher copies the trimmed text into activeTask on every change and ignores input while
     * activeTask is null. Name, address, city, postal code and country also call taskDataChanged;
     * description, contact name, phone and email update the task without notifying the host.
     */
    private void setEditTextListeners(View view) {
        ((EditText) view.findViewById(R.id.taskEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because setText in fillTaskInfo triggers this, filling the form also stores the
                // trimmed name and notifies the host.
                if (activeTask != null) {
                    activeTask.setName(s.toString().trim());
                    listener.taskDataChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        ((EditText) view.findViewById(R.id.descriptionEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (activeTask != null) {
                    activeTask.setDescription(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        ((EditText) view.findViewById(R.id.addressEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The address header mirrors the field: typing "  Main St " stores "Main St" and
                // the header becomes the location label, ": " and "Main St"; an empty field leaves
                // only the label. The header reads getAddress after setAddress, so it shows the
                // stored value.
                if (activeTask != null) {
                    activeTask.setAddress(s.toString().trim());
                    if (!activeTask.getAddress().isEmpty()) {
                        ((TextView) view.findViewById(R.id.addressHeaderTextView)).setText(getActivity().getString(R.string.location)
                                + ": " + activeTask.getAddress());
                    } else {
                        ((TextView) view.findViewById(R.id.addressHeaderTextView)).setText(getActivity().getString(R.string.location));
                    }
                    listener.taskDataChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        ((EditText) view.findViewById(R.id.cityEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (activeTask != null) {
                    activeTask.setCity(s.toString().trim());
                    listener.taskDataChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // The length from Address.postalCodeLength is passed to Configurations.setMaxSizeField
        // here, and checkFields requires the same length exactly when it is nonzero.
        EditText editText = view.findViewById(R.id.cpEditText);
        Configurations.setMaxSizeField(editText, Address.postalCodeLength(getContext()));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (activeTask != null) {
                    activeTask.setCp(s.toString().trim());
                    listener.taskDataChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        ((EditText) view.findViewById(R.id.countryEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (activeTask != null) {
                    activeTask.setCountryName(s.toString().trim());
                    listener.taskDataChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        ((EditText) view.findViewById(R.id.contactEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same header mirroring as the address block, using the contact label and the
                // stored contact name.
                if (activeTask != null) {
                    activeTask.setContactName(s.toString().trim());
                    if (!activeTask.getContactName().isEmpty()) {
                        ((TextView) view.findViewById(R.id.contactHeaderTextView)).setText(getActivity().getString(R.string.contact)
                                + ": " + activeTask.getContactName());
                    } else {
                        ((TextView) view.findViewById(R.id.contactHeaderTextView)).setText(getActivity().getString(R.string.contact));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        ((EditText) view.findViewById(R.id.phoneEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (activeTask != null) {
                    activeTask.setContactPhone(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        ((EditText) view.findViewById(R.id.emailEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (activeTask != null) {
                    activeTask.setContactEmail(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Applies resource switches. Each hidden flag removes its block; for the address and contact
     * blocks the expanded flags decide whether the body starts open, with the expand button's
     * selected state matching. A hidden block is never open: address hidden true and expanded true
     * gives body GONE and button not selected.
     */
    private void setViewsVisibility(View view) {
        boolean priorityHidden = getResources().getBoolean(R.bool.task_priority_hidden);
        boolean taskFormHidden = getResources().getBoolean(R.bool.task_task_form_hidden);
        boolean addressBlockHidden = getResources().getBoolean(R.bool.task_address_block_hidden);
        boolean contactBlockHidden = getResources().getBoolean(R.bool.task_contact_block_hidden);
        boolean descriptionHidden = getResources().getBoolean(R.bool.task_description_hidden);

        view.findViewById(R.id.priorityLayout).setVisibility(priorityHidden ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.taskFormLayout).setVisibility(taskFormHidden ? View.GONE : View.VISIBLE);
        if (addressBlockHidden) {
            view.findViewById(R.id.localizationRelativeLayout).setVisibility(View.GONE);
            view.findViewById(R.id.localizacionLayout).setVisibility(View.GONE);
        }
        if (contactBlockHidden) {
            view.findViewById(R.id.contactRelativeLayout).setVisibility(View.GONE);
            view.findViewById(R.id.contactLayout).setVisibility(View.GONE);
        }
        view.findViewById(R.id.descriptionLayout).setVisibility(descriptionHidden ? View.GONE : View.VISIBLE);

        boolean addressBlockExpanded = getResources().getBoolean(R.bool.task_address_block_expanded);
        boolean contactBlockExpanded = getResources().getBoolean(R.bool.task_contact_block_expanded);
        view.findViewById(R.id.localizacionLayout).setVisibility(!addressBlockHidden && addressBlockExpanded ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.expandLocalizationButton).setSelected(!addressBlockHidden && addressBlockExpanded);
        view.findViewById(R.id.contactLayout).setVisibility(!contactBlockHidden && contactBlockExpanded ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.expandContactButton).setSelected(!contactBlockHidden && contactBlockExpanded);

        // No resource flag covers the portfolio, so its button's selected state copies the
        // visibility the layout gave portfolioInfoContainer.
        view.findViewById(R.id.expandPortfolioButton).setSelected(view.findViewById(R.id.portfolioInfoContainer).getVisibility() == View.VISIBLE);
    }

    /**
     * Marks a form selected when its id equals the task's current form id and stores the list on
     * the task, so getListElements returns these forms when the chooser asks. Needs a non-null
     * activeTask with a current form. The chooser is a child fragment, so selectObject and
     * cancelButton here receive its result.
     */
    private void selectTaskFormEvent() {
        activeTask.setSelectableTaskForms(activeTaskForms);
        for (TaskForm taskForm : activeTaskForms) {
            taskForm.setSelected(taskForm.getTaskFormId() == activeTask.getTaskForm().getTaskFormId());
        }
        // TYPE_TASK_FORM is the type that getListElements answers for.
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, activeTask, SelectionListFragment.TYPE_TASK_FORM, -1, false, true, true);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    /**
     * The target field id is passed along as the second argument; updateDateTime matches extraId
     * against the same two text view ids.
     */
    private void openDateTimePicker(long timestamp, int id) {
        final DialogFragment dialogFragment = DateTimePickerFragment.newInstance(timestamp, id);
        dialogFragment.show(getChildFragmentManager(), "dateTimePickerFragment");
    }

    /**
     * Fills every block from activeTask and sets the enable state; with no task it only shows
     * emptyView. Runs from onActivityCreated and setActiveTask, and each run also asks the host to
     * localize the task (through fillClientInfo) and may start an automatic save when the task's
     * form is not in the list.
     */
    private void fillTaskInfo(View view) {
        if (activeTask != null) {
            fillClientInfo(view);

            final EditText taskText = view.findViewById(R.id.taskEditText);
            taskText.setText(activeTask.getName());
            // Cursor moved to the end so that further typing appends.
            taskText.setSelection(taskText.getText().length());

            // Priority: 1 high, 2 medium, 3 low
            final int priority = activeTask.getPriority();
            // Values other than 1, 2 and 3 leave the radio buttons as the layout set them.
            switch (priority) {
                case 1:
                    ((RadioButton) view.findViewById(R.id.highButton)).setChecked(true);
                    break;
                case 2:
                    ((RadioButton) view.findViewById(R.id.mediumButton)).setChecked(true);
                    break;
                case 3:
                    ((RadioButton) view.findViewById(R.id.lowButton)).setChecked(true);
                    break;
            }

            // Date
            ((TextView) view.findViewById(R.id.dateStartTextView)).setText(AppUtils.timestampToStringDateTime(activeTask.getDate()));
            ((TextView) view.findViewById(R.id.dateEndTextView)).setText(AppUtils.timestampToStringDateTime(activeTask.getDateEnd()));

            final EditText descriptionText = view.findViewById(R.id.descriptionEditText);
            descriptionText.setText(activeTask.getDescription());
            descriptionText.setSelection(descriptionText.getText().length());

            setTaskOrders(view);

            // Portfolio fields come from the task's lite portfolio; getActiveString turns its
            // active value into display text using the activity.
            if (activeTask.isPortfolioTask()) {
                ((EditText) view.findViewById(R.id.portfolioNameEditText)).setText(activeTask.getPortfolioLite().getPortfolioName());
                ((EditText) view.findViewById(R.id.portfolioStateEditText)).setText(Portfolio.Companion.getActiveString(activeTask.getPortfolioLite().getActive(), activity));
                ((EditText) view.findViewById(R.id.portfolioVisitedContentsEditText)).setText(activeTask.getPortfolioLite().getVisitedContents());
                view.findViewById(R.id.portfolioLayout).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.portfolioLayout).setVisibility(View.GONE);
            }

            // Fields to disable
            final boolean isFromServer = !activeTask.isToDo() && !activeTask.isInProgress();
            if (isFromServer) {
                LogCp.d(LOG_TAG, "Task status is not TO DO nor IN PROGRESS, disabling views...");
                disableEnableEdition(false, (ViewGroup) view.findViewById(R.id.formBody));
            } else if (!activeTask.userIsOwner()) {
                LogCp.d(LOG_TAG, "Task is NOT created by the user, enabling only date fields...");
                disableEnableEdition(false, (ViewGroup) view.findViewById(R.id.formBody));
                view.findViewById(R.id.dateStartTextView).setEnabled(true);
                view.findViewById(R.id.dateStartButton).setEnabled(true);
                view.findViewById(R.id.dateEndTextView).setEnabled(true);
                view.findViewById(R.id.dateEndButton).setEnabled(true);
            } else if (isEditable) {
                LogCp.d(LOG_TAG, "Task is fully editable...");
                disableEnableEdition(true, (ViewGroup) view.findViewById(R.id.formBody));
            }

            view.findViewById(R.id.emptyView).setVisibility(View.GONE);

            // Rebuilt on every fill so a task passed to setActiveTask does not keep the previous
            // task's forms.
            activeTaskForms.clear();
            if (activeTask.userIsOwner()) {
                LogCp.d(LOG_TAG, "Setting selectable TaskForms");
                activeTaskForms.addAll(activeTask.getSelectableTaskForms());
            } else {
                LogCp.d(LOG_TAG, "Setting all TaskForms");
                activeTaskForms.addAll(taskForms);
            }

            // Must run after activeTaskForms is rebuilt, since it searches that list and may save
            // a default from it.
            fillTaskFormsInfo(view);

        } else {
            LogCp.w(LOG_TAG, "Active Task is null!");
            view.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the client name, reserve icon, address block and contact fields, then calls
     * listener.localize on every run, including each refill from setActiveTask.
     */
    private void fillClientInfo(View view) {
        LogCp.d(LOG_TAG, "Updating activeTask with client ID & info");
        ((TextView) view.findViewById(R.id.clientTextView)).setText(activeTask.getClientName());
        // The reserve icon is shown only while the client has an active reservation.
        view.findViewById(R.id.clientInfoHasReserve).setVisibility(activeTask.isClientActiveReservation() ? View.VISIBLE : View.GONE);

        fillAddressValues(view);

        // Same header format as the contact watcher, so the header looks the same whether set here
        // or while typing.
        if (!activeTask.getContactName().isEmpty()) {
            ((TextView) view.findViewById(R.id.contactHeaderTextView)).setText(getActivity().getString(R.string.contact)
                    + ": " + activeTask.getContactName());
        } else {
            ((TextView) view.findViewById(R.id.contactHeaderTextView)).setText(getActivity().getString(R.string.contact));
        }
        // Setting text fires the contact, phone and email watchers, which store the trimmed values
        // back into the task.
        EditText contact = view.findViewById(R.id.contactEditText);
        contact.setText(activeTask.getContactName());
        contact.setSelection(((EditText) view.findViewById(R.id.contactEditText)).getText().length());
        ((EditText)view.findViewById(R.id.phoneEditText)).setText(activeTask.getContactPhone());
        ((EditText)view.findViewById(R.id.phoneEditText)).setSelection(((EditText)view.findViewById(R.id.phoneEditText)).getText().length());
        ((EditText)view.findViewById(R.id.emailEditText)).setText(activeTask.getContactEmail());
        ((EditText)view.findViewById(R.id.emailEditText)).setSelection(((EditText)view.findViewById(R.id.emailEditText)).getText().length());

        LogCp.d(LOG_TAG, "Informing about task should be localized...");
        listener.localize(activeTask);
    }

    /**
     * Also called through updateAddressInfo after the host sets a new address. Each setText fires
     * the address, city, postal code and country watchers, which write the trimmed values back and
     * notify the host.
     */
    private void fillAddressValues(View view) {
        if (!activeTask.getAddress().isEmpty()) {
            ((TextView) view.findViewById(R.id.addressHeaderTextView)).setText(getActivity().getString(R.string.location)
                    + ": " + activeTask.getAddress());
        } else {
            ((TextView) view.findViewById(R.id.addressHeaderTextView)).setText(getActivity().getString(R.string.location));
        }
        ((EditText) view.findViewById(R.id.addressEditText)).setText(activeTask.getAddress());
        ((EditText) view.findViewById(R.id.addressEditText)).setSelection(((EditText) view.findViewById(R.id.addressEditText)).getText().length());
        ((EditText) view.findViewById(R.id.cityEditText)).setText(activeTask.getCity());
        ((EditText) view.findViewById(R.id.cityEditText)).setSelection(((EditText) view.findViewById(R.id.cityEditText)).getText().length());
        ((EditText) view.findViewById(R.id.cpEditText)).setText(activeTask.getCp());
        ((EditText) view.findViewById(R.id.cpEditText)).setSelection(((EditText) view.findViewById(R.id.cpEditText)).getText().length());
        ((EditText) view.findViewById(R.id.countryEditText)).setText(activeTask.getCountryName());
        ((EditText) view.findViewById(R.id.countryEditText)).setSelection(((EditText) view.findViewById(R.id.countryEditText)).getText().length());
    }

    /**
     * Shows "-" first, then the name of the activeTaskForms entry whose id equals the task's form
     * id. If none matches and the list is not empty, the first entry becomes the task's form and
     * is saved automatically; an empty list leaves "-" and the task unchanged. Example: task form
     * id 7, list ids [3, 5] assigns form 3 and saves.
     */
    private void fillTaskFormsInfo(View view) {
        final TextView taskFormText = view.findViewById(R.id.taskFormText);
        taskFormText.setText("-");

        for (TaskForm taskForm : activeTaskForms) {
            if (taskForm.getTaskFormId() == activeTask.getTaskFormId()) {
                taskFormText.setText(taskForm.getName());
                return;
            }
        }

        LogCp.d(LOG_TAG, "No task form - setting first form as default");
        if (!activeTaskForms.isEmpty()) {
            TaskForm taskForm = activeTaskForms.get(0);
            activeTask.setTaskFormId(taskForm.getTaskFormId());
            activeTask.setTaskForm(0, taskForm);
            taskFormText.setText(taskForm.getName());
            // Automatic save with no report and isManual false. checkFields still runs, so a
            // postal code of the wrong length blocks this save and shows a toast.
            saveButtonEvent(false, false);
        }
    }

    /**
     * The orders block appears only when the task has orders, the host activity has the ORDERS
     * module and the resource flag does not hide it; otherwise no adapter is created. getContext
     * is cast to MyActivity, like the host in onAttach.
     */
    private void setTaskOrders(View view) {

        if (activeTask.getOrders().isEmpty() || !((MyActivity) getContext()).hasModule("ORDERS") ||
                getContext().getResources().getBoolean(R.bool.task_orders_block_hidden)) {
            view.findViewById(R.id.ordersRelativeLayout).setVisibility(View.GONE);

        } else {
            initViewList(view);
            view.findViewById(R.id.ordersRelativeLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always uses the tablet adapter and passes this fragment as its listener, so adapter option
     * callbacks land in removeOptionSelected and the methods after it. Item clicks look up the
     * order by position in activeTask.getOrders(), the same list given to the adapter.
     */
    private void initViewList(View rootView) {
        final LockableScrollLinearLayoutManager linearLayoutManager = new LockableScrollLinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false);

        final RecyclerView ordersList = rootView.findViewById(R.id.ordersList);

        OrdersListFragmentAdapter ordersListFragmentAdapter = new OrdersListFragmentAdapterTablet(xmlSkin, activity, this,
                activeTask.getOrders(), 1);
        ordersList.setAdapter(ordersListFragmentAdapter);
        ordersList.setLayoutManager(linearLayoutManager);

        ordersListFragmentAdapter.SetOnItemClickListener((view1, position) -> {
            Order order = activeTask.getOrders().get(position);
            listener.orderSelected(order);
        });
    }

    /**
     * These setters change only the task model; the views are not refreshed here. For the address,
     * updateAddressInfo refills the block afterwards, and setActiveTask refills everything.
     */
    public void setClientInfo(ClientObject client) {
        activeTask.setClientValues(client);
    }

    public void setAddressInfo(Address address) {
        activeTask.setAddressValues(address);
    }

    public void setContactInfo(Contact contact) {
        activeTask.setContactValues(contact);
    }

    /**
     * Needs the view to exist; refreshes only the address block from the task.
     */
    public void updateAddressInfo() {
        fillAddressValues(getView());
    }


    /**
     * getDialog is non-null only when the fragment is shown as a dialog. When embedded, this
     * button does nothing and the header close button hides the fragment through the host instead.
     */
    private void closeButtonEvent() {
        if (getDialog() != null) {
            LogCp.d(LOG_TAG, "Close for dialog");
            dismiss();
        } else {
            LogCp.d(LOG_TAG, "Close for embedded - does nothing");
        }
    }

    /**
     * Validates, records the report flag for taskSaved, then asks the host to run the "setTask"
     * action. When validation fails or there is no task, nothing is sent and saveAndReport keeps
     * its previous value.
     */
    private void saveButtonEvent(boolean saveAndReport, boolean isManual) {
        if (checkFields()) {
            if (activeTask != null) {
                LogCp.d(LOG_TAG, "Saving activeTask with ID: " + activeTask.getTaskId());
                this.saveAndReport = saveAndReport;
                // Arguments in order: no fragment, request code 0, ask true, progress not
                // cancelable, and the manual flag from the caller.
                listener.executeAsyncTask(null, "setTask", 0, true,
                        false, isManual);
            } else {
                LogCp.e(LOG_TAG, "No activeTask to save!");
            }
        }
    }

    /**
     * Only the postal code is checked, and only when its field is enabled, not empty and a nonzero
     * length is configured. Example with length 5: "123" marks the field, shows a toast and
     * returns false; "12345" clears the mark and returns true; an empty field returns true without
     * touching the mark. Needs the view to exist.
     */
    public boolean checkFields() {
        boolean emptyFields = false;

        final EditText cp = getView().findViewById(R.id.cpEditText);
        if (cp.isEnabled() && cp.getText().length() != 0 && Address.postalCodeLength(getContext()) != 0) {
            if (cp.getText().length() != Address.postalCodeLength(getContext())) {
                emptyFields = true;
                LogCp.d(LOG_TAG, "Address postal code wrong length");
                final String message = getString(R.string.postal_code_error_lenght) + " " + Address.postalCodeLength(getContext())
                    + " " + getString(R.string.postal_code_digit);
                // The field stays marked as selected until a later check passes.
                cp.setSelected(true);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } else {
                cp.setSelected(false);
            }
        }

        return !emptyFields;
    }

    /**
     * Unlike address and contact, choosing a client needs no existing client; the keyboard is
     * hidden before the host opens its chooser.
     */
    private void assignToClientEvent(final View view) {
        LogCp.d(LOG_TAG, "Assign to Client button pressed!");
        AppUtils.hideSoftKeyboard(view, getActivity());
        listener.assignClientToTask();
    }

    private void assignToAddressEvent(View view) {
        LogCp.d(LOG_TAG, "Assign to Address button pressed!");
        // A client id of 0 is treated as no client: a toast is shown and the host is not asked.
        if (activeTask.getClientId() != 0) {
            AppUtils.hideSoftKeyboard(view, getActivity());
            listener.assignAddressToTask();
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_client), Toast.LENGTH_SHORT).show();
        }
    }

    private void assignToContactEvent(View view) {
        LogCp.d(LOG_TAG, "Assign to Contact button pressed!");
        if (activeTask.getClientId() != 0) {
            AppUtils.hideSoftKeyboard(view, getActivity());
            listener.assignContactToTask();
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_client), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the keyboard, then passes the whole task to the host for the map.
     */
    private void showMapEvent(View view) {
        LogCp.d(LOG_TAG, "Show Map button pressed!");
        AppUtils.hideSoftKeyboard(view, getActivity());
        listener.showMapEvent(activeTask);
    }

    /**
     * Public toggle for the host: true enables and false disables the form body, with the same
     * header exceptions as disableEnableEdition.
     */
    public void disableEnabledFragment(boolean enableDisable) {
        disableEnableEdition(enableDisable, (ViewGroup) getView().findViewById(R.id.formBody));
    }

    /**
     * Recursively sets the enabled state of every descendant, but not of the group passed in. When
     * disabling, the collapsible headers, the close button and the orders and portfolio toggles
     * are re-enabled, so a read-only form can still be expanded and closed. findViewById searches
     * the whole subtree, so each recursion level that contains one of them re-enables it again.
     */
    private void disableEnableEdition(boolean disableEnable, ViewGroup viewGroup) {

        for (int position = 0; position < viewGroup.getChildCount(); position++) {
            final View child = viewGroup.getChildAt(position);
            child.setEnabled(disableEnable);
            if (child instanceof ViewGroup) {
                disableEnableEdition(disableEnable, (ViewGroup) child);
            }
        }

        if (!disableEnable && viewGroup.findViewById(R.id.localizationRelativeLayout) != null) {
            viewGroup.findViewById(R.id.localizationRelativeLayout).setEnabled(true);
        }
        if (!disableEnable && viewGroup.findViewById(R.id.contactRelativeLayout) != null) {
            viewGroup.findViewById(R.id.contactRelativeLayout).setEnabled(true);
        }
        if (!disableEnable && viewGroup.findViewById(R.id.taskInfoCloseButton) != null) {
            viewGroup.findViewById(R.id.taskInfoCloseButton).setEnabled(true);
        }
        if (!disableEnable && viewGroup.findViewById(R.id.ordersToggleLayout) != null) {
            viewGroup.findViewById(R.id.ordersToggleLayout).setEnabled(true);
        }
        if (!disableEnable && viewGroup.findViewById(R.id.portfolioHeaderLayout) != null) {
            viewGroup.findViewById(R.id.portfolioHeaderLayout).setEnabled(true);
        }
    }

    /**
     * Each toggle passes the block body and its arrow button to Animations.animationExpand.
     */
    private void toggleContactContents() {
        final View linearLayout = getView().findViewById(R.id.contactLayout);
        final View button = getView().findViewById(R.id.expandContactButton);
        Animations.animationExpand(linearLayout, button);
    }

    private void toggleLocalizationContents() {
        final View linearLayout = getView().findViewById(R.id.localizacionLayout);
        final View button = getView().findViewById(R.id.expandLocalizationButton);
        Animations.animationExpand(linearLayout, button);
    }

    private void toggleOrdersContent() {
        final View linearLayout = getView().findViewById(R.id.ordersListLayout);
        final View button = getView().findViewById(R.id.expandOrdersButton);
        Animations.animationExpand(linearLayout, button);
    }

    /**
     * The portfolio variant also passes the scroll container and the portfolio layout.
     */
    private void togglePortfolioContents() {
        final View linearLayout = getView().findViewById(R.id.portfolioInfoContainer);
        final View button = getView().findViewById(R.id.expandPortfolioButton);
        Animations.animationExpand(linearLayout, button, (FrameLayout) getView().findViewById(R.id.scrollViewContainer),
                getView().findViewById(R.id.portfolioLayout));
    }

    /*
     * Interface's implementations
     */

    @Override
    public void newObject() { }

    /**
     * Host callback after a save. Checks run in order: an open task form chooser is dismissed and
     * nothing else happens; otherwise a pending save-and-report asks the host to report; otherwise
     * closeForm closes the dialog. saveAndReport is not reset here, so it stays set until the next
     * save or attach.
     */
    public void taskSaved(boolean closeForm) {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();

        } else if (saveAndReport) {
            listener.reportTask();

        } else if (closeForm) {
            closeButtonEvent();
        }
    }

    /**
     * Hands the task's coordinates to the activity; with no task it only logs a warning.
     */
    private void goToEvent() {
        if (activeTask == null) {
            LogCp.w(LOG_TAG, "activeTask is null");
            return;
        }

        activity.goToMapRoute(activeTask.getLatLng());
    }

    /**
     * A client object id of 0 means the task has no assigned client, so no detail screen is
     * opened.
     */
    private void goToClientEvent() {
        if (activeTask != null) {
            final ClientObject client = activeTask.getAssignedClientObject();
            if (client.getCpObjectId() != 0) {
                activity.goToClientDetail(client, -1, false);
            } else {
                LogCp.e(LOG_TAG, "Task not assigned to client");
            }
        } else {
            LogCp.e(LOG_TAG, "No active task");
        }
    }

    @Override
    public void selectionListFragmentCreated() {

    }

    /**
     * Left empty: this screen opens only the combined DateTimePickerFragment, whose result is
     * handled in updateDateTime.
     */
    @Override
    public void updateDate(String tag, long timestamp) {

    }

    @Override
    public void updateDate(String tag, long timestamp, long extraId) {

    }

    @Override
    public void updateTime(String tag, long timestamp) {

    }

    @Override
    public void updateTime(String tag, long timestamp, long id) {

    }

    /**
     * Reset and cancel need no action because the task changes only when updateDateTime runs.
     */
    @Override
    public void resetDate() {
        LogCp.d(LOG_TAG, "Date reset - nothing to do");
    }

    @Override
    public void cancelDate() {
        LogCp.d(LOG_TAG, "Date cancel - nothing to do");
    }

    /**
     * Ignores results that arrive while the activity is gone or being recreated for a
     * configuration change. extraId is the text view id given to openDateTimePicker: the start id
     * updates the start, the end id the end, any other id changes nothing. Both labels are redrawn
     * from the task rather than from timestamp, so they show what the task stored. The host is
     * notified even when there is no task.
     */
    @Override
    public void updateDateTime(String tag, long timestamp, long extraId) {
        if (getActivity() == null || getActivity().isChangingConfigurations()) {
            return;
        }

        if (activeTask != null) {
            if (extraId == R.id.dateStartTextView) {
                activeTask.updateDate(timestamp);

            } else if (extraId == R.id.dateEndTextView) {
                activeTask.updateDateEnd(timestamp);
            }
        }

        if (getView() != null && activeTask != null) {
            ((TextView) getView().findViewById(R.id.dateStartTextView)).setText(AppUtils.timestampToStringDateTime(activeTask.getDate()));
            ((TextView) getView().findViewById(R.id.dateEndTextView)).setText(AppUtils.timestampToStringDateTime(activeTask.getDateEnd()));
        }

        listener.taskDataChanged();
    }

    @Override
    public void cancelTime() {

    }

    /**
     * Non-TaskForm objects are ignored. Choosing the form the task already has just closes the
     * chooser. A different form updates the label, the task's form id and slot 0 of its forms,
     * then starts an automatic save; the chooser stays open until taskSaved dismisses it.
     */
    @Override
    public void selectObject(Object object) {
        if (object instanceof TaskForm) {
            final TaskForm taskForm = (TaskForm) object;
            LogCp.d(LOG_TAG, "TaskForm selected: " + taskForm.getName());
            if (activeTask.getTaskFormId() == taskForm.getTaskFormId()) {
                if (selectionListFragment != null && selectionListFragment.isVisible()) {
                    selectionListFragment.dismiss();
                }
            } else {
                ((TextView) getView().findViewById(R.id.taskFormText)).setText(taskForm.getName());

                activeTask.setTaskFormId(taskForm.getTaskFormId());
                activeTask.setTaskForm(0, taskForm);
                saveButtonEvent(false, false);
            }
        }
    }

    /**
     * Adapter option callbacks are forwarded unchanged to the host.
     */
    @Override
    public void removeOptionSelected(BrasaRexObject object) {
        listener.removeOptionSelected(object);
    }

    @Override
    public void copyOptionSelected(BrasaRexObject object) {
        listener.copyOptionSelected(object);
    }

    @Override
    public void convertToOrderOptionSelected(BrasaRexObject object) {
        listener.convertToOrderOptionSelected(object);
    }

    @Override
    public void convertToJointOptionSelected(BrasaRexObject object) {
        listener.convertToJointOptionSelected(object);
    }

    @Override
    public void reopenOptionSelected(BrasaRexObject object) {
        listener.reopenOptionSelected(object);
    }

    /**
     * Adapter order selections are forwarded to the host, as item clicks in initViewList are.
     */
    @Override
    public void orderSelected(final Order order) {
        listener.orderSelected(order);
    }

    /**
     * Cancelling in the chooser only closes it; the task is unchanged.
     */
    @Override
    public void cancelButton() {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
        }
    }

    /**
     * For the task form type, returns a new list holding the task's selectable forms, which
     * selectTaskFormEvent set just before opening the chooser; adding to or removing from the
     * result leaves the task's list intact. Any other type gets an empty list.
     */
    @Override
    public List<BrasaRexObject> getListElements(int typeList) {
        // 20: list of task forms
        if (typeList == SelectionListFragment.TYPE_TASK_FORM) {
            return new ArrayList<>(activeTask.getSelectableTaskForms());
        }
        return new ArrayList<>();
    }

    /**
     * Gives the host the edited task, including every change made by the watchers and pickers.
     */
    public Task getActiveTask() {
        return activeTask;
    }

    /**
     * Replaces the task and refills every view, so it needs the view to exist. The refill fires
     * the text watchers and localize and may auto-save a default form.
     */
    public void setActiveTask(Task activeTask) {
        LogCp.d(LOG_TAG, "Setting active task...");
        this.activeTask = activeTask;
        fillTaskInfo(getView());
    }

    /**
     * Derives three colors: profile, selected and disabled. A non-empty skin color drives all
     * three through the activity and AppUtils; an empty one falls back to resource colors, with
     * selected and disabled sharing the same alpha color. xmlSkin must be non-null.
     */
    private void setStyleFromXmlSkin(View view) {
        // Get Color
        int selectedColor;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = activity.rgbaToColor(xmlSkin.getModuleProfileColor());
            selectedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.task_main_color);
            selectedColor = getResources().getColor(R.color.task_main_color_alpha3);
            disabledColor = getResources().getColor(R.color.task_main_color_alpha3);
        }

        // TextView. Color Text & Color icon
        activity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.task_main_color));

        // Button - icon
        final Button button = view.findViewById(R.id.showMapButton);
        // Only the first compound drawable of the map button, the left one, is tinted, so the
        // button must have a left icon.
        activity.paintIcon(button.getCompoundDrawables()[0], profileColor);

        // EditText - Date
        EditText editText = view.findViewById(R.id.dateStartTextView);
        // true gives the date fields squared corners on two sides; their buttons are then
        // recolored by setDateStyle.
        setEditTextStyle(editText, true);
        View dateButton = view.findViewById(R.id.dateStartButton);
        setDateStyle(profileColor, selectedColor, dateButton);

        editText = view.findViewById(R.id.dateEndTextView);
        setEditTextStyle(editText, true);
        dateButton = view.findViewById(R.id.dateEndButton);
        setDateStyle(profileColor, selectedColor, dateButton);

        // Client
        activity.paintStateListDrawable((ImageView) view.findViewById(R.id.clientInfoHasReserve), getResources().getDrawable(R.drawable.ic_reserve)
                , getResources().getDrawable(R.drawable.ic_reserve), getResources().getDrawable(R.drawable.ic_reserve), profileColor, profileColor, profileColor);
        // The client field gets a neutral outline, not the profile color used by the edit fields.
        setTextViewStyle(view.findViewById(R.id.clientTextView));

        // EditText
        setEditTextStyle((EditText) view.findViewById(R.id.taskEditText), false);
        setEditTextStyle((EditText) view.findViewById(R.id.addressEditText), false);
        setEditTextStyle((EditText) view.findViewById(R.id.cityEditText), false);
        setEditTextStyle((EditText) view.findViewById(R.id.cpEditText), false);
        setEditTextStyle((EditText) view.findViewById(R.id.countryEditText), false);
        setEditTextStyle((EditText) view.findViewById(R.id.contactEditText), false);
        setEditTextStyle((EditText) view.findViewById(R.id.phoneEditText), false);
        setEditTextStyle((EditText) view.findViewById(R.id.emailEditText), false);
        setEditTextStyle((EditText) view.findViewById(R.id.descriptionEditText), false);
        setEditTextStyle((EditText) view.findViewById(R.id.portfolioNameEditText), false);
        setEditTextStyle((EditText) view.findViewById(R.id.portfolioStateEditText), false);
        setEditTextStyle((EditText) view.findViewById(R.id.portfolioVisitedContentsEditText), false);

        // Buttons
        saveButton.setBackground(activity.setStateListDrawable(activity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                profileColor), activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        // Each button gets a four-state background and a four-color text list from the activity
        // helpers. Save and the header buttons take the transparent fill as their first state,
        // close and save-and-report the filled one; every button uses a transparent fill with
        // disabledColor as its last state.
        closeButton.setBackground(activity.setStateListDrawable(activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().
                        getColor(android.R.color.transparent), profileColor), activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        saveAndReportButton.setBackground(activity.
                setStateListDrawable(activity.createDrawableButton(profileColor, profileColor),
                        activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                        activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(getResources().getColor(android.R.color.transparent)
                                , disabledColor)));

        // The header buttons are styled only when the header is shown.
        if (showHeader) {
            goToButton.setBackground(activity.
                    setStateListDrawable(activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                            activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(profileColor, profileColor),
                            activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
            goToClientButton.setBackground(activity.
                    setStateListDrawable(activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                            activity.createDrawableButton(profileColor, profileColor), activity.createDrawableButton(profileColor, profileColor),
                            activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)));
        }

        // Text colors pair white with the filled states and profileColor with the transparent
        // ones, matching each button's background.
        saveButton.setTextColor(activity.setColorListState(profileColor,
                getResources().getColor(R.color.white), profileColor, disabledColor));
        closeButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));
        saveAndReportButton.setTextColor(activity.setColorListState(getResources().getColor(R.color.white),
                profileColor, profileColor, disabledColor));

        if (showHeader) {
            goToButton.setTextColor(activity.setColorListState(profileColor,
                    getResources().getColor(R.color.white), profileColor, disabledColor));
            goToClientButton.setTextColor(activity.setColorListState(profileColor,
                    getResources().getColor(R.color.white), profileColor, disabledColor));
        }
    }

    /**
     * Recolors the shapes inside the date button's existing StateListDrawable: the first three
     * children get selectedColor and the fourth profileColor. The background must be a
     * StateListDrawable with at least four GradientDrawable children, otherwise a cast fails or
     * the index is out of range.
     */
    private void setDateStyle(int profileColor, int selectedColor, View dateButton) {
        StateListDrawable stateListDrawable = (StateListDrawable) dateButton.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState)
                stateListDrawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();

        GradientDrawable b0 = (GradientDrawable) children[0];
        b0.setColor(selectedColor);

        GradientDrawable b1 = (GradientDrawable) children[1];
        b1.setColor(selectedColor);

        GradientDrawable b2 = (GradientDrawable) children[2];
        b2.setColor(selectedColor);

        GradientDrawable b3 = (GradientDrawable) children[3];
        b3.setColor(profileColor);
    }

    /**
     * Transparent fill with the neutral stroke color.
     */
    private void setTextViewStyle(View view) {
        view.setBackground(activity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.stroke_background_color)));
    }

    /**
     * Builds three outlines with a transparent fill: the neutral stroke for disabled, profileColor
     * for enabled, red for error, and hands them to paintStateEditText. The outer two radii always
     * use the button corner radius; isSquared sets the middle two to 0. The highlight uses
     * disabledColor and the icons are tinted profileColor, so both must be computed first.
     */
    private void setEditTextStyle(EditText editText, boolean isSquared) {
        float radius = isSquared ? 0 : getResources().getDimension(R.dimen.button_corner_radius);

        Drawable disabled = activity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.stroke_background_color), getResources().getDimension(R.dimen.button_corner_radius),
                radius, radius, getResources().getDimension(R.dimen.button_corner_radius));
        Drawable enabled = activity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                profileColor, getResources().getDimension(R.dimen.button_corner_radius),
                radius, radius, getResources().getDimension(R.dimen.button_corner_radius));
        Drawable error = activity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                getResources().getColor(R.color.ab_red), getResources().getDimension(R.dimen.button_corner_radius),
                radius, radius, getResources().getDimension(R.dimen.button_corner_radius));

        activity.paintStateEditText(editText, enabled, disabled, error);

        editText.setHighlightColor(disabledColor);
        activity.setEditTextDrawablesColor(editText, profileColor);
    }

    /**
     * Host contract. onAttach requires the parent fragment, or the activity when there is no
     * parent, to implement it.
     */
    public interface TaskFragmentListener {
        void assignAddressToTask();

        void assignClientToTask();

        void assignContactToTask();

        void localize(Task activeTask);

        void showMapEvent(Task activeTask);

        /**
         * saveButtonEvent calls this with the action "setTask"; the host is expected to answer
         * through taskSaved.
         */
        void executeAsyncTask(Fragment fragment, String actionMode, int requestCode, boolean ask, boolean progressCancelable, boolean isManual);

        /**
         * Called by most text watchers and by every date change.
         */
        void taskDataChanged();

        void reportTask();

        /**
         * The header close button calls this with false.
         */
        void showTaskFragment(boolean show);

        void orderSelected(final Order order);

        void removeOptionSelected(BrasaRexObject brasaRexObject);

        void copyOptionSelected(BrasaRexObject brasaRexObject);

        void convertToOrderOptionSelected(BrasaRexObject brasaRexObject);

        void convertToJointOptionSelected(BrasaRexObject brasaRexObject);

        void reopenOptionSelected(BrasaRexObject brasaRexObject);
    }
}

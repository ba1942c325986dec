/*
 * Edits the header of an outbox object, either inside a dialog or embedded: the client name, up to
 * five recipients, the subject, the message and internal notes, an expiration date and two flags.
 * The arguments carry a skin and the object. onCreate derives the profile and disabled colours,
 * onCreateView wires the listeners and applies the styles, and onActivityCreated fetches the field
 * configurations from the listener before filling the form through updateOutboxForm. Each user
 * edit is written straight into the shared outboxObject and reported through setOutbox with a key
 * naming the changed element. The listener also sends, stores and picks contacts and clients, and
 * picked values return through updateReceiver and updateClient.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.OutboxConfigurations;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.OutboxRecipient;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

/**
 * Implements DatePickerFragmentListener, whose updateDate and resetDate callbacks write the
 * expiration into outboxObject and refresh the date text and toggle.
 */
public class OutboxFormFragment extends DialogFragment implements View.OnClickListener, DatePickerFragment.DatePickerFragmentListener {
    
    /**
     * Holds the rules for whether each field is hidden or required and what its label is. It stays
     * null until onActivityCreated asks the listener for it, so checkFields, cleanForm and
     * updateOutboxForm depend on that step having run.
     */
    private OutboxConfigurations outboxConfigurations;
    /**
     * updateOutboxForm sets this to "hiddenEdit" when the object is open and "hiddenView"
     * otherwise, and it is passed as the type key to every configuration lookup.
     */
    private String outboxConfigurationType; //edit or view
    private XMLSkin xmlSkin;
    /**
     * Both colours are resolved once in onCreate and used by every style helper below.
     */
    private int profileColor;
    private int disabledColor;
    /**
     * Holds one inflated row per recipient. A row's child index doubles as its index in
     * outboxObject's recipient list, so rows and list must stay in the same order.
     */
    private LinearLayout receiversContainer;
    private FrameLayout addReceiverButton;
    private OutboxFormFragmentListener listener;
    /**
     * Shared with the listener: edits are written into it directly and then announced through
     * setOutbox.
     */
    private OutboxObject outboxObject;
    /**
     * Caps how many rows the add button can create; the button is disabled once the row count
     * reaches it.
     */
    public static final int MAX_RECEIVERS = 5;
    /**
     * Index of the row the user last touched through its contact button, delete button or typing.
     * updateReceiver writes a picked contact to this index, so a row must be touched before a
     * contact comes back. It starts at 0.
     */
    private int receiverPosition;
    /**
     * The client last shown in the client name field, set by updateOutboxForm and updateClient.
     */
    private ClientObject activeClient;
    /**
     * The host, cast in onAttach; the style helpers and receiver rows call its painting methods.
     */
    private MyActivity activity;
    private static final int DATE_PICKER_FRAGMENT = 0;
    private static final String LOG_TAG = "OutboxFormFragment";
    /**
     * elapsedRealtime in milliseconds of the last accepted delete tap, used to drop taps that come
     * less than 200 ms later.
     */
    private long lastClickTime = 0;

    /**
     * Both values travel as Serializable arguments, which onCreate reads back under the same keys,
     * so the fragment must be built here rather than with the bare constructor.
     */
    public static OutboxFormFragment newInstance(XMLSkin xmlSkin, OutboxObject outboxObject) {
        OutboxFormFragment fragment = new OutboxFormFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("outboxObject", outboxObject);
        fragment.setArguments(args);
        return fragment;
    }

    //------------------------------------Activity methods------------------------------------

    @Override
    public void onAttach(Context context) {
        // The listener comes from the parent fragment when there is one and from the host context
        // otherwise. Whichever is chosen must implement OutboxFormFragmentListener, or attaching
        // fails with ClassCastException.
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MyActivity.
        activity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof OutboxFormFragmentListener) {
                listener = (OutboxFormFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + OutboxFormFragmentListener.class.toString());
            }
        } else {
            if (context instanceof OutboxFormFragmentListener) {
                listener = (OutboxFormFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + OutboxFormFragmentListener.class.toString());
            }
        }
    }

    //------------------------------------Fragment overridden methods------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is dereferenced without a check, so the arguments from newInstance must be
        // present.
        xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
        outboxObject = (OutboxObject) bundle.getSerializable("outboxObject");
        
        // An empty skin colour string selects the two outbox colour resources. Otherwise both
        // colours derive from the skin string, the disabled one generated by AppUtils from it.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.outbox_main_color);
            disabledColor = getResources().getColor(R.color.outbox_disabled_color);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Builds a plain titleless Dialog with a gray background at alpha 20 of 255, so whatever
        // lies behind it stays almost fully visible.
        Dialog alertDialog = new Dialog(getActivity());

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.outbox_form_fragment, null, false);
        Drawable a = new ColorDrawable(Color.GRAY);
        a.setAlpha(20);
        alertDialog.getWindow().setBackgroundDrawable(a);
        alertDialog.getWindow().setContentView(view);

        // Width and height come from dimension resources, and the window is centred.
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        // A touch outside the window cancels the dialog, and the soft keyboard starts hidden.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return alertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both container fields are assigned before initListeners, which registers a click
        // listener on addReceiverButton. Styling runs last so it paints views that already exist.
        View view = inflater.inflate(R.layout.outbox_form_fragment, container, false);
        receiversContainer = (LinearLayout) view.findViewById(R.id.receiversContainer);
        addReceiverButton = (FrameLayout) view.findViewById(R.id.addReceiverButton);
        initListeners(view);
        setOutboxForm(view);
        setXmlSkinStyles(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Configurations are requested from the listener whenever this instance has none yet,
        // including when restoring from saved state: here the activity has created its own.
        if (outboxConfigurations == null) {
            outboxConfigurations = (OutboxConfigurations) listener.getOutboxConfigurations();
        }
        // The form is filled only here, after the configurations are present, because
        // updateOutboxForm reads them through addDefaultOutboxConfigurations and the visibility
        // helpers.
        if (outboxObject != null) {
            updateOutboxForm(getView(), outboxObject);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only logs and defers to the superclass; no form values are added to the bundle.
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the close button is routed here; every other button gets its own listener in
        // initListeners.
        if (v.getId() == R.id.closeButton) {
            closeEvent();
        }
    }

    /**
     * Clean the outbox object and notify the listener
     */
    private void cleanOutbox() {
        // Clears the header with removeCountry set to true, then tells the listener with the key
        // cleanOutboxObject.
        cleanForm(true);
        listener.setOutbox("cleanOutboxObject");
    }

    /**
     * Clean the Outbox Edit Form
     */
    public void cleanForm(boolean removeCountry){
        // cleanHeader resets the object's header fields. The whole form is then rebuilt from the
        // object so that rows and fields match it again. outboxSent passes false here so the
        // country is kept.
        outboxObject.cleanHeader(removeCountry, activity, outboxConfigurations);
        updateOutboxForm(getView(), outboxObject);
    }

    private void initListeners(View view) {
        view.findViewById(R.id.outboxCleanButton).setOnClickListener(clickCleanButton);

        view.findViewById(R.id.outboxSendButton).setOnClickListener(clickSendButton);

        view.findViewById(R.id.outboxStoreButton).setOnClickListener(clickStoreButton);

        addReceiverButton.setOnClickListener(clickAddReceiverButton);

        view.findViewById(R.id.selectClientButton).setOnClickListener(clickSelectClientButton);

        view.findViewById(R.id.newClientButton).setOnClickListener(clickNewClientButton);

        // The calendar button and the date text share one listener, so a tap on either opens the
        // picker.
        view.findViewById(R.id.calendarButton).setOnClickListener(clickCalendarButton);

        view.findViewById(R.id.expiresDateText).setOnClickListener(clickCalendarButton);

        // The close button uses this fragment's own onClick.
        view.findViewById(R.id.closeButton).setOnClickListener(this);
    }

    View.OnClickListener clickCalendarButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker starts from the stored expiration when it is positive and from 0
            // otherwise; for example, an expiration of -5 is passed as 0. It is shown through the
            // child fragment manager under the tag datePicker.
            DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(outboxObject.getExpiration() > 0 ? outboxObject.getExpiration() : 0);
            datePickerFragment.show(getChildFragmentManager(), "datePicker");
        }
    };

    View.OnClickListener clickCleanButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleaning also notifies the listener, unlike a direct call to cleanForm.
            cleanOutbox();
        }
    };

    View.OnClickListener clickSendButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden first. Sending goes to the listener only when checkFields
            // passes, and checkFields shows a toast for the first failing field.
            AppUtils.hideSoftKeyboard(v, getContext());
            if (checkFields()) {
                listener.sendOutboxObject();
            }
        }
    };

    View.OnClickListener clickStoreButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.hideSoftKeyboard(v, getContext());
            // Storing skips checkFields, so an incomplete header can still be stored.
            listener.storeOutboxObject();
        }
    };

    View.OnClickListener clickAddReceiverButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With four rows, a tap adds a fifth, and the next line disables the button because
            // the count then equals MAX_RECEIVERS. With five rows, a tap adds nothing.
            if (receiversContainer.getChildCount() < MAX_RECEIVERS) {
                addReceiver(null);
            }
            v.setEnabled(receiversContainer.getChildCount() == MAX_RECEIVERS ? false : true);
            // A lone row has its delete button hidden. Once two or more rows exist, the first
            // row's delete button is shown again.
            if (receiversContainer.getChildCount() > 1 && !receiversContainer.getChildAt(0).findViewById(R.id.deleteContact).isShown()) {
                receiversContainer.getChildAt(0).findViewById(R.id.deleteContact).setVisibility(View.VISIBLE);
            }
        }
    };

    View.OnClickListener clickSelectClientButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the client list is left to the listener, which later returns the choice
            // through updateClient.
            listener.initDistributorListFragment();
        }
    };

    View.OnClickListener clickNewClientButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Creating a new client is delegated entirely to the listener.
            listener.newClientEvent();
        }
    };

    /**
     * Inflates one receiver row and appends it to receiversContainer. A given recipient fills the
     * row. With null, a blank OutboxRecipient is appended to outboxObject so that list indexes
     * keep matching row indexes. Each listener on the row looks up its index with indexOfChild
     * when the event fires, because earlier deletes shift the positions.
     */
    private void addReceiver(final OutboxRecipient outboxRecipient) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout receiverItem = (LinearLayout) inflater.inflate(R.layout.outbox_receiver_item, null);
        if (outboxRecipient != null) {
            setEditTextText((EditText) receiverItem.findViewById(R.id.receiverName), outboxRecipient.getName());
            setEditTextText((EditText) receiverItem.findViewById(R.id.receiverEmail), outboxRecipient.getEmail());
        } else {
            OutboxRecipient newOutboxRecipient = new OutboxRecipient();
            outboxObject.getRecipients().add(newOutboxRecipient);
        }
        // The add contact button uses the profile style; the delete button uses the variant whose
        // pressed colour is the expand background.
        setButtonStyle(receiverItem.findViewById(R.id.addContact));
        setButtonIconStyleAddContact(receiverItem.findViewById(R.id.addContactIcon));
        setButtonStyle2(receiverItem.findViewById(R.id.deleteContact));
        setButtonIconStyleDeleteContact(receiverItem.findViewById(R.id.deleteContactIcon));

        // Records this row's index so updateReceiver later writes the chosen contact there, then
        // asks the listener for contact list 0.
        receiverItem.findViewById(R.id.addContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiverPosition != receiversContainer.indexOfChild(receiverItem)) {
                    receiverPosition = receiversContainer.indexOfChild(receiverItem);
                }
                listener.initContactList(0);
            }
        });

        // Offers the client-or-device popup only when the object has a client with a positive id.
        // Returning true consumes the long press, so the plain click does not also fire.
        receiverItem.findViewById(R.id.addContact).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (receiverPosition != receiversContainer.indexOfChild(receiverItem)) {
                    receiverPosition = receiversContainer.indexOfChild(receiverItem);
                }
                if (outboxObject.getClient() != null && outboxObject.getClient().getId() > 0)
                    initPopup(receiverItem.findViewById(R.id.addContact));
                return true;
            }
        });

        receiverItem.findViewById(R.id.deleteContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // For example, a second tap 150 ms after an accepted one returns here without
                // deleting anything.
                if (elapsedRealtime - lastClickTime < 200) return;
                lastClickTime = elapsedRealtime;
                if (receiverPosition != receiversContainer.indexOfChild(receiverItem)) {
                    receiverPosition = receiversContainer.indexOfChild(receiverItem);
                }
                // The recipient is removed only if the list is long enough to hold this index; the
                // row view is removed either way.
                if (outboxObject.getRecipients().size() > receiverPosition) {
                    outboxObject.getRecipients().remove(receiverPosition);
                    listener.setOutbox("recipients");
                }
                receiversContainer.removeView(receiverItem);
                if (receiversContainer.getChildCount() == 1) { //When this receiver is the last one shouldn't be the "delete button"
                    receiversContainer.getChildAt(0).findViewById(R.id.deleteContact).setVisibility(View.GONE);
                }
                // Removing a row always leaves room for another, so adding is re-enabled.
                addReceiverButton.setEnabled(true);
            }
        });

        ((EditText) receiverItem.findViewById(R.id.receiverName)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, final int count) {
                // Changes are saved only while this field has focus. Text set by setEditTextText
                // on an unfocused new row is therefore not written back.
                if (receiverItem.findViewById(R.id.receiverName).isFocused()) {
                    if (receiverPosition != receiversContainer.indexOfChild(receiverItem)) {
                        receiverPosition = receiversContainer.indexOfChild(receiverItem);
                    }
                    // On an empty list the name is dropped, but the listener is still notified.
                    // Otherwise the name is stored at the row's index.
                    if (!outboxObject.getRecipients().isEmpty()) {
                        outboxObject.getRecipients().get(receiverPosition).setName(s.toString());
                    }
                    listener.setOutbox("recipients");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) receiverItem.findViewById(R.id.receiverEmail)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, final int count) {
                if (receiverItem.findViewById(R.id.receiverEmail).isFocused()) {
                    if (receiverPosition != receiversContainer.indexOfChild(receiverItem)) {
                        receiverPosition = receiversContainer.indexOfChild(receiverItem);
                    }
                    // Unlike the name watcher, an empty list gets a new recipient that carries the
                    // typed email.
                    if (!outboxObject.getRecipients().isEmpty()) {
                        outboxObject.getRecipients().get(receiverPosition).setEmail(s.toString());
                    } else {
                        OutboxRecipient outboxRecipient = new OutboxRecipient();
                        outboxRecipient.setEmail(s.toString());
                        outboxObject.getRecipients().add(outboxRecipient);
                    }
                    listener.setOutbox("recipients");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //Enable or disable the entire element
        enableAllViews(receiverItem, outboxObject.isOpen());
        // A closed object also loses the add and delete contact buttons entirely, not just their
        // enabled state.
        if (!outboxObject.isOpen()) {
            receiverItem.findViewById(R.id.addContact).setVisibility(View.GONE);
            receiverItem.findViewById(R.id.deleteContact).setVisibility(View.GONE);
        }
        // Both receiver fields use the light display font from assets.
        activity.setProfileFontFamily((TextView) receiverItem.findViewById(R.id.receiverName), "fonts/sf-ui-display-light-webfont.ttf");
        activity.setProfileFontFamily((TextView) receiverItem.findViewById(R.id.receiverEmail), "fonts/sf-ui-display-light-webfont.ttf");
        setEditTextStyle((EditText) receiverItem.findViewById(R.id.receiverName));
        setEditTextStyle((EditText) receiverItem.findViewById(R.id.receiverEmail));
        // The row is appended last, so its index is the next position in the container, matching
        // the recipient appended for a blank row.
        receiversContainer.addView(receiverItem);
    }

    /**
     * Check the mandatory fields; name, email, subject and the list isn't empty
     */
    private boolean checkFields() {
        // Checks run in a fixed order and stop at the first failure: the client name, then each
        // row's name, empty email and email format, then the subject, then the listener's list
        // size. The failing view is marked selected and a toast names the field.
        if (((EditText) getView().findViewById(R.id.outboxClientName)).getText().toString().isEmpty()) {
            LogCp.d(LOG_TAG, "Client name is empty");
            String errorMessage = getString(R.string.required_field_message_1)
                    + " " + getString(R.string.name) + " "
                    + getString(R.string.required_field_message_2);
            // A field marked selected flags the error; fields that pass have the mark cleared.
            getView().findViewById(R.id.outboxClientName).setSelected(true);
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            getView().findViewById(R.id.outboxClientName).setSelected(false);
        }
        // Rows are checked from the text in their views, not from outboxObject's recipient list.
        for (int i = 0; i < receiversContainer.getChildCount(); i++) {
            EditText receiverName = (EditText) receiversContainer.getChildAt(i).findViewById(R.id.receiverName);
            EditText receiverEmail = (EditText) receiversContainer.getChildAt(i).findViewById(R.id.receiverEmail);
            if (receiverName.getText().toString().isEmpty()) {
                LogCp.d(LOG_TAG, "Receiver name is empty");
                String errorMessage = getString(R.string.required_field_message_1)
                        + " " + getString(R.string.name) + " "
                        + getString(R.string.required_field_message_2);
                receiverName.setSelected(true);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                receiverName.setSelected(false);
            }
            if (receiverEmail.getText().toString().isEmpty()) {
                LogCp.d(LOG_TAG, "Receiver email is empty");
                String errorMessage = getString(R.string.required_field_message_1)
                        + " " + getString(R.string.email) + " "
                        + getString(R.string.required_field_message_2);
                receiverEmail.setSelected(true);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // A non-empty email must also pass Configurations.checkIsEmail. A failure gives a
                // format message instead of the required-field one.
                if (!Configurations.checkIsEmail(receiverEmail.getText().toString(), true)) {
                    String errorMessage = getString(R.string.field_format_error_message_1)
                            + " " + getString(R.string.email)
                            + " " + getString(R.string.field_format_error_message_2);
                    receiverEmail.setSelected(true);
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    receiverEmail.setSelected(false);
                }
            }
        }
        // The subject is validated only when it is shown for the current mode and configured as
        // required. The hidden default passed in depends on whether the object is open.
        if (!outboxConfigurations.isFieldHidden("docorder_subject", outboxConfigurationType,
                    outboxObject.isOpen() ? OutboxConfigurations.HIDDEN_EDIT_DOCORDER_SUBJECT : OutboxConfigurations.HIDDEN_VIEW_DOCORDER_SUBJECT) &&
                    outboxConfigurations.isRequired("docorder_subject")) {
            if (((EditText) getView().findViewById(R.id.outboxSubject)).getText().toString().isEmpty()) {
                requiredFieldError(getString(R.string.client_email_subject), getView().findViewById(R.id.outboxSubject));
                return false;
            } else {
                getView().findViewById(R.id.outboxSubject).setSelected(false);
            }
        }

        // A valid header still cannot be sent when the listener reports zero items in its list.
        if (listener.listSize() < 1) {
            LogCp.d(LOG_TAG, "List is empty");
            String emptyMessage = getString(R.string.empty_outbox_list);
            Toast.makeText(getActivity(), emptyMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * This method add the outboxRecipient values to the receiver edit texts and set the selection
     *
     * @param editText    The receiver EditText
     * @param textContent outboxRecipient, that is a name or email value
     */
    private void setEditTextText(EditText editText, String textContent) {
        editText.setText(textContent);
        // Puts the cursor after the new text so further typing appends to it.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Make a Popup when the add contact button is long clicked. This Popup has two options.
     * We can find a contact of the client or a contact in the device.
     */
    private void initPopup(View v) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.outbox_form_receiver_popup, null, false);
        //Make a PopupWindow from the View
        final PopupWindow popup = new PopupWindow(popupView, (int) getContext().getResources().getDimension(R.dimen.outbox_form_receiver_popup_width), (int) getContext().getResources().getDimension(R.dimen.outbox_form_receiver_popup_height), true);
        // The Client option asks for contact list 1 and the Device option for list 2. Each
        // dismisses the popup after the request.
        popupView.findViewById(R.id.outboxFormPopupClient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.initContactList(1);
                popup.dismiss();
            }
        });
        popupView.findViewById(R.id.outboxFormPopupDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.initContactList(2);
                popup.dismiss();
            }
        });
        setPopupFonts(popupView);
        // Making the popup focusable and outside-touchable and giving it a transparent background
        // lets a tap outside close it.
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
        // Anchored below the long-pressed add contact button, shifted by offsets from dimension
        // resources.
        popup.showAsDropDown(v, (int) getContext().getResources().getDimension(R.dimen.outbox_form_popup_location_xoff), (int) getContext().getResources().getDimension(R.dimen.outbox_form_popup_location_yoff));
    }

    /**
     * Set font in the components of the popup
     */
    private void setPopupFonts(View popupView) {
        AppUtils.setFont(((TextView) popupView.findViewById(R.id.outboxFormPopupClient)), "fonts/sf-ui-display-semibold-webfont.ttf", getContext());
        AppUtils.setFont(((TextView) popupView.findViewById(R.id.outboxFormPopupDevice)), "fonts/sf-ui-display-semibold-webfont.ttf", getContext());
    }

    /**
     * Close event: dismisses the dialog if shown as one, otherwise only logs
     */
    private void closeEvent() {
        // getDialog is null when the fragment is embedded in a layout rather than shown as a
        // dialog.
        if (getDialog() != null) {
            LogCp.d(LOG_TAG, "Back for dialog");
            dismiss();
        } else {
            LogCp.d(LOG_TAG, "Back for embedded");
        }
    }

    /**
     * Sets the text watchers and listeners of the form fields
     */
    private void setOutboxForm(final View view) {
        ((EditText) view.findViewById(R.id.outboxClientName)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, final int count) {
                // The client name is saved only on focused, enabled edits. updateOutboxViews
                // disables this field when the object is closed or has a task status history id.
                if (view.findViewById(R.id.outboxClientName).isFocused() && view.findViewById(R.id.outboxClientName).isEnabled()) {
                    if (outboxObject != null) {
                        outboxObject.getClient().setName(s.toString());
                    }
                    listener.setOutbox("client_name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((ToggleButton) view.findViewById(R.id.expiresToggle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a user press that turns the toggle off clears the date; turning it on does
                // nothing here. Calls to setChecked from updateOutboxForm or updateDate are
                // ignored because the button is not pressed.
                if (buttonView.isPressed() && !isChecked) {
                    resetDate();
                }
            }
        });

        ((ToggleButton) view.findViewById(R.id.inCopyToggle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed separates real taps from the setChecked calls in updateOutboxForm, so
                // refilling the form does not write back into outboxObject.
                if (buttonView.isPressed()) {
                    outboxObject.setInCopy(isChecked);
                    if (view.findViewById(R.id.inCopyToggle).isPressed()) {
                        listener.setOutbox("user_cc");
                    }
                }
            }
        });

        ((ToggleButton) view.findViewById(R.id.withoutPricesToggle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Follows the same press-only rule as the copy toggle and reports the key
                // without_prices.
                if (buttonView.isPressed()) {
                    outboxObject.setWithoutPrices(isChecked);
                    if (view.findViewById(R.id.withoutPricesToggle).isPressed()) {
                        listener.setOutbox("without_prices");
                    }
                }
            }
        });

        // The two tabs share one edit text, and whichever is selected decides whether typing goes
        // to the message or to the internal notes. The left tab, the message, starts selected.
        view.findViewById(R.id.outboxTabLeft).setSelected(true);
        view.findViewById(R.id.outboxTabLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab that is already selected does nothing; otherwise that tab's
                // stored text is loaded into the shared field.
                if (!v.isSelected()) {
                    view.findViewById(R.id.outboxTabRight).setSelected(false);
                    v.setSelected(true);
                    ((EditText) view.findViewById(R.id.outboxTabsEdit)).setText(outboxObject.getMessage());
                }
            }
        });

        view.findViewById(R.id.outboxTabRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    view.findViewById(R.id.outboxTabLeft).setSelected(false);
                    v.setSelected(true);
                    ((EditText) view.findViewById(R.id.outboxTabsEdit)).setText(outboxObject.getInternalNotes());
                }
            }
        });

        ((EditText) view.findViewById(R.id.outboxTabsEdit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, final int count) {
                // With the left tab selected, text is stored as the message under the key
                // comments. With the right tab selected, it is stored as the internal notes under
                // the key inner_notes.
                if (view.findViewById(R.id.outboxTabLeft).isSelected()) {
                    if (view.findViewById(R.id.outboxTabsEdit).isFocused() && view.findViewById(R.id.outboxTabsEdit).isEnabled()) {
                        if (outboxObject != null) {
                            outboxObject.setMessage(s.toString());
                        }
                        listener.setOutbox("comments");
                    }
                } else if (view.findViewById(R.id.outboxTabRight).isSelected()) {
                    if (view.findViewById(R.id.outboxTabsEdit).isFocused() && view.findViewById(R.id.outboxTabsEdit).isEnabled()) {
                        if (outboxObject != null) {
                            outboxObject.setInternalNotes(s.toString());
                        }
                        listener.setOutbox("inner_notes");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) view.findViewById(R.id.outboxSubject)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, final int count) {
                // The subject is saved only on focused, enabled edits and reported with the key
                // subject.
                if (view.findViewById(R.id.outboxSubject).isFocused() && view.findViewById(R.id.outboxSubject).isEnabled()) {
                    if (outboxObject != null) {
                        outboxObject.setSubject(s.toString());
                    }
                    listener.setOutbox("subject");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * This method must add the right values to the form
     *
     * @param view        Outbox Form Fragment
     * @param outboxObject Current outboxObject
     */
    private void updateOutboxForm(View view, OutboxObject outboxObject) {
        //Fields
        this.outboxObject = outboxObject;
        // The configuration type key follows the open state and must be set before
        // addDefaultOutboxConfigurations and updateOutboxViews, since both read it.
        outboxConfigurationType = (outboxObject.isOpen() ? "hiddenEdit" : "hiddenView");

        // Initialize default configurations propperly
        addDefaultOutboxConfigurations();

        // Show or hide views using the outboxConfigurations object
        updateOutboxViews((ViewGroup) view, outboxObject.isOpen());

        //Clean the receivers
        if (receiversContainer.getChildCount() > 0) {
            // Old rows are removed before addReceivers builds one row per recipient, which keeps
            // row indexes aligned with the list.
            receiversContainer.removeAllViews();
        }
        //Add the receivers
        addReceivers();
        // Without a client, the name field and activeClient keep their previous values.
        if (outboxObject.getClient() != null) {
            setEditTextText(((EditText) view.findViewById(R.id.outboxClientName)), outboxObject.getClient().getName());
            activeClient = outboxObject.getClient();
        }

        // The shared tab field gets the message, matching the left tab that updateOutboxViews just
        // selected. The expiration toggle below is on only for a positive timestamp, and the date
        // text is always formatted from that same timestamp.
        setEditTextText((EditText) view.findViewById(R.id.outboxTabsEdit), outboxObject.getMessage());

        ((ToggleButton) view.findViewById(R.id.expiresToggle)).setChecked((outboxObject.getExpiration() > 0));
        ((TextView) view.findViewById(R.id.expiresDateText)).setText(AppUtils.timestampToStringDate(outboxObject.getExpiration()));
        ((ToggleButton) view.findViewById(R.id.inCopyToggle)).setChecked(outboxObject.isInCopy());
        ((ToggleButton) view.findViewById(R.id.withoutPricesToggle)).setChecked(outboxObject.isWithoutPrices());
        setEditTextText((EditText) view.findViewById(R.id.outboxSubject), outboxObject.getSubject());
    }

    /**
     * Add the receivers with the main method
     */
    private void addReceivers() {
        // With recipients, there is one row per entry, and a single recipient hides its delete
        // button. With none, one blank row is added, which also appends an empty recipient in
        // addReceiver. Its delete button is hidden and adding stays enabled.
        if (outboxObject.getRecipients().size() > 0) {
            for (int i = 0; i < outboxObject.getRecipients().size(); i++) {
                addReceiver(outboxObject.getRecipients().get(i));
                if (i == 0 && outboxObject.getRecipients().size() == 1) {
                    receiversContainer.getChildAt(i).findViewById(R.id.deleteContact).setVisibility(View.GONE);
                }
            }
        } else {
            addReceiver(null);
            receiversContainer.getChildAt(0).findViewById(R.id.deleteContact).setVisibility(View.GONE);
            addReceiverButton.setEnabled(true);
        }
    }

    /**
     * Reset the client in the outbox view
     */
    public void updateClient(ClientObject clientObject) {
        // clientObject must be non-null because its name is read on the next line. The object is
        // updated before the listener gets the key client.
        this.activeClient = clientObject;
        ((EditText) getView().findViewById(R.id.outboxClientName)).setText(activeClient.getName());
        outboxObject.setClient(clientObject);
        listener.setOutbox("client");
    }

    /**
     * Reset the receiver in the outbox view
     */
    public void updateReceiver(OutboxRecipient outboxRecipient) {
        // Replaces the recipient at receiverPosition, the row last touched, so the list must
        // already hold that index. The row's name and email fields then show the contact.
        outboxObject.getRecipients().set(receiverPosition, outboxRecipient);
        ((EditText) receiversContainer.getChildAt(receiverPosition).findViewById(R.id.receiverName)).setText(outboxRecipient.getName());
        ((EditText) receiversContainer.getChildAt(receiverPosition).findViewById(R.id.receiverEmail)).setText(outboxRecipient.getEmail());
        listener.setOutbox("recipients");
    }

    @Override
    public void updateDate(String date, long timestamp) {
        ((TextView) getView().findViewById(R.id.expiresDateText)).setText(date);
        ((ToggleButton) getView().findViewById(R.id.expiresToggle)).setChecked(timestamp > 0);
        // The timestamp becomes the expiration before the listener gets the key expiration_date.
        // The toggle above is checked only for a positive timestamp.
        outboxObject.setExpiration(timestamp);
        listener.setOutbox("expiration_date");
    }

    @Override
    public void updateDate(String date, long timestamp, long otherTimestamp) {
    }

    @Override
    public void resetDate() {
        ((TextView) getView().findViewById(R.id.expiresDateText)).setText("");
        // Storing 0 means a later updateOutboxForm shows the expiration toggle as off.
        outboxObject.setExpiration(0);
        listener.setOutbox("expiration_date");
    }

    @Override
    public void cancelDate() {

    }

    /**
     * Disable all elements including the childs
     *
     * @param view  the parent view
     * @param state if the view is enabled or disabled
     */
    public void enableAllViews(ViewGroup view, boolean state) {
        // Recurses depth first and sets the group as well as every descendant. For example, a row
        // holding a layout with two edit texts gets all four views set.
        view.setEnabled(state);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                enableAllViews((ViewGroup) child, state);
            } else {
                child.setEnabled(state);
            }
        }
    }

    /**
     * Disable all views using the method enableAllViews (it's a recursive method)
     */
    public void disableAllViews() {
        // getView must be non-null, so this works only while the view exists.
        enableAllViews((ViewGroup) getView(), false);
    }

    /**
     * Show or hide views depending the outboxConfigurations object
     *
     * @param view  the parent view
     * @param state open or close
     */
    private void updateOutboxViews(ViewGroup view, boolean state) {
        // Everything is enabled or disabled first, so the later lines only override specific
        // views; they must stay after this call.
        enableAllViews(view, state);
        // Show or Hide views based on Configurations file
        setViewsVisibilityClient(view);
        // Set the label of views based on the Configurations file
        setViewLabels(view);
        // Set the visual aspect of required views based on the Configurations file
        setRequiredVisualizations(view);

        // Extra list of views
        view.findViewById(R.id.outboxTabLeft).setSelected(true);
        view.findViewById(R.id.outboxTabRight).setSelected(false);
        // Both tabs stay enabled even for a closed object, so the message and internal notes can
        // still be switched between.
        view.findViewById(R.id.outboxTabLeft).setEnabled(true);
        view.findViewById(R.id.outboxTabRight).setEnabled(true);

        // Selecting or creating a client needs the CLIENTS module, no task status history id and
        // an open object; the two buttons and their separator share this condition.
        view.findViewById(R.id.selectClientButton).setVisibility((((MyActivity) getActivity()).hasModule("CLIENTS") && !outboxObject.hasTaskStatusHistoryId() && state) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.newClientButton).setVisibility((((MyActivity) getActivity()).hasModule("CLIENTS") && !outboxObject.hasTaskStatusHistoryId() && state) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.separatorSelectClient).setVisibility((((MyActivity) getActivity()).hasModule("CLIENTS") && !outboxObject.hasTaskStatusHistoryId() && state) ? View.VISIBLE : View.GONE);
        // The client name is editable under the last two conditions only, not the module check.
        view.findViewById(R.id.outboxClientName).setEnabled(!outboxObject.hasTaskStatusHistoryId() && state);
        // The add button stays enabled while there are fewer than five recipients; for example, 3
        // recipients leave it enabled and 5 disable it.
        addReceiverButton.setEnabled(outboxObject.getRecipients().size() < MAX_RECEIVERS);

        // A closed object hides the add receiver area and the bottom bar of clean, send and store
        // buttons.
        if (!state) {
            view.findViewById(R.id.addReceiverButtonLayout).setVisibility(View.GONE);
            view.findViewById(R.id.buttonBottomBar).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.addReceiverButtonLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.buttonBottomBar).setVisibility(View.VISIBLE);
        }
    }

    public void outboxSent() {
        // The object is marked sent before the clean; passing false keeps the country, and the
        // clean also rebuilds the form.
        outboxObject.setStatusId(OutboxObject.STATUS_SENT);
        cleanForm(false);
    }

    /**
     * Adds default outboxConfigurations to be checked in showing methods
     */
    private void addDefaultOutboxConfigurations() {
        // ORDERS (DOCORDER)
        outboxConfigurations.addDefaultFieldConfigurationIfNoExists(
                "docorder_subject",
                outboxConfigurationType,
                outboxObject.isOpen() ? OutboxConfigurations.HIDDEN_EDIT_DOCORDER_SUBJECT : OutboxConfigurations.HIDDEN_VIEW_DOCORDER_SUBJECT,
                OutboxConfigurations.REQUIRED_DOCORDER_SUBJECT);
        // Each call registers a default for a field only when none exists yet, using the hidden
        // default for the current mode and the required default. Subject and without-prices are
        // the two fields covered.
        outboxConfigurations.addDefaultFieldConfigurationIfNoExists(
                "docorder_without_prices",
                outboxConfigurationType,
                outboxObject.isOpen() ? OutboxConfigurations.HIDDEN_EDIT_DOCORDER_WITHOUT_PRICES : OutboxConfigurations.HIDDEN_VIEW_DOCORDER_WITHOUT_PRICES,
                OutboxConfigurations.REQUIRED_DOCORDER_WITHOUT_PRICES);
    }

    /**
     * Set Views Visibilities
     */
    private void setViewsVisibilityClient(View view) {
        ///Subject
        view.findViewById(R.id.outboxSubjectLayout).setVisibility(
                outboxConfigurations.isFieldHidden("docorder_subject", outboxConfigurationType,
                        outboxObject.isOpen() ? OutboxConfigurations.HIDDEN_EDIT_DOCORDER_SUBJECT :
                                OutboxConfigurations.HIDDEN_VIEW_DOCORDER_SUBJECT)
                        ? View.GONE : View.VISIBLE);
        ///Without Prices
        view.findViewById(R.id.withoutPricesLayout).setVisibility(
                outboxConfigurations.isFieldHidden("docorder_without_prices", outboxConfigurationType,
                        outboxObject.isOpen() ? OutboxConfigurations.HIDDEN_EDIT_DOCORDER_WITHOUT_PRICES :
                                OutboxConfigurations.HIDDEN_VIEW_DOCORDER_WITHOUT_PRICES)
                        ? View.GONE : View.VISIBLE);
    }

    /**
     * Labels are set only on visible sections, with the string resource passed to getLabel as the
     * fallback label.
     */
    private void setViewLabels(View view) {
        //Subject
        if (view.findViewById(R.id.outboxSubjectLayout).getVisibility() == View.VISIBLE) {
            ((TextView) view.findViewById(R.id.outboxSubjectTag))
                    .setText(outboxConfigurations.getLabel("docorder_subject",
                            getString(R.string.client_email_subject)));
        }
        //Without prices
        if (view.findViewById(R.id.withoutPricesLayout).getVisibility() == View.VISIBLE) {
            ((TextView) view.findViewById(R.id.withoutPricesText))
                    .setText(outboxConfigurations.getLabel("docorder_without_prices",
                            getString(R.string.without_prices)));
        }
    }


    /**
     * Runs after setViewLabels, so the asterisk is appended to the label from the configuration.
     * It applies only to open objects whose subject is required.
     */
    private void setRequiredVisualizations(View view) {
        // Set the Subject label as Required if necessary
        if (outboxConfigurations.isRequired("docorder_subject") && outboxObject.isOpen()) {
            setRequiredVisualization((TextView) view.findViewById(R.id.outboxSubjectTag));
        }
    }

    /**
     * Builds the message from the two resource fragments around the field name. When a view is
     * given, it is marked selected and focused.
     */
    private void requiredFieldError(String fieldName, View view) {
        LogCp.d(LOG_TAG, fieldName + " is empty");
        String errorMessage = getString(R.string.required_field_message_1)
                + " " + fieldName + " "
                + getString(R.string.required_field_message_2);
        if (view != null) {
            view.setSelected(true);
            view.requestFocus();
        }
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    private void setRequiredVisualization(TextView textView) {
        // Appends a space and an asterisk; for example, a label Subject becomes Subject *. The
        // SpannableString is joined as plain text.
        textView.setText(textView.getText().toString() + " " + new SpannableString("*"));
    }

    /**
     * Dynamically styles the components withthe colors defined in the module xml
     */
    private void setXmlSkinStyles(View view) {
        MyActivity activity = (MyActivity) getActivity();
        // The outbox resource colour, not the profile colour, goes to text views here and again at
        // the end of this method.
        activity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.outbox_main_color));
        //Tab's styles
        this.activity.paintTabStyle(view.findViewById(R.id.outboxTabLeft), profileColor);
        this.activity.paintTabStyle(view.findViewById(R.id.outboxTabRight), profileColor);
        //Button's styles
        setButtonStyle(view.findViewById(R.id.selectClientButton));
        setButtonStyle(view.findViewById(R.id.addReceiverButton));
        setButtonStyle(view.findViewById(R.id.newClientButton));
        setButtonStyle(view.findViewById(R.id.outboxSendButton));
        setButtonStyle(view.findViewById(R.id.outboxCleanButton));
        setButtonStyle(view.findViewById(R.id.outboxStoreButton));
        //Text button's styles
        setButtonTextStyle((TextView) view.findViewById(R.id.selectClientText));
        setButtonTextStyle((TextView) view.findViewById(R.id.addReceiverText));
        setButtonTextStyle((TextView) view.findViewById(R.id.newClientText));
        // The send, clean and store buttons are text views themselves, so their text colour is set
        // directly.
        setButtonTextStyle((TextView) view.findViewById(R.id.outboxSendButton));
        setButtonTextStyle((TextView) view.findViewById(R.id.outboxCleanButton));
        setButtonTextStyle((TextView) view.findViewById(R.id.outboxStoreButton));
        //Date's styles
        setDateStyle(view);
        //Toggle's styles
        setToggleStyle((ToggleButton) view.findViewById(R.id.expiresToggle));
        setToggleStyle((ToggleButton) view.findViewById(R.id.inCopyToggle));
        setToggleStyle((ToggleButton) view.findViewById(R.id.withoutPricesToggle));
        //EditText's styles
        setEditTextStyle((EditText) view.findViewById(R.id.outboxClientName));
        setEditTextStyle((EditText) view.findViewById(R.id.outboxTabsEdit));
        setEditTextStyle((EditText) view.findViewById(R.id.outboxSubject));
        //Button text drawables
        this.activity.paintStateListDrawableLeft((TextView) view.findViewById(R.id.selectClientText),
                getResources().getDrawable(R.drawable.ic_outbox_client_pressed),
                getResources().getDrawable(R.drawable.ic_outbox_client_pressed),
                getResources().getDrawable(R.drawable.ic_outbox_client_normal),
                profileColor, profileColor, getResources().getColor(R.color.white));
        // The add receiver label gets left icons for its states, tinted with the profile colour
        // and white like the client label above.
        this.activity.paintStateListDrawableLeft((TextView) view.findViewById(R.id.addReceiverText),
                getResources().getDrawable(R.drawable.ic_outbox_more_pressed),
                getResources().getDrawable(R.drawable.ic_outbox_more_pressed),
                getResources().getDrawable(R.drawable.ic_outbox_more_normal),
                profileColor, profileColor, getResources().getColor(R.color.white));

        ((MyActivity) getActivity()).setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.outbox_main_color));
    }

    /**
     * The normal state pairs transparent with the profile colour, pressed and focused use the
     * profile colour for both, and disabled uses the disabled colour for both. MyActivity combines
     * the four into one state list.
     */
    private void setButtonStyle(View view) {
        Drawable stateNormal = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable statePressed = activity.createDrawableButton(profileColor, profileColor);
        Drawable stateFocused = activity.createDrawableButton(profileColor, profileColor);
        Drawable stateDisabled = activity.createDrawableButton(disabledColor, disabledColor);
        view.setBackground(activity.setStateListDrawable(stateNormal, statePressed, stateFocused, stateDisabled));
    }

    /**
     * Same as setButtonStyle except that pressed and focused use the order line expand background
     * colour; receiver rows use it for their delete button.
     */
    private void setButtonStyle2(View view) {
        Drawable stateNormal = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable statePressed = activity.createDrawableButton(getResources().getColor(R.color.order_line_expand_background), getResources().getColor(R.color.order_line_expand_background));
        Drawable stateFocused = activity.createDrawableButton(getResources().getColor(R.color.order_line_expand_background), getResources().getColor(R.color.order_line_expand_background));
        Drawable stateDisabled = activity.createDrawableButton(disabledColor, disabledColor);
        view.setBackground(activity.setStateListDrawable(stateNormal, statePressed, stateFocused, stateDisabled));
    }

    private void setButtonTextStyle(TextView textView) {
        // Text colours for four states: the profile colour, white, the profile colour again and
        // the disabled colour.
        textView.setTextColor(activity.setColorListState(profileColor, getResources().getColor(R.color.white), profileColor, disabledColor));
    }

    private void setDateStyle(View view) {
        setTextViewStyle(view.findViewById(R.id.expiresDateText));
        // Recolours the calendar button's existing StateListDrawable through its constant state.
        // The background must be a state list whose first four children are GradientDrawables, or
        // the casts fail; the first three get the disabled colour and the fourth the profile
        // colour.
        StateListDrawable drawable = (StateListDrawable) view.findViewById(R.id.calendarButton).getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        ((GradientDrawable) children[0]).setColor(disabledColor);
        ((GradientDrawable) children[1]).setColor(disabledColor);
        ((GradientDrawable) children[2]).setColor(disabledColor);
        ((GradientDrawable) children[3]).setColor(profileColor);
    }

    private void setTextViewStyle(View view) {
        // The date text gets a transparent background paired with the stroke background colour.
        view.setBackground(activity.createDrawableButton(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.stroke_background_color)));
    }

    private void setToggleStyle(ToggleButton toggleButton) {
        // The toggles use the on and off icons, tinted with the profile and disabled colours.
        activity.paintStateListDrawable(toggleButton, getResources().getDrawable(R.drawable.ic_toggle_on), getResources().getDrawable(R.drawable.ic_toggle_off), profileColor, disabledColor, profileColor);
    }

    private void setEditTextStyle(EditText editText) {
        // The normal, focused and error backgrounds differ only in their second colour: the
        // background colour, the profile colour and red. The text highlight uses the disabled
        // colour.
        Drawable stateNormal = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.background_color));
        Drawable stateFocused = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable stateOnError = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.ab_red));
        activity.paintStateEditText(editText, stateFocused, stateNormal, stateOnError);
        editText.setHighlightColor(disabledColor);
        activity.setEditTextDrawablesColor(editText, profileColor);
    }

    /**
     * Used to set the right icons for the Add Contact button in outbox form
     */
    private void setButtonIconStyleAddContact(View view) {
        // All three states use the same book icon; only the tint colours differ.
        activity.paintStateListDrawableLeft(((TextView) view),
                getResources().getDrawable(R.drawable.ic_outbox_book),
                getResources().getDrawable(R.drawable.ic_outbox_book),
                getResources().getDrawable(R.drawable.ic_outbox_book),
                profileColor,
                profileColor,
                getResources().getColor(R.color.white));
    }

    /**
     * Used to set the right icons for the Delete Contact button in outbox form
     */
    private void setButtonIconStyleDeleteContact(View view) {
        // All three states use the same delete icon, tinted like the add contact icon.
        activity.paintStateListDrawableLeft(((TextView) view),
                getResources().getDrawable(R.drawable.ic_outbox_delete),
                getResources().getDrawable(R.drawable.ic_outbox_delete),
                getResources().getDrawable(R.drawable.ic_outbox_delete),
                profileColor,
                profileColor,
                getResources().getColor(R.color.white));
    }

    //------------------------------------OverridenInterface methods------------------------------------

    public interface OutboxFormFragmentListener {
        /**
         * The result is cast to OutboxConfigurations in onActivityCreated, so it must be of that
         * subtype.
         */
        ModuleConfigurations getOutboxConfigurations();

        /**
         * Keys used here: cleanOutboxObject, recipients, client_name, user_cc, without_prices,
         * comments, inner_notes, subject, client and expiration_date.
         */
        void setOutbox(String outboxElementChanged);

        void initDistributorListFragment();

        /**
         * A plain tap asks for 0, the popup's client option for 1 and its device option for 2. The
         * picked contact returns through updateReceiver.
         */
        void initContactList(int contacts);

        void newClientEvent();

        void sendOutboxObject();

        void storeOutboxObject();

        /**
         * Must be at least 1 for checkFields to let a send through.
         */
        int listSize();
    }
}

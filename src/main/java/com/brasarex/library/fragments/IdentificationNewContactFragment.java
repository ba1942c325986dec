/*
 * Shows an editable contact form, keeps a Contact in step with every edit, and hands that Contact
 * to a host listener when the user saves. onAttach finds the listener, which is the parent
 * fragment if there is one and otherwise the activity. onCreate reads client field configurations
 * from shared preferences and gets the client type from the listener. onCreateView reads the
 * arguments, wires listeners and applies skin styles, and onActivityCreated applies per-field
 * visibility and required rules before filling the views from the contact. Child dialogs for the
 * photo, the pick lists and the date report back through the listener interfaces this class
 * implements. The pick lists are requested from the host, which passes them back through the
 * set...List methods.
 */
package com.brasarex.library.fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.ContactRole;
import com.brasarex.library.model.ContactTitle;
import com.brasarex.library.model.Department;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.model.Language;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

/**
 * Every text watcher, toggle listener and dialog callback writes straight into activeContact, and
 * saveContact passes that same object to the listener.
 */
public class IdentificationNewContactFragment extends Fragment implements PickupPhotoFragment.PickupPhotoFragmentListener, SelectionListFragment.SelectionListFragmentListener, DatePickerFragment.DatePickerFragmentListener {

    private static final String LOG_TAG = "IdentificationNewContactFr";
    /**
     * Kept as fields because setConfigurations and setXmlSkinStyles also need them, not only the
     * text watchers.
     */
    private EditText contactSurnameEditText, contactEmailEditText;
    /**
     * Built in onCreateView from the arguments, then changed in place by the watchers, toggles and
     * selection callbacks.
     */
    private Contact activeContact;
    /**
     * Set in onAttach from either the parent fragment or the host activity. It serves saving and
     * cancelling, the client type, and the requests for pick lists.
     */
    private IdentificationNewContactFragmentListener listener;
    private PickupPhotoFragment photoFragment;
    /**
     * Holds only the last pick-list dialog opened. The set...List forwarders and selectObject act
     * on it only while it is visible.
     */
    private SelectionListFragment selectionListFragment;
    private DatePickerFragment datePickerFragment;
    private ClientConfigurations clientConfigurations;
    /**
     * Read once in onCreate from the listener and passed with each field code to look up
     * type-specific configuration.
     */
    private int clientTypeType;
    private XMLSkin xmlSkin;
    /**
     * Filled in setXmlSkinStyles, either from the skin colour or from resource colours, and read
     * by every style helper it calls afterwards.
     */
    private int profileColor, disabledColor;
    private MyActivity myActivity;
    private Button saveButton, cancelButton;

    /**
     * The contact and skin go into the arguments bundle and are read back in onCreateView. Because
     * the "contact" key is always written here, even a null contact takes the first branch there;
     * the freshly built fallback contact is used only for arguments that lack the key.
     */
    public static IdentificationNewContactFragment newInstance(XMLSkin xmlSkin, Contact contact) {
        IdentificationNewContactFragment fragment = new IdentificationNewContactFragment();
        Bundle args = new Bundle();
        args.putSerializable("contact", contact);
        args.putSerializable("xmlSkin", xmlSkin);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast to MyActivity throws if the host activity is of another type. Listener lookup
     * prefers the parent fragment, so a nested form reports to its parent fragment and not to the
     * activity, and a host that does not implement the interface fails at once with
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;
        if (getParentFragment()!=null){
            if (getParentFragment() instanceof IdentificationNewContactFragmentListener) {
                listener = (IdentificationNewContactFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + IdentificationNewContactFragmentListener.class.toString());
            }
        } else {
            if (context instanceof IdentificationNewContactFragmentListener) {
                listener = (IdentificationNewContactFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + IdentificationNewContactFragmentListener.class.toString());
            }
        }
    }

    /**
     * Runs after onAttach, so listener is already set. With no stored value the preferences
     * default to "{}", which parseConfigurations receives in place of a saved configuration.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = myActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String configurationsString = preferences.getString("settings_configurations", "{}");
        Configurations configurations = Configurations.parseConfigurations(configurationsString);
        clientConfigurations = configurations.getClientConfigurations();
        clientTypeType = listener.getClientTypeTypeValueId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is the one shared with the contact identification screen. The fields
        // referenced below must all exist in it, or the findViewById results are null.
        View view = inflater.inflate(R.layout.identification_contacts_fragment, container, false);

        Bundle args = getArguments();
        if (args != null)  {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");

            // A contact explicitly present in the bundle is edited as is; otherwise a new Contact
            // is built with its first flag set and the other four cleared.
            if (args.containsKey("contact")) {
                activeContact = (Contact) args.getSerializable("contact");
            } else {
                LogCp.w(LOG_TAG, "No contact - creating a new one");
                activeContact = new Contact(true, false, false, false, false);
            }
        } else {
            LogCp.w(LOG_TAG, "Entering Identification New Contact Fragment without arguments!");
        }

        contactSurnameEditText = view.findViewById(R.id.surnameEditText);
        contactEmailEditText = view.findViewById(R.id.emailEditText);

        saveButton = view.findViewById(R.id.clientIdentificationSaveButton);
        // The same permission test appears in setActiveContact. The edit permission governs
        // contacts whose isNotEmpty() is true and the create permission governs the rest, so a
        // blocked user gets a toast and nothing is saved.
        saveButton.setOnClickListener(view1 -> {
            AppUtils.hideSoftKeyboard(view1, getContext());
            if ((!ClientObject.canBeEdited(myActivity, false) && activeContact.isNotEmpty()) || (!ClientObject.canBeCreated(myActivity, false) && !activeContact.isNotEmpty())) {
                Toast.makeText(myActivity, myActivity.getString(R.string.disabled_edit_clients_message), Toast.LENGTH_LONG).show();
            } else {
                saveContact((ViewGroup) view);
            }
        });

        // setConfigurations needs the surname and email fields found just above. setXmlSkinStyles
        // runs last because it styles the save and cancel buttons, which are assigned only above
        // and below this point.
        setConfigurations();
        setEditTextListeners(view);
        setToggleButtonListeners(view);

        setPhotoListener(view);

        cancelButton = view.findViewById(R.id.clientIdentificationCancelButton);
        cancelButton.setOnClickListener(view13 -> listener.cancelButton());

        setXmlSkinStyles(view);

        return view;
    }

    /**
     * Visibility and required rules are applied before the contact is copied into the views, so
     * labels and required marks are already in place. Filling the EditTexts here fires the text
     * watchers wired in onCreateView, which write the trimmed text back into activeContact.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            setViewsVisibilityClient((ViewGroup) getView());

            if (activeContact != null) {
                setActiveContact(getView());
            }
        }
    }

    /**
     * The surname length limit comes from the configuration for the surname code and client type,
     * falling back to the resource integer. The email field switches to the email keyboard only
     * when its configured format matches the email format code.
     */
    private void setConfigurations() {
        int maxSizeContactSurname = clientConfigurations.getMaxSizeField(getString(R.string.contact_surname_code), clientTypeType, myActivity.getResources().getInteger(R.integer.contact_surname_max_size));
        Configurations.setMaxSizeField(contactSurnameEditText, maxSizeContactSurname);
        if (clientConfigurations.isEmailField(getString(R.string.contact_email_code), clientTypeType, myActivity.getString(R.string.email_format_code))) {
            contactEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    /**
     * Each field configuration triggers a full walk of the view tree, so the work grows with
     * configurations times views.
     */
    private void setViewsVisibilityClient(ViewGroup view) {
        for (FieldConfiguration fieldConfiguration : clientConfigurations.getFieldConfigurations()) {
            recursiveViewsVisibility(view, fieldConfiguration, clientTypeType);
        }
    }

    /**
     * A child with a String tag is treated as one field unit and is not descended into, even if it
     * is a ViewGroup; its own children are handled by setFieldConfiguration. Only untagged or
     * non-String-tagged groups are searched deeper. Tags match field codes without regard to case.
     */
    private void recursiveViewsVisibility(ViewGroup view, FieldConfiguration fieldConfiguration, int clientTypeType) {
        for (int index = 0; index < view.getChildCount(); index++) {
            View v = view.getChildAt(index);
            if (v.getTag() instanceof String) {
                if (fieldConfiguration.getCode().equalsIgnoreCase((String) v.getTag())) {
                    // The general configuration is narrowed to the one for this view and client
                    // type. A result whose code is empty means no rule applies, and the view is
                    // left as laid out.
                    FieldConfiguration fieldConfig = clientConfigurations.fieldConfigurationByType(v, fieldConfiguration, clientTypeType);
                    if (!fieldConfig.getCode().isEmpty()) {
                        setFieldConfiguration(v, fieldConfig);
                    }
                }
            } else if (v instanceof ViewGroup) {
                recursiveViewsVisibility((ViewGroup) v, fieldConfiguration, clientTypeType);
            }
        }
    }

    /**
     * Hidden fields become GONE and skip all further work. A visible field first gets its
     * configured label, and then, if required, its value child is retagged and its label gets the
     * red star. Because the label loop runs first, the star is appended after the configured label
     * rather than the layout text.
     */
    private void setFieldConfiguration(View v, FieldConfiguration fieldConfig) {
        v.setVisibility(fieldConfig.isHiddenEdit() ? View.GONE : View.VISIBLE);
        if (!fieldConfig.isHiddenEdit()) {
            if (!fieldConfig.getLabel().isEmpty() && v instanceof ViewGroup) {
                for (int labelIndex = 0; labelIndex < ((ViewGroup) v).getChildCount(); labelIndex++) {
                    View labelView = ((ViewGroup) v).getChildAt(labelIndex);
                    if (labelView.getTag() instanceof String && ((String) labelView.getTag()).equalsIgnoreCase(getString(R.string.label))) {
                        ((TextView) labelView).setText(fieldConfig.getLabel());
                    }
                }
            }

            // The value child's tag changes from the value string to the value_required string.
            // That tag is the only change made to the value view itself, and it is what separates
            // a required value from an optional one in the tree that checkFields later walks.
            if (fieldConfig.isRequired() && v instanceof ViewGroup) {
                for (int childCount = 0; childCount < ((ViewGroup) v).getChildCount(); childCount++) {
                    View childView = ((ViewGroup) v).getChildAt(childCount);
                    if (childView.getTag() instanceof String && ((String) childView.getTag()).equalsIgnoreCase(getString(R.string.value))) {
                        childView.setTag(getString(R.string.value_required));
                    }
                    if (childView.getTag() instanceof String && ((String) childView.getTag()).equalsIgnoreCase(getString(R.string.label))) {
                        setRequiredVisualization((TextView) childView);
                    }
                }
            }
        }
    }

    private void setPhotoListener(View view) {
        View profileImageView = view.findViewById(R.id.identificationContactImage);
        profileImageView.setOnClickListener(view12 -> {
            // The picker opens only when getPermission returns false. permissionGranted forwards a
            // later result to a picker that is already open.
            if (!myActivity.getPermission(Manifest.permission.CAMERA, 6004)) {
                showPickupPhotoFragment();
            }
        });
    }

    private void showPickupPhotoFragment() {
        // The dialog is given activeContact itself, so the photo it stores is what pickupPhotoDone
        // reads back. It is added through the child fragment manager, which makes this fragment
        // its parent fragment.
        photoFragment = PickupPhotoFragment.newInstance(xmlSkin, activeContact, 0);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        photoFragment.show(transaction, "pickupPhotoFragment");
    }

    private void setEditTextListeners(View view) {
        EditText name = view.findViewById(R.id.nameEditText);
        // Each field below gets the same watcher pattern: on every change the text is trimmed and
        // stored in the matching Contact property. Typing "Ann " therefore stores "Ann" while the
        // field still shows the trailing space. The empty before and after callbacks are required
        // by the TextWatcher interface.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                activeContact.setName(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        EditText surname = view.findViewById(R.id.surnameEditText);
        surname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                activeContact.setSurname(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        EditText alias = view.findViewById(R.id.aliasEditText);
        alias.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                activeContact.setAlias(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        EditText phone = view.findViewById(R.id.phoneEditText);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                activeContact.setPhone(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        EditText fax = view.findViewById(R.id.faxEditText);
        fax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                activeContact.setFax(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        EditText mobile = view.findViewById(R.id.mobileEditText);
        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The mobile field feeds the contact's Tlf2 property, matching setActiveContact,
                // which fills this field from getTlf2.
                activeContact.setTlf2(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The email watcher uses the stored field from onCreateView rather than a fresh lookup,
        // like the surname reads elsewhere.
        contactEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeContact.setEmail(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditText comment = view.findViewById(R.id.contactCommentsEditText);
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                activeContact.setComments(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        EditText jobPosition = view.findViewById(R.id.contactJobPositionEditText);
        jobPosition.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeContact.setJobPosition(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditText phoneExt = view.findViewById(R.id.phoneExtEditText);
        phoneExt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeContact.setPhoneExtension(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditText skype = view.findViewById(R.id.contactSkypeEditText);
        skype.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeContact.setSkype(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditText dni = view.findViewById(R.id.contactDniEditText);
        dni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activeContact.setDni(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both the birth date row and its button open the same picker, and its choice comes back
        // through the two-argument updateDate.
        view.findViewById(R.id.contactBirthDateLayout).setOnClickListener(view1 -> openDatePickerFragment());
        view.findViewById(R.id.contactBirthDateButton).setOnClickListener(view12 -> openDatePickerFragment());

        view.findViewById(R.id.titleText).setOnClickListener(v -> {
            // The list types for title, role, language and department must match the
            // branches in getListElements, or the list is opened but never filled.
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, activeContact, SelectionListFragment.TYPE_CONTACT_TITLE, -1, false, true, true);
            selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
        });

        // Role, language and department open the same dialog as the title, differing only in list
        // type. Each opening replaces selectionListFragment.
        view.findViewById(R.id.contactRoleText).setOnClickListener(view13 -> {
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, activeContact, SelectionListFragment.TYPE_CONTACT_ROLE, -1, false, true, true);
            selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
        });

        view.findViewById(R.id.contactLanguageText).setOnClickListener(view14 -> {
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, activeContact, SelectionListFragment.TYPE_LANGUAGE, -1, false, true, true);
            selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
        });

        view.findViewById(R.id.contactDepartmentText).setOnClickListener(view14 -> {
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, activeContact, SelectionListFragment.TYPE_CONTACT_DEPARTMENT, -1, false, true, true);
            selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
        });
    }

    /**
     * The picker is created with 0L each time, whatever birth date the contact already has.
     */
    private void openDatePickerFragment() {
        datePickerFragment = DatePickerFragment.newInstance(0L);
        datePickerFragment.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Click listeners are used instead of checked-change listeners, so setChecked calls in
     * setActiveContact do not fire them and do not write back into the contact. Only user taps
     * change the six flags.
     */
    private void setToggleButtonListeners(View view) {
        ToggleButton mainToggle = view.findViewById(R.id.mainToggleButton);
        mainToggle.setOnClickListener(view1 -> {
            ToggleButton mainCheckBox = (ToggleButton) view1;
            activeContact.setDefault(mainCheckBox.isChecked());
        });
        ToggleButton billCheckBox = view.findViewById(R.id.billingToggleButton);
        billCheckBox.setOnClickListener(view1 -> {
            ToggleButton billCheckBox1 = (ToggleButton) view1;
            activeContact.setBilling(billCheckBox1.isChecked());
        });
        ToggleButton adminCheckBox = view.findViewById(R.id.adminToggleButton);
        adminCheckBox.setOnClickListener(view1 -> {
            ToggleButton adminCheckBox1 = (ToggleButton) view1;
            activeContact.setAdmin(adminCheckBox1.isChecked());
        });
        ToggleButton salesCheckBox = view.findViewById(R.id.salesToggleButton);
        salesCheckBox.setOnClickListener(view1 -> {
            ToggleButton salesCheckBox1 = (ToggleButton) view1;
            activeContact.setSales(salesCheckBox1.isChecked());
        });
        ToggleButton techCheckBox = view.findViewById(R.id.technicalToggleButton);
        techCheckBox.setOnClickListener(view1 -> {
            ToggleButton techCheckBox1 = (ToggleButton) view1;
            activeContact.setTechnical(techCheckBox1.isChecked());
        });
        ToggleButton activeCheckBox = view.findViewById(R.id.activeToggleButton);
        activeCheckBox.setOnClickListener(view1 -> {
            ToggleButton activeCheckBox1 = (ToggleButton) view1;
            activeContact.setActive(activeCheckBox1.isChecked());
        });

    }

    /**
     * Copies every contact property into its view. Title, role, language and department are read
     * through their nested objects, so those objects must be non-null.
     */
    private void setActiveContact(View view) {
        TextView namePrefix = view.findViewById(R.id.titleText);
        namePrefix.setText(activeContact.getContactTitle().getTitle());
        TextView role = view.findViewById(R.id.contactRoleText);
        role.setText(activeContact.getContactRole().getName());

        EditText name = view.findViewById(R.id.nameEditText);
        name.setText(activeContact.getName());
        contactSurnameEditText.setText(activeContact.getSurname());
        EditText alias = view.findViewById(R.id.aliasEditText);
        alias.setText(activeContact.getAlias());
        EditText phone = view.findViewById(R.id.phoneEditText);
        phone.setText(activeContact.getPhone());
        EditText fax = view.findViewById(R.id.faxEditText);
        fax.setText(activeContact.getFax());

        EditText mobile = view.findViewById(R.id.mobileEditText);
        mobile.setText(activeContact.getTlf2());
        EditText comment = view.findViewById(R.id.contactCommentsEditText);
        comment.setText(activeContact.getComments());

        contactEmailEditText.setText(activeContact.getEmail());

        TextView language = view.findViewById(R.id.contactLanguageText);
        language.setText(activeContact.getLanguage().getLanguage());
        TextView department = view.findViewById(R.id.contactDepartmentText);
        department.setText(activeContact.getDepartment().getName());

        EditText jobPosition = view.findViewById(R.id.contactJobPositionEditText);
        jobPosition.setText(activeContact.getJobPosition());
        EditText phoneExtension = view.findViewById(R.id.phoneExtEditText);
        phoneExtension.setText(activeContact.getPhoneExtension());

        EditText skypeContact = view.findViewById(R.id.contactSkypeEditText);
        skypeContact.setText(activeContact.getSkype());

        EditText dniContact = view.findViewById(R.id.contactDniEditText);
        dniContact.setText(activeContact.getDni());

        ImageView identificationContactImage = view.findViewById(R.id.identificationContactImage);
        setCirclePhoto(identificationContactImage, activeContact.getPhoto());

        ToggleButton activeCheck = view.findViewById(R.id.activeToggleButton);
        activeCheck.setChecked(activeContact.isActive());
        ToggleButton mainCheckBox = view.findViewById(R.id.mainToggleButton);
        mainCheckBox.setChecked(activeContact.isDefault());
        ToggleButton billCheckBox = view.findViewById(R.id.billingToggleButton);
        billCheckBox.setChecked(activeContact.isBilling());
        ToggleButton adminCheckBox = view.findViewById(R.id.adminToggleButton);
        adminCheckBox.setChecked(activeContact.isAdmin());
        ToggleButton salesCheckBox = view.findViewById(R.id.salesToggleButton);
        salesCheckBox.setChecked(activeContact.isSales());
        ToggleButton techCheckBox = view.findViewById(R.id.technicalToggleButton);
        techCheckBox.setChecked(activeContact.isTechnical());

        // When the permission check blocks this contact, every view in the form is disabled, and
        // then only the cancel button is re-enabled so the user can still leave.
        if ((!ClientObject.canBeEdited(myActivity, false) && activeContact.isNotEmpty()) || (!ClientObject.canBeCreated(myActivity, false) && !activeContact.isNotEmpty())) {
            myActivity.disableAllViews((ViewGroup) view);
            cancelButton.setEnabled(true);
        }

        // A birth date of zero or less is treated as unset and leaves the layout's default text in
        // place.
        if (activeContact.getBirthDate() > 0) {
            TextView birthday = view.findViewById(R.id.contactBirthDate);
            birthday.setText(AppUtils.timestampToStringDate(activeContact.getBirthDate()));
        }
    }

    /**
     * The stored photo value is turned into a loadable path by the activity, and Glide loads it
     * cropped to a circle.
     */
    private void setCirclePhoto(ImageView identificationContactImage, String image_path) {
        String imgPath = myActivity.getImagePath(image_path);
        GlideApp.with(myActivity).load(imgPath).circleCrop().into(identificationContactImage);
    }

    /**
     * Nothing reaches the listener unless every configured check over the whole view tree passes.
     */
    private void saveContact(ViewGroup view) {
        LogCp.d(LOG_TAG, "Saving contact");
        if (checkFields(view)) {
            listener.saveContactForm(activeContact);
        }
    }

    /**
     * The result comes entirely from the configuration's recursive check over the view tree, which
     * also receives the activity.
     */
    private boolean checkFields(ViewGroup view) {
        return clientConfigurations.recursiveCheckFieldsView(view, myActivity);
    }

    /**
     * These forwarders deliver lists the host fetched in answer to getListElements. A list that
     * arrives when no selection dialog is visible is dropped.
     */
    public void setContactList(List<BrasaRexObject> contactTitles) {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.updateContactTitleList(contactTitles);
        }
    }

    public void permissionGranted(String permission) {
        if (photoFragment != null && photoFragment.isVisible()) {
            photoFragment.permissionGranted(permission);
        }
    }

    public void setContactRoles(List<BrasaRexObject> contactRoles) {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.updateContactRoleList(contactRoles);
        }
    }

    public void setDepartmentList(List<BrasaRexObject> departments) {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.updateDepartmentList(departments);
        }
    }

    public void setLanguageList(List<BrasaRexObject> languageList) {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.updateLanguageList(languageList);
        }
    }

    /**
     * Forwards a country list the same way, although no country selection is opened from this
     * form.
     */
    public void setCountryList(List<BrasaRexObject> countryList) {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.updateCountryList(countryList);
        }
    }

    /**
     * Rebuilds the label as its current text, a space, and a star coloured with the skin profile
     * colour, or red when the skin has none. For example "Email" becomes "Email *" with only the
     * star coloured.
     */
    private void setRequiredVisualization(TextView textView) {
        String label = textView.getText().toString();
        String required = "*";
        Spannable spannableText = new SpannableString(required);
        int color = Color.RED;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            color = myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
        }
        spannableText.setSpan(new ForegroundColorSpan(color), 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(label);
        textView.append(" ");
        textView.append(spannableText);
    }

    @Override
    public void closePickupPhotoFragment() {

    }

    /**
     * The picker received activeContact, so the refresh reads the new photo from that same object
     * and redraws it as a circle.
     */
    @Override
    public void pickupPhotoDone() {
        LogCp.d(LOG_TAG, "Refreshing photo...");
        ImageView identificationContactImage = getView().findViewById(R.id.identificationContactImage);
        setCirclePhoto(identificationContactImage, activeContact.getPhoto());
    }

    @Override
    public void selectionListFragmentCreated() {

    }

    @Override
    public void newObject() {

    }

    /**
     * The range variant of the date callback is not used by this single-date form, so it does
     * nothing.
     */
    @Override
    public void updateDate(String formatedDate, long timestamp, long endDateTimeStamp) {

    }

    /**
     * Shows the picker's formatted text and stores its timestamp. Nothing changes if the view is
     * already gone.
     */
    @Override
    public void updateDate(String formatedDate, long timestamp) {
        if (getView() != null) {
            TextView birthday = getView().findViewById(R.id.contactBirthDate);
            birthday.setText(formatedDate);
            activeContact.setBirthDate(timestamp);
        }
    }

    @Override
    public void cancelDate() {

    }

    @Override
    public void resetDate() {

    }

    /**
     * Acts only while the selection dialog is visible. It dismisses the dialog and then picks the
     * contact property by the runtime type of the chosen object. Any other type is ignored apart
     * from the dismissal.
     */
    @Override
    public void selectObject(Object object) {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
            if (object instanceof ContactTitle) {
                activeContact.setContactTitle((ContactTitle) object);
                TextView title = getView().findViewById(R.id.titleText);
                title.setText(activeContact.getContactTitle().getTitle());
            } else if (object instanceof ContactRole) {
                activeContact.setContactRole((ContactRole) object);
                TextView contactRole = getView().findViewById(R.id.contactRoleText);
                contactRole.setText(activeContact.getContactRole().getName());
            } else if (object instanceof Department) {
                activeContact.setDepartment((Department) object);
                TextView contactRole = getView().findViewById(R.id.contactDepartmentText);
                contactRole.setText(activeContact.getDepartment().getName());
            } else if (object instanceof Language) {
                activeContact.setLanguage((Language) object);
                TextView contactRole = getView().findViewById(R.id.contactLanguageText);
                contactRole.setText(activeContact.getLanguage().getLanguage());
            }
        }
    }

    /**
     * This callback comes from a child dialog and only closes the selection list; the form's own
     * cancel button is what calls the host listener.
     */
    @Override
    public void cancelButton() {
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
        }
    }

    /**
     * The result is always empty; the call only asks the listener to fetch the list for the given
     * type. Types other than the four shown trigger no request.
     */
    @Override
    public List<BrasaRexObject> getListElements(int item) {
        if (item == SelectionListFragment.TYPE_LANGUAGE) {
            listener.getLanguageList();
        } else if (item == SelectionListFragment.TYPE_CONTACT_TITLE) {
            listener.getContactTitle();
        } else if (item == SelectionListFragment.TYPE_CONTACT_ROLE) {
            listener.getContactRoles();
        } else if (item == SelectionListFragment.TYPE_CONTACT_DEPARTMENT) {
            listener.getDepartments();
        }
        return new ArrayList<>();
    }

    /**
     * Must run before the helpers below, since they all read profileColor and disabledColor. The
     * comments field is styled both as an EditText and as a parent box.
     */
    private void setXmlSkinStyles(View view) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }
        myActivity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.client_main_color));
        setDateStyle(view);
        setButtonStyles(view);
        setEditTextStyle(view.findViewById(R.id.nameEditText));
        setEditTextStyle(contactSurnameEditText);
        setEditTextStyle(view.findViewById(R.id.aliasEditText));
        setEditTextStyle(view.findViewById(R.id.phoneEditText));
        setEditTextStyle(view.findViewById(R.id.faxEditText));
        setEditTextStyle(view.findViewById(R.id.mobileEditText));
        setEditTextStyle(contactEmailEditText);
        setEditTextStyle(view.findViewById(R.id.contactCommentsEditText));
        setEditTextStyle(view.findViewById(R.id.contactJobPositionEditText));
        setEditTextStyle(view.findViewById(R.id.phoneExtEditText));
        setEditTextStyle(view.findViewById(R.id.contactSkypeEditText));
        setEditTextStyle(view.findViewById(R.id.contactDniEditText));
        setParentStyle(view.findViewById(R.id.contactTitleLayout));
        setParentStyle(view.findViewById(R.id.contactCommentsEditText));
        setParentStyle(view.findViewById(R.id.contactRoleLayout));
        setParentStyle(view.findViewById(R.id.contactBirthDateLayout));
        setParentStyle(view.findViewById(R.id.contactDepartmentLayout));
        setParentStyle(view.findViewById(R.id.contactLanguageLayout));
        setParentStyle(view.findViewById(R.id.contactNameLayout));
        setParentStyle(view.findViewById(R.id.contactSurnameLayout));
        setParentStyle(view.findViewById(R.id.contactAliasLayout));
        setParentStyle(view.findViewById(R.id.contactPhoneLayout));
        setParentStyle(view.findViewById(R.id.contactFaxLayout));
        setParentStyle(view.findViewById(R.id.contactMobileLayout));
        setParentStyle(view.findViewById(R.id.clientEmailLayout));
        setParentStyle(view.findViewById(R.id.contactJobPositionLayout));
        setParentStyle(view.findViewById(R.id.contactPhoneExtLayout));
        setParentStyle(view.findViewById(R.id.contactSkypeLayout));
        setParentStyle(view.findViewById(R.id.contactDniLayout));
    }

    /**
     * Each box gets a transparent fill with three border colours: the stroke colour for normal,
     * the profile colour for activated and red for error. setEditTextStyle sets the parent
     * activated while its EditText has focus, which is the state the activated drawable is passed
     * for.
     */
    private void setParentStyle(View view) {
        Drawable normalDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.stroke_background_color));
        Drawable activatedDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable errorDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.ab_red));

        myActivity.paintStateParentEditText(view, activatedDrawable, normalDrawable, errorDrawable);
    }

    /**
     * Save and cancel get the same drawables and text colours, but with the first two arguments
     * swapped in each call, so each button shows in one state what the other shows in the other.
     * Without a skin font family both buttons fall back to the bundled asset font.
     */
    private void setButtonStyles(View view) {
        Drawable normalDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable disabledDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);
        Drawable pressedDrawable = myActivity.createDrawableButton(profileColor, profileColor);
        saveButton.setBackground(myActivity.setStateListDrawable(normalDrawable, pressedDrawable, pressedDrawable, disabledDrawable));
        cancelButton.setBackground(myActivity.setStateListDrawable(pressedDrawable, normalDrawable, pressedDrawable, disabledDrawable));
        saveButton.setTextColor(myActivity.setColorListState(profileColor, getResources().getColor(R.color.white), profileColor, disabledColor));
        cancelButton.setTextColor(myActivity.setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(saveButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(saveButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        setToggleStyle(view.findViewById(R.id.mainToggleButton));
        setToggleStyle(view.findViewById(R.id.billingToggleButton));
        setToggleStyle(view.findViewById(R.id.salesToggleButton));
        setToggleStyle(view.findViewById(R.id.adminToggleButton));
        setToggleStyle(view.findViewById(R.id.technicalToggleButton));
        setActiveToggleStyle(view.findViewById(R.id.activeToggleButton));
    }

    /**
     * The active toggle uses the status active and inactive colours instead of the profile colour
     * used by the other five toggles.
     */
    private void setActiveToggleStyle(ToggleButton statusToggleButton) {
        myActivity.paintStateListDrawable(statusToggleButton, getResources().getDrawable(R.drawable.ic_toggle_on), getResources().getDrawable(R.drawable.ic_toggle_off), getResources().getColor(R.color.status_active), disabledColor, getResources().getColor(R.color.status_inactive));
    }

    /**
     * setCornerRadii takes x and y radii for the top-left, top-right, bottom-right and bottom-left
     * corners in that order. So {0, 0, r, r, r, r, 0, 0} leaves the left corners square and rounds
     * the right ones. The button background must be a StateListDrawable with at least four
     * GradientDrawable children: the first three get the disabled colour and the fourth the
     * profile colour.
     */
    private void setDateStyle(View view) {
        float[] roundness = new float[]{0, 0, getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius), 0, 0};
        int index = 0;
        StateListDrawable drawable = (StateListDrawable) view.findViewById(R.id.contactBirthDateButton).getBackground();

        Drawable[] drawableArray =
                ((DrawableContainer.DrawableContainerState) drawable.getConstantState()).getChildren();

        GradientDrawable gradientDrawable = (GradientDrawable) drawableArray[index++];
        gradientDrawable.setCornerRadii(roundness);
        gradientDrawable.setColor(disabledColor);

        gradientDrawable = (GradientDrawable) drawableArray[index++];
        gradientDrawable.setCornerRadii(roundness);
        gradientDrawable.setColor(disabledColor);

        gradientDrawable = (GradientDrawable) drawableArray[index++];
        gradientDrawable.setCornerRadii(roundness);
        gradientDrawable.setColor(disabledColor);

        gradientDrawable = (GradientDrawable) drawableArray[index];
        gradientDrawable.setCornerRadii(roundness);
        gradientDrawable.setColor(profileColor);
    }

    /**
     * The profile colour is used for both the on and the third colour argument, and the disabled
     * colour for the second.
     */
    private void setToggleStyle(ToggleButton toggleButton) {
        myActivity.paintStateListDrawable(toggleButton, getResources().getDrawable(R.drawable.ic_toggle_on), getResources().getDrawable(R.drawable.ic_toggle_off), profileColor, disabledColor, profileColor);
    }

    /**
     * The focus listener casts the parent to ViewGroup, so each styled EditText must sit directly
     * inside a ViewGroup. The text highlight uses the disabled colour and the EditText drawables
     * are tinted with the profile colour.
     */
    private void setEditTextStyle(final EditText editText) {
        editText.setOnFocusChangeListener((view, b) -> ((ViewGroup) view.getParent()).setActivated(b));
        editText.setHighlightColor(disabledColor);
        myActivity.setEditTextDrawablesColor(editText, profileColor);
    }

    /**
     * The host must implement this interface. The four get methods return nothing and only ask for
     * data; the host passes the lists back through setContactRoles, setLanguageList,
     * setContactList and setDepartmentList.
     */
    public interface IdentificationNewContactFragmentListener {
        /**
         * Receives the live contact instance this form has been editing, after checkFields has
         * passed.
         */
        void saveContactForm(Contact activeContact);

        void cancelButton();

        /**
         * Called once in onCreate; later changes on the host are not seen by an open form.
         */
        int getClientTypeTypeValueId();

        void getContactRoles();

        void getLanguageList();

        void getContactTitle();

        void getDepartments();
    }

}

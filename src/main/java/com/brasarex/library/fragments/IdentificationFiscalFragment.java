/*
 * Shows and edits a client's fiscal data (CIF, business name and the IBAN of the first bank
 * entry), and hands the edited client to a listener when the user saves. onAttach picks the
 * listener from the parent fragment or, failing that, the host context. onCreate reads field
 * configurations from shared preferences and fetches the selected client. onCreateView inflates
 * the layout, applies the per-field visibility, label and required rules, fills the fields,
 * attaches text watchers and applies skin colours and fonts. The watchers write straight into the
 * shared activeClient, while the IBAN is copied into it only at save time after validation.
 * Styling and view disabling cast the context to MyActivity, so any other host type fails with a
 * ClassCastException.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.azimolabs.maskformatter.MaskFormatter;
import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BankData;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import nl.garvelink.iban.IBAN;

    public class IdentificationFiscalFragment extends Fragment {

        private static final String LOG_TAG = "IdentificationFiscalFr";
        /**
         * MaskFormatter reformats the IBAN field with this mask; its spaces split the value into
         * eight four-character groups, so at most 32 IBAN characters plus 7 spaces are shown.
         */
        private static final String IBAN_MASK = "AA99 %%%% %%%% %%%% %%%% %%%% %%%% %%%%";

        /**
         * Set in onAttach and used from onCreate on, both to fetch the client and to save it.
         */
        private IdentificationFiscalFragmentListener listener;
        /**
         * Kept from onAttach because onCreate needs it before any view exists, to read shared
         * preferences.
         */
        private Context context;

        /**
         * The one client object that the watchers, checkFields and the save call all share; it may
         * be null, which onCreate and setDetailClient check for.
         */
        private ClientObject activeClient;

        private Button saveButton, cancelButton;
        private XMLSkin xmlSkin;

        private ClientConfigurations clientConfigurations;
        /**
         * Client type id from the selected client, or 0 when there is none; it is passed to every
         * configuration lookup so field rules can differ by client type.
         */
        private int clientTypeType;

        private EditText clientBankDataIban;
        /**
         * Filled by setXmlSkinStyles and read by the button, edit text and parent styling, so they
         * must be set before those helpers run.
         */
        private int profileColor, disabledColor;

        /**
         * Implemented by the parent fragment or the host context; getSelectedClient supplies the
         * client being edited and saveClientForm receives it after validation.
         */
        public interface IdentificationFiscalFragmentListener {
            void saveClientForm(ClientObject clientObject);
            ClientObject getSelectedClient();
        }

        /**
         * The skin travels in the argument bundle so it survives fragment recreation; onCreateView
         * reads it back under the same "xmlSkin" key.
         */
        public static IdentificationFiscalFragment newInstance(XMLSkin xmlSkin) {
            IdentificationFiscalFragment fragment = new IdentificationFiscalFragment();
            Bundle args = new Bundle();
            args.putSerializable("xmlSkin", xmlSkin);
            fragment.setArguments(args);
            return fragment;
        }

        public IdentificationFiscalFragment() {
            // Required empty public constructor
        }

        /**
         * A parent fragment takes priority over the activity, so a nested fragment reports to its
         * parent even when the activity also implements the listener.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;

            if(getParentFragment() != null) {
                if (!(getParentFragment() instanceof IdentificationFiscalFragmentListener)) {
                    throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + IdentificationFiscalFragmentListener.class.toString());
                }

                this.listener = (IdentificationFiscalFragmentListener) getParentFragment();
            } else {
                if (!(context instanceof IdentificationFiscalFragmentListener)) {
                    throw new ClassCastException(context.getClass().toString() + " must implement " + IdentificationFiscalFragmentListener.class.toString());
                }

                this.listener = (IdentificationFiscalFragmentListener) context;
            }
        }

        /**
         * Relies on listener being set by onAttach. An empty JSON object is the fallback when no
         * configurations were saved.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            String configurationsBlock = sharedPreferences.getString("settings_configurations", "{}");
            Configurations configurations = Configurations.parseConfigurations(configurationsBlock);
            this.clientConfigurations = configurations.getClientConfigurations();

            this.activeClient = listener.getSelectedClient();
            clientTypeType = activeClient != null ? activeClient.getSelectedClientTypeTypeValueId() : 0;
        }

        /**
         * Order matters here: visibility rules run before the fields are filled, and
         * setDetailClient fills the texts before the watchers are added, so setting the initial
         * values does not write back into the client.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            View clientTabFiscalFragmentView = inflater.inflate(R.layout.fiscal_identification_fragment, container, false);

            // Must be read before setXmlSkinStyles and before any label is marked required, since
            // both read skin colours from it.
            xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");

            saveButton = clientTabFiscalFragmentView.findViewById(R.id.identificationFiscalSaveButton);
            cancelButton = clientTabFiscalFragmentView.findViewById(R.id.identificationFiscalCancelButton);

            clientBankDataIban = clientTabFiscalFragmentView.findViewById(R.id.fiscalBankDataIbanEditText);

            saveButton.setOnClickListener(v -> {
                AppUtils.hideSoftKeyboard(v, context);

                // The save is dropped when the client may not be edited; this is the same check
                // setDetailClient makes with false as its second argument.
                if(!ClientObject.canBeEdited(context, true))
                    return;

                saveClientEvent();
            });

            setViewsVisibilityClient((ViewGroup) clientTabFiscalFragmentView);

            setDetailClient(clientTabFiscalFragmentView);
            setEditTextListeners(clientTabFiscalFragmentView);
            setXmlSkinStyles(clientTabFiscalFragmentView);

            return clientTabFiscalFragmentView;
        }

        /**
         * CIF and business name are written into activeClient on every keystroke, trimmed, so the
         * client already holds the edits before saving. The IBAN field only gets the formatter.
         */
        private void setEditTextListeners(View clientTabFiscalFragmentView) {
            EditText cif = clientTabFiscalFragmentView.findViewById(R.id.fiscalCif);
            cif.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every change, so a cleared field leaves an empty string in the
                    // client, not null.
                    activeClient.setCif(s.toString().trim());
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            EditText businessName = clientTabFiscalFragmentView.findViewById(R.id.fiscalBusinessName);
            businessName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    activeClient.setBusinessName(s.toString().trim());
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // MaskFormatter is itself a TextWatcher and reformats the text as it is typed.
            MaskFormatter ibanMaskFormatter = new MaskFormatter(IBAN_MASK, clientBankDataIban);
            clientBankDataIban.addTextChangedListener(ibanMaskFormatter);
        }

        /**
         * Each field shows the client's value, or an empty string when the client or the value is
         * missing or empty. The IBAN comes only from the first bank data entry.
         */
        private void setDetailClient(View clientTabFiscalFragmentView) {
            if(activeClient != null && activeClient.getCif() != null && !activeClient.getCif().isEmpty())
                ((EditText) clientTabFiscalFragmentView.findViewById(R.id.fiscalCif)).setText(activeClient.getCif());
            else
                ((EditText) clientTabFiscalFragmentView.findViewById(R.id.fiscalCif)).setText("");

            if(activeClient != null && activeClient.getBusinessName() != null && !activeClient.getBusinessName().isEmpty())
                ((EditText) clientTabFiscalFragmentView.findViewById(R.id.fiscalBusinessName)).setText(activeClient.getBusinessName());
            else
                ((EditText) clientTabFiscalFragmentView.findViewById(R.id.fiscalBusinessName)).setText("");

            // When editing is not allowed the whole layout is disabled and the cancel button is
            // turned back on, leaving it as the only usable control.
            if(!ClientObject.canBeEdited(context, false)) {
                ((MyActivity) context).disableAllViews((ViewGroup) clientTabFiscalFragmentView);
                cancelButton.setEnabled(true);
            }

            if(activeClient != null && activeClient.getBankData() != null && !activeClient.getBankData().isEmpty())
                ((EditText) clientTabFiscalFragmentView.findViewById(R.id.fiscalBankDataIbanEditText)).setText(((BankData) activeClient.getBankData().get(0)).getIban());
            else {
                ((EditText) clientTabFiscalFragmentView.findViewById(R.id.fiscalBankDataIbanEditText)).setText("");
            }
        }

        /**
         * checkFields is run against the fragment's root view. On success the same activeClient
         * instance, already changed by the watchers and checkFields, goes to the listener.
         */
        private void saveClientEvent() {
            LogCp.d(LOG_TAG, "Saving client!");

            if(checkFields(getView())) {
                ClientObject clientObjectToSave = activeClient;
                listener.saveClientForm(clientObjectToSave);
            }
        }

        /**
         * Every field configuration walks the whole view tree, so the cost grows with the number
         * of configurations times the number of views.
         */
        private void setViewsVisibilityClient(ViewGroup view){
            if(!clientConfigurations.getFieldConfigurations().isEmpty()) {
                for (FieldConfiguration fieldConfig : clientConfigurations.getFieldConfigurations()) {
                    recursiveViewsVisibility(view, fieldConfig, clientTypeType);
                }
            }
        }

        // Children tagged with a field code get their configuration; untagged groups are searched further
        private void recursiveViewsVisibility(ViewGroup view, FieldConfiguration fieldConfig, int clientTypeType){
            for(int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                // A child with a String tag is never searched further, even if it is a ViewGroup;
                // only untagged groups are entered.
                if(child.getTag() instanceof String) {
                    if(fieldConfig.getCode().equalsIgnoreCase((String) child.getTag())) {
                        // Picks the configuration that fits this child and client type; a result
                        // with an empty code means nothing applies, and the view is left as it is.
                        FieldConfiguration fieldConfigToSet = clientConfigurations.fieldConfigurationByType(child, fieldConfig, clientTypeType);

                        if(!fieldConfigToSet.getCode().isEmpty()){
                            setFieldConfiguration(child, fieldConfigToSet);
                        }
                    }
                } else if(child instanceof ViewGroup) {
                    recursiveViewsVisibility((ViewGroup) child, fieldConfig, clientTypeType);
                }
            }
        }

        /**
         * hiddenEdit turns the view to GONE. Otherwise a configured label replaces the text of
         * direct children tagged as label, and a required field retags its value child and marks
         * its label. Only direct children are searched.
         */
        private void setFieldConfiguration(View view, FieldConfiguration fieldConfiguration) {
            view.setVisibility(fieldConfiguration.isHiddenEdit() ? View.GONE : View.VISIBLE);

            if(!fieldConfiguration.isHiddenEdit()) {
                if(!fieldConfiguration.getLabel().isEmpty() && view instanceof ViewGroup) {
                    for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View child = ((ViewGroup) view).getChildAt(i);

                        if(child.getTag() instanceof String && (((String) child.getTag())).equalsIgnoreCase(getString(R.string.label))) {
                            ((TextView) child).setText(fieldConfiguration.getLabel());
                        }
                    }
                }

                // The label loop above has already run, so the asterisk lands after the configured
                // label text.
                if(fieldConfiguration.isRequired() && view instanceof ViewGroup) {
                    for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View child = ((ViewGroup) view).getChildAt(i);

                        if(child.getTag() instanceof String && (((String) child.getTag())).equalsIgnoreCase(getString(R.string.value))) {
                            // After this retag the child no longer matches the value tag, so the
                            // same view is not retagged twice.
                            child.setTag(getString(R.string.value_required));
                        }

                        if(child.getTag() instanceof String && (((String) child.getTag())).equalsIgnoreCase(getString(R.string.label))) {
                            setRequiredVisualization((TextView) child);
                        }
                    }
                }
            }
        }

        /**
         * Appends a space and a one-character asterisk span in red, or in the skin's profile
         * colour when one is set; for example "Name" becomes "Name *" with a coloured asterisk.
         */
        private void setRequiredVisualization(TextView textView) {
            String txt = textView.getText().toString();

            Spannable spanned = new SpannableString("*");

            int color = Color.RED;
            if(!xmlSkin.getModuleProfileColor().isEmpty())
                color = ((MyActivity) context).rgbaToColor(xmlSkin.getModuleProfileColor());

            spanned.setSpan(new ForegroundColorSpan(color), 0, spanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The plain text is set again before appending, so any existing spans on the label are
            // dropped.
            textView.setText(txt);
            textView.append(" ");
            textView.append(spanned);
        }

        /**
         * When the bank data field is visible for this client type, the IBAN is checked first. An
         * invalid IBAN shows an error and returns false at once, without running the general field
         * check. Otherwise the result comes from recursiveCheckFieldsView alone.
         */
        private boolean checkFields(View view) {
            boolean result = false;

            if(!clientConfigurations.isFieldHidden(getString(R.string.client_bank_data_code), "hiddenEdit", clientTypeType, true)) {
                if(!clientBankDataIban.getText().toString().trim().isEmpty()) {
                    try {
                        // IBAN.parse throws on invalid input. The result is not used; the text
                        // stored is the trimmed field text as typed, mask spaces included.
                        IBAN.parse(clientBankDataIban.getText().toString().trim());
                        // A client with no bank data gets a new entry at index 0; otherwise only
                        // the first entry's IBAN is overwritten.
                        if(activeClient.getBankData().isEmpty()) {
                            BankData bankData = new BankData();
                            bankData.setIban(clientBankDataIban.getText().toString().trim());
                            activeClient.getBankData().add(0, bankData);
                        } else {
                            ((BankData) activeClient.getBankData().get(0)).setIban(clientBankDataIban.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        LogCp.d(LOG_TAG, "Incorrect IBAN: " + e);
                        TextView ibanTextView = view.findViewById(R.id.fiscalBankDataIbanTextView);
                        String nameField = ibanTextView.getText().toString();
                        fieldErrorIban(nameField, clientBankDataIban);
                        // result is still false here.
                        return result;
                    }
                } else {
                    // An empty field clears the stored IBAN rather than leaving an old value,
                    // creating the first entry if none exists.
                    if(activeClient.getBankData().isEmpty()) {
                        BankData bankData = new BankData();
                        bankData.setIban("");
                        activeClient.getBankData().add(0, bankData);
                    } else {
                        ((BankData) activeClient.getBankData().get(0)).setIban("");
                    }
                }

                // Clears the selected state that fieldErrorIban sets on a failed check.
                clientBankDataIban.setSelected(false);
            }

            result = clientConfigurations.recursiveCheckFieldsView((ViewGroup) view, this.context);
            return result;
        }

        /**
         * nameField is only logged; the toast always shows the fixed iban and incorrect strings.
         * The field is marked selected and focused so the user lands on it.
         */
        private void fieldErrorIban(String nameField, View focusField) {
            LogCp.d(LOG_TAG, nameField + " is incorrect");

            String result = getString(R.string.iban)+" "+getString(R.string.incorrect);
            focusField.setSelected(true);
            focusField.requestFocus();
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        }

        /**
         * Uses the skin's profile colour and a disabled variant made from it when one is set, and
         * the resource colours otherwise. Both colours must be ready before the helpers below run.
         */
        private void setXmlSkinStyles(View view) {
            if(!xmlSkin.getModuleProfileColor().isEmpty()){
                profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
                disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            }
            else {
                profileColor = getResources().getColor(R.color.client_main_color);
                disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
            }

            ((MyActivity) context).setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.client_main_color));

            setButtonStyles();
            setEditTextStyle(view.findViewById(R.id.fiscalCif));
            setEditTextStyle(view.findViewById(R.id.fiscalBusinessName));
            setEditTextStyle(view.findViewById(R.id.fiscalBankDataIbanEditText));

            setParentStyle(view.findViewById(R.id.fiscalCifLayout));
            setParentStyle(view.findViewById(R.id.fiscalBusinessLayout));
            setParentStyle(view.findViewById(R.id.fiscalBankDataIbanLayout));
        }

        /**
         * Save and cancel get the same three drawables with the first two swapped, and the same
         * colours with the first two text colours swapped, so each renders as the opposite variant
         * of the other. The disabled state uses disabledColor in both.
         */
        private void setButtonStyles() {
            Drawable drawableSolid = ((MyActivity) this.context).createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
            Drawable drawableDisabled = ((MyActivity) this.context).createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);
            Drawable drawableSolidColor = ((MyActivity) this.context).createDrawableButton(profileColor, profileColor);

            saveButton.setBackground(((MyActivity)this.context).setStateListDrawable(drawableSolid, drawableSolidColor, drawableSolidColor, drawableDisabled));
            cancelButton.setBackground(((MyActivity)this.context).setStateListDrawable(drawableSolidColor, drawableSolid, drawableSolidColor, drawableDisabled));

            saveButton.setTextColor(((MyActivity)this.context).setColorListState(profileColor, getResources().getColor(R.color.white), profileColor, disabledColor));
            cancelButton.setTextColor(((MyActivity)this.context).setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));


            // A skin font family wins; otherwise both buttons use the bundled regular font asset.
            if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
                ((MyActivity)getContext()).canviarFont(saveButton, xmlSkin.getModuleProfileFontFamily());
                ((MyActivity)getContext()).canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
            } else {
                AppUtils.setFont(saveButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
                AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            }
        }

        /**
         * The focus listener mirrors focus into the parent's activated state, which the parent
         * drawables from setParentStyle can show. The parent must be a ViewGroup or the cast
         * fails.
         */
        private void setEditTextStyle(EditText editText) {

            editText.setOnFocusChangeListener((v, hasFocus)  -> {
                ViewGroup vg = (ViewGroup) v.getParent();
                vg.setActivated(hasFocus);
            });

            editText.setHighlightColor(disabledColor);
            ((MyActivity)context).setEditTextDrawablesColor(editText, profileColor);
        }

        /**
         * Builds three transparent-filled outlines, one in the neutral stroke colour, one in the
         * profile colour and one in red, and hands them to paintStateParentEditText for the
         * parent's states.
         */
        private void setParentStyle(View parentViewEditText) {
            Drawable drawableNotActiveColorStroke = ((MyActivity)context)
                    .createDrawableButton(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.stroke_background_color));

            Drawable drawableActiveColorModule = ((MyActivity)context)
                    .createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);

            Drawable drawableNotActiveErrorColorStroke = ((MyActivity)context)
                    .createDrawableButton(getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.ab_red));

            ((MyActivity)context).paintStateParentEditText(parentViewEditText,
                    drawableActiveColorModule, drawableNotActiveColorStroke, drawableNotActiveErrorColorStroke);
        }
    }

/*
 * Shows one contact's details in an Android fragment. The contact and the visual skin arrive
 * through the argument Bundle, and onCreate turns the saved "settings_configurations" JSON into
 * per-field configuration. onCreateView inflates the layout, builds five reusable badge views and
 * walks the view tree by String tags to hide or relabel configured fields. It then collapses rows
 * with no visible child, rebalances row weights and applies skin colours and fonts. The fields are
 * filled once the view exists, from onActivityCreated or later from updateContact, with "-" shown
 * for empty values. The hosting parent fragment, or the activity when there is none, must
 * implement the listener interface, and the context must be a MyActivity.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;

public class ContactInfoFragment extends Fragment {
    /**
     * Declares no methods; onAttach still requires the host to implement it and throws
     * ClassCastException when the host does not.
     */
    public interface ContactInfoFragmentListener {
    }

    private static final String LOG_TAG  = "ContactInfoFragment";

    /**
     * Set in onAttach to the parent fragment when one exists, otherwise to the attaching context.
     */
    private ContactInfoFragmentListener listener;
    private XMLSkin xmlSkin;
    /**
     * The attaching context cast to MyActivity in onAttach; onCreate reads preferences through it,
     * so onAttach must have run first, which the fragment lifecycle guarantees.
     */
    private MyActivity myActivity;

    /**
     * Placeholder made VISIBLE when there is no contact to show and GONE once one is filled in.
     */
    private RelativeLayout contactInfoEmpty;

    private Contact selectedContact;

    /**
     * The five badge views are inflated once in onCreateView without a parent and then moved in
     * and out of the extra-info grid for each contact shown.
     */
    private View defaultLayout;
    private View billingLayout;
    private View adminLayout;
    private View salesLayout;
    private View technicalLayout;

    /**
     * Set to 0 in onCreate and passed unchanged as the type argument when resolving each field
     * configuration.
     */
    private int clientTypeType;
    private ClientConfigurations clientConfigurations;
    private String clientConfigurationType;

    /**
     * Both objects go into the argument Bundle under "xmlSkin" and "client", the same keys
     * onCreate reads back, so they survive re-creation of the fragment.
     */
    public static ContactInfoFragment newInstance(XMLSkin xmlSkin, Contact selectedContact) {
        ContactInfoFragment fragment = new ContactInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("client", selectedContact);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A parent fragment takes precedence: when nested, the context is never checked as listener
     * even if it implements the interface. The cast to MyActivity also throws ClassCastException
     * for any other context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ContactInfoFragmentListener) {
                listener = (ContactInfoFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ContactInfoFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ContactInfoFragmentListener) {
                listener = (ContactInfoFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ContactInfoFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, or no "client" key, selectedContact stays null and the empty
        // placeholder is shown later; the log line is the only other signal.
        Bundle bundle = getArguments();
        if (bundle != null) {
            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
            if (bundle.containsKey("client")) {
                selectedContact = (Contact) bundle.getSerializable("client");
            } else {
                LogCp.w(LOG_TAG, "No selected contact");
            }
        } else {
            LogCp.w(LOG_TAG, "Entering Contact Info Fragment without arguments!");
        }

        //RECOGEMOS LAS CONFIGURACIONES AVANZADAS
        SharedPreferences prefs = myActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to "{}" when nothing has been saved, so the parser always receives a JSON
        // object string.
        String settingsConfigurationsJSON = prefs.getString("settings_configurations", "{}");
        Configurations configurations = Configurations.parseConfigurations(settingsConfigurationsJSON);
        clientConfigurationType = "hiddenView";
        clientConfigurations = configurations.getClientConfigurations();
        clientTypeType = 0;
    }


    /**
     * Order matters here: the badge views must exist before setXmlSkinStyles tints their icons.
     * setViewsVisibilityClient must finish hiding fields before rows are collapsed and reweighted
     * inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.contact_info_fragment, container, false);

        contactInfoEmpty = (RelativeLayout)view.findViewById(R.id.contactInfoEmpty);

        // Each badge gets a localized label, its icon drawable and a code string that setGridItem
        // stores as the tag of its inner layout.
        billingLayout = setGridItem(getContext().getResources().getString(R.string.client_info_contact_billing),
                getContext().getResources().getDrawable(R.drawable.ic_billing_list), getString(R.string.contact_billing_code));
        defaultLayout = setGridItem(getContext().getResources().getString(R.string.main_contact),
                getContext().getResources().getDrawable(R.drawable.ic_default_list), getString(R.string.contact_main_code));
        adminLayout = setGridItem(getContext().getResources().getString(R.string.client_info_contact_admin),
                getContext().getResources().getDrawable(R.drawable.ic_admin_list), getString(R.string.contact_admin_code));
        technicalLayout = setGridItem(getContext().getResources().getString(R.string.client_info_contact_technical),
                getContext().getResources().getDrawable(R.drawable.ic_technical_list), getString(R.string.contact_technical_code));
        salesLayout = setGridItem(getContext().getResources().getString(R.string.client_info_contact_sales),
                getContext().getResources().getDrawable(R.drawable.ic_sales_list), getString(R.string.contact_sales_code));


        //VISIBLIDAD Y LABEL DE LA CONFIGURACION DEL CLIENTE
        setViewsVisibilityClient((ViewGroup) view);

        //FUENTES Y COLORES DE XML SKIN
        setXmlSkinStyles(view);

        return view;
    }

    /**
     * Filling happens here rather than in onCreateView because setSelectedContact looks views up
     * through getView(), which is only set after onCreateView returns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        if (selectedContact != null) {
            setSelectedContact(getView(), selectedContact);

            contactInfoEmpty.setVisibility(View.GONE);
        } else {
            contactInfoEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each text field shows its value or "-" when empty; the phone extension alone falls back to
     * "" instead. Only the email is null-checked, so every other getter, including the nested
     * title, role, language and department objects, must return non-null values.
     */
    private void setSelectedContact(View view, final Contact selectedContact) {
        //Obtenemos el tratamiento
        TextView treatment = (TextView)view.findViewById(R.id.contactInfoTreatment);
        if (!selectedContact.getContactTitle().getTitle().isEmpty()) treatment.setText(selectedContact.getContactTitle().getTitle());
        else treatment.setText("-");

        //Obtenemos el nombre del cliente
        TextView clientName = (TextView)view.findViewById(R.id.clientInfoClientName);
        if (!selectedContact.getClientName().isEmpty()) clientName.setText(selectedContact.getClientName());
        else clientName.setText("-");

        //Obtenemos el estado
        View status = view.findViewById(R.id.contactInfoStatus);
        status.setSelected(selectedContact.isActive());

        //Obtenemos el nombre
        TextView name = (TextView)view.findViewById(R.id.contactInfoName);
        if (!selectedContact.getName().isEmpty()) name.setText(selectedContact.getName());
        else name.setText("-");

        //Obtenemos el apellido
        TextView surname = (TextView)view.findViewById(R.id.contactInfoSurname);
        if (!selectedContact.getSurname().isEmpty()) surname.setText(selectedContact.getSurname());
        else surname.setText("-");

        //Obtenemos el alias
        TextView alias = (TextView)view.findViewById(R.id.contactInfoAlias);
        if (!selectedContact.getAlias().isEmpty()) alias.setText(selectedContact.getAlias());
        else alias.setText("-");

        //Obtenemos el rol
        TextView contactRole = (TextView)view.findViewById(R.id.contactInfoRole);
        if (!selectedContact.getContactRole().getName().isEmpty()) contactRole.setText(selectedContact.getContactRole().getName());
        else contactRole.setText("-");

        //Obtenemos el telefono
        TextView phone = (TextView)view.findViewById(R.id.contactInfoTelf);
        if (!selectedContact.getPhone().isEmpty()) phone.setText(selectedContact.getPhone());
        else phone.setText("-");

        //Obtenemos el fax
        TextView fax = (TextView)view.findViewById(R.id.contactInfoFax);
        if (!selectedContact.getFax().isEmpty()) fax.setText(selectedContact.getFax());
        else fax.setText("-");

        //Obtenemos el email
        TextView email = (TextView)view.findViewById(R.id.contactInfoEmail);
        // With an email, tapping the field opens a chooser for an ACTION_SEND intent carrying the
        // address in EXTRA_EMAIL. Without one, the click listener is cleared, so a listener left
        // by a previously shown contact cannot fire after updateContact.
        if (selectedContact.getEmail() != null && !selectedContact.getEmail().isEmpty()) {
            email.setText(selectedContact.getEmail());
            view.findViewById(R.id.contactInfoEmail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{selectedContact.getEmail()});

                    String send = getContext().getResources().getString(R.string.client_info_send_email);
                    getContext().startActivity(Intent.createChooser(emailIntent, send));

                }
            });
        } else {
            email.setText("-");
            view.findViewById(R.id.contactInfoEmail).setOnClickListener(null);
        }
        TextView email_old = (TextView)view.findViewById(R.id.contactInfoEmail);
        if (selectedContact.getEmail() != null && !selectedContact.getEmail().isEmpty()) email_old.setText(selectedContact.getEmail());
        else email_old.setText("-");

        //Obtenemos la fecha de nacimiento
        TextView birthDate = (TextView)view.findViewById(R.id.contactInfoBirthDate);
        // The birth date is a timestamp; any value of 0 or below shows "-" instead of a formatted
        // date.
        if (selectedContact.getBirthDate() > 0) birthDate.setText(AppUtils.timestampToStringDate(selectedContact.getBirthDate()));
        else birthDate.setText("-");

        //Obtenemos el idioma
        TextView language = (TextView)view.findViewById(R.id.contactInfoLanguage);
        if (!selectedContact.getLanguage().getLanguage().isEmpty()) language.setText(selectedContact.getLanguage().getLanguage());
        else language.setText("-");

        //Obtenemos el comentario
        TextView comments = (TextView)view.findViewById(R.id.contactInfoComment);
        if (!selectedContact.getComments().isEmpty()) comments.setText(selectedContact.getComments());
        else comments.setText("-");

        //Obtenemos el departamento
        TextView department = (TextView)view.findViewById(R.id.contactInfoDepartment);
        if (!selectedContact.getDepartment().getName().isEmpty()) department.setText(selectedContact.getDepartment().getName());
        else department.setText("-");

        //Obtenemos la posición de trabajo
        TextView jobPosition = (TextView)view.findViewById(R.id.contactInfoJobPosition);
        if (!selectedContact.getJobPosition().isEmpty()) jobPosition.setText(selectedContact.getJobPosition());
        else jobPosition.setText("-");

        //Obtenemos la cuenta skype
        TextView skype = (TextView)view.findViewById(R.id.contactInfoSkype);
        if (!selectedContact.getSkype().isEmpty()) skype.setText(selectedContact.getSkype());
        else skype.setText("-");

        //Obtenemos la telefono móvil
        TextView mobile = (TextView)view.findViewById(R.id.contactInfoMobile);
        if (!selectedContact.getMobile().isEmpty()) mobile.setText(selectedContact.getMobile());
        else mobile.setText("-");

        //Obtenemos la extension de telefono
        TextView phoneExtension = (TextView)view.findViewById(R.id.contactInfoPhoneExt);
        if (!selectedContact.getPhoneExtension().isEmpty()) phoneExtension.setText(selectedContact.getPhoneExtension());
        else phoneExtension.setText("");

        //Obtenemos el DNI
        TextView dni = (TextView)view.findViewById(R.id.contactInfoDni);
        if (!selectedContact.getDni().isEmpty()) dni.setText(selectedContact.getDni());
        else dni.setText("-");

        //Ponemos la imagen del cliente
        if (selectedContact.hasCustomPhoto()){
            view.findViewById(R.id.contactInfoImage).setVisibility(View.VISIBLE); //Ponemos visible la imagen
            view.findViewById(R.id.contactInfoCircleText).setVisibility(View.GONE); //Ocultamos las iniciales

            // Se llama a la función para poner la imagen como circulo correctamente.
            setCirclePhoto((ImageView) view.findViewById(R.id.contactInfoImage), selectedContact.getPhoto());

        } else {
            view.findViewById(R.id.contactInfoImage).setVisibility(View.GONE); //Ocultamos la imagen
            view.findViewById(R.id.contactInfoCircleText).setVisibility(View.VISIBLE); //Mostramos las iniciales

            // The initial is the first character of the name upper-cased, e.g. "maria" gives "M".
            if (!selectedContact.getName().isEmpty()) ((TextView)view.findViewById(R.id.contactInfoCircleText)).setText(selectedContact.getName().substring(0, 1).toUpperCase());
            else ((TextView)view.findViewById(R.id.contactInfoCircleText)).setText("-");
        }

        //Mostramos las etiquetas
        if (selectedContact.isDefault() || selectedContact.isBilling() || selectedContact.isAdmin() || selectedContact.isTechnical() || selectedContact.isSales()) view.findViewById(R.id.contactInfoExtraInfo).setVisibility(View.VISIBLE); //Mostramos completamente la tabla.
        else view.findViewById(R.id.contactInfoExtraInfo).setVisibility(View.GONE);//ocultamos completamente la table

        ((GridLayout) view.findViewById(R.id.contactInfoExtraInfo)).removeAllViews(); //debemos eliminar las vistas que pudieran haberse quedado de un cliente anterior.

        // Badges are added in the fixed order default, billing, admin, technical, sales. The
        // removeAllViews call above must come first, since addView rejects a child that still has
        // a parent from the previous contact.
        if (selectedContact.isDefault()) ((GridLayout) view.findViewById(R.id.contactInfoExtraInfo)).addView(defaultLayout); //Mostramos el boton
        if (selectedContact.isBilling()) ((GridLayout) view.findViewById(R.id.contactInfoExtraInfo)).addView(billingLayout); //Mostramos el boton
        if (selectedContact.isAdmin()) ((GridLayout) view.findViewById(R.id.contactInfoExtraInfo)).addView(adminLayout); //Mostramos el boton
        if (selectedContact.isTechnical()) ((GridLayout) view.findViewById(R.id.contactInfoExtraInfo)).addView(technicalLayout); //Mostramos el boton
        if (selectedContact.isSales()) ((GridLayout) view.findViewById(R.id.contactInfoExtraInfo)).addView(salesLayout); //Mostramos el boton

        // Recomputes the grid's visibility from the badges actually added, making it GONE when
        // none were.
        layoutChildrenAreVisible((ViewGroup) view.findViewById(R.id.contactInfoExtraInfo));
    }

    // Funcion para pintar correctamente los círculos de imagen.
    private void setCirclePhoto(ImageView imageView, String photo){

        // Glide, bound to the activity, loads the path MyActivity resolves for the photo value,
        // crops it to a circle and puts it into the given ImageView.
        GlideApp.with(myActivity)
                .load(myActivity.getImagePath(photo))
                .circleCrop()
                .into(imageView);
    }

    /**
     * Lets the host switch contacts after the view exists; getView() must be non-null, so it must
     * be called between onCreateView and the view's destruction. Passing null only shows the
     * placeholder over the previous contact's values.
     */
    public void updateContact (Contact selectedContact) {
        this.selectedContact = selectedContact;
        if (selectedContact != null) {
            setSelectedContact(getView(), selectedContact);

            contactInfoEmpty.setVisibility(View.GONE);
        } else {
            contactInfoEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflating with a null root means the badge gets no parent and no layout params until the
     * grid adds it.
     */
    private View setGridItem(String label, Drawable drawable, String tag) {
        LayoutInflater inflater = LayoutInflater.from(myActivity); //Para inflar el xml creador de boton
        LinearLayout layoutView = (LinearLayout)inflater.inflate(R.layout.grid_info_item, null);



        // The tag goes on the inner gridInfoLayout view, not on the returned root LinearLayout.
        layoutView.findViewById(R.id.gridInfoLayout).setTag(tag);
        ((ImageView)layoutView.findViewById(R.id.gridInfoImage)).setImageDrawable(drawable);
        ((TextView)layoutView.findViewById(R.id.gridInfoText)).setText(label);

        return layoutView;
    }

    /**
     * Every field configuration triggers a full walk of the view tree, so the cost is fields times
     * views. Afterwards, each of the six row containers is collapsed when it has no visible child.
     */
    private void setViewsVisibilityClient (ViewGroup viewGroup){
        for (FieldConfiguration f: clientConfigurations.getFieldConfigurations()){
            recursiveViewsVisibility(viewGroup, f, clientTypeType);
        }

        layoutChildrenAreVisible((ViewGroup) viewGroup.findViewById(R.id.contactInfoTitleNameLayout));
        layoutChildrenAreVisible((ViewGroup) viewGroup.findViewById(R.id.contactInfoSurnameAliasLayout));
        layoutChildrenAreVisible((ViewGroup) viewGroup.findViewById(R.id.contactInfoBirthDateLanguageLayout));
        layoutChildrenAreVisible((ViewGroup) viewGroup.findViewById(R.id.contactInfoMobileSkypeLayout));
        layoutChildrenAreVisible((ViewGroup) viewGroup.findViewById(R.id.contactInfoTelephonesLayout));
        layoutChildrenAreVisible((ViewGroup) viewGroup.findViewById(R.id.contactInfoRoleDepartmentLayout));

        //DAMOS PESOS A LOS ELEMENTOS DE LA VISTA
        try {
            // An exception from any row, such as a child that is not a ViewGroup or without
            // LinearLayout params, is printed and skips the rows after it.
            changeWeight((ViewGroup) viewGroup.findViewById(R.id.contactInfoTitleNameLayout));
            changeWeight((ViewGroup) viewGroup.findViewById(R.id.contactInfoSurnameAliasLayout));
            changeWeight((ViewGroup) viewGroup.findViewById(R.id.contactInfoBirthDateLanguageLayout));
            changeWeight((ViewGroup) viewGroup.findViewById(R.id.contactInfoMobileSkypeLayout));
            changeWeight((ViewGroup) viewGroup.findViewById(R.id.contactInfoTelephonesLayout));
            changeWeight((ViewGroup) viewGroup.findViewById(R.id.contactInfoRoleDepartmentLayout));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A child whose tag is a String is treated as a field and never descended into, even if it is
     * a ViewGroup. Only untagged ViewGroups are searched recursively, and matching between field
     * code and tag ignores case.
     */
    private void recursiveViewsVisibility(ViewGroup viewGroup, FieldConfiguration field, int type){
        for (int i = 0; i < viewGroup.getChildCount(); i++){
            View view = viewGroup.getChildAt(i);

            if (viewGroup.getChildAt(i).getTag() instanceof String){

                if (field.getCode().equalsIgnoreCase((String) view.getTag())){
                    // Picks the configuration that applies to this view and type; an empty code in
                    // the result means nothing applies and the view is left as the layout defines
                    // it.
                    FieldConfiguration currField = clientConfigurations.fieldConfigurationByType(view, field, type);

                    if (!currField.getCode().isEmpty()) setFieldConfiguration(view, currField);
                }

            } else { //fuera el que llegara a ser un ViewGroup fuera considerado un TextView

                if (view instanceof ViewGroup) {
                    recursiveViewsVisibility((ViewGroup) view, field, type);
                }
            }
        }
    }

    /**
     * Visibility is always applied, and the label only when non-empty. Only direct children tagged
     * with the R.string.label text are relabelled, and they must be TextViews; a label "Phone"
     * becomes "Phone:".
     */
    private void setFieldConfiguration(View view, FieldConfiguration field){
        //CAMBIAMOS LA VISIBILIDAD
        view.setVisibility(field.isHiddenView() ? View.GONE : View.VISIBLE);

        //CAMBIAMOS EL LABEL
        if (field.getLabel().isEmpty()) return;

        if (view instanceof ViewGroup) {

            for (int i = 0; i< ((ViewGroup) view).getChildCount(); i++){

                View v = ((ViewGroup) view).getChildAt(i);
                if (v.getTag() instanceof String && ((String) v.getTag()).equalsIgnoreCase(getString(R.string.label))) {
                    ((TextView)v).setText(field.getLabel() + ":");
                }
            }
        }
    }
    /**
     * The group becomes VISIBLE as soon as one direct child is VISIBLE; INVISIBLE children count
     * as hidden, and a group with no children becomes GONE.
     */
    private void layoutChildrenAreVisible(ViewGroup viewGroup){

        boolean visible = false;

        for (int i = 0; i < viewGroup.getChildCount(); i++){
            View view = viewGroup.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                viewGroup.setVisibility(View.VISIBLE);
                visible = true;
                break;
            }
        }

        if (!visible) viewGroup.setVisibility(View.GONE);

    }
    /**
     * Reweighting only happens for a partly visible row. With 3 children and 2 visible, the first
     * child inside each visible child gets weight 0.333f, while a row with none or all visible is
     * left untouched.
     */
    private void changeWeight(ViewGroup viewGroup) throws Exception{

        int visibleViews = 0;

        for (int i = 0; i < viewGroup.getChildCount(); i++){
            View view = viewGroup.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                visibleViews++;
            }
        }

        if (visibleViews == 0 || visibleViews == viewGroup.getChildCount()) return;

        for (int i = 0; i < viewGroup.getChildCount(); i++){
            // Every child is cast to ViewGroup before its visibility is checked, so a row whose
            // children are not all ViewGroups throws here.
            ViewGroup view = (ViewGroup)viewGroup.getChildAt(i);

            if (view.getVisibility() == View.VISIBLE) {
                // The first child's params must be LinearLayout.LayoutParams, otherwise the cast
                // throws and the caller's catch stops further rows.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getChildAt(0).getLayoutParams();
                params.weight = 0.333f;
            }
        }
    }
    /**
     * The accent colour is the skin's module profile colour when non-empty, otherwise the
     * client_main_color resource. Only the five badge icons are tinted with it, while the text
     * styling pass always receives the resource colour.
     */
    private void setXmlSkinStyles(View view) {

        int color;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            color = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            color =  getResources().getColor(R.color.client_main_color);
        }

        // Runs before setSpecificXmlSkinFonts, so the two font calls there come after this general
        // styling pass.
        myActivity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.client_main_color));

        setSpecificXmlSkinFonts(view);

        ImageView defaultLayoutIcon = (ImageView)defaultLayout.findViewById(R.id.gridInfoImage);
        myActivity.paintIcon(defaultLayoutIcon.getDrawable(), color);

        ImageView billingLayoutIcon = (ImageView)billingLayout.findViewById(R.id.gridInfoImage);
        myActivity.paintIcon(billingLayoutIcon.getDrawable(), color);

        ImageView adminLayoutIcon = (ImageView)adminLayout.findViewById(R.id.gridInfoImage);
        myActivity.paintIcon(adminLayoutIcon.getDrawable(), color);

        ImageView commercialLayoutIcon = (ImageView)salesLayout.findViewById(R.id.gridInfoImage);
        myActivity.paintIcon(commercialLayoutIcon.getDrawable(), color);

        ImageView technicalLayoutIcon = (ImageView)technicalLayout.findViewById(R.id.gridInfoImage);
        myActivity.paintIcon(technicalLayoutIcon.getDrawable(), color);
    }

    /**
     * Gives the client name an ultralight font and the complete-name view a bold font, both loaded
     * from asset paths.
     */
    private void setSpecificXmlSkinFonts(View view) {
        myActivity.setProfileLightFontFamily((TextView) (view.findViewById(R.id.clientInfoClientName)),
            "fonts/sf-ui-display-ultralight-webfont.ttf");
        myActivity.setProfileBoldFontFamily((TextView) (view.findViewById(R.id.contactInfoNameComplete)),
            "fonts/sf-ui-display-bold-webfont.ttf");
    }
}

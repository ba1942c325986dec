/*
 * Shows a settings dialog with on/off toggles and default-choice rows for the general, products,
 * clients and tasks sections, each shown or hidden depending on the modules the host activity has
 * and whether it runs on a handset. newInstance stores the skin in the arguments; onAttach takes
 * the host activity and resolves the listener; onCreate reads the skin back and derives the tint
 * color. onCreateView binds the views, fills every section from the stored configuration and then
 * applies fonts and colors, so both steps need the views already bound. A toggle click flips its
 * check image and saves the new value; a default-choice click opens a child SelectionListFragment,
 * and its selectObject callback saves the choice, updates the value label and closes that child
 * dialog.
 */
package com.brasarex.library.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.OrderByItem;
import com.brasarex.library.model.ProductConfigurations;
import com.brasarex.library.model.ProductsListViewType;
import com.brasarex.library.model.SectionViewType;
import com.brasarex.library.model.TaskConfigurations;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the selection-list listener so the child selection dialogs opened from the product,
 * client and task rows report their result back to this fragment.
 */
public class SettingsConfigurationsFr extends DialogFragment implements SelectionListFragment.SelectionListFragmentListener {

    private static final String LOG_TAG = "SettingsConfigurationsFr";
    /**
     * Host activity, set in onAttach; every init, click and styling method goes through it, so
     * none of them may run before the fragment is attached.
     */
    private MyActivity myActivity;
    private SharedPreferences spSettings;

    /**
     * Each settings row is bound as a clickable container that also controls the row's visibility,
     * a label, and either a check image whose selected state mirrors the stored toggle or a value
     * label showing the current default.
     */
    @BindView(R.id.show_notifications_layout)
    ViewGroup showNotificationsLayout;
    @BindView(R.id.show_notifications_tv)
    TextView showNotificationsTextView;
    @BindView(R.id.show_notifications_image_view)
    ImageView showNotificationsImageView;

    @BindView(R.id.show_action_bar_logo_layout)
    ViewGroup showActionBarLogoLayout;
    @BindView(R.id.show_action_bar_logo_tv)
    TextView showActionBarLogoTextView;
    @BindView(R.id.show_action_bar_logo_image_view)
    ImageView showActionBarLogoImageView;

    @BindView(R.id.show_advanced_filters_reset_and_filter_button_layout)
    ViewGroup showResetAndFilterButtonLayout;
    @BindView(R.id.show_advanced_filters_reset_and_filter_button_tv)
    TextView showResetAndFilterButtonTextView;
    @BindView(R.id.show_advanced_filters_reset_and_filter_button_value)
    TextView showResetAndFilterButtonValue;
    @BindView(R.id.show_advanced_filters_reset_and_filter_button_image_view)
    ImageView showResetAndFilterButtonImageView;

    /**
     * Section containers whose first child is the section title; the client and task sections are
     * hidden when no row after that title is visible.
     */
    @BindView(R.id.product_configs_layout)
    ViewGroup productConfigsLayout;
    @BindView(R.id.product_configs_title_tv)
    TextView productConfigsTitle;

    @BindView(R.id.products_list_default_layout)
    ViewGroup productsListDefaultLayout;
    @BindView(R.id.products_list_default_tv)
    TextView productsListDefaultTextView;
    @BindView(R.id.products_list_default_value)
    TextView productsListDefaultValue;

    @BindView(R.id.products_order_by_default_layout)
    ViewGroup productsOrderByDefaultLayout;
    @BindView(R.id.products_order_by_default_tv)
    TextView productsOrderByDefaultTextView;
    @BindView(R.id.products_order_by_default_value)
    TextView productsOrderByDefaultValue;

    @BindView(R.id.client_configs_layout)
    ViewGroup clientConfigsLayout;
    @BindView(R.id.client_configs_title_tv)
    TextView clientConfigsTitle;

    @BindView(R.id.client_default_view_layout)
    ViewGroup clientsDefaultViewLayout;
    @BindView(R.id.client_default_view_tv)
    TextView clientsDefaultViewTextView;
    @BindView(R.id.client_default_view_value)
    TextView clientsDefaultViewValue;

    @BindView(R.id.task_configs_layout)
    ViewGroup taskConfigsLayout;
    @BindView(R.id.task_configs_title_tv)
    TextView taskConfigsTitle;

    @BindView(R.id.tasks_default_view_layout)
    ViewGroup tasksDefaultViewLayout;
    @BindView(R.id.tasks_default_view_tv)
    TextView tasksDefaultViewTextView;
    @BindView(R.id.tasks_default_view_value)
    TextView tasksDefaultViewValue;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    protected Unbinder unbinder;

    private XMLSkin xmlSkin;
    /**
     * Holds the most recent child selection dialog; each call to showSelectionListDialog replaces
     * it, and selectObject reads its list type to tell client views from task views.
     */
    private SelectionListFragment selectionListFragment;

    /**
     * Tint for the check icons, set once in onCreate from the skin or from the app resource color.
     */
    private int profileColor;

    /**
     * Empty interface; onAttach still requires the parent fragment, or the activity when there is
     * none, to implement it.
     */
    public interface SettingsConfigurationsFrListener {
    }

    private SettingsConfigurationsFrListener listener;

    /**
     * The skin is stored as a Serializable under the key "xmlSkin" so it is still in the arguments
     * when the fragment is recreated; onCreate reads it back under the same key.
     */
    public static SettingsConfigurationsFr newInstance(XMLSkin xmlSkin){
        SettingsConfigurationsFr fragment = new SettingsConfigurationsFr();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin",xmlSkin);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MyActivity, otherwise this cast throws ClassCastException before the
        // fragment is used.
        myActivity = (MyActivity) context;

        // A parent fragment, when present, takes precedence over the activity as the listener, and
        // it alone is checked in that case.
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof SettingsConfigurationsFrListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement "
                        + SettingsConfigurationsFrListener.class.toString());
            }
            listener = (SettingsConfigurationsFrListener) getParentFragment();
        } else {
            if (!(context instanceof SettingsConfigurationsFrListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement "
                        + SettingsConfigurationsFrListener.class.toString());
            }
            listener = (SettingsConfigurationsFrListener) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spSettings = myActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // The fragment must be created through newInstance, because this reads the skin from the
        // arguments and immediately calls a method on it.
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
        // A non-empty module color string from the skin is converted with AppUtils.getColor; an
        // empty one falls back to the profile_color resource.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.profile_color);
        }
    }

    @NonNull
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG,"onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());

        // The title bar is removed so the inflated layout fills the whole dialog window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.settings_configurations_fr, null, false);

        // Gray at alpha 20 out of 255 gives an almost transparent window background behind the
        // settings layout.
        Drawable d = new ColorDrawable(Color.GRAY);
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The popup takes its width and height from dimension resources and is centred on screen.
        params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        params.gravity = Gravity.CENTER;

        // Touching outside the popup closes it, and the soft keyboard starts hidden.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_configurations_fr, container, false);
        // Binding must come before initConfigurations and setXmlSkinStyles, because both of them
        // read and change the bound views.
        unbinder = ButterKnife.bind(SettingsConfigurationsFr.this, view);
        initConfigurations();
        setXmlSkinStyles();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings so the destroyed view hierarchy is no longer referenced by
        // the fields.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Fills the general, product, client and task sections in that order; each method sets its own
     * section's visibility independently.
     */
    private void initConfigurations(){
        initGeneralConfigurations();
        initProductConfigurations();
        initClientConfigurations();
        initTaskConfigurations();
    }

    private void initGeneralConfigurations() {
        //Mostrar notificaciones
        initShowNotifications();

        //Logo de la aplicación
        initShowActionBarLogo();

        //Mostrar boton de resetear y filtrar
        initShowResetAndFilterButton();
    }

    private void initShowNotifications() {
        // The notifications row appears only when AppUtils reports GCM as enabled, and its check
        // image starts selected when the stored configuration is true.
        if (AppUtils.isGcmEnabled(myActivity)){
            showNotificationsLayout.setVisibility(View.VISIBLE);
            boolean isShowNotifications = Configurations.getShowNotificationsConfiguration(myActivity);
            showNotificationsImageView.setSelected(isShowNotifications);
        } else {
            showNotificationsLayout.setVisibility(View.GONE);
        }
    }

    private void initShowActionBarLogo() {
        // The action bar logo toggle is offered only on devices that are not handsets.
        if (!myActivity.isHandset()){
            showActionBarLogoLayout.setVisibility(View.VISIBLE);
            boolean isShowActionBarLogo = Configurations.getShowActionBarLogoConfiguration(myActivity);
            showActionBarLogoImageView.setSelected(isShowActionBarLogo);
        } else {
            showActionBarLogoLayout.setVisibility(View.GONE);
        }
    }

    private void initShowResetAndFilterButton() {
        // The reset-and-filter toggle appears when at least one of the five listed modules is
        // present and is hidden only when all five are absent.
        if (myActivity.hasModule("PRODUCTS") ||
                myActivity.hasModule("BOOKS") ||
                myActivity.hasModule("FAVORITES") ||
                myActivity.hasModule("CLIENTS") ||
                myActivity.hasModule("TASKS")){
            showResetAndFilterButtonLayout.setVisibility(View.VISIBLE);
            boolean isShowResetAndFilterButton = Configurations.getShowAdvancedFiltersResetAndFilterButton(myActivity);
            showResetAndFilterButtonImageView.setSelected(isShowResetAndFilterButton);
        } else {
            showResetAndFilterButtonLayout.setVisibility(View.GONE);
        }
    }

    private void initProductConfigurations(){
        // Both product rows are filled from the stored defaults only when the PRODUCTS module
        // exists; otherwise the whole section is hidden and its rows are left unfilled.
        if (myActivity.hasModule("PRODUCTS")){
            productConfigsLayout.setVisibility(View.VISIBLE);
            initProductsDefaultList();
            initProductsDefaultOrderBy();
        } else {
            productConfigsLayout.setVisibility(View.GONE);
        }
    }

    private void initProductsDefaultList() {
        String productsDefaultListName = ProductsListViewType.getDefaultListViewName(myActivity);
        productsListDefaultValue.setText(productsDefaultListName);
    }

    private void initProductsDefaultOrderBy() {
        // The variable name is reused here, but it holds the default order-by name rather than a
        // list view name.
        String productsDefaultListName = OrderByItem.getProductsDefaultOrderByName(myActivity);
        productsOrderByDefaultValue.setText(productsDefaultListName);
    }

    private void initClientConfigurations(){
        if (myActivity.hasModule("CLIENTS")){
            clientConfigsLayout.setVisibility(View.VISIBLE);

            // The default-view row is set up first so that the visibility check below sees its
            // final state.
            initClientsDefaultView();

            //Actualizar visibilidad layout configuraciones de clientes
            updateClientConfigsLayoutVisibility();
        } else {
            clientConfigsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Actualiza la visibilidad del layout de configuraciones de clientes.
     * Recorre todos los hijos desde el segundo (no tiene en cuenta el titulo)
     * y comprueba si alguno es visible. En caso de alguno ser visible deja visible el layout
     * entero, en caso de no ser visible ninguno esconde todo el layout
     *
     */
    private void updateClientConfigsLayoutVisibility() {
        // Starts at index 1 to skip the title. For example, on a handset the default-view row is
        // GONE, so if no other child after the title is visible, the whole client section is
        // hidden even though the module exists.
        for(int i = 1; i < clientConfigsLayout.getChildCount(); i++) {
            View child = clientConfigsLayout.getChildAt(i);
            //Si algún hijo es visible se hace visible el layout
            if (child.getVisibility() == View.VISIBLE){
                clientConfigsLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        //Si ninguno es visible se esconde el layout
        clientConfigsLayout.setVisibility(View.GONE);
    }

    private void initClientsDefaultView() {
        // The clients default-view row is shown only on devices that are not handsets, with its
        // label taken from the stored default.
        if (!myActivity.isHandset()){
            clientsDefaultViewLayout.setVisibility(View.VISIBLE);
            String clientsDefaultViewName = SectionViewType.Companion.getClientsDefaultViewName(myActivity);
            clientsDefaultViewValue.setText(clientsDefaultViewName);
        } else {
            clientsDefaultViewLayout.setVisibility(View.GONE);
        }
    }

    private void initTaskConfigurations(){
        if (myActivity.hasModule("TASKS")){
            taskConfigsLayout.setVisibility(View.VISIBLE);

            // The row must be configured before the check below, which decides whether the task
            // section remains visible.
            initTasksDefaultView();

            //Actualizar visibilidad layout configuraciones de tareas
            updateTaskConfigsLayoutVisibility();
        } else {
            taskConfigsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Actualiza la visibilidad del layout de configuraciones de tasks.
     * Recorre todos los hijos desde el segundo (no tiene en cuenta el titulo)
     * y comprueba si alguno es visible. En caso de alguno ser visible deja visible el layout
     * entero, en caso de no ser visible ninguno esconde todo el layout
     *
     */
    private void updateTaskConfigsLayoutVisibility() {
        // Same rule as for clients: if every child after the title at index 0 is not VISIBLE, the
        // task section is set to GONE.
        for(int i = 1; i < taskConfigsLayout.getChildCount(); i++) {
            View child = taskConfigsLayout.getChildAt(i);
            //Si algún hijo es visible se hace visible el layout
            if (child.getVisibility() == View.VISIBLE){
                taskConfigsLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        //Si ninguno es visible se esconde el layout
        taskConfigsLayout.setVisibility(View.GONE);
    }

    private void initTasksDefaultView() {
        // The tasks default-view row follows the same non-handset rule as the clients row.
        if (!myActivity.isHandset()){
            tasksDefaultViewLayout.setVisibility(View.VISIBLE);
            String tasksDefaultViewName = SectionViewType.Companion.getTasksDefaultViewName(myActivity);
            tasksDefaultViewValue.setText(tasksDefaultViewName);
        } else {
            tasksDefaultViewLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.show_notifications_layout)
    void clickOnShowNotifications(){
        // Flips the check image first and then reads its new state back, so the saved value always
        // matches what is shown; for example, selected true becomes false and false is saved.
        showNotificationsImageView.setSelected(!showNotificationsImageView.isSelected());
        boolean isShowNotifications = showNotificationsImageView.isSelected();
        Configurations.setShowNotificationsConfiguration(myActivity, isShowNotifications);
    }

    @OnClick(R.id.show_action_bar_logo_layout)
    void clickOnShowActionBarLogo(){
        showActionBarLogoImageView.setSelected(!showActionBarLogoImageView.isSelected());
        boolean isShowActionBarLogo = showActionBarLogoImageView.isSelected();
        Configurations.setShowActionBarLogoConfiguration(myActivity, isShowActionBarLogo);
        // Invalidates the options menu so the action bar is rebuilt after the logo setting
        // changes.
        myActivity.invalidateOptionsMenu();
    }

    @OnClick(R.id.show_advanced_filters_reset_and_filter_button_layout)
    void clickOnShowResetAndFilterButton(){
        showResetAndFilterButtonImageView.setSelected(!showResetAndFilterButtonImageView.isSelected());
        boolean isShowResetAndFilterButton = showResetAndFilterButtonImageView.isSelected();
        // Saves the flipped state immediately; there is no separate confirm step for any of the
        // toggles.
        Configurations.setShowAdvancedFiltersResetAndFilterButton(myActivity, isShowResetAndFilterButton);
    }

    /**
     * This and the three row handlers below only open a selection dialog of the matching type; the
     * chosen item comes back through selectObject.
     */
    @OnClick(R.id.products_list_default_layout)
    void clickOnProductsListDefault(){
        // Lista de tipos de vista del listado de productos
        showSelectionListDialog(SelectionListFragment.TYPE_PRODUCTS_LIST_VIEWS);
    }

    @OnClick(R.id.products_order_by_default_layout)
    void clickOnProductsOrderByDefault(){
        // Lista de opciones de ordenación de productos
        showSelectionListDialog(SelectionListFragment.TYPE_PRODUCTS_ORDER_BY);
    }

    @OnClick(R.id.client_default_view_layout)
    void clickOnClientsDefaultView(){
        // Lista de vistas por defecto de clientes
        showSelectionListDialog(SelectionListFragment.TYPE_CLIENTS_VIEWS);
    }

    @OnClick(R.id.tasks_default_view_layout)
    void clickOnTasksDefaultView(){
        // Lista de vistas por defecto de tareas
        showSelectionListDialog(SelectionListFragment.TYPE_TASKS_VIEWS);
    }

    private void setXmlSkinStyles() {
        // Every label and value gets the same font asset, and the three section titles also get
        // the profile color.
        myActivity.setProfileFontFamily(showNotificationsTextView, "fonts/sf-ui-display-regular-webfont.ttf");
        setCheckStyle(showNotificationsImageView);

        myActivity.setProfileFontFamily(showActionBarLogoTextView, "fonts/sf-ui-display-regular-webfont.ttf");
        setCheckStyle(showActionBarLogoImageView);

        myActivity.setProfileFontFamily(showResetAndFilterButtonTextView, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(showResetAndFilterButtonValue, "fonts/sf-ui-display-regular-webfont.ttf");
        setCheckStyle(showResetAndFilterButtonImageView);

        myActivity.setProfileFontFamily(productConfigsTitle, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileColor(productConfigsTitle);

        myActivity.setProfileFontFamily(productsListDefaultTextView, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(productsListDefaultValue, "fonts/sf-ui-display-regular-webfont.ttf");

        myActivity.setProfileFontFamily(productsOrderByDefaultTextView, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(productsOrderByDefaultValue, "fonts/sf-ui-display-regular-webfont.ttf");

        myActivity.setProfileFontFamily(clientConfigsTitle, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileColor(clientConfigsTitle);

        myActivity.setProfileFontFamily(clientsDefaultViewTextView, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(clientsDefaultViewValue, "fonts/sf-ui-display-regular-webfont.ttf");

        myActivity.setProfileFontFamily(taskConfigsTitle, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileColor(taskConfigsTitle);

        myActivity.setProfileFontFamily(tasksDefaultViewTextView, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(tasksDefaultViewValue, "fonts/sf-ui-display-regular-webfont.ttf");
    }

    private void setCheckStyle(ImageView checkImageView) {
        // The checked and pressed states share the selected drawable; all three states are tinted
        // with profileColor, so only the icon shape tells checked from unchecked.
        Drawable checkedDrawable = getResources().getDrawable(R.drawable.ic_families_filter_selected);
        Drawable checkedClick = getResources().getDrawable(R.drawable.ic_families_filter_selected);
        Drawable unCheckedDrawable = getResources().getDrawable(R.drawable.ic_families_filter_unselected);

        myActivity.paintStateListDrawable(checkImageView, checkedDrawable, checkedClick,
                unCheckedDrawable, profileColor, profileColor, profileColor);
    }

    @Override
    public void selectObject(Object selectedObject) {
        // The branch is chosen by the runtime type of the selected object. A SectionViewType can
        // come from either the clients or the tasks list, so the type of the current selection
        // dialog decides where it is saved.
        if (selectedObject instanceof ProductsListViewType){
            ProductsListViewType productsListViewType = (ProductsListViewType) selectedObject;
            LogCp.d(LOG_TAG,"Selected product list view: " + productsListViewType.getCode());
            ProductConfigurations.setDefaultViewType(myActivity, productsListViewType);
            productsListDefaultValue.setText(productsListViewType.getName());
        } else if (selectedObject instanceof OrderByItem){
            OrderByItem orderByItem = (OrderByItem) selectedObject;
            LogCp.d(LOG_TAG,"Selected products order by: " + orderByItem.getCode());
            ProductConfigurations.setDefaultOrderBy(myActivity, orderByItem);
            productsOrderByDefaultValue.setText(orderByItem.getName());
        } else if (selectedObject instanceof SectionViewType){
            SectionViewType sectionViewType = (SectionViewType) selectedObject;
            if (selectionListFragment.getTypeList() == SelectionListFragment.TYPE_CLIENTS_VIEWS){
                LogCp.d(LOG_TAG,"Selected clients view type: " + sectionViewType.getName());
                // The clients default view is saved by its object id, cast to int, and the label
                // shows the view's name.
                ClientConfigurations.setClientsDefaultView(myActivity, (int) sectionViewType.getCpObjectId());
                clientsDefaultViewValue.setText(sectionViewType.getName());
            } else if (selectionListFragment.getTypeList() == SelectionListFragment.TYPE_TASKS_VIEWS){
                LogCp.d(LOG_TAG,"Selected tasks view type: " + sectionViewType.getName());
                // The same pattern applies to tasks: the id is saved through TaskConfigurations
                // and the tasks value label is updated.
                TaskConfigurations.setTasksDefaultView(myActivity, (int) sectionViewType.getCpObjectId());
                tasksDefaultViewValue.setText(sectionViewType.getName());
            }
        }
        //Dismiss fragment
        if (selectionListFragment != null && selectionListFragment.isVisible()){
            selectionListFragment.dismiss();
        }
    }

    @Override
    public void cancelButton() {
        // Cancelling saves nothing and only closes the child dialog if it is showing.
        if (selectionListFragment != null && selectionListFragment.isVisible()){
            selectionListFragment.dismiss();
        }
    }

    @Override
    public List<BrasaRexObject> getListElements(int typeList) {
        // Supplies an empty list for every list type; this fragment adds no items of its own to
        // the selection list.
        return new ArrayList<>();
    }

    @Override
    public void newObject() {}

    @Override
    public void selectionListFragmentCreated() {}

    private void showSelectionListDialog(int typeList) {
        // Creates a fresh dialog on every click and stores it in the field, so callbacks always
        // refer to the dialog opened last.
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, null, typeList, -1, false, false, true);
        // Shown through the child fragment manager, so the selection dialog is nested under this
        // fragment, tagged with its class name.
        selectionListFragment.show(getChildFragmentManager(), selectionListFragment.getClass().toString());
    }
}

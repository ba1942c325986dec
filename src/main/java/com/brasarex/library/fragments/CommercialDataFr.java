/*
 * Shows a dialog with a row of section buttons and puts one child fragment at a time into a
 * container below them. newInstance picks a handset or tablet subclass, and that subclass styles
 * each button through setSectionButtonStyle. onAttach binds the listener and creates the button
 * map. onCreate then reads the skin, the default section, the configurations and the colors.
 * onCreateView needs all of these, in that order, to tag, show and style the buttons and to load
 * the first section. A click calls loadSection, which marks the selected button, detaches the old
 * child and then adds or reattaches the new one, tagged by section name.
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
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.SectionConfiguration;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.HashMap;
import java.util.Map;

/**
 * Besides its own listener role, this class implements the listener interface of each child
 * fragment type that loadSection can create, so it can act as their parent listener.
 */
public class CommercialDataFr extends DialogFragment implements TemplateFragment.TemplateFragmentListener,
        SalesFragment.SalesFragmentListener, SalesProductsFragment.SalesProductsFragmentListener,
        CommDataSummaryFr.CommDataSummaryFrListener, CommDataClientsFr.CommDataClientsFrListener,
        CommDataTasksFr.CommDataTasksFrListener, OrdersByTypeFr.OrdersByTypeFrListener {

    private static final String LOG_TAG = "CommercialDataFr";

    /**
     * Section keys are used in three places: as keys of sectionButtons, as the tag of each child
     * fragment in the child manager, and as the values that getDefaultSection compares with the
     * stored default-view preference.
     */
    private static final String SECTION_SUMMARY = "summary";
    private static final String SECTION_SALES = "sales";
    private static final String SECTION_SALES_PRODUCTS = "sales_products";
    private static final String SECTION_PENDING = "orders_pending";
    private static final String SECTION_DEPOSIT = "orders_credit_note";
    private static final String SECTION_PAYMENTS = "payment_dues";
    private static final String SECTION_CLIENTS = "clients";
    private static final String SECTION_TASKS = "tasks";

    /**
     * myActivity is set in onAttach from the host context, and the subclasses read it for all
     * their painting calls.
     */
    protected MyActivity myActivity;
    protected XMLSkin xmlSkin;

    /**
     * Holds the child that is attached now, so that loadSection can detach it before it shows
     * another one; it is null until the first loadSection.
     */
    private Fragment activeFragment;

    private CommercialDataFrListener listener;
    private CommercialDataConfigurations commercialDataConfigurations;
    private FrameLayout activeSectionContainer;

    /**
     * Holds the key of the selected section: getDefaultSection sets it in onCreate, and
     * updateSectionButtons changes it on every loadSection.
     */
    private String currentSection;
    /**
     * The map is created in onAttach and filled in initSectionButtons. It is a HashMap, so loops
     * over it visit the buttons in no fixed order; each loop sets every button on its own terms.
     */
    private Map<String, Button> sectionButtons;

    /**
     * These colors come from resources in onCreate, and a skin profile color may override them;
     * only the subclasses' setSectionButtonStyle reads them.
     */
    protected int bgNormal;
    protected int bgActive;
    protected int iconTextNormal;
    protected int iconTextActive;

    /**
     * The skin goes into the arguments Bundle under "xmlSkin", the same key onCreate reads back.
     * That way it is still there when the framework recreates the fragment.
     */
    public static CommercialDataFr newInstance(MyActivity myActivity, XMLSkin xmlSkin) {
        CommercialDataFr commercialDataFr;
        if (myActivity.isHandset()) {
            commercialDataFr = new CommercialDataFrHandset();
        }
        else {
            commercialDataFr = new CommercialDataFrTablet();
        }
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        commercialDataFr.setArguments(args);
        return commercialDataFr;
    }

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        // The host context must be a MyActivity, or this cast throws ClassCastException.
        myActivity = (MyActivity) activity;
        // A parent fragment takes priority over the activity as listener; whichever is chosen must
        // implement CommercialDataFrListener, or attaching fails.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof CommercialDataFrListener) {
                listener = (CommercialDataFrListener) getParentFragment();
            }
            else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + CommercialDataFrListener.class.toString());
            }
        }
        else {
            if (activity instanceof CommercialDataFrListener) {
                listener = (CommercialDataFrListener) activity;
            }
            else {
                throw new ClassCastException(activity.getClass().toString()
                        + " must implement " + CommercialDataFrListener.class.toString());
            }
        }
        // The map is created here so it exists before onCreateView fills it and the init methods
        // loop over it.
        sectionButtons = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This assumes the fragment was built through newInstance; without arguments getArguments
        // returns null here.
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");

        // The default section is read before any view exists; onCreateView later passes it to
        // loadSection.
        currentSection = getDefaultSection();

        // The configurations are fetched from the listener whenever they are not yet set. Every
        // button tag is built from them in initSectionButtons.
        if (commercialDataConfigurations == null) {
            // onAttach runs before onCreate, so the listener is always bound by this point.
            commercialDataConfigurations = listener.getCommercialDataConfigurations();
        }

        // Set Section Colors
        bgNormal = myActivity.getResources().getColor(R.color.commercial_data_section_bg_color_normal);
        bgActive = myActivity.getResources().getColor(R.color.commercial_data_section_bg_color_selected);
        iconTextNormal = myActivity.getResources().getColor(R.color.commercial_data_section_icon_color_normal);
        iconTextActive = myActivity.getResources().getColor(R.color.commercial_data_section_icon_color_selected);

        // XMLSkin custom colors
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            // Example with a skin color: the normal background gets that color at 0.1 alpha
            // factor, a light tint, while the active background and the normal icon/text take the
            // full color. iconTextActive keeps its resource color.
            bgNormal = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.1f);
            bgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            iconTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // The dialog has no title bar, a faint gray window background, a fixed size from dimension
        // resources and centered gravity.
        Dialog CommDataFrDialog = new Dialog(getActivity());
        // Remove dialog title bar
        CommDataFrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflate Fragment view
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.commercial_data_fr, null, false);
        // Remove dialog background
        Drawable d = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 makes the gray window background almost transparent.
        d.setAlpha(20);
        CommDataFrDialog.getWindow().setBackgroundDrawable(d);
        CommDataFrDialog.getWindow().setContentView(dialogView);

        // Set dialog dimensions
        WindowManager.LayoutParams LayoutParams = CommDataFrDialog.getWindow().getAttributes();
        LayoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        LayoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        LayoutParams.gravity = Gravity.CENTER;

        // Set Dialog properties
        CommDataFrDialog.setCanceledOnTouchOutside(true);
        CommDataFrDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return CommDataFrDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: initSectionButtons must tag and register every button before
        // initListeners, initSectionVisibilitiesAndLabels and setXmlSkinStyles loop over the map
        // and cast those tags.
        View fragmentView = inflater.inflate(R.layout.commercial_data_fr, container, false);
        initSectionButtons(fragmentView);
        // loadSection needs this container id when it adds child fragments.
        activeSectionContainer = (FrameLayout) fragmentView.findViewById(R.id.activeSectionContainer);

        initListeners();
        initSectionVisibilitiesAndLabels();
        setXmlSkinStyles();

        // This shows the default section and marks its button as selected.
        loadSection(currentSection);
        return fragmentView;
    }

    /**
     * Each button is tagged with a SectionConfiguration from getSectionConfiguration, built from a
     * key, a label string, a flag and an icon drawable. The first six take key and flag from
     * ModuleConfigurations pairs; clients and tasks pass literal keys and true.
     */
    private void initSectionButtons(View root) {
        // Get Buttons
        Button buttonSection = (Button) root.findViewById(R.id.summaryButton);
        // Set Section configurations for the tag property
        buttonSection.setTag(commercialDataConfigurations.getSectionConfiguration(ModuleConfigurations.DASHBOARD_SUMMARY.first, getString(R.string.commercial_data_summary), ModuleConfigurations.DASHBOARD_SUMMARY.second, R.drawable.ic_commercial_data_summary));
        sectionButtons.put(SECTION_SUMMARY, buttonSection);

        buttonSection = (Button) root.findViewById(R.id.salesButton);
        buttonSection.setTag(commercialDataConfigurations.getSectionConfiguration(ModuleConfigurations.DASHBOARD_SALES.first, getString(R.string.commercial_data_sales), ModuleConfigurations.DASHBOARD_SALES.second, R.drawable.ic_commercial_data_sales));
        sectionButtons.put(SECTION_SALES, buttonSection);

        buttonSection = (Button) root.findViewById(R.id.salesProductsButton);
        buttonSection.setTag(commercialDataConfigurations.getSectionConfiguration(ModuleConfigurations.DASHBOARD_SALES_PRODUCTS.first, getString(R.string.commercial_data_sales_products), ModuleConfigurations.DASHBOARD_SALES_PRODUCTS.second, R.drawable.ic_commercial_data_sales));
        sectionButtons.put(SECTION_SALES_PRODUCTS, buttonSection);

        buttonSection = (Button) root.findViewById(R.id.pendingButton);
        buttonSection.setTag(commercialDataConfigurations.getSectionConfiguration(ModuleConfigurations.DASHBOARD_PENDING.first, getString(R.string.commercial_data_pending), ModuleConfigurations.DASHBOARD_PENDING.second, R.drawable.ic_commercial_data_pending));
        sectionButtons.put(SECTION_PENDING, buttonSection);

        buttonSection = (Button) root.findViewById(R.id.depositButton);
        buttonSection.setTag(commercialDataConfigurations.getSectionConfiguration(ModuleConfigurations.DASHBOARD_DEPOSIT.first, getString(R.string.commercial_data_deposit), ModuleConfigurations.DASHBOARD_DEPOSIT.second, R.drawable.ic_commercial_data_deposit));
        sectionButtons.put(SECTION_DEPOSIT, buttonSection);

        buttonSection = (Button) root.findViewById(R.id.paymentsButton);
        buttonSection.setTag(commercialDataConfigurations.getSectionConfiguration(ModuleConfigurations.DASHBOARD_PAYMENTS.first, getString(R.string.commercial_data_payments), ModuleConfigurations.DASHBOARD_PAYMENTS.second, R.drawable.ic_commercial_data_payments));
        sectionButtons.put(SECTION_PAYMENTS, buttonSection);

        buttonSection = (Button) root.findViewById(R.id.clientsButton);
        buttonSection.setTag(commercialDataConfigurations.getSectionConfiguration("dashboard_app_comm_data_clients", getString(R.string.commercial_data_clients), true, R.drawable.ic_commercial_data_clients));
        sectionButtons.put(SECTION_CLIENTS, buttonSection);

        buttonSection = (Button) root.findViewById(R.id.tasksButton);
        buttonSection.setTag(commercialDataConfigurations.getSectionConfiguration("dashboard_app_comm_data_tasks", getString(R.string.commercial_data_tasks), true, R.drawable.ic_commercial_data_tasks));
        sectionButtons.put(SECTION_TASKS, buttonSection);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // If the Activity is rotated or goes to background, it's state is saved in the Bundle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume () {
        super.onResume();
    }

    private void initListeners() {
        for(final Map.Entry<String, Button> button: sectionButtons.entrySet()) {
            // A click on the section that is already selected does nothing, so it starts no
            // fragment transaction; the key comparison ignores case.
            button.getValue().setOnClickListener(view -> {
                if (!currentSection.equalsIgnoreCase(button.getKey())) {
                    loadSection(button.getKey());
                }
            });
        }
    }

    private String getDefaultSection() {
        // Reads "dashboard_app_kpi_sales_default_view" from "dashboard_settings" and falls back to
        // "summary". Any other string passes through unchanged: a stored "foo" selects no button,
        // and loadSection's default branch creates a summary fragment tagged "foo".
        String defaultSection = myActivity.getSharedPreferences("dashboard_settings", Context.MODE_PRIVATE).getString("dashboard_app_kpi_sales_default_view", SECTION_SUMMARY);
        // Return summary as default section for deposit/payments
        switch (defaultSection) {
            // Example: a stored "payment_dues" or "orders_credit_note" comes back as "summary".
            case SECTION_DEPOSIT:
            case SECTION_PAYMENTS:
                defaultSection = SECTION_SUMMARY;
                break;
        }
        return defaultSection;
    }

    private void initSectionVisibilitiesAndLabels() {
        for(Map.Entry<String, Button> button: sectionButtons.entrySet()) {
            // The cast relies on initSectionButtons having tagged every button. A hidden section
            // uses GONE, so its button takes no space in the row.
            SectionConfiguration sectionConfiguration = (SectionConfiguration) button.getValue().getTag();
            button.getValue().setVisibility(sectionConfiguration.isHidden() ? View.GONE : View.VISIBLE);
            button.getValue().setText(sectionConfiguration.getLabel());
        }
    }

    /**
     * Example: going from summary to sales the first time detaches the summary child and adds a
     * new SalesFragment tagged "sales". Going back to summary detaches sales and reattaches the
     * same summary instance found by its tag.
     */
    private void loadSection(String sectionName) {
        // Load view button
        updateSectionButtons(sectionName);
        // Manage Fragment Transaction
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // First time
        if (getChildFragmentManager().findFragmentByTag(String.valueOf(sectionName)) == null) {
            // This branch runs only when no child exists yet with this section's tag.
            Fragment fr = null;
            switch (sectionName) {
                case SECTION_SUMMARY:
                    fr = CommDataSummaryFr.newInstance(myActivity);
                    break;
                case SECTION_SALES:
                    fr = SalesFragment.newInstance();
                    break;
                case SECTION_SALES_PRODUCTS:
                    fr = SalesProductsFragment.newInstance();
                    break;
                case SECTION_PENDING:
                    fr = OrdersByTypeFr.Companion.newInstance(xmlSkin, 11);
                    break;
                case SECTION_DEPOSIT:
                    // Deposit and payments both get a TemplateFragment from the same skin; only
                    // their tag, the section name, tells them apart.
                    fr = TemplateFragment.newInstance(xmlSkin);
                    break;
                case SECTION_PAYMENTS:
                    fr = TemplateFragment.newInstance(xmlSkin);
                    break;
                case SECTION_CLIENTS:
                    fr = CommDataClientsFr.newInstance(xmlSkin);
                    break;
                case SECTION_TASKS:
                    fr = CommDataTasksFr.newInstance(xmlSkin);
                    break;
                default:
                    // Any key not listed above falls back to the summary fragment.
                    fr = CommDataSummaryFr.newInstance(myActivity);
                    break;
            }

            // Detach the currently shown child fragment
            if (activeFragment != null)
                ft.detach(activeFragment);
            activeFragment = fr;
            // The child is added under the section name as tag, which is how the else branch finds
            // it on later visits.
            ft.add(activeSectionContainer.getId(), fr, sectionName);
        }
        else {
            // Reattach the existing fragment to avoid duplicates
            if (activeFragment != null)
                ft.detach(activeFragment);
            // Detach removes a fragment's view but keeps the instance in the manager, so
            // reselecting a section reattaches the same fragment instead of building a new one.
            activeFragment = getChildFragmentManager().findFragmentByTag(String.valueOf(sectionName));
            ft.attach(activeFragment);
        }
        ft.commit();
    }

    /**
     * Setting the selected state lets the state-list colors applied by the subclasses mark the
     * active button; only the button whose key matches caller, ignoring case, is selected.
     */
    private void updateSectionButtons(String caller) {
        currentSection = caller;
        // Switch selected property for the clicked button
        for(Map.Entry<String, Button> button: sectionButtons.entrySet()) {
            button.getValue().setSelected(button.getKey().equalsIgnoreCase(caller));
        }
    }

    /**
     * Section fragments read the configurations through this. It returns whatever onCreate stored.
     */
    @Override
    public CommercialDataConfigurations getCommercialDataConfigurations() {
        return commercialDataConfigurations;
    }

    /**
     * The base version does nothing; CommercialDataFrHandset and CommercialDataFrTablet override
     * it to paint the button.
     */
    protected void setSectionButtonStyle(Button buttonSection, Drawable buttonDrawable) {

    }

    private void setXmlSkinStyles() {
        // Paint ic of each item
        Drawable drawable;

        for(Map.Entry<String, Button> entry: sectionButtons.entrySet()) {
            // The icon id comes from each button's SectionConfiguration tag, and the resulting
            // drawable goes to the subclass hook along with the button.
            drawable = myActivity.getResources().getDrawable(((SectionConfiguration) entry.getValue().getTag()).getIconId());
            setSectionButtonStyle(entry.getValue(), drawable);

        }
    }

    public void refreshData() {
        // Posts a RefreshDashboardCommData event on the shared GlobalState bus and returns; the
        // refresh happens in whatever subscribes to that event.
        GlobalState.getBus().post(new Events.RefreshDashboardCommData());
    }

    /**
     * The host must implement this interface; onAttach throws ClassCastException otherwise.
     */
    public interface CommercialDataFrListener {
        CommercialDataConfigurations getCommercialDataConfigurations();
    }
}

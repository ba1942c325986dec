/*
 * Shows a tabbed dashboard of chart pages inside a dialog fragment, with the pages held in a
 * ViewPager. onCreateView asks the page scripts for the analytics years through the activity's
 * global functions. The answer arrives later in resultGetAnalyticsDate, which builds the pager, so
 * the tabs stay empty until then. The pages are child fragments, and this fragment acts as their
 * listener: it forwards client and configuration requests to its own listener, which is a parent
 * fragment or the activity, and gives the pages the years list it received.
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.ChartsFragmentTabLayout;
import com.brasarex.library.view.LockableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the four child listener interfaces, so each chart page finds its host through
 * getParentFragment.
 */
public class ChartsFragment extends DialogFragment implements ChartSalesFragment.ChartSalesFragmentListener, ChartProductsFragment.ChartProductsFragmentListener, ChartSummaryFragment.ChartSummaryFragmentListener, OutboxTopFr.OutboxTopFrListener {

    /**
     * newInstance writes the module under this key and onCreate reads it back with the same key;
     * the skin uses the literal "xmlSkin" key the same way.
     */
    private static final String INTENT_EXTRA_MODULE = "moduleIntentExtra";

    private static final String LOG_TAG = "ChartsFragment";

    // UI Components
    private LockableViewPager tabsPager;
    private ChartsFragmentTabLayout tabLayout;
    private MyActivity activity;

    // XMLSkin
    private XMLSkin xmlSkin;

    // Module
    private String module;

    // Communication with parent fragment
    private ChartsFragmentListener listener;

    // Client
    private ClientObject client;

    // Profile color
    private int profileColor;

    // Module Configurations
    private ModuleConfigurations moduleConfigurations;

    // Tabs fragments data
    private List<String> years;

    /**
     * The skin is stored as a Serializable in the arguments bundle, so it is kept together with
     * the fragment's arguments.
     */
    public static ChartsFragment newInstance(XMLSkin xmlSkin, String module) {
        ChartsFragment fragment = new ChartsFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("xmlSkin", xmlSkin);
        bundle.putString(INTENT_EXTRA_MODULE, module);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * It should assign "my Activity" in order to use it in the fragment
     * <p>
     * Use this when fragment is added to his parent
     *
     * @param context Android context (Main Activity)
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity is not a MyActivity.
        activity = (MyActivity) context;

        // Check if fragment has parent fragment, in case listener will be added
        if (getParentFragment() != null) {
            // A parent fragment, when present, must be the listener; only a fragment without a
            // parent falls back to the activity.
            if (!(getParentFragment() instanceof ChartsFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ChartsFragmentListener.class.toString());
            }
            listener = (ChartsFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof ChartsFragmentListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ChartsFragmentListener.class.toString());
            }
            listener = (ChartsFragmentListener) context;
        }

        // Starting with an empty list lets getYears return a list before the years arrive.
        years = new ArrayList<>();
    }

    /**
     * On create it gets xmlSkin, module, selected client and module configurations
     * <p>
     * Use this when fragment is created
     *
     * @param savedInstanceState Android app status
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments and listener values are read only on a fresh creation. When saved state
        // exists, xmlSkin, client, module and moduleConfigurations are left unset here.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();

            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
            // The client is captured once here and returned by getClient, while getSelectedClient
            // asks the listener on every call.
            client = this.listener.getSelectedClient();
            module = bundle.getString(INTENT_EXTRA_MODULE);
            moduleConfigurations = this.listener.getModuleConfigurations();
        }
    }

    /**
     * Use this when dialog is created
     *
     * @param savedInstanceState Android app status
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //inflate view
        View view = getActivity().getLayoutInflater().inflate(R.layout.charts_fragment, null, false);

        //Transparent background
        Drawable d = new ColorDrawable(Color.GRAY);
        // Gray at alpha 20 out of 255 gives a faintly tinted backdrop.
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(view);

        //Set dialog size
        WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
        // Uses the same popup size resources and centering as the chart pages.
        windowLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        windowLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        windowLayoutParams.gravity = Gravity.CENTER;

        // A tap outside the dialog window cancels it.
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }


    /**
     * Override layout initializer
     *
     * @param inflater           View for this layout
     * @param container          Android app container
     * @param savedInstanceState Android app status
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.charts_fragment, container, false);

        // Both views must be assigned before resultGetAnalyticsDate runs, because setupViewPager
        // uses them without null checks.
        tabsPager = (LockableViewPager) view.findViewById(R.id.tabsPager);
        tabLayout = (ChartsFragmentTabLayout) view.findViewById(R.id.tabs);

        setXMLSkinStyle();

        //Get analytics years (js response goes to brasaRex.resultGetAnalyticsDate())
        activity.getGlobalFunctions().callJSFunctionNew("ClientModule.ws.getAnalyticsDate('brasaRex.resultGetAnalyticsDate');");

        // The view is returned with an empty pager; tabs are added only after the years callback.
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Use this when something is updated and save the data in case we need to recover it
     *
     * @param out Android app status
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * JavaScript calls this when getAnalyticsDate function responds
     *
     * @param years List<String> of years
     */
    public void resultGetAnalyticsDate(List<String> years) {
        // The received list replaces the initial empty list and reaches the child pages through
        // getYears.
        this.years = years;
        // Each call builds a new adapter, so a repeated answer rebuilds all tabs.
        setupViewPager();
    }

    /**
     * Initializes view pager and it's sections and adds titles to module tab layout
     */
    private void setupViewPager() {
        // The child fragment manager is used because the pages live inside this fragment's view.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // ChartSummary fragment
        if (moduleConfigurations == null || !moduleConfigurations.isSectionHidden(moduleConfigurations.getDashboardSummary().first, moduleConfigurations.getDashboardSummary().second)) {
            // Each page is added only when moduleConfigurations is null or its section is not
            // hidden, so null configurations show all five tabs. The order of additions fixes the
            // tab order: summary, sales, products, outbox top products, outbox top files.
            adapter.addFragment(ChartSummaryFragment.newInstance(), getResources().getString(R.string.charts_summary));
        }

        // ChartSales fragment
        if (moduleConfigurations == null || !moduleConfigurations.isSectionHidden(moduleConfigurations.getDashboardSales().first, moduleConfigurations.getDashboardSales().second)) {
            adapter.addFragment(ChartSalesFragment.newInstance(), getResources().getString(R.string.charts_sales));
        }

        // ChartProducts fragment
        if (moduleConfigurations == null || !moduleConfigurations.isSectionHidden(moduleConfigurations.getDashboardSalesProducts().first, moduleConfigurations.getDashboardSalesProducts().second)) {
            // For example, hiding only the sales section leaves four tabs: summary, products, top
            // products and top files.
            adapter.addFragment(ChartProductsFragment.newInstance(), getResources().getString(R.string.charts_products));
        }

        // Outbox top products fragment
        if (moduleConfigurations == null || !moduleConfigurations.isSectionHidden(moduleConfigurations.getDashboardOutboxTopProducts().first, moduleConfigurations.getDashboardOutboxTopProducts().second)) {
            adapter.addFragment(OutboxTopFr.newInstance(xmlSkin, 2, true, true, false), getResources().getString(R.string.charts_outbox_top_products));
        }

        // Outbox top files fragment
        if (moduleConfigurations == null || !moduleConfigurations.isSectionHidden(moduleConfigurations.getDashboardOutboxTopFiles().first, moduleConfigurations.getDashboardOutboxTopFiles().second)) {
            adapter.addFragment(OutboxTopFr.newInstance(xmlSkin, 1, true, true, false), getResources().getString(R.string.charts_outbox_top_files));
        }

        // The adapter is set before the tab layout is linked, so the tabs are built from its page
        // titles.
        tabsPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(activity, tabsPager, xmlSkin);
        tabsPager.setPagingEnabled(true);
        // Keeps up to two pages on each side of the current page alive, so moving between nearby
        // pages does not recreate their views.
        tabsPager.setOffscreenPageLimit(2);
    }

    private void setXMLSkinStyle() {
    }

    @Override
    public ClientObject getClient() {
        // Returns the client captured in onCreate, which stays null when the fragment was created
        // with saved state.
        return client;
    }

    @Override
    public List<String> getYears() {
        // Returns the empty list from onAttach until resultGetAnalyticsDate runs.
        return years;
    }

    @Override
    public ModuleConfigurations getModuleConfigurations() {
        // Forwards to the listener on each call instead of returning the field captured in
        // onCreate.
        return listener.getModuleConfigurations();
    }

    @Override
    public ClientObject getSelectedClient() {
        return listener.getSelectedClient();
    }

    @Override
    public long getOutboxId() {
        // Always 0.
        return 0;
    }
    //-------------------------------INTERFACE-----------------------------------------------

    public interface ChartsFragmentListener {
        //Use this to send data to parent fragment
        ClientObject getSelectedClient();

        ModuleConfigurations getModuleConfigurations();
    }

    //-------------------------------ADAPTER-------------------------------------------------
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments and titles are kept in parallel lists, and addFragment keeps them the same
         * length, so one position indexes both.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager adapter calls this only when no fragment exists yet for the position;
            // otherwise the fragment manager reuses the one it already holds.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String fragmentTitle) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(fragmentTitle);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        public List<Fragment> getFragmentList() {
            // Returns the live list, not a copy.
            return mFragmentList;
        }
    }
}

/*
 * Shows an outbox dashboard as a dialog with a tabbed pager. newInstance stores the outbox object
 * and skin in the arguments. onAttach finds the host listener, onCreate reads the arguments and
 * takes module configurations from that listener, and onCreateView builds the pager. Tabs for
 * portfolio, top products and top files are added only when the configurations do not hide them,
 * and the portfolio tab also needs the outbox to have a portfolio. Child tab fragments call back
 * into this class for configurations and for the outbox and portfolio ids.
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
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.ChartsFragmentTabLayout;
import com.brasarex.library.view.LockableViewPager;

import java.util.ArrayList;
import java.util.List;

public class OutboxDashboardFr extends DialogFragment
        implements OutboxTopFr.OutboxTopFrListener, PortfolioStatsFr.PortfolioStatsFrListener {

    private static final String LOG_TAG = "OutboxDashboardFr";
    /**
     * Set in onAttach to the parent fragment when this fragment is nested, otherwise to the host
     * activity. It supplies the module configurations.
     */
    private OutboxDashboardFrListener listener;
    private MyActivity activity;
    private LockableViewPager tabsPager;
    private ChartsFragmentTabLayout tabLayout;
    private OutboxObject outboxObject;
    private XMLSkin xmlSkin;
    /**
     * When this is null, every section check in setupViewPager treats the section as shown.
     */
    private ModuleConfigurations moduleConfigurations;


    /**
     * Both values go into the arguments Bundle as Serializable, where the framework keeps them
     * across fragment re-creation.
     */
    public static OutboxDashboardFr newInstance(XMLSkin xmlSkin, OutboxObject object) {
        OutboxDashboardFr outboxDashboardFr = new OutboxDashboardFr();
        Bundle args = new Bundle();
        args.putSerializable("outboxObject", object);
        args.putSerializable("xmlSkin", xmlSkin);
        outboxDashboardFr.setArguments(args);
        return outboxDashboardFr;
    }

    private void setXMLSkinStyle() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be a MyActivity, or this cast throws ClassCastException.
        activity = (MyActivity) context;
        // A nested dialog reports to its parent fragment and a top-level one to its activity.
        // Either must implement OutboxDashboardFrListener, or attaching fails with
        // ClassCastException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof OutboxDashboardFr.OutboxDashboardFrListener) {
                listener = (OutboxDashboardFr.OutboxDashboardFrListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + OutboxDashboardFr.OutboxDashboardFrListener.class.toString());
            }
        } else {
            if (context instanceof OutboxDashboardFr.OutboxDashboardFrListener) {
                listener = (OutboxDashboardFr.OutboxDashboardFrListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + OutboxDashboardFr.OutboxDashboardFrListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when there is no saved state. onAttach runs before onCreate, so
        // listener is already set here.
        if (savedInstanceState == null) {
            Bundle bundle = this.getArguments();
            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
            outboxObject = (OutboxObject) bundle.getSerializable("outboxObject");
            moduleConfigurations = listener.getModuleConfigurations();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Builds a titleless dialog with a faint gray background (alpha 20 out of 255). It is
        // sized from popup dimension resources, centered, cancelled by a touch outside, and opens
        // with the soft keyboard hidden.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.outbox_dashboard_fr, null, false);
        Drawable drawable = new ColorDrawable(Color.GRAY);
        drawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.getWindow().setContentView(view);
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.outbox_dashboard_fr, container, false);
        // Both views must be found before setupViewPager, which uses them.
        tabsPager = (LockableViewPager) view.findViewById(R.id.tabsPager);
        tabLayout = (ChartsFragmentTabLayout) view.findViewById(R.id.tabs);
        setupViewPager();
        setXMLSkinStyle();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // Tab order is portfolio, then top products, then top files. A skipped tab shifts the
        // later ones down; for example, with no portfolio, top products sits at position 0.
        if (checkSectionPortfolio()) {
            adapter.addFragment(PortfolioStatsFr.Companion.newInstance(), getResources().getString(R.string.portfolio));
        }
        // A null configuration shows this tab. Otherwise the pair from getOutboxDetailTopProducts
        // decides whether it is hidden.
        if (moduleConfigurations == null ||
                !moduleConfigurations.isSectionHidden(moduleConfigurations.getOutboxDetailTopProducts().first,
                        moduleConfigurations.getOutboxDetailTopProducts().second)) {
            adapter.addFragment(OutboxTopFr.newInstance(xmlSkin, 2, false, false, true), getResources().getString(R.string.outbox_detail_dashboard_top_products));
        }
        if ((moduleConfigurations == null ||
                !moduleConfigurations.isSectionHidden(moduleConfigurations.getOutboxDetailTopFiles().first,
                        moduleConfigurations.getOutboxDetailTopFiles().second))) {
            adapter.addFragment(OutboxTopFr.newInstance(xmlSkin, 1, false, false, false), getResources().getString(R.string.outbox_detail_dashboard_top_files));
        }

        tabsPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(activity, tabsPager, xmlSkin);
        tabsPager.setPagingEnabled(true);
        // There are at most three tabs, so a limit of 2 keeps every tab page alive whichever one
        // is selected.
        tabsPager.setOffscreenPageLimit(2);
    }

    private boolean checkSectionPortfolio() {
        // Returns true only when the portfolio section is not hidden (or there are no
        // configurations) and the outbox has a portfolio.
        return (moduleConfigurations == null ||
                !moduleConfigurations.isSectionHidden(ModuleConfigurations.OUTBOX_DETAIL_PORTFOLIO.first,
                        ModuleConfigurations.OUTBOX_DETAIL_PORTFOLIO.second)) && outboxObject.hasPortfolio();
    }

    @Override
    public ModuleConfigurations getModuleConfigurations() {
        return listener.getModuleConfigurations();
    }

    public interface OutboxDashboardFrListener {
        ModuleConfigurations getModuleConfigurations();
    }

    @Override
    public ClientObject getClient() {
        return null;
    }

    @Override
    public long getPortfolioId() {
        // Child tabs get the portfolio id from the outbox's lite portfolio object.
        return outboxObject.getPortfolioLite().getCpObjectId();
    }

    @Override
    public long getOutboxId() {
        return outboxObject.getId();
    }

    /**
     * Keeps fragments and their tab titles in two parallel lists, so index i in one matches index
     * i in the other. setupViewPager adds every tab before it attaches the adapter to the pager.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Returns the live backing list, not a copy.
         */
        public List<Fragment> getFragmentList() {
            return mFragmentList;
        }
    }
}

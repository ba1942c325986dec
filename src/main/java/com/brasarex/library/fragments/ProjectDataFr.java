/*
 * Shows a project's data as a centered dialog whose pager holds a client page, a data-collection
 * page of task forms and, only while the project is editable, a finish page. The listener is
 * resolved in onAttach from the parent fragment, or from the host activity when there is none, and
 * onCreate then reads the project from it. For that reason onAttach must run before onCreate,
 * which must run before onCreateView builds the pages. Child pages call back through the two
 * implemented interfaces, and this class forwards most of those calls to the listener while
 * keeping its own copy of the project. Page changes are reported to the listener as fragments, and
 * client, address and contact saves are passed on to every ProjectInfoFragment page.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableViewPager;
import com.brasarex.library.view.ProjectDataTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ProjectDataFr extends DialogFragment implements
        ProjectInfoFragment.ProjectInfoFragmentListener,
        ProjectTaskFormsFr.ProjectTaskFormsFrListener{

    private static final String LOG_TAG = "ProjectDataFr";
    /**
     * Positions follow the order in which setupViewPager adds pages; position 2 exists only when
     * isEditable is true.
     */
    private static final int SECTION_CLIENT_PAGE = 0;
    private static final int SECTION_DATA_COLLECTION_PAGE = 1;
    private static final int SECTION_FINISH_PAGE = 2;

    private XMLSkin xmlSkin;
    /**
     * Decides both whether the child pages allow editing and whether the finish page is added at
     * all.
     */
    private boolean isEditable;
    /**
     * Taken from the listener in onCreate and replaced whenever a child page reports an edit.
     */
    private Task project;

    private LockableViewPager viewPager;
    protected ViewPagerAdapter adapter;
    private ProjectDataTabLayout tabLayout;

    /**
     * Host activity, cast in onAttach and handed to the tab layout so it can style the tabs.
     */
    private MyActivity myActivity;

    /**
     * Receives forwarded edits and page selections; a parent fragment takes priority over the
     * activity.
     */
    private ProjectDataFrListener listener;

    /**
     * The skin goes into the arguments bundle so it survives the fragment being recreated;
     * onCreate reads it back under the same key.
     */
    public static ProjectDataFr newInstance(XMLSkin xmlSkin) {
        ProjectDataFr fragment = new ProjectDataFr();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MyActivity, even when the
        // listener comes from a parent fragment.
        myActivity = (MyActivity) context;
        // When nested in a fragment, that fragment must implement the listener, and the activity
        // is never checked.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProjectDataFrListener) {
                listener = (ProjectDataFrListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ProjectDataFrListener.class.toString());
            }
        } else {
            if (context instanceof ProjectDataFrListener) {
                listener = (ProjectDataFrListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ProjectDataFrListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays true when state is being restored, because the branch below is skipped in that
        // case.
        isEditable = true;
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
        if (savedInstanceState == null) {
            project = listener.getProject();
            // A reported or closed project opens read-only, and the finish page is left out.
            isEditable = !project.isReportedOrClosed();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // The dialog has no title, a faint gray background, a fixed size taken from dimension
        // resources, is centered, cancels on an outside touch and starts with the keyboard hidden.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.project_data_fr, null, false);

        ColorDrawable transparentDrawer = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 leaves the gray at roughly 8% opacity.
        transparentDrawer.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(transparentDrawer);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.project_data_fr, parent, false);

        viewPager = (LockableViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (ProjectDataTabLayout) view.findViewById(R.id.tabs);

        // Must come after both lookups, since setupViewPager uses the viewPager and tabLayout
        // fields.
        setupViewPager(viewPager);
        setXmlSkinStyles();

        return view;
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
    public void onResume() {
        super.onResume();
    }

    private void setupViewPager(LockableViewPager viewPager) {
        // The child fragment manager keeps the pages nested inside this dialog's lifecycle.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        // The second argument is false for the client page and true for the finish page; both
        // share the same editable flag.
        adapter.addFragment(ProjectInfoFragment.newInstance(xmlSkin, false, isEditable),
                getString(R.string.project_data_section_client));
        adapter.addFragment(ProjectTaskFormsFr.newInstance(xmlSkin, isEditable),
                getString(R.string.project_data_section_data_collection));
        if (isEditable) {
            adapter.addFragment(ProjectInfoFragment.newInstance(xmlSkin, true, isEditable),
                    getString(R.string.project_data_section_finish));
        }

        viewPager.setAdapter(adapter);
        // The adapter must be set first so the tabs can take their titles from getPageTitle.
        tabLayout.setupWithViewPager(myActivity, viewPager, xmlSkin);
        viewPager.setPagingEnabled(true);
        // A limit of 4 is above the largest page count of 3, so every page stays alive while the
        // pager exists.
        viewPager.setOffscreenPageLimit(4);
        // This is set before the change listener is added, so it fires no onPageSelected; the
        // first selection is reported by hand at the end of this method.
        viewPager.setCurrentItem(getDefaultSectionPage(), false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the position from the adapter's list, which instantiateItem keeps pointing
                // at the live instances.
                listener.projectDataFrSelected(adapter.getFragmentList().get(position));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // With the default page, position 1, this hands the task-forms page to the listener.
        listener.projectDataFrSelected(adapter.getFragmentList().get(getDefaultSectionPage()));
    }

    /**
     * Left empty; project changes reach this class through projectEdited.
     */
    @Override
    public void projectCreated(Task project) {

    }

    /**
     * When editable, both the client and finish pages get the save; when read-only, only the
     * client page does. The adapter must already exist, so this works only after onCreateView.
     */
    public void clientSaved(ClientObject clientObject) {
        for (int i = 0 ; i < adapter.getFragmentList().size() ; i++) {
            Fragment fragment = adapter.getFragmentList().get(i);
            if (fragment instanceof ProjectInfoFragment) {
                ((ProjectInfoFragment) fragment).clientSaved(clientObject);
            }
        }
    }

    public void addressSaved(Address address) {
        for (int i = 0 ; i < adapter.getFragmentList().size() ; i++) {
            Fragment fragment = adapter.getFragmentList().get(i);
            if (fragment instanceof ProjectInfoFragment) {
                ((ProjectInfoFragment) fragment).addressSaved(address);
            }
        }
    }

    public void contactSaved(Contact contact) {
        for (int i = 0 ; i < adapter.getFragmentList().size() ; i++) {
            Fragment fragment = adapter.getFragmentList().get(i);
            if (fragment instanceof ProjectInfoFragment) {
                ((ProjectInfoFragment) fragment).contactSaved(contact);
            }
        }
    }

    /**
     * Returns whichever page is showing, using the same list that the page-change callbacks use.
     */
    public Fragment getSelectedProjectDataFr() {
        return adapter.getFragmentList().get(viewPager.getCurrentItem());
    }

    /**
     * Holds fragments and titles in two parallel lists, where index i of each belongs to page i.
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

        /**
         * After recreation, the fragment manager may return a previously added instance instead of
         * the one created in setupViewPager. The list entry is then replaced so broadcasts reach
         * the attached fragment, and the listener is told again if that page is the current one.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment != mFragmentList.get(position)) {
                mFragmentList.set(position, fragment);
                if (position == viewPager.getCurrentItem()) {
                    listener.projectDataFrSelected(fragment);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Call order sets page positions, and every call must come before setAdapter.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        public List<Fragment> getFragmentList() {
            return mFragmentList;
        }
    }

    /**
     * Opens on the data-collection page at position 1.
     */
    private int getDefaultSectionPage() {
        return SECTION_DATA_COLLECTION_PAGE;
    }

    private void setXmlSkinStyles() {

    }

    @Override
    public Task getProject() {
        return project;
    }

    @Override
    public ClientObject getClientObject() {
        return listener.getClientObject();
    }

    /**
     * Stores the edited project locally so getProject returns it to the other pages, then passes
     * the edit up to the listener.
     */
    @Override
    public void projectEdited(Task project, boolean isFullSynchronized) {
        this.project = project;
        listener.projectEdited(project, isFullSynchronized);
    }

    @Override
    public boolean projectHasData() {
        return listener.projectHasData();
    }

    @Override
    public Response getResponse() {
        return listener.getResponse();
    }

    @Override
    public void taskFormClicked(TaskForm taskForm, boolean allowsEdition) {
        listener.taskFormClicked(taskForm, allowsEdition);
    }

    /**
     * Implemented by the parent fragment, or by the activity when there is no parent fragment; it
     * supplies project data and receives edits, form clicks and page selections.
     */
    public interface ProjectDataFrListener {
        void projectEdited(Task project, boolean isFullSynchronized);
        Task getProject();
        ClientObject getClientObject();
        boolean projectHasData();
        Response getResponse();
        void taskFormClicked(TaskForm taskForm,
                             boolean allowsEdition);
        void projectDataFrSelected(Fragment fragment);
    }
}

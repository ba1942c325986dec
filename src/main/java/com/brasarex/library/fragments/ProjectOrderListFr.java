/*
 * A dialog fragment that lists the orders of one task and passes every user action to a host
 * listener. onAttach takes the listener from the parent fragment if there is one, otherwise from
 * the activity. onCreate reads the skin and creates the orders list, and onCreateView binds the
 * views and builds the adapter on that same list. The host must then call updateProjectOrder to
 * fill the list and set activeTask, which the header buttons, the new-order dialog and the
 * adapter's row callbacks hand back to the listener.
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Task;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.ProjectOrderListFrAdapter;

import java.util.ArrayList;

/**
 * Implements the adapter's listener so that the show and delete actions on a row come back here
 * and are relayed to the host listener.
 */
public class ProjectOrderListFr extends DialogFragment implements ProjectOrderListFrAdapter.ProjectOrderListFrAdapterListener {

    private static final String LOG_TAG = "ProjectOrderListFr";

    /**
     * Set in onAttach, which throws if no suitable host is found, so every button and row action
     * can use it without a null check.
     */
    private ProjectOrderListFrListener listener;

    //XML Skin
    private XMLSkin xmlSkin;

    /**
     * Taken by casting the attach context, so a host activity that is not a MyActivity fails with
     * a ClassCastException in onAttach; it supplies fonts, colours, icon tinting and the divider.
     */
    private MyActivity myActivity;

    //UI declaration
    private RecyclerView recyclerView;
    private ProjectOrderListFrAdapter adapter;
    private View separator;
    private TextView taskName;
    private TextView emptyListView;
    private ImageButton goToProjectButton;
    private ImageButton addProjectOrderButton;
    private ImageButton clientButton;
    private ImageButton addProjectOrderFooter;

    /**
     * The same list instance is handed to the adapter, so updateProjectOrder clears and refills it
     * in place instead of replacing it; a new list would not be seen by the adapter.
     */
    private ArrayList<Order> orders;

    /**
     * Null until updateProjectOrder runs; the click listeners and the new-order dialog read it at
     * click time.
     */
    private Task activeTask;

    /**
     * The skin goes into the arguments bundle under "xmlSkin" so that onCreate can read it again
     * after the fragment is recreated.
     */
    public static ProjectOrderListFr newInstance(XMLSkin xmlSkin) {
        ProjectOrderListFr projectOrderListFr = new ProjectOrderListFr();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        projectOrderListFr.setArguments(args);

        return projectOrderListFr;
    }

    /**
     * A parent fragment takes precedence: if one exists and does not implement the listener, this
     * throws even when the activity does implement it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;
        if(getParentFragment() != null) {
            if (getParentFragment() instanceof ProjectOrderListFrListener) {
                listener = (ProjectOrderListFrListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ProjectOrderListFrListener.class.toString());
            }
        } else {
            if (context instanceof ProjectOrderListFrListener) {
                listener = (ProjectOrderListFrListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ProjectOrderListFrListener.class.toString());
            }
        }

    }

    /**
     * Must be created through newInstance, because the skin is read from the arguments bundle set
     * there.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        // Created here, before onCreateView, so initRecyclerView can give the adapter a non-null
        // list.
        orders = new ArrayList<>();
    }

    /**
     * Builds a titleless, centred popup window with a fixed size taken from dimension resources
     * and a faint grey background; a touch outside the popup cancels it, and the soft keyboard
     * starts hidden.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.project_order_list_fr, null, false);

        Drawable backgroundDrawable = new ColorDrawable(Color.GRAY);
        // Alpha is out of 255, so 20 leaves the grey at roughly 8% opacity.
        backgroundDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(backgroundDrawable);

        dialog.getWindow().setContentView(dialogView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * Looks up every view before initRecyclerView and setXmlSkinStyles run, since both use the
     * fields set here; the header add button and the footer add button share one listener.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.project_order_list_fr, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        taskName = view.findViewById(R.id.taskName);
        emptyListView = view.findViewById(R.id.emptyListView);
        goToProjectButton = view.findViewById(R.id.goToProjectButton);
        addProjectOrderButton = view.findViewById(R.id.addProjectOrderButton);
        clientButton = view.findViewById(R.id.clientButton);
        addProjectOrderFooter = view.findViewById(R.id.addProjectOrderFooter);
        separator = view.findViewById(R.id.separator);

        initRecyclerView();

        goToProjectButton.setOnClickListener(goToProjectListener);
        addProjectOrderButton.setOnClickListener(addProjectOrderListener);
        clientButton.setOnClickListener(clientButtonListener);
        addProjectOrderFooter.setOnClickListener(addProjectOrderListener);

        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Vertical list with a divider between rows; the adapter receives the shared orders list and
     * this fragment as its row listener.
     */
    private void initRecyclerView() {
        LockableScrollLinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(myActivity, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ProjectOrderListFrAdapter(myActivity, xmlSkin, orders, this);
        LogCp.d(LOG_TAG, "Loading list adapter...");
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must be called after onCreateView, because it uses taskName and adapter. For a task with no
     * orders, the empty message is shown and the separator is hidden; with orders, the reverse.
     */
    public void updateProjectOrder(Task solicitud) {
        activeTask = solicitud;
        taskName.setText(solicitud.getName());
        orders.clear();
        orders.addAll(solicitud.getOrders());
        adapter.notifyDataSetChanged();
        emptyListView.setVisibility(solicitud.getOrders().isEmpty() ? View.VISIBLE : View.GONE);
        separator.setVisibility(solicitud.getOrders().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shown through the child fragment manager so that the popup belongs to this fragment.
     */
    private void showProjectInfoPopup(Task task) {
        ProjectInfoPopupFragment.newInstance(xmlSkin, task).show(getChildFragmentManager(), "ProjectInfoPopupFragment");
    }

    /**
     * The OK button asks the listener for a new order with isSimilar false; the cancel button asks
     * for one with isSimilar true. Each dismisses the popup first, and both pass activeTask to the
     * listener.
     */
    private void showAddProjectOrderDialog (final Task task) {

        final Dialog dialogConfirmationMore = AppUtils.buildPopupDialog(myActivity, "", "",
                getString(R.string.new_order), getString(R.string.new_project_order_alternative), R.drawable.ic_popup_question,
                false, true, false, false);
        final Button butYes = dialogConfirmationMore.findViewById(R.id.but_ok);
        butYes.setOnClickListener(view -> {
            dialogConfirmationMore.dismiss();
            listener.addProjectOrder(activeTask, false);
        });
        final Button butNo = dialogConfirmationMore.findViewById(R.id.but_cancel);
        butNo.setOnClickListener(view -> {
            dialogConfirmationMore.dismiss();
            listener.addProjectOrder(activeTask, true);
        });

        dialogConfirmationMore.show();

    }

    /**
     * These lambdas read activeTask when clicked, not when created, so they always use the task
     * from the latest updateProjectOrder.
     */
    private View.OnClickListener goToProjectListener = view -> listener.goToProject(activeTask);
    private View.OnClickListener addProjectOrderListener = view -> showAddProjectOrderDialog(activeTask);
    private View.OnClickListener clientButtonListener = view -> showProjectInfoPopup(activeTask);

    /**
     * Adapter row callback: opening an order is forwarded to the host as goToOrders.
     */
    @Override
    public void showProjectOrder(Order order) {
        listener.goToOrders(order);
    }

    @Override
    public void deleteProjectOrder(Order order) {
        listener.deleteProjectOrder(order);
    }

    /**
     * Applies bold fonts to the title and task name and a regular font to the empty message,
     * colours the task name, and tints the footer add icon only when the skin defines a module
     * colour.
     */
    private void setXmlSkinStyles(View view) {
        TextView taskTitle = view.findViewById(R.id.taskTitle);
        myActivity.setProfileBoldFontFamily(taskTitle, "fonts/sf-ui-display-bold-webfont.ttf");
        TextView taskName = view.findViewById(R.id.taskName);
        myActivity.setProfileBoldFontFamily(taskName, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileFontFamily(emptyListView, "fonts/sf-ui-display-regular-webfont.ttf");

        myActivity.setProfileColor((TextView) view.findViewById(R.id.taskName));

        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            myActivity.paintIcon(addProjectOrderFooter.getDrawable(), AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }
    }

    /**
     * Host contract; addProjectOrder receives isSimilar true only from the second button of the
     * new-order popup.
     */
    public interface ProjectOrderListFrListener {
        void goToProject(Task task);
        void addProjectOrder(Task task, boolean isSimilar);
        void goToOrders(Order order);
        void deleteProjectOrder(Order order);
    }

}

/*
 * Shows a dialog listing a timeline of tasks and notes, filtered to one client when the host
 * supplies one. Requests go out as JavaScript calls, mostly through CallJSAsyncTask, and answers
 * come back as Otto bus events handled by the @Subscribe methods. onAttach finds the listener,
 * onCreate registers on the bus and reads the skin and client, onCreateView builds the list, and
 * onActivityCreated requests the timeline. Clicking an item fetches its task or note and opens it
 * in a child dialog, whose callbacks save or report the shared active task. Bus results are
 * applied only while the fragment is resumed, and onDestroy unregisters and cancels pending calls.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TimelineItem;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.TasksGsonParser;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.TimelineAdapter;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for the task and note child dialogs it opens, so their save and report actions
 * come back here.
 */
public class TimelineFragment extends DialogFragment implements TaskFragment.TaskFragmentListener, NoteInfoFragment.NoteInfoFragmentListener {
    private static final String LOG_TAG = "TimelineFragment";

    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    private ClientObject client;
    /**
     * Holds the task last loaded by setTask; status changes, saves and reports all act on it. A
     * fresh Task stands in until one loads, and an id of 0 marks that no real task is held.
     */
    private Task activeTask;
    private TaskFragment taskFragment;
    /**
     * Set when a save is launched and read when its result event arrives, so the task dialog
     * learns whether the save came from the user.
     */
    private boolean userAction;

    private TextView titleTextView;
    private TextView recyclerViewHeader;
    private TextView emptyView;
    private ViewGroup loadingLayout;

    private RecyclerView recyclerView;
    private LockableScrollLinearLayoutManager layoutManager;
    private TimelineAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and then the
     * adapter is notified, never replaced.
     */
    private List<TimelineItem> elements;
    private DividerItemDecoration itemDecoration;

    /**
     * Pending calls are kept so onDestroy can cancel them and each result handler can clear its
     * in-progress flag.
     */
    private CallJSAsyncTask getTimelineAsyncTask;
    private CallJSAsyncTask getTaskAsyncTask;
    private CallJSAsyncTask saveTaskAsyncTask;

    private TimelineFragmentListener listener;

    /**
     * Supplies the client whose timeline is shown; a null client means no client_id filter is
     * sent.
     */
    public interface TimelineFragmentListener {
        ClientObject getClient();
    }

    public TimelineFragment() {
    }

    /**
     * The skin is stored in the arguments bundle so it survives recreation; onCreate reads it back
     * under the same key.
     */
    public static TimelineFragment newInstance(XMLSkin xmlSkin) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MyActivity.
        myActivity = (MyActivity) context;
        // A parent fragment takes precedence over the activity as listener; whichever is chosen
        // must implement the interface or attaching fails with ClassCastException.
        Fragment parentFragment = getParentFragment();
        if(parentFragment != null) {
            if (parentFragment instanceof TimelineFragmentListener) {
                listener = (TimelineFragmentListener) parentFragment;
            } else {
                throw new ClassCastException(parentFragment.getClass().toString()
                        + " must implement " + TimelineFragmentListener.class.toString());
            }
        } else {
            if (context instanceof TimelineFragmentListener) {
                listener = (TimelineFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + TimelineFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; between the two, the @Subscribe methods below
        // receive bus events.
        GlobalState.getBus().register(this);

        this.xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
        this.elements = new ArrayList<>();

        // Client and active task are set only on first creation; when restored from saved state
        // both keep their default null, since onSaveInstanceState stores nothing extra.
        if (savedInstanceState == null) {
            this.client = listener.getClient();
            this.activeTask = new Task();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Builds a titleless dialog of fixed size from dimension resources, centred, closed by a
        // touch outside, with the keyboard hidden.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.timeline_fragment, null, false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // Alpha 20 of 255 gives a gray backdrop of roughly 8 percent opacity.
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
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
        final View rootView = inflater.inflate(R.layout.timeline_fragment, container, false);
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        this.loadingLayout = rootView.findViewById(R.id.loadingLayout);
        this.emptyView = rootView.findViewById(R.id.emptyView);
        this.titleTextView = rootView.findViewById(R.id.titleTextView);
        this.recyclerViewHeader = rootView.findViewById(R.id.recyclerViewHeaderTextView);

        // Must run after the views above are found, because both calls use these fields.
        initRecyclerView();
        setXmlSkinStyles();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetches only when nothing is loaded, so a view recreated on the same instance keeps the
        // items already received.
        if(this.elements.isEmpty()) {
            getTimeline();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");
        // Unregistering before cancelling means a result that still arrives is not delivered to
        // this destroyed fragment.
        GlobalState.getBus().unregister(this);

        if(this.getTimelineAsyncTask != null) {
            this.getTimelineAsyncTask.cancel(true);
        }

        if(this.getTaskAsyncTask != null) {
            this.getTaskAsyncTask.cancel(true);
        }

        if(this.saveTaskAsyncTask != null) {
            this.saveTaskAsyncTask.cancel(true);
        }
    }

    protected void initRecyclerView() {
        this.layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(this.layoutManager);

        this.itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(this.itemDecoration);

        // The last argument is true when there is no client, letting the adapter tell the
        // unfiltered timeline apart.
        this.adapter = new TimelineAdapter(myActivity, xmlSkin, elements, this.client == null);

        recyclerView.setAdapter(this.adapter);

        adapter.setOnItemClickListener((view, position, obj) -> {
            LogCp.d(LOG_TAG, "Click on: " + position);
            timelineElementClicked(obj);
        });

        // Keeps the header showing the date of the first visible item, formatted as "EEE, d MMM
        // yyyy"; the text is set only when the formatted date differs from what is shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LockableScrollLinearLayoutManager layoutManager = (LockableScrollLinearLayoutManager) recyclerView.getLayoutManager();
                        TimelineItem timelineItem = elements.get(layoutManager.findFirstVisibleItemPosition());

                        if(!recyclerViewHeader.getText().toString().equals(AppUtils.timestampToStringDate(timelineItem.getDate(), "EEE, d MMM yyyy"))) {
                            recyclerViewHeader.setText(AppUtils.timestampToStringDate(timelineItem.getDate(), "EEE, d MMM yyyy"));
                        }
                    }
                }
        );
    }

    private void timelineElementClicked(TimelineItem obj) {
        // Type 1 loads a task and type 2 a note; any other type is ignored on click.
        switch (obj.getTypeId()) {
            // Task
            case 1:
                getTask(obj.getId());

                break;
            // Note
            case 2:
                getNote(obj.getId());

                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------- Get Timeline

    private void getTimeline() {
        JSONObject jsonObjectFilter = new JSONObject();
        try {
            // A date and date_end of 0 are always sent, and client_id only when a client exists.
            jsonObjectFilter.put("date", 0);
            jsonObjectFilter.put("date_end", 0);
            if(this.client != null) {
                jsonObjectFilter.put("client_id", this.client.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is embedded in a single-quoted JavaScript literal; the second argument names
        // the callback that receives the result.
        String callFunction = "ConfigModule.loads.getTimeline('"+jsonObjectFilter.toString()+"', 'brasaRex.resultGetTimeline');";

        this.getTimelineAsyncTask = new CallJSAsyncTask(this.loadingLayout, myActivity, callFunction);
        this.getTimelineAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void setTimeline(Events.GetTimelineResult result) {
        // Results arriving while not resumed are dropped, but the in-progress flag below is
        // cleared in either case.
        if(this.isResumed()) {
            this.elements.clear();
            this.elements.addAll(result.getTimeline());

            this.adapter.notifyDataSetChanged();
            // The empty view appears only when the result held no items.
            this.emptyView.setVisibility(this.elements.isEmpty() ? View.VISIBLE : View.GONE);
        }

        if(this.getTimelineAsyncTask != null) {
            this.getTimelineAsyncTask.setTaskInProgress(false);
        }
    }

    // ---------------------------------------------------------- Get Note/Task

    private void getTask(long id) {
        // The id is passed as a quoted string, followed by the callback name and a third argument
        // of 0.
        String callFunction = "TaskModule.ws.getTaskPro('"+ id + "', 'brasaRex.resultGetTask', 0);";

        this.getTaskAsyncTask = new CallJSAsyncTask(this.loadingLayout, myActivity, callFunction);
        this.getTaskAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void setTask(Events.GetTaskResult result) {
        if(this.isResumed()) {
            this.activeTask = result.getTask();
            // An id of 0 means the result holds no task, so a toast is shown instead of a dialog.
            if (this.activeTask.getCpObjectId() == 0) {
                showNoInfoMessage();
            } else {
                showTask(this.activeTask);
            }
        }

        if(this.getTaskAsyncTask != null) {
            this.getTaskAsyncTask.setTaskInProgress(false);
        }
    }

    private void showTask(Task task) {
        taskFragment = TaskFragment.newInstance(xmlSkin, task, false, !task.isReportedOrClosed(), true, true, false, myActivity.getTaskForms());

        // Shown through the child fragment manager, making this fragment its parent.
        taskFragment.show(getChildFragmentManager(), taskFragment.getClass().toString());
    }

    protected void updateTaskStatus(int statusId, boolean executeJSFunction, boolean uniqueRequest) {
        // Does nothing but log when no task is loaded or the status is already the requested one;
        // uniqueRequest does not affect the outcome.
        if (this.activeTask.getCpObjectId() == 0 || this.activeTask.getStatusId() == statusId) {
            LogCp.w(LOG_TAG, "updateTaskStatus - active task is null or status not changed");
        } else {
            LogCp.d(LOG_TAG, "Changing task status to: " + statusId);
            this.activeTask.setStatusId(statusId);
            if(executeJSFunction) {
                // Saves launched from here always pass false as the user-action flag.
                executeSaveTask(this.activeTask, false);
            }
        }
    }

    private void executeSaveTask(Task task, boolean isUserAction) {
        // Stored before the call starts so taskSaved can forward it when the matching result
        // arrives.
        this.userAction = isUserAction;
        // The task JSON is escaped because it sits inside a single-quoted JavaScript string.
        String callFunction = "TaskModule.ws.setTask('" + escapeJsString(TasksGsonParser.taskToJSON(task)) + "', 'brasaRex.resultTimelineSetTask');";

        this.saveTaskAsyncTask = new CallJSAsyncTask(this.loadingLayout, myActivity, callFunction);
        this.saveTaskAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void taskSaved(Events.SaveTaskResult result) {
        // Save results from other activities are ignored entirely, including the flag reset below.
        if(this.myActivity.equals(result.getMyActivity())) {
            if(this.isResumed()) {
                // The active task and its timeline row are refreshed only while the task dialog is
                // visible.
                if(this.taskFragment != null && this.taskFragment.isVisible()) {
                    this.activeTask = result.getTask();
                    updateTimelineItem(this.activeTask);

                    this.taskFragment.taskSaved(isUserAction());
                }
            }

            if (this.saveTaskAsyncTask != null) {
                this. saveTaskAsyncTask.setTaskInProgress(false);
            }
        }
    }

    private void goToTaskReport(Task task, Response response) {
        // Closes any open task dialog before the activity takes over with the report screen.
        if(this.taskFragment != null && this.taskFragment.isVisible()) {
            this.taskFragment.dismiss();
        }

        myActivity.goToTaskReport(task, response);
    }

    private void getNote(long id) {
        JSONObject jsonObjectFilter = new JSONObject();
        try {
            jsonObjectFilter.put("note_id", id);
        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error note filter", e);
        }
        String callFunction = "NoteModule.ws.getNotePro('"+jsonObjectFilter.toString()+"', 'brasaRex.resultGetNote');";
        // Unlike tasks, notes are requested directly through the activity, so there is no async
        // task to cancel or flag to clear.
        this.myActivity.getGlobalFunctions().callJSFunctionNew(callFunction);
    }

    @Subscribe
    public void setNote(Events.GetNoteResult result) {
        if(this.isResumed()) {
            Note note = result.getNote();
            // An empty note id means the lookup found nothing.
            if (!note.getNoteId().isEmpty()) {
                showNote(note);
            } else {
                showNoInfoMessage();
            }
        }
    }

    private void showNote(Note note) {
        NoteInfoFragment noteFragment = NoteInfoFragment.newInstance(xmlSkin, note);
        noteFragment.show(getChildFragmentManager(), noteFragment.getClass().toString());
    }

    private void showNoInfoMessage() {
        Toast.makeText(myActivity, getString(R.string.no_info), Toast.LENGTH_LONG).show();
    }

    // ---------------------------------------------------------- Helping Methods

    private void updateTimelineItem(BrasaRexObject obj) {
        // Linear search matching the object's id to an item id; only the first match is updated in
        // place and redrawn, and no match leaves the list unchanged.
        for(int i=0; i< this.elements.size(); i++) {
            if(obj.getCpObjectId() == this.elements.get(i).getId()) {
                LogCp.d(LOG_TAG, "Updating timeline item with id: " + this.elements.get(i).getId());
                this.elements.get(i).update(obj);
                this.adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private boolean isUserAction() {
        return this.userAction;
    }

    /**
     * Escapes one character at a time, so the order of the cases does not matter. For example,
     * it's followed by a line break becomes it\'s\n, and U+2028 and U+2029 are escaped because
     * they end a line inside JavaScript literals. A null input yields null, which concatenation
     * writes as "null".
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    private void setXmlSkinStyles() {
        // These views must already be found, so this runs only after onCreateView has looked them
        // up.
        myActivity.setProgressBarColor((ProgressBar) this.loadingLayout.findViewById(R.id.progressBar));
        myActivity.setProfileFontFamily(this.emptyView, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileBoldFontFamily(this.titleTextView, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileColor(this.titleTextView);
        myActivity.setProfileBoldFontFamily(this.recyclerViewHeader, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileColor(this.recyclerViewHeader);
    }

    private void runLayoutEnterAnimation(RecyclerView recyclerView, final DividerItemDecoration itemDecoration) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.slide_from_bottom_animation_layout);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
        // The divider is removed while items slide in and added back when the layout animation
        // ends.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recyclerView.addItemDecoration(itemDecoration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // ---------------------------------------------------------- CallBacks Methods

    @Override
    public void executeAsyncTask(Fragment fragmentCaller, String functionName, int responseIdSelected, boolean contractingService, boolean matchOrder, boolean isSignatureRequired){
        // Only "setTask" triggers work, compared without case; the signature-required flag becomes
        // the user-action flag for the save.
        if (functionName.equalsIgnoreCase("setTask")) {
            executeSaveTask(this.activeTask, isSignatureRequired);
        }
    }

    @Override
    public void orderSelected(Order order) {}

    @Override
    public void showMapEvent(Task task) { }

    /**
     * Picks which response the report screen opens. Recurrent tasks always get null, meaning a new
     * response. Otherwise the first thread decides: empty means the status moves to in progress
     * and is saved, with null passed on; one response is reused; more than one is logged as an
     * error, with null passed on. The report screen opens in every case.
     */
    @Override
    public void reportTask() {
        Response response = null;
        if(this.activeTask.isRecurrent()) {
            LogCp.d(LOG_TAG, "Task is recurrent, entering with a new response!");
        } else {
            // Expects the task to have at least one response thread.
            if(this.activeTask.getResponseThreads().get(0).isEmpty()) {
                LogCp.d(LOG_TAG, "Given task has no responses!");
                updateTaskStatus(Task.STATUS_IN_PROGRESS, true, false);
            } else if(this.activeTask.getResponseThreads().get(0).size() == 1) {
                response = this.activeTask.getResponseThreads().get(0).get(0);
            } else {
                LogCp.e(LOG_TAG, "A non regular task, nor recurrent could not have more than one response!");
            }
        }
        goToTaskReport(this.activeTask, response);
    }

    @Override
    public void convertToJointOptionSelected(BrasaRexObject obj) {

    }

    @Override
    public void convertToOrderOptionSelected(BrasaRexObject obj) {

    }

    @Override
    public void copyOptionSelected(BrasaRexObject obj) {

    }

    @Override
    public void removeOptionSelected(BrasaRexObject obj) {

    }

    @Override
    public void reopenOptionSelected(BrasaRexObject obj) {

    }

    @Override
    public void assignAddressToTask() {

    }

    @Override
    public void assignClientToTask() {

    }

    @Override
    public void assignContactToTask() {

    }

    @Override
    public void showTaskFragment(boolean show) {

    }

    @Override
    public void taskDataChanged() {

    }

    @Override
    public void localize(Task task) {

    }

}

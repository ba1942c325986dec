/*
 * A dialog fragment that shows a project's task forms as tiles in a three-column grid, each marked
 * as checked or unchecked against the current response. On first creation it gets the project and
 * response from the listener and keeps the first form of every non-empty task form list. The
 * fields are then fetched one form at a time: GetFieldsAsyncTask sends a script call and polls
 * until getFieldsResult, a bus subscriber, stores the fields, moves getFieldsTaskForm on, and
 * either starts the next fetch or draws the grid. Response updates arriving on the bus re-mark the
 * tiles already drawn. The fragment registers on the bus in onCreate, and unregisters and cancels
 * the pending fetch in onDestroy.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TaskForm;
import com.brasarex.library.model.TaskFormList;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectTaskFormsFr extends DialogFragment {

    private static final String LOG_TAG = "ProjectTaskFormsFr";
    /**
     * Arguments key for the editable flag, which is passed unchanged to taskFormClicked.
     */
    private static final String INTENT_EXTRA_IS_EDITABLE = "isEditableIntentExtra";

    /**
     * Number of grid columns; each tile's column spec spans one column.
     */
    private static final int GRID_NUM_COLUMNS = 3;

    /**
     * Resolved in onAttach; it supplies the project and response and receives tile clicks.
     */
    private ProjectTaskFormsFrListener listener;

    //XML Skin
    private XMLSkin xmlSkin;

    private MyActivity myActivity;

    //UI declaration
    private GridLayout taskFormsGridLayout;
    private ViewGroup loadingLayout;

    private boolean isEditable;
    /**
     * Tint for the checked icon: the skin's module colour if one is set, otherwise the strong cyan
     * resource.
     */
    private int profileColor;

    private Task project;
    /**
     * Replaced whenever a SetProjectResponseResult event arrives; it decides whether each tile is
     * drawn as checked.
     */
    private Response response;

    /**
     * One form per non-empty task form list of the project, in list order; each form's fields are
     * filled in by the fetch sequence.
     */
    private List<TaskForm> taskForms;
    /**
     * Index of the form whose fields are being fetched: it starts at 0, is advanced by each
     * result, and equals taskForms.size() once all forms are loaded.
     */
    private int getFieldsTaskForm;

    /**
     * The most recent fetch; getFieldsResult stops its polling and onDestroy cancels it.
     */
    private GetFieldsAsyncTask getFieldsAsyncTask;

    /**
     * Stores the skin and the editable flag in the arguments so that onCreate can read them again
     * after the fragment is recreated.
     */
    public static ProjectTaskFormsFr newInstance(XMLSkin xmlSkin, boolean isEditable) {
        ProjectTaskFormsFr projectTaskFormsFr = new ProjectTaskFormsFr();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putBoolean(INTENT_EXTRA_IS_EDITABLE, isEditable);
        projectTaskFormsFr.setArguments(args);

        return projectTaskFormsFr;
    }

    /**
     * Same host resolution as elsewhere: a parent fragment, if present, must implement the
     * listener; otherwise the activity must, or a ClassCastException is thrown.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        myActivity = (MyActivity) context;
        if(getParentFragment() != null) {
            if (getParentFragment() instanceof ProjectTaskFormsFrListener) {
                listener = (ProjectTaskFormsFrListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ProjectTaskFormsFrListener.class.toString());
            }
        } else {
            if (context instanceof ProjectTaskFormsFrListener) {
                listener = (ProjectTaskFormsFrListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ProjectTaskFormsFrListener.class.toString());
            }
        }
    }

    /**
     * Registers on the bus before any fetch starts, so the field and response results posted on
     * the bus can reach the subscriber methods.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalState.getBus().register(this);

        Bundle args = getArguments();
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        isEditable = args.getBoolean(INTENT_EXTRA_IS_EDITABLE);
        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.strong_cyan);
        }

        // The project, response and form list are taken from the listener only on first creation,
        // which also resets the fetch index to the first form.
        if(savedInstanceState == null) {
            this.project = listener.getProject();
            this.response = listener.getResponse();
            taskForms = getProjectTaskForms(project);
            getFieldsTaskForm = 0;
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.project_task_forms_fr, null, false);

        Drawable backgroundDrawable = new ColorDrawable(Color.GRAY);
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
     * loadingLayout must be found before setXmlSkinStyles, which tints its progress bar.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.project_task_forms_fr, container, false);


        loadingLayout = view.findViewById(R.id.loadingLayout);

        taskFormsGridLayout = view.findViewById(R.id.taskFormsGridLayout);

        initTaskFormsGrid();

        setXmlSkinStyles();

        return view;
    }

    /**
     * With three forms, the first fetch is for index 0 with hideLoading false, because 0 + 1 >= 3
     * is false; only the fetch for the last form hides the loading overlay.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fields are fetched one task form at a time; nothing to fetch when there are no task forms
        if(!taskFormFieldsLoaded() && !taskForms.isEmpty()) {
            getFields(taskForms.get(getFieldsTaskForm), getFieldsTaskForm + 1 >= taskForms.size());
        } else {
            drawTaskForms();
        }
    }

    /**
     * Checks only the first form, on the assumption that forms are filled in order; an empty form
     * list counts as not loaded.
     */
    private boolean taskFormFieldsLoaded() {
        return !taskForms.isEmpty() && !taskForms.get(0).getFields().isEmpty();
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
     * cancel(true) interrupts the polling thread, and the loop in doInBackground also exits once
     * isCancelled() is true.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");
        GlobalState.getBus().unregister(this);
        if(getFieldsAsyncTask != null) {
            getFieldsAsyncTask.cancel(true);
        }
    }

    private void initTaskFormsGrid() {
        taskFormsGridLayout.setColumnCount(GRID_NUM_COLUMNS);
    }

    /**
     * Runs on the thread pool executor rather than the default serial one, so the polling loop
     * does not hold up other AsyncTasks queued serially.
     */
    public void getFields(TaskForm taskForm, boolean hideLoading) {
        getFieldsAsyncTask = new GetFieldsAsyncTask(myActivity, taskForm, hideLoading);
        getFieldsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Ends the current poll, stores the fields in the current form, then advances. With two forms,
     * the first result moves the index to 1 and starts the last fetch with hideLoading true; the
     * second result moves it to 2, which equals the size, so the grid is drawn.
     */
    @Subscribe
    public void getFieldsResult(Events.GetProjectTaskFormFieldsResult getProjectTaskFormFieldsResult) {
        if(getFieldsAsyncTask != null) {
            getFieldsAsyncTask.setTaskInProgress(false);
        }

        taskForms.get(getFieldsTaskForm).setFields(getProjectTaskFormFieldsResult.getFields());

        getFieldsTaskForm++;

        if(getFieldsTaskForm < taskForms.size()) {
            getFields(taskForms.get(getFieldsTaskForm), getFieldsTaskForm + 1 >= taskForms.size());
        } else {
            drawTaskForms();
        }
    }

    /**
     * Clears the grid first so that drawing again does not add duplicate tiles.
     */
    private void drawTaskForms() {
        taskFormsGridLayout.removeAllViews();
        for(int i = 0; i < taskForms.size(); i++) {
            drawTaskForm(taskForms.get(i), taskForms, i);
        }
    }

    /**
     * Inflated with the grid as parent so that the item gets GridLayout.LayoutParams. A zero width
     * and height with weight 1 makes the tiles share the grid space evenly. The form is stored as
     * the view tag for updateProjectTaskForms.
     */
    private void drawTaskForm(final TaskForm taskForm, final List<TaskForm> taskForms, int i) {
        View taskFormItemView = myActivity.getLayoutInflater().inflate(R.layout.project_task_form_item, taskFormsGridLayout, false);
        ImageView image = taskFormItemView.findViewById(R.id.imageView);
        ImageView checkedImageView = taskFormItemView.findViewById(R.id.checkedImageView);
        TextView name = taskFormItemView.findViewById(R.id.taskFormNameTextView);
        name.setText(taskForm.getName());
        myActivity.setProfileBoldFontFamily(name, "fonts/sf-ui-display-bold-webfont.ttf");

        GlideApp.with(this)
                .load(myActivity.getPhotoBig(taskForm.getFile()))
                .error(R.drawable.nofoto)
                .into(image);

        setTaskFormChecked(taskForm, checkedImageView);

        GridLayout.LayoutParams taskFormViewLayoutParams = (GridLayout.LayoutParams) taskFormItemView.getLayoutParams();
        taskFormViewLayoutParams.width = 0;
        taskFormViewLayoutParams.height = 0;
        // UNDEFINED lets the grid place the tile in the next free cell; the row span comes from
        // getRowSpan.
        taskFormViewLayoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, getRowSpan(i), 1f);
        taskFormViewLayoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);

        taskFormItemView.setTag(taskForm);
        taskFormsGridLayout.addView(taskFormItemView);

        taskFormItemView.setOnClickListener(view -> {
            LogCp.d(LOG_TAG, "TaskForm clicked: " + taskForm.getName());
            listener.taskFormClicked(taskForm, isEditable);
        });
    }

    /**
     * Only the third tile (index 2) spans two rows; every other index spans one.
     */
    private int getRowSpan(int i) {
        int rowSpan = 1;
        switch (i) {
            case (2):
                rowSpan = 2;
                break;
        }
        return rowSpan;
    }

    /**
     * mutate gives this tile its own drawable state, so tinting one icon does not change the other
     * tiles that share the same resource. Checked icons use the profile colour and unchecked icons
     * use white.
     */
    private void setTaskFormChecked(TaskForm taskForm, ImageView imageView) {
        Drawable drawable;
        if(taskForm.hasFieldResultsInResponse(response)) {
            drawable = getResources().getDrawable(R.drawable.ic_project_task_form_checked).mutate();
            myActivity.paintIcon(drawable, profileColor);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_project_task_form_unchecked).mutate();
            myActivity.paintIcon(drawable, getResources().getColor(R.color.white));
        }
        imageView.setImageDrawable(drawable);
    }

    /**
     * Takes the first entry of each non-empty list and skips empty ones; for lists of sizes 2, 0
     * and 1 the result holds two forms.
     */
    private List<TaskForm> getProjectTaskForms(Task project) {
        List<TaskForm> taskForms = new ArrayList<>();
        for(TaskFormList taskFormList : project.getTaskForms()) {
            if(!taskFormList.isEmpty()) {
                taskForms.add(taskFormList.get(0));
            }
        }
        return taskForms;
    }

    /**
     * Updates only the check marks of the tiles already drawn; it does not redraw the grid.
     */
    @Subscribe
    public void setResponseResult(Events.SetProjectResponseResult setProjectResponseResult) {
        this.response = setProjectResponseResult.getResponse();
        updateProjectTaskForms();
    }

    /**
     * Reads the form back from each tile's tag set in drawTaskForm; before the grid is drawn there
     * are no children, so nothing changes.
     */
    private void updateProjectTaskForms() {
        for(int i = 0; i < taskFormsGridLayout.getChildCount(); i++) {
            ViewGroup taskFormItemView = (ViewGroup) taskFormsGridLayout.getChildAt(i);
            setTaskFormChecked((TaskForm) taskFormItemView.getTag(), taskFormItemView.findViewById(R.id.checkedImageView));
        }
    }

    private void setXmlSkinStyles() {
        myActivity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));
    }

    public interface ProjectTaskFormsFrListener {
        void taskFormClicked(TaskForm taskForm, boolean isEditable);
        Task getProject();
        Response getResponse();
    }

    /**
     * Bridges an asynchronous script request to a blocking wait. onPreExecute runs on the main
     * thread, shows the loading overlay and sends the request; doInBackground polls until
     * setTaskInProgress(false) or cancellation; onPostExecute then hides the overlay if
     * hideLoading is set.
     */
    private class GetFieldsAsyncTask extends AsyncTask<String, String, String> {

        private static final String LOG_TAG = "SaveProjectAsyncTask";

        GlobalFunctions globalFunctions;
        /**
         * Written from the result handler and read by the background loop; volatile makes the
         * change visible to the polling thread.
         */
        private volatile boolean taskInProgress;

        private TaskForm taskForm;
        private boolean hideLoading;

        public GetFieldsAsyncTask(MyActivity myActivity, TaskForm taskForm, boolean hideLoading) {
            globalFunctions = myActivity.getGlobalFunctions();
            taskInProgress = false;
            this.taskForm = taskForm;
            this.hideLoading = hideLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // Set before the request is sent, so a result cannot arrive while the flag is still
            // false and then be overwritten.
            taskInProgress = true;
            JSONObject fieldRequest = new JSONObject();
            try {
                fieldRequest.put("task_form_id", taskForm.getTaskFormId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request JSON is embedded inside single quotes in the script string; the second
            // argument names the callback for the result.
            globalFunctions.callJSFunctionNew("FieldModule.ws.getFields('"+ fieldRequest.toString() +"', 'brasaRex.resultGetProjectTaskFormFields');");
        }

        @Override
        protected String doInBackground(String... strings) {
            // Waits until the fields result arrives or the task is cancelled
            while(taskInProgress && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Keeps the overlay visible between consecutive fetches; only the fetch for the last
            // form clears it.
            if(hideLoading) {
                dismissLoading();
            }
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            hideLoading = true;
            super.onCancelled();
        }

        private void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        private void dismissLoading() {
            loadingLayout.setVisibility(View.GONE);
        }

        /**
         * Called by getFieldsResult with false to let doInBackground return.
         */
        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }
    }

}

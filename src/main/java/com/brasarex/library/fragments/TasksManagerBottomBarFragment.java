/*
 * Shows a bottom bar of five buttons whose visibility depends on three things: whether there is an
 * active task, whether it is ongoing, and whether the new-task button is allowed. The task, that
 * flag and the skin arrive in the argument bundle built by newInstance and are read in onCreate.
 * onCreateView finds and styles the buttons, and onActivityCreated applies the first visibility
 * pass. Clicks go out to the host activity, which must implement the listener interface. The host
 * pushes state back through the public setters, and each setter recomputes visibility at once.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Task;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class TasksManagerBottomBarFragment extends Fragment implements View.OnClickListener {

	/**
	 * Callbacks the host activity implements, one per bar button; each click calls at most one of
	 * them.
	 */
	public interface TasksManagerBottomBarFragmentListener {
		void saveButtonPressed();
		void newTaskButtonPressed();
		void startTaskButtonPressed();
		void goToButtonPressed();
		void goToClientButtonPressed();
	}

	//////////////////////////////////////////////////////////
	//------------------ CONSTANTS ----------------------//
	//////////////////////////////////////////////////////////

	// Debug
	private static final String LOG_TAG = "TasksManagerBottomBarFr";
	
	/**
	 * Bundle key shared by newInstance and onCreate for the new-task flag.
	 */
	private static final String INTENT_EXTRA_NEW_BUTTON_ENABLED = "newButtonEnabled";

	// Buttons
	private Button saveButton;
	private Button newTaskButton;
	private Button goToButton;
	private Button startTaskButton;
	private Button goToClientButton;
	
	// Fields from arguments
	private Task activeTask;	// Task shown in the bar
    // Whether the active task is ongoing
	private boolean isTaskOngoing;
	// Whether the New Task Button may be shown when there is no active task
	private boolean newTaskButtonEnabled;

	/**
	 * Holds the same object as activity, cast to the callback type in onAttach.
	 */
	private TasksManagerBottomBarFragmentListener listener;
	private MyActivity activity;
	/**
	 * Read from the arguments in onCreate. setButtonStyles dereferences it, so the bundle must
	 * carry a non-null skin before the view is built.
	 */
	private XMLSkin xmlSkin;


	// Newinstance constructor for creating fragment with arguments
	public static TasksManagerBottomBarFragment newInstance(XMLSkin xmlSkin, Task activeTask, boolean newTaskButtonEnabled) {
		TasksManagerBottomBarFragment tasksManagerBottomBarFragment = new TasksManagerBottomBarFragment();
		Bundle args = new Bundle();
		// The task key is left out when there is no task. onCreate's containsKey check then leaves
		// activeTask null, and the bar shows the no-task layout.
		if (activeTask != null) {
			args.putSerializable("task", activeTask);
		}
		args.putBoolean(INTENT_EXTRA_NEW_BUTTON_ENABLED, newTaskButtonEnabled);
		args.putSerializable("xmlSkin", xmlSkin);
		tasksManagerBottomBarFragment.setArguments(args);
		return tasksManagerBottomBarFragment;
	}

	//////////////////////////////////////////////////////////
	//------------------ LIFECYCLE --------------------------//
	//////////////////////////////////////////////////////////

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// Casting to MyActivity throws ClassCastException for any other host, before the listener
		// check below runs.
		this.activity = (MyActivity)activity;

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			// The host is cast a second time here, so it must be both a MyActivity and a listener.
			listener = (TasksManagerBottomBarFragmentListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getClass().toString()
					+ " must implement " + TasksManagerBottomBarFragmentListener.class.toString());
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true, so a bundle without the flag still shows the new-task button when no
		// task is active.
		newTaskButtonEnabled = true;
		// Check if there is data information
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("task")) {
				LogCp.d(LOG_TAG, "Getting arguments...");
				// Logging getTaskId dereferences the task, so a null stored under the task key
				// fails here.
				activeTask = (Task) args.getSerializable("task");
				LogCp.d(LOG_TAG, "Task: " + activeTask.getTaskId());
			}
			if (args.containsKey(INTENT_EXTRA_NEW_BUTTON_ENABLED)) {
				newTaskButtonEnabled = args.getBoolean(INTENT_EXTRA_NEW_BUTTON_ENABLED);
			}
			// Read whenever arguments exist, even when no task was passed.
			xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
		} else {
			LogCp.d(LOG_TAG, "Entering Fragment without Task!");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.tasks_manager_bottom_bar_fragment, container, false);

		// Set buttons
		saveButton = rootView.findViewById(R.id.saveButton);
		goToButton = rootView.findViewById(R.id.goToButton);
		goToClientButton = rootView.findViewById(R.id.goToClientButton);
		newTaskButton = rootView.findViewById(R.id.newTaskButton);
		startTaskButton = rootView.findViewById(R.id.startTaskButton);

		// Set listeners
		saveButton.setOnClickListener(this);
		newTaskButton.setOnClickListener(this);
		goToButton.setOnClickListener(this);
		startTaskButton.setOnClickListener(this);
		goToClientButton.setOnClickListener(this);

		// Set styles
		setXmlSkinStyles(rootView);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Visibility is first applied here, after onCreateView has set the button fields.
		// updateBarButtons ignores its rootView argument and works on those fields directly.
		updateBarButtons(getView());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	//////////////////////////////////////////////////////////
	//--------------------- CLICKS AND TOUCHS -------------------------//
	//////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		// Matches the clicked view's id against each button's id, so every button needs a distinct
		// id in the layout. A click from any other view does nothing.
		int id = v.getId();
		if (id == saveButton.getId()) {
			LogCp.d(LOG_TAG, "Click Save Button!");
			listener.saveButtonPressed();
		} else if (id == newTaskButton.getId()) {
			LogCp.d(LOG_TAG, "Click New Task Button!");
			listener.newTaskButtonPressed();
		} else if (id == startTaskButton.getId()) {
			LogCp.d(LOG_TAG, "Click Start Task Button!");
			listener.startTaskButtonPressed();
		} else if (id == goToButton.getId()) {
			LogCp.d(LOG_TAG, "Click Go To Button!");
			listener.goToButtonPressed();
		} else if (id == goToClientButton.getId()) {
			LogCp.d(LOG_TAG, "Click Go To Client Button!");
			listener.goToClientButtonPressed();
		}
	}

	//////////////////////////////////////////////////////////
	//------------------------ AUX METHODS INIT --------------------//
	//////////////////////////////////////////////////////////
	
	// Sets what button are visible depending on task state.
	private void updateBarButtons(View rootView) {
		// isTaskOngoing starts false and changes only through setTaskOngoing. For example, with a
		// task present and isTaskOngoing false, save, start and go-to are shown and new-task is
		// hidden. go-to-client follows isAssignedToClient, and the start label is refreshed.
		if (activeTask != null && !isTaskOngoing) {
			// There is an active task that is not ongoing
			saveButton.setVisibility(View.VISIBLE);
			newTaskButton.setVisibility(View.GONE);
			startTaskButton.setVisibility(View.VISIBLE);
			goToButton.setVisibility(View.VISIBLE);
			goToClientButton.setVisibility(activeTask.isAssignedToClient() ? View.VISIBLE : View.GONE);

			// Only reached with a non-null activeTask, which changedTextStartButton relies on.
			changedTextStartButton();
		} else if (activeTask != null && isTaskOngoing) {
			// There is an active task that IS ongoing
			saveButton.setVisibility(View.GONE);
			newTaskButton.setVisibility(View.GONE);
			startTaskButton.setVisibility(View.GONE);
			goToButton.setVisibility(View.VISIBLE);
			goToClientButton.setVisibility(activeTask.isAssignedToClient() ? View.VISIBLE : View.GONE);
		} else {
			// There is no active task
			saveButton.setVisibility(View.GONE);
			// newTaskButtonEnabled only matters in this no-task branch; whenever a task exists,
			// the new-task button is hidden.
			if (newTaskButtonEnabled) {
				newTaskButton.setVisibility(View.VISIBLE);
			} else {
				newTaskButton.setVisibility(View.GONE);
			}
			startTaskButton.setVisibility(View.GONE);
			goToButton.setVisibility(View.GONE);
			goToClientButton.setVisibility(View.GONE);
		}
	}

	//////////////////////////////////////////////////////////
	//------------------ AUX METHODS USE ---------------------//
	//////////////////////////////////////////////////////////

	private void changedTextStartButton() {
		// The label is computed by the task from the activity, so it can differ per task and must
		// be refreshed whenever activeTask changes.
		String newText = activeTask.getStartTaskText(activity);
		startTaskButton.setText(newText);
	}
	
	/**
	 * Only recomputes visibility from the current fields. It does not clear activeTask or
	 * isTaskOngoing, so callers change those through the setters.
	 */
	public void taskFinished() {
		updateBarButtons(getView());
	}
	
	/**
	 * Each setter stores its value and recomputes visibility at once. The button fields must
	 * already be set, so the setters must be called after onCreateView.
	 */
	public void setActiveTask(Task task) {
		activeTask = task;
		updateBarButtons(getView());
	}
	
	public void setTaskOngoing(boolean ongoing) {
		isTaskOngoing = ongoing;
		updateBarButtons(getView());
	}
	
	public void setNewTaskButtonEnabled(boolean value) {
		newTaskButtonEnabled = value;
		updateBarButtons(getView());
	}


	//////////////////////////////////////////////////////////
	//------------------ STYLES ---------------------//
	//////////////////////////////////////////////////////////

	private void setXmlSkinStyles(View rootView) {
		// Text views across the whole inflated tree get the fixed client_main_color resource,
		// independent of the skin.
		activity.setTextViewStyles((ViewGroup) rootView, activity.getResources().getColor(R.color.client_main_color));
		setButtonStyles(rootView);
	}

	private void setButtonStyles(View rootView) {
		int backgroundColor;
		int backgroundPressedColor;
		int backgroundDisabledColor;
		// A non-empty module profile color in the skin drives all three shades, with pressed and
		// disabled derived from it by AppUtils. An empty string falls back to resource colors,
		// where pressed and disabled share the alpha3 shade.
		if (!xmlSkin.getModuleProfileColor().isEmpty()) {
			backgroundColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
			backgroundPressedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
			backgroundDisabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
		} else {
			backgroundColor = getResources().getColor(R.color.client_main_color);
			backgroundPressedColor = getResources().getColor(R.color.client_main_color_alpha3);
			backgroundDisabledColor = getResources().getColor(R.color.client_main_color_alpha3);
		}

		// Every button gets the same three-drawable list in pressed, normal, disabled order, each
		// drawable using its shade for both createDrawableButton arguments.
		goToButton.setBackground(this.activity.setStateListDrawable(activity.createDrawableButton(backgroundPressedColor, backgroundPressedColor),
				activity.createDrawableButton(backgroundColor, backgroundColor),
				activity.createDrawableButton(backgroundDisabledColor, backgroundDisabledColor)));

		saveButton.setBackground(this.activity.setStateListDrawable(activity.createDrawableButton(backgroundPressedColor, backgroundPressedColor),
				activity.createDrawableButton(backgroundColor, backgroundColor),
				activity.createDrawableButton(backgroundDisabledColor, backgroundDisabledColor)));

		startTaskButton.setBackground(this.activity.setStateListDrawable(activity.createDrawableButton(backgroundPressedColor, backgroundPressedColor),
				activity.createDrawableButton(backgroundColor, backgroundColor),
				activity.createDrawableButton(backgroundDisabledColor, backgroundDisabledColor)));

		newTaskButton.setBackground(this.activity.setStateListDrawable(activity.createDrawableButton(backgroundPressedColor, backgroundPressedColor),
				activity.createDrawableButton(backgroundColor, backgroundColor),
				activity.createDrawableButton(backgroundDisabledColor, backgroundDisabledColor)));

		goToClientButton.setBackground(this.activity.setStateListDrawable(activity.createDrawableButton(backgroundPressedColor, backgroundPressedColor),
				activity.createDrawableButton(backgroundColor, backgroundColor),
				activity.createDrawableButton(backgroundDisabledColor, backgroundDisabledColor)));
	}
}

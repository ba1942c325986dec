package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ItemTouchHelperCallback;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TasksFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.ProjectsListAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ProjectsListFr extends Fragment implements ProjectsListAdapter.ProjectsListAdapterListener {

	private static final String LOG_TAG = "ProjectsListFr";

	private static final String INTENT_EXTRA_DRAG_AND_DROP_ENABLED = "dragAndDropEnabled";

	private TasksFilter tasksFilter;
	private int selectedIndex;
	private List<Task> projects;
	private Task selectedProject;
	private boolean isPagination;
	private int currentPage;
	private int totalResults;
	private boolean refreshProjects;

	private ProjectsListAdapter adapter;

	// Animations
	private LockableScrollLinearLayoutManager layoutManager;

	//Styles
	private XMLSkin xmlSkin;
	private MyActivity myActivity;
	private boolean dragAndDropEnabled;

	//Views
	private ViewGroup searchLayout, searchBarLayout, loadingLayout;
	private TextView emptyListText;
	private EditText searchEditText;
	private ImageButton searchClear;
	private RecyclerView recyclerView;

	//Listeners
	private ProjectsListFrListener listener;

	private GetProjectsAsyncTask getProjectsAsyncTask;
	private ItemTouchHelper itemTouchHelper;

	public interface ProjectsListFrListener {
		/**
		 * When a project is selected
		 *
		 * @param selected
		 * @param unselected
		 */
		void projectSelected(Task selected, Task unselected);

		/**
		 * When a project is unselected
		 *
		 * @param unselected
		 */
		void projectUnselected(Task unselected);

		/**
		 * When the list is load and projects is selected, the parent is send a callback with the selected project if need to be selected in the list
		 *
		 * @param project
		 */
		void projectSelectedAfterLoadList(Task project);
	}

	public static ProjectsListFr newInstance(TasksFilter tasksFilter, XMLSkin xmlSkin, boolean dragAndDropEnabled) {
		ProjectsListFr fr = new ProjectsListFr();
		Bundle args = new Bundle();
		args.putSerializable("tasksFilter", tasksFilter);
		args.putSerializable("xmlSkin", xmlSkin);
		args.putBoolean(INTENT_EXTRA_DRAG_AND_DROP_ENABLED, dragAndDropEnabled);
		fr.setArguments(args);
		return fr;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.myActivity = (MyActivity) activity;
		// A parent fragment takes priority as the listener. The activity is used only when this
		// fragment is not nested. Either host must implement ProjectsListFrListener.
		if (getParentFragment() != null) {
			if (getParentFragment() instanceof ProjectsListFrListener) {
				listener = (ProjectsListFrListener) getParentFragment();
			} else {
				throw new ClassCastException(
						getParentFragment().getClass().toString()
								+ " must implement "
								+ ProjectsListFrListener.class.toString());
			}
		} else {
			if (activity instanceof ProjectsListFrListener) {
				listener = (ProjectsListFrListener) activity;
			} else {
				throw new ClassCastException(
						activity.getClass().toString()
								+ " must implement "
								+ ProjectsListFrListener.class.toString());
			}
		}

		// State is reset on every attach. A selectedIndex of -1 means that no row is selected.
		selectedIndex = -1;
		projects = new ArrayList<>();
		selectedProject = null;
		refreshProjects = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalState.getBus().register(this);
		Bundle basket = getArguments();
		tasksFilter = (TasksFilter) basket.getSerializable("tasksFilter");
		xmlSkin = (XMLSkin) basket.getSerializable("xmlSkin");
		dragAndDropEnabled = basket.getBoolean(INTENT_EXTRA_DRAG_AND_DROP_ENABLED);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		//Inflate view
		View view = inflater.inflate(R.layout.projects_list_fr, container, false);

		//Loading and errors
		loadingLayout = view.findViewById(R.id.loadingLayout);

		//Search
		searchLayout = view.findViewById(R.id.searchLayout);
		searchBarLayout = view.findViewById(R.id.searchBarLayout);
		searchEditText = view.findViewById(R.id.listSearch);
		searchClear = view.findViewById(R.id.searchClear);

		//Recycler view
		recyclerView = view.findViewById(R.id.recyclerView);

		//Texts
		emptyListText = view.findViewById(R.id.emptyView);

		//Config search bar
		configSearch();

		//Init recycler view
		initRecyclerView();

		//Set style from xml skin
		setStyleFromXmlSkin(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the view is recreated with projects already loaded and no refresh pending, the list
		// is redrawn and its selection restored without another request.
		if (projects != null && !projects.isEmpty() && !refreshProjects) {
			LogCp.d(LOG_TAG, "List is not null nor empty, loading list...");
			//We have results, load them into the list
			loadList();
			adapter.setSelectedItem(selectedIndex);
			adapter.notifyItemChanged(selectedIndex);
		} else {
			LogCp.d(LOG_TAG, "List is null or empty, performing search...");
			//Execute search
			performSearch();
		}
		// The pending refresh has been handled by the search above, so onResume must not search
		// again.
		refreshProjects = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The RefreshProjects event only sets this flag. The reload itself happens here or in
		// onActivityCreated.
		if (refreshProjects)
			performSearch();
		refreshProjects = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GlobalState.getBus().unregister(this);
		// Cancelling ends the polling loop in doInBackground through its isCancelled check.
		if (getProjectsAsyncTask != null)
			getProjectsAsyncTask.cancel(true);
	}

	/**
	 * Init recycler view
	 */
	private void initRecyclerView() {
		//Create layout manager
		layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		//Initialize adapter and assign it
		adapter = new ProjectsListAdapter(myActivity, xmlSkin, projects, this, true, dragAndDropEnabled);
		LogCp.d(LOG_TAG, "Loading list adapter...");
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView.setAdapter(adapter);

		//Set on scroll listener
		recyclerView.clearOnScrollListeners();
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
				int totalItemCount = recyclerView.getLayoutManager().getItemCount();
				int firstVisibleItemPosition = ((LockableScrollLinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

				// The list is considered at the bottom when the last child is the last item. For
				// example, 10 visible children starting at position 40 with 50 items triggers
				// paging.
				if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount) {
					boolean isPaginationFinished = checkPaginationFinished(projects, totalResults);
					if (!isPaginationFinished) {
						//Desactivate scrolling
						recyclerView.stopScroll();
						paginate();
					}
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});

		// itemTouchHelper is only created here, so onStartDrag depends on dragAndDropEnabled being
		// true.
		if (dragAndDropEnabled) {
			// Custom ItemTouchHelper for dragging
			ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
			itemTouchHelper = new ItemTouchHelper(callback);
			itemTouchHelper.attachToRecyclerView(recyclerView);
		}
	}

	/**
	 * This function configures the search layout and its events
	 */
	private void configSearch() {

		//Set flags for auto hide toolbar
		AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.searchLayout.getLayoutParams();
		// The search bar scrolls away with the list and comes back as soon as the user scrolls
		// back up.
		params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
		this.searchLayout.setLayoutParams(params);

		//To show keyboard
		this.searchBarLayout.setOnClickListener(v -> {
			searchEditText.requestFocus();
			AppUtils.showSoftKeyboard(searchEditText, getActivity());
		});

		//Text
		searchEditText.setText(tasksFilter.getName());

		//Accept enter when searching
		this.searchEditText.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				performSearch();
				return true;
			}
			return false;
		});
		// For physical keyboards
		this.searchEditText.setOnKeyListener((view, i, event) -> {
			// Only ACTION_UP is handled, so one Enter press starts exactly one search.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (i == KeyEvent.KEYCODE_ENTER) {
					performSearch();
					return true;
				}
			}
			return false;
		});

		this.searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while there is text to clear.
				if (s.length() == 0) {
					searchClear.setVisibility(View.GONE);
				} else {
					searchClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//Clear text
		this.searchClear.setOnClickListener(v -> {
			// Clearing only empties the field. The list is not reloaded until the user searches
			// again.
			updateSearchValue("");
			AppUtils.showSoftKeyboard(searchEditText, getActivity());
		});
	}

	/**
	 * This function updates search bar state
	 *
	 * @param search
	 */
	public void updateSearchValue(String search) {
		this.searchEditText.setText(search);
	}

	/* ###############################    ASYNC TASK AND PAGINATION    ############################### */

	/**
	 * This function is used to perform a new search, e.g. by pressing Enter or the search action
	 */
	public void performSearch() {
		executeGetProjects(false);
	}

	/**
	 * This function is used to get the next page to the list of projects
	 */
	private void paginate() {
		executeGetProjects(true);
	}

	/**
	 * This function executes a get projects asynctask if another one isn't running
	 */
	private void executeGetProjects(boolean isPaginating) {
		// Only one fetch runs at a time. A search or pagination request made while a fetch is
		// RUNNING is dropped rather than queued, so a page is never requested twice.
		if (getProjectsAsyncTask == null || getProjectsAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (isPaginating) {
				// Scroll
				currentPage++;
				LogCp.d(LOG_TAG, "Performing pagination!");
			} else {
				//Hide keyboard
				AppUtils.hideSoftKeyboard(searchEditText, myActivity);
				//Clear results
				projects.clear();
				adapter.setSelectedItem(-1);
				LogCp.d(LOG_TAG, "Resetting selected Index...");
				selectedIndex = -1;
				//Search
				currentPage = 0;
				LogCp.d(LOG_TAG, "Searching for: " + searchEditText.getText().toString());
				String escapedSearch = AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(searchEditText.getText().toString().trim());
				tasksFilter.setName(escapedSearch);
			}
			// Read by loadList when the result arrives, to choose between appending a page and
			// redrawing a fresh list.
			isPagination = isPaginating;
			getProjectsAsyncTask = new GetProjectsAsyncTask(myActivity);
			getProjectsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * This class is used to retrieve the projects from the server, filtered by the tasks filter.
	 * It waits until the result event arrives.
	 */
	private class GetProjectsAsyncTask extends AsyncTask<String, String, String> {

		private static final String LOG_TAG = "GetProjectsAsyncTask";
		private static final int PAGE_SIZE = 50;

		GlobalFunctions globalFunctions;
		private volatile boolean taskInProgress;

		public GetProjectsAsyncTask(MyActivity myActivity) {
			this.globalFunctions = myActivity.getGlobalFunctions();
			taskInProgress = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Scrolling stays locked until dismissLoading runs, which happens after a result or a
			// cancellation.
			showLoading();
			taskInProgress = true;
			String filter = tasksFilter.toJsonString();
			// The offset is counted in whole pages. For example, currentPage 2 gives offset 100
			// with a limit of 50.
			int offset = currentPage * PAGE_SIZE;
			// The request goes through JavaScript. Results come back later as the
			// Events.GetProjectsResult and Events.GetProjectsCountResult bus events, not as this
			// task's return value.
			globalFunctions.callJSFunctionNew("TaskModule.ws.getTasks('" + filter + "'," + offset + ","
					+ PAGE_SIZE + ", 'brasaRex.resultGetProjects','brasaRex.resultGetProjectsCount');");
		}

		/**
		 * Polls every 200 ms until getProjectsResult clears taskInProgress or the task is
		 * cancelled. Until then the status stays RUNNING, which blocks further fetches and keeps
		 * the loading overlay up.
		 */
		@Override
		protected String doInBackground(String... strings) {
			// Waiting for the result
			while (taskInProgress) {
				if (isCancelled()) {
					break;
				} else {
					try {
						LogCp.d(LOG_TAG, "doInBackground");
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			dismissLoading();
		}

		@Override
		protected void onCancelled() {
			LogCp.d(LOG_TAG, "onCancelled");
			super.onCancelled();
			dismissLoading();
		}

		private void showLoading() {
			loadingLayout.setVisibility(View.VISIBLE);
			layoutManager.setScrollEnabled(false);
		}

		private void dismissLoading() {
			loadingLayout.setVisibility(View.GONE);
			layoutManager.setScrollEnabled(true);
		}

		public void setTaskInProgress(boolean taskInProgress) {
			this.taskInProgress = taskInProgress;
		}
	}

	/**
	 * This function checks if the pagination is finished
	 *
	 * @param projects
	 * @param totalProjects
	 */
	private boolean checkPaginationFinished(List<Task> projects, int totalProjects) {
		// Paging ends when the loaded count reaches or passes the total. For example, 100 loaded
		// of 100 stops paging, while 100 of 120 asks for another page.
		return projects.size() >= totalProjects;
	}

	/**
	 * This method loads the results into the list and reselects the selected project, if any
	 */
	private void loadList() {
		// After a page is appended, loadNextPageList resets isPagination to false, so the next
		// result is treated as a fresh list unless paginate sets it again.
		if (!isPagination) {
			loadNewList();
		} else {
			loadNextPageList();
		}
		layoutManager.setScrollEnabled(true);
		refreshResultsCount(projects.size(), totalResults);
		// Check if a project has to be selected
		if (selectedProject != null) {
			// The parent always gets this callback when a selection was kept, with null if that
			// project is not among the loaded results.
			listener.projectSelectedAfterLoadList(selectProject(selectedProject) ? selectedProject : null);
		}
	}

	/**
	 * This function marks whether the projects have to be refreshed
	 *
	 * @param refreshProjects
	 */
	@Subscribe
	public void refreshProjects(Events.RefreshProjects refreshProjects) {
		LogCp.d(LOG_TAG, "refreshProjects received: " + refreshProjects.isRefresh());
		this.refreshProjects = refreshProjects.isRefresh();
	}

	public boolean isRefreshProjects() {
		return refreshProjects;
	}

	public void setRefreshProjects(boolean refreshProjects) {
		this.refreshProjects = refreshProjects;
	}

	@Subscribe
	public void getProjectsResult(Events.GetProjectsResult getProjectsResult) {
		// Clearing the flag first lets the waiting background loop end, so onPostExecute hides the
		// loading view and new fetches are accepted again.
		if (getProjectsAsyncTask != null) {
			getProjectsAsyncTask.setTaskInProgress(false);
		}
		List<Task> newProjects = getProjectsResult.getProjects();
		LogCp.d(LOG_TAG, "Setting " + newProjects.size() + " elements");
		// Results are always appended. A new search has already emptied the list in
		// executeGetProjects, so only pagination grows it across calls.
		projects.addAll(newProjects);
		loadList();
	}

	@Subscribe
	public void getProjectsCountResult(Events.GetProjectsCountResult getProjectsCountResult) {
		LogCp.d(LOG_TAG, "getProjectsCountResult: " + getProjectsCountResult.getCount());
		// The total count drives checkPaginationFinished. Until it is received, totalResults keeps
		// its previous value, or 0 on a first load.
		totalResults = getProjectsCountResult.getCount();
	}

	// ################################  LOAD DATA  ################################## //

	/**
	 * This method updates the projects in the list
	 */
	private void loadNewList() {
		adapter.notifyDataSetChanged();
		runLayoutEnterAnimation(recyclerView);
		emptyListText.setVisibility(projects.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * This method runs a nice layout animation when the data is available
	 *
	 * @param recyclerView: recycler view where the projects are loaded
	 */
	private void runLayoutEnterAnimation(RecyclerView recyclerView) {
		final Context context = recyclerView.getContext();
		final LayoutAnimationController controller =
				AnimationUtils.loadLayoutAnimation(context, R.anim.slide_from_bottom_animation_layout);

		recyclerView.setLayoutAnimation(controller);
		// The data must be rebound before scheduling, so that the layout animation plays on the
		// new rows.
		recyclerView.getAdapter().notifyDataSetChanged();
		recyclerView.scheduleLayoutAnimation();
	}

	/**
	 * This method appends the projects in the list
	 */
	private void loadNextPageList() {
		LogCp.d(LOG_TAG, "Loading next page list...");
		adapter.notifyDataSetChanged();
		isPagination = false;
	}

	/**
	 * This method selects the given project if a project with the same task id is in the list
	 */
	public boolean selectProject(Task projectToSelect) {
		// Projects are matched by task id, and the first match wins. The listener is told about
		// the selection only when that project is reported or closed.
		for (Task project : projects) {
			if (project.getTaskId() == projectToSelect.getTaskId()) {
				LogCp.d(LOG_TAG, "Project is in the list! selecting it... " + project.getTaskId());
				selectedProject = project;
				adapter.setSelectedItem(projects.indexOf(project));
				LogCp.d(LOG_TAG, "Saving selected Index...");
				selectedIndex = adapter.getSelectedItem();
				adapter.notifyItemChanged(projects.indexOf(project));
				if (project.isReportedOrClosed()) {
					listener.projectSelected(project, null);
				}
				return true;
			}
		}
		LogCp.w(LOG_TAG, "Project to select not found: " + projectToSelect.getName());
		return false;
	}

	@Override
	public void projectClicked(int position, boolean deselectItem) {
		// Negative positions, such as an adapter's no-position value, are ignored.
		if (position < 0)
			return;
		Task clickedProject = projects.get(position);
		int newIndex = -1;
		Task newProject = null;
		// Clicking the row that is already selected leaves newProject null. The row is then
		// unselected only when deselectItem is true; otherwise it is just rebound.
		if (position != adapter.getSelectedItem()) {
			newIndex = position;
			newProject = clickedProject;
		}

		int oldIndex = adapter.getSelectedItem();
		Task oldProject = null;
		if (oldIndex != -1)
			oldProject = projects.get(oldIndex);

		if (newProject != null || oldProject != null) {
			if (newProject != null) {
				if (oldProject != null) {
					LogCp.d(LOG_TAG, "Unselecting previous project with id: " + oldProject.getTaskId());
					//Deselect old
					adapter.notifyItemChanged(projects.indexOf(oldProject));
				} else {
					LogCp.d(LOG_TAG, "No previous project to unselect");
				}
				//Select new
				adapter.setSelectedItem(newIndex);
				selectedIndex = newIndex;
				adapter.notifyItemChanged(newIndex);
				selectedProject = newProject;
				listener.projectSelected(newProject, oldProject);
			} else {
				if (deselectItem && oldProject != null) {
					adapter.setSelectedItem(-1);
					selectedIndex = -1;
					selectedProject = null;
					listener.projectUnselected(oldProject);
				}
				adapter.notifyItemChanged(position);
			}
		}
	}

	@Override
	public boolean longClickOnItem(int position) {
		return true;
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder holder) {
		itemTouchHelper.startDrag(holder);
	}

	@Override
	public void onFinishDrag(Task task) {}

	// ----- AUXILIARY METHODS -----

	public void updateSelectedProject() {
		adapter.notifyItemChanged(selectedIndex);
	}

	/**
	 * This method set the style take from the xmlSkin. This style will be apply in the screen
	 */
	private void setStyleFromXmlSkin(View fragmentView) {
		//Set progressbar color
		myActivity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));

		int colorStyle = 0;
		int colorPressedStyle = 0;

		// An empty skin color falls back to the task color resources for both the normal and the
		// pressed shades.
		if (!xmlSkin.getModuleProfileColor().isEmpty()) {
			colorStyle = myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
			colorPressedStyle = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
		} else {
			colorStyle = getResources().getColor(R.color.task_main_color);
			colorPressedStyle = getResources().getColor(R.color.task_main_color_alpha3);
		}
		//Set text color in view group
		myActivity.setTextViewStyles((ViewGroup) fragmentView, getResources().getColor(R.color.task_main_color));

		// Set search bar color from xml skin
		int searchIconColor;
		// An empty skin icon color falls back to the default search bar icon color.
		if (!xmlSkin.getSearchBarIconColor().isEmpty())
			searchIconColor = myActivity.rgbaToColor(xmlSkin.getSearchBarIconColor());
		else
			searchIconColor = myActivity.getResources().getColor(R.color.product_search_bar_default_icon_color);
		myActivity.paintStateListDrawableLeft(searchEditText, getResources().getDrawable(R.drawable.ic_product_search_active),
				getResources().getDrawable(R.drawable.ic_product_search_active),
				getResources().getDrawable(R.drawable.ic_product_search_active), colorStyle, colorStyle, searchIconColor);
		//Set focus change color
		Drawable drawableButton = myActivity.createDrawableButton(
				myActivity.getResources().getColor(android.R.color.transparent),
				colorStyle);
		myActivity.paintStateEditText(searchBarLayout, drawableButton, drawableButton);

		//Set select text color
		searchEditText.setHighlightColor(colorPressedStyle);
		searchEditText.setHintTextColor(colorStyle);
		//Set edittext drawables color in viewgroup
		myActivity.setEditTextDrawablesColor(searchEditText, colorStyle);
	}

	/**
	 * Hook to refresh the results count; currently does nothing
	 *
	 * @param partialNumberProjects: int with the number of projects that are there
	 * @param totalProjects:         int with the total number of projects in the server
	 */
	private void refreshResultsCount(int partialNumberProjects, int totalProjects) {

	}

}

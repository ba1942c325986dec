/*
 * Shows a dialog listing the current user's notes of one subtype: activities (id 1, newest first)
 * or plain notes (id 2, oldest first), each day under a header row. A new-note button appears only
 * for plain notes. Loading runs a JavaScript call through CallJSAsyncTask, and the results come
 * back as Otto bus events, which reach this fragment because it registers on the bus in onCreate
 * and unregisters in onDestroy. Each result replaces the contents of the shared notes list,
 * refreshes the adapter and smooth-scrolls to the day row nearest currentDate. Saving a note also
 * goes through JavaScript, and the insert event reloads the list and notifies the host.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.TaskTime;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.NotesGsonParser;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.DashboardCalendarNotesAdapter;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as listener for both child dialogs: NoteFragment calls back saveNote or cancelNote, and
 * NoteInfoFragment is opened when an item is clicked.
 */
public class DashboardCalendarNotesFr extends DialogFragment implements NoteFragment.NoteFragmentListener, NoteInfoFragment.NoteInfoFragmentListener {

    private static final String LOG_TAG = "DashboardCalendarNotesFr";

    /**
     * Keys of the JSON filter sent to NoteModule.ws.getNotesByUser, which produce for example
     * {"type_id":[1],"sort":"DESC"}.
     */
    private static final String TYPE_ID = "type_id";
    private static final String SORT = "sort";

    private static final String ORDER_ASC = "ASC";
    private static final String ORDER_DESC = "DESC";

    /**
     * Argument key for the list type; onCreate falls back to TYPE_ACTIVITY when it is missing.
     */
    private static final String INTENT_EXTRA_TYPE = "intentExtraType";

    /**
     * List types; getNotes and newNoteEvent map them onto note subtype ids 1 and 2.
     */
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_NOTES = 2;

    /**
     * Last load task; each getNotes call replaces it, setNotes clears its in-progress flag and
     * onDestroy cancels it.
     */
    private CallJSAsyncTask getNotesAsyncTask;

    private RecyclerView recyclerView;
    private TextView emptyListText;
    private ViewGroup loadingLayout;
    private ViewGroup newNoteFooter;
    private Button newNoteButton;
    private DashboardCalendarNotesAdapter adapter;

    private MyActivity myActivity;
    private XMLSkin xmlSkin;

    /**
     * Backing list handed to the adapter. It mixes Note items with TaskTime day rows, and setNotes
     * only changes it in place so the adapter keeps the same instance.
     */
    private List<BrasaRexObject> notes;

    private int type;

    private NoteFragment noteFragment; // Window to create/edit Note

    private LockableScrollLinearLayoutManager layoutManager;
    private LinearSmoothScroller smoothScroller;

    /**
     * Date the list scrolls to; it comes from the listener in onCreate and is replaced by
     * scrollToDate.
     */
    private Date currentDate;

    private DashboardCalendarNotesFrListener listener;

    /**
     * Host contract, taken from the parent fragment if there is one, otherwise from the activity;
     * it supplies the starting date and hears about each created note.
     */
    public interface DashboardCalendarNotesFrListener {
        Date getCurrentDate();
        void noteCreated();
    }

    /** FACTORY METHOD */
    public static DashboardCalendarNotesFr newInstance(XMLSkin xmlSkin, int type){
        DashboardCalendarNotesFr f = new DashboardCalendarNotesFr();

        // xmlSkin must be Serializable to go into the Bundle; onCreate reads both values back.
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin",xmlSkin);
        args.putInt(INTENT_EXTRA_TYPE, type);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to MyActivity without a check, so any other host activity throws
        // ClassCastException here.
        this.myActivity = (MyActivity) context;
        // A parent fragment, when present, must be the listener even if the activity also
        // implements it; a missing implementation fails at once with ClassCastException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof DashboardCalendarNotesFrListener) {
                listener = (DashboardCalendarNotesFrListener) getParentFragment();
            }  else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + DashboardCalendarNotesFrListener.class.toString());
            }
        } else {

            if (context instanceof DashboardCalendarNotesFrListener) {
                listener = (DashboardCalendarNotesFrListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + DashboardCalendarNotesFrListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        this.xmlSkin = (XMLSkin)arguments.getSerializable("xmlSkin");
        this.notes = new ArrayList<>();
        this.type = arguments.getInt(INTENT_EXTRA_TYPE, TYPE_ACTIVITY);

        // Paired with the unregister in onDestroy; without it none of the @Subscribe methods would
        // receive results.
        GlobalState.getBus().register(this);
        // listener was set in onAttach, which runs before onCreate.
        this.currentDate = listener.getCurrentDate();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dashboard_calendar_notes_fr, null, false);

        Drawable d = new ColorDrawable(Color.GRAY);
        // Alpha 20 of 255 makes the gray window background almost transparent.
        d.setAlpha(20);

        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(view);

        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();

        // Fixed popup size from dimension resources, centered; the attributes object returned by
        // getAttributes is changed directly.
        wlp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wlp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        wlp.gravity = Gravity.CENTER;

        // Tapping outside dismisses the dialog, and the soft keyboard stays hidden when it opens.
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dashboard_calendar_notes_fr, container, false);

        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        this.emptyListText = (TextView) rootView.findViewById(R.id.emptyView);
        this.loadingLayout = (ViewGroup) rootView.findViewById(R.id.loadingLayout);
        this.newNoteFooter = (ViewGroup) rootView.findViewById(R.id.newNoteFooter);
        this.newNoteButton = (Button) rootView.findViewById(R.id.newNoteButton);
        // The footer with the new-note button is shown only for TYPE_NOTES, so activities cannot
        // be created from this list.
        newNoteButton.setOnClickListener(view -> newNoteEvent());
        newNoteFooter.setVisibility(type == TYPE_NOTES ? View.VISIBLE : View.GONE);
        // Both helpers use the views looked up above, so they must run after the findViewById
        // calls.
        initRecyclerView();
        setXmlSkinStyles();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreate creates a fresh list for each fragment instance, so it is non-empty only when
        // the view is rebuilt for an instance that already loaded; the data is then kept and only
        // the scroll is redone.
        if (notes.isEmpty()) {
            getNotes();
        } else {
            scrollToCurrentDate();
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
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");
        GlobalState.getBus().unregister(this);

        // Stops a pending load so it does not keep running for a destroyed fragment.
        if (getNotesAsyncTask != null) {
            getNotesAsyncTask.cancel(true);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // INIT METHODS
    // ---------------------------------------------------------------------------------------------

    private void initRecyclerView() {
        // Vertical and not reversed, so position 0 is the top row.
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the notes list itself; setNotes refills that list and then calls
        // notifyDataSetChanged.
        adapter = new DashboardCalendarNotesAdapter(myActivity, xmlSkin, notes, type);
        recyclerView.setAdapter(adapter);
        // Each click opens NoteInfoFragment as a child dialog; the cast to Note requires that
        // clicks are reported only for note rows, never for TaskTime day rows.
        adapter.setOnItemClickListener((view, position, object) -> {
            LogCp.d(LOG_TAG, "Click on Note: " + object.getName());

            NoteInfoFragment fragment = NoteInfoFragment.newInstance(xmlSkin, (Note)object);
            fragment.show(getChildFragmentManager(), fragment.getClass().toString());

        });

        // SNAP_TO_START puts the target day row at the top of the list instead of just scrolling
        // it into view.
        this.smoothScroller = new LinearSmoothScroller(myActivity) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    // ---------------------------------------------------------------------------------------------
    // GET NOTES
    // ---------------------------------------------------------------------------------------------

    private void getNotes(){
        // Builds the filter for the current type. For TYPE_ACTIVITY this gives
        // {"type_id":[1],"sort":"DESC"} and the Activity callback names, and the JSON text is
        // placed between single quotes in the call string.
        JSONObject sqlFilters = new JSONObject();

        JSONArray typeIds = new JSONArray();

        String filterSort;
        String callbackFunctionName;
        String callbackFunctionCountName;

        // Note subtype ids: 1 = activity, 2 = notes
        if (type == TYPE_ACTIVITY) {
            typeIds.put(1);
            callbackFunctionName = "brasaRex.resultGetDashboardCalendarActivity";
            callbackFunctionCountName = "brasaRex.resultGetDashboardCalendarActivityCount";
            filterSort = ORDER_DESC;
        } else {
            typeIds.put(2);
            callbackFunctionName = "brasaRex.resultGetDashboardCalendarNotes";
            callbackFunctionCountName = "brasaRex.resultGetDashboardCalendarNotesCount";
            filterSort = ORDER_ASC;
        }

        // If a put fails, the exception is only logged and the request is still sent with whatever
        // was added.
        try {
            sqlFilters.put(TYPE_ID, typeIds);
            sqlFilters.put(SORT, filterSort);
        } catch(JSONException e){
            LogCp.e(LOG_TAG, e.getMessage(), e);
        }

        // Offset 0 and limit Integer.MAX_VALUE ask for every note in one page; the two callback
        // names decide which bus events carry the results back.
        String startFunction = "NoteModule.ws.getNotesByUser(" + myActivity.getUserID() + ",'" + sqlFilters.toString() + "'," +
                0+","+ Integer.MAX_VALUE+",'"+callbackFunctionName+"','" + callbackFunctionCountName + "');";

        getNotesAsyncTask= new CallJSAsyncTask(loadingLayout, myActivity, startFunction);
        // Runs on the shared thread pool, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        getNotesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Count results are ignored, since the whole list is fetched in one page.
     */
    @Subscribe
    public void getActivityNotesCountResult(Events.GetDashboardCalendarActivityCountResult event){
    }

    @Subscribe
    public void getActivityNotesResult(Events.GetDashboardCalendarActivityResult event){
        // Every registered instance receives each event, so the type check keeps activity results
        // out of a notes list.
        if (type == TYPE_ACTIVITY) {
            setNotes(event.getActivityNotes());
        }
    }

    /**
     * Required by NoteInfoFragmentListener; this list does nothing in response.
     */
    @Override
    public void getContentTypeNotes() {

    }

    @Subscribe
    public void getNotesCountResult(Events.GetDashboardCalendarNotesCountResult event){
    }

    @Subscribe
    public void getNotesResult(Events.GetDashboardCalendarNotesResult event){
        // Same filtering as the activity result handler, here for TYPE_NOTES.
        if (type == TYPE_NOTES) {
            setNotes(event.getNotes());
        }
    }

    private void setNotes(List<BrasaRexObject> data) {

        // The result arrives through the bus rather than through the task, so the task's
        // in-progress flag is cleared here.
        if (getNotesAsyncTask != null) {
            getNotesAsyncTask.setTaskInProgress(false);
        }
        // Cleared and refilled rather than reassigned, so the list the adapter holds is the one
        // that changes.
        notes.clear();
        notes.addAll(generateNotesListWithDayRows(data));
        adapter.notifyDataSetChanged();

        // An empty result shows the empty text and skips scrolling.
        if (!notes.isEmpty()) {
            emptyListText.setVisibility(View.GONE);
            scrollToCurrentDate();
        } else {
            emptyListText.setVisibility(View.VISIBLE);
        }
    }

    /** Adds a TaskTime row before the first note of a day */
    private List<BrasaRexObject> generateNotesListWithDayRows(final List<BrasaRexObject> data) {

        // Expects data ordered by date so that each day's notes are adjacent; a day that shows up
        // again later gets a second header. Example: notes Mon 9:00, Mon 15:00, Tue 8:00 give
        // [TaskTime(Mon), note, note, TaskTime(Tue), note]. Every item is cast to Note, so any
        // other type throws ClassCastException.
        List<BrasaRexObject> result = new ArrayList<>();

        // Starts at 0, so the first note normally opens a new day row.
        long lastTimeStamp = 0;

        for (BrasaRexObject brasaRexObject: data) {

            Note note = (Note) brasaRexObject;

            if (AppUtils.isSameDay(lastTimeStamp, note.getDate())) {
                result.add(note);
                continue;
            }

            // The header stores the day timestamp from AppUtils.dayTimestamp, which
            // getClosestPositionToDate later compares against the target date.
            result.add(new TaskTime(AppUtils.dayTimestamp(note.getDate())));
            result.add(note);

            // Updated only when a header is added, so each note is compared with the first note of
            // the current day.
            lastTimeStamp = note.getDate();
        }

        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // NEW NOTE
    // ---------------------------------------------------------------------------------------------

    private void newNoteEvent() {

        // The draft's subtype id follows the list type, 1 for activities and 2 for notes, with an
        // empty string as its first argument.
        int noteType = type == TYPE_ACTIVITY ? 1 : 2;
        noteFragment = NoteFragment.newInstance(xmlSkin, new Note("", noteType), "");
        // Kept in noteFragment so that cancelNote can dismiss it.
        noteFragment.show(getChildFragmentManager(), noteFragment.getClass().toString());

    }

    @Override
    public void saveNote(Note note) {

        // The callback name decides which insert event comes back: activity inserts reach
        // newActivityNoteResult and note inserts reach newNoteResult.
        String callBackFunction = type == TYPE_ACTIVITY ? "brasaRex.resultNewDashboardCalendarActivity" : "brasaRex.resultNewDashboardCalendarNote";

        String noteJson = NotesGsonParser.noteToJson("user", note, myActivity.getUserID(), "");

        // The JSON is escaped before it goes between single quotes, so quotes, backslashes or line
        // breaks in the note text cannot end the literal early.
        String newNoteFunction = "NoteModule.ws.setNoteUser('" + escapeJsString(noteJson) + "','" + callBackFunction + "');";

        myActivity.getGlobalFunctions().callJSFunctionNew(newNoteFunction);
    }

    /** Escapes a value for use inside a single-quoted JavaScript string literal */
    private static String escapeJsString(String value) {
        // null becomes an empty string rather than the text null.
        if (value == null) {
            return "";
        }
        // 16 extra characters of room for escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash, single quote or double quote gets a backslash in front, e.g. it's
            // becomes it\'s.
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void cancelNote() {

        // Dismisses only a dialog that exists and is still showing.
        if (noteFragment != null && noteFragment.isVisible()) {
            noteFragment.dismiss();
        }
    }

    /** Receive notification of Activity inserted (Note sub type Activity) */
    @Subscribe
    public void newActivityNoteResult(final Events.NewDashboardCalendarActivityResult event) {

        // Reloads the whole list so the new item appears under its day row, then tells the host.
        if (type == TYPE_ACTIVITY) {
            getNotes();
            listener.noteCreated();
        }
    }

    /** Receive notification of Note inserted */
    @Subscribe
    public void newNoteResult(final Events.NewDashboardCalendarNoteResult event) {

        // Same as the activity handler, for TYPE_NOTES.
        if (type == TYPE_NOTES) {
            getNotes();
            listener.noteCreated();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // AUXILIARY METHODS
    // ---------------------------------------------------------------------------------------------

    public void scrollToDate(Date date) {
        // The date is stored first, so a later reload also scrolls to it.
        this.currentDate = date;
        scrollToCurrentDate();
    }

    private void scrollToCurrentDate() {

        // layoutManager is null until onCreateView has run, so calls made before that only keep
        // the date.
        if (layoutManager != null) {

            // The target position is computed now from the current notes; posting the scroll lets
            // it start after the layout pass queued by notifyDataSetChanged.
            smoothScroller.setTargetPosition(getClosestPositionToDate(notes, currentDate));

            new Handler().post(() -> layoutManager.startSmoothScroll(smoothScroller));
        }
    }

    /** Position of the closest day row at or before the target date */
    private int getClosestPositionToDate(final List<BrasaRexObject> data, final Date targetDate) {

        // Only TaskTime rows are checked, and the target is converted to seconds before
        // subtracting. Example: day rows at 1000, 2000 and 3000 with target 2500 give differences
        // 1500, 500 and -500, so the row at 2000 wins; an exact match ends the loop. If every row
        // lies after the target, or there are none, the result stays 0.
        long currentClosest = Long.MAX_VALUE;
        long date = targetDate.getTime() / 1000;
        int position = 0;

        for (BrasaRexObject object : data) {

            if (!(object instanceof TaskTime)) {
                continue;
            }

            long dateFound = (date - object.getDate());

            if (dateFound < 0 || dateFound >= currentClosest) {
                continue;
            }
            // The position counts note rows too, which is what the smooth scroller needs.
            position = data.indexOf(object);
            if (dateFound == 0) {
                break;
            }
            currentClosest = dateFound;
        }

        return position;
    }

    private void setXmlSkinStyles(){
        // Default cyan colors, replaced by the skin's module profile color when it is set; the
        // lighter variant then comes from generatePressedColor.
        int profileColor = getResources().getColor(R.color.strong_cyan);
        int profileColorAlpha = getResources().getColor(R.color.strong_cyan_alpha5);

        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            profileColorAlpha = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        }

        myActivity.setProgressBarColor((ProgressBar) this.loadingLayout.findViewById(R.id.progressBar));
        myActivity.setProfileFontFamily(newNoteButton, "fonts/sf-ui-display-regular-webfont.ttf");
        // The text color and the left icon are both state lists built from profileColor and its
        // lighter variant.
        newNoteButton.setTextColor(myActivity.setColorListState(profileColorAlpha, profileColor, profileColor, profileColorAlpha));

        myActivity.paintStateListDrawableLeft(newNoteButton,
                getResources().getDrawable(R.drawable.ic_new_note),
                getResources().getDrawable(R.drawable.ic_new_note),
                getResources().getDrawable(R.drawable.ic_new_note),
                profileColor,
                profileColorAlpha,
                profileColor);

    }

}

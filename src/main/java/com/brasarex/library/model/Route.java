/*
 * Holds one route, read from JSON with Gson or built locally, with its status, type, owner, four
 * task forms, per-state task counters and a list of addresses. The constructors give each field a
 * non-null default, and the copy constructor and update(Route) copy another route's values field
 * by field. equals compares most of those same fields. Status and type ids are checked against the
 * constants declared here to pick localized strings from the app resources and to tell a delivery
 * route from others. The permission checks overridden from BrasaRexObject allow editing and
 * deletion in every case.
 */
package com.brasarex.library.model;

import android.content.Context;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Route extends BrasaRexObject {
    /**
     * Values expected in statusId; any other value, including the 0 the constructor sets, is shown
     * as to-do by getStatusName and getStatusButtonText.
     */
    public static final int STATUS_TO_DO = 1;
    public static final int STATUS_IN_PROGRESS = 2;
    public static final int STATUS_REPORTED = 3;

    /**
     * Values expected in typeId; isDeliveryRoute tests only DELIVERY_TYPE, and RoutesFilter adds
     * these ids to its type list.
     */
    public static final int COMMERCIAL_TYPE = 1;
    public static final int DELIVERY_TYPE = 2;

    /**
     * Gson reads the JSON key "route_id" into this field; getCpObjectId also returns it as the
     * object id.
     */
    @SerializedName("route_id")
    private long routeId;
    private long routeStatusHistoryId;
    private int statusId;
    private int typeId;
    private String type;

    private TaskForm taskForm;
    private TaskForm mainTaskForm;
    private TaskForm startTaskForm;
    private TaskForm endTaskForm;

    private String id;
    /**
     * Gson maps the JSON key "route_name" to this field.
     */
    @SerializedName("route_name")
    private String name;
    private String userName;
    private String token;
    private String defaultDay;
    private String defaultMonth;
    private String assignType;
    private boolean active;
    private int userId;

    /**
     * Starts at Integer.MAX_VALUE rather than 0, and takes part in equals and update like the
     * other fields.
     */
    private int position;
    /**
     * Compared in canBeDragged with the value AppUtils.dayTimestamp gives for the current moment.
     */
    private long date;
    /**
     * The seven counters are stored as given; nothing here checks that the per-state counts add up
     * to tasksCount.
     */
    private int tasksCount;
    private int tasksCountTodo;
    private int tasksCountGoing;
    private int tasksCountInProgress;
    private int tasksCountReported;
    private int tasksCountClosed;
    private int tasksCountSynchro;

    private boolean selected;
    /**
     * The copy constructor copies this list into a new one, but equals ignores it and update
     * leaves it unchanged.
     */
    private List<Address> addresses;
    private String comments;

    /**
     * Delegates with id 0, so a default route has routeId 0.
     */
    public Route() {
        this(0);
    }

    public Route(long routeId) {
        this.routeId = routeId;
        routeStatusHistoryId = 0;
        this.statusId = 0;
        this.typeId = 0;
        this.type = "";

        // ownerId is inherited from BrasaRexObject and is reset to 0 here together with userId.
        ownerId = 0;
        // Each new route gets its own four empty TaskForm objects, so the getters return non-null
        // until a setter stores null.
        taskForm = new TaskForm();
        mainTaskForm = new TaskForm();
        startTaskForm = new TaskForm();
        endTaskForm = new TaskForm();

        // Strings start empty rather than null because equals calls equals on this route's
        // strings; a null stored through a setter makes equals throw NullPointerException.
        id = "";
        name = "";
        userName = "";
        token = "";
        defaultDay = "";
        defaultMonth = "";
        assignType = "";
        active = false;
        userId = 0;

        position = Integer.MAX_VALUE;
        date = 0;
        tasksCount = 0;
        tasksCountTodo = 0;
        tasksCountGoing = 0;
        tasksCountInProgress = 0;
        tasksCountReported = 0;
        tasksCountClosed = 0;
        tasksCountSynchro = 0;
        selected = false;

        addresses = new ArrayList<>();
        comments = "";
    }

    /**
     * The four TaskForm references are shared with the source, so a change made to a form through
     * either route shows in both. addresses gets a new list holding the same Address objects, and
     * a null source list becomes an empty one.
     */
    public Route(Route other) {
        routeId = other.routeId;
        routeStatusHistoryId = other.routeStatusHistoryId;
        this.statusId = other.statusId;
        this.typeId = other.typeId;
        this.type = other.type;

        id = other.id;
        userId = other.userId;
        ownerId = other.ownerId;
        token = other.token;
        name = other.name;
        userName = other.userName;
        defaultMonth = other.defaultMonth;
        defaultDay = other.defaultDay;
        assignType = other.assignType;
        active = other.active;
        taskForm = other.taskForm;
        mainTaskForm = other.mainTaskForm;
        startTaskForm = other.startTaskForm;
        endTaskForm = other.endTaskForm;

        position = other.position;
        date = other.date;
        tasksCount = other.tasksCount;
        tasksCountTodo = other.tasksCountTodo;
        tasksCountGoing = other.tasksCountGoing;
        tasksCountInProgress = other.tasksCountInProgress;
        tasksCountReported = other.tasksCountReported;
        tasksCountClosed = other.tasksCountClosed;
        tasksCountSynchro = other.tasksCountSynchro;
        selected = other.selected;

        addresses = other.addresses != null ? new ArrayList<>(other.addresses) : new ArrayList<Address>();
        comments = other.comments;
    }

    /**
     * Only loggedUserId is used: it becomes both userId and ownerId, so userIsOwner returns true
     * right after this call.
     */
    public void setDefaultValues(Context c, int loggedUserId, ClientObject client, String extraData) {
        userId = loggedUserId;
        ownerId = loggedUserId;
    }

    @Override
    public boolean canBeEdited(int loggedUserId) {
        return true;
    }

    /**
     * True when userId equals the inherited ownerId; for example, setUserId(7) on a route whose
     * ownerId is 5 makes this false.
     */
    public boolean userIsOwner() {
        return userId == ownerId;
    }

    @Override
    public boolean canBeDeleted(MyActivity myActivity) {
        return true;
    }

    /**
     * Ids, flags and counters are compared by value and strings with equals, but the four TaskForm
     * fields are compared by reference, so routes holding equal but distinct forms are not equal.
     * addresses and comments are not compared. A route built with Route(Route) equals its source
     * because it shares the forms.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Route &&
            routeId == ((Route) obj).routeId &&
            routeStatusHistoryId == ((Route) obj).routeStatusHistoryId &&
            statusId == ((Route) obj).statusId &&
            typeId == ((Route) obj).typeId &&
            type.equals(((Route) obj).type) &&

            id.equals(((Route) obj).id) &&
            userId == ((Route) obj).userId &&
            ownerId == ((Route) obj).ownerId &&
            token.equals(((Route) obj).token) &&
            name.equals(((Route) obj).name) &&
            userName.equals(((Route) obj).userName) &&
            defaultDay.equals(((Route) obj).defaultDay) &&
            defaultMonth.equals(((Route) obj).defaultMonth) &&
            assignType.equals(((Route) obj).assignType) &&
            active == ((Route) obj).active &&
            taskForm == ((Route) obj).taskForm &&
            mainTaskForm == ((Route) obj).mainTaskForm &&
            startTaskForm == ((Route) obj).startTaskForm &&
            endTaskForm == ((Route) obj).endTaskForm &&

            date == ((Route) obj).date &&
            tasksCount == ((Route) obj).tasksCount &&
            tasksCountTodo == ((Route) obj).tasksCountTodo &&
            tasksCountInProgress == ((Route) obj).tasksCountInProgress &&
            tasksCountGoing == ((Route) obj).tasksCountGoing &&
            tasksCountClosed == ((Route) obj).tasksCountClosed &&
            tasksCountReported == ((Route) obj).tasksCountReported &&
            tasksCountSynchro == ((Route) obj).tasksCountSynchro &&
            position == ((Route) obj).position &&
            selected == ((Route) obj).selected;
    }

    /**
     * Copies the same fields as the copy constructor except addresses and comments, which keep
     * this route's values; the task forms become references shared with updatedRoute.
     */
    public void update(Route updatedRoute) {
        routeId = updatedRoute.routeId;
        routeStatusHistoryId = updatedRoute.routeStatusHistoryId;
        statusId = updatedRoute.statusId;
        typeId = updatedRoute.typeId;
        type = updatedRoute.type;

        taskForm = updatedRoute.taskForm;
        mainTaskForm = updatedRoute.mainTaskForm;
        startTaskForm = updatedRoute.startTaskForm;
        endTaskForm = updatedRoute.endTaskForm;
        id = updatedRoute.id;
        userId = updatedRoute.userId;
        ownerId = updatedRoute.ownerId;
        token = updatedRoute.token;
        name = updatedRoute.name;
        userName = updatedRoute.userName;
        active = updatedRoute.active;
        assignType = updatedRoute.assignType;
        defaultDay = updatedRoute.defaultDay;
        defaultMonth = updatedRoute.defaultMonth;

        position = updatedRoute.position;
        date = updatedRoute.date;
        tasksCount = updatedRoute.tasksCount;
        tasksCountTodo = updatedRoute.tasksCountTodo;
        tasksCountInProgress = updatedRoute.tasksCountInProgress;
        tasksCountGoing = updatedRoute.tasksCountGoing;
        tasksCountReported = updatedRoute.tasksCountReported;
        tasksCountClosed = updatedRoute.tasksCountClosed;
        tasksCountSynchro = updatedRoute.tasksCountSynchro;
        selected = updatedRoute.selected;
    }

    /**
     * Maps statusId to a resource string: 2 gives route_status_in_progress, 3 gives
     * route_status_reported, and 1, 0 or any other value falls to route_status_todo.
     */
    public String getStatusName(Context c) {
        switch (statusId) {
            case STATUS_IN_PROGRESS:
                return c.getString(R.string.route_status_in_progress);
            case STATUS_REPORTED:
                return c.getString(R.string.route_status_reported);
            case STATUS_TO_DO:
            default:
                return c.getString(R.string.route_status_todo);
        }
    }

    /**
     * Uses the same mapping for the action label: 2 gives continue_route, 3 gives view_route, and
     * any other value gives start_route.
     */
    public String getStatusButtonText(Context c) {
        switch (statusId) {
            case STATUS_IN_PROGRESS:
                return c.getString(R.string.continue_route);
            case STATUS_REPORTED:
                return c.getString(R.string.view_route);
            case STATUS_TO_DO:
            default:
                return c.getString(R.string.start_route);
        }
    }

    /**
     * Decided only by typeId being 2; the type string is not consulted.
     */
    public boolean isDeliveryRoute() {
        return typeId == DELIVERY_TYPE;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public long getRouteStatusHistoryId() {
        return routeStatusHistoryId;
    }

    public void setRouteStatusHistoryId(long routeStatusHistoryId) { this.routeStatusHistoryId = routeStatusHistoryId; }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDefaultDay() {
        return defaultDay;
    }

    public void setDefaultDay(String defaultDay) {
        this.defaultDay = defaultDay;
    }

    public String getDefaultMonth() {
        return defaultMonth;
    }

    public void setDefaultMonth(String defaultMonth) {
        this.defaultMonth = defaultMonth;
    }

    public String getAssignType() {
        return assignType;
    }

    public void setAssignType(String assignType) {
        this.assignType = assignType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public TaskForm getTaskForm() {
        return taskForm;
    }

    public void setTaskForm(TaskForm taskForm) {
        this.taskForm = taskForm;
    }

    public TaskForm getMainTaskForm() {
        return mainTaskForm;
    }

    public void setMainTaskForm(TaskForm mainTaskForm) {
        this.mainTaskForm = mainTaskForm;
    }

    public TaskForm getStartTaskForm() {
        return startTaskForm;
    }

    public void setStartTaskForm(TaskForm startTaskForm) {
        this.startTaskForm = startTaskForm;
    }

    public TaskForm getEndTaskForm() {
        return endTaskForm;
    }

    public void setEndTaskForm(TaskForm endTaskForm) {
        this.endTaskForm = endTaskForm;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getTasksCount() {
        return tasksCount;
    }

    public void setTasksCount(int tasksCount) {
        this.tasksCount = tasksCount;
    }

    public int getTasksCountTodo() {
        return tasksCountTodo;
    }

    public void setTasksCountTodo(int tasksCountTodo) {
        this.tasksCountTodo = tasksCountTodo;
    }

    public int getTasksCountInProgress() {
        return tasksCountInProgress;
    }

    public void setTasksCountInProgress(int tasksCountInProgress) {
        this.tasksCountInProgress = tasksCountInProgress;
    }

    public int getTasksCountReported() {
        return tasksCountReported;
    }

    public void setTasksCountReported(int tasksCountReported) {
        this.tasksCountReported = tasksCountReported;
    }

    public int getTasksCountSynchro() {
        return tasksCountSynchro;
    }

    public void setTasksCountSynchro(int tasksCountSynchro) {
        this.tasksCountSynchro = tasksCountSynchro;
    }

    public int getTasksCountGoing() {
        return tasksCountGoing;
    }

    public void setTasksCountGoing(int tasksCountGoing) {
        this.tasksCountGoing = tasksCountGoing;
    }

    public int getTasksCountClosed() {
        return tasksCountClosed;
    }

    public void setTasksCountClosed(int tasksCountClosed) {
        this.tasksCountClosed = tasksCountClosed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True when date is equal to or later than the AppUtils.dayTimestamp value for now; the bound
     * is computed on each call, so the result depends on when it is called.
     */
    public boolean canBeDragged() {
        return date >= AppUtils.dayTimestamp(new Date());
    }

    @Override
    public long getCpObjectId() {
        return this.routeId;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this route.
     */
    public List<Address> getAddresses() {
        return addresses;
    }

    /**
     * Stores the given list as is, so a null stays null here, while the copy constructor would
     * turn it into an empty list.
     */
    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}

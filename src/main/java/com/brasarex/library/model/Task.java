/*
 * Holds one task as Gson parses it from JSON: copies of its client, address and contact details,
 * its schedule, status, priority and coordinates, and its linked orders, portfolio and outbox
 * entry. From these it derives the colours, icons, labels and permission checks the screens use.
 * After Gson fills the fields, parseTaskPostProcess parses the coordinates from geoposition and
 * hands the parsed form and responses to the inherited indexed setters. New tasks are prepared by
 * setDefaultValues, which pulls in client and route data through the client, address and contact
 * helpers in a fixed order. The copy constructor and update copy the field set, and equals
 * compares it field by field, logging the first mismatch.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasarex.library.R;
import com.brasarex.library.constants.CountryConstants;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Both getReportableId and getCpObjectId return taskId, and the constructor sets reportableType to
 * REPORTABLE_TYPE_TASK. getDate supplies the start timestamp required by the date-sorting
 * interface.
 */
public class Task extends CpReportableObject implements SortByDateInterface {

    private static final String LOG_TAG = "Task";

    /**
     * Status codes stored in statusId. canBeDragged, canBeDeleted and isQuickReportable accept
     * STATUS_GOING along with to-do and in-progress, but canBeEdited does not.
     */
    public static final int STATUS_TO_DO = 1;
    public static final int STATUS_IN_PROGRESS = 2;
    public static final int STATUS_REPORTED = 3;
    public static final int STATUS_CLOSED = 4;
    public static final int STATUS_GOING = 5;

    /**
     * The same offset is used for the default end date through AppUtils.todayTimestamp, for moving
     * dateEnd forward in updateDate, and, negated, for moving date back in updateDateEnd.
     */
    private static final int DATE_END_WINDOW = 1;

    /**
     * Priority codes stored in priority; a smaller number means a higher priority.
     * setDefaultValues starts new tasks at PRIORITY_HIGH, and any other value, including the
     * constructor's 0, falls to the default branch of each priority helper.
     */
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_MEDIUM = 2;
    public static final int PRIORITY_LOW = 3;

    /**
     * Returned by getReportableId and getCpObjectId, and compared against the activity's active
     * task in canBeDeleted.
     */
    @SerializedName("task_id")
    private long taskId;
    @SerializedName("parent_id")
    private long parentId;
    private String id;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("department_id")
    private int departmentId;
    @SerializedName("client_id")
    private long clientId;
    @SerializedName("address_id")
    private long addressId;
    @SerializedName("contact_id")
    private long contactId;
    @SerializedName("route_id")
    private long routeId;
    @SerializedName("route_status_history_id")
    private long routeStatusHistoryId;
    /**
     * Starts as PortfolioLite(0). setPortfolioValues and update write into this same instance
     * instead of replacing it, while the copy constructor builds a new one.
     */
    @SerializedName("portfolio")
    private PortfolioLite portfolioLite;
    @SerializedName("campaign_id")
    private int campaignId;
    @SerializedName("status_id")
    private int statusId;
    /**
     * Kept as text. The string-based setAddressValues stores the numeric id from CountryConstants
     * as its decimal string.
     */
    @SerializedName("country_id")
    private String countryId;
    /**
     * Starts as true in the constructor.
     */
    @SerializedName("is_updated")
    private boolean isUpdated;
    @SerializedName("status_name")
    private String statusName;
    private int priority;
    private String file;
    @SerializedName("file_name")
    private String fileName;
    @SerializedName("address_name")
    private String addressName;
    private String address;
    @SerializedName("cp")
    private String cp;
    private String city;
    @SerializedName("country_state")
    private String countryState;
    @SerializedName("country_name")
    private String countryName;
    /**
     * Holds "latitude,longitude" text. setLatLng splits it so that "41.38, 2.17" becomes latitude
     * 41.38 and longitude 2.17, and an empty value becomes 0,0.
     */
    private String geoposition;
    /**
     * Starts at Integer.MAX_VALUE in the constructor, while setDefaultValues sets -1. The copy
     * constructor and update copy it, and equals compares it.
     */
    private int position;
    @SerializedName("contact_name")
    private String contactName;
    @SerializedName("client_name")
    private String clientName;
    @SerializedName("contact_phone")
    private String contactPhone;
    @SerializedName("client_phone")
    private String clientPhone;
    @SerializedName("contact_dni")
    private String contactDni;
    @SerializedName("client_code")
    private String clientCode;
    @SerializedName("contact_email")
    private String contactEmail;
    private String culture;
    @SerializedName("group_name")
    private String groupName;
    private String name;
    private String description;
    /**
     * Timestamps produced by AppUtils. updateDate and updateDateEnd move the other end when a new
     * value crosses it, while setDate and setDateEnd store raw values.
     */
    private long date;
    @SerializedName("date_end")
    private long dateEnd;
    @SerializedName("internal_data")
    private String internalData;
    /**
     * Scanned by hasNoPendingOrder, hasAcceptedOrder and hasDeniedOrder. The copy constructor and
     * setOrders store the list reference they are given, so copies share one list.
     */
    private List<Order> orders;
    /**
     * Starts as OutboxObject(0), which hasOutboxObject reports as absent because it checks for a
     * non-zero id.
     */
    @SerializedName("docorder")
    private OutboxObject outboxObject;
    @SerializedName("active_reservations")
    private boolean clientActiveReservation;
    /**
     * Derived from geoposition by setLatLng or set directly. getLatLng needs both coordinates
     * non-zero, and hasLatLng needs at least one non-zero.
     */
    private double latitude;
    private double longitude;
    /**
     * Parsed from the "task_form" key. parseTaskPostProcess passes it to setTaskForm with index 0.
     */
    @SerializedName("task_form")
    private TaskForm taskForm;
    /**
     * Holds the parsed "responses" array until parseTaskPostProcess passes it to setResponses with
     * index 0.
     */
    @SerializedName("responses")
    private List<Response> tempParseResponses;

    /**
     * Delegates to the id constructor with id 0.
     */
    public Task() {
        this(0);
    }

    /**
     * Sets every String field to an empty string and every nested object and list to a new empty
     * instance. This lets the isEmpty checks in the setters and the equals comparisons run on a
     * freshly built task; position starts at Integer.MAX_VALUE and isUpdated at true.
     */
    public Task(long id) {
        taskId = id;
        clientId = 0;
        addressId = 0;
        contactId = 0;
        clientName = "";
        clientPhone = "";
        clientCode = "";
        contactName = "";
        contactEmail = "";
        contactPhone = "";
        contactDni = "";
        addressName = "";
        address = "";
        cp = "";
        city = "";
        countryState = "";
        countryId = "";
        countryName = "";
        geoposition = "";
        routeId = 0;
        routeStatusHistoryId = 0;
        portfolioLite = new PortfolioLite(0);
        reportableType = REPORTABLE_TYPE_TASK;
        orders = new ArrayList<>();
        parentId = 0;
        date = 0;
        dateEnd = 0;
        internalData = "";
        userId = 0;
        departmentId = 0;
        statusId = 0;
        statusName = "";
        priority = 0;
        file = "";
        fileName = "";
        position = Integer.MAX_VALUE;
        campaignId = 0;
        this.id = "";
        culture = "";
        groupName = "";
        name = "";
        description = "";
        isUpdated = true;
        clientActiveReservation = false;
        taskForm = new TaskForm();
        listItemType = 0;
        tempParseResponses = new ArrayList<>();
        outboxObject = new OutboxObject(0);
    }

    /**
     * Copies the task; task forms and responses are duplicated
     */
    public Task(Task task) {
        // Fields not assigned below keep these defaults. For example, clientActiveReservation
        // stays false, taskForm is a new empty TaskForm and tempParseResponses is an empty list.
        this(0);//Put everything to 0
        taskId = task.taskId;
        parentId = task.parentId;
        id = task.id;
        userId = task.userId;
        ownerId = task.ownerId;
        departmentId = task.departmentId;
        clientId = task.clientId;
        contactId = task.contactId;
        routeId = task.routeId;
        routeStatusHistoryId = task.routeStatusHistoryId;
        addressId = task.addressId;
        campaignId = task.campaignId;
        statusId = task.statusId;
        taskFormId = task.taskFormId;
        countryId = task.countryId;
        isRegular = task.isRegular;
        isUpdated = task.isUpdated;
        isRecurrent = task.isRecurrent;
        sign = task.sign;
        statusName = task.statusName;
        token = task.token;
        priority = task.priority;
        file = task.file;
        fileName = task.fileName;
        addressName = task.addressName;
        address = task.address;
        cp = task.cp;
        city = task.city;
        countryState = task.countryState;
        countryName = task.countryName;
        geoposition = task.geoposition;
        position = task.position;
        contactName = task.contactName;
        clientName = task.clientName;
        contactPhone = task.contactPhone;
        contactDni = task.contactDni;
        contactEmail = task.contactEmail;
        culture = task.culture;
        groupName = task.groupName;
        name = task.name;
        description = task.description;
        date = task.date;
        dateEnd = task.dateEnd;
        internalData = task.internalData;
        latitude = task.latitude;
        longitude = task.longitude;
        // Builds new outer and inner lists and wraps each TaskForm in its copy constructor, so
        // adding or removing forms on the copy leaves the source's lists unchanged.
        taskForms = new ArrayList<>();
        for (TaskFormList taskFormList : task.getTaskForms()) {
            TaskFormList taskFormListDuplicate = new TaskFormList();
            for (TaskForm taskForm : taskFormList) {
                taskFormListDuplicate.add(new TaskForm(taskForm));
            }
            taskForms.add(taskFormListDuplicate);
        }
        // Response threads are rebuilt the same way, with each Response passed through its copy
        // constructor into a new ResponseList.
        responseThreads = new ArrayList<>();
        for (ResponseList responseThread : task.getResponseThreads()) {
            ResponseList responseThreadDuplicate = new ResponseList();
            for (Response response : responseThread) {
                responseThreadDuplicate.add(new Response(response));
            }
            responseThreads.add(responseThreadDuplicate);
        }
        reportableType = task.getReportableType();
        clientPhone = task.getClientPhone();
        clientCode = task.getClientCode();
        // portfolioLite is rebuilt through its copy constructor. orders and outboxObject below
        // keep the same references as the source task.
        portfolioLite = new PortfolioLite(task.getPortfolioLite());
        orders = task.getOrders();
        outboxObject = task.outboxObject;
    }

    @Override
    public long getReportableId() {
        return taskId;
    }

    /**
     * Prepares a task the user is creating. The given user becomes both user and owner, with
     * status to-do, priority high, position -1, date today and dateEnd today offset by
     * DATE_END_WINDOW. Location and contact text is cleared before the client, if any, refills it.
     * The name is the task string plus the client name, or the new-task string when client is
     * null. A form is then chosen from the selectable forms, and the route ids are copied or
     * zeroed.
     */
    public void setDefaultValues(Context context, int userId, ClientObject client, Route route, String geoposition, List<TaskForm> taskForms, int lastTaskFormSelectedId) {
        parentId = 0;
        this.userId = userId;
        ownerId = userId;
        statusId = STATUS_TO_DO;
        this.geoposition = geoposition;
        date = AppUtils.todayTimestamp();
        dateEnd = AppUtils.todayTimestamp(DATE_END_WINDOW);
        description = "";
        routeId = 0;
        routeStatusHistoryId = 0;
        addressName = "";
        address = "";
        city = "";
        cp = "";
        countryName = "";
        countryId = "";
        countryState = "";
        contactName = "";
        contactDni = "";
        contactEmail = "";
        priority = PRIORITY_HIGH;
        position = -1;
        // setClientValues also replaces the selectable forms with the client's list, which the
        // form choice below reads. With no client, the selectable forms are left as they were.
        if (client != null) {
            setClientValues(client);
            name = context.getString(R.string.task) + " " + client.getName();
        } else {
            clientId = 0;
            clientName = "";
            addressId = 0;
            contactId = 0;
            name = context.getString(R.string.new_task);
        }
        //Configure Task Report that will be used
        if (!getSelectableTaskForms().isEmpty()) {
            // A remembered form id is used only if it is among the selectable forms. With
            // selectable ids 7 and 12, a remembered 12 sets taskFormId to 12 and passes the second
            // form to setTaskForm at index 0. A remembered 30 matches nothing and leaves
            // taskFormId and the form unchanged.
            if (lastTaskFormSelectedId != 0) {
                for (int i = 0; i < getSelectableTaskForms().size(); i++) {
                    if (lastTaskFormSelectedId == getSelectableTaskForms().get(i).getTaskFormId()) {//Task Report defined in Client is available to be used
                        taskFormId = lastTaskFormSelectedId;
                        setTaskForm(0, getSelectableTaskForms().get(i));
                        break;
                    }
                }
            } else {
                // With no remembered id the first selectable form is taken; for ids 7 and 12 this
                // gives taskFormId 7.
                taskFormId = getSelectableTaskForms().get(0).getTaskFormId();
                setTaskForm(0, getSelectableTaskForms().get(0));
            }
        } else {
            // No selectable forms means the task carries no form id.
            taskFormId = 0;
        }
        // A null route zeroes both route ids, so no route link remains from earlier values.
        if (route != null) {
            routeId = route.getRouteId();
            routeStatusHistoryId = route.getRouteStatusHistoryId();
        } else {
            routeId = 0;
            routeStatusHistoryId = 0;
        }
    }

    /**
     * The call order decides which source wins. The main address may set contactEmail and
     * contactPhone, the main contact then overwrites contactPhone and fills email and DNI only
     * where still empty, and the client's own name, phone and email fill whatever remains empty.
     * For example, an address with an email and a contact with a different one leave contactEmail
     * holding the address email.
     */
    public void setClientValues(ClientObject client) {
        clientId = client.getId();
        clientName = client.getName();
        setClientAddressValues(client);
        setClientContactValues(client);
        //If mainContact has no contact info, replace by mainAddress or Client contact info
        if (contactName.isEmpty()) contactName = client.getName();
        if (contactPhone.isEmpty()) contactPhone = client.getTlf();
        if (contactEmail.isEmpty()) contactEmail = client.getEmail();
        // Replaces the selectable forms with the client's list, which setDefaultValues reads right
        // after this call.
        setSelectableTaskForms(client.getSelectableTaskForms());
    }

    /**
     * Copies an address chosen for the task and recomputes latitude and longitude from its
     * geoposition. countryId and countryState are not changed. contactEmail is replaced only when
     * the address email is not blank, so an address without an email keeps the current one.
     */
    public void setAddressValues(Address address) {
        addressId = address.getAddressId();
        addressName = address.getName();
        this.address = address.getAddress();
        city = address.getCity();
        cp = address.getCp();
        countryName = address.getCountry().getName();
        geoposition = address.getGeoposition();
        setLatLng();
        if (!address.getEmail().trim().isEmpty())
            contactEmail = address.getEmail();
    }

    /**
     * Contact name and phone always replace the current values. Email and DNI are filled only when
     * empty, so an email taken earlier from an address stays.
     */
    public void setContactValues(Contact contact) {
        contactId = contact.getContactId();
        contactName = contact.getName();
        contactPhone = contact.getPhone();
        if (contactEmail.isEmpty()) contactEmail = contact.getEmail();
        if (contactDni.isEmpty()) contactDni = contact.getDni();
    }

    /**
     * With a main address, copies its fields, reads countryName from its country, and lets its
     * non-blank email and phone replace the contact values. Without one, clears the location
     * fields and contactEmail but leaves contactPhone as it was. Either way the coordinates are
     * re-derived from the resulting geoposition, which gives 0,0 after clearing.
     */
    private void setClientAddressValues(ClientObject client) {
        Address mainAddress = client.getMainAddress();
        if (mainAddress != null) {
            LogCp.d(LOG_TAG, "Setting Client " + client.getName() + " main address info");
            addressId = mainAddress.getAddressId();
            addressName = mainAddress.getName();
            address = mainAddress.getAddress();
            city = mainAddress.getCity();
            cp = mainAddress.getCp();
            countryName = mainAddress.getCountry().getName();
            geoposition = mainAddress.getGeoposition();
            if (!mainAddress.getEmail().trim().isEmpty()) {
                contactEmail = mainAddress.getEmail();
            }
            if (!mainAddress.getPhone().trim().isEmpty()) {
                contactPhone = mainAddress.getPhone();
            }
        } else {
            LogCp.w(LOG_TAG, "Client " + client.getName() + " has no main address");
            addressId = 0;
            addressName = "";
            address = "";
            city = "";
            cp = "";
            countryName = "";
            geoposition = "";
            countryId = "";
            countryState = "";
            contactEmail = "";
        }
        setLatLng();
    }

    /**
     * Without a main contact only contactId is reset to 0. Name, phone, email and DNI keep their
     * earlier values, which setClientValues may then fill from the client.
     */
    private void setClientContactValues(ClientObject client) {
        Contact mainContact = client.getMainContact();
        if (mainContact != null) {
            LogCp.d(LOG_TAG, "Setting Client " + client.getName() + " main contact info");
            contactId = mainContact.getContactId();
            contactName = mainContact.getName();
            contactPhone = mainContact.getPhone();
            if (contactEmail.isEmpty()) contactEmail = mainContact.getEmail();
            if (contactDni.isEmpty()) contactDni = mainContact.getDni();
        } else {
            LogCp.w(LOG_TAG, "Client " + client.getName() + " has no main contact");
            contactId = 0;
        }
    }

    /**
     * Clears only the address text and country fields. addressId, addressName, geoposition and the
     * coordinates are kept.
     */
    public void clearAddress() {
        address = "";
        city = "";
        cp = "";
        countryName = "";
        countryId = "";
        countryState = "";
    }

    /**
     * Joins the two address lines with ", " when both have text, so "Main St 1" and "Floor 2" give
     * "Main St 1, Floor 2"; otherwise it keeps whichever line is non-empty. CountryConstants turns
     * the country code into a numeric id, stored as its decimal string. Coordinates, geoposition
     * and addressId are not changed. Both address strings must be non-null because isEmpty is
     * called on them.
     */
    public void setAddressValues(String address, String address2, String city, String cp, String countryName, String countryCode, String state) {
        if (!address.isEmpty() && !address2.isEmpty()) {
            this.address = address + ", " + address2;
        } else if (!address.isEmpty() && address2.isEmpty()) {
            this.address = address;
        } else if (address.isEmpty() && !address2.isEmpty()) {
            this.address = address2;
        } else {
            this.address = "";
        }
        this.city = city;
        this.cp = cp;
        this.countryName = countryName;
        countryId = String.valueOf(CountryConstants.getCountryId(countryCode));
        this.countryState = state;
    }

    /**
     * Returns real coordinates only when both latitude and longitude are non-zero. Otherwise it
     * logs a warning and returns 0,0.
     */
    @Override
    public LatLng getLatLng() {
        if (latitude != 0 && longitude != 0) {
            return new LatLng(latitude, longitude);
        } else {
            LogCp.w(LOG_TAG, "Task " + address + " does not have coords");
            return new LatLng(0, 0);
        }
    }

    /**
     * Completes a task after Gson has filled its fields. It derives the coordinates from
     * geoposition and hands the parsed form and response list to the inherited setters at index 0.
     */
    public void parseTaskPostProcess() {
        setLatLng();
        setTaskForm(0, taskForm);
        setResponses(0, tempParseResponses);
    }

    /**
     * Splits geoposition on commas and parses the first two trimmed parts as latitude and
     * longitude, so "41.38, 2.17" gives 41.38 and 2.17. Text without a comma throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException. An
     * empty geoposition gives 0,0.
     */
    @Override
    public void setLatLng() {
        if (!geoposition.isEmpty()) {
            String[] latlng = geoposition.split(",");
            latitude = Double.parseDouble(latlng[0].trim());
            longitude = Double.parseDouble(latlng[1].trim());
        } else {
            latitude = 0;
            longitude = 0;
        }
    }

    /**
     * Clears the text and both coordinates together, so hasLatLng becomes false and getLatLng
     * returns 0,0.
     */
    public void resetGeopositionValues() {
        LogCp.d(LOG_TAG, "reseting geoposition values...");
        geoposition = "";
        latitude = 0;
        longitude = 0;
    }

    /**
     * Compares each axis separately within 0.001 degrees. Latitude 41.3855 against 41.3860 differs
     * by 0.0005 and matches, while 41.3855 against 41.3870 differs by 0.0015 and does not.
     */
    public boolean isSamePosition(LatLng latLng) {
        return (Math.abs(latLng.latitude - latitude) < 0.001 && Math.abs(latLng.longitude - longitude) < 0.001);
    }

    public boolean hasLatLng() {
        return latitude != 0 || longitude != 0;
    }

    /**
     * Writes into the existing portfolioLite, so isPortfolioTask turns true once a portfolio with
     * a non-zero id is set.
     */
    public void setPortfolioValues(Portfolio portfolio) {
        portfolioLite.setId(portfolio.getId());
        portfolioLite.setName(portfolio.getName());
        portfolioLite.setActive(portfolio.getActive());
        portfolioLite.setVisitedContents(portfolio.getVisitedContents());
    }

    /**
     * The constructor default PortfolioLite(0) makes this false.
     */
    public boolean isPortfolioTask() {
        return portfolioLite.getCpObjectId() != 0;
    }

    /**
     * Maps each priority code to its colour resource. An unknown code, including the constructor
     * default 0, logs an error and uses the unknown-priority colour.
     */
    public int getPriorityColor(Context context) {
        switch (priority) {
            case PRIORITY_HIGH: {
                return context.getResources().getColor(R.color.priority_high_color);
            }
            case PRIORITY_MEDIUM: {
                return context.getResources().getColor(R.color.priority_medium_color);
            }
            case PRIORITY_LOW: {
                return context.getResources().getColor(R.color.priority_low_color);
            }
            default:
                LogCp.e(LOG_TAG, "Task priority unknown: " + priority);
                return context.getResources().getColor(R.color.priority_unknown_color);
        }
    }

    /**
     * Unknown priority codes, including 0, fall back to the medium icon without logging.
     */
    public Drawable getPriorityIcon(Context context) {
        switch (priority) {
            case PRIORITY_HIGH: {
                return context.getResources().getDrawable(R.drawable.ic_high_priority);
            }
            case PRIORITY_MEDIUM: {
                return context.getResources().getDrawable(R.drawable.ic_medium_priority);
            }
            case PRIORITY_LOW: {
                return context.getResources().getDrawable(R.drawable.ic_low_priority);
            }
            default:
                return context.getResources().getDrawable(R.drawable.ic_medium_priority);
        }
    }

    /**
     * Unknown status codes, including the constructor default 0, show the reported icon.
     */
    public Drawable getStatusIcon(Context context) {
        switch (statusId) {
            case STATUS_TO_DO: {
                return context.getResources().getDrawable(R.drawable.ic_tasks_status_to_do);
            }
            case STATUS_IN_PROGRESS: {
                return context.getResources().getDrawable(R.drawable.ic_tasks_status_in_progress);
            }
            case STATUS_GOING: {
                return context.getResources().getDrawable(R.drawable.ic_tasks_status_going);
            }
            case STATUS_REPORTED: {
                return context.getResources().getDrawable(R.drawable.ic_tasks_status_reported);
            }
            case STATUS_CLOSED: {
                return context.getResources().getDrawable(R.drawable.ic_tasks_status_closed);
            }
            default:
                return context.getResources().getDrawable(R.drawable.ic_tasks_status_reported);
        }
    }

    /**
     * Unknown status codes log an error and return the unknown-status colour.
     */
    public int getStatusColor(Context context) {
        switch (statusId) {
            case STATUS_TO_DO: {
                return context.getResources().getColor(R.color.task_status_to_do_color);
            }
            case STATUS_IN_PROGRESS: {
                return context.getResources().getColor(R.color.task_status_in_progress_color);
            }
            case STATUS_GOING: {
                return context.getResources().getColor(R.color.task_status_going_color);
            }
            case STATUS_REPORTED: {
                return context.getResources().getColor(R.color.task_status_reported_color);
            }
            case STATUS_CLOSED: {
                return context.getResources().getColor(R.color.task_status_closed_color);
            }
            default:
                LogCp.e(LOG_TAG, "Task status unknown: " + statusId);
                return context.getResources().getColor(R.color.task_status_unknown_color);
        }
    }

    /**
     * Unknown priority codes log an error and give an empty label.
     */
    public String getPriorityString(Context context) {
        switch (priority) {
            case PRIORITY_HIGH: {
                return context.getString(R.string.high);
            }
            case PRIORITY_MEDIUM: {
                return context.getString(R.string.medium);
            }
            case PRIORITY_LOW: {
                return context.getString(R.string.low);
            }
            default:
                LogCp.e(LOG_TAG, "Task priority unknown: " + priority);
                return "";
        }
    }

    /**
     * User type codes read by getTypeClasses, followed by the type class labels it adds.
     */
    public static final int COMERCIAL = 0;
    public static final int TECNIC = 1;
    public static final String COMERCIAL_VISITA = "Visita";
    public static final String COMERCIAL_LLAMADA = "Llamada";
    public static final String TECNIC_NASCENCIA = "Nascencia";
    public static final String TECNIC_SEGUIMIENTO = "Seguimiento";
    public static final String TECNIC_COSECHA = "Cosecha";
    public static final String TECNIC_OTROS = "Otros";
    public static final String TEST = "Ensayo";

    /**
     * Appends to the caller's list and returns that same list, so calling it twice with one list
     * repeats the entries. Type 0 adds the two commercial labels, type 1 the four technical
     * labels, and any other value all six.
     */
    public List<String> getTypeClasses(List<String> taskTypeClasses, int userType) {
        switch (userType) {
            case COMERCIAL: {
                taskTypeClasses.addAll(Arrays.asList(COMERCIAL_VISITA, COMERCIAL_LLAMADA));
                break;
            }
            case TECNIC: {
                taskTypeClasses.addAll(Arrays.asList(TECNIC_NASCENCIA, TECNIC_SEGUIMIENTO, TECNIC_COSECHA, TECNIC_OTROS));
                break;
            }
            default: {
                taskTypeClasses.addAll(Arrays.asList(COMERCIAL_VISITA, COMERCIAL_LLAMADA, TECNIC_NASCENCIA, TECNIC_SEGUIMIENTO, TECNIC_COSECHA, TECNIC_OTROS));
            }
        }
        return taskTypeClasses;
    }

    /**
     * The result comes only from the start_task_directly boolean resource, so it is the same for
     * every task.
     */
    public boolean shouldBeStartedDirectly(MyActivity activity, List<TaskForm> taskForms){
        return (activity.getResources().getBoolean(R.bool.start_task_directly));
    }

    /**
     * Recurrent tasks get the report label while to-do or in-progress. Otherwise to-do gives start
     * and in-progress gives continue. Reported or closed give see, and any other status, including
     * going, gives report.
     */
    public String getStartTaskText(MyActivity activity) {
        switch (getStatusId()) {
            case STATUS_TO_DO: {
                return ((isRecurrent()) ? activity.getString(R.string.tasks_report) : activity.getString(R.string.tasks_start));
            }
            case STATUS_IN_PROGRESS: {
                return ((isRecurrent()) ? activity.getString(R.string.tasks_report) : activity.getString(R.string.tasks_continued));
            }
            case STATUS_CLOSED:
            case STATUS_REPORTED: {
                return activity.getString(R.string.tasks_see);
            }
            default: {
                return activity.getString(R.string.tasks_report);
            }
        }
    }

    /**
     * Returns true only when all three hold: the activity's user is the owner, the status is
     * to-do, in-progress or going, and the task is not the activity's active task by taskId.
     */
    @Override
    public boolean canBeDeleted(MyActivity activity) {
        return !(activity.getUserID() != ownerId
                || (statusId != STATUS_TO_DO && statusId != STATUS_IN_PROGRESS && statusId != STATUS_GOING)
                || (activity.isActiveTask() && activity.getActiveTask().getTaskId() == taskId));
    }

    /**
     * Stricter on status than deletion: only to-do and in-progress tasks can be edited, and only
     * by their owner.
     */
    @Override
    public boolean canBeEdited(int userId) {
        return !(userId != ownerId || (statusId != STATUS_TO_DO && statusId != STATUS_IN_PROGRESS));
    }

    /**
     * Allows the same three states as deletion but does not check the owner or the active task.
     */
    public boolean canBeDragged() {
        return statusId == STATUS_TO_DO || statusId == STATUS_IN_PROGRESS || statusId == STATUS_GOING;
    }

    /**
     * Compares the assigned user with the owner; setDefaultValues sets both to the creating user.
     */
    public boolean userIsOwner(){
        return (userId == ownerId);
    }

    /**
     * The checks run in order. A recurrent task returns false even if isRegular is also set, and a
     * regular task returns true. Otherwise the answer is whether any response thread exists.
     */
    public boolean areResponsesRemovable() {
        if (isRecurrent()) {
            LogCp.d(LOG_TAG, "Task is recurrent, deleting responses can not be controlled from here");
            return false;
        } else if (isRegular) {
            LogCp.d(LOG_TAG, "Task is regular, responses can be deleted");
            return true;
        } else if (!responseThreads.isEmpty()) {
            LogCp.d(LOG_TAG, "Task is not updated, response can be deleted");
            return true;
        } else
            return false;
    }

    public boolean isToDo() {
        return (statusId == STATUS_TO_DO);
    }

    public boolean isInProgress() {
        return (statusId == STATUS_IN_PROGRESS);
    }

    public boolean isGoing() {
        return (statusId == STATUS_GOING);
    }

    public boolean isReportedOrClosed() {
        return (statusId == STATUS_REPORTED || statusId == STATUS_CLOSED);
    }

    /**
     * Needs a route whose form has fields. It is then true when this task uses that same form id
     * and is to-do, in-progress or going.
     */
    public boolean isQuickReportable(Route route) {
        if (route == null || route.getTaskForm() == null || route.getTaskForm().getFields().isEmpty()) {
            LogCp.d(LOG_TAG, "route or route TaskForm is null or fields are empty");
            return false;
        }
        return (taskFormId == route.getTaskForm().getTaskFormId()
                && (isInProgress() || isToDo() || isGoing()));
    }

    /**
     * When the new start passes the current end, dateEnd is recomputed from the new date with
     * AppUtils.updateTimestamp and DATE_END_WINDOW. An earlier or equal date leaves dateEnd alone.
     */
    public void updateDate(long newDate) {
        date = newDate;
        if (date > dateEnd) dateEnd = AppUtils.updateTimestamp(date, DATE_END_WINDOW);
    }

    /**
     * Mirror of updateDate: an end before the current start moves date to updateTimestamp of the
     * new end with the negated window.
     */
    public void updateDateEnd(long newDateEnd) {
        dateEnd = newDateEnd;
        if (dateEnd < date) date = AppUtils.updateTimestamp(dateEnd, -DATE_END_WINDOW);
    }

    /**
     * Compares scalar and text fields one by one, returning false at the first difference and
     * logging both values at debug level. A null or non-Task argument also returns false. The
     * portfolio is compared by id, name, active flag and visited contents. clientCode, orders, the
     * outbox entry, task forms and responses are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Task)) {
            LogCp.d(LOG_TAG, "equals failed: object to compare is not a Task: " + (obj == null ? "null" : obj.getClass().toString()));
            return false;
        }
        if (taskId != ((Task) obj).taskId) {
            LogCp.d(LOG_TAG, "taskId " + taskId + " not equals to " + ((Task) obj).taskId);
            return false;
        }
        if (parentId != ((Task) obj).parentId) {
            LogCp.d(LOG_TAG, "parentId " + parentId + " not equals to " + ((Task) obj).parentId);
            return false;
        }
        // Text fields are compared by calling equals on this task's value, so each one must be
        // non-null here.
        if (!id.equals(((Task) obj).id)) {
            LogCp.d(LOG_TAG, "id " + id + " not equals to " + ((Task) obj).id);
            return false;
        }
        if (userId != ((Task) obj).userId) {
            LogCp.d(LOG_TAG, "userId " + userId + " not equals to " + ((Task) obj).userId);
            return false;
        }
        if (clientId != ((Task) obj).clientId) {
            LogCp.d(LOG_TAG, "clientId " + clientId + " not equals to " + ((Task) obj).clientId);
            return false;
        }
        if (addressId != ((Task) obj).addressId) {
            LogCp.d(LOG_TAG, "addressId " + addressId + " not equals to " + ((Task) obj).addressId);
            return false;
        }
        if (contactId != ((Task) obj).contactId) {
            LogCp.d(LOG_TAG, "contactId " + contactId + " not equals to " + ((Task) obj).contactId);
            return false;
        }
        if (routeId != ((Task) obj).routeId) {
            LogCp.d(LOG_TAG, "routeId " + routeId + " not equals to " + ((Task) obj).routeId);
            return false;
        }
        if (routeStatusHistoryId != ((Task) obj).routeStatusHistoryId) {
            LogCp.d(LOG_TAG, "routeStatusHistoryId " + routeStatusHistoryId + " not equals to " + ((Task) obj).routeStatusHistoryId);
            return false;
        }
        if (ownerId != ((Task) obj).ownerId) {
            LogCp.d(LOG_TAG, "ownerId " + ownerId + " not equals to " + ((Task) obj).ownerId);
            return false;
        }
        if (departmentId != ((Task) obj).departmentId) {
            LogCp.d(LOG_TAG, "departmentId " + departmentId + " not equals to " + ((Task) obj).departmentId);
            return false;
        }
        if (campaignId != ((Task) obj).campaignId) {
            LogCp.d(LOG_TAG, "campaignId " + campaignId + " not equals to " + ((Task) obj).campaignId);
            return false;
        }
        if (statusId != ((Task) obj).statusId) {
            LogCp.d(LOG_TAG, "statusId " + statusId + " not equals to " + ((Task) obj).statusId);
            return false;
        }
        if (taskFormId != ((Task) obj).taskFormId) {
            LogCp.d(LOG_TAG, "taskFormId " + taskFormId + " not equals to " + ((Task) obj).taskFormId);
            return false;
        }
        if (!countryId.equals(((Task) obj).countryId)) {
            LogCp.d(LOG_TAG, "countryId " + countryId + " not equals to " + ((Task) obj).countryId);
            return false;
        }
        if (isRegular != ((Task) obj).isRegular) {
            LogCp.d(LOG_TAG, "isRegular " + isRegular + " not equals to " + ((Task) obj).isRegular);
            return false;
        }
        if (isUpdated != ((Task) obj).isUpdated) {
            LogCp.d(LOG_TAG, "isUpdated " + isUpdated + " not equals to " + ((Task) obj).isUpdated);
            return false;
        }
        if (isRecurrent != ((Task) obj).isRecurrent) {
            LogCp.d(LOG_TAG, "isRecurrent " + isRecurrent + " not equals to " + ((Task) obj).isRecurrent);
            return false;
        }
        if (sign != ((Task) obj).sign) {
            LogCp.d(LOG_TAG, "sign " + sign + " not equals to " + ((Task) obj).sign);
            return false;
        }
        if (!statusName.equals(((Task) obj).statusName)) {
            LogCp.d(LOG_TAG, "statusName " + statusName + " not equals to " + ((Task) obj).statusName);
            return false;
        }
        if (!token.equals(((Task) obj).token)) {
            LogCp.d(LOG_TAG, "token " + token + " not equals to " + ((Task) obj).token);
            return false;
        }
        if (priority != ((Task) obj).priority) {
            LogCp.d(LOG_TAG, "priority " + priority + " not equals to " + ((Task) obj).priority);
            return false;
        }
        if (!file.equals(((Task) obj).file)) {
            LogCp.d(LOG_TAG, "file " + file + " not equals to " + ((Task) obj).file);
            return false;
        }
        if (!fileName.equals(((Task) obj).fileName)) {
            LogCp.d(LOG_TAG, "fileName " + fileName + " not equals to " + ((Task) obj).fileName);
            return false;
        }
        if (!addressName.equals(((Task) obj).addressName)) {
            LogCp.d(LOG_TAG, "addressName " + addressName + " not equals to " + ((Task) obj).addressName);
            return false;
        }
        if (!address.equals(((Task) obj).address)) {
            LogCp.d(LOG_TAG, "address " + address + " not equals to " + ((Task) obj).address);
            return false;
        }
        if (!cp.equals(((Task) obj).cp)) {
            LogCp.d(LOG_TAG, "cp " + cp + " not equals to " + ((Task) obj).cp);
            return false;
        }
        if (!city.equals(((Task) obj).city)) {
            LogCp.d(LOG_TAG, "city " + city + " not equals to " + ((Task) obj).city);
            return false;
        }
        if (!countryState.equals(((Task) obj).countryState)) {
            LogCp.d(LOG_TAG, "countryState " + countryState + " not equals to " + ((Task) obj).countryState);
            return false;
        }
        if (!countryName.equals(((Task) obj).countryName)) {
            LogCp.d(LOG_TAG, "countryName " + countryName + " not equals to " + ((Task) obj).countryName);
            return false;
        }
        if (!geoposition.equals(((Task) obj).geoposition)) {
            LogCp.d(LOG_TAG, "geoposition " + geoposition + " not equals to " + ((Task) obj).geoposition);
            return false;
        }
        if (position != ((Task) obj).position) {
            LogCp.d(LOG_TAG, "position " + position + " not equals to " + ((Task) obj).position);
            return false;
        }
        if (!contactName.equals(((Task) obj).contactName)) {
            LogCp.d(LOG_TAG, "contactName " + contactName + " not equals to " + ((Task) obj).contactName);
            return false;
        }
        if (!clientName.equals(((Task) obj).clientName)) {
            LogCp.d(LOG_TAG, "clientName " + clientName + " not equals to " + ((Task) obj).clientName);
            return false;
        }
        if (!contactPhone.equals(((Task) obj).contactPhone)) {
            LogCp.d(LOG_TAG, "contactPhone " + contactPhone + " not equals to " + ((Task) obj).contactPhone);
            return false;
        }
        if (!contactDni.equals(((Task) obj).contactDni)) {
            LogCp.d(LOG_TAG, "contactDni " + contactDni + " not equals to " + ((Task) obj).contactDni);
            return false;
        }
        if (!contactEmail.equals(((Task) obj).contactEmail)) {
            LogCp.d(LOG_TAG, "contactEmail " + contactEmail + " not equals to " + ((Task) obj).contactEmail);
            return false;
        }
        if (!culture.equals(((Task) obj).culture)) {
            LogCp.d(LOG_TAG, "culture " + culture + " not equals to " + ((Task) obj).culture);
            return false;
        }
        if (!groupName.equals(((Task) obj).groupName)) {
            LogCp.d(LOG_TAG, "groupName " + groupName + " not equals to " + ((Task) obj).groupName);
            return false;
        }
        if (!name.equals(((Task) obj).name)) {
            LogCp.d(LOG_TAG, "name " + name + " not equals to " + ((Task) obj).name);
            return false;
        }
        if (!description.equals(((Task) obj).description)) {
            LogCp.d(LOG_TAG, "description " + description + " not equals to " + ((Task) obj).description);
            return false;
        }
        if (date != ((Task) obj).date) {
            LogCp.d(LOG_TAG, "date " + date + " not equals to " + ((Task) obj).date);
            return false;
        }
        if (dateEnd != ((Task) obj).dateEnd) {
            LogCp.d(LOG_TAG, "dateEnd " + dateEnd + " not equals to " + ((Task) obj).dateEnd);
            return false;
        }
        if (!internalData.equals(((Task) obj).internalData)) {
            LogCp.d(LOG_TAG, "internalData " + internalData + " not equals to " + ((Task) obj).internalData);
            return false;
        }
        // Coordinates are compared exactly, without the 0.001 tolerance of isSamePosition.
        if (latitude != ((Task) obj).latitude) {
            LogCp.d(LOG_TAG, "latitude " + latitude + " not equals to " + ((Task) obj).latitude);
            return false;
        }
        if (longitude != ((Task) obj).longitude) {
            LogCp.d(LOG_TAG, "longitude " + longitude + " not equals to " + ((Task) obj).longitude);
            return false;
        }
        if (reportableType != ((Task) obj).reportableType) {
            LogCp.d(LOG_TAG, "reportableType " + reportableType + " not equals to " + ((Task) obj).reportableType);
            return false;
        }
        if (!clientPhone.equals(((Task) obj).clientPhone)) {
            LogCp.d(LOG_TAG, "clientPhone " + clientPhone + " not equals to " + ((Task) obj).clientPhone);
            return false;
        }
        if (portfolioLite.getCpObjectId() != ((Task) obj).getPortfolioLite().getCpObjectId()) {
            LogCp.d(LOG_TAG, "portfolio Id " + portfolioLite.getCpObjectId() + " not equals to " + ((Task) obj).portfolioLite.getCpObjectId());
            return false;
        }
        if (!portfolioLite.getName().equals(((Task) obj).portfolioLite.getName())) {
            LogCp.d(LOG_TAG, "portfolio Name " + portfolioLite.getName() + " not equals to " + ((Task) obj).portfolioLite.getName());
            return false;
        }
        if (portfolioLite.getActive() != ((Task) obj).portfolioLite.getActive()) {
            LogCp.d(LOG_TAG, "portfolio Active " + portfolioLite.getActive() + " not equals to " + ((Task) obj).portfolioLite.getActive());
            return false;
        }
        if (!portfolioLite.getVisitedContents().equals(((Task) obj).portfolioLite.getVisitedContents())) {
            LogCp.d(LOG_TAG, "portfolio VisitedContents " + portfolioLite.getVisitedContents() + " not equals to " + ((Task) obj).portfolioLite.getVisitedContents());
            return false;
        }
        return true;
    }

    /**
     * Overwrites this task in place with another task's field values, keeping this object and its
     * portfolioLite instance so existing references see the new data. Task forms, responses,
     * orders, taskForm and clientActiveReservation are left as they were. outboxObject becomes the
     * same reference as the source's.
     */
    public void update(Task task) {
        taskId = task.taskId;
        parentId = task.parentId;
        id = task.id;
        userId = task.userId;
        ownerId = task.ownerId;
        departmentId = task.departmentId;
        clientId = task.clientId;
        addressId = task.addressId;
        contactId = task.contactId;
        routeId = task.routeId;
        routeStatusHistoryId = task.routeStatusHistoryId;
        campaignId = task.campaignId;
        statusId = task.statusId;
        taskFormId = task.taskFormId;
        countryId = task.countryId;
        isRegular = task.isRegular;
        isUpdated = task.isUpdated;
        isRecurrent = task.isRecurrent;
        sign = task.sign;
        statusName = task.statusName;
        token = task.token;
        priority = task.priority;
        file = task.file;
        fileName = task.fileName;
        addressName = task.addressName;
        address = task.address;
        cp = task.cp;
        city = task.city;
        countryState = task.countryState;
        countryName = task.countryName;
        geoposition = task.geoposition;
        position = task.position;
        contactName = task.contactName;
        clientName = task.clientName;
        contactPhone = task.contactPhone;
        contactDni = task.contactDni;
        contactEmail = task.contactEmail;
        culture = task.culture;
        groupName = task.groupName;
        name = task.name;
        description = task.description;
        date = task.date;
        dateEnd = task.dateEnd;
        internalData = task.internalData;
        latitude = task.latitude;
        longitude = task.longitude;
        reportableType = task.reportableType;
        clientPhone = task.clientPhone;
        clientCode = task.clientCode;
        // Portfolio values go into the existing portfolioLite, not a new instance.
        portfolioLite.setId(task.portfolioLite.getCpObjectId());
        portfolioLite.setName(task.portfolioLite.getName());
        portfolioLite.setActive(task.portfolioLite.getActive());
        portfolioLite.setVisitedContents(task.portfolioLite.getVisitedContents());
        outboxObject = task.outboxObject;
    }

    public boolean isAssignedToClient() {
        return clientId != 0;
    }

    /**
     * Always returns a new ClientObject. Only a task with a non-zero clientId copies its id and
     * name into it; otherwise the object keeps ClientObject's defaults.
     */
    public ClientObject getAssignedClientObject() {
        ClientObject client = new ClientObject();
        if (isAssignedToClient()) {
            client.setId(clientId);
            client.setName(clientName);
        }
        return client;
    }

    //Getters & Setters
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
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

    public void setRouteStatusHistoryId(long routeStatusHistoryId) {
        this.routeStatusHistoryId = routeStatusHistoryId;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getInternalData() {
        return internalData;
    }

    public void setInternalData(String internalData) {
        this.internalData = internalData;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String address_name) {
        this.addressName = address_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryState() {
        return countryState;
    }

    public void setCountryState(String countryState) {
        this.countryState = countryState;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String country_name) {
        this.countryName = country_name;
    }

    public String getGeoposition() {
        return geoposition;
    }

    /**
     * Does not refresh latitude and longitude; setLatLng has to run afterwards for them to match
     * the new text.
     */
    public void setGeoposition(String geoposition) {
        this.geoposition = geoposition;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String name) {
        this.contactName = name;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactDni() {
        return contactDni;
    }

    public void setContactDni(String contactDni) {
        this.contactDni = contactDni;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public String getCulture() {
        return culture;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public long getDate() {
        return date;
    }

    /**
     * Raw setter: unlike updateDate it never adjusts dateEnd.
     */
    public void setDate(long date) {
        this.date = date;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    /**
     * Raw setter: unlike updateDateEnd it never adjusts date.
     */
    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets only the coordinate; the geoposition text is not updated.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public PortfolioLite getPortfolioLite() {
        return portfolioLite;
    }

    public List<Order> getOrders() {
        return orders;
    }

    /**
     * Stores the given list itself. The order checks below iterate it, so it must be non-null.
     */
    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public OutboxObject getOutboxObject() {
        return outboxObject;
    }

    public void setOutboxObject(OutboxObject outboxObject) {
        this.outboxObject = outboxObject;
    }

    /**
     * An entry with id 0, such as the constructor default, counts as none.
     */
    public boolean hasOutboxObject(){
        return outboxObject.getId() != 0;
    }

    public boolean isClientActiveReservation() {
        return clientActiveReservation;
    }

    public void setClientActiveReservation(boolean clientActiveReservation) {
        this.clientActiveReservation = clientActiveReservation;
    }

    public TaskForm getTaskForm() {
        return taskForm;
    }

    public void setTaskForm(TaskForm taskForm) {
        this.taskForm = taskForm;
    }

    /**
     * Returns the same value as getReportableId.
     */
    @Override
    public long getCpObjectId() {
        return taskId;
    }

    /**
     * Returns true as soon as any order has a status other than Order.STATUS_PENDING. Returns
     * false for an empty list or when every order is pending.
     */
    public boolean hasNoPendingOrder() {
        for (Order order : orders) {
            if (order.getStatusId() != Order.STATUS_PENDING) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any order has acceptance id 1; an empty list gives false.
     */
    public boolean hasAcceptedOrder() {
        for (Order order : orders) {
            if (order.getAcceptanceId() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any order has acceptance id 2; an empty list gives false.
     */
    public boolean hasDeniedOrder() {
        for (Order order : orders) {
            if (order.getAcceptanceId() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the first form of the first list in the inherited taskForms and needs its id
     * above 0. An empty outer or inner list gives false.
     */
    public boolean hasTaskForm() {
        return !taskForms.isEmpty() && !taskForms.get(0).isEmpty() && taskForms.get(0).get(0).getTaskFormId() > 0;
    }

    /**
     * Key names this reportable type supplies for its id, token and status history, overriding the
     * superclass versions.
     */
    @Override
    public String getReportableIdTag() {
        return "task_id";
    }

    @Override
    public String getReportableTokenTag() {
        return "task_token";
    }

    @Override
    public String getStatusHistoryTag() {
        return "task_status_history_id";
    }
}

/*
 * Describes a decision as a type string plus a value and a task form id, with predicates that
 * compare the type against fixed action names.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Decision implements Serializable {
    /**
     * Each constant is the exact, case-sensitive text compared with type; the default empty type
     * matches none, so every predicate starts false.
     */
    public static final String NO_DECISION_ACTION = "NO_DECISION_ACTION";
    public static final String NEW_ORDER = "NEW_ORDER";
    public static final String GO_TO_HOME_CATALOG = "GotoHomeCatalog";
    public static final String STATUS_TO_IN_PROGRESS = "STATUS_TO_IN_PROGRESS";
    public static final String STATUS_TO_REPORTED = "STATUS_TO_REPORTED";
    public static final String NEW_TASK = "CreateNewTask";
    public static final String NEW_TASK_TO_USER = "CreateNewTaskAndAssign";

    /**
     * These defaults keep the fields non-null and zero when the JSON lacks them.
     */
    private String type = "";
    private String value = "";
    @SerializedName("task_form_id")
    private long taskFormId = 0;

    public Decision() {
    }

    /**
     * True for exactly three types: NEW_ORDER, STATUS_TO_IN_PROGRESS and STATUS_TO_REPORTED; a
     * type such as "CreateNewTask" gives false.
     */
    public boolean isQuickReportable() {
        return (type.equals(Decision.NEW_ORDER)) || (type.equals(Decision.STATUS_TO_IN_PROGRESS)) || (type.equals(Decision.STATUS_TO_REPORTED));
    }

    public boolean isNewOrderType() {
        return type.equals(Decision.NEW_ORDER);
    }

    public boolean isGoToHomeCatalogType() {
        return type.equals(Decision.GO_TO_HOME_CATALOG);
    }

    public boolean isNewTaskType() {
        return type.equals(Decision.NEW_TASK);
    }

    public boolean isNewTaskToUserType() {
        return type.equals(Decision.NEW_TASK_TO_USER);
    }

    public boolean isStatusToInProgressType() {
        return type.equals(Decision.STATUS_TO_IN_PROGRESS);
    }

    public boolean isStatusToReportedType() {
        return type.equals(Decision.STATUS_TO_REPORTED);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getTaskFormId() {
        return taskFormId;
    }

    public void setTaskFormId(long taskFormId) {
        this.taskFormId = taskFormId;
    }
}

/*
 * Base object for items that collect form responses, holding per-position lists of task forms and
 * a list of response threads indexed by the same positions. Slots are filled through setTaskForm,
 * addTaskForm, setResponses and addResponse, and read back through getTaskForms, getTaskForm and
 * getTaskFormId, which fall back to an empty list, null or 0 when a slot is empty. Adding any form
 * that needs a signature turns the sign flag on. The reportable type tells task from client, and
 * the id and tag methods return fixed defaults at this level.
 */
package com.brasarex.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CpReportableObject extends BrasaRexObject {
    /**
     * Values held in reportableType; the constructor's 0 matches neither, so both type checks
     * return false until a value arrives.
     */
    protected static final int REPORTABLE_TYPE_TASK = 1;
    protected static final int REPORTABLE_TYPE_CLIENT = 2;
    protected String token;
    protected List<TaskFormList> taskForms;
    protected List<ResponseList> responseThreads;
    protected boolean sign;
    @SerializedName("task_form_id")
    protected int taskFormId;
    @SerializedName("regular")
    protected boolean isRegular;
    @SerializedName("is_recurrent")
    protected boolean isRecurrent;
    protected int reportableType;
    @SerializedName("task_taskforms")
    private List<TaskForm> selectableTaskForms;

    public CpReportableObject() {
        token = "";
        taskForms = new ArrayList<>();
        responseThreads = new ArrayList<>();
        sign = false;
        taskFormId = 0;
        isRegular = false;
        isRecurrent = false;
        reportableType = 0;
        this.selectableTaskForms = new ArrayList<>();
    }

    public boolean isReportableTask() {
        return this.reportableType == REPORTABLE_TYPE_TASK;
    }

    public boolean isReportableClient() {
        return this.reportableType == REPORTABLE_TYPE_CLIENT;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<TaskFormList> getTaskForms() {
        return taskForms;
    }

    public void setTaskForms(List<TaskFormList> taskForms) {
        this.taskForms = taskForms;
    }

    public boolean isRegular() {
        return isRegular;
    }

    public void setRegular(boolean regular) {
        isRegular = regular;
    }

    public boolean isRecurrent() {
        return isRecurrent;
    }

    public void setRecurrent(boolean recurrent) {
        isRecurrent = recurrent;
    }

    public List<ResponseList> getResponseThreads() {
        return responseThreads;
    }

    public void setResponseThreads(List<ResponseList> responseThreads) {
        this.responseThreads = responseThreads;
    }

    public void addResponsesList(ResponseList resp) {
        responseThreads.add(resp);
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public int getTaskFormId() {
        return taskFormId;
    }

    /**
     * When the task form list is not empty the position must be below its size, because
     * getTaskForms reads the slot directly.
     */
    public int getTaskFormId(int position) {
        if (!getTaskForms(position).isEmpty()) {
            return getTaskForms(position).get(0).getTaskFormId();
        }
        return 0;
    }

    public void setTaskFormId(int taskFormId) {
        this.taskFormId = taskFormId;
    }

    public int getReportableType() {
        return reportableType;
    }

    /**
     * Replaces the slot's responses with the given ones. A slot is created only when the thread
     * list is empty, and then the position must be 0 for the insert to succeed; otherwise the slot
     * must already exist.
     */
    public void setResponses(int taskFormPosition, List<Response> responses) {
        if (responseThreads.isEmpty() || responseThreads.get(taskFormPosition) == null) {
            responseThreads.add(taskFormPosition, new ResponseList());
        }
        responseThreads.get(taskFormPosition).clear();
        for (final Response r : responses) {
            responseThreads.get(taskFormPosition).add(r);
        }
    }

    /**
     * Appends one response, creating the slot under the same rule as setResponses.
     */
    public void addResponse(int taskFormPosition, Response r) {
        if (responseThreads.isEmpty() || responseThreads.get(taskFormPosition) == null) {
            responseThreads.add(taskFormPosition, new ResponseList());
        }
        responseThreads.get(taskFormPosition).add(r);
    }

    public long getReportableId() {
        return 0;
    }

    /**
     * An empty list or a null slot gives a new empty TaskFormList that is not stored, so adding to
     * it changes nothing here.
     */
    public TaskFormList getTaskForms(int position) {
        if (!taskForms.isEmpty() && taskForms.get(position) != null) {
            return taskForms.get(position);
        }
        return new TaskFormList();
    }

    /**
     * Returns the slot's first form, or null when the list, the slot or its contents are empty.
     */
    public TaskForm getTaskForm(int position) {
        if (!taskForms.isEmpty() && taskForms.get(position) != null && taskForms.get(position).size() > 0) {
            return taskForms.get(position).get(0);
        }
        return null;
    }

    /**
     * A slot is inserted when the position is at or past the size, which only succeeds for a
     * position equal to the size, for example 2 on a two-slot list. The slot is then emptied to
     * hold just this form. sign only turns on here, never off.
     */
    public void setTaskForm(int taskFormPosition, TaskForm taskForm) {
        if (taskForms.isEmpty() || taskForms.size() <= taskFormPosition) {
            taskForms.add(taskFormPosition, new TaskFormList());
        }
        taskForms.get(taskFormPosition).clear();
        taskForms.get(taskFormPosition).add(taskForm);
        if (taskForm.isSign()) {
            sign = true;
        }
    }

    /**
     * Unlike setTaskForm, this keeps the slot's forms and appends; a slot is made only when the
     * list is empty, so the first call must use position 0.
     */
    public void addTaskForm(int taskFormPosition, TaskForm taskForm) {
        if (taskForms.isEmpty() || taskForms.get(taskFormPosition) == null) {
            taskForms.add(taskFormPosition, new TaskFormList());
        }
        taskForms.get(taskFormPosition).add(taskForm);
        if (taskForm.isSign()) {
            sign = true;
        }
    }

    /**
     * Fixed empty tag at this level, like the two methods below.
     */
    public String getReportableTokenTag() {
        return "";
    }

    public String getReportableIdTag() {
        return "";
    }

    public String getStatusHistoryTag() {
        return "";
    }

    public List<TaskForm> getSelectableTaskForms() {
        return selectableTaskForms;
    }

    /**
     * Copies into the list this object already holds, so references from getSelectableTaskForms
     * see the new contents. Passing that same list empties it, since it is cleared before being
     * copied from.
     */
    public void setSelectableTaskForms(List<TaskForm> selectableTaskForms) {
        this.selectableTaskForms.clear();
        this.selectableTaskForms.addAll(selectableTaskForms);
    }
}

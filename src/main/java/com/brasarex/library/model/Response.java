/*
 * Models one submitted set of answers: who created it and when, which task form and status it
 * belongs to, an optional signature file and a list of per-field results. It is serialisable, and
 * Gson annotations map its fields to JSON keys. A response is built empty, from the current
 * activity for a reportable object, as a deep copy, or as a fresh response seeded with another's
 * signature and field results. The remaining methods prune field results by task form and compare
 * responses field by field.
 */
package com.brasarex.library.model;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Response implements Serializable {
    @SerializedName("task_status_history_id")
    private long taskStatusHistoryId;
    /**
     * Used in place of taskStatusHistoryId when the reportable object is not a task; see
     * getStatusHistoryId.
     */
    @SerializedName("client_status_history_id")
    private long clientStatusHistory;
    @SerializedName("created_at")
    private long createdAt;
    @SerializedName("task_form_id")
    private int taskFormId;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("signature_file")
    private String signatureFile;
    @SerializedName("frontend_event_id")
    private int frontendEventId;
    @SerializedName("campaign_id")
    private int campaignId;
    @SerializedName("task_status_id")
    private int taskStatusId;

    private boolean reported;

    @SerializedName("fields")
    private List<FieldResult> fieldResults;

    private String position;

    private String token;

    /**
     * Strings start empty rather than null, which isSigned and equals rely on when they call
     * methods on them.
     */
    public Response() {
        fieldResults = new ArrayList<>();
        taskStatusHistoryId = 0;
        clientStatusHistory = 0;
        createdAt = 0;
        taskFormId = 0;
        userId = 0;
        frontendEventId = 0;
        campaignId = 0;
        taskStatusId = 0;
        reported = false;
        signatureFile = "";
        position = "";
        token = "";
    }

    public Response(MyActivity activity, CpReportableObject reportableObject, int index, int taskStatusId, String position) {
        // Runs the no-argument constructor first, so the field list and empty strings exist before
        // the specific fields are set; history, event and campaign ids stay 0.
        this();
        this.createdAt = AppUtils.todayTimestamp();

        // With no reportable object the response is tied to task form 0; otherwise it takes the
        // form at the given index of that object.
        if (reportableObject != null)
            this.taskFormId = reportableObject.getTaskFormId(index);
        else
            this.taskFormId = 0;

        this.userId = activity.getUserID();

        this.taskStatusId = taskStatusId;

        this.position = position;
    }

    public boolean isSigned() {
        // A response counts as signed as soon as any signature file name is set.
        return !signatureFile.isEmpty();
    }

    // Copy constructor.
    public Response(Response response) {
        this.taskStatusHistoryId = response.taskStatusHistoryId;
        this.clientStatusHistory = response.clientStatusHistory;
        this.createdAt = response.createdAt;
        this.taskFormId = response.taskFormId;
        this.userId = response.userId;
        this.signatureFile = response.signatureFile;
        this.frontendEventId = response.frontendEventId;
        this.campaignId = response.campaignId;
        this.taskStatusId = response.taskStatusId;
        this.reported = response.reported;

        // Each FieldResult is copied through its copy constructor, so edits to the copy's field
        // results do not reach the source response.
        this.fieldResults = new ArrayList<>();
        for (FieldResult result: response.getFieldResults()) {
            FieldResult newResult = new FieldResult(result);
            this.fieldResults.add(newResult);
        }

        this.position = response.position;

        this.token = response.token;
    }

    /**
     * Builds a response for the activity's user and the current timestamp. History ids and the
     * reported flag take their defaults, while the signature file is carried over and each field
     * result is reproduced through createNewFromFieldResult.
     */
    public Response createNewFromResponse(MyActivity activity, CpReportableObject reportableObject, int index, int taskStatusId, String pos) {
        Response response = new Response(activity, reportableObject, index, taskStatusId, pos);

        response.signatureFile = this.getSignatureFile();
        for (FieldResult result: this.getFieldResults())
            response.getFieldResults().add(result.createNewFromFieldResult());

        return response;
    }

    public boolean isDeletable(int userId) {
        // Only the user who created the response may delete it; any other id yields false.
        return this.userId == userId;
    }

    public void deleteFieldResults(int taskFormId) {
        // Removing through the iterator avoids the ConcurrentModificationException that a for-each
        // loop raises when it deletes from the list it walks.
        Iterator<FieldResult> iterator = fieldResults.iterator();
        while (iterator.hasNext()) {
            FieldResult fieldResult = iterator.next();
            if (fieldResult.getTaskFormId() == taskFormId) {
                iterator.remove();
            }
        }
    }

    public void clearFieldResults() {
        fieldResults.clear();
    }

    public void deleteFieldResultsButFirst(List<TaskForm> firstTaskForms) {
        // Skipping i == 0 keeps the results of the first task form; for forms [A, B, C] only the
        // results of B and C are removed, and an empty list removes nothing.
        for (int i = 0; i < firstTaskForms.size(); i++)
            if (i != 0)
                deleteFieldResults(firstTaskForms.get(i).getTaskFormId());
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Response)) return false;

        Response other = (Response)object;
        // The field result lists compare element by element through FieldResult.equals, and the
        // string comparisons call equals on this object's strings, so these must not be null.
        return (taskStatusHistoryId == other.taskStatusHistoryId &&
                clientStatusHistory == other.clientStatusHistory &&
                createdAt == other.createdAt &&
                taskFormId == other.taskFormId &&
                userId == other.userId &&
                signatureFile.equals(other.signatureFile) &&
                frontendEventId == other.frontendEventId &&
                campaignId == other.campaignId &&
                taskStatusId == other.taskStatusId &&
                reported == other.reported &&
                fieldResults.equals(other.fieldResults) &&
                position.equals(other.position) &&
                token.equals(other.token));
    }

    /********************************* Getters and setters ********************************************/

    public long getTaskStatusHistoryId() {
        return taskStatusHistoryId;
    }

    public void setTaskStatusHistoryId(long taskStatusHistoryId) {
        this.taskStatusHistoryId = taskStatusHistoryId;
    }

    public long getClientStatusHistory() {
        return clientStatusHistory;
    }

    public void setClientStatusHistory(long clientStatusHistory) {
        this.clientStatusHistory = clientStatusHistory;
    }

    public long getStatusHistoryId(CpReportableObject reportableObject) {
        // Tasks read the task status history id; every other reportable object reads the client
        // one.
        if (reportableObject.isReportableTask())
            return taskStatusHistoryId;
        else
            return clientStatusHistory;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getTaskFormId() {
        return taskFormId;
    }

    public void setTaskFormId(int taskFormId) {
        this.taskFormId = taskFormId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getFrontendEventId() {
        return frontendEventId;
    }

    public void setFrontendEventId(int frontendEventId) {
        this.frontendEventId = frontendEventId;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public int getTaskStatusId() {
        return taskStatusId;
    }

    public void setTaskStatusId(int taskStatusId) {
        this.taskStatusId = taskStatusId;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    /**
     * Returns the live list, so additions made through it, or through addFieldResult, change this
     * response directly.
     */
    public List<FieldResult> getFieldResults() {
        return fieldResults;
    }

    public void setFieldResults(List<FieldResult> fieldResults) {
        this.fieldResults = fieldResults;
    }

    public void addFieldResult(FieldResult fieldResult) {
        this.fieldResults.add(fieldResult);
    }

    public String getSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(String signatureFile) {
        this.signatureFile = signatureFile;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

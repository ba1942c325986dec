/*
 * Holds one answer to a form field together with the ids that tie it to a field, form, user,
 * event, campaign, component and status history, and serves it through the BrasaRexObject photo
 * contract. In that contract, getPhoto and setPhoto read and write the result string, and
 * getCpObjectId reports fieldId. A new instance starts with zeros, empty strings and an empty
 * option list. The copy constructor duplicates nearly every field, and createNewFromFieldResult
 * builds on it to produce a fresh, unsent answer with the same content. equals compares most
 * fields but not withImages, iban or objectRelated.
 */
package com.brasarex.library.model;

import com.brasarex.library.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FieldResult extends BrasaRexObject {

    private long taskStatusHistory;
    private String taskStatusHistoryToken;
    private long clientStatusHistory;
    private long fieldResultId;
    private String token;
    private long createdAt;
    private String id;
    private String name;
    private String result;
    private long fieldId;
    private int taskFormId;
    private int userId;
    private int frontendEventId;
    private int campaignId;
    private int taskStatusId;
    private boolean reported;
    private int componentId;
    /**
     * A non-empty list marks the field as multiple-choice; see isMultiple.
     */
    private List<String> resultOptions;
    private boolean hidden;
    private boolean withImages;
    private boolean iban;
    private String objectRelated;
    private String display;

    /**
     * Relative upload path handed out by getUploadMethodName for photo uploads of this object.
     */
    private static final String UPLOAD_TASK_IMAGE_FILE = "method/field.uploadPhoto?ssid=YOUR_SSID";

    /**
     * Strings default to empty rather than null because equals calls equals on most of them
     * directly, so two fresh instances compare without throwing and are equal (createdAt is 0 in
     * both).
     */
    public FieldResult() {
        super();
        this.taskStatusHistory = 0L;
        this.taskStatusHistoryToken = "";
        this.clientStatusHistory = 0L;
        this.fieldResultId = 0;
        this.token = "";
        this.createdAt = 0L;
        this.id = "";
        this.name = "";
        this.result = "";
        this.fieldId = 0;
        this.taskFormId = 0;
        this.userId = 0;
        this.frontendEventId = 0;
        this.campaignId = 0;
        this.taskStatusId = 0;
        this.reported = false;
        this.componentId = 0;
        this.resultOptions = new ArrayList<>();
        this.hidden = false;
        this.withImages = false;
        this.iban = false;
        this.objectRelated = "";
        this.display = "";
    }

    /**
     * Copies every field except taskStatusHistoryToken, which is reset to empty. A copy made from
     * a result with a non-empty token is therefore not equal to its source.
     */
    public FieldResult(FieldResult fieldResult) {
        super();
        this.taskStatusHistory = fieldResult.taskStatusHistory;
        this.taskStatusHistoryToken = "";
        this.clientStatusHistory = fieldResult.clientStatusHistory;
        this.fieldResultId = fieldResult.fieldResultId;
        this.token = fieldResult.token;
        this.createdAt = fieldResult.createdAt;
        this.id = fieldResult.id;
        this.name = fieldResult.name;
        this.result = fieldResult.result;
        this.fieldId = fieldResult.fieldId;
        this.taskFormId = fieldResult.taskFormId;
        this.userId = fieldResult.userId;
        this.frontendEventId = fieldResult.frontendEventId;
        this.campaignId = fieldResult.campaignId;
        this.taskStatusId = fieldResult.taskStatusId;
        this.reported = fieldResult.reported;
        this.componentId = fieldResult.componentId;
        // The option list is rebuilt element by element, so adding or removing options on the copy
        // leaves the source's list untouched; the String elements themselves are shared.
        this.resultOptions = new ArrayList<>();
        for (String option : fieldResult.getResultOptions()) {
            this.resultOptions.add(option);
        }
        this.hidden = fieldResult.hidden;
        this.withImages = fieldResult.withImages;
        this.iban = fieldResult.iban;
        this.objectRelated = fieldResult.objectRelated;
        this.display = fieldResult.display;
    }

    /**
     * Keeps the answer text, options and link ids (fieldId, taskFormId, userId, campaignId and so
     * on) but clears the history ids, fieldResultId, token and reported flag. It also stamps
     * createdAt with AppUtils.todayTimestamp(), so the result reads as a new, unsent answer.
     */
    public FieldResult createNewFromFieldResult() {
        FieldResult newFieldResult = new FieldResult(this);
        newFieldResult.taskStatusHistory = 0L;
        newFieldResult.taskStatusHistoryToken = "";
        newFieldResult.clientStatusHistory = 0L;
        newFieldResult.fieldResultId = 0;
        newFieldResult.token = "";
        newFieldResult.createdAt = AppUtils.todayTimestamp();
        newFieldResult.reported = false;
        return newFieldResult;
    }

    /**
     * instanceof is false for null, so equals(null) returns false. display goes through
     * Objects.equals and tolerates null, while the other String fields and resultOptions are
     * dereferenced and must be non-null on this side.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof FieldResult)) {
            return false;
        }

        FieldResult fieldResult = (FieldResult) obj;
        return this.taskStatusHistory == fieldResult.taskStatusHistory &&
                this.taskStatusHistoryToken.equals(fieldResult.taskStatusHistoryToken) &&
                this.clientStatusHistory == fieldResult.clientStatusHistory &&
                this.fieldResultId == fieldResult.fieldResultId &&
                this.token.equals(fieldResult.token) &&
                this.createdAt == fieldResult.createdAt &&
                this.id.equals(fieldResult.id) &&
                this.name.equals(fieldResult.name) &&
                this.result.equals(fieldResult.result) &&
                this.fieldId == fieldResult.fieldId &&
                this.taskFormId == fieldResult.taskFormId &&
                this.userId == fieldResult.userId &&
                this.frontendEventId == fieldResult.frontendEventId &&
                this.campaignId == fieldResult.campaignId &&
                this.taskStatusId == fieldResult.taskStatusId &&
                this.reported == fieldResult.reported &&
                this.componentId == fieldResult.componentId &&
                this.resultOptions.equals(fieldResult.resultOptions) &&
                this.hidden == fieldResult.hidden &&
                Objects.equals(this.display, fieldResult.display);
    }

    /**
     * Derived only from the option list: ["A", "B"] gives true, an empty list gives false.
     */
    public boolean isMultiple() {
        return !resultOptions.isEmpty();
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter this object and its
     * equality.
     */
    public List<String> getResultOptions() {
        return resultOptions;
    }

    /**
     * Stores the caller's list reference as is; isMultiple, equals and the copy constructor all
     * dereference it later.
     */
    public void setResultOptions(List<String> resultOptions) {
        this.resultOptions = resultOptions;
    }

    public long getTaskStatusHistory() {
        return taskStatusHistory;
    }

    public void setTaskStatusHistory(long taskStatusHistory) {
        this.taskStatusHistory = taskStatusHistory;
    }

    public String getTaskStatusHistoryToken() {
        return taskStatusHistoryToken;
    }

    public void setTaskStatusHistoryToken(String taskStatusHistoryToken) {
        this.taskStatusHistoryToken = taskStatusHistoryToken;
    }

    public long getClientStatusHistory() {
        return clientStatusHistory;
    }

    public void setClientStatusHistory(long clientStatusHistory) {
        this.clientStatusHistory = clientStatusHistory;
    }

    public long getFieldResultId() {
        return fieldResultId;
    }

    public void setFieldResultId(long fieldResultId) {
        this.fieldResultId = fieldResultId;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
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

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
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

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isWithImages() {
        return withImages;
    }

    public void setWithImages(boolean withImages) {
        this.withImages = withImages;
    }

    public boolean isIban() {
        return iban;
    }

    public void setIban(boolean iban) {
        this.iban = iban;
    }

    public String getObjectRelated() {
        return objectRelated;
    }

    public void setObjectRelated(String objectRelated) {
        this.objectRelated = objectRelated;
    }

    /**
     * Reports fieldId, not fieldResultId, as this object's id.
     */
    @Override
    public long getCpObjectId() {
        return this.fieldId;
    }

    /**
     * The result string doubles as the photo path, so setPhoto overwrites whatever answer text was
     * stored.
     */
    @Override
    public String getPhoto() {
        return this.result;
    }

    @Override
    public void setPhoto(String photoPath) {
        this.result = photoPath;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Fixed file name returned as the default photo, whatever the field's content.
     */
    @Override
    public String getDefaultPhoto() {
        return "m_nophoto.jpg";
    }

    @Override
    public String getUploadMethodName() {
        return UPLOAD_TASK_IMAGE_FILE;
    }
}

/*
 * Serializes a Response and its FieldResult list into a JSON string with org.json. responseToJSON
 * turns each field result into an object through fieldResultToJSONObject and gathers them into a
 * "fields" array. It then adds the response-level keys, three of whose names come from the
 * CpReportableObject rather than from constants. Both builders catch JSONException and print it,
 * so a failed put yields an object holding only the keys put before the failing one.
 */
package com.brasarex.library.utils;

import com.brasarex.library.model.CpReportableObject;
import com.brasarex.library.model.FieldResult;
import com.brasarex.library.model.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponsesJSONParser {

    private static final String LOG_TAG = "ResponsesJSONParser";

    private static final String FIELDS = "fields";
    public static final String TASK_ID = "task_id";
    public static final String TASK_TOKEN = "task_token";
    private static final String TASK_STATUS_HISTORY_TOKEN = "task_status_history_token";
    private static final String CREATED_AT = "created_at";
    private static final String TASK_FORM_ID = "task_form_id";
    private static final String USER_ID = "user_id";
    private static final String FRONTEND_EVENT_ID = "frontend_event_id";
    private static final String CAMPAIGN_ID = "campaign_id";
    private static final String TASK_STATUS_ID = "task_status_id";
    private static final String REPORTED = "reported";
    private static final String TOKEN = "token";
    private static final String ID = "id";

    private static final String FIELD_ID = "field_id";
    private static final String NAME = "name";
    private static final String RESULT = "result";
    private static final String FIELD_RESULT_ID = "field_result_id";

    private static final String POSITION = "position";
    private static final String SIGNATURE_FILE = "signature_file";
    private static final String NULL = "null";

    public static final String TASK_STATUS_HISTORY_ID = "task_status_history_id",
            CLIENT_STATUS_HISTORY_ID = "client_status_history_id",
            CLIENT_ID = "client_id",
            CLIENT_TOKEN = "client_token";

    /**
     * EMPTY CONSTRUCTOR
     */
    private ResponsesJSONParser() {
    }

    /**
     * Builds the JSON object of a single field result.
     *
     * @return JSON object with the field result data
     */
    private static JSONObject fieldResultToJSONObject(FieldResult fieldResult) {

        JSONObject object = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so any getter here that returns
            // null leaves its key out of the object instead of writing JSON null.
            object.put(TASK_STATUS_HISTORY_ID, fieldResult.getTaskStatusHistory());
            object.put(TASK_STATUS_HISTORY_TOKEN, fieldResult.getTaskStatusHistoryToken());
            object.put(CLIENT_STATUS_HISTORY_ID, fieldResult.getClientStatusHistory());
            object.put(TOKEN, fieldResult.getToken());
            object.put(CREATED_AT, fieldResult.getCreatedAt());
            object.put(USER_ID, fieldResult.getUserId());
            object.put(CAMPAIGN_ID, fieldResult.getCampaignId());
            object.put(ID, fieldResult.getId());
            object.put(FIELD_ID, fieldResult.getFieldId());
            object.put(FIELD_RESULT_ID, fieldResult.getFieldResultId());
            object.put(NAME, fieldResult.getName());
            //Case for multicheckbox results
            if (fieldResult.isMultiple()) {
                // Multi-select results go out as a JSON array built from the option collection,
                // and single results as one escaped string, so the JSON type under "result"
                // depends on isMultiple.
                object.put(RESULT, new JSONArray(fieldResult.getResultOptions()));
            } else {
                object.put(RESULT, AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(fieldResult.getResult()));
            }
            object.put(TASK_FORM_ID, fieldResult.getTaskFormId());
            object.put(FRONTEND_EVENT_ID, fieldResult.getFrontendEventId());
            // Here reported is written as a JSON boolean, while responseToJSON writes the
            // response-level flag as the integer 1 or 0.
            object.put(REPORTED, fieldResult.isReported());
            object.put(TASK_STATUS_ID, fieldResult.getTaskStatusId());
            object.put("iban", fieldResult.isIban());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * getFieldResults must return a non-null list; an empty list yields an empty "fields" array.
     * The reportable decides three key names and which status history id the response reports, so
     * the same Response serializes under different id, token and status history keys depending on
     * the reportable passed in. Field objects are built before the try block, so they exist even
     * if a later put fails.
     */
    public static String responseToJSON(Response response, CpReportableObject reportable) {
        JSONObject json = new JSONObject();
        List<FieldResult> fieldResults = response.getFieldResults();
        JSONArray fieldsArray = new JSONArray();

        for (FieldResult fieldResult : fieldResults) {
            fieldsArray.put(fieldResultToJSONObject(fieldResult));
        }

        try {
            json.put(reportable.getReportableIdTag(), reportable.getReportableId());
            json.put(reportable.getReportableTokenTag(), reportable.getToken());
            json.put(reportable.getStatusHistoryTag(), response.getStatusHistoryId(reportable));
            json.put(CREATED_AT, response.getCreatedAt());
            json.put(TASK_FORM_ID, response.getTaskFormId());
            json.put(USER_ID, response.getUserId());
            json.put(FRONTEND_EVENT_ID, response.getFrontendEventId());
            json.put(CAMPAIGN_ID, response.getCampaignId());
            json.put(TASK_STATUS_ID, response.getTaskStatusId());
            if (response.isReported()) {
                json.put(REPORTED, 1);
            } else {
                json.put(REPORTED, 0);
            }
            json.put(SIGNATURE_FILE, response.getSignatureFile());
            json.put(POSITION, response.getPosition());
            json.put(TOKEN, response.getToken());
            // "fields" is put last, so if any earlier put throws, the catch skips this line and
            // the output has no "fields" key at all.
            json.put(FIELDS, fieldsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}

/*
 * Builds a small result that names a queue envelope and the kind of entity it concerns. It comes
 * either from Gson deserialising a JSON object or from reading an "entity" key in a message. The
 * string constants name entities as messages spell them, and the int constants are the codes
 * stored in type.
 */
package com.brasarex.library.model;

import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueResult {
    public static final String TYPE_KPIS = "kpis";
    public static final String TYPE_CLIENT = "clients";
    public static final String TYPE_DOCORDER = "docorder";
    public static final String TYPE_TASK = "tasks";

    public static final int TYPE_DOCORDER_ID = 1;
    public static final int TYPE_CLIENT_ID = 2;
    public static final int TYPE_KPIS_ID = 3;
    public static final int TYPE_TASK_ID = 4;

    @SerializedName("envelope_id")
    private int envelopeId = 0;
    /**
     * Zero means no known entity; parseQueueResultFromMessage leaves it at 0 when the entity is
     * missing or unknown.
     */
    private int type = 0;

    public int getEnvelopeId() {
        return envelopeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static QueueResult parseQueueResult(String data) {
        String json = GsonParser.validateJsonString(data, GsonParser.JSON_OBJECT_TYPE);

        // The adapter is registered for both Integer and int because Gson looks adapters up by
        // exact type, so one registration would not cover the primitive fields.
        Gson gson = new GsonBuilder().
                registerTypeAdapter(Integer.class, new IntegerTypeAdapter()).
                registerTypeAdapter(int.class, new IntegerTypeAdapter()).
                create();

        return gson.fromJson(json, QueueResult.class);
    }

    public static QueueResult parseQueueResultFromMessage(String message) {
        QueueResult queueResult = new QueueResult();
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("entity")) {
                String entity = jsonObject.getString("entity");
                // Maps, for example, "clients" to code 2; a string that matches no case leaves
                // type at 0.
                switch (entity) {
                    case QueueResult.TYPE_DOCORDER:
                        queueResult.setType(QueueResult.TYPE_DOCORDER_ID);
                        break;
                    case QueueResult.TYPE_CLIENT:
                        queueResult.setType(QueueResult.TYPE_CLIENT_ID);
                        break;
                    case QueueResult.TYPE_KPIS:
                        queueResult.setType(QueueResult.TYPE_KPIS_ID);
                        break;
                    case QueueResult.TYPE_TASK:
                        queueResult.setType(QueueResult.TYPE_TASK_ID);
                        break;
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return queueResult;
    }
}

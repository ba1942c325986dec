package com.brasarex.library.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.ClientDetail;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.activities.orders.OrderDetail;
import com.brasarex.library.activities.outboxes.Outbox;
import com.brasarex.library.activities.tasks.TaskReport;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Distributor;
import com.brasarex.library.model.FieldResult;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.NotesGsonParser;
import com.brasarex.library.utils.OrdersGsonParser;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.utils.OutboxGsonParser;
import com.brasarex.library.view.asynctasks.UploadPhotoAsyncTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptComm {
    /**
     * Must hold the hosting activity before the page calls in. Methods cast it to Activity,
     * MyActivity or a specific screen, and a context of any other kind throws ClassCastException
     * at that cast.
     */
    Context mContext;

    @JavascriptInterface
    public void resultRouteChecker(final String json) {
        LogCp.d("JavaScriptComm", "resultRouteChecker: " + json);
        ((MyActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "1" counts as true; "true", " 1" and null all give false.
                boolean result = "1".equals(json) ? true : false;
                ((MyActivity)mContext).resultRouteChecker(result);
            }
        });
    }

    @JavascriptInterface
    public void resultGetClientPriceLists(final String jsonString) {
        LogCp.d("JavaScriptComm", "resultGetClientPriceLists: " + jsonString);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).resultClientPriceLists(ClientsJSONParser.parsePriceLists(jsonString));
            }
        });
    }

    @JavascriptInterface
    public void resultClient(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultClient: " + json);
            LogCp.d("JavaScriptComm", "Parsing client...");
            // Parsing happens on the bridge thread before posting, so only the finished object
            // crosses to the UI thread. A parse exception is caught by the outer catch, and
            // nothing is posted.
            final ClientObject client = ClientsJSONParser.parseClientDetail(json);
            ((Activity) mContext).runOnUiThread(() -> {
                // The outer try only covers the bridge-thread part, since the runnable runs later
                // on the UI thread. This inner catch keeps a failing callback from propagating out
                // of the runnable.
                try {
                    // A null client skips both screen callbacks, but setTaskFinished(true) still
                    // runs, so the busy state ends even when parsing yields nothing.
                    if (mContext instanceof ClientDetail && client != null)
                        ((ClientDetail) mContext).resultClient(client);
                    if (mContext instanceof Outbox && client != null)
                        ((Outbox) mContext).resultClient(client);
                    ((MyActivity) mContext).setTaskFinished(true);
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSaveClient(final String jsonClient) {
        LogCp.d("JavaScriptComm", "resultSaveClient: " + jsonClient);
        ((MyActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClientObject client = (ClientObject) ClientsJSONParser.parseClient(jsonClient);
                ((MyActivity) mContext).clientSaved(client);
            }
        });
    }

    @JavascriptInterface
    public void resultSaveAddress(final String jsonAddress) {
        LogCp.d("JavaScriptComm", "resultSaveAddress: " + jsonAddress);
        ((MyActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Address address = ClientsGsonParser.parseAddress(jsonAddress);
                ((MyActivity) mContext).addressSaved(address);
            }
        });
    }

    @JavascriptInterface
    public void resultSaveContact(final String jsonContact) {
        LogCp.d("JavaScriptComm", "resultSaveContact: " + jsonContact);
        ((MyActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Contact contact = ClientsGsonParser.parseContact(jsonContact);
                ((MyActivity) mContext).contactSaved(contact);
            }
        });
    }

    @JavascriptInterface
    public void resultSetClientStatus(final String jsonClient) {
        LogCp.d("JavaScriptComm", "resultSetClientStatus: " + jsonClient);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClientObject client = ClientsJSONParser.parseClientDetail(jsonClient);
                ((ClientDetail) mContext).clientStatusChanged(client);
            }
        });
    }

    @JavascriptInterface
    public void resultSetDefault() {
        LogCp.d("JavaScriptComm", "resultSetDefault: ");
        ((MyActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both checks run independently, so only a ClientDetail or an OrderDetail context
                // reacts; any other context does nothing.
                if(mContext instanceof ClientDetail)
                    ((ClientDetail)mContext).updateSetDefault();
                if(mContext instanceof OrderDetail)
                    ((OrderDetail)mContext).updateSetDefault();
            }
        });
    }

    @JavascriptInterface
    public void resultClientOrders(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultClientOrders: " + json);
            LogCp.d("JavaScriptComm", "Parsing offer results...");
            ((Activity) mContext).runOnUiThread(() -> {
                // All five values come from the same JSON string, parsed on the UI thread inside
                // the runnable.
                HashMap<String, Double> dataTotals = OrdersJSONParser.parseOrdersTotals(json);
                List<BrasaRexObject> dataOrders = OrdersJSONParser.parseOrdersList(json);
                List<BrasaRexObject> dataTotalsByType = OrdersJSONParser.parseOrdersTotalsByTypeList(json);
                String symbolLeft = OrdersJSONParser.parseSymbolLeft(json);
                String symbolRight = OrdersJSONParser.parseSymbolRight(json);
                ((ClientDetail) mContext).setOrders(dataOrders, dataTotalsByType, dataTotals, symbolLeft, symbolRight);
                ((ClientsActivity) mContext).setTaskFinished(true);
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultClientOrdersCount(final String total) {
        try {
            LogCp.d("JavaScriptComm", "resultClientOrdersCount: " + total);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ClientDetail) mContext).setOrdersCount(AppUtils.parseInt(total));
                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetNote(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetNote: " + json);
            // Covers a call that arrives while no context is set; the JSON is then neither parsed
            // nor delivered.
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final Note note = NotesGsonParser.parseNote(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetNoteResult(note));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultClientNewOrder(final String json) {
        LogCp.d("JavaScriptComm", "resultClientNewOrder: " + json);
        final Order order = OrdersGsonParser.parseOrder(json);
        ((Activity)mContext).runOnUiThread(() -> {
            ((ClientDetail)mContext).setTaskFinished(true);
            ((ClientDetail)mContext).openOrder(order);
        });
    }

    @JavascriptInterface
    public void resultClientNotes(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultClientNotes: " + json);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ClientDetail) mContext).addListElements(NotesGsonParser.parseNotes(json));
                }
            });
            ((ClientDetail) mContext).setTaskFinished(true);
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    /**
     * The count is only logged; no screen receives it.
     */
    @JavascriptInterface
    public void resultClientNotesCount(final String json) {
        LogCp.d("JavaScriptComm", "Count of client notes!: " + json);
    }

    @JavascriptInterface
    public void resultNewClientNote(final String json) {
        LogCp.d("JavaScriptComm", "resultNewClientNote: " + json);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyActivity) mContext).noteSaved();
            }
        });
    }

    @JavascriptInterface
    public void resultContentTypeNotes(final String json) {
        LogCp.d("JavaScriptComm", "resultContentTypeNotes: " + json);
        try {
            final List contentTypes = NotesGsonParser.parseContentTypeNotes(json);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).addContentTypeNotes(contentTypes);
                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error: " + e.getMessage());
        }
    }

    /**
     * Only logged; no screen is notified.
     */
    @JavascriptInterface
    public void gotoContacts() {
        LogCp.d("JavaScriptComm", "gotoContacts - refresh contacts");
    }

    /**
     * Only logged; no screen is notified.
     */
    @JavascriptInterface
    public void gotoAdresses() {
        LogCp.d("JavaScriptComm", "gotoAdresses - refresh addresses");
    }

    @JavascriptInterface
    public void deleteNoteFromClientDetail() {
        LogCp.d("JavaScriptComm", "Result Delete Note From Client Detail");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ClientDetail) mContext).refreshNotes();
                ((ClientDetail) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void resultClientCopyOrder(final String json) {
        LogCp.d("JavaScriptComm", "resultClientCopyOrder: " + json);
        ((Activity)mContext).runOnUiThread(() -> {
            ((ClientDetail)mContext).setTaskFinished(true);
            // setTaskFinished(true) has already run above, so malformed JSON only skips
            // orderCopied and leaves the busy state cleared.
            try{
                JSONObject JSON = new JSONObject(json);
                // A missing "code" key is reported to orderCopied as 0.
                int code = 0;
                if(JSON.has("code"))
                    code = JSON.getInt("code");
                if(mContext instanceof ClientDetail)
                    ((ClientDetail)mContext).orderCopied(code);
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    @JavascriptInterface
    public void deleteContactFromClientDetail() {
        LogCp.d("JavaScriptComm", "Result delete contact from client detail");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ClientDetail) mContext).refreshContacts();
                ((ClientDetail) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void deleteAddressFromClientDetail() {
        LogCp.d("JavaScriptComm", "Result delete address from client detail");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ClientDetail) mContext).refreshAddresses();
                ((ClientDetail) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void uploadClientImageFile(final long clientId, final String token, final String photo) {
        LogCp.d("JavaScriptComm", "uploadClientImageFile: clientId: " + clientId + ", photo: " + photo);
        // Uploads run on the shared thread pool rather than AsyncTask's default serial executor,
        // so several uploads can proceed at once and none waits on another.
        ClientObject clientObject = new ClientObject(clientId, "");
        clientObject.setToken(token);
        clientObject.setPhoto(photo);
        (new UploadPhotoAsyncTask(mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clientObject);
    }

    @JavascriptInterface
    public void uploadAddressImageFile(final long addressId, final String token, final String photo) {
        LogCp.d("JavaScriptComm", "uploadAddressImageFile: addressId: " + addressId + ", photo: " + photo);
        Address addressObject = new Address(addressId);
        addressObject.setToken(token);
        addressObject.setPhoto(photo);
        (new UploadPhotoAsyncTask(mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addressObject);
    }

    @JavascriptInterface
    public void uploadContactImageFile(final long contactId, final String token, final String photo) {
        LogCp.d("JavaScriptComm", "uploadContactImageFile: contactId: " + contactId + ", photo: " + photo);
        Contact contactObject = new Contact(contactId);
        contactObject.setToken(token);
        contactObject.setPhoto(photo);
        (new UploadPhotoAsyncTask(mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactObject);
    }

    @JavascriptInterface
    public void uploadTaskImageFile(final long fieldResultId, final String token, final String photo) {
        LogCp.d("JavaScriptComm", "uploadTaskImageFile: fieldResultId: " + fieldResultId + ", photo: " + photo);
        FieldResult fieldResult = new FieldResult();
        fieldResult.setFieldId(fieldResultId);
        fieldResult.setToken(token);
        fieldResult.setPhoto(photo);
        (new UploadPhotoAsyncTask(mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fieldResult);
    }

    @JavascriptInterface
    public void uploadOrderSignatureFile(final long orderId, final String token, final String signature) {
        LogCp.d("JavaScriptComm", "uploadOrderSignatureFile: orderId: " + orderId + ", signature: " + signature);
        Order orderObject = new Order();
        orderObject.setOrderId(orderId);
        orderObject.setToken(token);
        orderObject.setSignature(signature);
        (new UploadPhotoAsyncTask(mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderObject);
    }

    @JavascriptInterface
    public void resultDistributors(String json) {
        LogCp.d("JavaScriptComm", "resultDistributor: " + json);
        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus()
                .post(new Events.GetDistributorsResult((MyActivity)mContext, Distributor.parseDistributors(json))));
    }

    @JavascriptInterface
    public void resultDistributorsCount(String json) {
        LogCp.d("JavaScriptComm", "resultDistributorsCount: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            // Surrounding whitespace is trimmed before parsing the count; a null json throws on
            // trim().
            final int count = AppUtils.parseInt(json.trim());
            GlobalState.getBus().post(new Events.GetDistributorsCountResult((MyActivity)mContext, count));
        });
    }

    @JavascriptInterface
    public void resultGetOutboxObject(final String json) {
        LogCp.d("JavaScriptComm", "resultGetOutboxObject: " + json);
        if (mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }
        try {
            final OutboxObject data = OutboxGsonParser.parseOutboxObject(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetOutboxResult((MyActivity) mContext, data));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultAddToOutbox(final String json) {
        LogCp.d("JavaScriptComm", "resultAddToOutbox: " + json);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "true" means success here; null or any other text, "1"
                // included, takes the failure path.
                if (json != null && json.equals("true"))
                    ((MyActivity) mContext).resultAddToOutbox();
                else
                    ((MyActivity) mContext).resultAddToOutboxFailed();

            }
        });
    }

    @JavascriptInterface
    public void resultGetOutboxItems(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetOutboxItems: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Parsed on the bridge thread; a parse exception is logged by the outer catch and no
            // screen is updated.
            final ArrayList outboxItems = OutboxGsonParser.parseOutboxItems(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    // Only the first matching screen type receives the items.
                    // setTaskFinished(true) then runs for every context, and a context that is not
                    // a MyActivity fails that cast, which the inner catch logs.
                    if (mContext instanceof Outbox)
                        ((Outbox) mContext).addListElements(outboxItems);
                    else if (mContext instanceof ClientDetail)
                        ((ClientDetail) mContext).addListElements(outboxItems);
                    else if (mContext instanceof TaskReport)
                        ((TaskReport) mContext).addListElements(outboxItems);
                    ((MyActivity) mContext).setTaskFinished(true);
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetOutboxItemsCount(final String json) {
        LogCp.d("JavaScriptComm", "resultGetOutboxItemsCount:" + json);
        ((Activity) mContext).runOnUiThread(() -> {
            // Contexts other than Outbox or ClientDetail drop the count without notice. json must
            // not be null, since trim() is called on it.
            if (mContext instanceof Outbox)
                ((Outbox) mContext).setGetOutboxItemsCount(AppUtils.parseInt(json.trim()));
            else if (mContext instanceof ClientDetail)
                ((ClientDetail) mContext).setGetOutboxItemsCount(AppUtils.parseInt(json.trim()));
        });
    }

    @JavascriptInterface
    public void resultDeleteOutboxItem(final String json) {
        LogCp.d("JavaScriptComm", "resultDeleteOutboxItem: " + json);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Outbox) mContext).resultDeleteOutboxItem();
            }
        });
    }

    @JavascriptInterface
    public void resultDeleteAllOutboxItems(final String json) {
        LogCp.d("JavaScriptComm", "resultDeleteAllOutboxItems " + json);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Outbox) mContext).resultDeleteAllOutboxItems();
                ((Outbox) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void resultOutboxItemsCount(final String json) {
        LogCp.d("JavaScriptComm", "resultOutboxItemsCount:" + json);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The instanceof check makes any other context ignore the count instead of failing
                // the cast.
                if (mContext instanceof MyActivity)
                    ((MyActivity) mContext).setOutboxItemsCount(AppUtils.parseInt(json.trim()));
            }
        });
    }

    @JavascriptInterface
    public void resultSetOutboxObject(final String json) {
        LogCp.d("JavaScriptComm", "resultSetOutboxObject: " + json);
        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.RefreshOutboxes(true)));
    }

    /**
     * The page reports success as "1"; any other string means not submitted, and a null result
     * throws inside the posted runnable.
     */
    @JavascriptInterface
    public void resultSendOutboxObject(final String result) {
        LogCp.d("JavaScriptComm", "resultSendOutboxObject: " + result);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Outbox) mContext).outboxSubmitted(result.equals("1"));
                ((Outbox) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void resultSendOutboxPopup(String json) {
        LogCp.d("JavaScriptComm", "resultSendOutboxPopup: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            try {
                JSONObject JSON = new JSONObject(json);
                // When "error_code" is present, only code 1 triggers jsGeneralError and every
                // other code shows nothing. Only its absence counts as success and shows the
                // toast.
                if (JSON.has("error_code")) {
                    int errorCode = JSON.getInt("error_code");
                    if (errorCode == 1)
                        ((MyActivity) mContext).jsGeneralError();
                } else {
                    // The toast uses mContext and must be shown on the UI thread, which this
                    // runnable provides.
                    Toast.makeText(mContext, R.string.outbox_realized, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the user sees neither an error nor the success
                // toast.
                LogCp.d("JavaScriptComm", "resultSendOutboxPopup: " + e.toString());
            }
        });
    }

    @JavascriptInterface
    public void setActiveDocOrder(final String json) {
        LogCp.d("JavaScriptComm", "setActiveDocOrder: " + json);
        // Parsed on the bridge thread without a try, and getId() is read at once, so a null parse
        // result throws before anything is posted.
        final OutboxObject data = OutboxGsonParser.parseOutboxObject(json);
        LogCp.d("JavaScriptComm", "setActiveDocOrder: id: " + data.getId());
        ((Activity) mContext).runOnUiThread(() -> ((MyActivity)mContext).setActiveOutbox(data));
    }
}

/*
 * Sends one client-detail request to the app's JavaScript layer and keeps a blocking progress
 * dialog up until the activity reports that the request has finished. onPreExecute picks a request
 * by taskType, builds the JS call text with the callback names it passes, hands it to
 * globalFunctions.callJSFunctionNew and shows the dialog. doInBackground then polls the activity's
 * task-finished flag, which is the state shared with the rest of the screen: it is cleared here
 * before each request and set again in onCancelled. A Handler-posted timer cancels the task if it
 * is still running when the time-out expires, and onCancelled can start one fresh attempt.
 */
package com.brasarex.library.view.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.ClientDetail;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.fragments.ClientManagementFragment;
import com.brasarex.library.fragments.ClientNotesFragment;
import com.brasarex.library.fragments.OrdersListFragment;
import com.brasarex.library.fragments.OutboxListFragment;
import com.brasarex.library.fragments.PricesFragment;
import com.brasarex.library.fragments.ReserveListFragment;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Task;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.utils.TasksGsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one request, as AsyncTask allows a single execute; the fragment passed in
 * must match the cast its taskType branch makes, or onPreExecute throws ClassCastException.
 */
public class ClientDetailAsyncTask extends AsyncTask<String, String, String> {
  private static final int ORDERS_PAGE_SIZE = 50;
  private static final int PAGE_SIZE = 100;
  /**
   * Ten seconds in milliseconds, the value handed to Handler.postDelayed; the long variant is 2 *
   * 60 * 1000 = 120000 ms.
   */
  private static final int ASYNC_TASK_TIME_OUT = 10 * 1000;
  private static final int ASYNC_TASK_TIME_OUT_LONG = 2 * 60 * 1000;
  private static final String CLIENT_ID = "client_id";
  private static final String LOG_TAG = "ClientDetailAsyncTask";
  GlobalFunctions globalFunctions;
  ClientDetail activity;
  long clientId;
  ClientObject selectedClient;
  ProgressDialog dialogLoading;
  /**
   * Lets the anonymous Runnable in onPreExecute reach this AsyncTask, since inside that Runnable
   * the keyword this means the Runnable itself.
   */
  ClientDetailAsyncTask task = this;
  int taskType;
  /**
   * When true, a time-out triggers one re-run instead of a toast; the re-run is created with retry
   * false, so a chain makes at most two attempts.
   */
  boolean retry;
  private Fragment fragment;
  private Handler handler;
  private Runnable runnable;
  private final int timeOut;
  /**
   * Set only by the time-out Runnable, then read in onCancelled to decide whether to start the
   * second attempt.
   */
  private boolean retryOnCancelled;

  /**
   * Pulls the client id and the shared progress dialog from its arguments at construction, so
   * selectedClient must be non-null and the activity must already hold a dialog.
   */
  public ClientDetailAsyncTask(Fragment fragment, ClientDetail activity, GlobalFunctions globalFunctions,
      ClientObject selectedClient, int taskType, boolean retry) {
    super();
    this.fragment = fragment;
    this.activity = activity;
    this.globalFunctions = globalFunctions;
    this.selectedClient = selectedClient;
    this.clientId = selectedClient.getId();
    this.taskType = taskType;
    dialogLoading = this.activity.getProgressDialog();
    this.retry = retry;
    handler = new Handler();
    // Loading the client, deleting and copying orders get the longer time-out
    if (this.taskType == ClientDetail.COPY_ORDER
        || this.taskType == ClientDetail.DELETE_ORDER
        || this.taskType == ClientDetail.GET_CLIENT_INFO) {
      timeOut = ASYNC_TASK_TIME_OUT_LONG;
    } else {
      timeOut = ASYNC_TASK_TIME_OUT;
    }
  }

  /**
   * Runs on the UI thread, so every JS call below is issued before doInBackground begins polling
   * for completion.
   */
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // Time-out guard: when it fires while the task is still RUNNING it cancels with interruption,
    // which wakes the sleeping poll loop; if the task already completed it does nothing.
    runnable = new Runnable() {
      @Override
      public void run() {
        if (task.getStatus() == Status.RUNNING) {
          task.cancel(true);
          if (retry) {
            LogCp.w(LOG_TAG, "Load clients failed after " + timeOut + " secs; retrying...");
            retryOnCancelled = true;
          } else {
            Toast.makeText(activity, activity.getString(R.string.timeout_message), Toast.LENGTH_SHORT).show();
          }
        }
      }
    };
    handler.postDelayed(runnable, timeOut);
    // Makes the dialog ignore the back button, so it closes only through dismiss() here.
    dialogLoading.setCancelable(false);

    // Cleared before the request is sent so that the poll loop waits for this request and not a
    // true left over from an earlier task.
    activity.setTaskFinished(false);

    if (taskType == ClientDetail.GET_CLIENT_INFO) {
      dialogLoading.setMessage(activity.getString(R.string.loading_client_info));
      LogCp.d(LOG_TAG, "Getting info for client: " + clientId);
      // The id goes inside single quotes with no escaping, as it is a long.
      globalFunctions.callJSFunctionNew("ClientModule.ws.getClient('" +
          clientId +
          "', 'brasaRex.resultClient');");
    } else {
      if (taskType == ClientDetail.GET_ORDERS) {
        dialogLoading.setMessage(activity.getString(R.string.loading_orders));
        LogCp.d(LOG_TAG, "Getting Offers");
        dialogLoading.setMessage(activity.getString(R.string.loading_orders));
        // Zero-based page times 50; for example page 2 gives offset 100, requesting rows 100 to
        // 149.
        int offset = ORDERS_PAGE_SIZE * ((OrdersListFragment) fragment).getCurrentPage();
        String orderFilter = ((OrdersListFragment) fragment).getOrdersFilter().toJsonString();

        globalFunctions.callJSFunctionNew("OrderModule.ws.getOrdersWithPagination(" +
                orderFilter + "," +
                offset + "," +
                ORDERS_PAGE_SIZE + ", 'brasaRex.resultClientOrders','brasaRex.resultClientOrdersCount');");
      } else if (taskType == ClientDetail.NEW_ORDER
          || taskType == ClientDetail.NEW_OFFER
          || taskType == ClientDetail.NEW_JOINT_ORDER
          || taskType == ClientDetail.NEW_RESERVE_ORDER) {
        dialogLoading.setMessage(activity.getString(R.string.loading));
        LogCp.d(LOG_TAG, "Creating new order for client: " + clientId);
        // Maps the four creation task types to the numeric type code handed to Order.setDefaults;
        // the 0 start value stays only if none matches, which the enclosing condition rules out.
        int orderType = 0;
        if (taskType == ClientDetail.NEW_ORDER) {
          orderType = 1;
        } else if (taskType == ClientDetail.NEW_OFFER) {
          orderType = 8;
        } else if (taskType == ClientDetail.NEW_JOINT_ORDER) {
          orderType = 13;
        } else if (taskType == ClientDetail.NEW_RESERVE_ORDER) {
          orderType = 14;
        }
        Order newOrder = new Order();
        newOrder.setDefaults(orderType, activity.getUserID(), selectedClient, activity);
        String orderJSONparsed = OrdersJSONParser.orderToJSON(newOrder);
        LogCp.d(LOG_TAG, "JSON string Order: " + orderJSONparsed);
        // The order JSON is escaped because it is placed inside a single-quoted JS literal.
        globalFunctions.callJSFunctionNew("OrderModule.ws.setOrder('" +
            escapeJsString(orderJSONparsed) +
            "','brasaRex.resultClientNewOrder');");
      } else if (taskType == ClientDetail.GET_NOTES) {
        dialogLoading.setMessage(activity.getString(R.string.loading));
        LogCp.d(LOG_TAG, "Getting Notes for client: " + clientId);
        // Asks for the first page only, offset 0 and up to PAGE_SIZE (100) notes.
        globalFunctions.callJSFunctionNew("NoteModule.ws.getNotesByClient(" +
                clientId + ",'',0," + PAGE_SIZE +
                ",'brasaRex.resultClientNotes','brasaRex.resultClientNotesCount');");
      } else if (taskType == ClientDetail.SAVE_NOTE) {
        dialogLoading.setMessage(activity.getString(R.string.saving));
        String jsonString = ((ClientNotesFragment) fragment).getJSONString();
        globalFunctions.callJSFunctionNew("NoteModule.ws.setNoteClient('" + escapeJsString(jsonString) + "','brasaRex.resultNewClientNote');");
      } else if (taskType == ClientDetail.DELETE_NOTE) {
        dialogLoading.setMessage(activity.getString(R.string.deleting_item));
        globalFunctions.callJSFunctionNew("NoteModule.ws.deleteNote('" +
                ((ClientNotesFragment) fragment).getSelectedNote().getNoteId() + "','brasaRex.deleteNoteFromClientDetail');");
      } else if (taskType == ClientDetail.DELETE_ORDER) {
        dialogLoading.setMessage(activity.getString(R.string.deleting_item));
        // DELETE_ORDER, COPY_ORDER, CONVERT_TO_ORDER and REOPEN_ORDER all need the activity's
        // selected item to be an Order at this point.
        Order order = (Order) activity.getSelectedItem();
        globalFunctions.callJSFunctionNew("OrderModule.ws.deleteOrder('" +
            order.getOrderId() + "','brasaRex.resultDeleteOrder');");
      } else if (taskType == ClientDetail.COPY_ORDER) {
        dialogLoading.setMessage(activity.getString(R.string.copying_item));
        Order order = (Order) activity.getSelectedItem();
        globalFunctions.callJSFunctionNew("OrderModule.ws.order2OrderPro('" +
                order.getOrderId() + "','1', 'brasaRex.resultClientCopyOrder');");
      } else if (taskType == ClientDetail.CONVERT_TO_ORDER) {
        dialogLoading.setMessage(activity.getString(R.string.loading));
        Order order = (Order) activity.getSelectedItem();
        globalFunctions.callJSFunctionNew("OrderModule.ws.offerToOrder( '" +
            order.getOrderId() + "', 'brasaRex.resultOfferToOrder' );");
      }  else if (taskType == ClientDetail.REOPEN_ORDER) {
        dialogLoading.setMessage(activity.getString(R.string.reopening_item));
        Order order = (Order) activity.getSelectedItem();
        // The reopen call also carries the order's token, quoted alongside the order id.
        globalFunctions.callJSFunctionNew("OrderModule.ws.reopenOrder('" +
                order.getOrderId() + "','"+order.getToken()+"', 'brasaRex.resultReopenOrder');");
      }else if (taskType == ClientDetail.DELETE_ADDRESS) {
        dialogLoading.setMessage(activity.getString(R.string.deleting_item));
        // The address and contact deletes cast the selected item to Address or Contact, so the
        // activity must hold the matching kind of item.
        globalFunctions.callJSFunctionNew("ClientModule.ws.deleteClientAddress('" +
                ((Address) activity.getSelectedItem()).getAddressId() + "','brasaRex.deleteAddressFromClientDetail');");
      } else if (taskType == ClientDetail.DELETE_CONTACT) {
        dialogLoading.setMessage(activity.getString(R.string.deleting_item));
        globalFunctions.callJSFunctionNew("ClientModule.ws.deleteClientContact('" +
                ((Contact) activity.getSelectedItem()).getContactId() + "','brasaRex.deleteContactFromClientDetail');");
      } else if (taskType == ClientDetail.GET_REFERENCE_PRODUCTS) {
        String searchstr = ((PricesFragment) fragment).getProductsFilter().getProductSearch();
        LogCp.d(LOG_TAG, "Searching for: " + searchstr);
        dialogLoading.setMessage(activity.getString(R.string.loading_products));
        // Paging size comes from the activity rather than a constant here; offset is that size
        // times the fragment's zero-based page.
        int pageSize = activity.getProductsReferencePageSize();
        int offset = pageSize * ((PricesFragment) fragment).getCurrentPage();
        String listOrder = ((PricesFragment) fragment).getProductsFilter().getOrderBy();
        JSONArray idFamilies = ((PricesFragment) fragment).getProductsFilter().getFamilyIdsJSONArray();
        JSONArray filters = ((PricesFragment) fragment).getProductsFilter().getAttributeFiltersJSONArray(activity);
        String searchText = ((PricesFragment) fragment).getProductsFilter().getProductSearch();
        int isDifferentPrice = (((PricesFragment) fragment).getProductsFilter().isOnlyDifferentClientPrices()) ? 1 : 0;
        // This local shadows the field and holds the price fragment's client id, or 0 when the
        // fragment has no client; both the filter and the warehouse check below use it.
        long clientId = (((PricesFragment) fragment).getClient() == null) ? 0 : ((PricesFragment) fragment).getClient().getId();
        JSONObject nFilter = new JSONObject();
        try {
          nFilter.put("search", searchText);
          nFilter.put("family_id", idFamilies);
          nFilter.put("listorder", listOrder);
          nFilter.put("client_id", clientId);
          nFilter.put("only_different_client_prices", isDifferentPrice);
          // The warehouse id is added only when the module is present, a warehouse is active and
          // the activity's active client matches this client id.
          if (activity.hasModule("COMPANY_WAREHOUSES") && activity.isActiveWarehouse() && activity.getActiveClient() != null && activity.getActiveClient().getCpObjectId() == clientId) {
            nFilter.put("warehouse_id", activity.getActiveWarehouse().getId());
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Uses 0 as the order id when the activity has no active order.
        long docorderId = (activity.getActiveOrder() != null) ? activity.getActiveOrder().getOrderId() : 0;
        globalFunctions.callJSFunctionNew("ProductListModule.loads.getProductsPrimaryPro('" +
                escapeJsString(nFilter.toString()) + "'," +
                filters + "," +
                offset + "," +
                pageSize + ",1," +
                docorderId +
                ",'brasaRex.resultCatalogReferenceProducts','brasaRex.resultCatalogReferenceProductsCount');");
      } else if (taskType == 20) {
        dialogLoading.setMessage(activity.getString(R.string.loading_tasks));
        int offset = 0;
        String tasksFilter = "";
        // For any other fragment type the filter stays an empty string and the offset stays 0, so
        // the first page is requested without a filter.
        if (fragment instanceof ClientManagementFragment) {
          ((ClientManagementFragment) fragment).getTasksFilter().setUserId(activity.getUserID());
          tasksFilter = ((ClientManagementFragment) fragment).getTasksFilter().toJsonString();
          offset = ORDERS_PAGE_SIZE * ((ClientManagementFragment) fragment).getCurrentPage();
        }
        LogCp.d(LOG_TAG, "Getting tasks with offset: " + offset);
        globalFunctions.callJSFunctionNew("TaskModule.ws.getTasks('" +
                escapeJsString(tasksFilter) + "'," +
                offset + "," +
                ORDERS_PAGE_SIZE + ", 'brasaRex.resultGetTasks','brasaRex.resultTasksCount');");
      } else if (taskType == ClientDetail.GET_RESPONSES) {
        dialogLoading.setMessage(activity.getString(R.string.loading_responses));
        String resFilter = ((ClientManagementFragment) fragment).getResponsesFilter().toJsonString();
        globalFunctions.callJSFunctionNew("TaskModule.ws.getResponsesPro('" +
                escapeJsString(resFilter) + "', 'brasaRex.resultGetResponsesPro', 'brasaRex.resultGetResponsesProCount');");
      } else if (taskType == ClientDetail.SET_TASK) {
        dialogLoading.setMessage(activity.getString(R.string.saving));
        Task activeTask = ((ClientManagementFragment) fragment).getActiveTask();
        LogCp.d(LOG_TAG, "Saving task: " + activeTask.getTaskId() + " for client: " + activeTask.getClientId());
        String jsonString = TasksGsonParser.taskToJSON(activeTask);
        globalFunctions.callJSFunctionNew("TaskModule.ws.setTask('" +
                escapeJsString(jsonString) + "', 'brasaRex.resultSetTask');");
      } else if (taskType == ClientDetail.DELETE_TASK) {
        dialogLoading.setMessage(activity.getString(R.string.deleting_item));
        Task todelete = (Task) activity.getSelectedItem();
        globalFunctions.callJSFunctionNew("TaskModule.ws.deleteTask('" +
                todelete.getTaskId() + "', 'brasaRex.resultDeleteTask');");
      } else if (taskType == ClientDetail.NEW_TASK) {
        LogCp.d(LOG_TAG, "Creating Task!");
        dialogLoading.setMessage(activity.getString(R.string.loading));
        // Uses the same setTask call as SET_TASK and differs only in the callback name passed.
        String jsonString = TasksGsonParser.taskToJSON(((ClientManagementFragment) fragment).getActiveTask());
        LogCp.d(LOG_TAG, "JSON string Task: " + jsonString);
        globalFunctions.callJSFunctionNew("TaskModule.ws.setTask('" +
            escapeJsString(jsonString) + "','brasaRex.resultNewTask');");
      } else if (taskType == ClientDetail.CONVERT_TO_JOINT) {
        dialogLoading.setMessage(activity.getString(R.string.loading));
        Order orderToParse = (Order) activity.getSelectedItem();
        // Changes the selected Order in place to type 13, the same code NEW_JOINT_ORDER uses,
        // before serialising and saving it.
        orderToParse.setTypeId(13);
        String orderJSON = OrdersJSONParser.orderToJSON(orderToParse);
        globalFunctions.callJSFunctionNew("OrderModule.ws.setOrder('" +
                escapeJsString(orderJSON) + "', 'brasaRex.resultConvertToJoint');");
      } else if (taskType == ClientDetail.GET_RESERVE) {
        // Does not set a dialog message, so the dialog keeps whatever text it last showed.
        globalFunctions.callJSFunctionNew("OrderModule.ws.getReservation(" +
                ((ReserveListFragment) fragment).getClientId() + ", 'brasaRex.resultReserveProducts');");
      } else if (taskType == ClientDetail.GET_PAYMENTS) {
        dialogLoading.setMessage(activity.getString(R.string.loading));
        JSONObject filter = new JSONObject();
        try {
          filter.put("client_id", selectedClient.getId());
          globalFunctions.callJSFunctionNew("OrderModule.ws.getPaymentDues('" +
            filter.toString() + "', 'brasaRex.resultPaymentDues', 'brasaRex.resultPaymentDuesCount');");
        } catch (JSONException e) {
          LogCp.e(LOG_TAG, e.toString());
          // Returns before show(), so the dialog is not opened for this request.
          dismiss();
          return;
        }
      } else if (taskType == ClientDetail.NEW_OUTBOX) {
        dialogLoading.setMessage(activity.getString(R.string.loading));
        LogCp.d(LOG_TAG, "Creating outbox with client: " + selectedClient.getId());
        globalFunctions.callJSFunctionNew("ProductViewModule.clicks.docorder.CreateNewDocorder('" +
          selectedClient.getId() + "', 'brasaRex.resultNewOutbox');");
      } else if (taskType == ClientDetail.GET_OUTBOX_ITEMS) {
          dialogLoading.setMessage(activity.getString(R.string.loading));
          JSONObject filter = new JSONObject();
          try {
            filter.put(CLIENT_ID, clientId);
          } catch (JSONException e) {
              LogCp.e(LOG_TAG,"Error parsing filter", e);
          }
          // Uses a fixed page of 25 items; page 3 gives offset 75.
          int offset = ((OutboxListFragment) fragment).getCurrentPage() * 25;
          globalFunctions.callJSFunctionNew("ProductViewModule.clicks.docorder.getDocLinesHist('" +
            filter.toString() + "'," +
            offset + ", "+
            25 +
            ", 'brasaRex.resultGetOutboxItems', 'brasaRex.resultOutboxItemsHistoryCount');");
      }  else if (taskType == ClientDetail.GET_PORTFOLIO_TRACKING_INFO) {
          dialogLoading.setMessage(activity.getString(R.string.loading));
          JSONObject filter = new JSONObject();
          try {
              // Needs the outbox fragment to have an item selected for tracking before this task
              // type runs.
              filter.put("portfolio_id", ((OutboxListFragment) fragment).getOutboxItemToTrackInfo().getElementId());
              filter.put(CLIENT_ID, clientId);
          } catch (JSONException e) {
              e.printStackTrace();
          }
          globalFunctions.callJSFunctionNew("PortFolioModule.ws.getStats('" +
            filter.toString() + "', 'brasaRex.resultGetPortfolioTrackingInfo');");
      }
    }
    // Shown only after the request is dispatched, and skipped if the activity is finishing.
    show();

  }

  @Override
  protected String doInBackground(String... params) {

    // Wait until the JS callback marks the task as finished
    while (!activity.isTaskFinished()) {
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
        e.printStackTrace();
        // Restores the interrupt status that sleep cleared, then leaves the loop; this is how
        // cancel(true) from the time-out ends the wait.
        Thread.currentThread().interrupt();
        break;
      }
    }

    return null;
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    LogCp.d(LOG_TAG, "Task finished, removing callbacks...");
    // Removes the pending time-out so it cannot fire after a normal finish.
    handler.removeCallbacks(runnable);
    dismiss();
  }

  @Override
  protected void onCancelled() {
    // Marks the work as finished for the activity, so code waiting on the flag is released; the
    // next task's onPreExecute clears it again.
    activity.setTaskFinished(true);
    dismiss();
    super.onCancelled();
    // The retry is started after the dialog is dismissed, with retry false, so a second time-out
    // shows the toast instead of retrying.
    if (retryOnCancelled)
      activity.executeClientDetailAsyncTask(fragment, taskType, false);
  }

  private void dismiss() {
    // Skips dismissing when the dialog is absent, already hidden or the activity is finishing, and
    // logs instead.
    if (dialogLoading != null && dialogLoading.isShowing() && !activity.isFinishing()) {
      dialogLoading.dismiss();
    } else {
      LogCp.d(LOG_TAG, "No dialogLoading to dismiss");
    }
  }

  private void show() {
    if (dialogLoading!= null && !activity.isFinishing()) {
      dialogLoading.show();
    }
  }

  /**
   * Escapes a value so it can sit inside a single-quoted JS string literal: backslash first
   * becomes a double backslash, quotes gain a backslash, and CR, LF, U+2028 and U+2029, which end
   * a line inside JS literals, become escape sequences. For example a'b becomes a\'b. A null input
   * returns null, which the string concatenation in callers turns into the text null.
   */
  private static String escapeJsString(String value) {
    if (value == null) {
      return null;
    }
    // Reserves 16 extra characters so a few escapes fit without the builder growing.
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}

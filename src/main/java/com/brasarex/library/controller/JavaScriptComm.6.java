package com.brasarex.library.controller;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import com.brasarex.library.activities.clients.ClientDetail;
import com.brasarex.library.activities.orders.OrderDetail;
import com.brasarex.library.activities.orders.Orders;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.activities.tasks.TaskReport;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.OutboxTopModel;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersGsonParser;
import com.brasarex.library.utils.OrdersJSONParser;
import com.brasarex.library.utils.OutboxGsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Interface to write documentation on methods that are called from JS
 */

public class JavaScriptComm {

    /**
     * Every handler casts this to Activity, and most also to MyActivity, so it must hold the
     * current screen. Handlers annotated with JavascriptInterface are called on a WebView
     * background thread, which is why screen updates are posted with runOnUiThread.
     */
    Context mContext;

    /**
     * An activated outbox has been received
     *
     * @param v JsonObject in String format, including error
     */
    @JavascriptInterface
    public void resultActivateOutbox(String v) {
        LogCp.d("JavaScriptComm", "resultActivateOutbox: " + v);
        if (mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
        } else {

            // new JSONObject("") throws JSONException, so an empty reply is turned into an empty
            // object. Having no error_code, it takes the success path.
            if (v.isEmpty()) {
                v = "{}";
            }
            try {
                JSONObject jsonObject = new JSONObject(v);
                // A reply counts as failed only when error_code is present. Then message must be
                // present too, because getString throws JSONException on a missing key. In that
                // case nothing is posted and the error is only logged.
                if (jsonObject.has("error_code")) {
                    final int error = jsonObject.getInt("error_code");
                    final String msg = jsonObject.getString("message");
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MyActivity) mContext).resultActivateOutboxFailed(error, msg);
                        }
                    });
                } else {
                    // The outbox is parsed here, on the bridge thread, before the success callback
                    // is posted.
                    final OutboxObject outboxObject = OutboxGsonParser.parseOutboxObject(v);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MyActivity) mContext).resultActivateOutboxSuccess(outboxObject);
                        }
                    });
                }


            } catch (JSONException e) {
                LogCp.e("JavaScriptComm", "error resultActivateOutbox: " + e.getMessage());

            }
        }
    }

    /**
     * A deactivated outbox has been received
     *
     * @param v JsonObject in String format, including error
     */
    @JavascriptInterface
    public void resultDeactivateOutbox(String v) {
        LogCp.d("JavaScriptComm", "resultDeactivateOutbox: " + v);
        if (mContext == null) {
            LogCp.w("JavaScriptComm", "mContext is null");
        } else {
            // Same empty-reply rule as in resultActivateOutbox: "" becomes "{}" and takes the
            // success path.
            if (v.isEmpty()) {
                v = "{}";
            }
            try {
                JSONObject jsonObject = new JSONObject(v);
                // Only error_code is checked. On success the payload is not parsed, and the screen
                // is notified without data.
                if (jsonObject.has("error_code")) {
                    final int error = jsonObject.getInt("error_code");
                    final String msg = jsonObject.getString("message");
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MyActivity) mContext).resultDeactivateOutboxFailed(error, msg);
                        }
                    });
                } else {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MyActivity) mContext).resultDeactivateOutboxSuccess();
                        }
                    });

                }
            } catch (JSONException e) {
                LogCp.e("JavaScriptComm", "error resultDeactivateOutbox: " + e.getMessage());

            }
        }
    }

    @JavascriptInterface
    public void resultDeleteOutboxObject(String v) {
        // The payload is only logged. The posted event carries the activity and nothing from v.
        LogCp.d("JavaScriptComm", "resultDeleteOutboxObject: " + v);
        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.DeleteOutboxResult((MyActivity) mContext)));
    }


    /**
     * GET TOP PRODUCTS OF THE OUTBOX
     */
    @JavascriptInterface
    public void resultGetOutboxTopProducts(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultGetOutboxTopProducts: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Parsing happens on the bridge thread, and the outer catch logs parse errors. The
            // inner catch keeps a failing bus post from escaping on the UI thread.
            final OutboxTopModel prods = OutboxTopModel.parse(v);
            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    GlobalState.getBus().post(new Events.GetOutboxTopProductsResult((MyActivity) mContext, prods));

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * GET TOP FILES OF THE OUTBOX
     */
    @JavascriptInterface
    public void resultGetOutboxTopFiles(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultGetOutboxTopFiles: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final OutboxTopModel prods = OutboxTopModel.parse(v);
            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    GlobalState.getBus().post(new Events.GetOutboxTopFilesResult((MyActivity) mContext, prods));

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * GET OUTBOXES
     */
    @JavascriptInterface
    public void resultGetOutboxes(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultGetOutboxes: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Outboxes are parsed before posting, so a parse failure posts nothing and is only
            // logged.
            final List<OutboxObject> outboxes = OutboxGsonParser.parseOutboxes(v);
            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    GlobalState.getBus().post(new Events.GetOutboxesResult((MyActivity) mContext, outboxes));

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * GET OUTBOXES COUNT
     */
    @JavascriptInterface
    public void resultOutboxesCount(String v) {
        LogCp.d("JavaScriptComm", "resultOutboxesCount:" + v);
        ((Activity) mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.GetOutboxesCountResult((MyActivity) mContext, Integer.parseInt(v.trim()))));
    }

    @JavascriptInterface
    public void resultNewOutbox(String v) {
        LogCp.d("JavaScriptComm", "resultNewOutbox: " + v);
        // Parsing runs on the bridge thread; only the hand-off goes to the UI thread.
        final OutboxObject outbox = OutboxGsonParser.parseOutboxObject(v);
        ((Activity) mContext).runOnUiThread(() -> {
            // Only MyActivity screens react. ClientDetail gets the outbox directly and is marked
            // finished. Any other MyActivity receives it through the bus instead.
            if (mContext instanceof MyActivity) {
                if (mContext instanceof ClientDetail) {
                    ((ClientDetail) mContext).resultNewOutbox(outbox);
                    ((MyActivity) mContext).setTaskFinished(true);
                } else {
                    GlobalState.getBus().post(new Events.NewOutboxResult(outbox));
                }
            }
        });
    }

    @JavascriptInterface
    public void resultOutboxItemsHistoryCount(String v) {
        LogCp.d("JavaScriptComm", "resultOutboxItemsHistoryCount: " + v);
        // Only ClientDetail takes this count; any other context ignores it.
        if (mContext instanceof ClientDetail) {
            ((ClientDetail) mContext).setTotalSearchResults(Integer.parseInt(v.trim()));
        }

    }

    @JavascriptInterface
    public void resultCarritoProducts(String v) {
        // The reply is only logged; no screen is updated.
        LogCp.d("JavaScriptComm", "resultCarritoProducts: " + v);
    }

    @JavascriptInterface
    public void resultReserveProducts(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultReserveProducts: " + v);
            final Order order = OrdersGsonParser.parseOrder(v);
            // The lines are copied into a new list, so the screen receives a different list object
            // than the one held by the order.
            final ArrayList items = new ArrayList();
            items.addAll(order.getLines());
            ((Activity) mContext).runOnUiThread(() -> {
                // The first matching screen type wins, in this order: ClientDetail, TaskReport,
                // OrderDetail. setTaskFinished runs whatever the type, so mContext must also be a
                // MyActivity.
                if (mContext instanceof ClientDetail) {
                    ((ClientDetail) mContext).addListElements(items);
                } else if (mContext instanceof TaskReport) {
                    ((TaskReport) mContext).addListElements(items);
                } else if (mContext instanceof OrderDetail) {
                    ((OrderDetail) mContext).addListElements(items);
                }
                ((MyActivity) mContext).setTaskFinished(true);
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultReserveProductsCount(String v) {
        LogCp.d("JavaScriptComm", "resultReserveProductsCount: " + v);
        // Same three screen types and order as resultReserveProducts; any other context ignores
        // the count.
        if (mContext instanceof ClientDetail) {
            ((ClientDetail) mContext).setTotalSearchResults(AppUtils.parseInt(v.trim()));
        } else if (mContext instanceof TaskReport) {
            ((TaskReport) mContext).setTotalSearchResults(AppUtils.parseInt(v.trim()));
        } else if (mContext instanceof OrderDetail) {
            ((OrderDetail) mContext).setTotalSearchResults(AppUtils.parseInt(v.trim()));
        }
    }

    @JavascriptInterface
    public void resultCancelReserve(String data) {
        LogCp.d("JavaScriptComm", "resultCancelReserve: " + data);
        ((Activity) mContext).runOnUiThread(() -> {
            try {
                // Parsing happens inside the UI runnable. A parse failure is printed and no screen
                // is updated.
                OrderLine orderLine = OrdersGsonParser.parseOrderLine(data);
                if (mContext instanceof ClientDetail) {
                    ((ClientDetail) mContext).resultCancelReserve(orderLine);
                } else if (mContext instanceof TaskReport) {
                    ((TaskReport) mContext).resultCancelReserve(orderLine);
                } else if (mContext instanceof OrderDetail) {
                    ((OrderDetail) mContext).resultCancelReserve(orderLine);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @JavascriptInterface
    public void resultCarritoProductsCount(String v) {
        LogCp.d("JavaScriptComm", "resultCarritoProductsCount: " + v);
        ((OrdersActivity) mContext).setTotalProductsResult(AppUtils.parseInt(v.trim()));
    }

    @JavascriptInterface
    public void resultCarritoClients(String v) {
        try {
            // setTaskFinished in the finally block runs on the bridge thread right after the post.
            // It can therefore run before addListElements does on the UI thread.
            LogCp.d("JavaScriptComm", "resultCarritoClients: " + v);
            final ArrayList<ClientObject> items = ClientsGsonParser.parseClients(v, 0);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OrdersActivity) mContext).addListElements(items);
                }
            });
        } catch (Exception e) {
            // On any failure the screen still receives an empty list, so it gets a result either
            // way.
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OrdersActivity) mContext).addListElements(new ArrayList<>());
                }
            });
        } finally {
            ((MyActivity) mContext).setTaskFinished(true);
        }
    }

    @JavascriptInterface
    public void resultCarritoClientsCount(String v) {
        LogCp.d("JavaScriptComm", "resultCarritoClientsCount: " + v);
        ((OrdersActivity) mContext).setTotalSearchResults(AppUtils.parseInt(v));
    }

    /**
     * RESULT GET ORDERS
     */
    @JavascriptInterface
    public void resultOrders(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultOrders: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List<Order> orders = OrdersJSONParser.parseOrdersList(v);
            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    GlobalState.getBus().post(new Events.GetOrdersResult((MyActivity) mContext, orders));

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultOrdersCount(String v) {
        try {
            // The count is only logged.
            LogCp.d("JavaScriptComm", "resultOrdersCount: " + v);
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "Error: " + e.getMessage(), e);
        }
    }

    @JavascriptInterface
    public void resultCarritoOrders(final String v) {
        try {
            LogCp.d("JavaScriptComm", "resultCarritoOrders: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // All five values come from the same payload and are parsed before posting. If any of
            // them throws, nothing reaches the screen.
            final HashMap<String, Float> ordersCounts = OrdersJSONParser.parseOrdersTotals(v);
            final List<Order> orders = OrdersJSONParser.parseOrdersList(v);
            final List<BrasaRexObject> totalsByType = OrdersJSONParser.parseOrdersTotalsByTypeList(v);
            final String symbolLeft = OrdersJSONParser.parseSymbolLeft(v);
            final String symbolRight = OrdersJSONParser.parseSymbolRight(v);

            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    // An Orders screen is marked finished through an OrdersActivity cast, so
                    // Orders must be an OrdersActivity.
                    if (mContext instanceof Orders) {
                        ((Orders) mContext).setOrders(orders, totalsByType, ordersCounts, symbolLeft, symbolRight);
                        ((OrdersActivity) mContext).setTaskFinished(true);
                    } else if (mContext instanceof TaskReport) {
                        ((TaskReport) mContext).setOrders(orders, totalsByType, ordersCounts, symbolLeft, symbolRight);
                        ((TaskReport) mContext).setTaskFinished(true);
                    }
                } catch (Exception e) {
                    // After a failed update, only an OrdersActivity is marked finished again;
                    // TaskReport is not reset here.
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                    //if exception, restore status
                    if (mContext != null && mContext instanceof OrdersActivity) {
                        ((OrdersActivity) mContext).setTaskFinished(true);
                    }

                }

            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultCarritoOrdersCount(final String total) {
        try {
            LogCp.d("JavaScriptComm", "resultCarritoOrdersCount: " + total);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The count goes to Orders or TaskReport; any other screen ignores it.
                    if (mContext instanceof Orders) {
                        ((Orders) mContext).setOrdersCount(AppUtils.parseInt(total));
                    } else if (mContext instanceof TaskReport) {
                        ((TaskReport) mContext).setOrdersCount(AppUtils.parseInt(total));
                    }

                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultOrdersByProduct(String v) {
        // This try only covers posting the runnable. Exceptions thrown while parsing or updating
        // on the UI thread are not caught here.
        try {
            LogCp.d("JavaScriptComm", "resultOrdersByProduct: " + v);
            ((Activity) mContext).runOnUiThread(() -> {
                final List<BrasaRexObject> ordersByProduct = OrdersJSONParser.parseOrdersByProductList(v);
                ((Orders) mContext).setOrdersByProduct(ordersByProduct);
                ((OrdersActivity) mContext).setTaskFinished(true);
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultOrdersByProductPrimary(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultOrdersByProductPrimary: " + v);
            ((Activity) mContext).runOnUiThread(() -> {
                // Unlike resultOrdersByProduct, non-Orders screens are skipped, and the parser
                // also receives the activity.
                if (mContext instanceof Orders) {
                    final List<BrasaRexObject> ordersByProduct = OrdersJSONParser.parseOrdersByProductPrimaryList(v, ((MyActivity) mContext));
                    ((Orders) mContext).setOrdersByProduct(ordersByProduct);
                    ((Orders) mContext).setTaskFinished(true);
                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultOrdersByProductCount(final String total) {
        try {
            LogCp.d("JavaScriptComm", "resultOrdersByProductCount: " + total);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only an Orders screen takes this count.
                    if (mContext instanceof Orders) {
                        ((Orders) mContext).setOrdersByProductCount(AppUtils.parseInt(total));
                    }
                }
            });
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }


    @JavascriptInterface
    public void resultNewOrder(String v) {
        LogCp.d("JavaScriptComm", "resultNewOrder: " + v);
        // The order is parsed on the bridge thread, then handed to an OrdersActivity on the UI
        // thread.
        final Order order = OrdersGsonParser.parseOrder(v);

        ((Activity) mContext).runOnUiThread(() -> {
            ((OrdersActivity) mContext).resultNewOrder(order);
            ((OrdersActivity) mContext).setTaskFinished(true);
        });
    }

    @JavascriptInterface
    public void resultSetOrder(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultSetOrder: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // If mContext is not an OrdersActivity, the cast fails inside the runnable and is
            // logged, and the task is not marked finished.
            final Order order = OrdersGsonParser.parseOrder(v);

            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    ((OrdersActivity) mContext).orderSaved(order);
                    ((OrdersActivity) mContext).setTaskFinished(true);

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSetOrderItem(String v) {
        // The reply is only logged.
        LogCp.d("JavaScriptComm", "resultSetOrderItem: " + v);
    }

    /**
     * set the order delivery date
     */
    @JavascriptInterface
    public void resultSetOrderDeliveryDate(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultSetOrderDeliveryDate: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // The date is parsed to a long before posting and passed on unchanged.
            final long toReturn = OrdersJSONParser.parseOrderDeliveryDate(v);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((OrdersActivity) mContext).resultSetOrderDeliveryDate(toReturn);
                    } catch (Exception e) {
                        LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSubmitOrder(final String v) {
        LogCp.d("JavaScriptComm", "resultSubmitOrder: " + v);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "1" means success. "true", " 1" or "1\n" all count as
                // failure.
                boolean ok = v.equals("1");
                ((OrdersActivity) mContext).orderSubmitted(ok);
                ((OrdersActivity) mContext).setTaskFinished(true);
            }
        });
    }

    /**
     * the client detail of the current order is received here
     */
    @JavascriptInterface
    public void resultOrderClient(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultOrderClient: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            // The client is parsed before posting, so a parse error skips both the update and
            // setTaskFinished.
            final ClientObject clientObject = ClientsJSONParser.parseClientDetail(v);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((OrdersActivity) mContext).setOrderClientDetail(clientObject);
                        ((OrdersActivity) mContext).setTaskFinished(true);
                    } catch (Exception e) {
                        LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSetOrderClient(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultSetOrderClient: " + v);
            final ClientObject clientObject = ClientsJSONParser.parseClientDetail(v);
            // A null client skips the screen update. setTaskFinished still runs, here on the
            // bridge thread rather than the UI thread.
            if (clientObject != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((OrdersActivity) mContext).updateSelectedOrderClient(clientObject);
                    }
                });
            }

            ((OrdersActivity) mContext).setTaskFinished(true);
        } catch (Exception e) {
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetOrder(String v) {
        try {
            LogCp.d("JavaScriptComm", "resultGetOrder: " + v);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // On success the order is set and the task is marked finished, both on the UI thread.
            // A failure in either is only logged.
            final Order order = OrdersGsonParser.parseOrder(v);
            ((Activity) mContext).runOnUiThread(() -> {
                //run in the main thread (current activity)
                try {
                    ((OrdersActivity) mContext).setOrder(order);
                    ((OrdersActivity) mContext).setTaskFinished(true);
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }


}

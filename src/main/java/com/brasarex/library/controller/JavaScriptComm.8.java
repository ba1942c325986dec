package com.brasarex.library.controller;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import com.brasarex.library.activities.Dashboard;
import com.brasarex.library.activities.RoutesPlanner;
import com.brasarex.library.activities.clients.ClientDetail;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.activities.projects.ProjectActivity;
import com.brasarex.library.activities.tasks.TasksActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Response;
import com.brasarex.library.model.Task;
import com.brasarex.library.model.TasksList;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.FieldGsonParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersGsonParser;
import com.brasarex.library.utils.ResponsesGsonParser;
import com.brasarex.library.utils.TasksGsonParser;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

// Result handlers called from JavaScript: they receive payloads for tasks,
// projects, orders, clients and responses and forward them to the active
// screen or the event bus.
public class JavaScriptComm {
    /**
     * The screen that receives the results. Every handler casts it to Activity, and many also cast
     * it to MyActivity or a concrete screen. Only some handlers check it for null first.
     */
    Context mContext;

    @JavascriptInterface
    public void resultGetTasks(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetTasks: " + json);
            // Returns before parsing when no screen is attached, so a late result is logged and
            // dropped instead of failing on the Activity cast.
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            TasksList tasksList = TasksGsonParser.parseTasksList(json);
            // The tasks are copied into a new list before the hand-off, so the UI receives a list
            // object distinct from the one the parser returned. The elements themselves are
            // shared.
            final ArrayList tasks = new ArrayList<>();
            tasks.addAll(tasksList.getTasks());
            ((Activity) mContext).runOnUiThread(() -> {
                // This inner try is needed because the runnable runs later on the UI thread, so
                // the outer catch cannot see anything it throws; without it, a failure in setTasks
                // or the bus post would escape on the UI thread.
                try {
                    // Dispatch goes by screen type, and the first match wins. On any screen not
                    // listed here, the parsed tasks are dropped without a log entry.
                    if (mContext instanceof TasksActivity) {
                        ((TasksActivity) mContext).setTasks(tasks);
                        ((TasksActivity) mContext).setTaskFinished(true);
                    } else if (mContext instanceof ClientDetail) {
                        ((ClientDetail) mContext).addListElements(tasks);
                        ((ClientDetail) mContext).setTaskFinished(true);
                    } else if (mContext instanceof Dashboard) {
                        GlobalState.getBus().post(new Events.GetDashboardTasksResult(tasks));
                    }
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultTasksCount(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultTasksCount: " + json);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Counts follow the same screen dispatch as resultGetTasks, and Dashboard is
                    // reached only through the bus.
                    if (mContext instanceof TasksActivity) {
                        ((TasksActivity) mContext).setTasksCount(AppUtils.parseInt(json));
                    } else if (mContext instanceof ClientDetail) {
                        ((ClientDetail) mContext).setTasksCount(AppUtils.parseInt(json));
                    } else if (mContext instanceof Dashboard) {
                        GlobalState.getBus().post(new Events.GetDashboardTasksCountResult(AppUtils.parseInt(json)));
                    }
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSetTask(final String json) {
        LogCp.d("JavaScriptComm", "resultSetTask: " + json);
        // There is no try here, so a parse failure throws back into the JavaScript bridge call and
        // nothing reaches the screen.
        final Task task = TasksGsonParser.parseTask(json);
        ((Activity) mContext).runOnUiThread(() -> {
            // Dashboard and RoutesPlanner receive the saved task through the bus, while every
            // other screen is called directly. The screen is cast to MyActivity in both paths, so
            // it must be one.
            if (mContext instanceof Dashboard || mContext instanceof RoutesPlanner) {
                GlobalState.getBus().post(new Events.SaveTaskResult((MyActivity) mContext, task));
            } else {
                ((MyActivity) mContext).taskSaved(task);
                ((MyActivity) mContext).setTaskFinished(true);
            }

        });
    }

    @JavascriptInterface
    public void resultTimelineSetTask(final String json) {
        LogCp.d("JavaScriptComm", "resultTimelineSetTask: " + json);
        final Task task = TasksGsonParser.parseTask(json);
        ((Activity) mContext).runOnUiThread(() -> {
            // Always goes through the bus whatever the screen is, unlike resultSetTask. The screen
            // must still be a MyActivity for the event.
            GlobalState.getBus().post(new Events.SaveTaskResult((MyActivity) mContext, task));
        });
    }

    @JavascriptInterface
    public void resultGetProjects(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetProjects: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            TasksList tasksList = TasksGsonParser.parseTasksList(json);
            final List tasks = new ArrayList<>();
            tasks.addAll(tasksList.getTasks());
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetProjectsResult(tasks));
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetProjectsCount(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultProjectsCount: " + json);
            ((Activity) mContext).runOnUiThread(() -> {
                // The count is parsed on the UI thread inside the runnable, not on the bridge
                // thread.
                GlobalState.getBus().post(new Events.GetProjectsCountResult(AppUtils.parseInt(json)));
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSaveProject(final String json) {
        LogCp.d("JavaScriptComm", "resultSaveProject: " + json);
        final Task task = TasksGsonParser.parseTask(json);
        ((Activity) mContext).runOnUiThread(() -> {
            GlobalState.getBus().post(new Events.SaveProjectResult(task));
        });
    }

    @JavascriptInterface
    public void resultSetProjectResponse(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultSetProjectResponse: " + json);
            final Response response = ResponsesGsonParser.parseResponse(json);
            ((Activity) mContext).runOnUiThread(() -> {
                GlobalState.getBus().post(new Events.SetProjectResponseResult(response));
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error parsing resultSetResponse: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultProjectCustomer(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultProjectCustomer: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Clients are parsed with the JSON parser, while tasks, orders and responses use the
            // Gson parsers.
            final ClientObject client = ClientsJSONParser.parseClientDetail(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetProjectCustomerResult(client));
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetProjectResponses(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetProjectResponses: " + json);
            final List responses = ResponsesGsonParser.parseResponses(json);
            ((Activity) mContext).runOnUiThread(() -> {
                GlobalState.getBus().post(new Events.GetProjectResponsesResult(responses));
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetProjectResponsesCount(final String json) {
        LogCp.d("JavaScriptComm", "resultGetProjectResponsesProCount: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            GlobalState.getBus().post(new Events.GetProjectResponsesCountResult(AppUtils.parseInt(json)));
        });
    }

    @JavascriptInterface
    public void resultGetProjectTaskFormFields(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetProjectTaskFormFields: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List fields = FieldGsonParser.parseFields(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetProjectTaskFormFieldsResult(fields));
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetProjectOrderResponses(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetProjectOrderResponses: " + json);
            final List responsesObjects = ResponsesGsonParser.parseResponses(json);
            ((Activity) mContext).runOnUiThread(() -> {
                GlobalState.getBus().post(new Events.GetProjectOrderResponses(responsesObjects));
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultProjectNewOrder(final String json) {
        LogCp.d("JavaScriptComm", "resultTaskNewOrder json: " + json);
        final Order order = OrdersGsonParser.parseOrder(json);
        ((Activity) mContext).runOnUiThread(() -> {
            ((MyActivity) mContext).setActiveOrder(order);
            GlobalState.getBus().post(new Events.NewProjectOrder(order));
        });
    }

    @JavascriptInterface
    public void resultProjectNewAlternative(final String json) {
        LogCp.d("JavaScriptComm", "resultProjectNewAlternative json: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            // True only when the reply is "1", with case ignored. A null or any other reply counts
            // as failure.
            boolean result = "1".equalsIgnoreCase(json);
            GlobalState.getBus().post(new Events.NewProjectAlternative(result));
        });
    }

    @JavascriptInterface
    public void resultGetOrderFamilies(final String json) {
        LogCp.d("JavaScriptComm", "resultGetOrderFamilies json: " + json);
        final Order order = OrdersGsonParser.parseOrder(json);
        ((Activity) mContext).runOnUiThread(() -> {
            ((MyActivity) mContext).setActiveOrder(order);
            GlobalState.getBus().post(new Events.GetOrderFamilies(order));
        });
    }

    @JavascriptInterface
    public void resultClientOrderFamilies(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultClientOrderFamilies: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final ClientObject client = ClientsJSONParser.parseClientDetail(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetClientOrderFamilies(client));
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSubmitProjectOrder(final String result) {
        LogCp.d("JavaScriptComm", "resultSubmitProjectOrder: " + result);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // True only when the reply is exactly "1". Any other string, including "true",
                // counts as not submitted.
                boolean submitted = result.equals("1");
                GlobalState.getBus().post(new Events.SubmitProjectOrder(submitted));
            }
        });
    }

    @JavascriptInterface
    public void resultSetAcceptanceOrder(final String json) {
        LogCp.d("JavaScriptComm", "resultSetAcceptanceOrder json: " + json);
        final Order order = OrdersGsonParser.parseOrder(json);
        ((Activity) mContext).runOnUiThread(() -> {
            ((MyActivity) mContext).setActiveOrder(order);
            GlobalState.getBus().post(new Events.SetProjectOrder(order));
        });
    }

    @JavascriptInterface
    public void resultCopyProjectOrder(final String json) {
        LogCp.d("JavaScriptComm", "resultCopyProjectOrder json: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            JSONObject res = null;
            try {
                res = new JSONObject(json);
                // Defaults to 0 when the reply has no "code" key. If the reply is not valid JSON,
                // or "code" is not an integer, no event is posted at all.
                int code = 0;
                if (res.has("code"))
                    code = res.getInt("code");
                GlobalState.getBus().post(new Events.CopyProjectOrder(code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @JavascriptInterface
    public void resultDeleteProjectOrder() {
        LogCp.d("JavaScriptComm", "resultDeleteProjectOrder");
        ((Activity) mContext).runOnUiThread(() -> {
            GlobalState.getBus().post(new Events.RemoveProjectOrder());
        });
    }

    @JavascriptInterface
    public void resultReopenProjectOrder(final String json) {
        // The payload is not read. The call itself signals that the reopen finished.
        LogCp.d("JavaScriptComm", "resultReopenProjectOrder");
        ((Activity) mContext).runOnUiThread(() -> {
            GlobalState.getBus().post(new Events.ReopenProjectOrder());
        });
    }

    @JavascriptInterface
    public void resultGetTaskOrders(final String json) {
        LogCp.d("JavaScriptComm", "resultGetTaskOrders" + json);
        final List<BrasaRexObject> ordersList = OrdersGsonParser.parseOrdersList(json);
        final List orders = new ArrayList<>();
        // Each element is cast to Order, so the parser must return only Order instances. There is
        // no try here, so a bad payload throws back into the bridge call.
        for (BrasaRexObject order : ordersList) {
            orders.add((Order) order);
        }
        ((Activity) mContext).runOnUiThread(() -> {
            GlobalState.getBus().post(new Events.GetTaskOrders(orders));
        });
    }

    @JavascriptInterface
    public void resultSaveTasks() {
        LogCp.d("JavaScriptComm", "resultSaveTasks called");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TasksActivity) mContext).tasksSaved();
                ((TasksActivity) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void resultTasksClients(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultTasksClients: " + json);
            // The parsed clients are appended to the current list, and the search is then marked
            // finished, in that order.
            final ArrayList clients = ClientsGsonParser.parseClients(json, 0);
            ((Activity) mContext).runOnUiThread(() -> {
                ((MyActivity) mContext).addClientsListElements(clients);
                ((MyActivity) mContext).setTaskFinished(true);
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultTasksAddresses(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultTasksAddresses: " + json);
            LogCp.d("JavaScriptComm", "Parsing addresses results...");
            // Addresses share the same list-append entry point as clients and contacts.
            final List addresses = ClientsGsonParser.parseAddresses(json, 0);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).addClientsListElements(addresses);
                    ((MyActivity) mContext).setTaskFinished(true);
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultTasksContacts(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultTasksContacts: " + json);
            LogCp.d("JavaScriptComm", "Parsing contacts results...");
            final List contacts = ClientsGsonParser.parseContacts(json, 0);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity) mContext).addClientsListElements(contacts);
                    ((MyActivity) mContext).setTaskFinished(true);
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultTasksClientsCount(final String json) {
        LogCp.d("JavaScriptComm", "resultTasksClientsCount: " + json);
        ((MyActivity) mContext).setTotalClientsSearchResults(AppUtils.parseInt(json));
    }

    @JavascriptInterface
    public void resultDeleteTask() {
        LogCp.d("JavaScriptComm", "resultDeleteTask");
        ((Activity) mContext).runOnUiThread(() -> {
            // On Dashboard the deletion is reported through the bus and the finished flag is left
            // alone. On any other screen, the screen is called directly and then marked finished.
            if (mContext instanceof Dashboard) {
                GlobalState.getBus().post(new Events.DeleteDashboardTaskResult());
            } else {
                ((MyActivity) mContext).resultDeleteTask();
                ((MyActivity) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void resultGetFields(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetFields: " + json);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List fields = FieldGsonParser.parseFields(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    // RoutesPlanner gets the fields through the bus, while the other two screens
                    // get them directly. On any other screen the fields are dropped.
                    if (mContext instanceof TasksActivity) {
                        ((TasksActivity) mContext).setTaskFormFields(fields);
                    } else if (mContext instanceof ClientsActivity) {
                        ((ClientsActivity) mContext).setTaskFormFields(fields);
                    } else if (mContext instanceof RoutesPlanner) {
                        GlobalState.getBus().post(new Events.ResultGetFields(fields));
                    }
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetTask(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetTask: " + json);
            final Task t = TasksGsonParser.parseTask(json);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetTaskResult(t));
                } catch (Exception ex) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + ex.getMessage());
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetResponsesPro(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultGetResponsesPro: " + json);
            final List responses = ResponsesGsonParser.parseResponses(json);
            ((Activity) mContext).runOnUiThread(() -> {
                // A null response list skips setResponses but still marks the task finished, so
                // the screen is released from waiting even when parsing yields nothing. The final
                // branch posts the list even when it is null.
                if (mContext instanceof TasksActivity) {
                    if (responses != null) {
                        ((TasksActivity) mContext).setResponses(responses);
                    }
                    ((TasksActivity) mContext).setTaskFinished(true);
                } else if (mContext instanceof ClientsActivity) {
                    if (responses != null) {
                        ((ClientsActivity) mContext).setResponses(responses);
                    }
                    ((ClientsActivity) mContext).setTaskFinished(true);
                } else {
                    // Posted even when responses is null, so subscribers must accept a null list.
                    GlobalState.getBus().post(new Events.GetDashboardResponsesResult(responses));
                }

            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSetResponse(final String json) {
        try {
            LogCp.d("JavaScriptComm", "resultSetResponse: " + json);
            final Response response = ResponsesGsonParser.parseResponse(json);
            ((Activity) mContext).runOnUiThread(() -> {
                // Only three screen types react. On others, the parsed response is discarded.
                if (mContext instanceof TasksActivity) {
                    ((TasksActivity) mContext).setResponse(response);
                } else if (mContext instanceof ClientsActivity) {
                    ((ClientsActivity) mContext).setResponse(response);
                } else if (mContext instanceof RoutesPlanner) {
                    GlobalState.getBus().post(new Events.ResultSetResponse(response));
                }

            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error parsing resultSetResponse: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultCreateTransmission() {
        LogCp.d("JavaScriptComm", "resultCreateTransmission");
        ((Activity) mContext).runOnUiThread(() -> {
            // ProjectActivity is handled only here. Among the set/get response handlers, only the
            // transmission result reaches it.
            if (mContext instanceof TasksActivity) {
                ((TasksActivity) mContext).transmissionCreated();
            } else if (mContext instanceof ClientsActivity) {
                ((ClientsActivity) mContext).transmissionCreated();
            } else if (mContext instanceof ProjectActivity) {
                ((ProjectActivity) mContext).transmissionCreated();
            } else if (mContext instanceof RoutesPlanner) {
                GlobalState.getBus().post(new Events.ResultCreateTransmission());
            }
        });
    }

    @JavascriptInterface
    public void resultGetResponsesProCount(final String json) {
        LogCp.d("JavaScriptComm", "resultGetResponsesProCount: " + json);
        ((Activity) mContext).runOnUiThread(() -> {
            if (mContext instanceof TasksActivity) {
                ((TasksActivity) mContext).setResponsesCount(AppUtils.parseInt(json));
            } else if (mContext instanceof ClientsActivity) {
                ((ClientsActivity) mContext).setResponsesCount(AppUtils.parseInt(json));
            } else {
                GlobalState.getBus().post(new Events.GetDashboardResponsesCountResult(AppUtils.parseInt(json)));
            }

        });
    }

    @JavascriptInterface
    public void resultDeleteResponse() {
        LogCp.d("JavaScriptComm", "resultDeleteResponse");
        ((Activity) mContext).runOnUiThread(() -> {
            if (mContext instanceof ClientsActivity) {
                ((ClientsActivity) mContext).resultDeleteResponse();
            } else {
                ((TasksActivity) mContext).resultDeleteResponse();
                ((TasksActivity) mContext).setTaskFinished(true);
            }
        });
    }
}

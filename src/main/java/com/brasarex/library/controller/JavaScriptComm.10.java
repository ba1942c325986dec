package com.brasarex.library.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.brasarex.library.R;
import com.brasarex.library.activities.catalog.CatalogActivity;
import com.brasarex.library.fragments.ChartSummaryFragment;
import com.brasarex.library.fragments.CommDataClientsFr;
import com.brasarex.library.fragments.CommDataSummaryFr;
import com.brasarex.library.fragments.CommDataTasksFr;
import com.brasarex.library.fragments.HistoryFragment;
import com.brasarex.library.fragments.SalesFragment;
import com.brasarex.library.fragments.SalesProductsFragment;
import com.brasarex.library.model.CalendarEvent;
import com.brasarex.library.model.CommDataClient;
import com.brasarex.library.model.CommDataTask;
import com.brasarex.library.model.CommercialData;
import com.brasarex.library.model.DashboardSummaryData;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.model.SalesData;
import com.brasarex.library.model.SalesDataRow;
import com.brasarex.library.model.SalesProductsData;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.FavoriteGsonParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.NotesGsonParser;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptComm {

    Context mContext;
    private GlobalFunctions globalFunctions;

    @JavascriptInterface
    public void resultGetRelatedProducts(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetRelatedProducts: " + result);
            // With no context there is no thread to run on and nothing to post to, so the result
            // is dropped after logging.
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Parsing runs here on the bridge thread, which keeps that work off the UI thread. A
            // parse failure falls into the outer catch and nothing is posted.
            final List relationTypeList = RelationType.parseRelatedProducts(result);
            ((Activity) mContext).runOnUiThread(() -> {
                // This runnable runs later on the UI thread, after the method has returned, so the
                // outer catch never sees its exceptions. This inner catch stops a failed cast or
                // bus post from reaching the UI thread uncaught.
                try {
                    MyActivity myActivity = (MyActivity) mContext;
                    GlobalState.getBus().post(new Events.GetRelatedProductsResult(myActivity, relationTypeList));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultPreloadRelatedProducts(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultPreloadRelatedProducts: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List relationTypeList = RelationType.parseRelatedProducts(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    MyActivity myActivity = (MyActivity) mContext;
                    GlobalState.getBus().post(new Events.PreloadRelatedProductsResult(myActivity, relationTypeList));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultInitFavorites(String data, String active) {
        try {
            LogCp.d("JavaScriptComm", "resultInitFavorites: " + data);
            LogCp.d("JavaScriptComm", "with active: " + active);

            // The literal text "null" from JavaScript means no active list and maps to 0. Any
            // other non-numeric value makes parseLong throw, and the catch then drops the whole
            // result without touching the favorites.
            final long activeListId = active.equals("null") ? 0l : Long.parseLong(active);

            LogCp.d("JavaScriptComm", "Parsing favorites results...");
            final List results = FavoriteGsonParser.parseFavoriteLists(data);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    ((CatalogActivity) mContext).initFavorites(results, activeListId);
                }
            });
        }
        catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetFavorites(String data, String active) {
        try {
            LogCp.d("JavaScriptComm", "resultGetFavorites: " + data);
            LogCp.d("JavaScriptComm", "with active: " + active);

            // Same rule as resultInitFavorites: "null" becomes 0, and other non-numeric text drops
            // the result.
            final long activeListId = active.equals("null") ? 0l : Long.parseLong(active);

            LogCp.d("JavaScriptComm", "Parsing favorites results...");
            final List results = FavoriteGsonParser.parseFavoriteLists(data);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                // The task is marked finished only after the new lists have been set on the
                // activity.
                public void run() {
                    ((CatalogActivity) mContext).setFavoriteLists(results, activeListId);
                    ((CatalogActivity) mContext).setTaskFinished(true);
                }
            });
        }
        catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSetActiveFavoriteList() {

        LogCp.d("JavaScriptComm", "resultSetActiveFavoriteList!");
        ((Activity) mContext).runOnUiThread(() -> {
            ((MyActivity) mContext).resultSetActiveFavoriteList();
        });
    }


    @JavascriptInterface
    public void setActiveFavoriteList(final String s) {

        LogCp.d("JavaScriptComm", "setActiveFavoriteList: " + s);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((MyActivity) mContext).setActiveFavoriteListFromJS(FavoriteGsonParser.parseFavoriteList(s));
            }
        });
    }

    @JavascriptInterface
    public void resultNewFavoriteList(String favoriteListJsonString) {
        LogCp.d("JavaScriptComm", "resultNewFavoriteList: " + favoriteListJsonString);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            // Runs on the UI thread, after the result has been applied to the activity;
            // setTaskFinished follows newFavoriteListResult.
            public void run() {
                ((CatalogActivity) mContext).newFavoriteListResult(FavoriteGsonParser.parseFavoriteList(favoriteListJsonString));
                ((CatalogActivity) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void resultSaveFavoriteList(String favoriteListJsonString) {
        LogCp.d("JavaScriptComm", "resultSaveFavoriteList: " + favoriteListJsonString);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((CatalogActivity) mContext).saveFavoriteListResult(FavoriteGsonParser.parseFavoriteList(favoriteListJsonString));
                ((CatalogActivity) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void resultDeleteFavoriteList() {
        LogCp.d("JavaScriptComm", "resultDeleteFavoriteList");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ((CatalogActivity) mContext).deleteFavoriteListResult();
                ((CatalogActivity) mContext).setTaskFinished(true);
            }
        });
    }

    @JavascriptInterface
    public void resultAddToFavorites(String s) {

        LogCp.d("JavaScriptComm", "resultAddToFavorites: " + s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            // getDouble and getString throw JSONException when the key is missing. A reply without
            // count or delete is logged, and nothing reaches the activity.
            final double count = jsonObject.getDouble("count");
            // delete is true only when the trimmed value is exactly "1". Any other value, such as
            // "0" or "true", means the item was added.
            final boolean delete = "1".equalsIgnoreCase(jsonObject.getString("delete").trim());

            ((Activity) mContext).runOnUiThread(() -> {
                ((MyActivity) mContext).resultAddToFavorites(count, delete);
            });
        } catch (JSONException e) {
            LogCp.e("JavaScriptComm", "Error resultAddToFavorites: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetAnalyticsDate(String s) {

        LogCp.d("JavaScriptComm", "resultGetAnalyticsDate: " + s);
        try {
            JSONArray jsonArray = new JSONArray(s);
            final List<String> analyticsDate = new ArrayList<>();
            // Each element is kept in its string form, so a numeric entry 5 becomes "5". An empty
            // array still delivers an empty list to the activity.
            for (int i = 0; i < jsonArray.length(); i++) {
                analyticsDate.add(jsonArray.get(i).toString());
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    ((MyActivity) mContext).resultGetAnalyticsDate(analyticsDate);
                }
            });
        } catch (JSONException e) {
            LogCp.e("JavaScriptComm", "Error resultGetAnalyticsDate: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultCheckNewNotes(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultCheckNewNotes: " + result);
            int itemCount = AppUtils.parseInt(result);

            SharedPreferences sp = mContext.getSharedPreferences("settings", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // newNotes is true only for a positive count. A reply of 3 stores true and 3, and a
            // reply of 0 stores false and 0.
            editor.putBoolean("newNotes", itemCount > 0);
            editor.putInt("newNotesCount", itemCount);
            // commit writes synchronously, so both values are stored before refreshNewNotes is
            // queued and can read them.
            editor.commit();

            // The preferences are updated for any context, but the UI refresh runs only when the
            // context is a MyActivity.
            if (mContext instanceof MyActivity) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        ((MyActivity) mContext).refreshNewNotes();
                    }
                });
            }
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultNotifications(String receivedString) {
        try {
            LogCp.d("JavaScriptComm", "resultNotifications: " + receivedString);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    ((MyActivity) mContext).setNotifications(NotesGsonParser.parseNotes(receivedString));
                }
            });
        } catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultNotificationsCount(String receivedString) {
        LogCp.d("JavaScriptComm", "resultNotificationsCount: " + receivedString);
        ((MyActivity) mContext).setTotalNotificationsResult(AppUtils.parseInt(receivedString.trim()));
    }


    @JavascriptInterface
    public void resultRefreshNotifications(boolean result) {
        LogCp.d("JavaScriptComm", "resultRefreshNotifications: " + result);
        // The type check reads a local copy of the field, and the refresh is scheduled only when
        // that copy is a MyActivity.
        Context ctx = this.mContext;
        if (ctx instanceof MyActivity) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                public void run() {
                    ((MyActivity) mContext).refreshNotificationsFinished(result);
                }
            });
        }
    }

    @JavascriptInterface
    public void resultGCMNotificationNewNotes(boolean newNotes) {
        LogCp.d("JavaScriptComm", "resultGCMNotificationNewNotes: " + newNotes);
        SharedPreferences sp = mContext.getSharedPreferences("spGcmPreferences", Activity.MODE_PRIVATE);
        // The flag is cleared to false whatever newNotes holds. The fresh note state comes back
        // later through resultCheckNewNotes.
        sp.edit().putBoolean("gcmNotificationsNewNotes", false).apply();
        // The callback string names resultCheckNewNotes on this bridge, so renaming that method
        // breaks the round trip that refreshes the stored note count.
        globalFunctions.callJSFunctionNewThread("NoteModule.ws.checkNewNotes(" + ((MyActivity) mContext).getUserID() + ", 'brasaRex.resultCheckNewNotes')");
    }


    @JavascriptInterface
    public void resultGetSales(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetSales: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final SalesData data = SalesFragment.parseSalesData(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetSalesResult(data));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }


    }

    @JavascriptInterface
    public void resultGetSalesProducts(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetSalesProducts: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final SalesProductsData data = SalesProductsFragment.parseSalesProductsData(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetSalesProductsResult(data));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public String getCommercialDataTargetLabel() {
        // The label goes back to JavaScript as the return value. It is resolved from the app's
        // string resources, so it follows the current locale.
        return mContext.getString(R.string.comm_data_objetivo_label);
    }

    @JavascriptInterface
    public void resultGetCommercialData(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetCommercialData: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final CommercialData commercialData = CommDataSummaryFr.parseCommercialData(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetCommercialDataResult(commercialData));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void getSalesListResult(String result) {
        try {
            LogCp.d("JavaScriptComm", "getSalesListResult: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List list = SalesDataRow.parseSalesDataRow(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetSalesListResult(list));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetCommDataClient(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetCommDataClient: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final CommDataClient commDataClient = CommDataClientsFr.parseCommDataClient(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetCommDataClientResult(commDataClient));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void setClientTypeGraphResult(String result) {
        try {
            LogCp.d("JavaScriptComm", "setClientTypeGraphResult: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void getClientsGraphsResult(String result) {
        try {
            LogCp.d("JavaScriptComm", "getClientsGraphsResult: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetVisitsIndicators(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetVisitsIndicators: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Unlike the other result parsers here, this one also receives the context.
            final CommDataTask commDataTask = CommDataTasksFr.parseCommDataTask(result, mContext);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetCommDataTaskResult(commDataTask));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }

    }

    @JavascriptInterface
    public void setVisitsGraph(String result) {
        try {
            LogCp.d("JavaScriptComm", "setVisitsGraph: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetSummary(final String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetSummary: " + result);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final DashboardSummaryData data = ChartSummaryFragment.parseChartSummaryData(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetSummaryResult(data));
                    // The summary event is posted before the task is marked finished. If this cast
                    // fails, the catch below logs it and the task stays unfinished.
                    MyActivity myActivity = (MyActivity) mContext;
                    myActivity.setTaskFinished(true);

                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetHistoryFamilies(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetHistoryFamilies: " + result);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List histories = HistoryFragment.parseHistoryFamilies(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    // The event is posted first and the task is marked finished after it. A failed
                    // cast leaves the task unfinished and is logged below.
                    GlobalState.getBus().post(new Events.GetHistoryFamiliesResult(histories));
                    ((MyActivity)mContext).setTaskFinished(true);
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetHistoryProducts(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetHistoryProducts: " + result);
            if (mContext == null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List products = HistoryFragment.parseHistoryProducts(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetHistoryProductsResult(products));
                    ((MyActivity)mContext).setTaskFinished(true);
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetCalendarPoints(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetCalendarPoints: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            final List events = CalendarEvent.parseCalendarEvents(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetCalendarPointsResult(events));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultDashboardClients(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultDashboardClients: " + result);
            // Parsing failures are logged at error level here, and no event is posted.
            final List clients = ClientsGsonParser.parseClients(result, 0);
            ((Activity) mContext).runOnUiThread(() -> {
                GlobalState.getBus().post(new Events.GetDashboardClientsResult(clients));
            });
        }
        catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultDashboardClientsCount(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultDashboardClientsCount: " + result);
            ((Activity) mContext).runOnUiThread(() -> {
                // Here the count is parsed inside the runnable, on the UI thread, not before
                // scheduling as in the other handlers.
                GlobalState.getBus().post(new Events.GetDashboardClientsCountResult(AppUtils.parseInt(result)));
            });
        }
        catch (Exception ex) {
            LogCp.e("JavaScriptComm", "error comun: " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetDashboardCalendarActivity(String result) {
        try {
            LogCp.d("JavaScriptComm", "resultGetDashboardCalendarActivity: " + result);
            if(mContext==null) {
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Calendar activity entries use the same notes parser as resultNotifications.
            final List events = NotesGsonParser.parseNotes(result);
            ((Activity) mContext).runOnUiThread(() -> {
                try {
                    GlobalState.getBus().post(new Events.GetDashboardCalendarActivityResult(events));
                } catch (Exception e) {
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
            });
        }
        catch (Exception ex) {
            LogCp.w("JavaScriptComm", "exception: " + ex.getMessage());
        }
    }
}

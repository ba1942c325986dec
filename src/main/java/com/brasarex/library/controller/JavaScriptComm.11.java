package com.brasarex.library.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import com.brasarex.library.model.AdvancedSearchModel;
import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.Book;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.PortfolioFamily;
import com.brasarex.library.model.PortfolioStats;
import com.brasarex.library.model.PortfolioTrackingInfo;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.QueueResult;
import com.brasarex.library.model.SettingsModel;
import com.brasarex.library.model.SynchroModule;
import com.brasarex.library.model.TimelineItem;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.CatalogGsonParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.NotesGsonParser;
import com.brasarex.library.utils.TasksGsonParser;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptComm {

    /**
     * Must be an Activity before any bridge call arrives, since every method casts it to Activity
     * to reach runOnUiThread. Most methods also cast it to MyActivity, so in practice it has to be
     * a MyActivity.
     */
    Context mContext;

    /**
     * The parsing happens inside the Runnable, so it runs later on the UI thread. The surrounding
     * try only covers scheduling, such as a null mContext, and cannot catch anything the Runnable
     * throws.
     */
    @JavascriptInterface
    public void resultGetDashboardCalendarActivityCount(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetDashboardCalendarActivityCount: " + data);
            ((Activity) mContext).runOnUiThread(() -> {
                int result = AppUtils.parseInt(data);
                GlobalState.getBus().post(new Events.GetDashboardCalendarActivityCountResult(result));
            });
        }
        catch (Exception e){
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetDashboardCalendarNotes(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetDashboardCalendarNotes: " + data);
            // Returning here means nothing is parsed or posted when no activity is attached.
            // Without it, the runOnUiThread call below would throw on null.
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }
            // Parsing happens on the bridge thread before the hop, so a parse failure lands in the
            // outer catch and no event is posted.
            final List notes = NotesGsonParser.parseNotes(data);

            ((Activity)JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                // This inner try is needed because the Runnable runs after the bridge method has
                // returned. The outer catch can no longer see exceptions thrown here.
                try {
                    GlobalState.getBus().post(new Events.GetDashboardCalendarNotesResult(notes));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }

    }

    @JavascriptInterface
    public void resultGetDashboardCalendarNotesCount(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetDashboardCalendarNotesCount: " + data);
            ((Activity) mContext).runOnUiThread(() -> {
                int result = AppUtils.parseInt(data);
                GlobalState.getBus().post(new Events.GetDashboardCalendarNotesCountResult(result));
            });
        } catch (Exception e){
            LogCp.e("JavaScriptComm", "error comun: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultNewDashboardCalendarActivity(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultNewDashboardCalendarActivity: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            ((Activity)JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.NewDashboardCalendarActivityResult());
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }

    }

    @JavascriptInterface
    public void resultNewDashboardCalendarNote(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultNewDashboardCalendarNote: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            ((Activity)JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.NewDashboardCalendarNoteResult());
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }

    }

    /**
     * Failure is signalled by the presence of an "error_code" key, not by its value. For example,
     * {"error_code":3,"message":"x"} posts an empty Portfolio with code 3 and message "x". Any
     * payload without that key is parsed as a portfolio.
     */
    @JavascriptInterface
    public void resultActivatePortfolio(final String data) {
        LogCp.d("JavaScriptComm", "resultActivatePortfolio: " + data);
        if(mContext == null){
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }

        try{
            JSONObject data_json = new JSONObject(data);

            if(data_json.has("error_code")){
                final int error_code = data_json.getInt("error_code");
                // "message" must come with "error_code". If it is missing, getString throws
                // JSONException and nothing is posted.
                final String error_message = data_json.getString("message");

                ((Activity)JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ActivatePortfolioResult((MyActivity) mContext, new Portfolio(), error_code, error_message)));
            }
            else {
                // The success path always reports code 0 and an empty message, so listeners can't
                // tell it from an error by message alone.
                final Portfolio portfolio = Portfolio.Companion.parsePortfolio(data);

                ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.ActivatePortfolioResult((MyActivity) mContext, portfolio, 0, "" )));
            }
        }
        catch (JSONException e){
            // Only JSONException is caught here, for example a payload that is not a JSON object.
            // Other exceptions leave the method uncaught.
            LogCp.e("JavaScriptComm", "error resultActivatePortfolio: " + e.getMessage());
        }
    }

    /**
     * Same "error_code"/"message" rule as resultActivatePortfolio. Here the result goes straight
     * to MyActivity methods on the UI thread instead of through the bus.
     */
    @JavascriptInterface
    public void resultDeactivatePortfolio(final String data){
        LogCp.d("JavaScriptComm", "resultDeactivatePortfolio: " + data);
        if(mContext == null){
            LogCp.w("JavaScriptComm", "mContext is null");
            return;
        }

        try {
            JSONObject data_json = new JSONObject(data);

            if(data_json.has("error_code")){
                final int error_code = data_json.getInt("error_code");
                final String error_message = data_json.getString("message");

                ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> ((MyActivity) mContext).resultDeactivatePortfolioFailed(error_code, error_message));
            } else {
                ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> ((MyActivity) mContext).resultDeactivatePortfolioSuccess());
            }
        }
        catch (JSONException e){
            LogCp.e("JavaScriptComm", "error resultDeactivatePortfolio: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetPortfolios(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolios: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            LogCp.d("JavaScriptComm", "Parsing Portfolios results...");
            final List<Portfolio> portfolios = Portfolio.Companion.parsePortfolios(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    // The MyActivity cast happens here on the UI thread. A context that is not a
                    // MyActivity ends in the inner catch, and the event is dropped.
                    GlobalState.getBus().post(new Events.GetPortfoliosResult((MyActivity) mContext, portfolios));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }

    }

    /**
     * There is no null check and no try. The count is parsed on the UI thread, so a bad payload
     * throws there rather than in this method.
     */
    @JavascriptInterface
    public void resultPortfoliosCount(final String data) {
        LogCp.d("JavaScriptComm", "resultPortfoliosCount: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> {
            // trim() lets a padded payload such as " 12\n" parse as 12. Anything else that is not
            // a plain integer throws NumberFormatException.
            int result_number = Integer.parseInt( data.trim() );
            GlobalState.getBus().post(new Events.GetPortfoliosCountResult((MyActivity) mContext, result_number));
        });
    }

    @JavascriptInterface
    public void resultGetPortfolio(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolio: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final Portfolio portfolio = Portfolio.Companion.parsePortfolio(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetPortfolioResult((MyActivity) mContext, portfolio));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultInactivatePortfolio(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultInactivatePortfolio: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final Portfolio portfolio = Portfolio.Companion.parsePortfolio(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.InactivatePortfolioResult((MyActivity) mContext, portfolio)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultDuplicatePortfolio(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultDuplicatePortfolio: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final Portfolio portfolio = Portfolio.Companion.parsePortfolio(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.DuplicatePortfolioResult((MyActivity) mContext, portfolio)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetPortfolioMainProducts(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolioMainProducts: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List<PortfolioFamily> tmp = PortfolioFamily.Companion.parsePortfoliosFamily(data, 1);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.PortfolioMainProductsResult(tmp)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetPortfolioMainRelatedProducts(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolioMainRelatedProducts: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            // Starts empty, so a payload without a "products" key still posts an event, with an
            // empty list.
            List<BrasaRexObject> tmp = new ArrayList<>();

            JSONObject data_json = new JSONObject(data);
            if(data_json.has("products"))
                tmp = CatalogGsonParser.parsePrimaryProducts(data_json.getString("products"), (MyActivity) mContext);

            final List<ProductPrimary> products = new ArrayList<>();
            // Each parsed object is cast to ProductPrimary. If one is not, a ClassCastException
            // reaches the outer catch and no event is posted.
            for(BrasaRexObject cpo : tmp)
                products.add((ProductPrimary) cpo);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.PortfolioMainRelatedProductsResult(products)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetPortfolioRelatedRelatedProducts(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolioRelatedRelatedProducts: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            List<BrasaRexObject> tmp = new ArrayList<>();

            JSONObject data_json = new JSONObject(data);

            if(data_json.has("products"))
                tmp = CatalogGsonParser.parsePrimaryProducts(data_json.getString("products"), (MyActivity) mContext);

            List<Attribute> _attributes = new ArrayList<>();

            // "filters" must be a JSON array; otherwise getJSONArray throws and no event is
            // posted. It is turned back into text because parseAttributes takes a string.
            if(data_json.has("filters"))
                _attributes = Attribute.parseAttributes(data_json.getJSONArray("filters").toString());


            final List<ProductPrimary> products = new ArrayList<>();
            for(BrasaRexObject cpo : tmp)
                products.add((ProductPrimary) cpo);

            // Copied into a final local because the lambda below can only capture effectively
            // final variables, and _attributes is reassigned above.
            final List<Attribute> attributes = _attributes;

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.PortfolioRelatedRelatedProductsResult(products, attributes)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSavePortfolio(final String data) {
        try {
            LogCp.d("JavaScriptComm", "resultSavePortfolio: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final Portfolio portfolio = Portfolio.Companion.parsePortfolio(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.PortfolioSaveResult(portfolio)));
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * There is no null check or try. Parsing and both activity calls run on the UI thread.
     */
    @JavascriptInterface
    public void resultGetPortfolioTrackingInfo(final String data){
        LogCp.d("JavaScriptComm", "resultGetPortfolioTrackingInfo: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> {
            // If parsing throws, neither call below runs, so setTaskFinished(true) is only reached
            // after the tracking info has been handed over.
            PortfolioTrackingInfo portfolioTrackingInfo = PortfolioTrackingInfo.Companion.parse(data);
            ((MyActivity) mContext).resultGetPortfolioTrackingInfo(portfolioTrackingInfo);
            ((MyActivity) mContext).setTaskFinished(true);
        });
    }

    @JavascriptInterface
    public void resultGetPortfolioStats(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetPortfolioStats: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final PortfolioStats portfolioStats = PortfolioStats.Companion.parse(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetPortfolioStatsResult((MyActivity) mContext, portfolioStats));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * parseTask runs inside the lambda on the UI thread, with no null check or try. The same holds
     * for the start and finish task callbacks below.
     */
    @JavascriptInterface
    public void resultCreatePortfolioBusinessVisitTask(final String data){
        LogCp.d("JavaScriptComm", "resultCreatePortfolioBusinessVisitTask: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.CreatePortfolioBusinessVisitTaskResult((MyActivity) mContext, TasksGsonParser.parseTask(data))));
    }

    @JavascriptInterface
    public void resultStartPortfolioBusinessVisitTask(final String data){
        LogCp.d("JavaScriptComm", "resultStartPortfolioBusinessVisitTask: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> GlobalState.getBus().post(new Events.StartPortfolioBusinessVisitTaskResult((MyActivity) mContext, TasksGsonParser.parseTask(data))));
    }

    /**
     * The finished task goes directly to MyActivity rather than through the bus.
     */
    @JavascriptInterface
    public void resultFinishPortfolioBusinessVisitTask(final String data){
        LogCp.d("JavaScriptComm", "resultFinishPortfolioBusinessVisitTask: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> ((MyActivity) mContext).resultFinishPortfolioBusinessVisitTask(TasksGsonParser.parseTask(data)));
    }

    @JavascriptInterface
    public void resultGetPortfolioCorporatedFamilies(final String data){
        LogCp.d("JavaScriptComm", "resultGetPortfolioCorporatedFamilies: " + data);

        ((Activity) JavaScriptComm.this.mContext).runOnUiThread(() -> {
            // Parsing happens on the UI thread, outside any try.
            final List<PortfolioFamily> tmp = PortfolioFamily.Companion.parsePortfoliosFamily(data, 3);
            GlobalState.getBus().post(new Events.GetPortfolioCorporatedFamilies(tmp));
        });
    }

    @JavascriptInterface
    public void advancedSearchProductsResult(String data){
        try {
            LogCp.d("JavaScriptComm", "advancedSearchProductsResult: " + data);

            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            // The whole model is parsed off the UI thread, but only its products are posted. The
            // media variant below posts only its files.
            final AdvancedSearchModel tmp = AdvancedSearchModel.Companion.parseAdvancedSearchModel(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.AdvancedSearchProductsResult((MyActivity) mContext, tmp.getProducts()));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void advancedSearchMediaResult(String data){
        try {
            LogCp.d("JavaScriptComm", "advancedSearchMediaResult: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final AdvancedSearchModel tmp = AdvancedSearchModel.Companion.parseAdvancedSearchModel(data);

            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.AdvancedSearchMediaResult((MyActivity) mContext, tmp.getFiles()));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    /**
     * Unlike every other callback, this one makes no thread hop. resultUpdateFromMQ therefore runs
     * on the JavaScript bridge thread, and a null mContext throws straight out of this method.
     */
    @JavascriptInterface
    public void resultUpdateFromMQ(final String data){
        LogCp.d("JavaScriptComm", "resultUpdateFromMQ: " + data);

        ((MyActivity) mContext).resultUpdateFromMQ(QueueResult.parseQueueResult(data));
    }

    @JavascriptInterface
    public void resultGetSettings(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetSettings: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final SettingsModel sett = SettingsModel.parseSettings(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetSettingsResult(sett));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultSynchronize(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultSynchronize: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List<SynchroModule> mods = SynchroModule.parseSynchroModules( data );

            // Post the result on the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // A main-looper Handler is used instead of runOnUiThread, so posting does not depend
            // on mContext being an Activity; here mContext is only checked for null. Handler.post
            // always queues, even when already on the main thread. The bus post in this Runnable
            // has no try of its own, so the outer catch cannot see its exceptions.
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    GlobalState.getBus().post(new Events.SynchronizeResult(mods));
                }
            };
            mainHandler.post(myRunnable);
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetBooks(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetBooks: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List<Book> books = Book.parseBooks(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetBooksResult(books));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetBook(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetBook: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final Book book = Book.parseBook(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetBookResult(book));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void resultGetTimeline(final String data){
        try {
            LogCp.d("JavaScriptComm", "resultGetTimeline: " + data);
            if(mContext == null){
                LogCp.w("JavaScriptComm", "mContext is null");
                return;
            }

            final List<TimelineItem> items = TimelineItem.parseTimelines(data);
            ((Activity) JavaScriptComm.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    GlobalState.getBus().post(new Events.GetTimelineResult(items));
                }
                catch (Exception e){
                    LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e.getMessage());
                }
                }
            }); //end runOnUiThread
        }
        catch (Exception e){
            LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void mostraComentaris() {}

}

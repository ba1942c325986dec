/*
 * Turns user actions on clients and portfolios into small JSON events and passes each one, as
 * text, to a JavaScript tracking call made through the activity's GlobalFunctions. Client events
 * need only a non-null client. Portfolio, family, product and file events are sent only when the
 * portfolio exists and reports a business visit in progress, and they take the task and client ids
 * from that visit's task. Each public method builds its own JSONObject and hands it to
 * trackMovement; on a JSONException or a failed guard it logs the problem and sends nothing.
 */
package com.brasarex.library.controller;

import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.PortfolioFamily;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.utils.LogCp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper; the private constructor prevents instances.
 */
public final class TrackingController {

    private static final String LOG_TAG = "TrackingController";

    /**
     * Values stored under the action key; each public method sends exactly one of them.
     */
    private static final String ACTION_CLIENT_SELECTED = "Client Selected";
    private static final String ACTION_REQUEST_SPECIAL_PRICE = "Request Special Price";
    private static final String ACTION_PORTFOLIO_VIEW = "Portfolio";
    private static final String ACTION_PORTFOLIO_SHARE = "Portfolio Share";
    private static final String ACTION_PORTFOLIO_FAMILY_VIEW = "Family";
    private static final String ACTION_PORTFOLIO_FILE_VIEW = "File";
    private static final String ACTION_PORTFOLIO_FILE_SHARE = "File Share";
    private static final String ACTION_PORTFOLIO_PRODUCT_PRIMARY = "Product Primary";
    private static final String ACTION_PORTFOLIO_PRODUCT_PRIMARY_SHARE = "Product Primary Share";
    /**
     * Key names used in the event payloads; which of them appear depends on the method.
     */
    private static final String PORTFOLIO_ID = "portfolio_id";
    private static final String TASK_ID = "task_id";
    private static final String CLIENT_ID = "client_id";
    private static final String FAMILY_ID = "family_id";
    private static final String FILE_ID = "file_id";
    private static final String PRODUCT_PRIMARY_ID = "product_primary_id";
    private static final String ACTION = "action";

    private TrackingController() {
    }

    /**
     * Sends client_id and the Client Selected action with no business visit check; a null client
     * is logged as an error and nothing is sent.
     */
    public static void trackClientSelectedMovement(MyActivity myActivity, ClientObject clientObject) {
        if (clientObject != null) {
            JSONObject js = new JSONObject();
            try {
                js.put(CLIENT_ID, clientObject.getId());
                js.put(ACTION, ACTION_CLIENT_SELECTED);
                trackMovement(js, myActivity);
            } catch (JSONException ex) {
                LogCp.e(LOG_TAG, "trackClientSelectedMovement exception", ex);
            }
        } else {
            LogCp.e(LOG_TAG, "trackClientSelectedMovement - client is null");
        }
    }

    /**
     * Same payload shape as trackClientSelectedMovement, differing only in the action value.
     */
    public static void trackClientRequestSpecialPrice(MyActivity myActivity, ClientObject clientObject) {
        if (clientObject != null) {
            JSONObject js = new JSONObject();
            try {
                js.put(CLIENT_ID, clientObject.getId());
                js.put(ACTION, ACTION_REQUEST_SPECIAL_PRICE);
                trackMovement(js, myActivity);
            }  catch (JSONException ex) {
                LogCp.e(LOG_TAG, "trackClientRequestSpecialPrice exception", ex);
            }
        } else {
            LogCp.e(LOG_TAG, "trackClientRequestSpecialPrice - client is null");
        }
    }

    public static void trackPortfolioProductView(MyActivity myActivity, ProductPrimary productPrimary, Portfolio portfolio) {
        // A null portfolio, or one without a business visit in progress, is logged only as a
        // warning, and no event is sent.
        if (portfolio != null && portfolio.isBusinessVisitInProgress()) {

            JSONObject js = new JSONObject();
            try {
                // productPrimary is read without a null check, so callers must pass one whenever
                // the guard above passes.
                js.put(PRODUCT_PRIMARY_ID, productPrimary.getProductPrimaryId());
                js.put(PORTFOLIO_ID, portfolio.getId());
                // Task and client ids come from the visit's task rather than from a client passed
                // in, which ties the event to the ongoing visit.
                js.put(TASK_ID, portfolio.getBusinessVisitTask().getTaskId());
                js.put(CLIENT_ID, portfolio.getBusinessVisitTask().getClientId());
                js.put(FAMILY_ID, productPrimary.getFamilyId());
                js.put(ACTION, ACTION_PORTFOLIO_PRODUCT_PRIMARY);

                trackMovement(js, myActivity);
            } catch (JSONException ex) {
                LogCp.e(LOG_TAG, "exception", ex);
            }
        } else {
            LogCp.w(LOG_TAG, "portfolio is null or it is not a business visit in progress");
        }
    }

    /**
     * Builds the same six keys as trackPortfolioProductView; only the action value differs.
     */
    public static void trackPortfolioProductViewShare(MyActivity myActivity, ProductPrimary productPrimary, Portfolio portfolio) {
        if (portfolio != null && portfolio.isBusinessVisitInProgress()) {

            JSONObject js = new JSONObject();
            try {
                js.put(PRODUCT_PRIMARY_ID, productPrimary.getProductPrimaryId());
                js.put(PORTFOLIO_ID, portfolio.getId());
                js.put(TASK_ID, portfolio.getBusinessVisitTask().getTaskId());
                js.put(CLIENT_ID, portfolio.getBusinessVisitTask().getClientId());
                js.put(FAMILY_ID, productPrimary.getFamilyId());
                js.put(ACTION, ACTION_PORTFOLIO_PRODUCT_PRIMARY_SHARE);

                trackMovement(js, myActivity);
            } catch (JSONException ex) {
                LogCp.e(LOG_TAG, "exception", ex);
            }
        } else {
            LogCp.w(LOG_TAG, "portfolio is null or it is not a business visit in progress");
        }
    }

    public static void trackPortfolioView(MyActivity myActivity, Portfolio portfolio) {

        if (portfolio != null && portfolio.isBusinessVisitInProgress()) {

            JSONObject js = new JSONObject();
            try {
                // Portfolio-level events carry only the portfolio, task, client and action keys,
                // with no product or family id.
                js.put(PORTFOLIO_ID, portfolio.getId());
                js.put(TASK_ID, portfolio.getBusinessVisitTask().getTaskId());
                js.put(CLIENT_ID, portfolio.getBusinessVisitTask().getClientId());
                js.put(ACTION, ACTION_PORTFOLIO_VIEW);

                trackMovement(js, myActivity);
            } catch (JSONException ex) {
                LogCp.e(LOG_TAG, "exception", ex);
            }
        } else {
            LogCp.w(LOG_TAG, "portfolio is null or it is not a business visit in progress");
        }
    }

    /**
     * Same keys as trackPortfolioView, with the Portfolio Share action.
     */
    public static void trackPortfolioShare(MyActivity myActivity, Portfolio portfolio) {

        if (portfolio != null && portfolio.isBusinessVisitInProgress()) {

            JSONObject js = new JSONObject();
            try {
                js.put(PORTFOLIO_ID, portfolio.getId());
                js.put(TASK_ID, portfolio.getBusinessVisitTask().getTaskId());
                js.put(CLIENT_ID, portfolio.getBusinessVisitTask().getClientId());
                js.put(ACTION, ACTION_PORTFOLIO_SHARE);

                trackMovement(js, myActivity);
            } catch (JSONException ex) {
                LogCp.e(LOG_TAG, "exception", ex);
            }
        } else {
            LogCp.w(LOG_TAG, "portfolio is null or it is not a business visit in progress");
        }
    }
    public static void trackPortfolioFamilyView(MyActivity myActivity, PortfolioFamily family, Portfolio portfolio) {

        if (portfolio != null && portfolio.isBusinessVisitInProgress()) {

            JSONObject js = new JSONObject();
            try {
                js.put(PORTFOLIO_ID, portfolio.getId());
                js.put(TASK_ID, portfolio.getBusinessVisitTask().getTaskId());
                js.put(CLIENT_ID, portfolio.getBusinessVisitTask().getClientId());
                // The family id comes from the PortfolioFamily argument here, whereas product
                // events take it from the product itself; family must be non-null.
                js.put(FAMILY_ID, family.getId());
                js.put(ACTION, ACTION_PORTFOLIO_FAMILY_VIEW);

                trackMovement(js, myActivity);
            } catch (JSONException ex) {
                LogCp.e(LOG_TAG, "exception", ex);
            }
        } else {
            LogCp.w(LOG_TAG, "portfolio is null or it is not a business visit in progress");
        }
    }

    public static void trackPortfolioFileView(MyActivity myActivity, BrasaRexDocument brasaRexDocument, ProductPrimary productPrimary, Portfolio portfolio) {

        if (portfolio != null && portfolio.isBusinessVisitInProgress()) {

            JSONObject js = new JSONObject();
            try {
                // Product and family ids are added only for a non-null product with a non-zero id.
                // A file opened with a product whose id is 0 is therefore sent with just the
                // portfolio, task, client, file and action keys.
                if(productPrimary != null && productPrimary.getProductPrimaryId() != 0) {
                    js.put(PRODUCT_PRIMARY_ID, productPrimary.getProductPrimaryId());
                    js.put(FAMILY_ID, productPrimary.getFamilyId());
                }

                js.put(PORTFOLIO_ID, portfolio.getId());
                js.put(TASK_ID, portfolio.getBusinessVisitTask().getTaskId());
                js.put(CLIENT_ID, portfolio.getBusinessVisitTask().getClientId());
                // brasaRexDocument must be non-null; only productPrimary is optional.
                js.put(FILE_ID, brasaRexDocument.getFileId());
                js.put(ACTION, ACTION_PORTFOLIO_FILE_VIEW);

                trackMovement(js, myActivity);
            } catch (JSONException ex) {
                LogCp.e(LOG_TAG, "exception", ex);
            }
        } else {
            LogCp.w(LOG_TAG, "portfolio is null or it is not a business visit in progress");
        }
    }

    /**
     * Same optional product handling and keys as trackPortfolioFileView, with the File Share
     * action.
     */
    public static void trackPortfolioFileShare(MyActivity myActivity, BrasaRexDocument brasaRexDocument, ProductPrimary productPrimary, Portfolio portfolio) {

        if (portfolio != null && portfolio.isBusinessVisitInProgress()) {
            JSONObject js = new JSONObject();
            try {
                if(productPrimary != null && productPrimary.getProductPrimaryId() != 0) {
                    js.put(PRODUCT_PRIMARY_ID, productPrimary.getProductPrimaryId());
                    js.put(FAMILY_ID, productPrimary.getFamilyId());
                }

                js.put(PORTFOLIO_ID, portfolio.getId());
                js.put(TASK_ID, portfolio.getBusinessVisitTask().getTaskId());
                js.put(CLIENT_ID, portfolio.getBusinessVisitTask().getClientId());
                js.put(FILE_ID, brasaRexDocument.getFileId());
                js.put(ACTION, ACTION_PORTFOLIO_FILE_SHARE);

                trackMovement(js, myActivity);

            } catch (JSONException ex) {
                LogCp.e(LOG_TAG, "exception", ex);
            }
        } else {
            LogCp.w(LOG_TAG, "portfolio is null or it is not a business visit in progress");
        }
    }

    /**
     * Every event built by the public methods ends here. The JSON text is wrapped in single quotes
     * as the first argument of a JavaScript call, and an empty string is passed as the second
     * argument. For example, an object holding only the action File becomes
     * ConfigModule.loads.trackMovement('{"action":"File"}',''); so a change to this call format
     * affects all events.
     */
    private static void trackMovement(final JSONObject jsonObject, MyActivity myActivity) {
        myActivity.getGlobalFunctions().callJSFunctionNew("ConfigModule.loads.trackMovement('" + jsonObject.toString() + "','');");
    }
}

package com.brasarex.library.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import com.brasarex.library.activities.clients.ClientDetail;
import com.brasarex.library.activities.orders.BundleAssistant;
import com.brasarex.library.activities.orders.OrderDetail;
import com.brasarex.library.activities.orders.Orders;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderUpdateCallback;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.ProductGroupedType;
import com.brasarex.library.model.PromotionCallback;
import com.brasarex.library.model.Task;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.CatalogGsonParser;
import com.brasarex.library.utils.ClientsJSONParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.OrdersGsonParser;
import com.brasarex.library.utils.TasksGsonParser;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptComm {
	Context mContext;

	private GlobalFunctions globalFunctions;

	/**
	 * Return result of applying promotions to order
	 * @param codeObject promotion result sent by the web layer
	 */
	@JavascriptInterface
	public void resultApplyPromotion(String codeObject) {
		LogCp.d("JavaScriptComm", "resultApplyPromotion" + codeObject);

		// Returning early here skips setTaskFinished, so a pending task stays open.
		if(mContext == null) {
			LogCp.w("JavaScriptComm", "mContext is null");
			return;
		}

		final PromotionCallback promotionCallback = PromotionCallback.parsePromotionGifts(codeObject);
		((Activity) mContext).runOnUiThread(() -> {
			((OrdersActivity) mContext).resultApplyPromotion(promotionCallback.getCode(), promotionCallback.getGifts());
			((OrdersActivity) mContext).setTaskFinished(true);
		});

	}

	@JavascriptInterface
	public void resultApplyPromotionGift(String codeObject) {
		LogCp.d("JavaScriptComm", "resultApplyPromotionGift" + codeObject);

		if(mContext == null) {
			LogCp.w("JavaScriptComm", "mContext is null");
			return;
		}

		// An empty payload is swapped for "{}" so JSONObject does not throw. A missing "code" then
		// defaults to 0.
		if(codeObject.isEmpty()) codeObject = "{}";
		try {
			JSONObject jsonObject = new JSONObject(codeObject);
			int code = 0;
			if(jsonObject.has("code")) code = jsonObject.getInt("code");

			final int finalCode = code;
			if(mContext instanceof OrdersActivity) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((OrdersActivity) mContext).resultApplyPromotionGift(finalCode);
					}
				});
			}
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error resultApplyPromotionGift: " + e.getMessage());
		}

	}

	@JavascriptInterface
	public void resultSetPromotion(String promotionIdAct) {
		try {
			LogCp.d("JavaScriptComm", "resultSetPromotion" + promotionIdAct);
			// commit() writes synchronously on the bridge thread, so the flag is stored before the
			// UI callback is queued. reapplyPromotion uses the asynchronous apply() instead.
			mContext.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).edit().putBoolean("apply_promotion", true).commit();

			if(mContext instanceof OrdersActivity) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// promotionApplied always receives false from this callback, whatever
						// promotionIdAct holds.
						boolean applyProms = false;
						((OrdersActivity) mContext).promotionApplied(applyProms);
						((OrdersActivity) mContext).setTaskFinished(true);
					}
				});
			}
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error resultSetPromotion: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void reapplyPromotion() {
		LogCp.d("JavaScriptComm", "reapplyPromotion");
		this.mContext.getSharedPreferences("orders_settings", Context.MODE_PRIVATE).edit().putBoolean("apply_promotion", true).apply();
		// The flag is queued with apply(), and promotionApplied always receives false.
		if(mContext instanceof OrdersActivity) {
			((Activity) mContext).runOnUiThread(() -> ((OrdersActivity) mContext).promotionApplied(false));
		}
	}

	@JavascriptInterface
	public void resultOfferToOrder(final String finalOrderJson) {
		LogCp.d("JavaScriptComm", "resultOfferToOrder: " + finalOrderJson);
		final Order order = OrdersGsonParser.parseOrder(finalOrderJson);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultConvertToOrder(order);
			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

	@JavascriptInterface
	public void resultConvertToJoint(final String finalOrderJson){
		LogCp.d("JavaScriptComm", "resultConvertToJoint: " + finalOrderJson);
		final Order order = OrdersGsonParser.parseOrder(finalOrderJson);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultConvertToJoint(order);
			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

	@JavascriptInterface
	public void resultOfferToTariff(String finalOrderJson) {
		// Only logged; there is no UI callback and no setTaskFinished.
		LogCp.d("JavaScriptComm", "resultOfferToTariff: " + finalOrderJson);
	}

	@JavascriptInterface
	public void resultDeleteOrder(){
		LogCp.d("JavaScriptComm", "resultDeleteOrder");
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)mContext).resultDeleteOrder();
			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

	@JavascriptInterface
	public void resultCopyOrderFromCarrito(final String orderIdNew) {
		LogCp.d("JavaScriptComm", "resultCopyOrderFromCarrito: " + orderIdNew);
		((Activity) mContext).runOnUiThread(() -> {
			// The JSON is parsed on the UI thread. A missing "code" yields orderId 0, and on a
			// parse error the exception is swallowed, so setTaskFinished below still runs.
			try {
				JSONObject jsonObject = new JSONObject(orderIdNew);
				int orderId = 0;
				if(jsonObject.has("code")) orderId = jsonObject.getInt("code");

				if(mContext instanceof Orders)
					((Orders) mContext).resultCopyOrder(orderId);

			} catch(Exception e) {
				e.printStackTrace();
			}
			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

	@JavascriptInterface
	public void resultReopenOrder(final String finalOrderJson) {
		LogCp.d("JavaScriptComm", "resultReopenOrder: " + finalOrderJson);

		if(mContext == null) {
			LogCp.w("JavaScriptComm", "mContext is null");
			return;
		}

		// An empty payload becomes "{}", which has no "error_code" and so is parsed as an order.
		// An "error_code" without "message" makes getString throw, and then neither result
		// callback is posted.
		String jsonFinal = (finalOrderJson.isEmpty()) ? "{}" : finalOrderJson;
		try {
			JSONObject jsonObject = new JSONObject(jsonFinal);
			if(jsonObject.has("error_code")) {
				final int errorCode = jsonObject.getInt("error_code");
				final String errorMessage = jsonObject.getString("message");
				// llamar resultReopenOrderFailed
				((Activity) mContext).runOnUiThread(() -> ((MyActivity) mContext).resultReopenOrderFailed(errorCode, errorMessage));
			} else {
				final Order order = OrdersGsonParser.parseOrder(jsonFinal);
				// llamar resultReopenOrderSuccess
				((Activity) mContext).runOnUiThread(() -> ((MyActivity) mContext).resultReopenOrderSuccess(order));
			}
		} catch(JSONException e) {
			LogCp.e("JavaScriptComm", "error resultReopenOrder: " + e.getMessage());
		} finally {
			((MyActivity) mContext).setTaskFinished(true);
		}
	}

	@JavascriptInterface
	public void setActiveOrder(final String finalOrderJson){
		LogCp.d("JavaScriptComm", "setActiveOrder: " + finalOrderJson);

		final Order order = OrdersGsonParser.parseOrder(finalOrderJson);
		LogCp.d("JavaScriptComm", "setActiveOrder: id: " + order.getOrderId());
		((Activity) mContext).runOnUiThread(() -> ((MyActivity)(mContext)).setActiveOrder(order));
	}

	@JavascriptInterface
	public void resultAddProductsToOrder(){
		// Only logged; there is no UI callback.
		LogCp.d("JavaScriptComm", "resultAddProductsToOrder");
	}

	@JavascriptInterface
	public void resultUpdateProductUnits(final String encodedTotalsJSONArray){
		LogCp.d("JavaScriptComm", "resultUpdateProductUnits: " + encodedTotalsJSONArray);
		long ini = System.nanoTime();
		final OrderUpdateCallback order = OrderUpdateCallback.parseOrderUpdate(encodedTotalsJSONArray);
		long fin = System.nanoTime();
      // Nanoseconds are divided by 1,000,000 with integer truncation, e.g. 2,999,999 ns logs as 2
      // ms.
      long timeMiliSeconds = (fin - ini) / 1000000;
		LogCp.d("JavaScriptComm", "resultUpdateProductUnits took " + timeMiliSeconds + " miliseconds");
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultUpdateProductUnits(order.getLines(), order.getTotals(), order.getErrorCode());

			// Payment terms are forwarded only when the list is non-empty. They are sent after
			// lines and totals and before the task is marked finished.
			if(!order.getTotals().getPayterms().isEmpty()) {
				((MyActivity) mContext).resultPayterms(order.getTotals().getPayterms());
			}

			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

	@JavascriptInterface
	public void resultAddLineArray(final String encodedTotalsArrayObject){
		LogCp.d("JavaScriptComm", "resultAddLineArray: " + encodedTotalsArrayObject);
		final OrderUpdateCallback orderUpdateCallback = OrderUpdateCallback.parseOrderUpdate(encodedTotalsArrayObject);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultAddLineArray(orderUpdateCallback.getLines(), orderUpdateCallback.getTotals());
			((MyActivity)(mContext)).setTaskFinished(true);
		});

	}

	@JavascriptInterface
	public void resultUpdateProductDiscount(final String encodedOrderObject){
		LogCp.d("JavaScriptComm", "resultUpdateProductDiscount: " + encodedOrderObject);
		final OrderUpdateCallback order = OrderUpdateCallback.parseOrderUpdate(encodedOrderObject);
		((Activity) mContext).runOnUiThread(() -> ((MyActivity)(mContext)).resultUpdateProductDiscount(order.getLines(), order.getTotals()));
	}

	@JavascriptInterface
	public void resultResetProductIdDiscount(final String encodedOrderObject){
		LogCp.d("JavaScriptComm", "resultResetProductIdDiscount: " + encodedOrderObject);
		final OrderUpdateCallback order = OrderUpdateCallback.parseOrderUpdate(encodedOrderObject);
		((Activity) mContext).runOnUiThread(() -> ((MyActivity)(mContext)).resultResetProductIdDiscount(order.getLines(), order.getTotals()));
	}

	@JavascriptInterface
	public void resultAddLineDiscountArray(final String encodedTotalsArrayObject){
		LogCp.d("JavaScriptComm", "resultAddLineDiscountArray: " + encodedTotalsArrayObject);
		final OrderUpdateCallback orderUpdateCallback = OrderUpdateCallback.parseOrderUpdate(encodedTotalsArrayObject);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultAddLineDiscountArray(orderUpdateCallback.getLines(), orderUpdateCallback.getTotals());
			((OrderDetail)(mContext)).setTaskFinished(true);
		});
	}

	@JavascriptInterface
	public void resultResetLineDiscountArray(final String encodedTotalsArrayObject){
		LogCp.d("JavaScriptComm", "resultResetLineDiscountArray: " + encodedTotalsArrayObject);
		final OrderUpdateCallback orderUpdateCallback = OrderUpdateCallback.parseOrderUpdate(encodedTotalsArrayObject);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity) mContext).resultResetLineDiscountArray(orderUpdateCallback.getLines(), orderUpdateCallback.getTotals());
			((OrderDetail) mContext).setTaskFinished(true);
		});
	}

	@JavascriptInterface
	public void resultSetOrderLineComment(String resultJson) {
		LogCp.d("JavaScriptComm", "resultSetOrderLineComment: " + resultJson);
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((OrderDetail) mContext).resultSetOrderLineComment();
			}
		});
	}

	@JavascriptInterface
	public void resultSetOrderLineCommentsArray(String resultJson) {
		LogCp.d("JavaScriptComm", "resultSetOrderLineCommentsArray: " + resultJson);
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((OrderDetail) mContext).resultSetOrderLineCommentsArray();
				((OrderDetail) mContext).setTaskFinished(true);
			}
		});
	}
	
	@JavascriptInterface
	public void resultCreatePaymentDue(final String paymentDueJson) {
		// This try covers parsing and posting only. An exception thrown later inside the posted
		// runnable runs on the UI thread and is not caught here.
		try {
			LogCp.d("JavaScriptComm", "resultCreatePaymentDue:" + paymentDueJson);
			final List paymentDue = OrdersGsonParser.parsePaymentDues(paymentDueJson);
			((Activity) mContext).runOnUiThread(() -> ((OrderDetail)mContext).addListElements(paymentDue));
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error comun resultCreatePaymentDue: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void resultPaymentDues(final String paymentDuesJsonString) {
		try {
			LogCp.d("JavaScriptComm", "resultPaymentDues:" + paymentDuesJsonString);
			final ArrayList toReturn = ClientsJSONParser.parsePaymentsDue(paymentDuesJsonString);
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ClientDetail)mContext).addListElements(toReturn);
					((ClientDetail)mContext).setTaskFinished(true);
				}
			});
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error comun resultPaymentDues: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void resultPaymentDuesCount(final String total) {
		try {
			LogCp.d("JavaScriptComm", "resultPaymentDuesCount: " + total);
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mContext instanceof ClientDetail) {
						((ClientDetail) mContext).setTotalSearchResults(AppUtils.parseInt(total));
					}
				}
			});
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error comun resultPaymentDuesCount: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void resultSetOrderStatusId(final String json) {
		try {
			LogCp.d("JavaScriptComm", "resultSetOrderStatusId:" + json);
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the exact string "true" triggers the status update. Any other value,
					// including "TRUE", does nothing, and the task is never marked finished here.
					if(json.equals("true")) {
						((OrderDetail) mContext).resultSetOrderStatusId();
					}
				}
			});
		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error comun resultSetOrderStatusId: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void setActivePricelist(final String priceListJson) {
		try {
			LogCp.d("JavaScriptComm", "setActivePricelist:" + priceListJson);
			final PriceList priceList = ClientsJSONParser.parsePriceList(priceListJson);
			SharedPreferences preferences = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);

			// A missing stored list defaults to "[]". After the loop, only lists whose id matches
			// the new one are selected; with no match, none is selected.
			List<PriceList> priceLists = ClientsJSONParser.parsePriceLists(preferences.getString("sessionPriceLists", "[]"));
			for(PriceList list : priceLists) {
				if(list.getPriceListId() == priceList.getPriceListId()) {
					list.setSelected(true);
				} else {
					list.setSelected(false);
				}
			}

			SharedPreferences.Editor edit = preferences.edit();
			edit.remove("sessionPriceLists");
			edit.putString("sessionPriceLists", ClientsJSONParser.priceListsToJSON(priceLists).toString());
			// commit() blocks until written, so setActivePriceList sees the updated stored lists.
			edit.commit();

			if(mContext instanceof MyActivity) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((MyActivity) mContext).setActivePriceList(priceList);
					}
				});
			}

		} catch(Exception e) {
			LogCp.e("JavaScriptComm", "error setActivePricelist: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void resultActivatePriceList(String resultJson) {
		LogCp.d("JavaScriptComm", "resultActivatePriceList: " + resultJson);

		SharedPreferences preferences = mContext.getSharedPreferences("sessio", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove("sessionPriceLists");
		// The raw resultJson replaces the stored lists without parsing, and the activity is always
		// told true.
		edit.putString("sessionPriceLists", resultJson);
		edit.commit();

		if(mContext instanceof MyActivity) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((MyActivity) mContext).resultActivatePriceList(true);
				}
			});
		}

	}

	@JavascriptInterface
	public void resultInsertNewOrderJoint(final String result) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					LogCp.d("JavaScriptComm", "resultInsertNewOrderJoint: " + result);
					// The JSON is parsed inside the UI runnable. Malformed input is caught here,
					// and resultInsertNewOrderJoint is then not called at all.
					JSONObject res = new JSONObject(result);
					boolean code = false;
					if(res.has("code")) {
						int ecode = res.getInt("code");
						// The result counts as success only when "code" is exactly 1. A missing
						// code means false.
						code = (ecode == 1);
					}
					// Without an "order" key, an empty Order is passed on rather than null.
					Order newOrder = new Order();
					if(res.has("order")) {
						newOrder = OrdersGsonParser.parseOrder(res.get("order").toString());
					}
					((MyActivity) mContext).resultInsertNewOrderJoint(code, newOrder);
				} catch(Exception e) {
					LogCp.e("JavaScriptComm", "error comun resultInsertNewOrderJoint: " + e.getMessage());
				}
			}
		});
	}

	@JavascriptInterface
	public void resultInsertNewOrder(final String resultJson) {
		((Activity) mContext).runOnUiThread(() -> {
			try {
				LogCp.d("JavaScriptComm", "resultInsertNewOrder: " + resultJson);
				// The same rules apply as for the joint variant: success only when "code" equals
				// 1, an empty Order when "order" is absent, and no callback on a parse error.
				JSONObject jsonObject = new JSONObject(resultJson);
				boolean res = false;
				if(jsonObject.has("code")) {
					int code = jsonObject.getInt("code");
					res = (code == 1);
				}
				Order order = new Order();
				if(jsonObject.has("order")) {
					order = OrdersGsonParser.parseOrder(jsonObject.get("order").toString());
				}
				((MyActivity)mContext).resultInsertNewOrder(res, order);
			} catch(Exception e) {
				LogCp.e("JavaScriptComm", "error comun resultInsertNewOrder: " + e.getMessage());
			}
		});
	}

	@JavascriptInterface
	public void resultGetProductGroupedTypes(final String result) {
		try {
			LogCp.d("JavaScriptComm", "resultGetProductGroupedTypes: " + result);
			if(mContext == null) {
				LogCp.w("JavaScriptComm", "mContext is null");
				return;
			}
			// The parser receives the activity, and this runs on the bridge thread before any UI
			// work.
			final List<ProductGroupedType> groupedTypes = CatalogGsonParser.parseProductGroupedTypes(result, (MyActivity) mContext);

			((Activity) mContext).runOnUiThread(() -> {
				// This inner catch guards the UI-thread part. A ClassCastException, for example
				// when the context is not a BundleAssistant, is logged there instead of reaching
				// the main looper.
				try {
					((BundleAssistant)mContext).resultGetProductGroupedTypes(groupedTypes);
					((BundleAssistant)(mContext)).setTaskFinished(true);
				} catch(Exception e1) {
					LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e1.getMessage());
				}
			});

		} catch(Exception e) {
			LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void resultGetProductGroupedTypeProducts(final String result) {
		try {
			LogCp.d("JavaScriptComm", "resultGetProductGroupedTypeProducts: " + result);
			if(mContext == null) {
				LogCp.w("JavaScriptComm", "mContext is null");
				return;
			}

			final ProductGroupedType groupedTypeProducts = CatalogGsonParser.parseProductGroupedType(result, (MyActivity) mContext);

			((Activity) mContext).runOnUiThread(() -> {
				try {
					((BundleAssistant)mContext).resultGetProductGroupedTypeProducts(groupedTypeProducts);
					((BundleAssistant)(mContext)).setTaskFinished(true);
				} catch(Exception e1) {
					LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e1.getMessage());
				}
			});

		} catch(Exception e) {
			LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void resultAddProductToOrderWizard(final String result) {
		try {
			LogCp.d("JavaScriptComm", "resultAddProductToOrderWizard: " + result);
			if(mContext == null) {
				LogCp.w("JavaScriptComm", "mContext is null");
				return;
			}

         JSONObject json = new JSONObject(result);
			// getLong and getInt throw when a key is missing, so the outer catch logs the error
			// and nothing is posted. This callback never marks the task finished.
			final long productGroupedTypeId = json.getLong("product_grouped_type_id");
			final int selectedItems = json.getInt("selected_items");

			((Activity) mContext).runOnUiThread(() -> {
				try {
					((BundleAssistant)mContext).resultAddProductToBundleAssistant(productGroupedTypeId, selectedItems);
				} catch(Exception e1) {
					LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e1.getMessage());
				}
			});

		} catch(Exception e) {
			LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void resultSaveBundle(final String result) {
		try {
			LogCp.d("JavaScriptComm", "resultSaveBundle: " + result);
			if(mContext == null) {
				LogCp.w("JavaScriptComm", "mContext is null");
				return;
			}

			final Order order = OrdersGsonParser.parseOrder(result);

			((Activity) mContext).runOnUiThread(() -> {
				try {
					((BundleAssistant)mContext).resultSaveBundle(order);
					((BundleAssistant)(mContext)).setTaskFinished(true);
				} catch(Exception e1) {
					LogCp.w("JavaScriptComm", "exception inside runOnUiThread: " + e1.getMessage());
				}
			});

		} catch(Exception e) {
			LogCp.w("JavaScriptComm", "exception: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void resultSelectCampaign(final String encodedTotalsArrayObject){
		LogCp.d("JavaScriptComm", "resultSelectCampaign: " + encodedTotalsArrayObject);
		final OrderUpdateCallback orderUpdateCallback = OrderUpdateCallback.parseOrderUpdate(encodedTotalsArrayObject);
		((Activity) mContext).runOnUiThread(() -> {
			((OrderDetail)(mContext)).resultSelectCampaign(orderUpdateCallback.getCampaigns(), orderUpdateCallback.getTotals());
			((OrderDetail)(mContext)).setTaskFinished(true);
		});
	}

	@JavascriptInterface
	public void getPosition(final String javascriptCallBack){
		LogCp.d("JavaScriptComm", "getPosition callback: " + javascriptCallBack);

		if(mContext instanceof GlobalState){
			// Post the callback to the main looper
			Handler mainHandler = new Handler(Looper.getMainLooper());
			// Under GlobalState no position is read, and the JS callback always gets an empty
			// string. The call is posted to the main looper.
			mainHandler.post(() -> globalFunctions.callGlobalStateJSFunction(javascriptCallBack + "('');", false));
		} else {

			// getPosition on the activity is called here on the bridge thread, not on the UI
			// thread. Its value is embedded between single quotes in the "javascript:" URL.
			String position = ((MyActivity) mContext).getPosition();
			LogCp.d("JavaScriptComm", "getPosition position: " + position);
			globalFunctions.callJSFunctionNewThread("javascript:" + javascriptCallBack + "('" + position + "');");
		}
	}

	@JavascriptInterface
	public void resultNewTask(String encodedTask){
		LogCp.d("JavaScriptComm", "resultNewTask: " + encodedTask);
		final Task task = TasksGsonParser.parseTask(encodedTask);
		((Activity) mContext).runOnUiThread(() -> {
			((MyActivity)(mContext)).resultNewTask(task);
			((MyActivity)(mContext)).setTaskFinished(true);
		});
	}

}

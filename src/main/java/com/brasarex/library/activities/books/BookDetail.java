/*
 * Shows one book, fetched through a JavaScript bridge and filtered by the catalog's saved product
 * filter, with an attribute-filter side menu. The book arrives as an Intent extra, and
 * onCreateActivity then starts a fetch: a GetBookAsyncTask fires the JS call and polls until the
 * bus delivers a GetBookResult to setBook. setBook stores the book, creates or updates the
 * BookFragment, and asks the attributes fragment for its filters. That request comes back through
 * executeAsyncTask into a GetBookFiltersAsyncTask, whose result reaches setFilters. Client, order,
 * price list or warehouse changes, and resuming after a background filter edit or RefreshBook
 * event, start a new fetch.
 */
package com.brasarex.library.activities.books;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.activities.catalog.CatalogActivity;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.fragments.BookFragment;
import com.brasarex.library.fragments.ProductAttributesFragment;
import com.brasarex.library.model.AttributeFilter;
import com.brasarex.library.model.Book;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.utils.FamilyParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.PerformanceUtils;
import com.google.firebase.perf.metrics.Trace;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONArray;

public class BookDetail extends BooksActivity implements BookFragment.BookFragmentListener, ProductAttributesFragment.ProductAttributesFragmentListener {
	private static final String LOG_TAG = "BookDetail";

	private Toolbar toolbar;
	private FrameLayout bookContainer;
	private BookFragment bookFragment;

	private Book book;
	/**
	 * Set by a RefreshBook event and consumed in onPostResume, so a refresh requested while the
	 * activity is hidden is deferred until it returns to the foreground.
	 */
	private boolean refreshBook;

	private ProductAttributesFragment productAttributesFragment;
	private ViewGroup loadingLayout;

	private ProductsFilter productsFilter;
	private GetBookAsyncTask getBookAsyncTask;
	private GetBookFiltersAsyncTask getBookFiltersAsyncTask;
	private ModuleConfigurations bookConfigurations;
	/**
	 * Trace from the most recent getBook; setBook stops whichever trace is current when a result
	 * arrives.
	 */
	private Trace getBookTrace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration lets the @Subscribe methods receive results; onDestroy unregisters it.
		GlobalState.getBus().register(this);

		// Must be non-null, since getBook and onNewIntent read its id.
		book = (Book) getIntent().getSerializableExtra(INTENT_EXTRA_BOOK);
		refreshBook = false;

		setContentView(R.layout.book_detail);

		toolbar = (Toolbar) findViewById(R.id.cpToolbar);
		setSupportActionBar(toolbar);

		bookContainer = (FrameLayout) findViewById(R.id.bookContainer);

		loadingLayout = (ViewGroup) findViewById(R.id.loadingLayout);

		productsFilter = new ProductsFilter(ProductsFilter.PROFILE_DEFAULT, this);

		SharedPreferences sp = getSharedPreferences("catalog_settings", MODE_PRIVATE);
		// Falls back to "{}" when the catalog has never saved a filter state.
		String filtersState = sp.getString("catalogProductsFilterState", "{}");
		productsFilter.update(filtersState, false, false, true, CatalogActivity.isCleanAttributesComingFromCollections(this));

		bookConfigurations= Configurations.newInstance(this, "BOOKS");

		// Needs loadingLayout to be found first, because it styles the progress bar inside it.
		setXmlSkinStyles();
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);
		// Runs after onCreate, so book, productsFilter and loadingLayout are already set when the
		// fetch and the side menu are created.
		getBook(book);
		initProductAttributesFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// A filter change takes priority, because applyProductsFilter re-fetches the book anyway;
		// the refresh flag is then cleared in both cases.
		if (productsFilter.isHasChanged()) {
			productsFilter.setHasChanged(false);
			LogCp.d(LOG_TAG, "onPostResume - filters updated while activity on background - refreshing products...");
			applyProductsFilter();
		} else if (refreshBook) {
			LogCp.d(LOG_TAG, "onPostResume - active element updated while activity on background - refreshing products...");
			getBook(book);
		}
		refreshBook = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogCp.d(LOG_TAG, "onDestroy");

		GlobalState.getBus().unregister(this);

		// Cancelling ends each polling loop. The JS side may still answer later; the bus is
		// already unregistered by then, so this activity does not receive that answer.
		if (getBookAsyncTask != null) {
			getBookAsyncTask.cancel(true);
		}

		if (getBookFiltersAsyncTask != null) {
			getBookFiltersAsyncTask.cancel(true);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogCp.d(LOG_TAG, "onNewIntent!");
		Book book = (Book) intent.getSerializableExtra(INTENT_EXTRA_BOOK);
		// Only a different book id rebuilds the activity; the same book arriving again is ignored.
		if (book.getId() != this.book.getId()) {
			LogCp.d(LOG_TAG, "Book has changed; refreshing activity!");
			setIntent(intent);
			refreshActivity();
		}
	}

	private void getBook(Book book) {
		LogCp.d(LOG_TAG, "getBook");

		// Firebase Performance Monitoring trace start.
		getBookTrace = PerformanceUtils.Companion.startTrace("getBook");

		// 0 is sent when there is no active client or order, for example book 12 with neither
		// gives ids 12,0,0.
		long clientId = getActiveClient() != null ? getActiveClient().getId() : 0;
		long orderId = getActiveOrder() != null ? getActiveOrder().getOrderId() : 0;
		// The reference is overwritten on every call, so an earlier task still polling is cancelled
		// first; only the latest task gets its in-progress flag cleared by setBook.
		if (getBookAsyncTask != null) {
			getBookAsyncTask.cancel(true);
		}
		getBookAsyncTask = new GetBookAsyncTask(this, productsFilter, book.getId(), clientId, orderId);
		getBookAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Subscribe
	public void setBook(Events.GetBookResult event) {
		// Firebase Performance Monitoring trace stop.
		PerformanceUtils.Companion.stopTrace(getBookTrace);

		// The result replaces the book object; it does not merge into it. Clearing the task flag
		// ends its polling loop, and onPostExecute then hides the loading layout.
		book = event.getBook();
		if (getBookAsyncTask != null) {
			getBookAsyncTask.setTaskInProgress(false);
		}
		// The first result creates the fragment; later results push the new book into it.
		if (bookFragment == null) {
			initBook();
		} else {
			updateBook();
		}

		// Filters are requested only after a book result, so they follow the book's current filter
		// state.
		getFilters();
	}

	private void initBook() {
		bookFragment = BookFragment.newInstance(xmlSkin);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(bookContainer.getId(), bookFragment);
		fragmentTransactionCommit(ft);
	}

	private void updateBook() {
		// Skipped while the fragment is not yet visible, for example just after initBook commits
		// it.
		if (bookFragment != null && bookFragment.isVisible()) {
			bookFragment.updateBook(book);
		}
	}

	@Subscribe
	public void refreshBook(Events.RefreshBook event) {
		LogCp.d(LOG_TAG, "refreshBook received: " + event.isRefresh());
		// Only records the request; the fetch happens in onPostResume.
		refreshBook = event.isRefresh();
	}

	/**
	 * Like the three overrides below, a change to client, price list, warehouse or live prices
	 * re-fetches the book so prices and stock reflect the new context.
	 */
	@Override
	public void clientDeactivated() {
		super.clientDeactivated();
		getBook(book);
	}

	@Override
	public void resultActivatePriceList(boolean activated) {
		super.resultActivatePriceList(activated);
		getBook(book);
	}

	@Override
	public void resultActivateWarehouse(List<Warehouse> warehousesIndex) {
		super.resultActivateWarehouse(warehousesIndex);
		getBook(book);
	}

	@Override
	protected void livePriceListUpdated() {
		super.livePriceListUpdated();
		getBook(book);
	}

	@Override
	public void orderDeactivated() {
		super.orderDeactivated();
		// Clears per-product order quantities locally and redraws without a new fetch.
		book.resetProductOrderItems();
		updateBook();
	}

	@Override
	public void resultUpdateProductUnits(List<OrderLine> products, OrderTotals orderTotals, int errorCode) {
		super.resultUpdateProductUnits(products, orderTotals, errorCode);
		if (bookFragment != null && bookFragment.isVisible()) {
			bookFragment.updateProductUnits(products);
		}
	}

	@Override
	protected void configureSecondarySlidingMenu() {
		actionBarHandler.configureSecondarySlidingMenu();
	}

	@Override
	public boolean hasMoreButtonEnabled() {
		// The advanced filters section counts as shown unless the BOOKS configuration hides it,
		// since the default passed is false.
		return !moduleConfigurations.isSectionHidden("advanced_filters", false);
	}

	@Override
	public boolean areFiltersApplied() {
		return productsFilter.isFiltered();
	}

	@Override
	public void moreButtonEvent(ImageButton moreButton) {
		super.moreButtonEvent(moreButton);
		actionBarHandler.toggleSecondaryMenu();
	}

	private void initProductAttributesFragment() {
		Family rootFamily = FamilyParser.parseParentFamilyFromObjCategories(gs.getMainFamilies(), true);
		productAttributesFragment = ProductAttributesFragment.newInstance(xmlSkin, rootFamily, productsFilter);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.sliding_menu_frame_right, productAttributesFragment);
		fragmentTransactionCommit(ft);
	}

	private void getFilters() {
		// Ends in executeAsyncTask("getFamilyFilters") when the fragment is visible; otherwise no
		// filter request is made.
		if (productAttributesFragment != null && productAttributesFragment.isVisible()) {
			productAttributesFragment.getFamilyFilters();
		}
	}

	@Subscribe
	public void setFilters(Events.GetBookFiltersResult event) {
		if (productAttributesFragment != null && productAttributesFragment.isVisible()) {
			productAttributesFragment.setAttributeFilters(event.getAttributeFilters());
		}
		if (getBookFiltersAsyncTask != null) {
			getBookFiltersAsyncTask.setTaskInProgress(false);
		}
	}

	private void setXmlSkinStyles() {
		setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));
	}

	@Override
	public Book getBook() {
		return book;
	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	public List<AttributeFilter> getAttributeFilters() {
		return productsFilter.getAttributeFilters();
	}

	@Override
	public void closeProductAttributesFragment() {
		actionBarHandler.closeSecondaryMenu();
	}

	@Override
	public void applyProductsFilter() {
		getBook(book);

		// The fetch already uses the updated filter. isFiltered is then recomputed so the bubble
		// matches the applied filter.
		productsFilter.checkIsFiltered();
		showFilterBubble(productsFilter.isFiltered());
	}

	@Override
	public void executeAsyncTask(Fragment fragment, String methodName) {
		// Only "getFamilyFilters" is handled, ignoring case; any other name does nothing. A
		// previous filter task is cancelled so only one polls at a time.
		if (methodName.equalsIgnoreCase("getFamilyFilters")) {
			if (getBookFiltersAsyncTask != null) {
				getBookFiltersAsyncTask.cancel(true);
			}
			getBookFiltersAsyncTask = new GetBookFiltersAsyncTask(productsFilter);
			getBookFiltersAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public boolean showFamiliesTreeFilter() {
		return true;
	}

	@Override
	public boolean showProductsFilterOnlyNew() {
		return true;
	}

	@Override
	public boolean showProductsFilterOnlyReservable() {
		return true;
	}

	@Override
	public boolean showProductsFilterOnlyStock() {
		return true;
	}

	@Override
	public void showFilterBubble(boolean show) {
		super.showFilterBubble(show);
	}

	@Override
	public boolean isFieldHidden(String section, String field, boolean defaultValue) {
		// Field visibility and formats come from bookConfigurations, not from the base class's
		// moduleConfigurations.
		return bookConfigurations.isFieldHidden(section, field, defaultValue);
	}

	@Override
	public String getFieldFormat(String section, String field) {
		return bookConfigurations.getFieldFormat(section, field);
	}

	private class GetBookAsyncTask extends AsyncTask<String, String, String> {
		private static final String LOG_TAG = "GetBookAsyncTask";
		/**
		 * Written on the main thread by setTaskInProgress and read by the worker thread in
		 * doInBackground, so volatile makes the cleared value visible to the loop.
		 */
		private volatile boolean taskInProgress;
		MyActivity myActivity;
		GlobalFunctions globalFunctions;
		private ProductsFilter productsFilter;
		private long bookId;
		private long clientId;
		private long orderId;

		public GetBookAsyncTask(MyActivity myActivity, ProductsFilter productsFilter, long bookId, long clientId, long orderId) {
			super();
			this.myActivity = myActivity;
			this.globalFunctions = myActivity.getGlobalFunctions();
			taskInProgress = false;
			this.productsFilter = productsFilter;
			this.bookId = bookId;
			this.clientId = clientId;
			this.orderId = orderId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
			// The flag is raised before the JS call, so a result that clears it cannot be
			// overwritten afterwards.
			taskInProgress = true;
			// The filter state is placed between single quotes in the JS string.
			String productsFilterState = productsFilter.toJsonString(myActivity, true);
			StringBuilder functionBuilder = new StringBuilder();
			// For book 12 with no client and no order this builds
			// BookModule.getBook('<state>',12,0,0,'brasaRex.resultGetBook');
			functionBuilder.append("BookModule.getBook(")
					.append("'" + productsFilterState + "'")
					.append("," + bookId)
					.append("," + clientId)
					.append("," + orderId)
					.append(",'brasaRex.resultGetBook')").append(";");
			globalFunctions.callJSFunctionNew(functionBuilder.toString());
		}

		@Override
		protected String doInBackground(String... params) {
			// The worker does no work itself; it just waits in 200 ms steps until setBook clears
			// the flag or the task is cancelled. cancel(true) interrupts sleep, and the caught
			// exception lets the loop re-check isCancelled and exit.
			while (taskInProgress && !isCancelled()) {
				try {
					LogCp.d(LOG_TAG, "doInBackground");
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs only when the loop ends without cancellation, and hides the loading layout that
			// both task types share.
			dismissLoading();
		}

		@Override
		protected void onCancelled() {
			LogCp.d(LOG_TAG, "onCancelled");
			super.onCancelled();
		}

		private void showLoading() {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		private void dismissLoading() {
			loadingLayout.setVisibility(View.GONE);
		}

		public void setTaskInProgress(boolean taskInProgress) {
			this.taskInProgress = taskInProgress;
		}
	}

	private class GetBookFiltersAsyncTask extends AsyncTask<String, String, String> {
		private static final String LOG_TAG = "GetBookFiltersAsyncTask";
		private volatile boolean taskInProgress;
		GlobalFunctions globalFunctions;
		private ProductsFilter productsFilter;

		public GetBookFiltersAsyncTask(ProductsFilter productsFilter) {
			super();
			this.globalFunctions = getGlobalFunctions();
			taskInProgress = false;
			this.productsFilter = productsFilter;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
			taskInProgress = true;
			// With family ids 3 and 7 the call becomes
			// ProductListModule.loads.filters_family([3,7],'brasaRex.resultGetFamilyFilters', 1).
			JSONArray filtersJson = productsFilter.getFamilyIdsJSONArray();
			// The family ids are passed as a JSON array literal. The result returns through
			// brasaRex.resultGetFamilyFilters.
			globalFunctions.callJSFunctionNew("ProductListModule.loads.filters_family("+filtersJson+",'brasaRex.resultGetFamilyFilters', 1)");
		}

		@Override
		protected String doInBackground(String... params) {
			// Ends when setFilters clears the flag or the task is cancelled, polling every 200 ms.
			while (taskInProgress && !isCancelled()) {
				try {
					LogCp.d(LOG_TAG, "doInBackground");
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoading();
		}

		@Override
		protected void onCancelled() {
			LogCp.d(LOG_TAG, "onCancelled");
			super.onCancelled();
		}

		private void showLoading() {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		private void dismissLoading() {
			loadingLayout.setVisibility(View.GONE);
		}

		public void setTaskInProgress(boolean taskInProgress) {
			this.taskInProgress = taskInProgress;
		}
	}
}

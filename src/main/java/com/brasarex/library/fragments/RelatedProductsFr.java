/*
 * Shows a popup dialog of products related to one primary product, laid out as a vertical list, a
 * horizontal strip or a snapping slide, chosen by the section's display value. Arguments stored by
 * newInstance are read back in onCreate. Relation types come from the listener (the parent
 * fragment, else the host activity), or, when it returns null, from a JavaScript call whose result
 * arrives as a bus event. relatedProducts keeps the raw relation types, while
 * relatedProductsToDisplay is the flat list shared with the adapter and rebuilt in place before
 * each refresh. The bus registration made in onCreate is undone in onDestroy, which also cancels
 * any started request.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.RelatedProductsAdapter;
import com.brasarex.library.view.adapters.RelatedProductsLandscapeAdapter;
import com.brasarex.library.view.adapters.RelatedProductsListAdapter;
import com.brasarex.library.view.adapters.RelatedProductsSlideAdapter;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class RelatedProductsFr extends DialogFragment implements RelatedProductsAdapter.RelatedProductsAdapterListener {

    private static final String LOG_TAG = "RelatedProductsFr";

	/**
	 * Bundle keys for the id and section; the two skin arguments use the literal keys "xmlSkin"
	 * and "xmlProductSkin", which onCreate must match exactly.
	 */
	private static final String INTENT_EXTRA_PRODUCT_PRIMARY_ID = "intentExtraProductPrimaryId";
	private static final String INTENT_EXTRA_SECTION = "intentExtraSection";

	@BindView(R.id.emptyView) TextView emptyView;
	@BindView(R.id.loadingLayout) ViewGroup loadingLayout;
	@BindView(R.id.recyclerView) RecyclerView recyclerView;
	@BindView(R.id.recyclerViewHorizontal) RecyclerView recyclerViewHorizontal;
	/**
	 * Whichever of the two RecyclerViews initRecyclerView picked; each refresh animates and
	 * notifies only this one.
	 */
	RecyclerView currentRecyclerView;

	protected Unbinder unbinder;

	private RelatedProductsFrListener listener;
	private MyActivity myActivity;

	private XMLSkin xmlSkin;
	private XMLProductSkin xmlProductSkin;

	/**
	 * Relation types as received, each carrying its own products; filled in onCreate from the
	 * listener or replaced in setRelatedProducts.
	 */
	private List<RelationType> relatedProducts;
	/**
	 * Passed by reference to the adapter, so it is cleared and refilled in place, never
	 * reassigned; it may mix RelationType header entries with products.
	 */
	private List<BrasaRexObject> relatedProductsToDisplay;
	private XMLSection section;
	private CallJSAsyncTask getRelatedProductsAsyncTask;

	private int productPrimaryId;
	/**
	 * Set when the listener had no relation types, telling onActivityCreated to fetch them through
	 * JavaScript.
	 */
	private boolean askToJS;

	private RelatedProductsAdapter adapter;

	/**
	 * Supplies data this fragment does not load itself; implemented by the parent fragment or,
	 * when there is none, by the host activity.
	 */
	public interface RelatedProductsFrListener {
		List<RelationType> getRelationTypes();
		boolean isFieldHidden(String tabName, String fieldName, boolean isListing);
	}

	/**
	 * Packs both skins, the product id and the section into the arguments so they survive
	 * recreation of the fragment.
	 */
	public static RelatedProductsFr newInstance(XMLSkin xmlSkin, XMLProductSkin xmlProductSkin, int productPrimaryId, XMLSection section) {

		RelatedProductsFr fragment = new RelatedProductsFr();

		Bundle args = new Bundle();

		args.putSerializable("xmlSkin", xmlSkin);
		args.putSerializable("xmlProductSkin", xmlProductSkin);
		args.putInt(INTENT_EXTRA_PRODUCT_PRIMARY_ID, productPrimaryId);
		args.putSerializable(INTENT_EXTRA_SECTION, section);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must be a MyActivity; any other context fails here with a ClassCastException.
		myActivity = (MyActivity) context;

		// A parent fragment takes precedence over the activity as listener, and whichever one is
		// checked must implement the interface or attach throws.
		if (getParentFragment() != null) {
			if (getParentFragment() instanceof RelatedProductsFr.RelatedProductsFrListener) {
				this.listener = (RelatedProductsFr.RelatedProductsFrListener) getParentFragment();
			}
			else {
				throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + RelatedProductsFrListener.class.toString());
			}
		} else {
			if (context instanceof RelatedProductsFr.RelatedProductsFrListener) {
				this.listener = (RelatedProductsFrListener) context;
			}
			else {
				throw new ClassCastException(context.getClass().toString() + " must implement " + RelatedProductsFrListener.class.toString());
			}
		}

		// The lists are recreated on every attach, so data from an earlier attach is dropped.
		this.relatedProducts = new ArrayList<>();
		this.relatedProductsToDisplay = new ArrayList<>();
		this.askToJS = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any request can start, so the result event cannot arrive unheard.
		GlobalState.getBus().register(this);

		Bundle arguments = getArguments();
		xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
		xmlProductSkin = (XMLProductSkin) arguments.getSerializable("xmlProductSkin");

		productPrimaryId = arguments.getInt(INTENT_EXTRA_PRODUCT_PRIMARY_ID);
		section = (XMLSection) arguments.getSerializable(INTENT_EXTRA_SECTION);

		// Only a fresh creation consults the listener; after recreation from saved state both
		// lists stay empty and askToJS stays false.
		if (savedInstanceState == null) {
			// Null means no relation types are known yet and triggers the JavaScript fetch; an
			// empty list is taken as an answer with nothing to show.
			List<RelationType> relationTypes = listener.getRelationTypes();
			if (relationTypes != null) {
				askToJS = false;
				this.relatedProducts.addAll(relationTypes);
			}
			else {
				this.askToJS = true;
			}
		}
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		LogCp.d(LOG_TAG, "onCreateDialog called!");

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.related_products_fr, null, false);

		// An alpha of 20 out of 255 leaves the gray background about 8% opaque.
		int alpha = 20; //([0;255] where 0 is for full transparency and 255 for full opacity).
		Drawable drawable = new ColorDrawable(Color.GRAY);
		drawable.setAlpha(alpha);
		dialog.getWindow().setBackgroundDrawable(drawable);
		dialog.getWindow().setContentView(dialogView);

		// Width and height come from the popup dimension resources, the window is centred, and a
		// touch outside dismisses it.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
		params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
		params.gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.related_products_fr, container, false);

		// The returned Unbinder is kept so onDestroyView can release the bound views.
		unbinder = ButterKnife.bind(this, layout);

		// Must follow binding, because initRecyclerView uses the bound views and needs a section
		// with a non-null display value.
		initRecyclerView();

		setXmlSkinStyles();

		return layout;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the view fields so the destroyed layout is not held while the fragment instance
		// lives on.
		unbinder.unbind();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LogCp.d(LOG_TAG, "onDestroy");

		GlobalState.getBus().unregister(this);
		// Cancels the JavaScript request whenever one was created, finished or not.
		if (getRelatedProductsAsyncTask != null) {
			getRelatedProductsAsyncTask.cancel(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fetches only when nothing was supplied and the listener returned null; otherwise it
		// renders what is held, which may be empty and then shows the empty view.
		if (relatedProducts.isEmpty() && askToJS) {
			executeGetRelatedProducts(productPrimaryId);
		}
		else {
			updateRelatedProducts();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initRecyclerView() {
		// Matching ignores case; any value other than "landscape" or "slide" falls back to the
		// vertical list.
		if (section.getDisplay().equalsIgnoreCase("landscape")) {
			initLandscapeView();
		}
		else if (section.getDisplay().equalsIgnoreCase("slide")) {
			initSlideView();
		}
		else {
			initListView();
		}
	}

	private void initListView() {

		currentRecyclerView = recyclerView;

		LinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

		recyclerView.setLayoutManager(layoutManager);

		adapter = new RelatedProductsListAdapter(myActivity, xmlSkin, relatedProductsToDisplay, this);
		recyclerView.setAdapter(adapter);

		// A click hands the item, cast to ProductPrimary, to productClicked.
		adapter.setOnItemClickListener((view1, position, item) -> {
			LogCp.d(LOG_TAG, "Click on Element: " + item.getName());
			productClicked((ProductPrimary) item);
		});
	}

	private void initLandscapeView() {

		currentRecyclerView = recyclerViewHorizontal;

		LinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerViewHorizontal.setLayoutManager(layoutManager);

		adapter = new RelatedProductsLandscapeAdapter(myActivity, xmlSkin, relatedProductsToDisplay, this);
		recyclerViewHorizontal.setAdapter(adapter);

		adapter.setOnItemClickListener((view1, position, item) -> {
			LogCp.d(LOG_TAG, "Click on Element: " + item.getName());
			productClicked((ProductPrimary) item);
		});
	}

	private void initSlideView() {

		currentRecyclerView = recyclerViewHorizontal;

		LinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerViewHorizontal.setLayoutManager(layoutManager);

		// Makes scrolling settle on one item at a time, which gives the slide effect.
		PagerSnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(recyclerViewHorizontal);

		adapter = new RelatedProductsSlideAdapter(myActivity, xmlSkin, relatedProductsToDisplay,this);
		recyclerViewHorizontal.setAdapter(adapter);

		adapter.setOnItemClickListener((view1, position, item) -> {
			LogCp.d(LOG_TAG, "Click on Element: " + item.getName());
			productClicked((ProductPrimary) item);
		});
	}


	/**
	 * Create a new thread and call the JavaScript method in order to get the relatedProducts of the ProductPrimary
	 * @param productPrimaryId product primary id
	 */
	private void executeGetRelatedProducts(int productPrimaryId) {

		// A zero id starts no request, so the lists stay empty.
		if (productPrimaryId != 0) {
			// The script passes the active portfolio's object id, the product id and the name of a
			// JavaScript callback as a string argument.
			String script = "PortFolioModule.ws.getRelatedProductsPP(" + myActivity.getActivePortfolio().getCpObjectId()
					+ ", " + productPrimaryId + ", 'brasaRex.resultGetRelatedProducts');";
			getRelatedProductsAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, script);
			// Runs on the shared thread pool, so the task does not queue behind other AsyncTasks
			// on the serial executor.
			getRelatedProductsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Subscribe
	public void setRelatedProducts(Events.GetRelatedProductsResult event) {
		// The bus is global, so only an event for this activity replaces the data and refreshes
		// the view.
		if (myActivity.equals(event.getMyActivity())) {
			relatedProducts.clear();
			relatedProducts.addAll(event.getRelatedProducts());
			updateRelatedProducts();
		}
		// The task is marked as no longer in progress on every event, whether it matched or not.
		if (getRelatedProductsAsyncTask != null) {
			getRelatedProductsAsyncTask.setTaskInProgress(false);
		}
	}

	private void updateRelatedProducts() {

		buildRelatedProductsToDisplay();

		// runLayoutEnterAnimation also notifies the adapter, so the rebuilt list appears with the
		// slide-in animation.
		runLayoutEnterAnimation(currentRecyclerView);

		emptyView.setVisibility(relatedProductsToDisplay.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void buildRelatedProductsToDisplay() {
		this.relatedProductsToDisplay.clear();

		int id = section.getRelationType();

		// A section relation type of 0 shows every relation type; any other value shows only the
		// first type with that id.
		if (id == 0) {

			// One type shows its products with no header; several types each add a header entry
			// before their products, so A(p1,p2) and B(p3) give A, p1, p2, B, p3, and no types
			// give an empty list.
			if (relatedProducts.size() == 1) {
				relatedProductsToDisplay.addAll(relatedProducts.get(0).getProducts());
			}
			else {
				for (RelationType relationType : relatedProducts) {
					relatedProductsToDisplay.add(relationType);
					relatedProductsToDisplay.addAll(relationType.getProducts());
				}
			}
		}
		else {
			// If no relation type has that id, the list stays empty and the empty view is shown.
			for (RelationType rT : relatedProducts) {
				if (rT.getId() == id) {
					relatedProductsToDisplay.addAll(rT.getProducts());
					break;
				}
			}
		}
	}

	/**
	 * Switches to another section without reloading data; the layout mode chosen in
	 * initRecyclerView stays, and only the relation-type filtering changes.
	 */
	public void update(XMLSection section) {

		this.section = section;

		buildRelatedProductsToDisplay();

		runLayoutEnterAnimation(currentRecyclerView);

		emptyView.setVisibility(relatedProductsToDisplay.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void productClicked (ProductPrimary product) {

		myActivity.goToProduct(product, getChildFragmentManager(), 0);
	}


	private void setXmlSkinStyles() {
		// Tints the progress bar inside loadingLayout and sets the profile font on the empty-state
		// text.
		myActivity.setProgressBarColor(loadingLayout.findViewById(R.id.progressBar));

		myActivity.setProfileFontFamily(emptyView, "fonts/sf-ui-display-regular-webfont.ttf");
	}

	private void runLayoutEnterAnimation(RecyclerView recyclerView) {
		final Context context = recyclerView.getContext();

		final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.slide_from_bottom_animation_layout);

		recyclerView.setLayoutAnimation(controller);
		// The controller is set before the change notification, and scheduleLayoutAnimation makes
		// it play on the next layout pass for the newly laid out items.
		recyclerView.getAdapter().notifyDataSetChanged();
		recyclerView.scheduleLayoutAnimation();
	}

	@Override
	public boolean isFieldHidden(String tabName, String fieldName, boolean isListing) {
		// Adapters call this on the fragment, which forwards it to the listener resolved in
		// onAttach.
		return listener.isFieldHidden(tabName, fieldName, isListing);
	}
}

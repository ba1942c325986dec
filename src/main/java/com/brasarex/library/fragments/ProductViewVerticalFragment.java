/*
 * Shows a product in a vertical layout: a left menu of sections, a central content area, a right
 * detail panel and a background image strip that can be swiped and also advances on a timer. Each
 * section row comes from the inherited sections list. Clicking a row parses the list XML named
 * from the product id and section id. That section then shows either its modules (CMS web views,
 * galleries, documents) in the central area, or a filterable list or grid of items. Picking an
 * item parses a further module XML named with the item id and slides that item's modules into the
 * right panel. State passes between these steps in fields: prefixNomXml and viewSectionClicat from
 * the section click, filtreActiu from the filter spinner, relacioItem from the grid, and imgAct
 * with urlsBgsSectionActual for the background slider, which a Handler advances every 8 seconds
 * while the fragment is resumed.
 */
package com.brasarex.library.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyWebView;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.BrasaRexFile;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.myclass.ExpandAnimationHorizontal;
import com.brasarex.library.myclass.GridViewAdapter;
import com.brasarex.library.parsersXML.FilterOption;
import com.brasarex.library.parsersXML.ListItem;
import com.brasarex.library.parsersXML.ParserListSax;
import com.brasarex.library.parsersXML.ParserModulesSax;
import com.brasarex.library.parsersXML.XMLList;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.AutoScrollingViewPager;
import com.brasarex.library.view.adapters.GalleryPageAdapter;
import com.brasarex.library.view.asynctasks.DownloadDocumentAsyncTask;
import com.brasarex.library.view.rss.RssFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the document download and gallery listener callbacks; of these only showGallery does
 * any work, passing the request on to the host listener.
 */
public class ProductViewVerticalFragment extends ProductViewFragment implements
		DownloadDocumentAsyncTask.DownloadDocumentAsyncTaskListener, GalleryFragment.GalleryFragmentListener {

	private static final String RSS = "RSS";

	private static final String TRUE = "true";
	private static final int GRID_VIEW_ID = 2001;
	private static final int DOCUMENT_DIALOG_FRAGMENT = 1;
	private static final String MP4_EXTENSION = ".mp4";
	private static final int DOCUMENTS_MAX_FOR_ASYNC_TASK = 20;

	private static final String LOG_TAG = "ProductViewVerticalFr";

	/**
	 * Special initial constructor
	 * @param productPrimary
	 * @param xmlProductSkinType
	 * @param initialSectionId
	 * @param initialModuleId
	 * @param initialItemId
	 * @return
	 */
	public static ProductViewVerticalFragment newInstance(
			ProductPrimary productPrimary,
			int xmlProductSkinType,
			int initialSectionId,
			int initialModuleId,
			int initialItemId) {

		ProductViewVerticalFragment instance = new ProductViewVerticalFragment();

		// Packs the product and the initial section, module and item ids into the fragment
		// arguments. An id of 0 for the section or the item means no initial choice, as
		// loadInitialSection and loadInitialItem treat it.
		Bundle bundle = new Bundle();
		bundle.putSerializable("product_primary_intent_extra", productPrimary);
		bundle.putInt("xmlProductSkinType", xmlProductSkinType);
		bundle.putInt("intentExtraInitialSection", initialSectionId);
		bundle.putInt("intentExtraInitialModule", initialModuleId);
		bundle.putInt("intentExtraInitialITEM", initialItemId);

		instance.setArguments(bundle);

		return instance;
	}

	/**
	 * Maps each section id to that section's background files, which are themselves keyed by
	 * position 0..n-1. loadSection fills it and setSectionBackgroundImages reads it.
	 */
	private HashMap<Integer, HashMap<Integer, BrasaRexFile>> bgFiles = new HashMap<Integer, HashMap<Integer, BrasaRexFile>>();
	/**
	 * Row of the last opened section; the filter spinners pass it back to loadSectionContents to
	 * rebuild the same section with a new filter.
	 */
	private ViewGroup viewSectionClicat;
	private GalleryPageAdapter galleryViewPagerAdapter;

	private AutoScrollingViewPager galleryViewPager;

	/**
	 * Created in onCreateView, stopped in onPause, and restarted in onResume, after each touch on
	 * the slider and when a section with two or more backgrounds loads.
	 */
	private AutoScrollingSectionBackgrounds autoScrollingSectionBackgrounds;

	/**
	 * Replaced by an empty map each time a section's contents are loaded.
	 */
	private HashMap<String, BrasaRexDocument> galleryVideoUrls;
	private ArrayList<String> galleryFileUrls;

	/**
	 * Most recently created CMS web view. When several CMS modules are shown, only the last one is
	 * kept here, and that one is paused on a section click and in onPause and resumed in onResume.
	 */
	private WebView mWebView;
	RssFragment rssFragment;

	/**
	 * True until the first section click, so the first section appears without the fade-out;
	 * sectionClicked clears it.
	 */
	boolean clickWithNoAnimation;

	/**
	 * ara and abans hold the raw X positions of the last two touch events on the background
	 * slider; see the touch listener in loadBackgroundImages.
	 */
	private int ara;
	private int abans;

	public static boolean[] checkSelected;
	private ArrayList<String> tagsList;

	/**
	 * Product id and section id joined by an underscore, for example 5_12; item XML names append
	 * the item id to it.
	 */
	private String prefixNomXml;

	/**
	 * Filter spinner of the current list or grid; every load reassigns it to the same
	 * R.id.spinner1 view.
	 */
	private Spinner spinnerFiltre;
	private PopupWindow pw;
	private String productName;
	private XMLList xmlList;
	/**
	 * For a grid, maps each adapter position to the id of the item drawn there, because filtering
	 * leaves gaps in the item sequence.
	 */
	private HashMap<Integer, Integer> relacioItem = new HashMap<Integer, Integer>();

	/**
	 * Current filter as a spinner position: 0 shows every item, and n shows the items whose
	 * getFilteredBy is n. sectionClicked sets it to 0 before any list is built.
	 */
	private int filtreActiu = -1;
	/**
	 * Id of the list row touched last. It is set on every touch event and used when the slide-out
	 * animation ends.
	 */
	private int idItem;
	private String titleItemClicat;

	/**
	 * Flipped by every toggleMiddleContentPanel call; carregarItemSeleccionat runs the toggle only
	 * while this is false.
	 */
	boolean ocult = false;
	/**
	 * Index into urlsBgsSectionActual of the background on screen; reset to 0 for each section.
	 */
	private int imgAct = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Each attach starts with an empty background map and product name; onCreateView fills the
		// name in again.
		bgFiles = new HashMap<Integer, HashMap<Integer, BrasaRexFile>>();
		productName = "";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.product_view_vertical_fr, container, false);

		// loadingLayout is an inherited field, bound here to this layout's loading view.
		loadingLayout = (ViewGroup) layout.findViewById(R.id.loadingLayout);

		// productPrimary is dereferenced here, so it has to be available before the view is
		// created.
		productName = productPrimary.getName();

		clickWithNoAnimation = true;

		galleryViewPager = (AutoScrollingViewPager) layout.findViewById(R.id.multimediaContent);

		// The slider's runnable calls nextImage with this root layout, so it can only be built
		// after inflation.
		autoScrollingSectionBackgrounds = new AutoScrollingSectionBackgrounds((ViewGroup) layout);

		// Toggle left panel button
		layout.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMiddleContentPanel();
			}
		});

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setProductContents();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();

		// Stop the backgrounds autoscrolling
		if (autoScrollingSectionBackgrounds != null) {
			autoScrollingSectionBackgrounds.stop();
		}

		// The web view is paused together with the fragment, so its page stops running while the
		// fragment is not in the foreground.
		if (mWebView != null) {
			mWebView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Start again the backgrounds autoscrolling
		if (autoScrollingSectionBackgrounds != null && urlsBgsSectionActual.size() > 1) {
			// startWithReset drops any pending tick first, so resuming never runs two timers.
			autoScrollingSectionBackgrounds.startWithReset();
		}

		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	@Override
	protected void loadSections(ViewGroup currentLayout) {
		// Start showing section, none selected. See loadContents
		for (int i = 0; i < sections.size(); i++) {
			XMLSection xmlSection = sections.get(i);
			// Every section row is appended to containerEntradesMenu in the order of the sections
			// list.
			ViewGroup leftLayout = (ViewGroup) currentLayout.findViewById(R.id.containerEntradesMenu);
			loadSection(leftLayout, currentLayout, xmlSection, i);
		}

		// With a single section, the navigation panel and its toggle button are removed and the
		// toggle's listener is cleared, so the section menu can no longer be opened.
		if (sections.size() == 1) {
			LogCp.d(LOG_TAG, "Only one section, hiding left panel");
			currentLayout.findViewById(R.id.navigationContainer).setVisibility(View.GONE);
			currentLayout.findViewById(R.id.imageView1).setVisibility(View.GONE);
			currentLayout.findViewById(R.id.imageView1).setOnClickListener(null);
		}

		// Selection runs only after every row exists, since it finds rows by position or by id.
		loadInitialSection(currentLayout);
	}

	private void loadInitialSection(ViewGroup currentLayout) {

		LinearLayout leftLayout = (LinearLayout) currentLayout.findViewById(R.id.containerEntradesMenu);

		// An initialSectionId of 0 picks the first row. Otherwise the hidden idSection text of
		// each row is parsed and compared with it.
		if (initialSectionId == 0) {
			// Force show first and select
			LogCp.d(LOG_TAG, "Force click & touch event on first section");
			// performClick loads the contents through sectionClicked. The synthetic ACTION_UP then
			// reaches sectionTouched, which gives this row the selected style and every other row
			// the normal one.
			leftLayout.getChildAt(0).performClick();
			forceTouchEvent(leftLayout.getChildAt(0));

		} else {

			LogCp.d(LOG_TAG, "Showing initial section: " + initialSectionId);

			// The loop has no break, so every row whose id matches is clicked; when no row
			// matches, no section is opened.
			for (int i = 0; i < leftLayout.getChildCount(); i++) {

				TextView leftTextViewId = (TextView) leftLayout.getChildAt(i)
						.findViewById(R.id.idSection);
				int id = Integer.parseInt(leftTextViewId.getText().toString());

				if (id == initialSectionId) {
					// Click on it!
					LogCp.d(LOG_TAG, "Force click & touch event on section: " + id);
					leftLayout.getChildAt(i).performClick();
					forceTouchEvent(leftLayout.getChildAt(i));
				}
			}
		}
	}

	private void loadSection(ViewGroup section, final ViewGroup currentLayout, XMLSection xmlSection, final int sectionCounter) {

		LogCp.d(LOG_TAG, "Loading section: " + xmlSection.getName());

		// 0_0
		this.prefixNomXml = productPrimary.getProductPrimaryId() + "_" + xmlSection.getIdSection();

		// prefixNomXml, set just above, is overwritten by each later section; loadSectionContents
		// sets it again for the section that is actually opened.
		bgFiles.put(xmlSection.getIdSection(), xmlSection.getBackgroundFiles());

		@SuppressLint("InflateParams")
		RelativeLayout sectionLayout = (RelativeLayout) inflater.inflate(R.layout.product_view_vertical_section, null);

		// Section name
		TextView title = (TextView) sectionLayout.findViewById(R.id.textEntradaMenu);
		title.setText(xmlSection.getName());

		// Section id
		TextView idSection = (TextView) sectionLayout.findViewById(R.id.idSection);
		// The id is kept as text in a view so that the click, touch and initial-selection code can
		// read it back with Integer.parseInt.
		idSection.setText("" + xmlSection.getIdSection());

		// Section description
		TextView descriptionSection = (TextView) sectionLayout.findViewById(R.id.descriptionSection);
		// Concatenating with an empty string turns a null description into the text null.
		descriptionSection.setText("" + xmlSection.getDescription());

		// The touch listener returns false, so the row still handles the event itself and the
		// click listener below fires on a real tap.
		sectionLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return sectionTouched(section, v, event);
			}
		});

		sectionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sectionClicked((ViewGroup) v, currentLayout);
			}
		});

		// Force normal style by default
		setSectionNormalStyle(sectionLayout);

		// section is the containerEntradesMenu layout passed in from loadSections.
		section.addView(sectionLayout);

	}

	private boolean sectionTouched(
			ViewGroup section,
			View v,
			MotionEvent event) {

		TextView idSection = (TextView) v.findViewById(R.id.idSection);
		int sectionId = Integer.parseInt(idSection.getText().toString());

		// A press shows the selected style at once. A release resets all rows and reapplies the
		// style to this one, so exactly one row looks selected. A cancel restores the normal
		// style.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LogCp.d(LOG_TAG, "Section touched DOWN!");
				setSectionSelectedStyle((RelativeLayout) v);
				break;
			case MotionEvent.ACTION_UP:
				LogCp.d(LOG_TAG, "Section touched UP!");

				// findViewById also matches the view it is called on, so this returns section
				// itself, the container that holds the section rows.
				final LinearLayout leftLayout = (LinearLayout) section.findViewById(R.id.containerEntradesMenu);

				for (int i = 0; i < leftLayout.getChildCount(); i++) {
					RelativeLayout leftlayoutSectionChild = (RelativeLayout) leftLayout.getChildAt(i);
					// Force normal style
					setSectionNormalStyle(leftlayoutSectionChild);
				}

				RelativeLayout sectionLayout = (RelativeLayout) v;
				// Overwrite previous style
				setSectionSelectedStyle(sectionLayout);

				break;
			case MotionEvent.ACTION_CANCEL:
				LogCp.d(LOG_TAG, "Section touched CANCEL!");
				setSectionNormalStyle((RelativeLayout) v);
			break;
		}

		// Returning false leaves the event to the row's own handling, which is what produces the
		// click.
		return false;
	}

	private void sectionClicked(final ViewGroup sectionClicked, final ViewGroup currentLayout) {

		// Opening a section always clears the filter, so its items start unfiltered.
		filtreActiu = 0;

		// Pausing any webView if necessary
		if (mWebView != null) {
			mWebView.onPause();
		}

		// The first opening loads at once. Later ones hide the right panel, fade out scrollView1
		// and load the new contents only when that fade ends.
		if (clickWithNoAnimation) {
			LogCp.d(LOG_TAG, "First click with no animation!");
			clickWithNoAnimation = false;
			loadSectionContents(sectionClicked, currentLayout);

		} else {

			LinearLayout llContainer = (LinearLayout) currentLayout.findViewById(R.id.empresaRight);
			llContainer.setVisibility(View.GONE);
			ScrollView layoutToAnimate = (ScrollView) currentLayout.findViewById(R.id.scrollView1);
			Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
			layoutToAnimate.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					//
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					//
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					loadSectionContents(sectionClicked, currentLayout);
				}
			});
		}
	}

	private void loadSectionContents(final ViewGroup sectionClicked, ViewGroup currentLayout) {

		// Save viewSectionClicked in order to use the section itemID/Description
		viewSectionClicat = sectionClicked;

		// Reset galleryVideoUrls HashMap
		galleryVideoUrls = new HashMap<String, BrasaRexDocument>();

		LinearLayout centralLayout = (LinearLayout) currentLayout.findViewById(R.id.variableContent);

		TextView idSection = (TextView) sectionClicked.findViewById(R.id.idSection);
		TextView descriptionSection = (TextView) sectionClicked.findViewById(R.id.descriptionSection);
		TextView textDescription = (TextView) currentLayout.findViewById(R.id.description);

		// The central header shows the description stored on the clicked row.
		textDescription.setText(descriptionSection.getText().toString());

		int sectionId = Integer.parseInt(idSection.getText().toString());

		LogCp.d(LOG_TAG, "Loading content for section: " + sectionId);

		// For example, product 5 and section 12 give 5_12, the prefix that item XML names extend.
		prefixNomXml = productPrimary.getProductPrimaryId() + "_" + sectionId;

		// Carregar section XML
		xmlList = getSectionList(sectionId);

		// Reloads the background slider for this section and starts or stops its autoscroll.
		setSectionBackgroundImages(sectionId, currentLayout);

		// Set the product name on the left-column heading
		TextView textEntradaMenu = (TextView) currentLayout.findViewById(R.id.textEntradaMenu);
		// The left-column heading shows the product name, not the section name.
		textEntradaMenu.setText(productName);

		// A section whose list XML has no items is shown as modules; otherwise it is shown as a
		// list or grid of items.
		if (xmlList.isListEmpty()) {

			LogCp.d(LOG_TAG, "Section with modules");

			loadSectionModulesType(sectionId, centralLayout, currentLayout);

		} else {

			LogCp.d(LOG_TAG, "Section with List");
			loadSectionListType(centralLayout, currentLayout);
		}

		// Both paths fade the central layout in after rebuilding it.
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fadein);
		centralLayout.startAnimation(anim);
	}

	// SHOWS SECTION WITH -NO- LIST
	private void loadSectionModulesType(int sectionId, LinearLayout centralLayout, ViewGroup currentLayout) {

		// getSectionModules is inherited; its keys set the order in which modules are stacked in
		// variableContent.
		Map<Integer, XMLModule> modulesMap = getSectionModules(sectionId);

		// Clear variable content and reload
		centralLayout.removeAllViews();
		// Both the old views and the old child fragments in variableContent are cleared, because
		// galleries and documents are fragments while CMS modules are plain views.
		removeChildFragments(R.id.variableContent);

		// Remove the gridView that may have been generated before
		try {
			// findViewById returns null when no grid exists yet; the catch turns that case into a
			// log line.
			currentLayout.findViewById(GRID_VIEW_ID).setVisibility(View.GONE);
		} catch (Exception e) {
			LogCp.d(LOG_TAG, "No Grid view to remove...");
		}

		// Hide Filtres (if any) left on the variableContent screen
		Spinner spinner = (Spinner) currentLayout.findViewById(R.id.spinner1);
		// Modules have no filter, so the separator and spinner left over from a list section are
		// hidden.
		currentLayout.findViewById(R.id.separadortop).setVisibility(View.GONE);
		spinner.setVisibility(View.GONE);

		// Modules are read by key from 0 to size-1, so the map has to use those consecutive keys;
		// each module is added below the previous one.
		for (int i = 0; i < modulesMap.size(); i++) {

			XMLModule currentModule = modulesMap.get(i);
			int moduleType = currentModule.getType();

			// carregarItemSeleccionat has the same switch on the same type numbers, so a new
			// module type has to be added to both.
			switch (moduleType) {
				case 1: // CMS
					LogCp.d(LOG_TAG, "Module type: CMS");
					loadCmsModule(centralLayout, currentModule, false);
					break;
				case 4: // VCARD
					LogCp.d(LOG_TAG, "Module type: VCARD");
					loadVcardModule(centralLayout, currentModule);
					break;
				case 2: // Gallery
					LogCp.d(LOG_TAG, "Module type: Gallery");
					loadGalleryModule(centralLayout, R.id.variableContent, currentModule);
					break;
				case 3: // Documents
					LogCp.d(LOG_TAG, "Module type: Documents");
					loadDocumentsModule(R.id.variableContent, currentModule);
					break;
				default:
					LogCp.e(LOG_TAG, "Unknown Module type!");
					break;
			}
		}
	}

	private void removeChildFragments(int container) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (Fragment fragment : fm.getFragments()) {
			if (fragment.getId() == container) {
				ft.remove(fragment);
			}
		}
		// The commit is asynchronous, so the fragments are actually removed after this method
		// returns. Only fragments whose container id equals container are removed.
		ft.commit();
	}

	// DOCUMENTS MODULE
	private void loadDocumentsModule(int container, XMLModule documents) {
		// Hidden modules and modules without documents add no fragment at all.
		if (documents.isHidden() || documents.getDocuments().isEmpty()) {

			LogCp.d(LOG_TAG, "Documents Module is hidden or empty! do nothing");
		} else {

			DocumentsFragment documentsFragment = DocumentsFragment.newInstance(
					xmlProductSkin,
					activity.getCode(),
					documents);

			// Each documents module adds its own fragment, so several such modules stack in the
			// same container.
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(container, documentsFragment);

			ft.commit();
		}
	}

	private void loadGalleryModule(View currentLayout, int container, XMLModule gallery) {

		// Documents are read by key 0..size-1 into galleryAl in that order. Only entries whose
		// isImage is true also get their full path added to galleryFileUrls.
		HashMap<Integer, BrasaRexDocument> galleryImages = gallery.getGalleryImages();
		ArrayList<BrasaRexDocument> galleryAl = new ArrayList<BrasaRexDocument>();
		galleryFileUrls = new ArrayList<String>();

		for (int images = 0; images < galleryImages.size(); images++) {

			galleryAl.add(galleryImages.get(images));

			if (galleryImages.get(images).isImage()) {
				// The full path is getPathToCode followed by the document's own path.
				galleryFileUrls.add(activity.getPathToCode() + galleryImages.get(images).getPath());
			}
		}

		GalleryFragment galleryFragment = GalleryFragment.newInstance(xmlSkin, galleryAl, gallery, xmlProductSkin);

		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The tag is the class name, so several gallery fragments in one layout share the same
		// tag.
		ft.add(container, galleryFragment, galleryFragment.getClass().toString());
		ft.commit();
	}

	/**
	 * Renders one CMS module into centralLayout. Both callers in this class pass false for
	 * addTitleTextView, so the title branch is not taken from here.
	 */
	private void loadCmsModule(
			LinearLayout centralLayout,
			XMLModule module,
			boolean addTitleTextView) {

		//Doing some JS without loading CMS frame
		if (module.getUrl() != null && module.getUrl().startsWith("javascript:")) {

			// A javascript: URL goes to the host listener, and no web view is created or stored in
			// mWebView.
			listener.callJSFunction(module.getUrl());

		} else {

			// With -title- (text) and -webView- View (nested)...
			if (addTitleTextView) {
				TextView title = new TextView(activity);
				title.setText(module.getName());

				LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, and the one-argument setTextSize takes scaled sp units.
				msgParams.setMargins(8, 0, 0, 0);
				title.setTextColor(0xFF069DB2);
				title.setTextSize(15);

				title.setLayoutParams(msgParams);

				centralLayout.addView(title);
			}

			// The plain WebView is handed to MyWebView._clientSettings, and the view it returns
			// replaces it.
			WebView wv = new WebView(activity);

			wv = new MyWebView(activity)._clientSettings(wv, activity.getProgressDialog());

			if (module.getUrl() != null && !module.getUrl().isEmpty()) {
				wv.loadUrl("file:///android_asset/" + module.getUrl());
			} else {
				wv.loadDataWithBaseURL(
						"",
						module.getContent()
								.replace("#pathmedia#", "file://" + activity.getFilesPath() + pathToCode),
						"text/html",
						"utf-8",
						"");
			}

			mWebView = wv;
			// Background color 0 is fully transparent, so the skin behind the web view shows
			// through.
			wv.setBackgroundColor(0);

			// Each web view is labelled with its module id in its content description.
			wv.setContentDescription("cms_id_" + module.getIdModule());

			// Hidden CMS modules are still loaded and added, only with GONE visibility.
			if (module.isHidden()) {
				wv.setVisibility(View.GONE);
			}

			centralLayout.addView(wv);
			centralLayout.invalidate();

		}
	}


	private XMLList getSectionList(int section) {
		// Parses the file named productId_section.xml, for example 5_12.xml, for the current code
		// and catalog; loadSectionContents uses the result to choose between list and modules.
		ParserListSax pxmls = new ParserListSax();
		// Parse this section list
		String fileXML = productPrimary.getProductPrimaryId() + "_" + section + ".xml";
		XMLList xmlList = pxmls.parseXmlList(activity, fileXML, activity.getCode(), activity.getCatalog());

		return xmlList;
	}

	// Setting the section contents, as List or Grid
	private void loadSectionListType(LinearLayout leftLayout, ViewGroup currentLayout) {

		// leftLayout here is the central variableContent layout passed in by loadSectionContents.
		// A list with no show type leaves that area as it was, without clearing it.
		if (xmlList.getShow() != null) {

			// Clear variable content and reload
			leftLayout.removeAllViews();
			removeChildFragments(R.id.variableContent);

			LogCp.d(LOG_TAG, "Showing list with type: " + xmlList.getShow());

			// Only grid and list are handled; any other show value clears the area and builds
			// nothing.
			if (xmlList.getShow().equals("grid")) {
				loadSectionListGrid(leftLayout, currentLayout);

			} else if (xmlList.getShow().equals("list")) {
				loadSectionListList(leftLayout, currentLayout);
			}

			// Initial item selection runs after the rows are built, since it searches them by id.
			loadInitialItem(leftLayout, currentLayout);
		}
	}

	private void loadInitialItem(LinearLayout leftLayout, ViewGroup currentLayout) {

		// An initialItemId of 0 means no item is preselected.
		if (initialItemId != 0) {

			LogCp.d(LOG_TAG, "Showing initial item: " + initialItemId);

			if (xmlList.getShow() != null) {

				if (xmlList.getShow().equals("grid")) {
					// Nothing to force on a grid

				} else if (xmlList.getShow().equals("list")) {
					// Dividers have no R.id.id view, so findViewById returns null and they are
					// skipped.
					for (int i = 0; i < leftLayout.getChildCount(); i++) {
						View linearChild = leftLayout.getChildAt(i);
						TextView leftTextViewId = (TextView) linearChild.findViewById(R.id.id);
						if (leftTextViewId != null) {
							int id = Integer.parseInt(leftTextViewId.getText().toString());
							if (id == initialItemId) {
								// Click on it!
								LogCp.d(LOG_TAG, "Force touch event on item: " + id);
								// The synthetic ACTION_UP reaches listItemTouched, which styles
								// the row and slides in that item's modules; the loop stops at the
								// first match.
								forceTouchEvent(linearChild);

								break;
							}
						}
					}
				}
			}
		} else {
			LogCp.d(LOG_TAG, "No initial item; do nothing");
		}
	}

	// Setting the section items, as List
	private void loadSectionListList(LinearLayout leftLayout, final ViewGroup currentLayout) {

		// Items and filters are both read by key 0..size-1.
		HashMap<Integer, ListItem> listItems = xmlList.getItems();
		HashMap<Integer, FilterOption> fitlres = xmlList.getFilters();

		// Without filters the spinner keeps whatever visibility it had before;
		// loadSectionModulesType hides it for module sections.
		if (fitlres.size() > 0) {

			spinnerFiltre = (Spinner) currentLayout.findViewById(R.id.spinner1);
			currentLayout.findViewById(R.id.separadortop).setVisibility(View.VISIBLE);
			spinnerFiltre.setVisibility(View.VISIBLE);

			ArrayList<String> l = new ArrayList<String>();
			// Position 0 is a blank entry meaning no filter. Filter j therefore sits at position
			// j+1, and filtreActiu compares directly with each item's getFilteredBy.
			l.add(" ");

			for (int j = 0; j < fitlres.size(); j++) {
				String description = fitlres.get(j).getDescription();
				l.add(description);
			}
			// The adapter styles both the closed spinner view and each dropdown row with the H2
			// skin settings.
			ArrayAdapter<String> ad = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, l) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					setListItemStyle(view);

					return view;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View view = super.getDropDownView(position, convertView, parent);

					setDropDownStyle(view);

					return view;
				}
			};

			spinnerFiltre.setAdapter(ad);

			spinnerFiltre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The Spinner reports its initial selection by itself; that position equals
					// filtreActiu, so nothing reloads. A real change reloads the whole section,
					// which builds a new adapter at position 0, so setSelection puts the chosen
					// filter back. Example: filters A and B give entries blank, A, B. Choosing B
					// sets filtreActiu to 2 and shows only items filtered by 2.
					if (filtreActiu != position && position != -1) {
						filtreActiu = position;
						loadSectionContents(viewSectionClicat, currentLayout);
						spinnerFiltre.setSelection(position);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					//
				}

			});

		}

		// Rows are added in key order, each one followed by a divider.
		for (int j = 0; j < listItems.size(); j++) {

			ListItem item = listItems.get(j);

			loadSectionListItem(item, leftLayout, currentLayout);
		}
	}

	// Setting the section items data, as List
	private void loadSectionListItem(final ListItem item, LinearLayout leftLayout, final ViewGroup currentLayout) {

		LogCp.d(LOG_TAG, "Loading section list item: " + item.getName());

		int invisible = item.getFilteredBy();

		// filtreActiu is set to 0 whenever a section is opened, so every item is listed until a
		// filter is chosen.
		if (invisible != filtreActiu && filtreActiu != 0) {
			LogCp.d(LOG_TAG, "Not showing item" + item.getName() + " with filter " + filtreActiu);
			return;
		}

		@SuppressLint("InflateParams")
		final RelativeLayout ll = (RelativeLayout) inflater.inflate(R.layout.row_list_item, null);
		TextView header = (TextView) ll.findViewById(R.id.title);
		TextView subheader = (TextView) ll.findViewById(R.id.description);
		TextView id = (TextView) ll.findViewById(R.id.id);

		ImageView imgv = (ImageView) ll.findViewById(R.id.imageView1);

		// v1 is the section menu; its first two rows are invalidated so they redraw, and any
		// exception is only printed.
		LinearLayout v1 = (LinearLayout) currentLayout.findViewById(R.id.containerEntradesMenu);

		if (v1.getChildCount() > 1) {
			try {
				v1.getChildAt(1).invalidate();

				v1.getChildAt(0).invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Title and description share the H2 color, size and font.
		setSectionListStyle(header, subheader);

		// The logo path is the files path, then pathToCode, then the item's logo source; a failed
		// load shows R.drawable.file.
		GlideApp.with(this)
				.load(activity.getFilesPath() + pathToCode + item.getLogoSrc())
				.error(R.drawable.file)
				.into(imgv);

		// Name and description are parsed as HTML, so markup in the XML is rendered instead of
		// shown as text.
		header.setText(Html.fromHtml(item.getName()));
		subheader.setText(Html.fromHtml(item.getDescription()));
		id.setText("" + item.getId());

		// Only items with detail react to touch; the others are rows that only display.
		if (item.isDetail()) {

			LogCp.d(LOG_TAG, "Section list item " + item.getName() + " has content");
			ll.setOnTouchListener((v, event) -> listItemTouched(v, event, leftLayout, currentLayout));
		}

		LogCp.d(LOG_TAG, "Creating section list divider");
		View ll2 = new View(activity);
		setListDividerStyle(ll2);
		// Dividers are 1 pixel high and match the parent's width.
		ll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		leftLayout.addView(ll);
		leftLayout.addView(ll2);
	}

	private boolean listItemTouched(
			View v,
			MotionEvent event,
			LinearLayout leftLayout,
			final ViewGroup currentLayout) {

		TextView id = (TextView) v.findViewById(R.id.id);
		TextView title = (TextView) v.findViewById(R.id.title);

		// idItem is rewritten on every event, including DOWN and CANCEL, from the row's hidden id
		// text.
		idItem = Integer.parseInt(id.getText().toString());

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setSelectedListItemStyle(v);
				break;
			case MotionEvent.ACTION_UP:

				// A release resets every row to the normal style; this row is marked selected
				// again at the end of the case.
				for (int i = 0; i < leftLayout.getChildCount(); i++) {

					RelativeLayout contenidor = null;

					// Dividers are not RelativeLayouts; skip them
					try {
						contenidor = (RelativeLayout) leftLayout.getChildAt(i);
					} catch (ClassCastException e) {
						continue;
					}

					setNormalListItemStyle(contenidor);
				}

				// The title is stored so that carregarItemSeleccionat can show it above the right
				// panel.
				titleItemClicat = title.getText().toString();

				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left_without_alpha);

				final LinearLayout finalLlcontainer = (LinearLayout) currentLayout.findViewById(R.id.empresaRight);

				// Slide out the right container, then load the selected item
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// For example, prefix 5_12 and item 7 give 5_12_7, and
						// carregarItemSeleccionat parses 5_12_7.xml.
						carregarItemSeleccionat(prefixNomXml + "_" + idItem, currentLayout);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						//
					}

					@Override
					public void onAnimationStart(Animation animation) {
						//
					}
				});

				// setAnimation and startAnimation both attach the same animation before it starts.
				finalLlcontainer.setAnimation(anim);
				finalLlcontainer.startAnimation(anim);

				setSelectedListItemStyle(v);

				break;
			case MotionEvent.ACTION_CANCEL:
				setNormalListItemStyle(v);
				break;
		}
		// Returning true consumes the whole gesture. That is what lets this listener receive
		// ACTION_UP after ACTION_DOWN, and it also means the row never gets a click.
		return true;
	}


	// Setting the section items, as Grid
	private void loadSectionListGrid(LinearLayout leftLayout, final ViewGroup currentLayout) {

		// Rebuilt on every grid load, so its positions match only the current filtered grid.
		relacioItem = new HashMap<Integer, Integer>();

		// Hide at first and show on itemClicked (see setOnItemClickListener)
		LinearLayout llContainer = (LinearLayout) currentLayout.findViewById(R.id.empresaRight);
		llContainer.setVisibility(View.GONE);

		// Inflated with no parent; the fixed id lets the next load find and remove it.
		GridView gridview = (GridView) inflater.inflate(R.layout.gridview_per_inflar, null);
		gridview.setId(GRID_VIEW_ID);

		ArrayList<Uri> uris = new ArrayList<Uri>();

		HashMap<Integer, ListItem> listItems = xmlList.getItems();
		HashMap<Integer, FilterOption> fitlres = xmlList.getFilters();

		// Same filter spinner logic as the list path, but with a plain adapter that applies no
		// skin styling.
		if (fitlres.size() > 0) {

			spinnerFiltre = (Spinner) currentLayout.findViewById(R.id.spinner1);
			currentLayout.findViewById(R.id.separadortop).setVisibility(View.VISIBLE);
			spinnerFiltre.setVisibility(View.VISIBLE);

			ArrayList<String> l = new ArrayList<String>();
			l.add(" ");

			for (int j = 0; j < fitlres.size(); j++) {
				String description = fitlres.get(j).getDescription();
				l.add(description);
			}
			ArrayAdapter<String> ad = new ArrayAdapter<String>(
					activity,
					android.R.layout.simple_spinner_dropdown_item,
					l);

			spinnerFiltre.setAdapter(ad);

			spinnerFiltre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (filtreActiu != position && position != -1) {
						filtreActiu = position;
						loadSectionContents(viewSectionClicat, currentLayout);
						spinnerFiltre.setSelection(position);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		RelativeLayout contentContainer = (RelativeLayout) currentLayout.findViewById(R.id.contentContainer);

		for (int j = 0; j < listItems.size(); j++) {

			ListItem listItem = listItems.get(j);

			int invisible = listItem.getFilteredBy();

			//Si no està invisible o no tenim cap filtre actiu! ENTRA!
			if (invisible == filtreActiu || filtreActiu == 0) {

				// Keys take the next free position, so visible items get 0, 1, 2 and so on.
				// Example: items 10, 11 and 12 where only 10 and 12 pass the filter give {0:10,
				// 1:12}, and tapping cell 1 opens prefix_12.
				relacioItem.put(relacioItem.size(), listItem.getId());

				String uri = listItem.getLogoSrc();

				// Each cell's image is a file path parsed as a Uri, in the same order as
				// relacioItem.
				uris.add(Uri.parse(activity.getFilesPath() + pathToCode + listItem.getLogoSrc()));

			}
		}

		GridViewAdapter adapter = new GridViewAdapter(activity, uris);
		gridview.setAdapter(adapter);

		//Borram el gridview per si n'hi havia cap de dalt
		try {
			// A grid left from an earlier load is removed before the new one is added; any
			// exception here is ignored.
			RelativeLayout gridContainer = (RelativeLayout) currentLayout.findViewById(R.id.contentContainer);

			GridView grv = (GridView) currentLayout.findViewById(GRID_VIEW_ID);

			gridContainer.removeView(grv);

		} catch (Exception e) {}

		//I afegim el nou
		View separatorTop2 = currentLayout.findViewById(R.id.separadortop2);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The grid goes into contentContainer, below separadortop2.
		layoutParams.addRule(RelativeLayout.BELOW, separatorTop2.getId());

		gridview.setGravity(Gravity.CENTER);
		gridview.setLayoutParams(layoutParams);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// relacioItem turns the tapped position back into an item id.
				carregarItemSeleccionat(prefixNomXml + "_" + relacioItem.get(position), currentLayout);
			}
		});

		contentContainer.addView(gridview);
	}

	private void carregarItemSeleccionat(String nomXml, final ViewGroup currentLayout) {

		// While ocult is false, clicking imageView1 runs toggleMiddleContentPanel, which sets
		// ocult to true. With a single section that button has no listener, so the click does
		// nothing and ocult stays false.
		if (!ocult) {
			currentLayout.findViewById(R.id.imageView1).performClick();
		}

		final LinearLayout empresaRight = (LinearLayout) currentLayout.findViewById(R.id.empresaRight);

		final LinearLayout empresaRightModuls = (LinearLayout) currentLayout.findViewById(R.id.containerRightOptional);

		// 0_0_0
		ParserModulesSax pms = new ParserModulesSax();
		// The item's modules come from nomXml with .xml appended, parsed for the current code and
		// catalog.
		Map<Integer, XMLModule> modulesMap = pms.parseModule(activity, nomXml + ".xml", activity.getCode(), activity.getCatalog(), false);

		//Borrem los fragments anteriors
		empresaRightModuls.removeAllViews();
		// Views and child fragments in containerRightOptional are both cleared, just as
		// variableContent is for sections.
		removeChildFragments(R.id.containerRightOptional);

		final RelativeLayout titleLayout = (RelativeLayout) currentLayout.findViewById(R.id.titleContainerRight);
		TextView titleText = (TextView) titleLayout.findViewById(R.id.title);

		titleText.setText(titleItemClicat);

		setContainerRightStyle(titleText);

		// Same module switch as loadSectionModulesType, but it fills containerRightOptional.
		for (int i = 0; i < modulesMap.size(); i++) {

			XMLModule currentModule = modulesMap.get(i);
			int moduleType = currentModule.getType();

			switch (moduleType) {
				case 1: // CMS
					LogCp.d(LOG_TAG, "Module type: CMS");
					loadCmsModule(empresaRightModuls, currentModule, false);
					break;
				case 4: // VCARD
					LogCp.d(LOG_TAG, "Module type: VCARD");
					loadVcardModule(empresaRightModuls, currentModule);
					break;
				case 2: // Gallery
					LogCp.d(LOG_TAG, "Module type: Gallery");
					loadGalleryModule(empresaRightModuls, R.id.containerRightOptional, currentModule);
					break;
				case 3: // Documents
					LogCp.d(LOG_TAG, "Module type: Documents");
					loadDocumentsModule(R.id.containerRightOptional, currentModule);
					break;
				default:
					LogCp.e(LOG_TAG, "Unknown Module type!");
					break;
			}
		}

		// Slide in the right container
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right_without_alpha);

		// Start the animation and make the layout visible
		empresaRight.setAnimation(anim);
		empresaRight.startAnimation(anim);
		// The panel is made visible after the animation starts; sectionClicked,
		// loadBackgroundImages and loadSectionListGrid set it to GONE.
		empresaRight.setVisibility(View.VISIBLE);
	}

	private void setSectionBackgroundImages(int sectionId, ViewGroup currentLayout) {

		// Reset array list
		urlsBgsSectionActual = new ArrayList<String>();
		// Every section starts from its first background.
		imgAct = 0;

		BrasaRexFile cpf;
		String pathAux;

		// If section has bgImages!
		if (bgFiles.get(sectionId).size() != 0) {

			LogCp.d(LOG_TAG, "Setting backgrounds for this section");

			for (int i = 0; i < bgFiles.get(sectionId).size(); i++) {

				cpf = bgFiles.get(sectionId).get(i);

				// Only each file's src is kept; the slider prefixes it with the files path and
				// pathToCode when loading.
				pathAux = cpf.getSrc();

				urlsBgsSectionActual.add(pathAux);
			}
			loadBackgroundImages(currentLayout);

		} else {
			LogCp.d(LOG_TAG, "No backgrounds for this section");
			// With no backgrounds the slider container is hidden. If an autoscroll is still
			// running, its ticks call nextImage, which does nothing on an empty list.
			RelativeLayout bandaIzquierda = (RelativeLayout) currentLayout.findViewById(R.id.bgImageSliderContainer);

			bandaIzquierda.setVisibility(View.GONE);
		}
	}

	/**
	 * Background paths of the open section, shared by the slider, nextImage, previousImage, the
	 * autoscroll and onResume.
	 */
	ArrayList<String> urlsBgsSectionActual = new ArrayList<String>();

	private void loadBackgroundImages(ViewGroup currentLayout) {

		LinearLayout llContainer = (LinearLayout) currentLayout.findViewById(R.id.empresaRight);
		// Showing backgrounds hides the right detail panel.
		llContainer.setVisibility(View.GONE);

		RelativeLayout bgImageSliderContainer = (RelativeLayout) currentLayout.findViewById(R.id.bgImageSliderContainer);
		bgImageSliderContainer.setVisibility(View.VISIBLE);
		ImageView va = (ImageView) bgImageSliderContainer.findViewById(R.id.imageView4);

		// The first image is shown at once, matching imgAct 0.
		GlideApp.with(this)
				.load(activity.getFilesPath() + pathToCode + urlsBgsSectionActual.get(0))
				.error(R.drawable.file)
				.into(va);

		// A long-click listener also makes the container long-clickable. The view then consumes
		// ACTION_DOWN itself and keeps receiving MOVE and UP even when the touch listener below
		// returns false.
		bgImageSliderContainer.setOnLongClickListener(v -> true);

		// A single tap opens the photo gallery with every section background, passing the first
		// one as the main image rather than the one on screen.
		final GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent event) {

				if (!urlsBgsSectionActual.isEmpty()) {
					showGallery(urlsBgsSectionActual, urlsBgsSectionActual.get(0), xmlProductSkin.getLeftLayoutStyleMainPhotoBorder());
				}

				return super.onSingleTapUp(event);
			}
		});

		// Swipe left/right to change the background image
		bgImageSliderContainer.setOnTouchListener((v, event) -> {
			// Raw X is measured on the screen, so the slider's own position does not affect the
			// comparison.
			int X = (int) event.getRawX();

			final int action = event.getAction();
			// Masking the action keeps pointer-index bits out of the comparison.
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					abans = X;
					ara = X;
					break;
				case MotionEvent.ACTION_UP:
					// ara and abans hold the last two raw X positions seen during ACTION_MOVE.
					// Moves at 300 then 280 give ara 280 < abans 300, so a leftward swipe shows
					// the next image. A tap with no move leaves them equal and changes nothing.
					if (ara < abans) {
						nextImage(currentLayout);
					} else if (ara > abans) {
						previousImage(currentLayout);
					}

					// After any release the timer restarts, so the next automatic change comes a
					// full interval later.
					if (autoScrollingSectionBackgrounds != null && urlsBgsSectionActual.size() > 1) {
						autoScrollingSectionBackgrounds.startWithReset();
					}

					break;
				case MotionEvent.ACTION_MOVE:
					// Each move shifts the previous position into abans and stores the new one in
					// ara.
					abans = ara;
					ara = X;
					break;
			}

			// The detector sees every event so it can recognise single taps; its result is
			// returned as the listener's result.
			return gestureDetector.onTouchEvent(event);
		});

		// If section has bgImages!
		if (!urlsBgsSectionActual.isEmpty() && urlsBgsSectionActual.size() > 1) {

			// Start the autoscrolling
			autoScrollingSectionBackgrounds.startWithReset();

		} else {

			//If no images (or only 1) stop the autoscrolling
			if (autoScrollingSectionBackgrounds != null) {
				autoScrollingSectionBackgrounds.stop();
			}
		}
	}

	/**
	 * Fades the slider out and, when the fade ends, advances imgAct and fades the next image in;
	 * wrapping past the end happens in the exception handler below. On an empty list nothing
	 * starts.
	 */
	private void nextImage(final ViewGroup currentLayout) {

		final RelativeLayout bgImageSliderContainer = (RelativeLayout) currentLayout.findViewById(R.id.bgImageSliderContainer);

		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fadeout);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				RelativeLayout currentBgImagesContainer = (RelativeLayout) currentLayout.findViewById(R.id.bgImageSliderContainer);

				Animation anim2 = AnimationUtils.loadAnimation(activity, R.anim.fadein);

				try {

					try {
						imgAct++;

						// Trace with 3 images: imgAct 2 becomes 3, the check 3 >= 3 passes, get(3)
						// throws, and the catch resets imgAct to 0 and loads the first image.
						if (urlsBgsSectionActual.size() >= imgAct) {
							currentBgImagesContainer.startAnimation(anim2);
							ImageView va = (ImageView) currentBgImagesContainer.findViewById(R.id.imageView4);

							GlideApp.with(ProductViewVerticalFragment.this)
									.load(activity.getFilesPath() + pathToCode + urlsBgsSectionActual.get(imgAct))
									.error(R.drawable.file)
									.into(va);

						} else {
							imgAct = 0;
						}

					} catch (IndexOutOfBoundsException e) {
						// Past the last image: go back to the first one
						try {
							imgAct = 0;

							if (!urlsBgsSectionActual.isEmpty()) {
								currentBgImagesContainer.startAnimation(anim2);
								ImageView va = (ImageView) currentBgImagesContainer.findViewById(R.id.imageView4);

								GlideApp.with(ProductViewVerticalFragment.this)
										.load(activity.getFilesPath() + pathToCode + urlsBgsSectionActual.get(imgAct))
										.error(R.drawable.file)
										.into(va);

							}

						} catch (IndexOutOfBoundsException e2) {
							//No images to show...
						}
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

		// On an empty list no fade starts, so the listener above never runs.
		if (!urlsBgsSectionActual.isEmpty()) {
			bgImageSliderContainer.startAnimation(anim);
		}
	}

	private void previousImage(final ViewGroup currentLayout) {

		final RelativeLayout bgImageSliderContainer = (RelativeLayout) currentLayout.findViewById(R.id.bgImageSliderContainer);

		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fadeout);

		bgImageSliderContainer.startAnimation(anim);

		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				//
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				//
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				final RelativeLayout currentBgImagesContainer = (RelativeLayout) currentLayout.findViewById(R.id.bgImageSliderContainer);

				Animation anim2 = AnimationUtils.loadAnimation(activity, R.anim.fadein);

				currentBgImagesContainer.startAnimation(anim2);

				try {
					try {
						// Trace: imgAct 0 becomes -1, get(-1) throws, and the catch moves to the
						// last index, size-1. With an empty list that lookup throws again, and the
						// outer catch swallows it.
						imgAct--;
						ImageView va = (ImageView) currentBgImagesContainer.findViewById(R.id.imageView4);

						GlideApp.with(ProductViewVerticalFragment.this)
								.load(activity.getFilesPath() + pathToCode + urlsBgsSectionActual.get(imgAct))
								.error(R.drawable.file)
								.into(va);

					} catch (IndexOutOfBoundsException e) {

						// Before the first image: go to the last one
						imgAct = (urlsBgsSectionActual.size() - 1);
						ImageView va = (ImageView) currentBgImagesContainer.findViewById(R.id.imageView4);

						GlideApp.with(ProductViewVerticalFragment.this)
								.load(activity.getFilesPath() + pathToCode + urlsBgsSectionActual.get(imgAct))
								.error(R.drawable.file)
								.into(va);
					}
				} catch (Exception e) {

				}

			}
		});
	}

	private void loadVcardModule(LinearLayout centralLayout, XMLModule module) {

	}

	private void toggleMiddleContentPanel() {

		LogCp.d(LOG_TAG, "Click on toggle middle content panel button");

		// ocult flips on every call, before the animation is started.
		ocult = !ocult;

		RelativeLayout navigationContainer = (RelativeLayout) getView().findViewById(R.id.navigationContainer);
		ExpandAnimationHorizontal expandAni = new ExpandAnimationHorizontal(navigationContainer, 200);

		navigationContainer.startAnimation(expandAni);
	}

	//////////////////////////////////////
	// UTILS /////////////////////////////
	//////////////////////////////////////

	private void forceTouchEvent(View view) {
		//Click on it!
		long downTime = SystemClock.uptimeMillis();
		// The synthetic event is a lone ACTION_UP at (0, 0), timed 100 ms after downTime, with no
		// ACTION_DOWN before it.
		long eventTime = SystemClock.uptimeMillis() + 100;
		int metaState = 0;
		MotionEvent motionEvent = MotionEvent.obtain(
				downTime,
				eventTime,
				MotionEvent.ACTION_UP,
				0,
				0,
				metaState);

		// Dispatching goes through the view's touch listener, which is how sectionTouched and
		// listItemTouched run on rows that were not touched.
		view.dispatchTouchEvent(motionEvent);
	}

	/**
	 * Scrolls the section background images automatically
	 */
	private class AutoScrollingSectionBackgrounds {
		/**
		 * Milliseconds between automatic background changes.
		 */
		private static final int SCROLL_TIME = 8000;
		/**
		 * The Handler binds to the looper of the thread that builds this object, the main thread
		 * in onCreateView, so nextImage runs on the UI thread.
		 */
		private Handler handler = new Handler();
		private Runnable runnable;

		public AutoScrollingSectionBackgrounds(final ViewGroup parentView) {
			runnable = new Runnable() {
				@Override
				public void run() {
					LogCp.d(LOG_TAG, "AutoScrollingSectionBackgrounds - Auto Scrolling Image...");

					nextImage(parentView);

					// Each tick posts itself again, forming a chain that only removeCallbacks
					// ends.
					handler.postDelayed(this, SCROLL_TIME);
				}
			};
		}

		public void startWithReset() {
			LogCp.d(LOG_TAG, "AutoScrollingSectionBackgrounds - Starting...");
			// Removing the pending callback first means repeated starts never leave two chains
			// running.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, SCROLL_TIME);
		}

		public void stop() {
			LogCp.d(LOG_TAG, "AutoScrollingSectionBackgrounds - Stopping...");
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * GalleryFragmentListener
	 */
	@Override
	public void showGallery(
			List<String> files,
			String urlMainImage,
			String productViewStyle) {

		// The host listener receives the file list, main image and style as given.
		listener.startPhotoGalleryActivity(files, urlMainImage, productViewStyle);
	}


	private void setSectionNormalStyle(RelativeLayout sectionLayout) {
		TextView title = (TextView) sectionLayout.findViewById(R.id.textEntradaMenu);

		String menuItemsBgColor = xmlProductSkin.getMenuItemsBgColor();
		String menuItemsBgImage = xmlProductSkin.getMenuItemsBgImage();

		// A background color takes precedence over a background image; with neither set, the row
		// keeps its current background.
		if (!menuItemsBgColor.equals("")) {

			activity.pintarRgba(sectionLayout, menuItemsBgColor);

		} else if (!menuItemsBgImage.equals("")) {

			String filePath = activity.getFilesPath() + pathToCode;
			Drawable dr = Drawable.createFromPath(filePath + menuItemsBgImage);
			sectionLayout.setBackground(dr);

		}
		// Each H2 setting is applied only when it is non-empty; the font size is parsed as a
		// float, so it has to be numeric.
		if (!xmlProductSkin.getDefaultH2Color().equals("")) {
			activity.pintarRgbaText(title, xmlProductSkin.getDefaultH2Color());
		}
		if (!xmlProductSkin.getDefaultH2FontSize().equals("")) {
			title.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH2FontSize()));
		}
		if (!xmlProductSkin.getDefaultH2FontFamily().isEmpty()) {
			activity.canviarFont(title, xmlProductSkin.getDefaultH2FontFamily());
		}
	}

	private void setSectionSelectedStyle(RelativeLayout sectionLayout) {
		// Default | Section clicked styles
		String menuItemsBgColor = xmlProductSkin.getMenuItemsBgColor();
		String menuItemsBgImage = xmlProductSkin.getMenuItemsBgImage();

		String menuItemsSelectedBgColor = xmlProductSkin.getMenuItemsSelectedBgColor();

		String defaultH2Color = xmlProductSkin.getDefaultH2Color();
		// Only a selected background color has an effect; the title is then painted with the fixed
		// value 255,255,255,1. With no selected color this method changes nothing.
		if (!menuItemsSelectedBgColor.equals("")) {

			activity.pintarRgba(sectionLayout, menuItemsSelectedBgColor);

			TextView sectionTitle = (TextView) sectionLayout.findViewById(R.id.textEntradaMenu);
			activity.pintarRgbaText(sectionTitle, "255,255,255,1");

		}
	}

	private void setNormalListItemStyle(View currentLayout) {
		String listBgColor = xmlProductSkin.getListBgColor();
		String listBgImage = xmlProductSkin.getListSelectedBgImage();

		// A color takes precedence over an image, and an image over the default list_normal_bg
		// drawable; every branch hides both shadow views.
		if (!listBgColor.equals("")) {

			activity.pintarRgba(currentLayout, listBgColor);

			ImageView shadowbot = (ImageView) currentLayout.findViewById(R.id.shadowbot);
			ImageView shadowtop = (ImageView) currentLayout.findViewById(R.id.shadowtop);

			shadowbot.setVisibility(View.GONE);
			shadowtop.setVisibility(View.GONE);

		} else if (!listBgImage.equals("")) {

			String filePath = activity.getFilesPath() + pathToCode;
			Drawable dr = Drawable.createFromPath(filePath + xmlProductSkin.getListSelectedBgImage());
			currentLayout.setBackground(dr);

			ImageView shadowbot = (ImageView) currentLayout.findViewById(R.id.shadowbot);
			ImageView shadowtop = (ImageView) currentLayout.findViewById(R.id.shadowtop);

			shadowbot.setVisibility(View.GONE);
			shadowtop.setVisibility(View.GONE);

		} else {
			LogCp.w(LOG_TAG, "No style for section list item normal");

			currentLayout.setBackgroundResource(R.drawable.list_normal_bg);

			ImageView shadowbot = (ImageView) currentLayout.findViewById(R.id.shadowbot);
			ImageView shadowtop = (ImageView) currentLayout.findViewById(R.id.shadowtop);

			shadowbot.setVisibility(View.GONE);
			shadowtop.setVisibility(View.GONE);
		}
	}

	private void setSelectedListItemStyle(View view) {

		String selectedBgColor = xmlProductSkin.getListSelectedBgColor();
		String selectedBgImage = xmlProductSkin.getListSelectedBgImage();

		// Same precedence as the normal style; the color and image branches show both shadows,
		// while the list_hover_bg fallback leaves the shadows as they were.
		if (!selectedBgColor.equals("")) {

			activity.pintarRgba(view, selectedBgColor);

			ImageView shadowbot = (ImageView) view.findViewById(R.id.shadowbot);
			ImageView shadowtop = (ImageView) view.findViewById(R.id.shadowtop);

			shadowbot.setVisibility(View.VISIBLE);
			shadowtop.setVisibility(View.VISIBLE);

		} else if (!selectedBgImage.equals("")) {

			String filePath = activity.getFilesPath() + pathToCode;
			Drawable dr = Drawable.createFromPath(filePath + xmlProductSkin.getListSelectedBgImage());
			view.setBackground(dr);

			ImageView shadowbot = (ImageView) view.findViewById(R.id.shadowbot);
			ImageView shadowtop = (ImageView) view.findViewById(R.id.shadowtop);

			shadowbot.setVisibility(View.VISIBLE);
			shadowtop.setVisibility(View.VISIBLE);

		} else {
			LogCp.w(LOG_TAG, "No style for section list item selected");

			view.setBackgroundResource(R.drawable.list_hover_bg);
		}
	}

	private void setContainerRightStyle(TextView titleText) {

		// Styles the right panel title with the H2 skin settings, each one only when non-empty.
		String defaultH2Color = xmlProductSkin.getDefaultH2Color();
		if (!defaultH2Color.equals("")) {
			activity.pintarRgbaText(titleText, defaultH2Color);
		}

		String defaultH2FontSize = xmlProductSkin.getDefaultH2FontSize();
		if (!defaultH2FontSize.equals("")) {

			titleText.setTextSize(Float.parseFloat(defaultH2FontSize));
		}
		String defaultH2FontFamily = xmlProductSkin.getDefaultH2FontFamily();
		if (!defaultH2FontFamily.equals("")) {
			activity.canviarFont(titleText, defaultH2FontFamily);
		}
	}

	@Override
	protected int getProductViewType() {
		// Tells the inherited code that this is the vertical product layout.
		return PRODUCT_TYPE_VERTICAL;
	}

	@Override
	public void downloadDocumentCancelled() {

	}

	/**
	 * Casts to TextView because the stock simple_spinner_dropdown_item layout used by the adapter
	 * is a text view.
	 */
	private void setListItemStyle(View view) {

		String defaultH2Color = xmlProductSkin.getDefaultH2Color();
		if (!defaultH2Color.equals("")) {
			activity.pintarRgbaText((TextView) view, defaultH2Color);
		}
		String defaultH2FontSize = xmlProductSkin.getDefaultH2FontSize();
		if (!defaultH2FontSize.equals("")) {
			((TextView) view).setTextSize(Float.parseFloat(defaultH2FontSize));
		}
	}

	private void setDropDownStyle(View view) {

		String defaultH2Color = xmlProductSkin.getDefaultH2Color();
		if (!defaultH2Color.equals("")) {
			activity.pintarRgbaText((TextView) view, defaultH2Color);
		}
		String defaultH2FontSize = xmlProductSkin.getDefaultH2FontSize();
		if (!defaultH2FontSize.equals("")) {
			((TextView) view).setTextSize(Float.parseFloat(defaultH2FontSize));
		}
	}

	private void setSectionListStyle(TextView title, TextView subheader) {

		String defaultH2Color = xmlProductSkin.getDefaultH2Color();
		if (!defaultH2Color.equals("")) {

			activity.pintarRgbaText(title, defaultH2Color);
			activity.pintarRgbaText(subheader, defaultH2Color);
		}
		String defaultH2FontSize = xmlProductSkin.getDefaultH2FontSize();
		if (!defaultH2FontSize.equals("")) {

			title.setTextSize(Float.parseFloat(defaultH2FontSize));
			subheader.setTextSize(Float.parseFloat(defaultH2FontSize));
		}
		String defaultH2FontFamily = xmlProductSkin.getDefaultH2FontFamily();
		if (!defaultH2FontFamily.equals("")) {
			activity.canviarFont(title, defaultH2FontFamily);
			activity.canviarFont(subheader, defaultH2FontFamily);
		}
	}

	private void setListDividerStyle(View viewDivider) {

		String listHr = xmlProductSkin.getListHr();
		// A non-empty list_hr value paints the divider; otherwise it is Color.GRAY.
		if (!listHr.equals("")) {

			activity.pintarRgba(viewDivider, listHr);
		} else {

			// Default gray
			viewDivider.setBackgroundColor(Color.GRAY);
		}
	}

	private void setDocumentsModuleTagsStyle(LinearLayout layoutDocuments) {

		// Only the font family is applied, to the tags box and the search field of a documents
		// layout.
		String defaultTextFontFamily = xmlProductSkin.getDefaultTextFontFamily();
		if (!defaultTextFontFamily.isEmpty()) {

			//Dropdown menú
			TextView tags = (TextView) layoutDocuments.findViewById(R.id.tagsSelectBox);

			activity.canviarFont(tags, defaultTextFontFamily);

			//Document module styles var
			EditText etFiltrarPer = (EditText) layoutDocuments.findViewById(R.id.searchEditText);

			activity.canviarFont(etFiltrarPer, defaultTextFontFamily);
		}
	}

	/**
	 * Main ProductView for Vertical ones
	 */
	@Override
	protected void setProductViewStyle() {

		// The inherited styling runs first, so the vertical-specific values below override it.
		super.setProductViewStyle();

		// Default | Top background color fill
		if (!xmlProductSkin.getMenuTopBgColor().equals("")) {

			LinearLayout containerTopMenu = (LinearLayout) getView().findViewById(R.id.containerTopMenu);
			activity.pintarRgba(containerTopMenu, xmlProductSkin.getMenuTopBgColor());

			View navigationContainer = getView().findViewById(R.id.navigationContainer);
			activity.pintarRgba(navigationContainer, xmlProductSkin.getMenuTopBgColor());
		}

		if (!xmlProductSkin.getContentBgColor().equals("")) {
			ScrollView scrollView1 = (ScrollView) getView().findViewById(R.id.scrollView1);
			activity.pintarRgba(scrollView1, xmlProductSkin.getContentBgColor());
		}

		// Default | YOUR SELECTION section styles
		if (!xmlProductSkin.getTopBgColor().equals("")) {

			LinearLayout titleContentContainer = (LinearLayout) getView().findViewById(R.id.titleContentContainer);
			activity.pintarRgba(titleContentContainer, xmlProductSkin.getTopBgColor());
		}

		// Default section styles
		TextView title = ((TextView) getView().findViewById(R.id.textEntradaMenu));
		TextView subheader = ((TextView) getView().findViewById(R.id.description));

		// The description gets the H1 style first and then any H2 values, so a non-empty H2
		// setting overrides H1 on it while the title keeps H1.
		if (!xmlProductSkin.getDefaultH1Color().equals("")) {
			activity.pintarRgbaText(title, xmlProductSkin.getDefaultH1Color());
			activity.pintarRgbaText(subheader, xmlProductSkin.getDefaultH1Color());
		}
		if (!xmlProductSkin.getDefaultH1FontSize().equals("")) {
			title.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH1FontSize()));
			subheader.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH1FontSize()));
		}
		if (!xmlProductSkin.getDefaultH1FontFamily().equals("")) {
			activity.canviarFont(title, xmlProductSkin.getDefaultH1FontFamily());
			activity.canviarFont(subheader, xmlProductSkin.getDefaultH1FontFamily());
		}

		if (!xmlProductSkin.getDefaultH2Color().equals("")) {
			activity.pintarRgbaText(subheader, xmlProductSkin.getDefaultH2Color());
		}
		if (!xmlProductSkin.getDefaultH2FontSize().equals("")) {
			subheader.setTextSize(Float.parseFloat(xmlProductSkin.getDefaultH2FontSize()));
		}
		if (!xmlProductSkin.getDefaultH2FontFamily().equals("")) {
			activity.canviarFont(subheader, xmlProductSkin.getDefaultH2FontFamily());
		}
	}

	@Override
	public void downloadDocumentFinished() {

	}

	@Override
	public void downloadDocumentProgress() {

	}

	@Override
	public void downloadDocumentStarted() {

	}

}

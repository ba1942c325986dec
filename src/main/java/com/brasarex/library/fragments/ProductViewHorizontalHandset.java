/*
 * Shows one product's content sections as swipeable tabs inside a centred dialog. newInstance
 * packs the skin, product skin type and product into the arguments, onAttach picks the listener
 * (parent fragment first, otherwise the activity), and onCreate unpacks the arguments and selects
 * the horizontal product skin. onCreateView then gathers the sections, either from the product
 * itself or by parsing module XML files on disk, keeps those that pass the type and module-content
 * checks, and builds one child page per section. Child pages call back through the listener
 * interfaces this class implements, and gallery and field-visibility calls are passed on to the
 * listener.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.RelationType;
import com.brasarex.library.parsersXML.ParserModulesSax;
import com.brasarex.library.parsersXML.ParserSectionsSax;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.parsersXML.XMLSection;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.Comparators;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.HorizontalTabLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Implements the child fragments' listener interfaces so that each page can read the product and
 * reach the hosting activity or fragment through this dialog.
 */
public class ProductViewHorizontalHandset extends DialogFragment implements View.OnClickListener,
																			HorizontalSectionFragment.HorizontalSectionFragmentListener,
                                                                            RelatedProductsFr.RelatedProductsFrListener
{
	private static final String LOG_TAG = "ProductViewHorizontalHandset";
	/**
	 * Set in onAttach; every forwarded callback goes through it, so it must be set before any page
	 * calls back.
	 */
	private ProductViewHorizontalHandsetListener listener;

    /**
     * Supplies the code, catalog and files path that all section and module parsing depends on.
     */
    private MyActivity activity;
	private ProductPrimary productPrimary;
	/**
	 * Reset to 0 on attach and set from the product in onCreate; it is the prefix that module file
	 * names are matched against and built from.
	 */
	private int productId;
	/**
	 * Built by getContentSections before the adapter is created; its order is the order of tabs
	 * and pages.
	 */
	private List<XMLSection> contentSections;

	private XMLProductSkin xmlProductSkin;
	private XMLSkin xmlSkin;

	private ViewPager viewPager;
	private HorizontalTabLayout tabLayout;

	public ProductViewHorizontalHandset()
	{
		// Required empty public constructor
	}


	/**
	 * The argument keys written here must match the ones onCreate reads back.
	 */
	public static ProductViewHorizontalHandset newInstance(final XMLSkin p_xmlSkin, final int p_xmlProductSkinType, final ProductPrimary pProductPrimary)
	{

		ProductViewHorizontalHandset fragment = new ProductViewHorizontalHandset();
		Bundle args = new Bundle();

		args.putSerializable("xmlSkin", p_xmlSkin);
		args.putInt("xmlProductSkinType", p_xmlProductSkinType);
		args.putSerializable("product_primary_intent_extra", pProductPrimary);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		activity = (MyActivity) context;

		// A parent fragment takes precedence, so an activity listener is only used when this
		// fragment is not nested.
		if (getParentFragment() != null)
		{
            if (getParentFragment() instanceof ProductViewHorizontalHandsetListener)
            {
                listener = (ProductViewHorizontalHandsetListener) getParentFragment();
            }
            else
            {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ProductViewHorizontalHandsetListener.class.toString());
            }
        }
		else
		{
            if (context instanceof ProductViewHorizontalHandsetListener)
            {
                listener = (ProductViewHorizontalHandsetListener) context;
            }
            else
            {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ProductViewHorizontalHandsetListener.class.toString());
            }
        }

		productId = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle       = getArguments();
		xmlSkin             = (XMLSkin) bundle.getSerializable("xmlSkin");
		productPrimary      = (ProductPrimary) bundle.getSerializable("product_primary_intent_extra");
		// Assumes the product argument is present, because its id is read straight away.
		productId           = productPrimary.getProductPrimaryId();
		int xmlProductSkinType = bundle.getInt("xmlProductSkinType", 0);

		// A missing skin type falls back to 0, and the skin is always looked up for the horizontal
		// product type.
		xmlProductSkin      = xmlSkin.getProductSkin(xmlProductSkinType, ProductViewFragment.PRODUCT_TYPE_HORIZONTAL);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LogCp.d(LOG_TAG,"onCreateDialog called!");
		Dialog product_view_dialog = new Dialog(getActivity());
		product_view_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE );

		LayoutInflater li = getActivity().getLayoutInflater();
		View vista_dialogo = li.inflate(R.layout.product_view_dynamic_handset, null, false);
		// Alpha 20 out of 255 gives a mostly transparent gray window background.
		Drawable d = new ColorDrawable(Color.GRAY);
		d.setAlpha(20);
		product_view_dialog.getWindow().setBackgroundDrawable(d);
		product_view_dialog.getWindow().setContentView(vista_dialogo);

		// The attributes object is changed in place so that the dialog takes its width and height
		// from dimension resources and stays centred.
		WindowManager.LayoutParams lp = product_view_dialog.getWindow().getAttributes();

		lp.width = this.getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
		lp.height = this.getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
		lp.gravity = Gravity.CENTER;

		// Tapping outside dismisses the dialog, and the soft keyboard stays hidden when it opens.
		product_view_dialog.setCanceledOnTouchOutside(true);
		product_view_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return product_view_dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.product_view_horizontal_handset, container, false);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (HorizontalTabLayout) view.findViewById(R.id.tabs);

		// Must run before setupViewPager, which builds one page for each entry in contentSections.
		getContentSections();
		setupViewPager(viewPager);

		setXmlSkinStyles();

		return view;
	}



	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}



	/**
	 * Keeps a section only when hasContent accepts it and its type is none of 3, 4, 5, 8 or 15;
	 * type 3 is only logged. For example, a type 11 section whose module 1 has icons is kept,
	 * while a type 4 section is dropped even though hasContent returns true for it.
	 */
	private void getContentSections()
	{
		List<XMLSection> sectionsXmlSorted = getSortedXmlSections();
		contentSections = new ArrayList<>();

		for(XMLSection section : sectionsXmlSorted)
		{
			if(section.getSectionType() == 3)
			{
				LogCp.d(LOG_TAG,"More products section - nothing to do here");
			}
			else
			{
				if (hasContent(section))
				{
					if(section.getSectionType() != 4)
					{
						if(section.getSectionType() != 3)
						{
							if(section.getSectionType() != 5)
							{
								if(section.getSectionType() != 15)
								{
                                    if(section.getSectionType() != 8) {
                                        contentSections.add(section);
                                    }
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The product's own sections are used as they come when there are any; only the sections
	 * parsed from files are sorted, by SectionPositionComparator.
	 */
	private List<XMLSection> getSortedXmlSections()
	{
		List<XMLSection> productXmlSections;

		if(!productPrimary.getSections().isEmpty()) //If the product already has its sections use them
		{
			productXmlSections = productPrimary.getSections();
		}
		else//else we get the sections from the xml files (xmls folder)
		{
			productXmlSections = new ArrayList<>();

			List<String> sectionXmlFiles = getSectionXmlFiles();
			for (int x = 0; x< sectionXmlFiles.size(); x++)
			{
				ParserSectionsSax parserSectionsSax= new ParserSectionsSax();
				// The section id is the part after the first underscore, so the file "42_7.xml"
				// passes "7.xml" to the parser.
				productXmlSections.add(parserSectionsSax.parseSection(activity, sectionXmlFiles.get(x).split("_")[1], activity.getCode(),
						activity.getCatalog()));
			}
			LogCp.d(LOG_TAG,"All sections:");
			for (int x = 0; x< productXmlSections.size(); x++)
			{
				LogCp.d(LOG_TAG,productXmlSections.get(x).getName());
			}
			Collections.sort(productXmlSections, Comparators.SectionPositionComparator);
		}

		LogCp.d(LOG_TAG,"All sorted sections:");
		for (int x = 0; x< productXmlSections.size(); x++)
		{
			LogCp.d(LOG_TAG,productXmlSections.get(x).getName());
		}

		return productXmlSections;
	}

	/**
	 * Lists the module xml files of the current product found in the modules folder
	 * @return The product's module xml file names
	 */
	private List<String> getSectionXmlFiles()
	{
		List<String> sectionXmlFiles = new ArrayList<>();
		// The resulting folder is the files path followed by
		// /brasaRex/<code>/xmls/<catalog>/modules.
		String xmlModulesFolder = "/brasaRex/" + activity.getCode() + File.separator + "xmls" + File.separator + activity.getCatalog() + "/";
		File file = new File(activity.getFilesPath() + xmlModulesFolder+"modules");
		if (file.isDirectory())
		{
			String[] xmlFiles = file.list();
			for (int x = 0; x< xmlFiles.length; x++)
			{
				if (xmlFiles[x].endsWith(".xml"))
				{
					// The name before the first underscore must parse as an integer, or parseInt
					// throws; "42_7.xml" is kept only when productId is 42.
					if(Integer.parseInt( xmlFiles[x].split("_")[0] )==productId)
					{
						sectionXmlFiles.add(xmlFiles[x]);
					}
				}
			}
		}

		LogCp.d(LOG_TAG,"All XML Sections:");
		for (int x = 0; x< sectionXmlFiles.size(); x++)
		{
			LogCp.d(LOG_TAG,sectionXmlFiles.get(x));
		}

		return sectionXmlFiles;
	}


	/**
	 * Parses the section's modules on every call. Type 11 needs icons in module 1; types 3, 4, 5,
	 * 8 and 15 always count as having content; any other type needs more than one module, so a
	 * section with a single module is rejected.
	 */
	private boolean hasContent(final XMLSection pSection)
	{
		LogCp.d(LOG_TAG,"Checking content for section: " + pSection.getName() + " with type: " + pSection.getSectionType());
		Map<Integer, XMLModule> modules = getSectionModules(pSection.getIdSection());

		if (pSection.getSectionType() == 11)
		{
			return hasContentSectionIcons(modules);
		}
		else
        {
            if(pSection.getSectionType() != 4 &&
                    pSection.getSectionType() != 3 &&
                    pSection.getSectionType() != 5 &&
                    pSection.getSectionType() != 8 &&
                    pSection.getSectionType() != 15 ) {
                return modules.size() > 1;
            }
            else
                {
               return true;
            }
        }
	}

	private boolean hasContentSectionIcons(final Map<Integer, XMLModule> p_modules)
	{
		// The && makes the icon list of module key 1 be read only when the map has more than one
		// entry.
		return p_modules.size() > 1 &&
				p_modules.get(1).getIconesProducte().size() > 0;
	}

	private void setupViewPager(ViewPager viewPager)
	{
		// The child fragment manager nests the pages inside this dialog's own fragment lifecycle.
		ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

		for (XMLSection section : contentSections)
		{
			// Type 9 sections get a related-products page and all others a section page; in both
			// cases the tab title is the section name.
			if(section.getSectionType() == 9)
			{
				adapter.addFragment( RelatedProductsFr.newInstance(xmlSkin, xmlProductSkin, productId, section), section.getName());
			}
			else
			{
				adapter.addFragment(HorizontalSectionFragment.newInstance(xmlSkin, xmlProductSkin, section, productId), section.getName());
			}
		}

		viewPager.setAdapter(adapter);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		// With three or more sections the tabs scroll; with two or fewer they are fixed and fill
		// the width.
		if (contentSections.size() > 2)
		{
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}
		else
		{
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}


		// The custom tab layout also receives the skin and the section list, which it can use to
		// style each tab.
		tabLayout.setupWithViewPager(activity, viewPager, xmlSkin, contentSections);

		// apliquem el color de fons predeterminat de les pestanyes
		setSectionBackgroundStyle(tabLayout);
	}

	@Override
	public void onClick(View p_view)
	{
		switch (p_view.getId())
		{

		}
	}

    @Override
    public void startPhotoGalleryActivity(final List<String> p_galleryData, final String p_selectedPhoto, final String p_layoutStyleBorder)
    {
        // Passed straight to the listener, so the host opens the gallery.
        listener.startPhotoGalleryActivity(p_galleryData, p_selectedPhoto, p_layoutStyleBorder);
    }


	/* interficie de comunicació amb l'activity o el fragment pare que utilitzi aquest fragment */
	public interface ProductViewHorizontalHandsetListener
	{
		/**
		 * Called by this dialog on behalf of its section pages.
		 */
		void startPhotoGalleryActivity(List<String> p_galleryData, String p_selectedPhoto, String p_layoutStyleBorder);
		/**
		 * Asked by the pages through this dialog; the last argument is passed through unchanged.
		 */
		boolean isFieldHidden(final String tableName, final String fieldName, boolean fieldHidden);
	}



	@Override
	public ProductPrimary getProductPrimary()
	{
		return productPrimary;
	}

	/**
	 * Builds the module file name from the product and section ids, so product 42, section 7 gives
	 * "42_7.xml"; the file is parsed again on each call.
	 */
	public Map<Integer, XMLModule> getSectionModules(final int p_id_section)
	{
		String productSection = productId + "_" + p_id_section;
		LogCp.d(LOG_TAG,"Parsing module: " + productSection);

		ParserModulesSax parserModulesSax= new ParserModulesSax();
		return parserModulesSax.parseModule(activity,productSection+".xml", activity.getCode() , activity.getCatalog(), true);
	}


	@Override
	public boolean isFieldHidden(final String pTable, final String pField, final boolean pDefaultValue)
	{
		// Delegates to the host, which decides visibility; the default travels along unchanged.
		return listener.isFieldHidden(pTable, pField, pDefaultValue);
	}



	/**
	 * Aplica a les pestanyes el color de fons definit a l'skin xml, si n'hi ha.
	 * @param p_viewGroup vista de les pestanyes
	 */
	private void setSectionBackgroundStyle(final ViewGroup p_viewGroup)
	{
		// An empty colour string means the skin defines none, and the tabs keep their current
		// background.
		if (!xmlProductSkin.getMenuItemsBgColor().equals(""))
		{
			LogCp.d(LOG_TAG,"Setting sections background from xml skim");
			activity.pintarRgba(p_viewGroup, xmlProductSkin.getMenuItemsBgColor());
		}
	}





	private void setXmlSkinStyles()
	{

	}

	@Override
	public List<RelationType> getRelationTypes() {
		return null;
	}


	/**
	 * Holds two parallel lists in which index i is the page and its title; addFragment appends to
	 * both so they stay aligned, and every page is added before the adapter is attached.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter
	{
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager)
		{
			super(manager);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Pages are created up front, so this only looks them up by position, which must be
			// below getCount.
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}
}

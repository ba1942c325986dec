/*
 * Builds a side-menu fragment around the activity's active portfolio: a header with share, logout
 * and close actions, then one collapsible section per searchable family listing that family's
 * products. onAttach resolves where actions go, onCreate takes the portfolio and skin from
 * MyActivity, and onViewCreated wires clicks, adds the family sections and applies skin styling,
 * in that order. Family sections behave as an accordion, so opening one collapses every other
 * section. Navigation and deactivation are handed to MenuPortfolioListener, and
 * updateActiveElements later re-reads the active portfolio to refresh or hide the header.
 */
package com.brasarex.library.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.controller.TrackingController
import com.brasarex.library.model.Portfolio
import com.brasarex.library.model.PortfolioFamily
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.view.LockableScrollLinearLayoutManager
import com.brasarex.library.view.adapters.MenuPortfolioProductAdapter

class MenuPortfolio : MenuFragment {

    private lateinit var myActivity: MyActivity
    private lateinit var listener: MenuPortfolioListener
    private lateinit var xmlSkin: XMLSkin
    private lateinit var portfolio: Portfolio

    /**
     * The no-argument constructor lets the framework recreate the fragment, and it passes 1 as the
     * type to MenuFragment.
     */
    constructor() : this(1)

    constructor(type: Int) : super(type)

    /**
     * The context must be a MyActivity, or the cast throws. The listener is resolved from the
     * parent fragment first. If a parent fragment exists but does not implement
     * MenuPortfolioListener, this throws even when the activity does implement it. The activity is
     * used only when there is no parent fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity
        if (parentFragment != null) {
            if (parentFragment is MenuPortfolioListener) {
                listener = parentFragment as MenuPortfolioListener
            } else {
                throw ClassCastException(parentFragment!!.javaClass.toString() + " must implement " + MenuPortfolioListener::class.java.toString())
            }
        } else if (context is MenuPortfolioListener) {
            listener = context
        } else {
            throw ClassCastException(myActivity.javaClass.toString() + " must implement " + MenuPortfolioListener::class.java.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh creation reads the activity's active portfolio and skin, and the `!!`
        // throws if either is null. After a state restore the fragment reads them from the
        // activity too, falling back to an empty Portfolio and a default XMLSkin when missing.
        if (savedInstanceState == null) {
            portfolio = myActivity.activePortfolio!!
            xmlSkin = myActivity.xmlSkin!!
        } else {
            xmlSkin = myActivity.xmlSkin ?: XMLSkin()
            portfolio = myActivity.activePortfolio ?: Portfolio()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The view is inflated with attachToRoot false because the fragment manager adds it to the
        // container itself.
        return inflater.inflate(R.layout.menu_portfolio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each click handler reads the portfolio field when the click happens, not when it is
        // registered. After updateActiveElements reassigns the field, share and open therefore act
        // on the new portfolio.
        requireView().findViewById<ImageView>(R.id.shareButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                portfolio!!.share(myActivity)
            }
        })

        // Both logout and the close button below call deactivatePortfolio; the listener decides
        // what that does.
        requireView().findViewById<ImageView>(R.id.logoutButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                listener!!.deactivatePortfolio()
            }
        })

        val activePortfolioTextView = requireView().findViewById<TextView>(R.id.activePortfolioTextView)
        activePortfolioTextView.text = portfolio!!.name

        requireView().findViewById<RelativeLayout>(R.id.activePortfolioLayout).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(view: View) {
                listener!!.goToPortfolio(portfolio)
            }
        })

        requireView().findViewById<ImageButton>(R.id.closeActivePortfolioButton).setOnClickListener(object:
            View.OnClickListener {
            override fun onClick(view: View) {
                listener!!.deactivatePortfolio()
            }
        })

        // Sections are built before setStylesFromXml runs. That method styles only the header,
        // while each section's title is styled inside setSearchableFamily.
        initSearchableFamilySections()

        setStylesFromXml()
    }


    /**
     * Appends one section for each family with isSearchable true, in the order of
     * portfolio.families, and skips the others. The container is not cleared first, so it relies
     * on being called once per freshly inflated view.
     */
    private fun initSearchableFamilySections() {
        if (portfolio != null) {
            for (portfolioFamily in portfolio!!.families) {

                if (portfolioFamily.isSearchable) {
                    requireView().findViewById<LinearLayout>(R.id.sectionsContainer)
                        .addView(setSearchableFamily(portfolioFamily))
                }
            }
        }
    }

    /**
     * Inflates and wires a single family section and returns it unattached; the caller adds it to
     * sectionsContainer. The section's separators and title get skin styling here.
     */
    private fun setSearchableFamily(portfolioFamily: PortfolioFamily): LinearLayout {
        val inflater = myActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val releLayout = inflater.inflate(R.layout.menu_portfolio_item, null) as LinearLayout
        val nameTextView = releLayout.findViewById<TextView>(R.id.name)
        val nameLayout = releLayout.findViewById<ViewGroup>(R.id.nameLayout)
        val arrowImageView = releLayout.findViewById<ImageView>(R.id.arrowImageView)
        val listView = releLayout.findViewById<RecyclerView>(R.id.listView)
        val listViewLayout = releLayout.findViewById<ViewGroup>(R.id.listViewLayout)
        val sortFamilyButton = releLayout.findViewById<ImageButton>(R.id.sortFamilyButton)
        val separatorFamily = releLayout.findViewById<View>(R.id.separatorFamily)
        val separator2 = releLayout.findViewById<View>(R.id.separator2)

        nameTextView.text = portfolioFamily.name

        val productsInPortfolioFamilyListView: List<ProductPrimary>? = portfolioFamily.products

        // A family with null or empty products keeps its title, but its arrow is hidden. It also
        // gets no click handler, adapter or sort handler, so it can never expand.
        if (productsInPortfolioFamilyListView != null && !productsInPortfolioFamilyListView.isEmpty()) {
            arrowImageView.visibility = View.VISIBLE
            setArrowImage(arrowImageView)


            nameLayout!!.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    // Opening a collapsed section first collapses every section in the container,
                    // including this one, which is already closed. For example, with sections A
                    // (open) and B (closed), tapping B closes A, then the toggle below opens B.
                    if (!view.isSelected) {
                        val childCount =
                            requireView().findViewById<LinearLayout>(R.id.sectionsContainer).childCount

                        for (i in 0 until childCount) {
                            val child = requireView().findViewById<LinearLayout>(R.id.sectionsContainer)
                                .getChildAt(i) ?: continue
                            (child.findViewById(R.id.nameLayout) as ViewGroup).isSelected = false
                            (child.findViewById(R.id.listViewLayout) as ViewGroup).visibility =
                                View.GONE
                            (child.findViewById(R.id.sortFamilyButton) as ImageButton).visibility =
                                View.GONE
                        }
                    }

                    // Tapping an open section skips the loop above and just flips it back to
                    // collapsed, so at most one section is open at a time.
                    view.isSelected = !view.isSelected

                    if (view.isSelected) {
                        listViewLayout!!.visibility = View.VISIBLE

                        // This re-reads portfolioFamily.products when the click happens, rather
                        // than using the list captured when the section was built.
                        sortFamilyButton!!.visibility =
                            if (!portfolioFamily.products.isNullOrEmpty()) View.VISIBLE else View.GONE

                        // Tracking fires only when a section opens, not when it closes.
                        TrackingController.trackPortfolioFamilyView(myActivity, portfolioFamily, portfolio)
                    } else {
                        listViewLayout!!.visibility = View.GONE
                        sortFamilyButton!!.visibility = View.GONE
                    }

                }
            })

            val layoutManager = LockableScrollLinearLayoutManager(context, RecyclerView.VERTICAL, false)
            listView.layoutManager = layoutManager

            // afegim al array el que passem per paramentres
            val products = ArrayList<ProductPrimary>()

            if (productsInPortfolioFamilyListView != null) {
                products.addAll(productsInPortfolioFamilyListView)
            }

            val pickerAdapter = MenuPortfolioProductAdapter(myActivity!!, products)
            listView.adapter = pickerAdapter

            pickerAdapter.setOnItemClickListener(object : MenuPortfolioProductAdapter.OnItemClickListener {
                override fun onItemClick(view: View, productPrimary: ProductPrimary) {
                    // Product taps pass this fragment's childFragmentManager and 0 as the initial
                    // section to the listener.
                    listener!!.goToProduct(productPrimary, childFragmentManager, 0)
                }
            })

            sortFamilyButton.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    // Sort cycles 0 (default) -> 1 (A-Z) -> 2 (Z-A) -> 0
                    when (portfolioFamily.sort) {
                        1 -> {
                            // The sort value is stored on the PortfolioFamily, so it stays with
                            // the family object after this view is gone. Any value other than 1 or
                            // 2, such as 0 or an unexpected 5, falls to the else branch and
                            // becomes 1.
                            portfolioFamily.sort = 2
                            (view as ImageButton).setImageDrawable(resources.getDrawable(R.drawable.ic_portfolio_family_sort_z_a))
                        }
                        2 -> {
                            portfolioFamily.sort = 0
                            (view as ImageButton).setImageDrawable(resources.getDrawable(R.drawable.ic_portfolio_family_sort_default))
                        }
                        else -> {
                            portfolioFamily.sort = 1
                            (view as ImageButton).setImageDrawable(resources.getDrawable(R.drawable.ic_portfolio_family_sort_a_z))
                        }
                    }
                    // The list is re-sorted only after the icon and stored value have changed, so
                    // the adapter always receives the new value.
                    pickerAdapter.sortProducts(portfolioFamily.sort)
                }
            })
        } else {
            arrowImageView.visibility = View.GONE
        }

        if (!xmlSkin.leftBarBottomSeparatorHeight.isBlank()) {
            // The skin height is parsed as a whole number of pixels for minimumHeight. A blank
            // value leaves the layout default, and a non-numeric value throws
            // NumberFormatException.
            separatorFamily.minimumHeight = Integer.parseInt(xmlSkin.leftBarBottomSeparatorHeight)
            separator2.minimumHeight = Integer.parseInt(xmlSkin.leftBarBottomSeparatorHeight)
        }

        setH1StyleSection(nameTextView)

        return releLayout
    }

    /**
     * This does nothing until the view exists. It reassigns portfolio from the activity, and the
     * `!!` throws if there is none. It does not rebuild the family sections, so they still reflect
     * the portfolio from view creation.
     */
    override fun updateActiveElements() {
        if (view != null) {
            portfolio = myActivity.activePortfolio!!

            // A cpObjectId of 0 hides both the active-portfolio row and its container. Any other
            // id shows them with the refreshed name.
            if (portfolio!!.cpObjectId != 0L) {
                requireView().findViewById<LinearLayout>(R.id.activeElementsLayout).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.activePortfolioLayout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.activePortfolioTextView).text = myActivity.activePortfolio!!.name


            } else {
                requireView().findViewById<RelativeLayout>(R.id.activePortfolioLayout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.activeElementsLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Each skin value is applied only when present, so missing values leave the layout's own
     * colours and sizes.
     */
    private fun setStylesFromXml() {
        if (!xmlSkin.leftBarBgColor.isEmpty()) {
            myActivity.pintarRgba(requireView().findViewById<RelativeLayout>(R.id.slidingMenuLayout), xmlSkin.leftBarBgColor)
        }

        val activePortfolioTagTextView = requireView().findViewById<TextView>(R.id.activePortfolioTagTextView)
        setH1Style(activePortfolioTagTextView)

        val activePortfolioTextView = requireView().findViewById<TextView>(R.id.activePortfolioTextView)
        setH2Style(activePortfolioTextView)

        if (!xmlSkin.leftBarBottomSeparatorColor.isBlank()) {
            myActivity.pintarRgba(requireView().findViewById<View>(R.id.separator), xmlSkin.leftBarBottomSeparatorColor)
        }

        if (!xmlSkin.leftBarBottomSeparatorHeight.isBlank()) {
            requireView().findViewById<View>(R.id.separator).minimumHeight = Integer.parseInt(xmlSkin.leftBarBottomSeparatorHeight)
            requireView().findViewById<View>(R.id.separatorHeader).minimumHeight = Integer.parseInt(xmlSkin.leftBarBottomSeparatorHeight)
        }

        // Icons default to white, with black for the last state. A skin colour, when given,
        // replaces each default through AppUtils.getColor.
        var normalColor: Int = ContextCompat.getColor(myActivity, R.color.white)
        var activeColor: Int = ContextCompat.getColor(myActivity, R.color.black)

        if (!xmlSkin.leftBarTopIconColor.isBlank()) {
            normalColor = AppUtils.getColor(xmlSkin.leftBarTopIconColor)
        }

        if (!xmlSkin.leftBarTopIconActive.isBlank()) {
            activeColor = AppUtils.getColor(xmlSkin.leftBarTopIconActive)
        }

        // Logout and share use normalColor for all three states, so their tint never changes with
        // state. Only the filter button below differs, using activeColor for its third state.
        myActivity.paintStateListDrawable(requireView().findViewById<ImageView>(R.id.logoutButton),
            resources.getDrawable(R.drawable.ic_menu_portfolio_logout),
            resources.getDrawable(R.drawable.ic_menu_portfolio_logout),
            resources.getDrawable(R.drawable.ic_menu_portfolio_logout),
            normalColor,
            normalColor,
            normalColor
        )

        myActivity.paintStateListDrawable(requireView().findViewById<ImageView>(R.id.shareButton),
            resources.getDrawable(R.drawable.ic_menu_portfolio_share),
            resources.getDrawable(R.drawable.ic_menu_portfolio_share),
            resources.getDrawable(R.drawable.ic_menu_portfolio_share),
            normalColor,
            normalColor,
            normalColor
        )

        myActivity.paintStateListDrawable(requireView().findViewById<ImageView>(R.id.filterButton),
            resources.getDrawable(R.drawable.ic_menu_portfolio_filter),
            resources.getDrawable(R.drawable.ic_menu_portfolio_filter),
            resources.getDrawable(R.drawable.ic_menu_portfolio_filter),
            normalColor,
            normalColor,
            activeColor
        )
    }

    /**
     * Text size is parsed as a float and set through TextView.textSize, which is in scaled pixels.
     * Uppercase applies only when the skin value is exactly "true", case-sensitive, and anything
     * else leaves the case alone. Without a skin font family, the bundled asset font is used.
     */
    private fun setH2Style(textView: TextView) {
        if (!xmlSkin.leftBarBottomH2Color.isBlank()) {
            myActivity.pintarRgbaText(textView, xmlSkin.leftBarBottomH2Color)
        }

        if (!xmlSkin.leftBarBottomH2Size.isBlank()) {
            textView.textSize = java.lang.Float.parseFloat(xmlSkin.leftBarBottomH2Size)
        }

        if ("true" == xmlSkin.leftBarBottomH2Uppercase) {
            AppUtils.setTextAllCaps(textView, true)
        }

        if (!xmlSkin.leftBarBottomH2Family.isBlank()) {
            myActivity.canviarFont(textView, xmlSkin.leftBarBottomH2Family)
        } else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", activity)
        }
    }


    /**
     * This mirrors setH2Style but reads the H1 skin values.
     */
    private fun setH1Style(textView: TextView) {
        if (!xmlSkin.leftBarBottomH1Color.isBlank()) {
            myActivity.pintarRgbaText(textView, xmlSkin.leftBarBottomH1Color)
        }

        if (!xmlSkin.leftBarBottomH1Size.isBlank()) {
            textView.textSize = java.lang.Float.parseFloat(xmlSkin.leftBarBottomH1Size)
        }

        if ("true" == xmlSkin.leftBarBottomH1Uppercase) {
            AppUtils.setTextAllCaps(textView, true)
        }

        if (!xmlSkin.leftBarBottomH1Family.isBlank()) {
            myActivity.canviarFont(textView, xmlSkin.leftBarBottomH1Family)
        } else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", activity)
        }
    }

    /**
     * Styles section titles from the section skin values. Unlike H1 and H2, no text colour is
     * applied, and the fallback font is loaded with myActivity as the context.
     */
    private fun setH1StyleSection(textView: TextView) {
        if (!xmlSkin.leftBarSectionFontSize.isBlank()) {
            textView.textSize = java.lang.Float.parseFloat(xmlSkin.leftBarSectionFontSize)
        }

        if ("true" == xmlSkin.leftBarSectionFontUppercase) {
            AppUtils.setTextAllCaps(textView, true)
        }

        if (!xmlSkin.leftBarSectionFontFamily.isBlank()) {
            myActivity.canviarFont(textView, xmlSkin.leftBarSectionFontFamily)
        } else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity)
        }
    }

    /**
     * The first two states use the expand arrow and the third uses the right-pointing arrow. All
     * three are tinted white whatever the skin says.
     */
    private fun setArrowImage(arrowImageView: ImageView) {

        myActivity.paintStateListDrawable(arrowImageView,
            resources.getDrawable(R.drawable.ic_arrow_expand),
            resources.getDrawable(R.drawable.ic_arrow_expand),
            resources.getDrawable(R.drawable.ic_arrow_expand_right),
            resources.getColor(R.color.white),
            resources.getColor(R.color.white),
            resources.getColor(R.color.white))
    }

    /**
     * The host must implement this, either the parent fragment or, when there is none, the
     * activity. Otherwise onAttach throws.
     */
    interface MenuPortfolioListener {
        fun deactivatePortfolio()

        fun goToProduct(productPrimary: ProductPrimary, childFragmentManager: FragmentManager, initialSection: Int)

        /**
         * The parameter is nullable, but this fragment always passes its non-null portfolio field.
         */
        fun goToPortfolio(portfolio: Portfolio?)
    }

    companion object {
        private const val LOG_TAG = "MenuPortfolio"
    }


}

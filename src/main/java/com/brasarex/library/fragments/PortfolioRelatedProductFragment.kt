/*
 * Shows one product's related products in a centred dialog and lets the user select them one by
 * one or all at once with a toggle. The list can be narrowed by relation type, using a position
 * into the host portfolio's type ids. It can also be filtered by attributes the host supplies. The
 * host is the parent fragment, or the activity when there is no parent. It receives every
 * selection, and in ungrouped mode it also gets the whole list after each change. The adapter
 * calls back into this fragment, which re-syncs the toggle with its listener detached.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ToggleButton

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Attribute
import com.brasarex.library.model.Portfolio
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.DividerItemDecoration
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.adapters.PortfolioRelatedProductFragmentAdapter

import kotlinx.android.synthetic.main.portfolio_related_product_fragment.*

class PortfolioRelatedProductFragment : DialogFragment(), PortfolioRelatedProductFragmentAdapter.PortfolioRelatedProductFragmentAdapterListener {

    // Set by casting the attach context, so showing this fragment from any other activity type
    // fails at attach.
    private lateinit var myActivity: MyActivity
    // Resolved in onAttach: a parent fragment wins over the activity, and whichever is chosen must
    // implement the interface or a ClassCastException is thrown.
    private lateinit var listener: PortfolioRelatedProductFragmentListener
    private lateinit var relatedProduct: ProductPrimary
    private lateinit var listAdapter: PortfolioRelatedProductFragmentAdapter
    private lateinit var selectAllListener: CompoundButton.OnCheckedChangeListener
    // First fetched from the host in onViewCreated, and replaced whenever filterProducts is
    // called.
    private lateinit var attributes: List<Attribute>

    private var isUngrouped: Boolean = false
    // -1 means no relation-type filter; any other value indexes listener.portfolio.typeIds.
    private var typeIdPosition: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)

        myActivity = context as MyActivity

        val parent = parentFragment
        if (parent != null) {
            if (parent !is PortfolioRelatedProductFragmentListener) {
                throw ClassCastException(parent.javaClass.toString() + " must implement " + PortfolioRelatedProductFragmentListener::class.java.toString())
            }
            listener = parent
        } else {
            if (context !is PortfolioRelatedProductFragmentListener) {
                throw ClassCastException(context.javaClass.toString() + " must implement " + PortfolioRelatedProductFragmentListener::class.java.toString())
            }
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are kept by the fragment, so they are read on first creation and on restore.
        if (arguments != null) {
            relatedProduct = arguments?.getSerializable("product") as ProductPrimary
            typeIdPosition = arguments!!.getInt(INTENT_EXTRA_POSITION)
            isUngrouped = arguments!!.getBoolean(INTENT_EXTRA_IS_UNGROUPED)
        }

        // Kept in a field so that code which only refreshes the toggle can detach it and then
        // reattach this same instance.
        selectAllListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            deselectAll(isChecked)
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        LogCp.d(LOG_TAG, "onCreateDialog called!")

        // The translucent grey (alpha 20 of 255) backdrop and the size come from here. Tapping
        // outside the dialog dismisses it.
        val dialog = Dialog(activity)
        val view = myActivity.layoutInflater.inflate(R.layout.template_fragment, null, false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val color = ColorDrawable(Color.GRAY)
        color.alpha = 20
        dialog.window!!.setBackgroundDrawable(color)
        dialog.window!!.setContentView(view)

        // The width and height come from dimension resources rather than the content, and the
        // window is centred on screen.
        val lp = dialog.window!!.attributes
        lp.width = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_width)
        lp.height = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_height)
        lp.gravity = Gravity.CENTER

        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.portfolio_related_product_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Asked here, not in onCreate: on a restore this fragment is created before its parent
        // has read its own arguments.
        attributes = listener.getAttributes(typeIdPosition)
        // Must run before isAllSelected and any toggle handling, since both read listAdapter,
        // which is created there.
        initListView()

        selectAllToggle.setOnCheckedChangeListener(selectAllListener)
        relatedProductName.text = relatedProduct.name

        // A selected arrow means collapsed: the list is hidden with GONE, and a second tap shows
        // it again.
        arrowImageView.setOnClickListener { v ->
            v.isSelected = !v.isSelected
            relatedProductListView.visibility = if (v.isSelected) View.GONE else View.VISIBLE

        }

        // The listener is already attached here, so if this changes the toggle, deselectAll runs.
        // For example, when all products are selected it re-marks them all and, in ungrouped mode,
        // reports the list to the host.
        selectAllToggle.isChecked = isAllSelected()

        setXmlSkinStyles(view)
    }

    // Adapter callback for a single row. The product goes to the host first; in ungrouped mode the
    // full adapter list follows, and then the toggle is refreshed.
    override fun relatedProductSelect(relatedProduct: ProductPrimary) {
        listener.relatedProductSelect(relatedProduct)
        if (isUngrouped) {
            listener.selectUngrouped(listAdapter.relatedProducts)
        }
        // Detach the listener so refreshing the toggle state doesn't select or deselect every product
        selectAllToggle.setOnCheckedChangeListener(null)
        selectAllToggle.isChecked = isAllSelected()
        selectAllToggle.setOnCheckedChangeListener(selectAllListener)
    }

    // Adapter callback that only re-syncs the toggle with the selections; no product is changed.
    override fun selectAllToggle() {
        selectAllToggle.setOnCheckedChangeListener(null)
        selectAllToggle.isChecked = isAllSelected()
        selectAllToggle.setOnCheckedChangeListener(selectAllListener)
    }

    // Sets every product to isChecked, so it selects as well as deselects. It also mirrors the
    // state on the row views. Only rows currently laid out are children of the list, so other rows
    // are not touched here.
    fun deselectAll(isChecked: Boolean) {
        for (product in listAdapter.relatedProducts) {
            (product as ProductPrimary).isSelected = isChecked
        }
        selectAllToggle.isChecked = isChecked
        for (i in 0 until relatedProductListView.childCount) {
            relatedProductListView.getChildAt(i).isSelected = isChecked
        }
        if (isUngrouped) {
            listener.selectUngrouped(listAdapter.relatedProducts)
        }
    }

    // With position -1 the full related list is used. Otherwise only products whose relationType
    // equals typeIds[position] are kept: if typeIds[1] is 7, position 1 keeps the relationType 7
    // products.
    private fun initListView() {
        val relatedProducts: ArrayList<ProductPrimary>
        if (typeIdPosition == -1) {
            relatedProducts = relatedProduct.relatedProducts as ArrayList<ProductPrimary>
        } else {
            relatedProducts = relatedProduct.relatedProducts.filter {
                it.relationType == listener.portfolio.typeIds[typeIdPosition].toLong()
            } as ArrayList<ProductPrimary>
        }
        listAdapter = PortfolioRelatedProductFragmentAdapter(myActivity, this, relatedProducts)

        relatedProductListView.layoutManager = LinearLayoutManager(activity)
        relatedProductListView.addItemDecoration(DividerItemDecoration(myActivity, LinearLayoutManager.VERTICAL))
        relatedProductListView.adapter = listAdapter
        // With no attributes the adapter is left unfiltered.
        if (!attributes.isEmpty()) {
            filterProducts(attributes)
        }
    }

    // Callable from outside to change the filter. The attributes are stored and handed to the
    // adapter before its filter runs, and the query string itself is empty.
    fun filterProducts(attributes: List<Attribute>) {
        this.attributes = attributes
        listAdapter.attributeList = attributes
        listAdapter.filter.filter("")
    }

    // True only when every adapter item is selected: 3 of 3 gives true, 2 of 3 gives false. It is
    // always false when the product has no related products, so an empty list never shows the
    // toggle on.
    private fun isAllSelected(): Boolean {
        if (relatedProduct.relatedProducts.size > 0) {
            return listAdapter.relatedProducts.count { (it as ProductPrimary).isSelected } == listAdapter.relatedProducts.size
        }
        return false
    }

    // Text colours are applied to the whole view tree first. Then the header colour comes from the
    // activity's skin, and last the toggle and arrow drawables are painted.
    private fun setXmlSkinStyles(view: View) {
        myActivity.setTextViewStyles(view as ViewGroup, ContextCompat.getColor(myActivity, R.color.portfolios_main_color))
        val xmlSkin = myActivity.xmlSkin
        relatedProductHeader.setBackgroundColor(AppUtils.getColor(xmlSkin.moduleProfileColor))

        setToggleStyle(selectAllToggle)
        setArrowImage(arrowImageView)
    }

    private fun setArrowImage(arrowImageView: ImageView) {
        myActivity.paintStateListDrawable(arrowImageView,
                resources.getDrawable(R.drawable.ic_arrow_expand_right),
                resources.getDrawable(R.drawable.ic_arrow_expand_right),
                resources.getDrawable(R.drawable.ic_arrow_expand),
                resources.getColor(R.color.white),
                resources.getColor(R.color.white),
                resources.getColor(R.color.white))
    }

    private fun setToggleStyle(toggleButton: ToggleButton) {
        myActivity.paintStateListDrawable(toggleButton,
                resources.getDrawable(R.drawable.ic_toggle_on),
                resources.getDrawable(R.drawable.ic_toggle_off),
                resources.getColor(R.color.white),
                resources.getColor(R.color.white_alpha3),
                resources.getColor(R.color.white))
    }

    // Contract for the host. The portfolio is read only when a relation-type position other than
    // -1 was given, and selectUngrouped is called only in ungrouped mode.
    interface PortfolioRelatedProductFragmentListener {
        fun relatedProductSelect(relatedProduct: ProductPrimary)
        fun getAttributes(position: Int): List<Attribute>
        fun selectUngrouped(productPrimaries: List<Any>)
        val portfolio: Portfolio
    }

    companion object {

        const val LOG_TAG = "PortfolioRelatedProduct"
        const val INTENT_EXTRA_POSITION = "position"
        const val INTENT_EXTRA_IS_UNGROUPED = "isUngrouped"

        /**
         * Builds the fragment with its arguments in a Bundle, so they come back when the system
         * restores it. Pass -1 as typeIdPosition to show every related product.
         */
        fun newInstance(relatedProduct: ProductPrimary, typeIdPosition: Int, isUngrouped: Boolean): PortfolioRelatedProductFragment {

            val f = PortfolioRelatedProductFragment()

            val args = Bundle()
            args.putSerializable("product", relatedProduct)
            args.putInt(INTENT_EXTRA_POSITION, typeIdPosition)
            args.putBoolean(INTENT_EXTRA_IS_UNGROUPED, isUngrouped)

            f.arguments = args

            return f
        }
    }


}

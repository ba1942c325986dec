/*
 * Shows the products of one PortfolioFamily as a checkable list in a centered, untitled dialog. It
 * also has a select-all toggle and an arrow that collapses the list. newInstance stores the family
 * in the arguments, onCreate reads it back, and onViewCreated builds the adapter, wires the toggle
 * and sets its starting state. Selection lives in each ProductPrimary's isSelected flag, which
 * deselectAll writes and isAllSelected reads. When the adapter reports a row change, the toggle is
 * recomputed with its listener detached, so that setting it does not cascade into deselectAll.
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
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.PortfolioFamily
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.utils.DividerItemDecoration
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.adapters.PortfolioRelatedProductFragmentAdapter

/**
 * Implements the adapter's listener so row and toggle changes in the list call back into
 * relatedProductSelect and selectAllToggle.
 */
class PortfolioFamilyProductsFragment : DialogFragment(), PortfolioRelatedProductFragmentAdapter.PortfolioRelatedProductFragmentAdapterListener {
    /**
     * Resolved in onAttach from the parent fragment if there is one, otherwise from the host
     * context.
     */
    private var listener: PortfolioFamilyProductsFragmentListener? = null
    /**
     * Set once in onCreate from the arguments bundle.
     */
    private lateinit var family: PortfolioFamily
    private lateinit var listAdapter: PortfolioRelatedProductFragmentAdapter


    /**
     * Assigned by casting the attach context, so hosting this dialog in any other activity throws
     * ClassCastException.
     */
    private lateinit var myActivity : MyActivity

    // toggle all listener
    private lateinit var selectAllListener: CompoundButton.OnCheckedChangeListener

    /**
     * Declares no methods; onAttach only requires the parent or host to implement it.
     */
    interface PortfolioFamilyProductsFragmentListener {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity
        val parent = this.parentFragment
        // A parent fragment takes precedence, so the activity is checked only when the dialog is
        // attached directly to it.
        if (parent != null) {
            if (parent !is PortfolioFamilyProductsFragmentListener) {
                throw ClassCastException(parent.javaClass.toString() + " must implement " + PortfolioFamilyProductsFragmentListener::class.java.toString())
            }
            listener = parent
        } else {
            if (context !is PortfolioFamilyProductsFragmentListener) {
                throw ClassCastException(context.javaClass.toString() + " must implement " + PortfolioFamilyProductsFragmentListener::class.java.toString())
            }
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or non-PortfolioFamily argument makes this cast throw, so instances must come
        // from newInstance.
        if (!this::family.isInitialized) {
            this.family = (arguments?.getSerializable(INTENT_EXTRA_FAMILY)) as PortfolioFamily;
        }
        // Built once and kept in a field so the same instance can be detached and reattached
        // around programmatic setChecked calls.
        selectAllListener = CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            deselectAll(isChecked)
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")
        // Throws if the fragment is not attached to an activity.
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogView = myActivity.layoutInflater.inflate(R.layout.template_fragment, null, false)
        // Sets a gray background with alpha
        val colorDrawable = ColorDrawable(Color.GRAY)
        // Alpha runs from 0 to 255, so 20 gives a nearly transparent gray.
        colorDrawable.alpha = 20
        dialog.window!!.setBackgroundDrawable(colorDrawable)
        dialog.window!!.setContentView(dialogView)
        val l = dialog.window!!.attributes
        // Width and height come from dimension resources and are converted to pixels for the
        // current density.
        l.width = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_width)
        l.height = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_height)
        l.gravity = Gravity.CENTER
        // Touching outside the window dismisses the dialog.
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.portfolio_related_product_fragment, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initialize the ListView
        initListView()

        // associate listener to the toggle select all
        val toggleSelectAll: ToggleButton = requireView().findViewById(R.id.selectAllToggle)
        // The listener is attached before setChecked at the end of this method. If the toggle
        // changes there, deselectAll runs; for all items selected, that re-marks them all as
        // selected.
        toggleSelectAll.setOnCheckedChangeListener(this.selectAllListener)

        // set the family name
        val familyName: TextView = requireView().findViewById(R.id.relatedProductName)
        familyName.text = family.name

        // add listener to arrow isSelected
        val arrow: ImageView = requireView().findViewById(R.id.arrowImageView)
        arrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A selected arrow means the list is collapsed; each click flips the state and the
                // list's visibility with it.
                v.setSelected(!(v.isSelected()))
                val recyclerView: RecyclerView = requireView().findViewById(R.id.relatedProductListView)
                if (v.isSelected()) {
                    recyclerView.visibility = View.GONE
                } else {
                    recyclerView.visibility = View.VISIBLE
                }
            } })

        // select all toggle should be previously selected if all items in list are
        val selectAllToggle: ToggleButton = requireView().findViewById(R.id.selectAllToggle)
        // Must follow initListView, since isAllSelected reads listAdapter. If the toggle is
        // already unchecked, setChecked(false) changes nothing and no callback fires.
        selectAllToggle.setChecked(isAllSelected())

        // setXmlSkinStyles
        setXmlSkinStyles(view)

    }

    /**
     * Despite its name, this sets every product to isChecked, so true selects all and false clears
     * all.
     */
    fun deselectAll(isChecked: Boolean) {
        for (item in listAdapter.relatedProducts) {
            (item as ProductPrimary).isSelected = isChecked
        }
        // toggle
        val toggleSelectAll: ToggleButton = requireView().findViewById(R.id.selectAllToggle)
        // Called from inside the toggle's own listener with the same value, so no state change
        // occurs and the listener does not fire again.
        toggleSelectAll.setChecked(isChecked)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.relatedProductListView)
        val children = recyclerView.getChildCount()
        var rowItem: View


        // Only row views currently attached to the RecyclerView are marked here; rows off screen
        // get just the model flag set above.
        for (i in 0 until children) {
            rowItem = requireView().findViewById<RecyclerView>(R.id.relatedProductListView).getChildAt(i)
            rowItem.setSelected(isChecked)
        }
    }

    private fun initListView() {
        // set listview
        val familyProducts = family.products as ArrayList<ProductPrimary>
        // The family's own list is passed in through a cast, not a copy, and the cast throws if
        // products is not an ArrayList.
        listAdapter = PortfolioRelatedProductFragmentAdapter(myActivity, this, familyProducts)
        val linearLayoutManager = LinearLayoutManager(getActivity())
        requireView().findViewById<RecyclerView>(R.id.relatedProductListView).setLayoutManager(linearLayoutManager)

        val dividerItemDecoration = DividerItemDecoration(myActivity, LinearLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.relatedProductListView).addItemDecoration(dividerItemDecoration)
        requireView().findViewById<RecyclerView>(R.id.relatedProductListView).setAdapter(listAdapter)
    }

    /**
     * Without detaching first, unselecting one of three selected rows would set the toggle to
     * false, fire deselectAll(false) and clear the other two rows.
     */
    override fun relatedProductSelect(relatedProduct: ProductPrimary) {
        // disable listener to be able to set onToggleButton without trigerring the onChecked change
        requireView().findViewById<ToggleButton>(R.id.selectAllToggle).setOnCheckedChangeListener(null)

        // select all toggle should be previously selected if all items in list are
        val selectAllToggle: ToggleButton = requireView().findViewById(R.id.selectAllToggle)
        selectAllToggle.setChecked(isAllSelected())
        requireView().findViewById<ToggleButton>(R.id.selectAllToggle).setOnCheckedChangeListener(selectAllListener)
    }

    /**
     * Same detach, recompute, reattach sequence as relatedProductSelect, so the toggle reflects
     * the list without rewriting any flags.
     */
    override fun selectAllToggle() {
        // disable listener to be able to set onToggleButton without trigerring the onChecked change
        requireView().findViewById<ToggleButton>(R.id.selectAllToggle).setOnCheckedChangeListener(null)

        // select all toggle should be previously selected if all items in list are
        val selectAllToggle: ToggleButton = requireView().findViewById(R.id.selectAllToggle)
        selectAllToggle.setChecked(isAllSelected())
        requireView().findViewById<ToggleButton>(R.id.selectAllToggle).setOnCheckedChangeListener(selectAllListener)
    }

    private fun isAllSelected(): Boolean {
        // An empty family reports false so the toggle is never shown checked with nothing in the
        // list; a null products list throws here.
        if (family.products!!.isEmpty()) {
            return false;
        } else {
            var countSelected = 0
            for (item in listAdapter.relatedProducts) {
                if ((item as ProductPrimary).isSelected) {
                    countSelected++
                }
            }
            // Counts flags over the adapter's list, so 4 of 4 selected returns true and 3 of 4
            // returns false.
            if (countSelected == listAdapter.relatedProducts.size) {
                return true
            } else {
                return false;
            }
        }

    }

    // setXmlSkinStyles :
    // set color on title
    // set style on toggle
    // set arrow image style
    private fun setXmlSkinStyles(inflatedView: View?) {
        // set textview color
        myActivity.setTextViewStyles(inflatedView as ViewGroup, myActivity.resources.getColor(R.color.portfolios_main_color))


        // set style to toggle
        setToggleStyle(requireView().findViewById(R.id.selectAllToggle))

        // set arrow image style
        setArrowImage(requireView().findViewById(R.id.arrowImageView))
    }

    // paint arrows with drawable, colors, and stateList
    private fun setArrowImage(arrowImageView: ImageView) {
        // Passes three drawables and three colors to the activity's paintStateListDrawable, which
        // applies them to the arrow.
        myActivity.paintStateListDrawable(arrowImageView, this.resources.getDrawable(R.drawable.ic_arrow_expand_right),
            this.resources.getDrawable(R.drawable.ic_arrow_expand_right), this.resources.getDrawable(R.drawable.ic_arrow_expand), this.resources.getColor(R.color.white), this.resources.getColor(R.color.white), this.resources.getColor(R.color.white))
    }

    /**
     * Passes the toggle-on and toggle-off drawables with three colors to paintStateListDrawable.
     */
    private fun setToggleStyle(toggleButton: ToggleButton) {

        // set style to a toggle button
        myActivity.paintStateListDrawable(toggleButton, this.resources.getDrawable(R.drawable.ic_toggle_on), this.resources.getDrawable(R.drawable.ic_toggle_off),
            this.resources.getColor(R.color.white), this.resources.getColor(R.color.white_alpha3), this.resources.getColor(R.color.white))
    }

    companion object {
        const val LOG_TAG = "PortfolioRelatedProduct"
        /**
         * The key shared by newInstance for writing and onCreate for reading the family.
         */
        private const val INTENT_EXTRA_FAMILY = "familyIntentExtra"

        /**
         * Putting the family in the arguments, not a constructor, lets the framework restore it on
         * recreation, which requires PortfolioFamily to be Serializable.
         */
        fun newInstance(family: PortfolioFamily): PortfolioFamilyProductsFragment {
            val fragment = PortfolioFamilyProductsFragment()
            val args = Bundle()
            args.putSerializable(Companion.INTENT_EXTRA_FAMILY, family)
            fragment.arguments = args
            return fragment
        }

    }


}

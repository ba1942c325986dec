/*
 * Shows a set of families as a grid inside a centred popup dialog and passes taps on a family to a
 * host listener. newInstance puts the skin and display mode in the arguments and adds the families
 * straight into a field. onCreate reads the arguments, builds two column/row layouts and lets
 * initDisplayView pick one, along with spacing, edge handling and animation. onViewCreated then
 * wires the RecyclerView to those choices, and the adapter can read height to size each cell.
 * onAttach must run before onCreate, because initDisplayView reads resources through myActivity.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Family
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.GridSpacingItemDecoration
import com.brasarex.library.view.LockableGridLayoutManager
import com.brasarex.library.view.adapters.FamiliesGridAdapter
import kotlinx.android.synthetic.main.families_grid_fr.*

class FamiliesGridFr : DialogFragment(), FamiliesGridAdapter.FamiliesGridAdapterListener {

    companion object {
        private const val LOG_TAG = "FamiliesGridFr"


        /**
         * Indexes into gridColumnsAndRows, so they depend on the order of the two adds in
         * onCreate.
         */
        private const val GRID_NUM_FAMILIES_X_1 = 0
        private const val GRID_3_X_2 = 1

        fun newInstance(xmlSkin: XMLSkin, families: List<Family>, display: Int): FamiliesGridFr {
            val fr = FamiliesGridFr()
            val args = Bundle()
            args.putSerializable("xmlSkin", xmlSkin)
            args.putInt("display", display)
            fr.arguments = args
            fr.families.addAll(families)
            return fr
        }
    }

    private lateinit var myActivity: MyActivity
    private var families = mutableListOf<Family>()

    // Each Pair holds (columns, rows): index 0 is one row with one column per family, and index 1
    // is 3 columns by 2 rows.
    private var gridColumnsAndRows = mutableListOf<Pair<Int, Int>>()
    private var actualColumnAndRowPosition: Int = 0
    private var includeEdge: Boolean = false
    private var spacing: Float = 0f
    private var animation: Int = 0

    private lateinit var defaultItemDecoration: GridSpacingItemDecoration
    private lateinit var adapter: FamiliesGridAdapter

    // Placeholder only; onCreate replaces it with the "display" argument.
    private var display = 5
    private lateinit var listener: FamiliesGridFrListener
    private lateinit var xmlSkin: XMLSkin

    // Replaced in onCreate by the family_view_grid_max_columns resource.
    private var familiesMaxColumns = 5

    interface FamiliesGridFrListener {
        fun clickOnFamily(position: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity is not a MyActivity.
        myActivity = context as MyActivity

        // A parent fragment is chosen as listener over the activity, and whichever is chosen must
        // implement FamiliesGridFrListener or attaching fails.
        val frParent = parentFragment
        if (frParent != null) {
            if (frParent !is FamiliesGridFrListener) {
                throw ClassCastException("${frParent.javaClass} must implement ${FamiliesGridFrListener::class.java}")
            }
            listener = frParent
        } else {
            if (context !is FamiliesGridFrListener) {
                throw ClassCastException("${myActivity.javaClass} must implement ${FamiliesGridFrListener::class.java}")
            }
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        familiesMaxColumns = resources.getInteger(R.integer.family_view_grid_max_columns)
        arguments!!.apply {
            xmlSkin = getSerializable("xmlSkin") as XMLSkin
            display = getInt("display")
        }
        // The single-row entry takes its column count from the families held at this point, for
        // example 4 families give Pair(4, 1).
        gridColumnsAndRows.add(Pair(families.size, 1))
        gridColumnsAndRows.add(Pair(3, 2))
        initDisplayView()
    }

    private fun initDisplayView() {
        // Display mode 4 always uses the fixed 3x2 grid
        when (display) {
            4 -> {
                actualColumnAndRowPosition = GRID_3_X_2
                spacing = myActivity.resources.getInteger(R.integer.families_grid_spacing_3x2).toFloat()
                animation = R.anim.families_grid_in_animation
                includeEdge = false
            }
            else -> {
                // If the resource gives 5 columns, 7 families get the 3x2 grid and 4 families get
                // one row of 4.
                actualColumnAndRowPosition = if (families.size > familiesMaxColumns) GRID_3_X_2 else GRID_NUM_FAMILIES_X_1
                spacing = myActivity.resources.getInteger(R.integer.families_grid_spacing_default).toFloat()
                animation = R.anim.families_grid_in_animation
                includeEdge = true
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")
        var dialog = Dialog(activity!!)
        dialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val view = activity!!.layoutInflater.inflate(R.layout.families_grid_fr, null, false)

            var colorDrawable = ColorDrawable(Color.GRAY)
            // Alpha 20 out of 255 gives a faint grey tint behind the popup.
            colorDrawable.alpha = 20
            window!!.setBackgroundDrawable(colorDrawable)
            window!!.setContentView(view)

            val lParams = window!!.attributes
            // The popup size comes from fixed dimension resources, not from the grid content.
            lParams.width = (resources.getDimensionPixelSize(R.dimen.template_fragment_popup_width))
            lParams.height = (resources.getDimensionPixelSize(R.dimen.template_fragment_popup_height))
            lParams.gravity = Gravity.CENTER
            setCanceledOnTouchOutside(true)
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
        return dialog
    }

    // DialogFragment shows this returned view in the dialog, and the recyclerView used in init is
    // looked up inside it.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.families_grid_fr, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setXmlSkinStyles()
    }


    private fun init() {
        // The chosen column count is used both as the layout manager's span count and by the
        // spacing decoration, so the two stay in step.
        val numColumns = gridColumnsAndRows[actualColumnAndRowPosition].first!!
        // The spacing is stored in dp and converted to whole pixels here, the same way height does
        // it.
        val spacingInt = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, resources.displayMetrics).toInt()
        defaultItemDecoration = GridSpacingItemDecoration(numColumns, spacingInt, includeEdge)
        adapter = FamiliesGridAdapter(myActivity, this, this, families, display)

        val gridLayoutManager = LockableGridLayoutManager(myActivity, numColumns)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.addItemDecoration(defaultItemDecoration)
        recyclerView.adapter = adapter
        runLayoutEnterAnimation(recyclerView)
    }

    private fun runLayoutEnterAnimation(recyclerView: RecyclerView) {
        val context = recyclerView.context
        if (animation != 0) {
            val controller = AnimationUtils.loadLayoutAnimation(context, animation)
            recyclerView.layoutAnimation = controller
        }
        // Refreshing the data after setting the layout animation lets the scheduled animation play
        // on the newly laid out items.
        recyclerView.adapter!!.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    // Only the position is passed to the host; the family object is dropped.
    override fun clickOnFamily(position: Int, family: Family) {
        listener.clickOnFamily(position)
    }

     // Splits the grid's measured height evenly among the rows after removing the gaps, with
     // rows+1 gaps when edges are included and rows-1 otherwise. For example, 600px with 2 rows,
     // 10px spacing and no edges gives (600-10)/2 = 295. This reads recyclerView, so it only works
     // after the view exists and has been measured.
     override val height: Int get() {
        val size = gridColumnsAndRows[actualColumnAndRowPosition].second!!
        val span = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, resources.displayMetrics).toInt()
        val numSpacing = if (includeEdge) (size + 1) else (size - 1)
        return (recyclerView.measuredHeight - (numSpacing * span)) / size
    }

    private fun setXmlSkinStyles() {}
}

/*
 * Shows a dialog with a swipeable pager of product detail pages, plus back/forward arrows, page
 * dots and a close button. The products come from the host listener: either every reference of its
 * primary product, or just its first reference. When the listener's primary is empty, a JavaScript
 * call runs on a background executor instead, and its result arrives through the bus handler while
 * the fragment is started. Once the list is filled, initViewPagerVisibilities sets up the arrows
 * and dots and moves the pager to the listener's first reference. The fragment also acts as the
 * listener for its child pages, forwarding most calls upward while serving product references from
 * its own list.
 */
package com.brasarex.library.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.annotation.ColorInt
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.brasarex.library.R
import com.brasarex.library.controller.Events
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.OrderLine
import com.brasarex.library.model.Product
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.parsersXML.XMLProduct
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.LockableViewPager
import com.brasarex.library.view.adapters.ProductsGalleryInfoAdapter
import com.brasarex.library.view.asynctasks.CallJSAsyncTask
import com.squareup.otto.Subscribe

import org.json.JSONException
import org.json.JSONObject

class ProductsGalleryInfoFragment : DialogFragment(), ProductsInfoDialogFragment.ProductInfoFragmentListener {

    /**
     * Set in onAttach from the parent fragment when there is one, otherwise from the activity;
     * getProducts and every forwarding override read it.
     */
    private lateinit var listener: ProductsGalleryInfoFragmentListener

    /**
     * Created empty in onCreate and handed to the adapter in initViewPager before any product is
     * added; each later fill is followed by adapter.notifyDataSetChanged.
     */
    private lateinit var products: MutableList<Product>

    private var isGrouped: Boolean = false
    private var showActionButtons: Boolean = false

    private lateinit var productsAdapter: ProductsGalleryInfoAdapter

    /**
     * Kept so onStop can cancel the call and the bus handler can clear its taskInProgress flag.
     */
    private var getProductPrimaryAsyncTask: CallJSAsyncTask? = null

    private lateinit var myActivity: MyActivity

    /**
     * Index of the shown page, set by initCurrentStep and updated on every page selection.
     */
    private var currentStep: Int = 0

    /**
     * One dot per product, built by addDots only when there is more than one product.
     */
    private lateinit var dots: ArrayList<ImageView>

    /**
     * Starts empty and is replaced by the bus result; getProductPrimary prefers it once it is not
     * empty.
     */
    private var productPrimaryFromJs: ProductPrimary = ProductPrimary()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must be a MyActivity, otherwise this cast throws ClassCastException.
        myActivity = context as MyActivity
        // A parent fragment takes precedence over the activity as listener, and whichever is
        // chosen must implement the interface or attaching fails.
        if (parentFragment != null) {
            if (parentFragment !is ProductsGalleryInfoFragmentListener) {
                throw ClassCastException(parentFragment!!.javaClass.toString() + " must implement " + ProductsGalleryInfoFragmentListener::class.java.toString())
            } else {
                listener = parentFragment as ProductsGalleryInfoFragmentListener
            }
        } else {
            if (context !is ProductsGalleryInfoFragmentListener) {
                throw ClassCastException(context.javaClass.toString() + " must implement " + ProductsGalleryInfoFragmentListener::class.java.toString())
            } else {
                listener = context
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.products_gallery_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before getProducts, because getProducts may call
        // notifyDataSetChanged on it right away.
        initViewPager()
        getProducts()
        requireView().findViewById<ImageButton>(R.id.productInfoCloseButton).setOnClickListener {
            dismiss()
        }
        setXmlSkinStyles()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys match those written by newInstance; without arguments requireArguments throws.
        isGrouped = requireArguments().getBoolean("isGroupedIntentExtra")
        showActionButtons = requireArguments().getBoolean("showActionButtons")
        products = ArrayList()
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means bus results are only delivered while
        // the fragment is started.
        GlobalState.getBus().register(this)
    }

    override fun onStop() {
        super.onStop()
        GlobalState.getBus().unregister(this)
        // Stops a pending JavaScript call so it does not keep running for a fragment that is no
        // longer shown.
        getProductPrimaryAsyncTask?.cancel(true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")
        val dialog = super.onCreateDialog(savedInstanceState)
        // Title removed and background made transparent so only the inflated layout is drawn; the
        // window is then set to full width, a fixed height from resources, centered.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layoutResourceId = R.layout.products_gallery_info_fragment
        val view = myActivity.layoutInflater.inflate(layoutResourceId, null, false)

        val window = dialog.window
        window!!.setContentView(view)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = resources.getDimension(R.dimen.product_gallery_fragment_popup_height).toInt()
        layoutParams.gravity = Gravity.CENTER
        return dialog
    }

    private fun getProducts() {
        // Example: a primary with 3 references gives 3 pages; a non-empty primary with no
        // references gives only the listener's reference 0; an empty primary triggers the async
        // load.
        if (listener.getProductPrimary().getProductReferences().isNotEmpty()) {
            products.addAll(listener.getProductPrimary().getProductReferences())
            initViewPagerVisibilities()
        } else if (listener.getProductPrimary().isNotEmpty()) {
            products.add(listener.getProductReference(0))
            initViewPagerVisibilities()
        } else {
            LogCp.d(LOG_TAG, "Executing GetProductPrimaryAsyncTask")
            getProductPrimaryAsyncTask()
        }
    }

    private fun initViewPagerVisibilities() {
        initVisibilities()

        // Opens on the listener's first reference, looked up by id in this fragment's list.
        currentStep = initCurrentStep(listener.getProductReference(0))

        initViewPagerArrows()
        initViewPagerDots()

        productsAdapter.notifyDataSetChanged()
        // Jumps without smooth scrolling so the dialog opens directly on the chosen page.
        requireView().findViewById<LockableViewPager>(R.id.productInfoViewPager).setCurrentItem(currentStep, false)
    }

    private fun initVisibilities() {
        requireView().findViewById<ImageView>(R.id.backArrow).visibility = 
                if (products.size > 1) View.INVISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.forwardArrow).visibility = 
                if (products.size > 1) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.dotsLayout).visibility = 
                if (products.size > 1) View.VISIBLE else View.GONE
        requireView().findViewById<ImageButton>(R.id.productInfoCloseButton).visibility = 
                View.VISIBLE
    }

    /// *** Calculates the position of this product in the products list ***
    private fun initCurrentStep(productReference: Product): Int {
        // Matches on cpObjectId and returns the first hit; with ids [5, 7, 9] and a reference id
        // of 7 the result is 1, and with no match it falls back to 0.
        products.forEach {
            if (productReference.cpObjectId == it.cpObjectId) {
                return products.indexOf(it)
            }
        }

        return 0
    }

    private fun getProductPrimaryAsyncTask() {
        // A missing client or order becomes 0 in the request.
        val clientId = myActivity.activeClient?.id ?: 0L
        val docOrderId = myActivity.activeOutbox.id
        val activeOrderId = myActivity.activeOrder?.orderId ?: 0L
        val search = JSONObject()
        // A JSONException is only logged, so the request can go out with a partial search object.
        try {
            with(search) {
                put("client_id", clientId)
                put("docorder_id", docOrderId)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Example: client 12, doc order 3, primary id 45 and no active order give
        // getProductPrimary('{"client_id":12,"docorder_id":3}',45,0,'brasaRex.resultCatalogPrimaryProduct');
        // the last argument names the callback, and the result comes back through the bus.
        val getProductPrimaryStatement = "ProductListModule.loads.getProductPrimary('" + search + "'," +
                listener.getProductReference(0).productPrimaryId + "," + activeOrderId +
                ",'brasaRex.resultCatalogPrimaryProduct');"

        // The loading layout is handed to the task together with the statement to run.
        getProductPrimaryAsyncTask = CallJSAsyncTask(requireView().findViewById<RelativeLayout>(R.id.loadingLayout),
                myActivity, getProductPrimaryStatement)
        // Uses the thread pool executor so this call runs in parallel rather than queued behind
        // other AsyncTasks.
        getProductPrimaryAsyncTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun initViewPager() {
        // Built while the list is still empty; pages appear once getProducts or the bus handler
        // adds products and notifies the adapter.
        productsAdapter = ProductsGalleryInfoAdapter(childFragmentManager, myActivity, products, isGrouped,
                showActionButtons, false)
        requireView().findViewById<LockableViewPager>(R.id.productInfoViewPager).adapter = productsAdapter
        requireView().findViewById<LockableViewPager>(R.id.productInfoViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps currentStep, the selected dot and the arrows in step with swipes; position 0
            // is checked first, so with a single product the first branch applies.
            override fun onPageSelected(position: Int) {
                currentStep = position
                selectDot(position)

                when (position) {
                    0 -> {
                        requireView().findViewById<ImageView>(R.id.backArrow).visibility = View.INVISIBLE
                        requireView().findViewById<ImageView>(R.id.forwardArrow).visibility = View.VISIBLE
                    }
                    products.size - 1 -> {
                        requireView().findViewById<ImageView>(R.id.backArrow).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.forwardArrow).visibility = View.INVISIBLE
                    }
                    else -> {
                        requireView().findViewById<ImageView>(R.id.backArrow).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.forwardArrow).visibility = View.VISIBLE
                    }
                }
            }

        })
    }

    private fun initViewPagerArrows() {
        if (products.size > 1) {
            requireView().findViewById<ImageView>(R.id.backArrow).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.forwardArrow).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.backArrow).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.forwardArrow).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.backArrow).setOnClickListener {
            // Steps one page back and ignores the click on the first page.
            val id = requireView().findViewById<LockableViewPager>(R.id.productInfoViewPager).currentItem - 1
            if (id >= 0) {
                requireView().findViewById<LockableViewPager>(R.id.productInfoViewPager).setCurrentItem(id, true)
            }
        }

        requireView().findViewById<ImageView>(R.id.forwardArrow).setOnClickListener {
            // Steps one page forward with smooth scrolling.
            val id = requireView().findViewById<LockableViewPager>(R.id.productInfoViewPager).currentItem + 1
            if (id <= products.size) {
                requireView().findViewById<LockableViewPager>(R.id.productInfoViewPager).setCurrentItem(id, true)
            }
        }
    }

    private fun initViewPagerDots() {
        // Old dots are cleared first so calling this again after the async load does not duplicate
        // them.
        requireView().findViewById<LinearLayout>(R.id.dotsLayout).removeAllViews()
        if (products.size > 1) {
            requireView().findViewById<LinearLayout>(R.id.dotsLayout).visibility = View.VISIBLE
            addDots(requireView().findViewById<LinearLayout>(R.id.dotsLayout))
        } else {
            requireView().findViewById<LinearLayout>(R.id.dotsLayout).visibility = View.GONE
        }
    }

    /**
     * Each dot is a state-list oval: a filled white circle when not selected, and a transparent
     * circle with a white stroke when selected.
     */
    private fun addDots(dotsLayout: LinearLayout) {
        dots = ArrayList()

        for (i in 0 until products.size) {
            val dot = ImageView(myActivity)
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // setMargins takes raw pixels, so the 14 gap between dots does not scale with screen
            // density.
            lp.setMargins(0, 0, 14, 0)
            lp.height = resources.getDimensionPixelOffset(R.dimen.product_gallery_dot_height)
            lp.width = resources.getDimensionPixelOffset(R.dimen.product_gallery_dot_width)

            val colorNoSelected = myActivity.resources.getColor(R.color.white)
            val dotNotSelectedDrawable = myActivity.createOvalDrawable(colorNoSelected, myActivity.resources.getColor(R.color.white), 0)
            val colorSelected = myActivity.resources.getColor(android.R.color.transparent)
            val dotSelectedDrawable = myActivity.createOvalDrawable(colorSelected, myActivity.resources.getColor(R.color.white),
                    R.dimen.aggregator_button_stroke_width)
            myActivity.paintStateListDrawable(dot, dotNotSelectedDrawable, dotSelectedDrawable)
            // Tapping a dot scrolls to its page; i is captured per loop pass, so each dot keeps
            // its own index.
            dot.setOnClickListener {
                requireView().findViewById<LockableViewPager>(R.id.productInfoViewPager).setCurrentItem(i, true)
            }
            dotsLayout.addView(dot, lp)
            dots.add(dot)
        }

        // The first dot starts selected to match the pager's initial page.
        if (dots.isNotEmpty()) {
            dots[0].isSelected = true
        }
    }

    /**
     * Exactly one dot ends up selected when idSelected is in range, and none when it is not.
     */
    private fun selectDot(idSelected: Int) {
        for (i in dots.indices) {
            dots[i].isSelected = i == idSelected
        }
    }

    /**
     * Otto calls this when the result event is posted; results for any other activity are ignored.
     */
    @Subscribe
    fun getProductPrimaryResult(event: Events.GetProductPrimaryResult) {
        if (myActivity == event.myActivity) {
            productPrimaryFromJs = event.productPrimary
            // The loaded references are appended, and initViewPagerVisibilities then redraws the
            // arrows and dots and selects the right page.
            products.addAll(productPrimaryFromJs.getProductReferences())
            initViewPagerVisibilities()
            getProductPrimaryAsyncTask?.taskInProgress = false
        }
    }

    private fun setXmlSkinStyles() {
        val xmlSkin = myActivity.xmlSkin
        @ColorInt
        val productProfileColor = if (xmlSkin.moduleProfileColor.isNotEmpty()) {
            myActivity.rgbaToColor(myActivity.xmlSkin.moduleProfileColor)
        } else {
            myActivity.resources.getColor(R.color.product_main_color)
        }

        myActivity.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progressBar))

        val closeButton = requireView().findViewById<ImageButton>(R.id.productInfoCloseButton)
        // The close button gets a white circle normally and a profile-coloured circle for its
        // other states.
        val buttonCircleDrawable = myActivity.createOvalDrawable(myActivity.resources.getColor(R.color.white), 0, 0)
        val buttonPressedCircleDrawable = myActivity.createOvalDrawable(productProfileColor, 0, 0)
        val closeStateListDrawable = myActivity.setStateListDrawable(buttonCircleDrawable, buttonPressedCircleDrawable,
                myActivity.createOvalDrawable(productProfileColor, 0, 0))
        closeButton.background = closeStateListDrawable

        val resId = R.drawable.ic_order_close
        
        // Both arrows are drawn in white through an alpha-based state list built from their
        // current drawables.
        requireView().findViewById<ImageView>(R.id.forwardArrow).drawable.let {
            myActivity.paintStateListDrawableAlpha(requireView().findViewById<ImageView>(R.id.forwardArrow),
                    it, myActivity.resources.getColor(R.color.white))
        }
        
        requireView().findViewById<ImageView>(R.id.backArrow).drawable.let {
            myActivity.paintStateListDrawableAlpha(requireView().findViewById<ImageView>(R.id.backArrow),
                    it, myActivity.resources.getColor(R.color.white))
        }
        myActivity.paintStateListDrawable(requireView().findViewById<ImageButton>(R.id.productInfoCloseButton),
                myActivity.resources.getDrawable(resId),
                myActivity.resources.getDrawable(resId),
                myActivity.resources.getDrawable(resId),
                productProfileColor, productProfileColor, myActivity.resources.getColor(R.color.white))
    }

    override fun updateProductUnits(product: Product, refresh: Boolean) {
        listener.updateProductUnits(product, refresh)
    }

    override fun hasModule(moduleName: String): Boolean {
        return listener.hasModule(moduleName)
    }

    /**
     * Child pages index into this fragment's list, not the listener's; a position outside the list
     * throws IndexOutOfBoundsException.
     */
    override fun getProductReference(position: Int): Product {
        return products[position]
    }

    /**
     * Once the JavaScript result has arrived, children see it in place of the listener's empty
     * primary.
     */
    override fun getProductPrimary(): ProductPrimary {
        return if (productPrimaryFromJs.isNotEmpty()) {
            productPrimaryFromJs
        } else {
            listener.getProductPrimary()
        }
    }

    override fun getXmlProductPrimary(): XMLProduct {
        return listener.getXmlProductPrimary()
    }

    override fun isFieldHidden(fieldCode: String, hiddenType: String, defaultValue: Boolean): Boolean {
        return listener.isFieldHidden(fieldCode, hiddenType, defaultValue)
    }

    override fun getFieldFormat(fieldCode: String, defaultValue: String): String {
        return listener.getFieldFormat(fieldCode, defaultValue)
    }

    /**
     * Forwards the update to every page the adapter has registered, walking the sparse array by
     * keyAt; each registered fragment must be a ProductsInfoDialogFragment or the cast throws.
     */
    fun notifyDataSetChanged(resultUpdateList: List<OrderLine>) {
        for (index in 0 until productsAdapter.registeredFragments.size()) {
            val key = productsAdapter.registeredFragments.keyAt(index)
            val productsInfoDialogFragment = productsAdapter.registeredFragments[key] as ProductsInfoDialogFragment
            productsInfoDialogFragment.notifyDataSetChanged(resultUpdateList)
        }
    }

    /**
     * Same walk as notifyDataSetChanged, forwarding notifyItemChanged to each registered page.
     */
    fun notifyItemChanged(resultUpdateList: List<OrderLine>) {
        for (index in 0 until productsAdapter.registeredFragments.size()) {
            val key = productsAdapter.registeredFragments.keyAt(index)
            val productsInfoDialogFragment = productsAdapter.registeredFragments[key] as ProductsInfoDialogFragment
            productsInfoDialogFragment.notifyItemChanged(resultUpdateList)
        }
    }

    /**
     * The photo layout state lives in the adapter; this fragment only forwards reads and changes.
     */
    override fun setPhotoLayout(isPhoto: Boolean) {
        productsAdapter.refreshLayout(isPhoto)
    }

    override fun getPhotoLayout(): Boolean {
        return productsAdapter.photoLayout
    }

    companion object {

        private const val LOG_TAG = "ProductsGalleryInfoFragment"

        /**
         * Stores both flags under the keys read back in onCreate.
         */
        fun newInstance(isGrouped: Boolean, showActionButtons: Boolean): ProductsGalleryInfoFragment {
            val arguments = Bundle()
            arguments.putBoolean("isGroupedIntentExtra", isGrouped)
            arguments.putBoolean("showActionButtons", showActionButtons)
            val fragment = ProductsGalleryInfoFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Must be implemented by the parent fragment, or by the activity when there is no parent;
     * onAttach enforces this.
     */
    interface ProductsGalleryInfoFragmentListener {
        fun getProductPrimary(): ProductPrimary
        fun getXmlProductPrimary(): XMLProduct
        fun updateProductUnits(product: Product, refresh: Boolean)
        fun getProductReference(position: Int): Product
        fun getFieldFormat(fieldCode: String, defaultValue: String): String
        fun isFieldHidden(fieldCode: String, hiddenType: String, defaultValue: Boolean): Boolean
        fun hasModule(moduleName: String): Boolean
    }
}

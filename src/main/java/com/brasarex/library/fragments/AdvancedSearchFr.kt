/*
 * Shows a full-screen dialog that searches either products or media files of the active portfolio
 * through a JavaScript call and lists the results. onViewCreated wires the buttons, picks the
 * starting type and builds the list, and onActivityCreated starts the first search. Each search
 * clears the lists, turns the current type, file filter and text into a JSON filter, and runs it
 * on a CallJSAsyncTask. The results come back on the Otto bus to one of two @Subscribe methods,
 * picked by the callback name in the JS call. The fields type and mediaFileType drive the header,
 * the adapter and the filter together, and a product with a nonzero id limits the search to media.
 * The fragment also serves as listener for both result adapters, so it opens, shares and downloads
 * files and waits for the storage permission result on the bus.
 */
package com.brasarex.library.fragments

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brasarex.library.R
import com.brasarex.library.controller.Events
import com.brasarex.library.controller.GlobalState
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.BrasaRexDocument
import com.brasarex.library.model.Product
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.model.ProductReference
import com.brasarex.library.parsersXML.XMLProduct
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.DividerItemDecoration
import com.brasarex.library.utils.LogCp
import com.brasarex.library.view.LockableScrollLinearLayoutManager
import com.brasarex.library.view.adapters.AdvancedSearchMediaAdapter
import com.brasarex.library.view.adapters.AdvancedSearchProductsAdapter
import com.brasarex.library.view.asynctasks.CallJSAsyncTask
import com.brasarex.library.view.asynctasks.CopyFileAsyncTask
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.squareup.otto.Subscribe
import org.json.JSONObject

/**
 * The host (parent fragment or activity) must implement AdvancedSearchFrListener and the activity
 * must be a MyActivity, or onAttach throws.
 */
class AdvancedSearchFr : DialogFragment(),
        AdvancedSearchMediaAdapter.AdvancedSearchMediaAdapterListener,
        AdvancedSearchProductsAdapter.AdvancedSearchProductsAdapterListener,
        ProductsGalleryInfoFragment.ProductsGalleryInfoFragmentListener {

    /**
     * Set in onAttach and used as the Context for resources, painting and navigation in every
     * later callback.
     */
    private lateinit var myActivity: MyActivity
    private var listener: AdvancedSearchFrListener? = null
    /**
     * Read from the arguments in onCreate; newInstance is what puts it there under "xmlSkin".
     */
    private lateinit var xmlSkin: XMLSkin

    /**
     * A productPrimaryId of 0 means no product context, so products can be searched. Any other id
     * locks the dialog to that product's media. newInstance sets this field directly and does not
     * put it in the Bundle, so a fragment rebuilt from saved state starts with this default.
     */
    private var product = ProductPrimary()
    /**
     * TYPE_PRODUCTS or TYPE_MEDIA_FILES. It chooses the adapter, the header and the result
     * callback, and goes into the filter as "type".
     */
    private var type = TYPE_PRODUCTS
    /**
     * 0 means all files, and 1, 2 and 3 are the filters set by the images, videos and documents
     * buttons. It goes into the filter as "file_type" and is only matched to a button when type is
     * TYPE_MEDIA_FILES.
     */
    private var mediaFileType = 0


    /**
     * Colours applied by setActionIconStyle to the adapters' action buttons; both are read in
     * onCreate.
     */
    private var normalColorActionIcon = 0
    private var pressedColorActionIcon = 0

    /**
     * Result lists handed to the adapters. performAdvancedSearch empties both, and the subscriber
     * for the current type refills one.
     */
    private val products = mutableListOf<ProductPrimary>()
    private val mediaFiles = mutableListOf<BrasaRexDocument>()

    /**
     * Replaced by initRecyclerView on every type change, so it always matches type.
     * performAdvancedSearch and the subscribers call it, so initRecyclerView must run first.
     */
    private lateinit var adapter: RecyclerSwipeAdapter<*>
    /**
     * Kept so initRecyclerView can remove the old divider before adding a new one.
     * runLayoutEnterAnimation also removes it while the animation runs.
     */
    private var itemDecoration: DividerItemDecoration? = null

    /**
     * Only the latest search task is held. The subscribers clear its taskInProgress flag and
     * onDestroy cancels it.
     */
    private var performAdvancedSearchAsyncTask: CallJSAsyncTask? = null

    /**
     * The file waiting for the storage permission result. writeExternalStorageResult reads it and
     * never clears it.
     */
    private var mediaFileToDownload: BrasaRexDocument? = null

    /**
     * Prefers a parent fragment as listener and falls back to the activity. Either one must
     * implement AdvancedSearchFrListener. The cast to MyActivity comes first, so a host activity
     * of another type fails before the listener check.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        myActivity = context as MyActivity
        if (parentFragment != null) {
            if (parentFragment is AdvancedSearchFrListener) {
                listener = parentFragment as AdvancedSearchFrListener?
            } else {
                throw ClassCastException(parentFragment!!.javaClass.toString() + " must implement " + AdvancedSearchFrListener::class.java.toString())
            }
        } else {
            if (context is AdvancedSearchFrListener) {
                listener = context
            } else {
                throw ClassCastException(myActivity.javaClass.toString() + " must implement " + AdvancedSearchFrListener::class.java.toString())
            }
        }
    }

    /**
     * OVERRIDE METHOD onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here and unregistered in onDestroy, so result and permission events can
        // arrive any time in between, even before the view exists.
        GlobalState.getBus().register(this)

        // Throws if the fragment was not built with arguments holding a serialized XMLSkin.
        xmlSkin = arguments!!.getSerializable("xmlSkin") as XMLSkin
        normalColorActionIcon = ContextCompat.getColor(myActivity, R.color.white)
        pressedColorActionIcon = ContextCompat.getColor(myActivity, R.color.white_75)
    }

    /**
     * OVERRIDE METHOD onCreateDialog
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")

        // Builds a full-screen window with a faint grey backdrop (alpha 20 of 255) and hides the
        // soft keyboard when it opens.
        val dialog = Dialog(requireActivity(), R.style.AdvancedSearchDialogStyle)
        val view = requireActivity().layoutInflater.inflate(R.layout.advanced_search_fr, null, false)

        val cd = ColorDrawable(Color.GRAY)
        cd.alpha = 20
        dialog.window!!.setBackgroundDrawable(cd)
        dialog.window!!.setContentView(view)

        val wlp = dialog.window!!.attributes
        wlp.width = FrameLayout.LayoutParams.MATCH_PARENT
        wlp.height = FrameLayout.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.CENTER
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        return dialog
    }

    /**
     * OVERRIDE METHOD onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view returned here is what every requireView() call in this class looks up, and it
        // is inflated from the same layout used in onCreateDialog.
        val layout = inflater.inflate(R.layout.advanced_search_fr, container, false)

        return layout
    }

    /**
     * OVERRIDE METHOD onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both close buttons just dismiss. closeButton2 is only visible when there is no product
        // context, as set by configListHeader.
        requireView().findViewById<ImageButton>(R.id.closeButton1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeEvent()
            }
        })

        requireView().findViewById<ImageButton>(R.id.closeButton2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeEvent()
            }
        })

        // Each type button passes a type and file filter to typeSelectedEvent. A second tap on the
        // current selection does nothing there.
        requireView().findViewById<ImageButton>(R.id.typeEntitiesButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                typeSelectedEvent(TYPE_PRODUCTS, 0)
            }
        })

        requireView().findViewById<ImageButton>(R.id.typeMediaFilesButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                typeSelectedEvent(TYPE_MEDIA_FILES, 0)
            }
        })

        requireView().findViewById<ImageButton>(R.id.typeMediaDocumentsButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                typeSelectedEvent(TYPE_MEDIA_FILES, 3)
            }
        })

        requireView().findViewById<ImageButton>(R.id.typeMediaVideosButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                typeSelectedEvent(TYPE_MEDIA_FILES, 2)
            }
        })

        requireView().findViewById<ImageButton>(R.id.typeMediaImagesButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                typeSelectedEvent(TYPE_MEDIA_FILES, 1)
            }
        })

        // Order matters. initTypes sets type and mediaFileType, configHeaders shows them, and
        // initRecyclerView builds the adapter for that type before any search calls
        // notifyDataSetChanged on it.
        configSearchEvent()
        initTypes()
        configHeaders()
        initRecyclerView(type)
        setXmlSkinStyles()
    }

    /**
     * The first search waits until the activity exists. Without a loaded JS WebView the
     * getFullSearch call could not run, so the dialog closes.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (myActivity.isJsWebViewLoaded) {
            performAdvancedSearch()
        } else {
            LogCp.w(LOG_TAG, "Dismissing fragment; JS WebView is not loaded")
            closeEvent()
        }
    }

    /**
     * OVERRIDE METHOD onDestroy
     */
    override fun onDestroy() {
        super.onDestroy()

        GlobalState.getBus().unregister(this)
        // Unregistering first stops late results from reaching a destroyed view. cancel(true) may
        // also interrupt a task still running.
        performAdvancedSearchAsyncTask?.cancel(true)
    }

    /**
     * Tapping anywhere in the search bar focuses the field and opens the keyboard. Typing alone
     * never searches; only the keyboard's search action does.
     */
    private fun configSearchEvent() {
        requireView().findViewById<RelativeLayout>(R.id.searchBarLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<EditText>(R.id.searchEditText).requestFocus()
                AppUtils.showSoftKeyboard(requireView().findViewById<EditText>(R.id.searchEditText), requireActivity())
            }
        })

        requireView().findViewById<EditText>(R.id.searchEditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the search action. Any other action returns false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performAdvancedSearch()
                    return true
                }
                return false
            }
        })

        requireView().findViewById<EditText>(R.id.searchEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button is shown only while the field has text; for example, deleting
                // the last character hides it.
                requireView().findViewById<ImageButton>(R.id.searchClear).visibility = if (s.length == 0) View.GONE else View.VISIBLE
            }
        })

        requireView().findViewById<ImageButton>(R.id.searchClear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing the text does not run a new search; the old results stay until the next
                // search action.
                requireView().findViewById<EditText>(R.id.searchEditText).setText("")
                AppUtils.showSoftKeyboard(requireView().findViewById<EditText>(R.id.searchEditText), requireActivity())
            }
        })
    }

    /**
     * With a product context the dialog opens on the documents filter (3), and the products button
     * and its separator are hidden, so the user cannot switch to products.
     */
    private fun initTypes() {
        if (product.productPrimaryId != 0) {
            type = TYPE_MEDIA_FILES
            mediaFileType = 3

            requireView().findViewById<ImageButton>(R.id.typeEntitiesButton).visibility = View.GONE
            requireView().findViewById<View>(R.id.typeEntitiesSeparator).visibility = View.GONE
        } else {
            type = TYPE_PRODUCTS
            mediaFileType = 0
        }
    }

    private fun configHeaders() {
        configElementHeader()
        configListHeader()
    }

    private fun configElementHeader() {
        // The element header with the product's name appears only when a product context exists.
        if (product.productPrimaryId != 0) {
            requireView().findViewById<RelativeLayout>(R.id.elementHeader).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.elementName).text = product.getName()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.elementHeader).visibility = View.GONE
        }
    }

    private fun configListHeader() {
        requireView().findViewById<ImageButton>(R.id.closeButton2).visibility = if (product.productPrimaryId == 0) View.VISIBLE else View.GONE
        setHeaderSelectedType(type, mediaFileType)
    }

    /**
     * Clears the selected state of all five type buttons, then selects the one that matches. The
     * chosen icon and label are shown in the header, and any unknown type shows "-".
     */
    private fun setHeaderSelectedType(type: Int, mediaFileType: Int) {
        requireView().findViewById<ImageButton>(R.id.typeEntitiesButton).isSelected = false
        requireView().findViewById<ImageButton>(R.id.typeMediaFilesButton).isSelected = false
        requireView().findViewById<ImageButton>(R.id.typeMediaDocumentsButton).isSelected = false
        requireView().findViewById<ImageButton>(R.id.typeMediaVideosButton).isSelected = false
        requireView().findViewById<ImageButton>(R.id.typeMediaImagesButton).isSelected = false

        when (type) {
            TYPE_PRODUCTS -> {
                requireView().findViewById<ImageView>(R.id.selectedTypeImageView).setImageDrawable(AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_products))
                requireView().findViewById<TextView>(R.id.selectedTypeTextView).text = resources.getString(R.string.entities)
                requireView().findViewById<ImageButton>(R.id.typeEntitiesButton).isSelected = true
            }

            TYPE_MEDIA_FILES -> {
                if (mediaFileType == 0) {
                    requireView().findViewById<ImageView>(R.id.selectedTypeImageView).setImageDrawable(AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_files))
                    requireView().findViewById<TextView>(R.id.selectedTypeTextView).text = resources.getString(R.string.files)
                    requireView().findViewById<ImageButton>(R.id.typeMediaFilesButton).isSelected = true
                } else {
                    // For filters 1 to 3 the icon and label come from BrasaRexDocument for
                    // that file type rather than from fixed resources.
                    val brasaRexDocument = BrasaRexDocument(mediaFileType)
                    requireView().findViewById<ImageView>(R.id.selectedTypeImageView).setImageDrawable(brasaRexDocument.getTypeIcon(myActivity))
                    requireView().findViewById<TextView>(R.id.selectedTypeTextView).text = brasaRexDocument.getTypeString(myActivity)

                    when (mediaFileType) {
                        3 -> {
                            requireView().findViewById<ImageButton>(R.id.typeMediaDocumentsButton).isSelected = true
                        }

                        2 -> {
                            requireView().findViewById<ImageButton>(R.id.typeMediaVideosButton).isSelected = true
                        }

                        1 -> {
                            requireView().findViewById<ImageButton>(R.id.typeMediaImagesButton).isSelected = true
                        }
                    }
                }
            }

            else -> {
                requireView().findViewById<ImageView>(R.id.selectedTypeImageView).setImageDrawable(AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_files))
                requireView().findViewById<TextView>(R.id.selectedTypeTextView).text = "-"
            }
        }

        // The shown icon is tinted white whichever branch set it.
        myActivity.paintIcon(requireView().findViewById<ImageView>(R.id.selectedTypeImageView).drawable, ContextCompat.getColor(myActivity, R.color.white))
    }

    /**
     * Runs at setup and on every type change. The old divider is removed first so switching types
     * does not stack a second divider on the list.
     */
    private fun initRecyclerView(type: Int) {
        val linearLayoutManager = LockableScrollLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        itemDecoration?.let { requireView().findViewById<RecyclerView>(R.id.recyclerView).removeItemDecoration(it) }
        itemDecoration = DividerItemDecoration(1, ContextCompat.getDrawable(myActivity, R.drawable.list_divider_advanced_search))

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration!!)

        // Only TYPE_MEDIA_FILES gets the media adapter; any other value, including TYPE_PRODUCTS,
        // gets the products adapter.
        adapter = if (type == TYPE_MEDIA_FILES) {
            AdvancedSearchMediaAdapter(myActivity, this, xmlSkin, this, mediaFiles)
        } else {
            AdvancedSearchProductsAdapter(myActivity, this, xmlSkin, this, products)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Acts only when the type or the file filter differs. For example, tapping documents
     * (TYPE_MEDIA_FILES, 3) while it is already selected skips the header update, rebuild and
     * search.
     */
    private fun typeSelectedEvent(type: Int, mediaFileType: Int) {
        if (this.type != type || this.mediaFileType != mediaFileType) {
            this.type = type
            this.mediaFileType = mediaFileType

            setHeaderSelectedType(type, mediaFileType)
            initRecyclerView(type)
            performAdvancedSearch()
        }
    }

    /**
     * Both lists are emptied and the adapter is notified before the request, so results of the
     * earlier query or type do not show while the new one loads.
     */
    private fun performAdvancedSearch() {
        AppUtils.hideSoftKeyboard(requireView().findViewById(R.id.searchEditText), activity)

        mediaFiles.clear()
        products.clear()
        adapter.notifyDataSetChanged()

        executeAdvancedSearchAsyncTask()
    }

    private fun executeAdvancedSearchAsyncTask() {
        // Example with the media type, documents filter and text "abc":
        // PortFolioModule.ws.getFullSearch({"type":2,"file_type":3,"text":"abc","portfolio_id":7},
        // 'brasaRex.advancedSearchMediaResult'); The callback name chosen here decides which
        // @Subscribe method receives the result.
        val functionJS = "PortFolioModule.ws.getFullSearch(" + filterToJson() + ", 'brasaRex." + (if (type == TYPE_MEDIA_FILES) "advancedSearchMediaResult" else "advancedSearchProductsResult") + "');"
        // The loading layout is handed to the task, which also gets the built JS string.
        performAdvancedSearchAsyncTask = CallJSAsyncTask(requireView().findViewById<RelativeLayout>(R.id.loadingLayout), myActivity, functionJS)
        performAdvancedSearchAsyncTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Subscriber events
     */

    @Subscribe
    fun advancedSearchMediaResult(event: Events.AdvancedSearchMediaResult) {
        // Events from other activities are ignored. taskInProgress is cleared in either case so
        // the current task is marked finished.
        if (activity === event.myActivity) {
            mediaFiles.clear()
            mediaFiles.addAll(event.mediaFiles)
            adapter.notifyDataSetChanged()

            // Replays the slide-in animation for the new rows. The empty view is then shown only
            // when the list came back empty.
            runLayoutEnterAnimation(requireView().findViewById(R.id.recyclerView), itemDecoration)

            requireView().findViewById<TextView>(R.id.emptyView).visibility = if (mediaFiles.isEmpty()) View.VISIBLE else View.GONE
        }

        performAdvancedSearchAsyncTask?.taskInProgress = false
    }

    @Subscribe
    fun advancedSearchProductsResult(event: Events.AdvancedSearchProductsResult) {
        // Same flow as advancedSearchMediaResult, for the products list.
        if (activity === event.myActivity) {
            products.clear()
            products.addAll(event.products)
            adapter.notifyDataSetChanged()

            runLayoutEnterAnimation(requireView().findViewById<RecyclerView>(R.id.recyclerView), itemDecoration)

            requireView().findViewById<TextView>(R.id.emptyView).visibility = if (products.isEmpty()) View.VISIBLE else View.GONE
        }

        performAdvancedSearchAsyncTask?.taskInProgress = false
    }

    /**
     * Builds the filter sent to getFullSearch. The search text is passed as the field's Editable,
     * and JSONObject writes it as a string. product_primary_id is added only for a nonzero id; for
     * example, id 42 adds "product_primary_id":42, while id 0 leaves the key out.
     */
    private fun filterToJson(): String {
        val portfolio = myActivity.activePortfolio
        val portofolioId = portfolio.cpObjectId

        val filter = JSONObject()
        filter.put(JSON_FILTER_TYPE, type)
        filter.put(JSON_FILTER_FILE_TYPE, mediaFileType)
        filter.put(JSON_FILTER_TEXT, requireView().findViewById<EditText>(R.id.searchEditText).text)
        filter.put(JSON_FILTER_PORTFOLIO_ID, portofolioId)

        if (product.productPrimaryId != 0) filter.put(JSON_FILTER_PRODUCT_PRIMARY_ID, product.productPrimaryId)

        return filter.toString()
    }

    /**
     * Images open in the photo gallery as a one-file list with that file current. Other files go
     * to openWithFile with an empty ProductPrimary.
     */
    override fun showMediaFile(mediaFile: BrasaRexDocument) {
        LogCp.d(LOG_TAG, "showMediaFile " + mediaFile.name)

        if (mediaFile.isImage) {
            val files = listOf(mediaFile.file)
            myActivity.openPhotoGallery(files, mediaFile.file, "none")
        } else {
            mediaFile.openWithFile(myActivity, ProductPrimary())
        }
    }

    override fun shareMediaFile(mediaFile: BrasaRexDocument) {
        LogCp.d(LOG_TAG, "shareMediaFile " + mediaFile.name)

        mediaFile.send(myActivity)
    }

    /**
     * Opens the product inside this dialog's child fragment manager.
     */
    override fun showProductInfo(product: ProductPrimary) {
        myActivity.goToProduct(product, childFragmentManager, 0)
    }

    /**
     * Downloading media file
     */
    override fun downloadMediaFileEvent(mediaFile: BrasaRexDocument) {
        if (!myActivity.getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 6006)) {
            downloadMediaFile(mediaFile, myActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        } else {
            mediaFileToDownload = mediaFile
        }
    }

    @Subscribe
    fun writeExternalStorageResult(event: Events.AdvancedSearchWriteExternalStorageResult) {
        if (mediaFileToDownload != null) {
            downloadMediaFile(mediaFileToDownload!!, event.isPermissionGranted)
        }
    }

    /**
     * Without permission, no copy starts and the user sees the permission-denied popup.
     */
    private fun downloadMediaFile(mediaFile: BrasaRexDocument, permissionGranted: Boolean) {
        if (permissionGranted) {
            startDownloadMediaFile(mediaFile)
        } else {
            myActivity.permissionDeniedPopup(getString(R.string.permission_write_external_storage))
        }
    }

    private fun startDownloadMediaFile(mediaFile: BrasaRexDocument) {
        // The copy runs on the thread pool, so several downloads can run at once, and no reference
        // to the task is kept.
        val copyFileAsyncTask = CopyFileAsyncTask(myActivity, mediaFile)
        copyFileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Close event
     */
    private fun closeEvent() {
        dismiss()
    }

    /**
     * Run layout enter animation
     */
    private fun runLayoutEnterAnimation(recyclerView: RecyclerView, itemDecoration: DividerItemDecoration?) {
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(recyclerView.context, R.anim.slide_from_bottom_animation_layout))
        recyclerView.adapter!!.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()

        recyclerView.removeItemDecoration(itemDecoration!!)
        recyclerView.setLayoutAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                recyclerView.addItemDecoration(itemDecoration)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }

        })
    }

    /**
     * Skin
     */
    private fun setXmlSkinStyles() {
        // Tints the progress spinner white, sets the fonts, and paints every header button.
        val colorWhite = ContextCompat.getColor(myActivity, R.color.white)

        /* Colors */
        requireView().findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.mutate().setColorFilter(colorWhite, PorterDuff.Mode.SRC_IN)

        /* Fonts */
        myActivity.setProfileFontFamily(requireView().findViewById<EditText>(R.id.searchEditText), "fonts/sf-ui-display-regular-webfont.ttf")
        myActivity.setProfileFontFamily(requireView().findViewById<TextView>(R.id.elementName), "fonts/sf-ui-display-regular-webfont.ttf")
        myActivity.setProfileFontFamily(requireView().findViewById<TextView>(R.id.emptyView), "fonts/sf-ui-display-regular-webfont.ttf")
        myActivity.setProfileBoldFontFamily(requireView().findViewById<TextView>(R.id.selectedTypeTextView), "fonts/sf-ui-display-bold-webfont.ttf")

        // Each type button and closeButton2 get the same icon for all three drawable slots, with
        // black, black, white for the icon and white, white, black for the background.
        var imageButton: ImageButton = requireView().findViewById<ImageButton>(R.id.typeEntitiesButton)
        myActivity.paintStateListDrawable(imageButton, AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_products),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_products),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_products),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.white))
        myActivity.paintStateListBackground(requireView().findViewById<ImageButton>(R.id.typeEntitiesButton), ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.black))

        imageButton = requireView().findViewById(R.id.typeMediaFilesButton)
        myActivity.paintStateListDrawable(imageButton, AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_files),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_files),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_files),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.white))
        myActivity.paintStateListBackground(requireView().findViewById<ImageButton>(R.id.typeMediaFilesButton), ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.black))

        imageButton = requireView().findViewById(R.id.typeMediaDocumentsButton)
        myActivity.paintStateListDrawable(imageButton, AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_pdf),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_pdf),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_pdf),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.white))
        myActivity.paintStateListBackground(requireView().findViewById<ImageButton>(R.id.typeMediaDocumentsButton), ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.black))

        imageButton = requireView().findViewById(R.id.typeMediaVideosButton)
        myActivity.paintStateListDrawable(imageButton, AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_video),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_video),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_video),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.white))
        myActivity.paintStateListBackground(requireView().findViewById<ImageButton>(R.id.typeMediaVideosButton), ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.black))

        imageButton = requireView().findViewById(R.id.typeMediaImagesButton)
        myActivity.paintStateListDrawable(imageButton, AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_image),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_image),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_image),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.white))
        myActivity.paintStateListBackground(requireView().findViewById<ImageButton>(R.id.typeMediaImagesButton), ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.black))

        imageButton = requireView().findViewById(R.id.closeButton2)
        myActivity.paintStateListDrawable(imageButton, AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_close),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_close),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_close),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.black),
                ContextCompat.getColor(myActivity, R.color.white))
        myActivity.paintStateListBackground(requireView().findViewById<ImageButton>(R.id.closeButton2), ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.black))

        // closeButton1 gets no background painting and uses white_75, white, white for its icon.
        imageButton = requireView().findViewById(R.id.closeButton1)
        myActivity.paintStateListDrawable(imageButton, AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_close),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_close),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_advanced_search_close),
                ContextCompat.getColor(myActivity, R.color.white_75),
                ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.white))

        // Unlike the other buttons, searchClear uses the pressed drawable for the first two slots
        // and the normal drawable for the third.
        imageButton = requireView().findViewById(R.id.searchClear)
        myActivity.paintStateListDrawable(imageButton, AppCompatResources.getDrawable(myActivity, R.drawable.ic_search_delete_pressed),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_search_delete_pressed),
                AppCompatResources.getDrawable(myActivity, R.drawable.ic_search_delete_normal),
                ContextCompat.getColor(myActivity, R.color.white_alpha3),
                ContextCompat.getColor(myActivity, R.color.white),
                ContextCompat.getColor(myActivity, R.color.white))

        val searchDrawable = AppCompatResources.getDrawable(myActivity, R.drawable.ic_search)
        // The search icon is tinted white and drawn at the start of the search field.
        DrawableCompat.setTint(searchDrawable!!, ContextCompat.getColor(myActivity, R.color.white))
        requireView().findViewById<EditText>(R.id.searchEditText).setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null)
    }

    /**
     * Called by the adapters for their row action buttons. It repaints the button's current
     * drawable with pressedColorActionIcon first, then normalColorActionIcon twice.
     */
    override fun setActionIconStyle(imageButton: ImageButton) {
        myActivity.paintStateListDrawable(imageButton,
                imageButton.drawable, imageButton.drawable, imageButton.drawable,
                pressedColorActionIcon, normalColorActionIcon, normalColorActionIcon)
    }

    /**
     * These listener methods return fixed defaults and ignore their inputs. There is always a new
     * empty ProductPrimary, ProductReference or XMLProduct, the default format, and false for
     * hidden. hasModule is the one that forwards to the activity.
     */
    override fun getProductPrimary(): ProductPrimary {
        return ProductPrimary()
    }

    override fun getProductReference(position: Int): Product {
        return ProductReference()
    }

    override fun updateProductUnits(product: Product, refresh: Boolean) {

    }

    override fun hasModule(moduleName: String): Boolean {
        return myActivity.hasModule(moduleName)
    }

    override fun getXmlProductPrimary(): XMLProduct {
        return XMLProduct()
    }

    override fun getFieldFormat(fieldCode: String, defaultValue: String): String {
        return defaultValue
    }

    override fun isFieldHidden(fieldCode: String, hiddenType: String, defaultValue: Boolean): Boolean {
        return false
    }

    interface AdvancedSearchFrListener {

    }

    companion object {
        private const val LOG_TAG = "AdvancedSearchFr"

        /**
         * Sent as the "type" value of the filter, and also used to pick the adapter and the
         * callback name.
         */
        private const val TYPE_PRODUCTS = 1
        private const val TYPE_MEDIA_FILES = 2

        /**
         * Key names of the JSON filter that filterToJson builds for getFullSearch.
         */
        private const val JSON_FILTER_TYPE = "type"
        private const val JSON_FILTER_FILE_TYPE = "file_type"
        private const val JSON_FILTER_TEXT = "text"
        private const val JSON_FILTER_PORTFOLIO_ID = "portfolio_id"
        private const val JSON_FILTER_PRODUCT_PRIMARY_ID = "product_primary_id"

        /**
         * The skin goes into the arguments Bundle, but the product is set on the field. onAttach,
         * onCreate and onViewCreated then read both.
         */
        fun newInstance(xmlSkin: XMLSkin, product: ProductPrimary): AdvancedSearchFr {
            val fragment = AdvancedSearchFr()
            val args = Bundle()
            args.putSerializable("xmlSkin", xmlSkin)
            fragment.arguments = args
            fragment.product = product

            return fragment
        }
    }
}

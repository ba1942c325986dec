/*
 * Presents one product in a centered popup dialog with a left image slider, an optional header
 * image, a framed header line, section panels in left, top and right containers, and a row of
 * clickable bottom tabs. Once the view exists, setProductContents is started, and the loadSections
 * override fills the areas in a fixed order: images, header, sections, then separators. Sections
 * are sorted by their align string and kept only when they have content. Left, top and right
 * sections go to child SectionsFr fragments, while each bottom section becomes a tab whose click
 * runs an action picked by sectionType. Colors, fonts and sizes all come from xmlProductSkin.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.brasarex.library.R
import com.brasarex.library.model.BrasaRexDocument
import com.brasarex.library.model.ProductPrimary
import com.brasarex.library.model.RelationType
import com.brasarex.library.parsersXML.XMLModule
import com.brasarex.library.parsersXML.XMLProductSkin
import com.brasarex.library.parsersXML.XMLSection
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.GlideApp
import com.brasarex.library.utils.LogCp

/**
 * Besides the product view base, it acts as listener for the child MediaSliderFr and SectionsFr
 * fragments it places into its containers.
 */
class ProductView9Fr : ProductViewFragment(),
    MediaSliderFr.MediaSliderFrListener,
    SectionsFr.SectionsFrListener {


    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogCp.d(LOG_TAG, "onCreateDialog called!")

        // activity!! throws if the fragment is not attached, so the dialog can only be built while
        // an activity is present.
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog inflates its own copy of the product layout with no parent view, separate
        // from the view returned by onCreateView.
        val view = activity!!.layoutInflater.inflate(R.layout.product_view_9_fr, null, false)

        // The window background is grey at alpha 20 out of 255, so roughly 8 percent opaque, which
        // gives a faint tint.
        val drawable = ColorDrawable(Color.GRAY)
        drawable.alpha = 20
        dialog.window!!.apply {
            setBackgroundDrawable(drawable)
            setContentView(view)
            // The popup size is fixed by the two dimension resources and does not follow the
            // content.
            attributes.width = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_width)
            attributes.height = resources.getDimensionPixelSize(R.dimen.template_fragment_popup_height)
            attributes.gravity = Gravity.CENTER
        }
        // A touch outside the popup dismisses it.
        dialog.setCanceledOnTouchOutside(true)
        // The soft keyboard stays hidden when the popup opens.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.product_view_9_fr, container, false)
        // The loading overlay is stored in the inherited loadingLayout field before the view is
        // returned.
        loadingLayout = view.findViewById(R.id.loadingLayout)
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Content loading starts only here because every loader below reaches its views through
        // requireView(), which needs the created view.
        setProductContents()
    }

    override fun loadSections(view: ViewGroup) {
        // The header and sections depend on productPrimary and sections, and the separators are
        // styled last, after the other areas are filled.
        loadLeftLayoutImages()
        loadHeaderInfo()
        loadSectionsConfiguration()
        setSeparatorsStyles()
    }

    private fun loadLeftLayoutImages() {
        val leftLayoutImages = getLeftLayoutImages()
        // The map values are copied into a list because MediaSliderFr.newInstance takes an
        // ArrayList, and the slide order follows the map's iteration order.
        val leftImages = ArrayList<BrasaRexDocument>(leftLayoutImages.values)
        val mediaSliderFr = MediaSliderFr.newInstance(leftImages)
        childFragmentManager.beginTransaction().apply {
            // replace swaps out any slider already in this container rather than stacking a second
            // one.
            replace(requireView().findViewById<FrameLayout>(R.id.leftLayoutImagesContainer).id, mediaSliderFr)
            commit()
        }
    }


    private fun getLeftLayoutImages(): MutableMap<Int, BrasaRexDocument> {
        // Sections and their modules are scanned in order, and the images of the first module with
        // type -1 are returned. When no such module exists, the empty map gives the slider an
        // empty list.
        for (section in sections) {
            // Las imagenes del layout izquierdo vienen del primer modulo de tipo -1
            for ((_, module) in section.modules) {
                if (module.type == -1)
                    return module.imatgesEsquerraProduct
            }
        }
        return mutableMapOf()
    }

    private fun loadHeaderInfo() {
        // isHiddenHeader hides both the image and the text whatever the finer header flags say.
        if (!productPrimary.isHiddenHeader) {
            loadHeaderImage()
            loadHeaderText()
        } else {
            requireView().findViewById<ImageView>(R.id.headerImage).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.headerText).visibility = View.GONE
        }
    }

    private fun loadHeaderImage() {
        if (!productPrimary.isHiddenHeaderImage) {
            requireView().findViewById<ImageView>(R.id.headerImage).visibility = View.VISIBLE
            // The image URL is pathToCode with mainImage appended, and no_photo is shown if
            // loading fails.
            GlideApp
                .with(this)
                .load(activity.pathToCode + productPrimary.mainImage)
                .error(R.drawable.no_photo)
                .into(requireView().findViewById<ImageView>(R.id.headerImage))
            setHeaderImageStyle()
        } else {
            requireView().findViewById<ImageView>(R.id.headerImage).visibility = View.GONE
        }
    }

    private fun loadHeaderText() {
        // The text is hidden only when both family and name are hidden. If either is shown but
        // blank, the line still appears, possibly as just the two squares.
        if (productPrimary.isHiddenHeaderFamily && productPrimary.isHiddenHeaderName) {
            requireView().findViewById<TextView>(R.id.headerText).visibility = View.GONE
            return
        }
        requireView().findViewById<TextView>(R.id.headerText).visibility = View.VISIBLE

        val contingut = StringBuilder()
        // Example: family "Sofas" and name "Lisa" give "■  Sofas: Lisa  ■", and a hidden family
        // gives "■  Lisa  ■".
        contingut.append("\u25a0  ")
        if (!productPrimary.isHiddenHeaderFamily && productPrimary.familyName.isNotBlank()) {
            contingut.append(productPrimary.familyName)
        }
        if (!productPrimary.isHiddenHeaderName && productPrimary.name.isNotBlank()) {
            // The colon is written only when the family was actually appended, so a lone name
            // never starts with ": ".
            if (!productPrimary.isHiddenHeaderFamily && productPrimary.familyName.isNotBlank())
                contingut.append(": ")
            contingut.append(productPrimary.name)
        }
        contingut.append("  \u25a0")
        requireView().findViewById<TextView>(R.id.headerText).text = contingut.toString()

        setHeaderTextStyle()
    }

    private fun loadSectionsConfiguration() {
        val leftSections = ArrayList<XMLSection>()
        val topSections = ArrayList<XMLSection>()
        val rightSections = ArrayList<XMLSection>()
        val bottomSections = ArrayList<XMLSection>()

        for (section in sections) {
            // align is matched exactly and case-sensitively. A section with any other value is
            // placed in none of the four lists and is not shown.
            when {
                section.align == "left" -> {
                    addSectionWithContent(leftSections, section)
                }
                section.align == "top" -> {
                    addSectionWithContent(topSections, section)
                }
                section.align == "right" -> {
                    addSectionWithContent(rightSections, section)
                }
                section.align == "bottom" -> {
                    addSectionWithContent(bottomSections, section)
                }
            }
        }

        // Left and right panels are built with tabs, and the top panel is built without them.
        loadSectionsContainer(
            leftSections,
            requireView().findViewById(R.id.leftSectionsContainer),
            true
        )
        loadSectionsContainer(
            topSections,
            requireView().findViewById(R.id.topSectionsContainer),
            false
        )
        loadSectionsContainer(
            rightSections,
            requireView().findViewById(R.id.rightSectionsContainer),
            true
        )
        // Bottom sections are not placed in a container fragment. Each one becomes a separate tab
        // view instead.
        loadBottomSections(bottomSections)
    }

    private fun addSectionWithContent(
        sections: MutableList<XMLSection>,
        section: XMLSection
    ) {
        val hasContent =
            hasContent(
                section,
                section.modules
            )
        // Only sections whose hasContent check returns true are kept, and the list keeps the
        // original section order.
        if (hasContent == true)
            sections.add(section)
    }

    /**
     * Retorna true si hay productos relacionados con el tipo de relacion de la seccion
     */
    override fun hasContentRelatedProducts(section: XMLSection, modules: Map<Int, XMLModule>): Boolean {
        // The modules argument is ignored here. A related-products section counts as having
        // content only when the product has products for the section's relationType.
        return productPrimary.hasRelationTypeWithProducts(section.relationType)
    }

    private fun loadSectionsContainer(
        sections: List<XMLSection>,
        sectionsContainer: FrameLayout?,
        showTabs: Boolean
    ) {
        // An empty list hides the container. Sections with a missing container are skipped and the
        // container is left as it was.
        if (sections.isNotEmpty()) {
            if (sectionsContainer != null) {
                sectionsContainer.visibility = View.VISIBLE
                val sectionsFragment =
                    SectionsFr.newInstance(sections, showTabs)

                childFragmentManager.beginTransaction().apply {
                    replace(sectionsContainer.id, sectionsFragment)
                    commit()
                }
            }
        } else {
            sectionsContainer?.visibility = View.GONE
        }
    }

    private fun loadBottomSections(bottomSections: List<XMLSection>) {
        // Visibility here depends on whether any section is aligned to the bottom.
        if (bottomSections.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.bottomSectionsLayout).visibility =
                View.VISIBLE
            for (section in bottomSections)
                loadBottomSection(section)
            setBottomSectionsStyle()
        } else
            requireView().findViewById<LinearLayout>(R.id.bottomSectionsLayout).visibility =
                View.GONE

    }

    private fun loadBottomSection(section: XMLSection) {
        // The tab is inflated with the container as parent only to get layout params, because
        // attachToRoot is false. It is added at the end, once it has been styled. The cast
        // requires the layout's root to be a RelativeLayout.
        val bottomSection = inflater.inflate(
            R.layout.pestanya_per_inflar,
            requireView().findViewById<LinearLayout>(R.id.bottomSectionsContainer),
            false
        ) as RelativeLayout
        bottomSection.findViewById<TextView>(R.id.titlePestanya).text = section.name
        // Each listener captures its own section, so a click acts on the tab that was pressed.
        bottomSection.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSectionClicked(section)
            }
        })
        setBottomSectionStyle(section, bottomSection)
        requireView().findViewById<LinearLayout>(R.id.bottomSectionsContainer).addView(bottomSection)
    }

    private fun bottomSectionClicked(section: XMLSection) {
        // Type 4 calls productPrimary.send, 6 opens the documents popup, 5 shows the product info
        // for this product's id, and 19 opens the vcard popup. Any other type does nothing on
        // click.
        when {
            section.sectionType == 4 -> {
                productPrimary.send(activity)
            }
            section.sectionType == 6 -> {
                loadDocumentsSectionPopup(section)
            }
            section.sectionType == 5 -> {
                showProductInfo(productPrimary.productPrimaryId,true)
            }
            section.sectionType == 19 -> {
                loadVcardSectionPopup(section)
            }
        }
    }

    override fun setProductViewStyle() {
        // The base style is applied first, and then this layout's background and the left and
        // right column dimensions.
        super.setProductViewStyle()
        setBackgroundColor()
        setLayoutDimensions(requireView().findViewById(R.id.leftLayout),
            requireView().findViewById(R.id.rightLayout),
            false)
    }

    private fun setBackgroundColor() {
        // A blank color leaves the layout's own background in place.
        if (xmlProductSkin.defaultBgColor.isNotBlank())
            activity.pintarRgba(requireView().findViewById<ConstraintLayout>(R.id.mainContentLayout), xmlProductSkin.defaultBgColor)
    }

    private fun setBottomSectionStyle(section: XMLSection, tab: RelativeLayout) {
        // The background, text and icon are applied to a tab that is not yet attached, before
        // loadBottomSection adds it to the container.
        setTabBgStyle(activity, section, tab, R.dimen.tab_bottom_container_height)
        setTabTextStyle(activity, xmlProductSkin, tab.findViewById(R.id.titlePestanya))
        setTabIcon(activity, section, tab)
    }

    private fun setBottomSectionsStyle() {
        // FONS DEL CONTAINER DE LES PESTANYES BOTTOM
        if (xmlProductSkin.layoutLeftStyleTabsBottomBgColor.isNotBlank()) {
            requireView().findViewById<LinearLayout>(R.id.bottomSectionsContainer).let {
                activity.pintarRgba(
                    it,
                    xmlProductSkin.layoutLeftStyleTabsBottomBgColor
                )
            }
        }
    }

    private fun setHeaderImageStyle() {
        if (xmlProductSkin.topBgImageColor.isNotBlank()) {
            activity.pintarRgba(requireView().findViewById<ImageView>(R.id.headerImage),
                xmlProductSkin.topBgImageColor
            )
        }

        // Only "center", matched case-insensitively, selects CENTER_CROP. A blank value or any
        // other value falls back to FIT_CENTER.
        if (xmlProductSkin.topImageScaleType.isNotBlank() &&
            xmlProductSkin.topImageScaleType.equals("center", true)
        ){
            requireView().findViewById<ImageView>(R.id.headerImage).scaleType =
                ImageView.ScaleType.CENTER_CROP
        } else{
            requireView().findViewById<ImageView>(R.id.headerImage).scaleType =
                ImageView.ScaleType.FIT_CENTER
        }

    }

    private fun setHeaderTextStyle() {
        // FONS DEL TEXT HEADER
        if (xmlProductSkin.topBgColor.isNotBlank())
            activity.pintarRgba(requireView().findViewById<TextView>(R.id.headerText), xmlProductSkin.topBgColor)

        // COLOR DE LES LETRES DEL HEADER
        if (xmlProductSkin.defaultH1Color.isNotBlank())
            activity.pintarRgbaText(requireView().findViewById<TextView>(R.id.headerText), xmlProductSkin.defaultH1Color)


        // LETTER SIZE DE LES LETRES DEL HEADER
        if (xmlProductSkin.defaultH1FontSize.isNotBlank())
            // The skin value is parsed as a float and used as the text size in sp, so a
            // non-numeric value throws NumberFormatException here.
            requireView().findViewById<TextView>(R.id.headerText).textSize = xmlProductSkin.defaultH1FontSize.toFloat()


        // TIPUS DE LLETRA DEL HEADER
        if (xmlProductSkin.defaultH1FontFamily.isNotBlank())
            // Without a skin font family, the header uses the bundled SF UI Display regular font
            // asset.
            requireView().findViewById<TextView>(R.id.headerText).let { textView ->
                activity.canviarFont(
                    textView,
                    xmlProductSkin.defaultH1FontFamily
                )
            }
        else
            AppUtils.setFont(requireView().findViewById<TextView>(R.id.headerText),
                "fonts/sf-ui-display-regular-webfont.ttf", activity)


        // PASAR LE TEXTO FORZANDO MAYUSCULAS
        if (xmlProductSkin.defaultH1UpperCase.isNotBlank())
            // A non-blank value other than exactly "true" turns all caps off, while a blank value
            // leaves the current setting alone.
            AppUtils.setTextAllCaps(
                requireView().findViewById<TextView>(R.id.headerText),
                xmlProductSkin.defaultH1UpperCase == "true"
            )
    }

    /**
     * Aplicar estilos al separador vertical y a los tres separadores horizontales del fragmento
     */
    private fun setSeparatorsStyles() {
        // SEPARADOR ENTRE EL HEADER TEXT Y LAS PESTANYAS
        val headerTextTopSeparator = requireView().findViewById<View>(R.id.headerTextTopSeparator)
        // Both header separators use the header separator size, but the top one takes the middle
        // color and the bottom one takes the end color.
        val colorTopSeparator = xmlProductSkin.layoutRightStyleHeaderSeparatorMiddleColor
        setSeparatorStyle(headerTextTopSeparator, colorTopSeparator, xmlProductSkin.layoutRightStyleHeaderSeparatorSize, false)
        val headerTextBottomSeparator =
            requireView().findViewById<View>(R.id.headerTextBottomSeparator)
        setSeparatorStyle(headerTextBottomSeparator, xmlProductSkin.layoutRightStyleHeaderSeparatorEndColor, xmlProductSkin.layoutRightStyleHeaderSeparatorSize, false)


        // ESPARADOR VERTICAL ENTRE LA COLUMNA DE LAS PESTANYAS Y LA COLUMNA DE LA IMATGE PRINCIPAL
        val mainContentVerticalSeparator =
            requireView().findViewById<View>(R.id.mainContentVerticalSeparator)
        // This separator is vertical, so the skin size sets its width instead of its height.
        setSeparatorStyle(mainContentVerticalSeparator, xmlProductSkin.layoutStyleSeparatorMiddleColor, xmlProductSkin.layoutStyleSeparatorSize, true)


        // SEPARADOR ENTRE LAS PESTANYAS BOTTOM Y EL RESTO DEL CONTENT
        val bottomTabsTopSeparator = requireView().findViewById<View>(R.id.bottomTabsTopSeparator)
        // The bottom tabs separator takes the start color of the left style tab settings.
        setSeparatorStyle(bottomTabsTopSeparator, xmlProductSkin.layoutLeftStyleTabsBottomSeparatorStartColor, xmlProductSkin.layoutLeftStyleTabsBottomSeparatorSize, false)
    }

    /**
     * Aplica un color a un separador vertical u horizontal
     * @param separator Vista a estilar
     * @param color Color a aplicar
     * @param size Tamanyo del separador en dps (density-independent pixels)
     * @param vertical Indica si el separador debe establecerse vertical u horizontal
     */
    private fun setSeparatorStyle(separator: View, color: String, size: Int, vertical: Boolean) {
        // FONS DEL SEPARATOR
        if (color.isNotBlank())
            // With a blank color, only the size below is applied.
            activity.pintarRgba(separator, color)

        // MIDA DEL SEPARATOR
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            size.toFloat(),
            resources.displayMetrics
        ).toInt()
        // The size is written straight into the view's existing layout params, so the separator
        // must already carry params from inflation.
        if (vertical)
            separator.layoutParams.width = px
        else
            separator.layoutParams.height = px
    }

    // ----------------------------
    // Funciones xmlParser

    override fun isFieldHidden(fieldCode: String, hiddenType: String, defaultValue: Boolean) =
        listener.isFieldHidden(fieldCode, hiddenType, defaultValue)

    override fun startPhotoGalleryActivity(
        galleryFileUrls: List<String>,
        urlDocument: String,
        layoutStyleBorder: String
    ) {
        // The gallery is started by the hosting listener, and the arguments are passed along
        // unchanged.
        listener.startPhotoGalleryActivity(
            galleryFileUrls,
            urlDocument,
            layoutStyleBorder
        )
    }


    override fun getXmlProductSkin(): XMLProductSkin {
        // A null skin is replaced with a freshly constructed XMLProductSkin, so callers never
        // receive null.
        return xmlProductSkin ?: XMLProductSkin()
    }

    override fun getRelationTypes(): MutableList<RelationType> {
        // The product's own list object is returned, so changes made by a caller affect
        // productPrimary.
        return productPrimary.relationTypes
    }


    override fun getFieldFormat(fieldCode: String, defaultValue: String): String {
        // Field formats come from the hosting listener, which receives the default value to fall
        // back on.
        return listener.getFieldFormat(fieldCode, defaultValue)
    }

    override fun getProductViewType(): Int {
        // This layout reports the constant PRODUCT_TYPE_9 as its view type.
        return PRODUCT_TYPE_9
    }

    /**
     * These three flags return true unconditionally for this layout.
     */
    override fun loadContentsWithSectionModules(): Boolean {
        return true
    }

    override fun preloadProductFromJS(): Boolean {
        return true
    }

    override fun preloadRelatedProductsFromJS(): Boolean {
        return true
    }

    companion object {
        private const val LOG_TAG = "ProductView9Fr"

        /**
         * Builds the fragment only through its arguments bundle, which Android keeps when the
         * fragment is recreated.
         */
        fun newInstance(
            productPrimary :  ProductPrimary,
            productSkinType: Int,
            initialSectionId: Int): ProductView9Fr {

            val productViewFr = ProductView9Fr()
            val args = Bundle()
            // The product goes in as a Serializable, and the skin type and initial section id are
            // stored as ints under these keys.
            args.putSerializable("product_primary_intent_extra", productPrimary)
            args.putInt("xmlProductSkinType", productSkinType)
            args.putInt("intentExtraInitialSection", initialSectionId)

            productViewFr.arguments = args
            return productViewFr
        }
    }
}

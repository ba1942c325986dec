/*
 * Holds one portfolio's editable state (families with their products, extra sections,
 * related-product type ids, clients and a business-visit task) and converts it to and from JSON
 * with Gson. Editing usually starts with setElementsFromConfig filling families, sections and
 * typeIds from PortfoliosActivity. The update methods then merge server data in place:
 * updateFamilies adds products, updateMainRelatedProducts adds related products and
 * updateRelatedRelatedProducts adds a further level per type id. The has… methods report whether a
 * level is already loaded, and the …JSONArray methods build the id lists for the next request.
 * Most methods that walk main families use products!!, so the main families' products must be
 * loaded first.
 */
package com.brasarex.library.model

import com.brasarex.library.R
import com.brasarex.library.activities.portfolios.PortfoliosActivity
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.controller.TrackingController
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.BooleanTypeAdapter
import com.brasarex.library.utils.DoubleTypeAdapter
import com.brasarex.library.utils.FloatTypeAdapter
import com.brasarex.library.utils.GsonParser
import com.brasarex.library.utils.IntegerTypeAdapter
import com.brasarex.library.utils.LogCp
import com.brasarex.library.utils.LongTypeAdapter
import com.brasarex.library.utils.StringTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.json.JSONArray

class Portfolio(
        @field:SerializedName("token")
        val portfolioToken: String = "",
        var mode: Int = NO_MODE,
        var description: String = "",
        var language: Language = Language(0),
        var clients: MutableList<ClientObject> = ArrayList(),

        @field:SerializedName(UPDATED_AT)
        var updatedAt: Long = 0,

        @field:SerializedName(CREATED_AT)
        var createdAt: Long = 0,
        var businessVisitTask: Task = Task(),
        var families: MutableList<PortfolioFamily> = ArrayList(),

        @field:SerializedName(ADDITIONAL_SECTIONS)
        var additionalSections: MutableList<ProductSection> = ArrayList(),

        @field:SerializedName(IS_PUBLIC)
        var isPublic: Boolean = false,
        var custom: Boolean = false,
        var typeIds: MutableList<Long> = ArrayList(),
        var typeIdsUngrouped: MutableList<Long> = ArrayList(),
        var typeIdsHiddenSwitch: MutableList<Long> = ArrayList(),

        @field:SerializedName(ENTITY_COUNT)
        var entityCount: MutableList<PortfolioFamily> = ArrayList(),
        var shares: Int = 0,
        var selected: Boolean = false
) : PortfolioLite() {

    /**
     * Runs the all-defaults primary constructor first and then sets only the id inherited from
     * PortfolioLite.
     */
    constructor(id: Long) : this() {
        this.id = id
    }

    val isModeVisit: Boolean
        get() = mode == MODE_VISIT

    /**
     * Queues this portfolio's id as a portfolio-type outbox item through the activity, then
     * records the share for tracking.
     */
    fun share(myActivity: MyActivity) {
        val outboxItems = ArrayList<OutboxItem>()
        outboxItems.add(OutboxItem(id, OutboxItem.TYPE_ID_OUTBOX_ITEM_PORTFOLIO))
        myActivity.addToOutbox(outboxItems)
        TrackingController.trackPortfolioShare(myActivity, this)
    }

    /**
     * Fills the families, sections and type id lists from config before the owner and mode are
     * set; the client list is replaced only when customClient is non-null, otherwise it is left as
     * is.
     */
    fun setDefaultValues(myActivity: MyActivity, user: Int, customClient: ClientObject?, portfolioMode: Int) {
        setElementsFromConfig(myActivity)
        ownerId = user

        mode = portfolioMode

        if (customClient != null){
            setCustomClient(customClient)
        }
    }

    /**
     * Clears each list before refilling it, so calling this more than once does not duplicate
     * entries. Families are appended in a fixed order: default families, then main families, then
     * corporated families.
     */
    fun setElementsFromConfig(myActivity: MyActivity) {
        families.clear()
        additionalSections.clear()
        typeIds.clear()
        typeIdsUngrouped.clear()
        typeIdsHiddenSwitch.clear()
        families.addAll(PortfoliosActivity.getPortfolioDefaultFamilies(myActivity))
        families.addAll(PortfoliosActivity.getPortfolioMainFamilies(myActivity))
        families.addAll(PortfoliosActivity.getCorporatedFamilies(myActivity))
        additionalSections.addAll(PortfoliosActivity.getPortfolioAdditionalSections(myActivity))
        typeIds.addAll(PortfoliosActivity.getPortfolioRelatedRelatedTypes(myActivity))
        typeIdsUngrouped.addAll(PortfoliosActivity.getPortfolioRelatedRelatedUngrouped(myActivity))
        typeIdsHiddenSwitch.addAll(PortfoliosActivity.getPortfolioRelatedRelatedHiddenSwitch(myActivity))
    }

    /**
     * Returns false as soon as any main family still has null products. Returns true when there
     * are no main families. Callers can check it before the methods that apply !! to the main
     * families' products.
     */
    fun hasAllMainFamiliesInfo(): Boolean {
        for (family in families) {
            if (family.isMain && family.products == null) {
                return false
            }
        }
        return true
    }

    /**
     * Same check as hasAllMainFamiliesInfo, restricted to corporated families.
     */
    fun hasAllCorporatedFamiliesInfo(): Boolean {
        for (family in families) {
            if (family.isCorporated && family.products == null) {
                return false
            }
        }
        return true
    }

    /**
     * Returns a new list, but its elements are the same family objects as in families, so changes
     * to them show up in the portfolio.
     */
    fun getMainFamilies(): MutableList<PortfolioFamily> {
        val mainFamilies = mutableListOf<PortfolioFamily>()
        for (family in families) {
            if (family.isMain) {
                mainFamilies.add(family)
            }
        }
        return mainFamilies
    }

    fun getCorporateFamilies(): MutableList<PortfolioFamily> {
        val corporateFamilies = mutableListOf<PortfolioFamily>()
        for (family in families) {
            if (family.isCorporated) {
                corporateFamilies.add(family)
            }
        }
        return corporateFamilies
    }

    /**
     * True when at least one family is corporated, whether or not its products are loaded.
     */
    val hasCorporatedProducts: Boolean
        get() {
            for (family in families) {
                if (family.isCorporated) {
                    return true
                }
            }
            return false
        }

    /**
     * Adds up the total of every entry in the entityCount field; for example, totals 3 and 5 give
     * 8. An empty list gives 0.
     */
    fun entityCount(): Int {
        var total = 0
        for (family in entityCount) {
            total += family.total
        }
        return total
    }

    /**
     * Builds a JSON array of main family ids in the order they appear in families.
     */
    fun getMainFamiliesJSONArray(): JSONArray {
        val mainFamiliesIds = ArrayList<Int>()
        for (family in getMainFamilies()) {
            mainFamiliesIds.add(family.id)
        }
        return JSONArray(mainFamiliesIds)
    }

    /**
     * First empties the products of every family with the given type. Then each incoming family
     * replaces the stored family that has the same id, in place. Families of that type with no
     * incoming match keep an empty list, and incoming families with no stored id are dropped.
     * Calling families[...] = family inside the for loop only sets an element and does not change
     * the list's size.
     */
    fun updateFamilies(portfolioFamilies: MutableList<PortfolioFamily>, familyType: Int) {
        for (family in families) {
            if (family.type == familyType) {
                LogCp.d(LOG_TAG, "Family cleared: " + family.id)
                family.products = mutableListOf()
            }
        }
        for (family in portfolioFamilies) {
            for (currentFamilyListFamily in families) {
                if (currentFamilyListFamily.id == family.id) {
                    families[families.indexOf(currentFamilyListFamily)] = family
                    LogCp.d(LOG_TAG, "Family updated: " + family.name)
                    break
                }
            }
        }
    }

    /**
     * False if any selected main product still has no related products. Throws on a main family
     * whose products is null.
     */
    fun hasAllMainRelatedInfo(): Boolean {
        for (family in getMainFamilies()) {
            for (mainProduct in family.products!!) {
                if (mainProduct.isSelected && mainProduct.relatedProducts.isEmpty()) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Main products are picked in the same order and by the same isSelected filter as in
     * getMainRelatedFamiliesJSONArray, so index i of both arrays describes the same product.
     */
    fun getMainRelatedProductsJSONArray(): JSONArray {
        val mainRelatedProductsIds = ArrayList<Int>()
        for (family in getMainFamilies()) {
            for (mainProduct in family.products!!) {
                if (mainProduct.isSelected) {
                    mainRelatedProductsIds.add(mainProduct.productPrimaryId)
                }
            }
        }
        return JSONArray(mainRelatedProductsIds)
    }

    fun getMainRelatedParentProductsJSONArray(): JSONArray {
        return JSONArray(ArrayList<Int>())
    }

    /**
     * Adds the family id once for each selected product, not once per family. For example, family
     * 2 with selected products 10 and 11 gives [2, 2], which lines up with [10, 11] from
     * getMainRelatedProductsJSONArray.
     */
    fun getMainRelatedFamiliesJSONArray(): JSONArray {
        val mainRelatedProductsFamilyIds = ArrayList<Int>()
        for (family in getMainFamilies()) {
            for (mainProduct in family.products!!) {
                if (mainProduct.isSelected) {
                    mainRelatedProductsFamilyIds.add(family.id)
                }
            }
        }
        return JSONArray(mainRelatedProductsFamilyIds)
    }

    /**
     * Each incoming product is matched first by portfolioFamilyId to a main family and then by
     * productPrimaryId within that family. Related products are copied only into a product whose
     * list is still empty, so applying the same response again adds no duplicates. Both breaks
     * stop at the first match.
     */
    fun updateMainRelatedProducts(mainRelatedProducts: List<ProductPrimary>) {
        for (mainRelatedProduct in mainRelatedProducts) {
            for (family in getMainFamilies()) {
                if (mainRelatedProduct.portfolioFamilyId == family.id) {
                    for (mainProduct in family.products!!) {
                        if (mainProduct.productPrimaryId == mainRelatedProduct.productPrimaryId && mainProduct.relatedProducts.size == 0) {
                            mainProduct.relatedProducts.addAll(mainRelatedProduct.relatedProducts)
                            LogCp.d(LOG_TAG, "Main related product updated. Number of related products: " + mainProduct.relatedProducts.size)
                            break
                        }
                    }
                    break
                }
            }
        }
    }

    /**
     * currentRelatedRelated is a position in typeIds and must be within its bounds. Returns false
     * if any selected related product of a selected main product does not yet list that type id in
     * typeIdsLoaded.
     */
    fun hasAllRelatedRelatedInfo(currentRelatedRelated: Int): Boolean {
        for (family in getMainFamilies()) {
            for (mainProduct in family.products!!) {
                if (mainProduct.isSelected) {
                    for (relatedProduct in mainProduct.relatedProducts) {
                        if (relatedProduct.isSelected && !relatedProduct.typeIdsLoaded.contains(typeIds[currentRelatedRelated])) {
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Together with getRelatedRelatedParentProductsJSONArray and
     * getRelatedRelatedFamiliesJSONArray, this builds one of three parallel arrays that share the
     * same loops and filters. For example, selected main product 10 in family 2 with selected
     * related products 21 and 22 gives [21, 22], [10, 10] and [2, 2].
     */
    fun getRelatedRelatedProductsJSONArray(): JSONArray {
        val relatedRelatedProductsIds = ArrayList<Int>()
        for (family in getMainFamilies()) {
            for (mainProduct in family.products!!) {
                if (mainProduct.isSelected) {
                    for (relatedProduct in mainProduct.relatedProducts) {
                        if (relatedProduct.isSelected) {
                            relatedRelatedProductsIds.add(relatedProduct.productPrimaryId)
                        }
                    }
                }
            }
        }
        return JSONArray(relatedRelatedProductsIds)
    }

    /**
     * Adds the parent main product's id once for each selected related product, keeping this array
     * index-aligned with getRelatedRelatedProductsJSONArray.
     */
    fun getRelatedRelatedParentProductsJSONArray(): JSONArray {
        val relatedRelatedProductsIds = ArrayList<Int>()
        for (family in getMainFamilies()) {
            for (mainProduct in family.products!!) {
                if (mainProduct.isSelected) {
                    for (relatedProduct in mainProduct.relatedProducts) {
                        if (relatedProduct.isSelected) {
                            relatedRelatedProductsIds.add(mainProduct.productPrimaryId)
                        }
                    }
                }
            }
        }
        return JSONArray(relatedRelatedProductsIds)
    }

    /**
     * Adds the family id once for each selected related product, keeping this array index-aligned
     * with the other two related-related arrays.
     */
    fun getRelatedRelatedFamiliesJSONArray(): JSONArray {
        val relatedRelatedProductsFamilyIds = ArrayList<Int>()
        for (family in getMainFamilies()) {
            for (mainProduct in family.products!!) {
                if (mainProduct.isSelected) {
                    for (relatedProduct in mainProduct.relatedProducts) {
                        if (relatedProduct.isSelected) {
                            relatedRelatedProductsFamilyIds.add(family.id)
                        }
                    }
                }
            }
        }
        return JSONArray(relatedRelatedProductsFamilyIds)
    }

    /**
     * Unlike most walkers here, this one skips main families whose products is null. A related
     * product gets the incoming related products only if typeIdsLoaded does not yet hold the
     * current type id, and that id is added right after. As a result each type id is merged at
     * most once per related product object, and hasAllRelatedRelatedInfo then reports it as
     * loaded.
     */
    fun updateRelatedRelatedProducts(relatedRelatedProducts: List<ProductPrimary>, currentRelatedRelated: Int) {
        for (relatedRelatedProduct in relatedRelatedProducts) {
            for (family in getMainFamilies()) {
                if (family.products != null) {
                    for (mainProduct in family.products!!) {
                        if (mainProduct.relatedProducts.size > 0) {
                            for (relatedProduct in mainProduct
                                    .relatedProducts) {
                                if (relatedRelatedProduct.productPrimaryId == relatedProduct.productPrimaryId && !relatedProduct.typeIdsLoaded.contains(typeIds[currentRelatedRelated])) {
                                    relatedProduct.relatedProducts.addAll(relatedRelatedProduct.relatedProducts)
                                    // Add to loaded array of related related product
                                    relatedProduct.typeIdsLoaded.add(typeIds[currentRelatedRelated])
                                    LogCp.d(LOG_TAG, "Related related product updated. Number of related products: " + relatedProduct.relatedProducts.size)
                                    // This only leaves the loop over the current main product's
                                    // related products, so the same id under other main products
                                    // is still checked.
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Selected related products of selected main products, each one added only once
    fun getRelatedRelatedToShow(currentRelatedRelated: Int): MutableList<ProductPrimary> {
        // A main product is skipped entirely when some product already collected has the same
        // parentProductPrimaryId as that main product (see isMainProductAdded). Related products
        // are kept in first-seen order.
        val relatedRelatedToShow = ArrayList<ProductPrimary>()
        for (family in getMainFamilies()) {
            for (mainProduct in family.products!!) {
                if (mainProduct.isSelected && mainProduct.relatedProducts.size > 0 && !isMainProductAdded(mainProduct, relatedRelatedToShow)) {
                    for (relatedProduct in mainProduct.relatedProducts) {
                        if (relatedProduct.isSelected && !isRelatedProductAdded(relatedProduct, relatedRelatedToShow)) {
                            relatedRelatedToShow.add(relatedProduct)
                        }
                    }
                }
            }
        }
        return relatedRelatedToShow
    }

    /**
     * Wraps the single type id at the given position in a one-element JSON array; an index outside
     * typeIds throws.
     */
    fun getTypeIdJSONArray(typeIdsPosition: Int): JSONArray {
        val typeIdsJSONArray = JSONArray()
        typeIdsJSONArray.put(typeIds[typeIdsPosition])
        return typeIdsJSONArray
    }

    /**
     * Matches by productPrimaryId, not by object identity.
     */
    private fun isRelatedProductAdded(relatedProduct: ProductPrimary, showingProducts: MutableList<ProductPrimary>): Boolean {
        for (product in showingProducts) {
            if (product.productPrimaryId == relatedProduct.productPrimaryId) {
                return true
            }
        }
        return false
    }

    /**
     * Compares parentProductPrimaryId on both sides: the main product's own value against each
     * collected product's value.
     */
    private fun isMainProductAdded(mainProduct: ProductPrimary, showingProducts: MutableList<ProductPrimary>): Boolean {
        for (product in showingProducts) {
            if (product.parentProductPrimaryId == mainProduct.parentProductPrimaryId) {
                return true
            }
        }
        return false
    }

    private fun hasAllAdditionalFamilies(): Boolean {
        for (family in getAdditionalFamilies()) {
            if (family.name.isEmpty()) {
                return false
            }
        }
        return true
    }

    private fun hasAllAdditionalSections(): Boolean {
        for (productSection in additionalSections) {
            if (productSection.name.isEmpty()) {
                return false
            }
        }
        return true
    }

    /**
     * Like getMainFamilies, returns the same family objects, picked by isAdditional.
     */
    private fun getAdditionalFamilies(): MutableList<PortfolioFamily> {
        val additionalFamilies = mutableListOf<PortfolioFamily>()
        for (family in families) {
            if (family.isAdditional) {
                additionalFamilies.add(family)
            }
        }
        return additionalFamilies
    }

    /**
     * Ids of additional families, in the order they appear in families, whether selected or not.
     */
    fun getAdditionalFamiliesJSONArray(): JSONArray {
        val additionalFamiliesIds = ArrayList<Int>()
        for (family in getAdditionalFamilies()) {
            additionalFamiliesIds.add(family.id)
        }
        return JSONArray(additionalFamiliesIds)
    }

    /**
     * Only a portfolio with a non-zero id is changed, so a new portfolio keeps the selection it
     * got from config. For an existing one, each stored section takes isSelected from the incoming
     * section with the same id. Sections with no incoming match are unchanged, and incoming
     * sections not already stored are ignored.
     */
    fun updateSections(portfolioSections: MutableList<ProductSection>) {
        if (id != 0L) {
            LogCp.d(LOG_TAG, "updateSections editing portfolio, updating product sections...")
            for (productSection in additionalSections) {
                for (sectionToUpdate in portfolioSections) {
                    if (productSection.id == sectionToUpdate.id) {
                        productSection.isSelected = sectionToUpdate.isSelected
                        break
                    }
                }
            }
        } else {
            LogCp.d(LOG_TAG, "updateSections new portfolio do not update product sections")
        }
    }

    /**
     * There is no break, so every related product with this id under every main product gets the
     * new selection, keeping copies that appear under several main products in the same state.
     */
    fun setRelatedProductSelect(relatedProductSelect: ProductPrimary) {
        for (family in getMainFamilies()) {
            for (mainProduct in family.products!!) {
                if (mainProduct.relatedProducts.isNotEmpty()) {
                    for (relatedProduct in mainProduct.relatedProducts) {
                        if (relatedProduct.productPrimaryId == relatedProductSelect.productPrimaryId) {
                            relatedProduct.setSelected(relatedProductSelect.isSelected)
                        }
                    }
                }
            }
        }
    }

    /**
     * The main-info step counts as complete once the name inherited from PortfolioLite is
     * non-empty.
     */
    fun checkStepMainInfo(): Boolean {
        return name.isNotEmpty()
    }

    /**
     * True once any main product in a main family is selected.
     */
    fun checkStepMainProducts(): Boolean {
        for (family in getMainFamilies()) {
            for (mainProduct in family.products!!) {
                if (mainProduct.isSelected) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * True once at least one selected related product sits under a selected main product.
     */
    fun checkStepRelatedProduct(): Boolean {
        for (family in getMainFamilies()) {
            for (mainProduct in family.products!!) {
                if (mainProduct.relatedProducts.size != 0 && mainProduct.isSelected) {
                    for (relatedProduct in mainProduct.relatedProducts) {
                        if (relatedProduct.isSelected) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Families not marked hidden, in their stored order.
     */
    fun getPortfolioHomeFamilies(): MutableList<PortfolioFamily> {
        val homeFamilies = mutableListOf<PortfolioFamily>()
        for (family in families) {
            if (!family.isHidden) {
                homeFamilies.add(family)
            }
        }
        return homeFamilies
    }

    /**
     * Only the first client is looked at, and only when its id is non-zero; otherwise this returns
     * an empty string.
     */
    fun getCustomClientName(): String {
        return if (clients.isNotEmpty() && clients[0].id != 0L) {
            clients[0].name
        } else {
            ""
        }
    }

    /**
     * Keeps at most this one client, which is the entry read by getCustomClientName and by the
     * serializer's client_id.
     */
    fun setCustomClient(client: ClientObject) {
        clients.clear()
        clients.add(client)
    }

    /**
     * Needs both a non-zero task id and the task's own in-progress flag.
     */
    val isBusinessVisitInProgress: Boolean
        get() = businessVisitTask.taskId != 0L && businessVisitTask.isInProgress

    /**
     * The create, start and finish methods set statusId to 1, 2 and 3 in turn. Creating stamps
     * both start and end dates with today, and finishing stamps the end date again.
     */
    fun createPortfolioBusinessVisit() {
        businessVisitTask.statusId = 1
        businessVisitTask.date = AppUtils.todayTimestamp()
        businessVisitTask.dateEnd = AppUtils.todayTimestamp()
    }

    fun startPortfolioBusinessVisit() {
        businessVisitTask.statusId = 2
    }

    fun finishPortfolioBusinessVisit() {
        businessVisitTask.statusId = 3
        businessVisitTask.dateEnd = AppUtils.todayTimestamp()
    }

    /**
     * Returns the photo of the first client for which hasCustomPhoto is true, or an empty string
     * when there is none.
     */
    val clientCustomPhoto: String
        get() {
            for (client in clients) {
                if (client.hasCustomPhoto()) {
                    return client.photo
                }
            }
            return ""
        }

    fun checkCorporatedProducts(): Boolean {
        return true
    }

    /**
     * Writes the fields by hand instead of reflecting over all of them. Booleans go out as 1 or 0
     * and the description is escaped first. Only selected families are sent, split by isAdditional
     * into "families" and "additional_families". Nested families, products and sections go through
     * context, so they use whatever adapters are registered in portfolioToJSON.
     */
    private class PortfolioSerializer : JsonSerializer<Portfolio> {
        override fun serialize(portfolio: Portfolio, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            val portfolioJSON = JsonObject()
            portfolioJSON.add("name", context.serialize(portfolio.name))
            portfolioJSON.add("token", context.serialize(portfolio.portfolioToken))
            portfolioJSON.add("description", context.serialize(AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(portfolio.description)))
            portfolioJSON.add("language_id", context.serialize(portfolio.language.id))
            portfolioJSON.add("owner_id", context.serialize(portfolio.ownerId))
            portfolioJSON.add("active", context.serialize(if (portfolio.active) 1 else 0))
            portfolioJSON.add("is_public", context.serialize(if (portfolio.isPublic) 1 else 0))
            portfolioJSON.add("custom", context.serialize(if (portfolio.custom) 1 else 0))
            // client_id is the first client's id only for a custom portfolio whose first client
            // has a positive id; in every other case 0 is sent.
            if (portfolio.custom && portfolio.clients.isNotEmpty() && portfolio.clients[0].id > 0) {
                portfolioJSON.add("client_id", context.serialize(portfolio.clients[0].id))
            } else {
                portfolioJSON.add("client_id", context.serialize(0))
            }
            val mainFamilies = portfolio.families.filter { it.isPortfolioFamilySelected && !it.isAdditional }
            portfolioJSON.add("families", context.serialize(mainFamilies))
            val additionalFamilies = portfolio.families.filter { it.isPortfolioFamilySelected && it.isAdditional }
            portfolioJSON.add("additional_families", context.serialize(additionalFamilies))
            portfolioJSON.add("additional_sections", context.serialize(portfolio.additionalSections))
            return portfolioJSON
        }
    }

    /**
     * Several of these keys repeat the string literals written by PortfolioSerializer, so a
     * renamed key has to be changed in both places.
     */
    companion object {
        const val LOG_TAG = "Portfolio"

        const val MODE_FREE = 0
        const val MODE_VISIT = 1
        /**
         * Default mode before a mode is chosen through setDefaultValues.
         */
        const val NO_MODE = -1
        const val ADDITIONAL_FAMILIES = "additional_families"
        const val ADDITIONAL_SECTIONS = "additional_sections"
        const val UPDATED_AT = "updated_at"
        const val IS_PUBLIC = "is_public"
        const val CREATED_AT = "created_at"
        const val ENTITY_COUNT = "entity_count"
        const val FAMILIES = "families"
        const val OWNER_ID = "owner_id"
        const val CLIENT_ID = "client_id"
        const val DESCRIPTION = "description"
        const val ACTIVE = "active"
        const val CUSTOM = "custom"
        const val LANGUAGE_ID = "language_id"
        const val SELECTED = "selected"

        /**
         * The string is validated as an array before parsing. The TypeToken subclass keeps the
         * List<Portfolio> element type, which would otherwise be lost to type erasure. Only the
         * Int, Long, String and Boolean adapters are registered here; Double and Float use Gson's
         * built-in handling.
         */
        fun parsePortfolios(json: String): MutableList<Portfolio> {
            val jsonObject = GsonParser.validateJsonString(json, GsonParser.JSON_LIST_TYPE_ARRAY)
            val gson = GsonBuilder()
                    .registerTypeAdapter(Int::class.javaObjectType, IntegerTypeAdapter())
                    .registerTypeAdapter(Int::class.javaPrimitiveType, IntegerTypeAdapter())
                    .registerTypeAdapter(Long::class.javaPrimitiveType, LongTypeAdapter())
                    .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                    .registerTypeAdapter(String::class.java, StringTypeAdapter())
                    .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                    .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter())
                    .create()
            val listType = object : TypeToken<List<Portfolio>>() {

            }.type
            return gson.fromJson(jsonObject, listType)
        }

        /**
         * The string is validated as a single object, and adapters are registered for both the
         * primitive and boxed forms of String, Int, Double, Boolean, Long and Float.
         */
        fun parsePortfolio(json: String): Portfolio {
            val validatedJson = GsonParser.validateJsonString(json, GsonParser.JSON_OBJECT_TYPE)
            val gson = GsonBuilder()
                    .registerTypeAdapter(String::class.java, StringTypeAdapter())
                    .registerTypeAdapter(Int::class.javaPrimitiveType, IntegerTypeAdapter())
                    .registerTypeAdapter(Int::class.java, IntegerTypeAdapter())
                    .registerTypeAdapter(Double::class.javaPrimitiveType, DoubleTypeAdapter())
                    .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                    .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter())
                    .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                    .registerTypeAdapter(Long::class.javaPrimitiveType, LongTypeAdapter())
                    .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                    .registerTypeAdapter(Float::class.javaPrimitiveType, FloatTypeAdapter())
                    .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
                    .create()
            return gson.fromJson(validatedJson, Portfolio::class.java)
        }

        /**
         * Registers the same primitive adapters as parsePortfolio, plus custom serializers for
         * Portfolio, PortfolioFamily, ProductPrimary and ProductSection. That way the families and
         * sections nested inside PortfolioSerializer's output are written by their own
         * serializers.
         */
        fun portfolioToJSON(portfolio: Portfolio): String {
            val gson = GsonBuilder()
                    .registerTypeAdapter(String::class.java, StringTypeAdapter())
                    .registerTypeAdapter(Int::class.javaPrimitiveType, IntegerTypeAdapter())
                    .registerTypeAdapter(Int::class.java, IntegerTypeAdapter())
                    .registerTypeAdapter(Double::class.javaPrimitiveType, DoubleTypeAdapter())
                    .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                    .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter())
                    .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                    .registerTypeAdapter(Long::class.javaPrimitiveType, LongTypeAdapter())
                    .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                    .registerTypeAdapter(Float::class.javaPrimitiveType, FloatTypeAdapter())
                    .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
                    .registerTypeAdapter(Portfolio::class.java, PortfolioSerializer())
                    .registerTypeAdapter(PortfolioFamily::class.java, PortfolioFamily.PortfolioFamilySerializer())
                    .registerTypeAdapter(ProductPrimary::class.java, PortfolioFamily.PortfolioFamilyProductSerializer())
                    .registerTypeAdapter(ProductSection::class.java, ProductSection.ProductSectionSerializer())
                    .create()
            return gson.toJson(portfolio)
        }

        /**
         * Maps the active flag to the matching localized status string through the activity's
         * resources.
         */
        fun getActiveString(active: Boolean, activity: MyActivity): String {
            return if (active) activity.getString(R.string.portfolio_status_active) else activity.getString(R.string.portfolio_status_inactive)
        }
    }
}

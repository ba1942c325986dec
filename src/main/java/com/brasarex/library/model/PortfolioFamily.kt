/*
 * A family of products within a portfolio, tagged with a type constant that sets its show-all and
 * selected defaults. parsePortfoliosFamily reads a JSON array and uses an instance creator so that
 * each element starts with the caller's type before Gson fills in the fields. Two nested
 * serializers write outgoing JSON, keeping only the selected products and the selected related
 * products. The SerializedName keys are companion constants because annotation arguments must be
 * compile-time constants.
 */
package com.brasarex.library.model

import com.brasarex.library.utils.BooleanTypeAdapter
import com.brasarex.library.utils.DoubleTypeAdapter
import com.brasarex.library.utils.FloatTypeAdapter
import com.brasarex.library.utils.GsonParser
import com.brasarex.library.utils.IntegerTypeAdapter
import com.brasarex.library.utils.LongTypeAdapter
import com.brasarex.library.utils.StringTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * type has no SerializedName, so a JSON key "type" overrides the type preset by the instance
 * creator.
 */
class PortfolioFamily(

    var type: Int = TYPE_MAIN,

    @SerializedName(PORTFOLIO_FAMILY_ID)
    var portfolioFamilyId: Long = 0,

    @SerializedName(SHOW_ALL)
    var isShowAll: Boolean = false,

    @SerializedName(HIDDEN)
    var isHidden: Boolean = false,
    var sort: Int = 0,
    var isPortfolioFamilySelected: Boolean = true,
    var total: Int = 0,
    var products: List<ProductPrimary>? = null
) : Family() {

    constructor(type: Int) : this() {
        this.type = type
    }

    /**
     * Derives flags from the type. For example, (5, TYPE_DEFAULT) gives id 5, show-all true and
     * selected true, while (5, TYPE_ADDITIONAL) gives show-all false and selected false.
     */
    constructor(familyId: Int, type: Int) : this(type) {
        this.id = familyId
        this.isShowAll = this.type == TYPE_DEFAULT
        this.isPortfolioFamilySelected = this.type != TYPE_ADDITIONAL
    }

    val isMain: Boolean
        get() = type == TYPE_MAIN

    val isCorporated: Boolean
        get() = type == TYPE_CORPORATE

    val isAdditional: Boolean
        get() = type == TYPE_ADDITIONAL

    internal class PortfolioFamilySerializer : JsonSerializer<PortfolioFamily> {
        override fun serialize(portfolioFamily: PortfolioFamily, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            val jsonObject = JsonObject()

            // Writes "family_id", not the "portfolio_family_id" key used when reading.
            jsonObject.add("family_id", context.serialize(portfolioFamily.id))
            jsonObject.add("type", context.serialize(portfolioFamily.type))
            // The flag is sent as a number: true becomes 1 and false becomes 0.
            jsonObject.add("show_all", context.serialize(if (portfolioFamily.isShowAll) 1 else 0))
            // When products is null the key is left out; when no product is selected, an empty
            // array is sent.
            if (portfolioFamily.products != null) {

                val productPrimary = portfolioFamily.products!!
                        .filter {
                            it.isSelected
                        }
                jsonObject.add("products", context.serialize(productPrimary))
            }
            return jsonObject
        }
    }

    internal class PortfolioFamilyProductSerializer : JsonSerializer<ProductPrimary> {
        override fun serialize(productPrimary: ProductPrimary, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {

            val jsonObject = JsonObject()

            jsonObject.add("product_primary_id", context.serialize(productPrimary.productPrimaryId))
            jsonObject.add("family_id", context.serialize(productPrimary.familyId))
            jsonObject.add("relation_type", context.serialize(productPrimary.relationType))
            jsonObject.add("relation_name", context.serialize(productPrimary.relationName))
            // Only related products whose isSelected is true are written, so a product with none
            // gives an empty array.
            jsonObject.add("related",
                    context.serialize(productPrimary.relatedProducts.filter{ it.isSelected }))

            return jsonObject
        }
    }

    /**
     * It is an inner class, so it needs an outer instance; parsePortfoliosFamily creates a
     * throwaway PortfolioFamily() just to build it.
     */
    internal open inner class PortfolioFamilyInstanceCreator(private val typeFamily: Int) : InstanceCreator<PortfolioFamily> {

        override fun createInstance(type: Type): PortfolioFamily {
            // The one-argument constructor sets only the type; the other fields keep the primary
            // constructor's defaults until Gson overwrites them.
            return PortfolioFamily(typeFamily)
        }
    }

    companion object {

        const val TYPE_NONE = -1
        const val TYPE_DEFAULT = 0
        const val TYPE_MAIN = 1
        const val TYPE_ADDITIONAL = 2
        const val TYPE_CORPORATE = 3

        const val PORTFOLIO_FAMILY_ID = "portfolio_family_id"
        const val SHOW_ALL = "show_all"
        const val HIDDEN = "hidden"

        const val SORT_DEFAULT = 0
        const val SORT_A_Z = 1
        const val SORT_Z_A = 2

        /**
         * The TypeToken keeps the List<PortfolioFamily> element type that erasure would otherwise
         * drop. The input is checked as a JSON array before parsing. Int::class.javaObjectType
         * registers the adapter for boxed Integer and Int::class.java for primitive int, so both
         * kinds of field use it.
         */
        fun parsePortfoliosFamily(json: String, typeFamily: Int): List<PortfolioFamily> {
            val tk = object : TypeToken<List<PortfolioFamily>>() {}.type

            return GsonBuilder()
                    .registerTypeAdapter(Int::class.javaObjectType, IntegerTypeAdapter())
                    .registerTypeAdapter(Int::class.java, IntegerTypeAdapter())
                    .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                    .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                    .registerTypeAdapter(String::class.java, StringTypeAdapter())
                    .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                    .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                    .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                    .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                    .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
                    .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
                    .registerTypeAdapter(PortfolioFamily::class.java, PortfolioFamily().PortfolioFamilyInstanceCreator(typeFamily))
                    .create()
                    .fromJson(GsonParser.validateJsonString(json, GsonParser.JSON_LIST_TYPE_ARRAY), tk)
        }
    }
}

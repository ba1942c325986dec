/*
 * Carries two ranked lists for a portfolio, products under top_products and documents under
 * top_files, and builds them from a JSON object string in parse. The string goes through
 * GsonParser.validateJsonString first. A Gson with the project's adapters for String, Int, Double,
 * Boolean, Long and Float then reads it into this class.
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
import com.google.gson.annotations.SerializedName

/**
 * Both lists default to empty ArrayLists, so a key missing from the JSON leaves an empty list
 * rather than null.
 */
class PortfolioTrackingInfo(
    @SerializedName(TOP_PRODUCTS)
    val products: List<ProductPrimary> = ArrayList(),

    @SerializedName(TOP_FILES)
    val documents: List<BrasaRexDocument> = ArrayList(),

) : BrasaRexObject() {

    companion object {

        /**
         * These public constants serve both as the JSON keys of the two fields and as names other
         * code can use.
         */
        const val TOP_PRODUCTS = "top_products"
        const val TOP_FILES = "top_files"

        /**
         * Returns whatever Gson builds from the checked text; no further checks follow.
         */
        fun parse(json: String): PortfolioTrackingInfo {
            val text = GsonParser.validateJsonString(
                json, GsonParser.JSON_OBJECT_TYPE
                                                    )
            // One Gson instance parses the whole tree, so these primitive adapters also apply to
            // fields inside each ProductPrimary and BrasaRexDocument in the lists.
            val portfolioTrackingInfo: PortfolioTrackingInfo = GsonBuilder().registerTypeAdapter(String::class.java, StringTypeAdapter())
                .registerTypeAdapter(Int::class.java, IntegerTypeAdapter())
                .registerTypeAdapter(Int::class.java, IntegerTypeAdapter())
                .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter()).
                registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
                .registerTypeAdapter(Float::class.java, FloatTypeAdapter()).create()
                .fromJson(text, PortfolioTrackingInfo::class.java)
            return portfolioTrackingInfo
        }
    }
}

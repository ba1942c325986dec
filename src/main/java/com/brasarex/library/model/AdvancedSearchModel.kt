/*
 * Holds the result of an advanced search: a list of documents and a mutable list of primary
 * products. The result is built only from a JSON object string through parseAdvancedSearchModel.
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

/**
 * The defaults give the class a no-argument constructor, so an absent "files" or "products" key
 * leaves an empty list.
 */
class AdvancedSearchModel(
        val files: List<BrasaRexDocument> = emptyList(),
        var products: MutableList<ProductPrimary> = arrayListOf()
) : BrasaRexObject() {

    companion object {

        const val LOG_TAG = "AdvancedSearchModel"
        /**
         * Runs the string through GsonParser's object-type validation before parsing. It then
         * builds a Gson with one custom adapter per scalar type, which handles how those values
         * are read from the JSON. In Kotlin, Int::class.java and the like name the primitive JVM
         * types, so only primitive fields get these adapters; boxed Integer or Long fields use
         * Gson's defaults.
         */
        fun parseAdvancedSearchModel(json: String): AdvancedSearchModel {
            val validatedJson = GsonParser.validateJsonString(json, GsonParser.JSON_OBJECT_TYPE)
            val gson = GsonBuilder()
                    .registerTypeAdapter(String::class.java, StringTypeAdapter())
                    .registerTypeAdapter(Int::class.java, IntegerTypeAdapter())
                    .registerTypeAdapter(Int::class.java, IntegerTypeAdapter())
                    .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                    .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                    .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                    .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                    .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                    .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                    .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
                    .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
                    .create()
            return gson.fromJson(validatedJson, AdvancedSearchModel::class.java)
        }
    }

}

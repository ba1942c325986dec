/*
 * Warehouse maps a JSON warehouse record into a BrasaRexObject and offers two helpers: one parses
 * a JSON array of warehouses and one tests whether a warehouse module is enabled. Parsing first
 * passes the text through GsonParser.validateJsonString with the array list type. It then
 * deserializes the result with a Gson instance whose Long, String, Boolean and Int adapters
 * replace Gson's defaults.
 */
package com.brasarex.library.model

import com.brasarex.library.controller.MyActivity
import com.brasarex.library.utils.BooleanTypeAdapter
import com.brasarex.library.utils.GsonParser
import com.brasarex.library.utils.IntegerTypeAdapter
import com.brasarex.library.utils.LongTypeAdapter
import com.brasarex.library.utils.StringTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class Warehouse(
        @SerializedName("warehouse_id")
        val id: Long = 0,
        var selected: Boolean = false,
        @SerializedName("serie_id")
        var serieId: Int = 0,
        @SerializedName("name")
        var warehouseName: String = "") : BrasaRexObject() {

    companion object {
        /**
         * Return warehouses parsed
         * @param json String
         * @return MutableList<Warehouse>?
         */
        fun parseWarehouses(json: String): MutableList<Warehouse>? {
            // Normalises the input before Gson sees it; what happens to malformed text is decided
            // inside GsonParser.
            val validJson = GsonParser.validateJsonString(json, GsonParser.JSON_LIST_TYPE_ARRAY)
            // The anonymous TypeToken keeps the List<Warehouse> generic type at runtime, so Gson
            // builds Warehouse elements rather than maps.
            val listType = object :TypeToken<List<Warehouse>>() {}.type
            // Boxed and primitive classes are both registered because Kotlin number and boolean
            // fields may compile to either. A new Gson is built on every call.
            return GsonBuilder()
                    .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                    .registerTypeAdapter(Long::class.javaPrimitiveType, LongTypeAdapter())
                    .registerTypeAdapter(String::class.java, StringTypeAdapter())
                    .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                    .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter())
                    .registerTypeAdapter(Int::class.javaObjectType, IntegerTypeAdapter())
                    .registerTypeAdapter(Int::class.javaPrimitiveType, IntegerTypeAdapter())
                    .create()
                    .fromJson(validJson, listType)
        }

        /**
         * Check if the module MULTIWAREHOUSE or USER_WAREHOUSES is enabled
         * @param myActivity MyActivity
         * @return Boolean
         */
        fun hasModuleMultiOrUserWarehouses(myActivity: MyActivity): Boolean {
            return myActivity.hasModule("MULTIWAREHOUSE") || myActivity.hasModule("USER_WAREHOUSES")
        }
    }

    override fun getCpObjectId(): Long {
        return id
    }

    override fun getName(): String {
        return warehouseName
    }
}

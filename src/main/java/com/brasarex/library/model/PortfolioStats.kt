/*
 * Describes usage statistics for one portfolio: entry counts, the share of accessed entities, and
 * the first and last entry dates with their day offsets. parse turns a JSON object string into an
 * instance through a Gson set up with the project's primitive type adapters. isEmpty lets callers
 * tell a result with no data from a filled one.
 */
package com.brasarex.library.model

import com.brasarex.library.utils.BooleanTypeAdapter
import com.brasarex.library.utils.FloatTypeAdapter
import com.brasarex.library.utils.GsonParser
import com.brasarex.library.utils.IntegerTypeAdapter
import com.brasarex.library.utils.LongTypeAdapter
import com.brasarex.library.utils.StringTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

class PortfolioStats(
    @SerializedName("total_entries")
    val totalEntries: Int = 0,

    @SerializedName("accessed_entities")
    val accessedEntities: Int = 0,

    @SerializedName("accessed_entities_percentual")
    val accessedEntitiesPercentual: Float = 0.0f,

    @SerializedName("first_entry_date")
    val firstEntryDate: Long = 0L,

    @SerializedName("first_entry_days_from")
    val firstEntryDaysFrom: Int = 0,

    @SerializedName("last_entry_date")
    val lastEntryDate: Long = 0L,

    @SerializedName("last_entry_days_from")
    val lastEntryDaysFrom: Int = 0,
) : BrasaRexObject() {


    /**
     * True only when every field still holds its default, which is what a parsed object with none
     * of these keys yields, because the all-default constructor gives Gson zeros to keep.
     */
    fun isEmpty(): Boolean =
        totalEntries == 0 && accessedEntities == 0 && accessedEntitiesPercentual == 0.0f &&
                firstEntryDate == 0L && firstEntryDaysFrom == 0 && lastEntryDate == 0L && lastEntryDaysFrom == 0

    companion object {

        fun parse(json: String): PortfolioStats {
            // The input goes through GsonParser.validateJsonString with the object type before
            // Gson reads it, and each registered adapter takes over parsing of fields of its type.
            val text = GsonParser.validateJsonString(
                json, GsonParser.JSON_OBJECT_TYPE
                                                    )
            val portfolioStats: PortfolioStats = GsonBuilder().registerTypeAdapter(String::class.java, StringTypeAdapter())
                .registerTypeAdapter(Int::class.java, IntegerTypeAdapter())
                .registerTypeAdapter(Int::class.java, IntegerTypeAdapter()).registerTypeAdapter(Long::class.java, LongTypeAdapter())
                .registerTypeAdapter(Long::class.java, LongTypeAdapter()).registerTypeAdapter(Float::class.java, FloatTypeAdapter())
                .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
                .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter())
                .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter()).create()
                .fromJson(text, PortfolioStats::class.java)
            return portfolioStats
        }
    }
}

/*
 * Keeps the search, ordering, client and flag settings of a portfolio list and turns them into
 * request JSON text in toJsonString. By default it sorts by update date, descending, with the
 * private and active flags on.
 */
package com.brasarex.library.model

import android.content.Context

import com.brasarex.library.utils.LogCp

import org.json.JSONException
import org.json.JSONObject

class PortfoliosFilter(
    var searchValue: String = "",
    var orderBy: String = LIST_ORDER_BY_DATE_UPDATE,
    var sort: String = ORDER_DESC,
    var client: ClientObject = ClientObject(),
    var isPrivate: Boolean = true,
    var isActive: Boolean = true,
) : Filter {


    /**
     * A null client is replaced by a new ClientObject, so client is never null.
     */
    constructor(client: ClientObject?) : this(
        "",
        LIST_ORDER_BY_DATE_UPDATE,
        ORDER_DESC,
        client ?: ClientObject()
                                             )

    override fun toJsonString(): String {
        val json = JSONObject()
        try {
            json.put(SEARCH, searchValue)
            json.put(SORT, sort)
            json.put(ORDER_BY, orderBy)

            // client_id is added only when the client's cpObjectId is non-zero, and the value
            // written is client.id.
            if (client.cpObjectId != 0L) {
                json.put(CLIENT_ID, client.id)
            }
            // Booleans go out as 1 or 0: isPrivate true and isActive false give private 1 and
            // active 0.
            json.put(PRIVATE, if (isPrivate) 1 else 0)
            json.put(ACTIVE, if (isActive) 1 else 0)
        } catch (e: JSONException) {
            LogCp.e(LOG_TAG, "Error creating PortfoliosFilter JSON", e)
            // On a JSON error the caller gets an empty string instead of an exception.
            return ""
        }
        LogCp.d(LOG_TAG, "JSON String filter: $json")

        return json.toString()
    }

    override fun copy(context: Context): Filter = PortfoliosFilter(ClientObject())

    companion object {

        const val LIST_ORDER_BY_NAME = "name"
        const val LIST_ORDER_BY_DESCRIPTION = "description"
        const val LIST_ORDER_BY_DATE = "date"
        const val LIST_ORDER_BY_LANGUAGE = "language"

        const val LIST_ORDER_BY_DATE_UPDATE = "date_update"

        const val ORDER_ASC = "ASC"
        const val ORDER_DESC = "DESC"
        private const val LOG_TAG = "PortfoliosFilter"
        private const val SEARCH = "search"
        private const val SORT = "sort"
        private const val ORDER_BY = "order"
        private const val CLIENT_ID = "client_id"
        private const val PRIVATE = "private"
        private const val ACTIVE = "active"
    }
}

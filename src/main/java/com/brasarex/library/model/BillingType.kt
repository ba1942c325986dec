/*
 * Billing type as read by Gson, with integer codes for client, distributor and other types.
 */
package com.brasarex.library.model

import com.google.gson.annotations.SerializedName

class BillingType : BrasaRexObject() {

    @SerializedName("billing_type_id")
    var id: Long = 0
        /**
         * The setter is private, so only Gson's reflection can set the id.
         */
        private set

    var selected: Boolean = false
    var displayName: String = ""

    @SerializedName("name")
    var billingTypeName: String = ""

    /**
     * Returns displayName, not the JSON "name" held in billingTypeName; displayName stays empty
     * unless code sets it.
     */
    override fun getName(): String {
        return displayName
    }

    override fun getCpObjectId(): Long { return id }

    companion object {
        const val TYPE_CLIENT : Int = 1
        const val TYPE_DISTRIBUTOR : Int = 2
        const val TYPE_OTHERS : Int = 3
    }
}

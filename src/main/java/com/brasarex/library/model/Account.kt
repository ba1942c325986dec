/*
 * Account as mapped by Gson, exposing its id, token and name through BrasaRexObject's overrides.
 * Because every constructor parameter has a default, Kotlin generates a no-argument constructor,
 * so keys missing from the JSON keep these defaults.
 */
package com.brasarex.library.model

import com.google.gson.annotations.SerializedName

/**
 * description has no SerializedName, so it binds to the JSON key "description" by field name.
 */
class Account(
        @SerializedName("account_id")
        val accountId: Long = 0,
        @SerializedName("token")
        val accountToken: String = "",
        @SerializedName("name")
        val accountName: String = "",
        val description: String ="",
        @SerializedName("is_default")
        val isDefault: Boolean = false,
        @SerializedName("selected")
        var isSelected: Boolean = false

) : BrasaRexObject() {

    override fun getCpObjectId(): Long {
        return accountId
    }

    override fun getToken(): String {
        return accountToken
    }

    override fun getName(): String {
        return accountName
    }
}

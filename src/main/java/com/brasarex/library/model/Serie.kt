/*
 * Serie maps a JSON series record into a BrasaRexObject, exposing serieId, accountToken and
 * serieName through the base class overrides. isSelected is the only field that can change after
 * construction.
 */
package com.brasarex.library.model

import com.google.gson.annotations.SerializedName

class Serie constructor(
        @SerializedName("serie_id")
        val serieId: Long = 0,
        @SerializedName("token")
        val accountToken: String = "",
        @SerializedName("name")
        val serieName: String = "",
        val description: String = "",
        @SerializedName("is_default")
        val isDefault: Boolean = false,
        @SerializedName("selected")
        var isSelected: Boolean = false,
        @SerializedName("restrictive")
        val isRestrictive: Boolean = false): BrasaRexObject() {

    /**
     * Builds a series from a name alone, so serieId stays 0 and isNotEmpty returns false.
     */
    constructor(name:String):this(serieName = name)

    override fun getCpObjectId(): Long {
        return serieId
    }

    override fun getToken(): String {
        return accountToken
    }

    override fun getName(): String {
        return serieName
    }

    fun isNotEmpty(): Boolean {
        return serieId != 0L
    }
}

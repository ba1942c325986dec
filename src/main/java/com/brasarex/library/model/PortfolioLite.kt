/*
 * Holds a portfolio's id, name, active flag and visited-contents text, read by Gson from
 * snake_case keys. It answers permission checks by comparing ownerId from BrasaRexObject with the
 * caller's user id.
 */
package com.brasarex.library.model

import com.brasarex.library.controller.MyActivity
import com.google.gson.annotations.SerializedName

open class PortfolioLite(
    @SerializedName("portfolio_id")
    var id: Long = 0,

    @SerializedName("name")
    var portfolioName: String = "",
    var active: Boolean = true,

    @SerializedName("visited_contents")
    var visitedContents: String = ""
      ) : BrasaRexObject() {

    constructor(id: Long) : this() {
        this.id = id
    }

    fun canBeInactivated(userId: Int): Boolean = ownerId == userId

    override fun canBeEdited(userId: Int): Boolean = ownerId == userId

    override fun canBeDeleted(myActivity: MyActivity): Boolean = ownerId == myActivity.userID

    override fun getCpObjectId(): Long {
        return id
    }

    /**
     * Copies only the four fields declared here and reads nothing from the BrasaRexObject part of
     * toCopy.
     */
    constructor(toCopy: PortfolioLite) : this() {
        this.id = toCopy.id
        this.portfolioName = toCopy.portfolioName
        this.active = toCopy.active
        this.visitedContents = toCopy.visitedContents
    }

    override fun getName(): String {
        return portfolioName
    }

    override fun setName(name: String) {
        this.portfolioName = name
    }

    /**
     * Copying is allowed for any caller, unlike edit, delete and inactivation, which need the
     * owner.
     */
    override fun canBeCopied(myActivity: MyActivity): Boolean {
        return true
    }
}

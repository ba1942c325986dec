/*
 * Stock maps a JSON stock record into a BrasaRexObject, reporting stockId as its object id and
 * nameStock as its name. Only selected is mutable, and warehouseId defaults to 0 when a Kotlin
 * caller omits it.
 */
package com.brasarex.library.model

import com.google.gson.annotations.SerializedName

data class Stock (
        @SerializedName("available_at")
        val availableAt: Int,
        @SerializedName("name")
        val nameStock: String,
        @SerializedName("product_id")
        val productId : Int,
        val quantity: Float,
        var selected: Boolean,
        @SerializedName("stock_id")
        val stockId: Long,
        @SerializedName("warehouse_id")
        val warehouseId: Long = 0): BrasaRexObject() {

    override fun getCpObjectId(): Long {
        return stockId
    }

    override fun getName(): String {
        return nameStock
    }

}

/*
 * Models a product section with an id, token, name and selected flag. Gson reads it from
 * product_section_id or id, and its own serializer writes it back in a shorter form.
 */
package com.brasarex.library.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName

import java.lang.reflect.Type

class ProductSection(
    // The older "id" key is accepted as well
    @SerializedName(value = "product_section_id", alternate = ["id"])
    var id: Int = 0,

    var productSectionToken: String = "",
    var productSectionName: String = "",
    var isSelected: Boolean = true,
      ) :
    BrasaRexObject() {

    override fun getToken(): String {
        return productSectionToken
    }

    override fun getName(): String {
        return productSectionName
    }

    override fun setName(name: String) {
        this.productSectionName = name
    }

    // GSON serializer writing only id, name and the selected flag
    class ProductSectionSerializer : JsonSerializer<ProductSection> {

        /**
         * Writes the keys id, name and selected in place of the field names, so the output never
         * uses the product_section_id key. It acts only once registered with a GsonBuilder.
         */
        override fun serialize(
            productSection: ProductSection, typeOfSrc: Type, context:
            JsonSerializationContext
                              ): JsonElement {
            val jsonObject = JsonObject()
            jsonObject.add("id", context.serialize(productSection.id))
            jsonObject.add("name", context.serialize(productSection.getName()))
            // isSelected is sent as a number, so a selected section gives "selected": 1.
            jsonObject.add(
                "selected", context.serialize(
                                                if (productSection.isSelected) 1 else 0
                                             )
                          )
            return jsonObject
        }
    }

    companion object {

        const val PRODUCT_SECTION_ID = "product_section_id"
    }
}

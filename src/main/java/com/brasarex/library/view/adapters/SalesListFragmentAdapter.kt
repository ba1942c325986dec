/*
 * Binds a list of sales rows to a swipe-capable RecyclerView. Each row gets an alternating
 * background, a circle with text derived from the name, the name itself, a total formatted for the
 * constructor's displayUnit, and a type label. Colours are resolved once when the adapter is
 * built: resource defaults are replaced by the skin's module profile colour whenever that is set.
 * Each ViewHolder styles itself once when it is created, so binding only sets text and the row
 * background.
 */
package com.brasarex.library.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.CommercialDataConfigurations
import com.brasarex.library.model.SalesDataRow
import com.brasarex.library.utils.AppUtils
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

class SalesListFragmentAdapter(
  private val myActivity: MyActivity, private var salesList: List<SalesDataRow>, private val displayUnit: Int) :
  RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
  
  private val backgroundColor1: Int = ContextCompat.getColor(myActivity, R.color.white)
  /**
   * This is a var because init may replace it with the skin colour.
   */
  private var backgroundColor2: Int = ContextCompat.getColor(myActivity, R.color.client_main_color_alpha3)
  private var profileColor: Int = ContextCompat.getColor(myActivity, R.color.client_main_color)
  
  init {
    // When the skin defines a colour, the odd-row background becomes that colour at alpha factor
    // 0.1 and profileColor becomes its plain value. The even-row colour stays white either way.
    if (myActivity.xmlSkin.moduleProfileColor.isNotEmpty()) {
      backgroundColor2 = AppUtils.getColorWithAlphaFactor(myActivity.xmlSkin.moduleProfileColor, 0.1f)
      profileColor = AppUtils.getColor(myActivity.xmlSkin.moduleProfileColor)
    }
  }
  
  /// Elements
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val v: View = LayoutInflater.from(parent.context).inflate(R.layout.sales_list_fragment_row, parent, false)
    return ViewHolder(v)
  }
  
  override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
    val holder = viewHolder as ViewHolder
    
    // Even positions (0, 2, 4…) use backgroundColor1 and odd ones use backgroundColor2. Both
    // branches set a colour because a recycled row keeps whatever background it was last given.
    if (position % 2 == 0) {
      holder.itemView.setBackgroundColor(backgroundColor1)
    } else {
      holder.itemView.setBackgroundColor(backgroundColor2)
    }
    
    val rowData: SalesDataRow = salesList[position]
    
    holder.circleText.text = AppUtils.getCircleText(rowData.name)
    // A blank name shows "-", while the circle text is still computed from the raw name.
    holder.name.text = if (rowData.name.isNotBlank()) rowData.name else "-"
    // The total is built from three parts: the left symbol, the price formatted by
    // AppUtils.toStringPrice, and the right symbol. The right symbol also depends on the items
    // display unit read from CommercialDataConfigurations.
    holder.total.text = StringBuilder(rowData.getSymbolLeft(displayUnit))
      .append(AppUtils.toStringPrice(myActivity, rowData.getTotal(displayUnit)))
      .append(rowData.getSymbolRight(displayUnit, CommercialDataConfigurations.getItemsDisplayUnit(myActivity)))
    holder.typeName.text = rowData.getTypeIdName(myActivity)
  }
  
  override fun getItemCount(): Int {
    return salesList.size
  }
  
  override fun getSwipeLayoutResourceId(position: Int): Int {
    return 0
  }
  
  /// ViewHolder
  inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    var circleText: TextView = v.findViewById(R.id.circleText)
    var name: TextView = v.findViewById(R.id.name)
    var total: TextView = v.findViewById(R.id.total)
    var typeName: TextView = v.findViewById(R.id.typeName)
    
    init {
      // Styling runs once per holder, not per bind. It reads the outer adapter's profileColor,
      // which the adapter's init has already settled before any holder exists.
      setStyleFromXmlSkin(this)
    }
    
    // SKIN
    private fun setStyleFromXmlSkin(holder: SalesListFragmentAdapter.ViewHolder) {
      myActivity.setProfileColor(holder.name)
      
      holder.circleText.background = myActivity.createOvalDrawable(profileColor, profileColor, 0)
      
      myActivity.setProfileFontFamily(holder.circleText, "fonts/sf-ui-display-regular-webfont.ttf")
      myActivity.setProfileFontFamily(holder.name, "fonts/sf-ui-display-regular-webfont.ttf")
      myActivity.setProfileFontFamily(holder.total, "fonts/sf-ui-display-regular-webfont.ttf")
      myActivity.setProfileFontFamily(holder.typeName, "fonts/sf-ui-display-regular-webfont.ttf")
    }
  }
}

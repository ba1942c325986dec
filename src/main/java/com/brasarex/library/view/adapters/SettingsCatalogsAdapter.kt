/*
 * Lists catalogs on a settings screen, showing each one's name, optional version, language and
 * image, plus send, refresh and selection controls. The profile colour is resolved once in init,
 * from the skin if it sets one and from strong_cyan otherwise. onCreateViewHolder applies all
 * styling and state-list drawables once per holder. onBindViewHolder then only sets content,
 * visibility and click handlers. Updating and switching catalogs are delegated to the caller's
 * SettingsCatalogsAdapterListener, while sending is handled by the Catalog itself.
 */
package com.brasarex.library.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.brasarex.library.R
import com.brasarex.library.controller.MyActivity
import com.brasarex.library.model.Catalog
import com.brasarex.library.parsersXML.XMLSkin
import com.brasarex.library.utils.AppUtils
import com.brasarex.library.utils.GlideApp

class SettingsCatalogsAdapter(
  private val myActivity: MyActivity, xmlSkin: XMLSkin,
  private val listElements: List<Catalog>,
  private val listener: SettingsCatalogsAdapterListener) : RecyclerView.Adapter<SettingsCatalogsAdapter.ViewHolder>() {
  
  private val LOG_TAG = "SettingsCatalogsAdapter"
  private val profileColor: Int
  
  init {
    profileColor =
      if (xmlSkin.moduleProfileColor.isNotEmpty()) AppUtils.getColor(xmlSkin.moduleProfileColor)
      else ContextCompat.getColor(myActivity, R.color.strong_cyan)
  }
  
  /// Elements
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_catalog_item, parent, false)
    val holder = ViewHolder(view)
    // Styling happens here rather than in onBindViewHolder, so recycled holders are not repainted
    // on every bind.
    setStyleFromXmlSkin(holder)
    return holder
  }
  
  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val catalog = listElements[position]
    
    holder.name.text = catalog.name
    // A version of 0 hides the version line. Otherwise the label and number are joined by a space,
    // so version 3 shows the label followed by " 3".
    if (catalog.version != 0) {
      holder.version.visibility = View.VISIBLE
      holder.version.text = myActivity.resources.getString(R.string.settings_catalog_version) + " " + catalog.version.toString()
    } else {
      holder.version.visibility = View.GONE
    }
    
    holder.language.text = catalog.language.name
    
    // If the image fails to load, the no_photo drawable is shown instead.
    GlideApp.with(myActivity as FragmentActivity).load(myActivity.getPhotoMedium(
      catalog.imageLocal)).error(R.drawable.no_photo).into(holder.image)
    
    // The row click is first reset to a no-op so that a recycled holder drops the previous
    // catalog's handler. The branches below may then override it. A selected, not-updated catalog
    // updates on click, an unselected one changes on click, and a selected, updated one does
    // nothing.
    holder.itemView.setOnClickListener { }
    
    // Refresh appears only for the selected catalog when it is not updated. An unselected catalog
    // never reaches this branch, so its click is set by the next block.
    if (!catalog.isUpdated && catalog.isSelected) {
      holder.refresh.visibility = View.VISIBLE
      holder.refresh.setOnClickListener { listener.updateCatalog(catalog) }
      holder.itemView.setOnClickListener { listener.updateCatalog(catalog) }
    } else {
      holder.refresh.visibility = View.GONE
    }
    
    if (!catalog.isSelected) {
      holder.itemView.setOnClickListener {
        listener.changeCatalog(catalog)
      }
    }
    
    // These flags pick which drawable the state lists built in setActionButtonsSkin and
    // setSelectedFrameStyle display.
    holder.selected.isSelected = catalog.isSelected
    holder.selectedFrame.isSelected = catalog.isSelected
    
    // Send
    if (catalog.showSend(myActivity)) {
      holder.send.visibility = View.VISIBLE
      holder.send.setOnClickListener { catalog.send(myActivity) }
    } else {
      holder.send.visibility = View.GONE
    }
  }
  
  override fun getItemCount(): Int {
    return listElements.size
  }
  
  /// ViewHolder
  class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.name)
    val version: TextView = view.findViewById(R.id.version)
    val language: TextView = view.findViewById(R.id.language)
    val image: ImageView = view.findViewById(R.id.catalogImage)
    /**
     * The view is looked up as an ImageButton but exposed as an ImageView, which is the type
     * paintStateListDrawable receives.
     */
    val send: ImageView = view.findViewById<ImageButton>(R.id.sendCatalog)
    val selected: ImageView = view.findViewById(R.id.selected)
    val selectedFrame: FrameLayout = view.findViewById(R.id.selectedFrame)
    val refresh: ImageButton = view.findViewById(R.id.refreshImage)
  }
  
  // SKIN
  private fun setStyleFromXmlSkin(viewHolder: ViewHolder) {
    // This cast requires the root of settings_catalog_item to be a ViewGroup.
    myActivity.setTextViewStyles(viewHolder.itemView as ViewGroup, 0)
    myActivity.setProfileColor(viewHolder.itemView.findViewById(R.id.name))
    
    setActionButtonsSkin(viewHolder)
    setSelectedFrameStyle(viewHolder.selectedFrame)
  }
  
  private fun setActionButtonsSkin(viewHolder: ViewHolder) {
    val actionLayout: LinearLayout = viewHolder.itemView.findViewById(R.id.actionsLayout)
    actionLayout.setBackgroundColor(profileColor)
    
    // Send
    val d1 = AppCompatResources.getDrawable(myActivity, R.drawable.ic_product_send_press)
    val d2 = AppCompatResources.getDrawable(myActivity, R.drawable.ic_product_send_press)
    val d3 = AppCompatResources.getDrawable(myActivity, R.drawable.ic_product_send_normal)
    val c1 = ContextCompat.getColor(myActivity, R.color.white)
    val c2 = ContextCompat.getColor(myActivity, R.color.white)
    val c3 = ContextCompat.getColor(myActivity, R.color.white)
    // The first two slots get the pressed send icon and the third gets the normal icon, all tinted
    // white.
    myActivity.paintStateListDrawable(
      viewHolder.send, d1, d2, d3, c1, c2, c3)
    
    // Refresh
    val r1 = AppCompatResources.getDrawable(myActivity, R.drawable.ic_settings_catalog_update)
    val r2 = AppCompatResources.getDrawable(myActivity, R.drawable.ic_settings_catalog_update)
    val r3 = AppCompatResources.getDrawable(myActivity, R.drawable.ic_settings_catalog_update)
    val rc1 = ContextCompat.getColor(myActivity, R.color.white)
    val rc2 = ContextCompat.getColor(myActivity, R.color.white)
    val rc3 = ContextCompat.getColor(myActivity, R.color.white)
    myActivity.paintStateListDrawable(viewHolder.refresh as ImageView, r1, r2, r3, rc1, rc2, rc3)
    
    // Selected
    val s1 = AppCompatResources.getDrawable(myActivity, R.drawable.ic_settings_catalog_selected)
    val s2 = AppCompatResources.getDrawable(myActivity, R.drawable.ic_settings_catalog_selected)
    val s3 = AppCompatResources.getDrawable(myActivity, R.drawable.ic_families_filter_unselected)
    // The first two slots use the selected icon and the third uses the unselected filter icon, all
    // tinted with profileColor. Which one shows follows holder.selected.isSelected from
    // onBindViewHolder.
    myActivity.paintStateListDrawable(viewHolder.selected, s1, s2, s3, profileColor, profileColor, profileColor)
  }
  
  private fun setSelectedFrameStyle(selectedFrame: FrameLayout) {
    // panDrawable1 pairs a transparent colour with profileColor, while panDrawable2 is transparent
    // in both colours. Both use the selected_catalog_frame_width dimension.
    val panDrawable1 = myActivity.createRectDrawable(ContextCompat.getColor(
      myActivity, android.R.color.transparent),
      profileColor, R.dimen.selected_catalog_frame_width)
    val panDrawable2 = myActivity.createRectDrawable(ContextCompat.getColor(
      myActivity, android.R.color.transparent),
      ContextCompat.getColor(myActivity, android.R.color.transparent),
      R.dimen.selected_catalog_frame_width)
    // The four state slots alternate the two drawables. setStateListDrawable decides which slot
    // matches the frame's isSelected value set during binding.
    selectedFrame.background = myActivity.setStateListDrawable(
      panDrawable1, panDrawable2, panDrawable1, panDrawable2)
  }
  
  /// Listeners
  interface SettingsCatalogsAdapterListener {
    /**
     * This is called from the refresh button or a row click, only for a selected catalog that is
     * not updated.
     */
    fun updateCatalog(catalog: Catalog)
    
    /**
     * This is called from a row click on a catalog that is not selected.
     */
    fun changeCatalog(catalog: Catalog)
  }
}

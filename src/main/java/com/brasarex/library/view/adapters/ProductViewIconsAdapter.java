/*
 * Shows a list of document icons that cannot be clicked, each row with an image loaded from local
 * storage plus an optional name and description styled from a product skin. Rows come from a map
 * keyed by position rather than from ArrayAdapter's own list. For that reason getCount and getItem
 * are overridden to read the map, and getView looks each row up by its position.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.utils.LogCp;

import java.util.Map;

public class ProductViewIconsAdapter extends ArrayAdapter<BrasaRexDocument> {

	private static final String LOG_TAG = "ProductViewIconsAdapter";
	private final MyActivity myActivity;
	/**
	 * Keys must run from 0 to size minus 1, because getCount reports the map size and getView
	 * looks rows up by position; a missing key yields a null item, and getView then throws on
	 * item.getPath().
	 */
	private final Map<Integer, BrasaRexDocument> datos;
	private String pathToCode;
	private XMLProductSkin productSkin;

	public ProductViewIconsAdapter(MyActivity myActivity, Map<Integer, BrasaRexDocument> datos, XMLProductSkin productViewIconsDescription, String pathToCode) {
		// No list is handed to the superclass, so all data access goes through datos.
		super(myActivity, R.layout.product_view_icons_row_layout);
		this.myActivity = myActivity;
		this.datos = datos;
		this.productSkin = productViewIconsDescription;
		this.pathToCode = pathToCode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, and convertView is not reused.
		ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.product_view_icons_row_layout, parent, false);
		
		BrasaRexDocument item = datos.get(position);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

        Bitmap bitmap = null;
        try {
        	// The file path is the activity's files path, then pathToCode, then the document's
        	// path, concatenated exactly as given with no separator added between them.
        	bitmap = MediaStore.Images.Media.getBitmap(myActivity.getContentResolver(), Uri.parse("file://" + myActivity.getFilesPath() + this.pathToCode + item.getPath()));
        } catch (Exception e) {
        	// Any failure, such as a missing or unreadable file, is logged and leaves bitmap null,
        	// so the row shows no image instead of failing.
        	LogCp.e(LOG_TAG, e.getMessage(), e);
        }
        imageView.setImageBitmap(bitmap);
		
		TextView iconName = (TextView) rowView.findViewById(R.id.iconName);
		// getName and getDescription must not return null; an empty value hides its TextView with
		// GONE so it takes no space.
		if (!item.getName().isEmpty()) {
			iconName.setVisibility(View.VISIBLE);
			iconName.setText(item.getName());
		} else {
			iconName.setVisibility(View.GONE);
		}
		
		TextView iconDescription = (TextView) rowView.findViewById(R.id.iconDescription);
		if (!item.getDescription().isEmpty()) {
			iconDescription.setVisibility(View.VISIBLE);
			iconDescription.setText(item.getDescription());
		} else {
			iconDescription.setVisibility(View.GONE);
		}

		// Text color and font are applied only when the skin gives a non-null, non-empty value;
		// without a skin the rows keep the layout's styles and a warning is logged.
		if(this.productSkin != null){
			if(this.productSkin.getDefaultTextColor() != null && !this.productSkin.getDefaultTextColor().equals("")){
				myActivity.pintarRgbaText(iconName, this.productSkin.getDefaultTextColor());
				myActivity.pintarRgbaText(iconDescription, this.productSkin.getDefaultTextColor());
			}
			if(this.productSkin.getDefaultTextFontFamily() != null && !this.productSkin.getDefaultTextFontFamily().equals("")){
				myActivity.canviarFont(iconName, this.productSkin.getDefaultTextFontFamily());
				myActivity.canviarFont(iconDescription, this.productSkin.getDefaultTextFontFamily());
			}
		}else{
			LogCp.w(LOG_TAG, "No style for icon description");
		}
		return rowView;
	}

	@Override
	public int getCount() {
		return datos.size();
	}
	
	@Override
	public BrasaRexDocument getItem(int position) {
		return datos.get(position);
	}

	@Override
	public boolean isEnabled(int position){
		// Every row reports itself as disabled, so no row can be clicked or selected.
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}

/*
 * Builds read-only rows for a list of prices in an ArrayAdapter. The base adapter is created
 * without data, so getCount and getItem read the prices list given to the constructor and cast
 * each element to Price. getView inflates a fresh row on each call. It shows the photo or an
 * empty-photo background, the reference, the price name, the base price and discount when they
 * differ from their defaults, and the current value in euros, and hides every other field in the
 * layout. isEnabled returns false for every position, so no row can be selected.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Price;

import java.util.List;

public class PriceListAdapter extends ArrayAdapter<Price>
{
	private final MyActivity myActivity;
	private List<Object> prices;

	public PriceListAdapter(MyActivity myActivity, final List<Object> prices)
	{
		// The two-argument ArrayAdapter constructor starts with an empty internal list, so the
		// data lives only in prices.
		super(myActivity, R.layout.price_list_row);
		this.myActivity = myActivity;
		this.prices = prices;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView;
		final Price price;
		LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rowView = inflater.inflate(R.layout.price_list_row, parent, false);
		price = (Price) prices.get(position);

		ImageView pricePhotoImageView = rowView.findViewById(R.id.pricePhotoImageView);

		// The photo name gets an m_ prefix before MyActivity resolves it to an image path.
		String productPhoto = "m_"+price.getPhoto();
		String photoUrl = myActivity.getImagePath(productPhoto);
		// A photo value equal to the text "null", in any letter case, means there is no photo, so
		// the placeholder is set as the background instead of loading a URI.
		if (price.getPhoto().equalsIgnoreCase("null"))
		{
			pricePhotoImageView.setBackgroundResource(R.drawable.ic_empty_photo);
		}
		else
		{
			pricePhotoImageView.setImageURI(Uri.parse(photoUrl));
		}

		TextView productTextView = rowView.findViewById(R.id.productTextView);
		productTextView.setVisibility(View.GONE);

		TextView idProductTextView = rowView.findViewById(R.id.idProductTextView);
		idProductTextView.setText(price.getReference());

		TextView familyProductTextView = rowView.findViewById(R.id.familyProductTextView);
		familyProductTextView.setText(price.getNamePrice());

		TextView tarifaTextView = rowView.findViewById(R.id.tarifaTextView);
		tarifaTextView.setVisibility(View.GONE);

		TextView firstPriceTextView = rowView.findViewById(R.id.firstPriceTextView);
		// The base price is hidden when it is "0" or the same string as the current value. For
		// example, base "10" with value "10" shows only the second price. The comparison is on
		// strings, so base "10.0" with value "10" shows both prices.
		if (price.getBase().equals("0") || price.getBase().equals(price.getValue()))
		{
			firstPriceTextView.setVisibility(View.GONE);
		}
		else
		{
			firstPriceTextView.setText(price.getBase() + " \u20AC");
		}

		TextView firstDiscountTextView = rowView.findViewById(R.id.firstDiscountTextView);
		// Only a discount of exactly "0" hides the percent label.
		if (price.getDiscountPercent().equals("0"))
		{
			firstDiscountTextView.setVisibility(View.GONE);
		}
		else
		{
			firstDiscountTextView.setText(price.getDiscountPercent() + " %");
		}

		TextView secondPriceTextView = rowView.findViewById(R.id.secondPriceTextView);
		secondPriceTextView.setText(price.getValue() + " \u20AC");

		// The old-price fields, the properties bar and the old-prices bar are hidden for every row
		// in this list.
		TextView firstPriceOldTextView = rowView.findViewById(R.id.firstPriceOldTextView);
		firstPriceOldTextView.setVisibility(View.GONE);

		TextView firstDiscountOldTextView = rowView.findViewById(R.id.firstDiscountOldTextView);
		firstDiscountOldTextView.setVisibility(View.GONE);

		TextView secondPriceOldTextView = rowView.findViewById(R.id.secondPriceOldTextView);
		secondPriceOldTextView.setVisibility(View.GONE);

		LinearLayout propertiesPricesBar = rowView.findViewById(R.id.propertiesPricesBar);
		propertiesPricesBar.setVisibility(View.GONE);

		LinearLayout pricesOldBar = rowView.findViewById(R.id.pricesOldBar);
		pricesOldBar.setVisibility(View.GONE);

		return rowView;
	}

	@Override
	public int getCount()
	{
		// The count comes from prices, not from the base adapter's empty list.
		return prices.size();
	}

	@Override
	public Price getItem(int position)
	{
		return (Price) prices.get(position);
	}

	@Override
	public Filter getFilter()
	{
		return super.getFilter();
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Every row is disabled, so the list ignores taps and selection on all rows.
		return false;
	}
}

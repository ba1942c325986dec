/*
 * Pages through catalog entries in a ViewPager, each page showing an image and the entry's name.
 * When type is 2 the image comes from the catalog's remote address. Otherwise it comes from the
 * local image name resolved to a path by the activity, using a fixed no-photo file when that name
 * is empty. Glide loads the image and shows the no_photo drawable if loading fails. Each page view
 * is both added to the container and returned as the page key, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.brasarex.library.R;
import com.brasarex.library.controller.CpActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Catalog;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

public class ViewPagerImageAdapter extends PagerAdapter {

    private static final String LOG_TAG = "ViewPagerImageAdapter";

    CpActivity cpActivity;
    List<Catalog> catalogs;
    int type;
    private LayoutInflater mInflater;
    private XMLSkin xmlSkin;

    public ViewPagerImageAdapter(CpActivity cpActivity, List<Catalog> catalogs, int type, XMLSkin xmlSkin) {
        this.cpActivity = cpActivity;
        this.catalogs = catalogs;
        this.type = type;
        this.xmlSkin = xmlSkin;
        mInflater = LayoutInflater.from(this.cpActivity);
    }
    @Override
    public int getCount() {
        // The catalog list must be non-null, since its size is read directly.
        return catalogs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String uri;
        // The page is inflated without a parent and attached to the container further down.
        ViewGroup itemView = (ViewGroup) mInflater.inflate(R.layout.catalog_item, null);

        ImageView imageView = itemView.findViewById(R.id.catalogImageView);

        if (type == 2) {
            Catalog catalog;
            catalog = catalogs.get(position);
            uri = catalog.getImageRemote();
        }
        else {
            String startURL = catalogs.get(position).getImageLocal();
            if (!startURL.isEmpty()) {
                uri = cpActivity.getImagePath(startURL);
            }
            else {
                uri = cpActivity.getImagePath("m_nophoto.jpg");
            }
        }

        GlideApp.with(cpActivity).load(uri).error(R.drawable.no_photo).into(imageView);

        TextView catalogName = itemView.findViewById(R.id.catalogTextView);
        catalogName.setText(catalogs.get(position).getName());

        container.addView(itemView);
        setFont(catalogName, xmlSkin);
        return itemView;
    }

    private void setFont(TextView textView, XMLSkin xmlSkin) {
        // The skin's default font is used only when it is non-empty and the activity is a
        // MyActivity; in every other case a fixed medium font file is applied.
        if (!xmlSkin.getDefaultFontFamily().isEmpty() && cpActivity instanceof MyActivity) {
            ((MyActivity) cpActivity).canviarFont(textView, xmlSkin.getDefaultFontFamily());
        }
        else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-medium-webfont.ttf", cpActivity);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it detaches exactly
        // that page.
        container.removeView((ViewGroup)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

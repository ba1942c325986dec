/*
 * Supplies a ViewPager with one page per gallery document. It inflates either an image layout or
 * an image-plus-video layout for each page and loads the still through Glide. Once the documents
 * are in the list, finishAdding pads them into a long wrap-around list so swiping seems endless in
 * both directions. getStartIndex returns the first real page of that padded layout, and
 * getRealPagePosition maps any padded position back to an index in the unpadded list. The hosting
 * fragment must implement CyclicPagerAdapterListener, which supplies the image scale format.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.myclass.AutoFitVideoView;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CyclicPagerAdapter extends PagerAdapter
{
    private static final String LOG_TAG = "CyclicPagerAdapter";
    /**
     * Total padding slots: half (250) go before the real items and half after them, so a user can
     * swipe about 250 pages either way before reaching an end.
     */
    private static final int MAX_PAGES = 500;

    private CyclicPagerAdapterListener cyclicPagerAdapterListener;
    /**
     * Pages shown by the pager. After finishAdding this is the padded list; until then it is the
     * same list as galleryItemsRaw.
     */
    private List<BrasaRexDocument> galleryItems;
    /**
     * The unpadded documents in their original order. It still points at the list passed to the
     * constructor after finishAdding swaps galleryItems.
     */
    private List<BrasaRexDocument> galleryItemsRaw;
    private final MyActivity myActivity;
    private Fragment fragment;
    /**
     * One progress drawable is shared as the Glide placeholder for every page.
     */
    private CircularProgressDrawable circularProgressDrawable;

    public CyclicPagerAdapter(Fragment fragment, MyActivity myActivity, List<BrasaRexDocument> photos)
    {
        this.galleryItems = photos;
        this.galleryItemsRaw = this.galleryItems;
        this.myActivity = myActivity;
        this.fragment = fragment;
        this.circularProgressDrawable = AppUtils.generateCircularProgressDrawable(myActivity, myActivity.getXmlSkin());
        // The cast throws ClassCastException unless the fragment implements
        // CyclicPagerAdapterListener.
        this.cyclicPagerAdapterListener = (CyclicPagerAdapterListener) fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        return galleryItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Page keys are the views themselves, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View itemView = null;
        LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BrasaRexDocument photo = galleryItems.get(position);
        ImageView imgDisplay = null;
        AutoFitVideoView videoView = null;
        // Images get a scale type from the listener's gallery_photo format, defaulting to fill.
        // Every other document is treated as video and gets both an ImageView and a video view.
        if(photo.isImage())
        {
            itemView = inflater.inflate(R.layout.gallery_image_to_inflate, container, false);
            imgDisplay = (ImageView) itemView.findViewById(R.id.galleryImage);
            imgDisplay.setScaleType(FieldConfiguration.getImageFormat(cyclicPagerAdapterListener.getFieldFormat("gallery_photo", "fill")));
        }
        else
        {
            itemView = inflater.inflate(R.layout.gallery_image_video_to_inflate, container, false);
            imgDisplay = (ImageView) itemView.findViewById(R.id.galleryImage);
            videoView = (AutoFitVideoView) itemView.findViewById(R.id.galleryVideo);
            // The still image below is loaded for video documents too.
            settingVideo(photo, videoView);
        }
        String pathToImage = photo.getPathToImage();
        // A document with no image path falls back to a bundled placeholder path. A failed load
        // shows the no_photo drawable instead.
        if(pathToImage.isEmpty())
            pathToImage = "media/img/b_nophoto.jpg";
        // Image paths are relative and are prefixed with the activity's code path.
        GlideApp.with(fragment)
                .load(myActivity.getPathToCode() + pathToImage)
                .placeholder(circularProgressDrawable)
                .error(R.drawable.no_photo)
                .into(imgDisplay);
        // The tag records the pager position of this page.
        itemView.setTag(position);
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container,position,object);
    }

    /**
     * Chooses the video source by availability. An on_demand item already on disk plays from the
     * document folder. An on_demand or online item otherwise streams from its full path when a
     * connection exists. Any other availability is treated as a path relative to the code path.
     * With no connection and no local copy, no URI is set and the video view stays empty.
     */
    private void settingVideo(BrasaRexDocument photo, AutoFitVideoView videoView)
    {
        Uri path = null;
        if (photo.getAvailable().equals("on_demand") || photo.getAvailable().equals("online"))
        {
            if(photo.getAvailable().equals("on_demand") &&  photo.exists(myActivity))
            {
                // If video is on demand and already downloaded then Play downloaded video
                LogCp.d(LOG_TAG, "On Demand video is already downloaded. Playing offline");
                path = Uri.parse(photo.getDocumentFolder(myActivity) + photo.getFileName());
            }
            else if(AppUtils.checkConnectionWithoutToast(myActivity))
            {
                // getPath is used as-is here, unlike the relative case below.
                path = Uri.parse(photo.getPath());
            }
            else
            {
                // If video is on demand and it not downloaded, and No Internet found ; Do nothing
            }
        }
        else
        {
            path = Uri.parse(myActivity.getPathToCode() + photo.getPath());
        }

        if(path != null)
        {
            videoView.setVideoURI(path);
        }
    }

    /**
     * Supplies the format string for a named field; defaultFormat is the fallback the caller
     * passes.
     */
    public interface CyclicPagerAdapterListener
    {
        String getFieldFormat(String fieldName, String defaultFormat);
    }

    /**
     * Before finishAdding both fields are the same list, so the second clear finds nothing left.
     * Afterwards it empties both the padded list and the caller's original list, and the padding
     * is rebuilt only if finishAdding runs again.
     */
    public void clear()
    {
        galleryItems.clear();
        galleryItemsRaw.clear();
    }

    /**
     * Builds the padded list: MAX_PAGES null slots with the real items inserted at index 250, so
     * the size becomes 500 + n. The first loop walks backward from slot 249, filling items from
     * last to first and wrapping. The second walks forward from 250 + n, filling from the first
     * item and wrapping. An empty list is left untouched.
     */
    public void finishAdding()
    {
        if (galleryItems.isEmpty())
            return;
        // Arrays.asList over a fresh array gives 500 null entries, which the two loops overwrite.
        ArrayList<BrasaRexDocument> newPhotosList = new ArrayList<>(Arrays.asList(new BrasaRexDocument[MAX_PAGES]));
        newPhotosList.addAll(MAX_PAGES / 2, galleryItems);
        int index = galleryItems.size() - 1;
        // Worked case with items A, B, C: slot 249 is C, 248 is B, 247 is A, 246 is C again.
        for (int i = MAX_PAGES / 2 - 1; i > -1; i--)
        {
            newPhotosList.set(i, galleryItems.get(index));
            if (--index < 0)
                index = galleryItems.size() - 1;
        }
        index = 0;
        // Continuing A, B, C: slots 250 to 252 hold A, B, C, slot 253 is A, and the list ends at
        // size 503.
        for (int i = MAX_PAGES / 2 + galleryItems.size(); i < newPhotosList.size(); i++)
        {
            newPhotosList.set(i, galleryItems.get(index));
            if (++index >= galleryItems.size())
                index = 0;
        }
        galleryItems = newPhotosList;
    }


    /**
     * Slot 250 holds the first real item of the padded list; an empty gallery gives 0.
     */
    public int getStartIndex()
    {
        if (galleryItems.isEmpty())
            return 0;
        return MAX_PAGES / 2;
    }

    /**
     * Count of real documents, unaffected by padding.
     */
    public int getRealPagesCount()
    {
        if (galleryItemsRaw == null)
            return 0;
        return galleryItemsRaw.size();
    }

    /**
     * Returns the index in the raw list of the same object, matched by reference rather than
     * equals. Padded copies share references, so with A, B, C position 253 gives 0 and 249 gives
     * 2. Returns 0 when empty or when nothing matches, and the first match if an object appears
     * twice.
     */
    public int getRealPagePosition(int pagerPosition)
    {
        if (galleryItems.isEmpty() || galleryItemsRaw == null)
            return 0;
        BrasaRexDocument item = galleryItems.get(pagerPosition);
        for (int i = 0; i < galleryItemsRaw.size(); i++)
        {
            if (item == galleryItemsRaw.get(i))
                return i;
        }
        return 0;
    }

}

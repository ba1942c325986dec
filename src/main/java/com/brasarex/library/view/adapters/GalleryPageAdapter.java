/*
 * Builds ViewPager pages from a list of documents, one page per item: images are loaded through
 * Glide, and videos get a thumbnail background and a URI that points to local storage, a
 * downloaded copy or a remote path. Local paths are the activity's files path, then the
 * "/brasaRex/<code>/" prefix read once from the "sessio" preferences, then the item path. Each
 * page gets a touch listener that uses two adapter fields to time successive presses. A quick
 * second press is ignored as a double tap. Otherwise an image tap sends its path to the fragment
 * listener, and a video tap toggles playback and the pager's auto-scroll.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.controller.CpActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.AutoScrollingViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class GalleryPageAdapter extends PagerAdapter{

	private static final String LOG_TAG = "GalleryPageAdapter";
	private final List<Object> galleryItems;
	private final CpActivity cpActivity;
	private final ImageView.ScaleType scaleType;
	private GalleryPageAdapterListener listener;
	/**
	 * Times of the last two ACTION_DOWN events. They are shared by every page, so a press on one
	 * page and a press on the next within 300 ms also count as a double tap.
	 */
	private long previousTime, currentTime;
	private String pathToCode;

	public interface GalleryPageAdapterListener {
		void showGallery(String position);
	}

	public GalleryPageAdapter(Fragment fragment,
			final CpActivity cpActivity,
			final List<Object> galleryItems,
			final ImageView.ScaleType scaleScype) {
		this.galleryItems = galleryItems;
		this.cpActivity = cpActivity;
		// The fragment must implement GalleryPageAdapterListener, or this cast throws
		// ClassCastException.
		listener = (GalleryPageAdapterListener) fragment;
		this.scaleType = scaleScype;

		SharedPreferences pref = cpActivity.getSharedPreferences("sessio", Context.MODE_PRIVATE);
		// Folder prefix for files under the session code, e.g. code "abc" gives
		// "/brasaRex/abc/". It is read once, so a later change of code is not seen by this
		// adapter.
		pathToCode = "/brasaRex/" + pref.getString("code", "") + File.separator;
	}

	@Override
	public void destroyItem(final View container,
			final int position,
			final Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return galleryItems.size();
	}

	@Override
	public Object instantiateItem(final View container,
			final int position) {
		View view = null;
		LayoutInflater inflater =
				(LayoutInflater) cpActivity.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
		// Every element of galleryItems must be a BrasaRexDocument; any other type fails this
		// cast.
		final BrasaRexDocument galleryItem = (BrasaRexDocument)galleryItems.get(position);

		if(galleryItem.isImage()) {
			view = inflater.inflate(R.layout.gallery_image_to_inflate, null);

			ImageView imageView = view.findViewById(R.id.galleryImage);
			imageView.setScaleType(scaleType);
			// The same string is stored as the page's content description so that the touch
			// listener can pass it to showGallery.
			String pathToLoad = cpActivity.getFilesPath() + pathToCode + galleryItem.getPath();
			GlideApp.with(cpActivity)
					.load(pathToLoad)
					.error(R.drawable.no_photo)
					.into(imageView);
			view.setContentDescription(pathToLoad);
		} else {
			view = inflater.inflate(R.layout.gallery_video_to_inflate, null);

			Uri uri = null;
			// The inflated video layout's root view must itself be a VideoView.
			final VideoView videoView = (VideoView) view;
			setVideoThumbnail(galleryItem, videoView);

			// For "on_demand" and "online" items, uri stays null when the item is neither
			// downloaded nor reachable over a connection, and the page then shows only its
			// thumbnail.
			if (galleryItem.getAvailable().equals("on_demand")
				|| galleryItem.getAvailable().equals("online")) {
				// Si es un on demand descargado lo reproducimos en modo offline
				if (galleryItem.getAvailable().equals("on_demand")
						&& galleryItem.exists((MyActivity) cpActivity)) {
					LogCp.d(LOG_TAG, "On Demand video is already downloaded. Playing offline");
					uri = Uri.parse(galleryItem.getDocumentFolder((MyActivity) cpActivity) + galleryItem.getFileName());
				} else if (AppUtils.checkConnectionWithoutToast(cpActivity)) {
					uri = Uri.parse(galleryItem.getPath());
				}
			} else {
				// Any other availability value is treated as a file bundled under the session
				// folder.
				uri = Uri.parse(cpActivity.getFilesPath() + pathToCode + galleryItem.getPath());
			}
			if (uri != null) {
				videoView.setVideoURI(uri);
			}
		}
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				boolean ret = true;
				// Masking removes the pointer-index bits, so secondary-pointer events still fall
				// to the default case and return true.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						previousTime = currentTime;
						currentTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						// currentTime and previousTime are the last two presses. For example,
						// downs at 1000 ms and 1200 ms give 200 < 300, so this release is dropped
						// as a double tap without toggling anything. The first press ever compares
						// against 0 and counts as a single tap.
						if (currentTime - previousTime < 300) {
							LogCp.d(LOG_TAG, "Double Click");
							return false;
						}
						LogCp.d(LOG_TAG, "Single Click");
						if(v instanceof VideoView) {
							// Video
							VideoView video = (VideoView)v;
							if (video.isPlaying()) {
								LogCp.d(LOG_TAG, "Pause!");
								video.pause();
								// The thumbnail is put back as the background while the video is
								// paused, and it is cleared when playback starts so the frames are
								// visible.
								setVideoThumbnail(galleryItem, video);
								((AutoScrollingViewPager) container).resumeAutoScroll();
							}  else {
								LogCp.d(LOG_TAG, "Resume!");
								video.start();
								v.setBackground(null);
								((AutoScrollingViewPager) container).pauseAutoScroll();
							}
						} else {
							// Image
							String pathImage = v.getContentDescription().toString();
							listener.showGallery(pathImage);
						}
						// A handled release returns false, so the view's own touch handling still
						// receives the event. A press returns true so that the later events of the
						// gesture keep reaching this listener.
						ret = false;
						break;
				}
				return ret;
			}
		});
		((ViewPager) container).addView(view, 0);
		return view;
	}

	/**
	 * Loads the thumbnail file as a Bitmap and sets it as the video view's background. If the file
	 * is missing or unreadable, the error is logged and the background is left as it was.
	 */
	private void setVideoThumbnail(final BrasaRexDocument galleryItem, final VideoView video) {
		Bitmap bitmap = null;
		Uri uri = Uri.parse("file://" + cpActivity.getFilesPath() + pathToCode
													+ galleryItem.getThumb());
		// For video pages the content description holds the document id, while for image pages it
		// holds the file path.
		video.setContentDescription(String.valueOf(galleryItem.getId()));
		try {
			bitmap = MediaStore.Images.Media.getBitmap(cpActivity.getContentResolver(), uri);
			BitmapDrawable ob = new BitmapDrawable(cpActivity.getResources(), bitmap);
			video.setBackground(ob);
		} catch (FileNotFoundException e) {
			LogCp.e(LOG_TAG, "FileNotFoundException: " + e.getMessage(), e);
		} catch (IOException e) {
			LogCp.e(LOG_TAG, "IOException: " + e.getMessage(), e);
		}
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}

	@Override
	public void restoreState(final Parcelable state, final ClassLoader loader) {
	}

	/**
	 * Pages are rebuilt from galleryItems instead of being restored, so no state is saved.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}
}

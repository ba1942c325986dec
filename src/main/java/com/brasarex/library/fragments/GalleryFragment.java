/*
 * Shows a list of documents in a dialog, with the layout chosen by the module's display setting.
 * newInstance stores the skin, a copied document list, the module and the product skin as
 * arguments, and onCreate reads them back. onCreateView sets up the recycler view, its adapter and
 * the background. Tapping an image passes the full path of every image document, in list order, to
 * the host listener along with the tapped path and a border style. Other documents are opened
 * through the document itself.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexDocument;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.GalleryFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a fragment where we show the gallery with
 * all the documents given to us in the brasaRexDocumentsList
 */
public class GalleryFragment extends DialogFragment {

	private static final String LOG_TAG = "GalleryFragment";
	/**
	 * Column count used when the width-based count for the grid comes out as zero or less.
	 */
	private static final int DEFAULT_NUM_COLUMNS = 3;

	private RecyclerView galleryView;
	private GalleryFragmentListener listener;
	private XMLSkin xmlSkin;
	private XMLProductSkin xmlProductSkin;
	private ArrayList<BrasaRexDocument> brasaRexDocumentsList;
	private XMLModule xmlModule;

	private MyActivity myActivity;

	//Empty constructor needed
	public GalleryFragment() {

	}

	public interface GalleryFragmentListener{
		/**
		 * Receives full image paths in list order, the path to open first, and the border style
		 * name.
		 */
		void showGallery(List<String> addresses, String startAddress, String borderStyle);
	}

	/**
	 * Generates a new instance of GalleryFragment and sets its arguments
	 * @param xmlSkin XMLSkin object style and figures of the screen
	 * @param BrasaRexDocument Object that represent the document
	 * @return new instance of GalleryFragment configured by the arguments
	 */
	public static GalleryFragment newInstance(XMLSkin xmlSkin, List<BrasaRexDocument> BrasaRexDocument, XMLModule xmlModule, XMLProductSkin xmlProductSkin){
		GalleryFragment galleryFragment = new GalleryFragment();
		Bundle args = new Bundle();
		args.putSerializable("xmlSkin", xmlSkin);
		// Copied into an ArrayList because putSerializable needs a Serializable value and onCreate
		// casts the result back to ArrayList.
		args.putSerializable("BrasaRexDocument", new ArrayList<>(BrasaRexDocument));
		args.putSerializable("xmlModule", xmlModule);
		args.putSerializable("xmlProductSkin", xmlProductSkin);

		galleryFragment.setArguments(args);
		return galleryFragment;
	}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		// The context must be a MyActivity; it supplies the base path for documents and paints the
		// background.
		myActivity = (MyActivity)context;
		// Save listener as a fragment when fragment is attached inside a fragment
		if(getParentFragment()!=null){
			if(!(getParentFragment() instanceof GalleryFragmentListener)) {
				throw new ClassCastException(getParentFragment().getClass().toString()
						+ " must implement " + GalleryFragmentListener.class.toString());
			}
			listener = (GalleryFragmentListener) getParentFragment();
		}
		// Save listener as an activity when fragment is attached directly to activity
		else{
			if(!(context instanceof GalleryFragmentListener)) {
				throw new ClassCastException(context.getClass().toString()
						+ " must implement " + GalleryFragmentListener.class.toString());
			}
			listener = (GalleryFragmentListener) context;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle arguments = getArguments();
		// There is no null check on the arguments, so this fragment must be created through
		// newInstance.
		xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
		brasaRexDocumentsList = (ArrayList<BrasaRexDocument>) arguments.getSerializable("BrasaRexDocument");
		xmlModule = (XMLModule) arguments.getSerializable("xmlModule");
		xmlProductSkin = (XMLProductSkin)arguments.getSerializable("xmlProductSkin");
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		LogCp.d(LOG_TAG, "onCreateDialog called!");

		// Initializing the dialogFragment
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflating view
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.gallery_fragment, null, false);

		// Creating the background with grey transparent color
		ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
		colorDrawable.setAlpha(20);
		dialog.getWindow().setBackgroundDrawable(colorDrawable);

		// Initializing layout
		dialog.getWindow().setContentView(dialogView);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
		lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
		lp.gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.gallery_fragment, container, false);
		// galleryView must be assigned here, before setGalleryView and the layout manager setup
		// use it.
		galleryView = rootView.findViewById(R.id.galleryRecyclerView);
		setGalleryView(container);
		setGalleryModuleStyle(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState!=null){
			LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");

		super.onSaveInstanceState(outState);
	}

	/**
		Method that sets the adapter and declares the behaviours of the
	 clicks on the elements on the gallery
	 */
	private void setGalleryView(ViewGroup container) {

		GalleryFragmentAdapter adapter = new GalleryFragmentAdapter(getContext(), xmlSkin, brasaRexDocumentsList);
		String display = xmlModule.getDisplay();
		switch (display){
			case "landscape":
				LockableScrollLinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(myActivity, LinearLayoutManager.HORIZONTAL, false);
				galleryView.setLayoutManager(layoutManager);
				break;
			case "portrait":
				// Columns are the container width divided by the item width plus 20 px: a 1000 px
				// container with 300 px items gives 1000 / 320 = 3.125, which truncates to 3. A
				// null or not yet measured container gives 0, which becomes the default.
				int galleryColumns = (int)((container != null ? container.getWidth() : 0) / (getResources().getDimension(R.dimen.gallery_element_width) + 20));
				LogCp.d(LOG_TAG, "Gallery columns: "+ Integer.toString(galleryColumns));
				if (galleryColumns <= 0){ galleryColumns = DEFAULT_NUM_COLUMNS;}
				GridLayoutManager gridManager = new GridLayoutManager(getContext(),  galleryColumns);
				galleryView.setLayoutManager(gridManager);
				break;
			case "list":
				LockableScrollLinearLayoutManager layoutManagerList = new LockableScrollLinearLayoutManager(myActivity, LinearLayoutManager.VERTICAL, false);
				galleryView.setLayoutManager(layoutManagerList);
				break;
			// Any other display value gets the same horizontal list as "landscape".
			default:
				LockableScrollLinearLayoutManager layoutManagerDefault = new LockableScrollLinearLayoutManager(myActivity, LinearLayoutManager.HORIZONTAL, false);
				galleryView.setLayoutManager(layoutManagerDefault);
				break;
		}

		// Turns off nested scrolling so the list does not pass its scrolling on to a parent
		// scrolling container.
		galleryView.setNestedScrollingEnabled(false);
		galleryView.setAdapter(adapter);
		// Taps on a null document are ignored; image documents open the gallery viewer, and other
		// documents open themselves through the activity.
		adapter.setOnItemClickListener((v, document) -> {
			if(document != null){
				if(document.isImage()){
					// Builds the path the same way showGallery builds its list, so the start
					// address matches one of the list entries.
					showGallery(myActivity.getPathToCode() + document.getPath());
				}
				else{
					document.openCheckingAvailable(myActivity);
				}
			}
		});
	}

	/**
	 * This method calls listeners to pass the data to parent (activity or fragment) to make it visible
	 * @param address Current image path to show
	 */
	private void showGallery(String address){
		// Get the images ordered
		List<String> imageAddresses = new ArrayList<>();
		// Keeps only image documents and keeps their list order, so the viewer pages match the
		// grid order.
		for(BrasaRexDocument image : brasaRexDocumentsList){
			if(image.isImage()){
				imageAddresses.add(myActivity.getPathToCode() + image.getPath());
			}
		}

		// Uses the product skin's main photo border, or "shadow" when that setting is empty.
		String border = !xmlProductSkin.getLeftLayoutStyleMainPhotoBorder().isEmpty()? xmlProductSkin.getLeftLayoutStyleMainPhotoBorder(): "shadow";
		listener.showGallery(imageAddresses, address, border);
	}

	private void setGalleryModuleStyle(View rootView){
		final String rgba = xmlModule.getRgba();
		// Setting from XML Module
		if(rgba != null && !rgba.isEmpty()){
			LogCp.d(LOG_TAG, "Setting gallery background from Module XML");
			myActivity.pintarRgba(rootView, rgba);
		}

		// Setting from XML Product Skin
		else{
			if(!xmlProductSkin.getGalleryBgColor().isEmpty()){
				LogCp.d(LOG_TAG, "Setting gallery background from XML Product Skin");
				myActivity.pintarRgba(rootView, xmlProductSkin.getGalleryBgColor());
			}
			else if(!xmlProductSkin.getGalleryBgImage().isEmpty()){
				LogCp.d(LOG_TAG, "Setting gallery background from XML Product Skin (image)");
				// Loads the image file at the activity's base path plus the skin's image name and
				// sets it as the view background.
				Drawable img = new BitmapDrawable(myActivity.getPathToCode() + xmlProductSkin.getGalleryBgImage());
				rootView.setBackground(img);
			}
		}
	}
}

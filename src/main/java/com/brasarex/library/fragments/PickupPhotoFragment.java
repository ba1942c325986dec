package com.brasarex.library.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.ActivityResultBus;
import com.brasarex.library.controller.ActivityResultEvent;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * PickupPhotoFragment.
 * PickupPhotoFragment for BrasaRexObject Items
 * PickupPhotoFragmentListener interface must be implemented by parent fragment or activity
 */
public class PickupPhotoFragment extends DialogFragment implements View.OnClickListener {

	// Log TAG
	private static final String LOG_TAG = PickupPhotoFragment.class.getSimpleName();

	// Constants
	public static final String INTENT_EXTRA_CP_OBJECT = "intentExtraCpObject";
	public static final String INTENT_EXTRA_DEFAULT_PICKUP_MODE = "intentExtraPickupMode";

	/**
	 * These values are compared against the defaultPickupMode argument. Any other value behaves
	 * like OPEN_DEFAULT_NONE.
	 */
	public static final int OPEN_DEFAULT_NONE = 0;
	public static final int OPEN_DEFAULT_CAMERA = 1;
	public static final int OPEN_DEFAULT_GALLERY = 2;

	/**
	 * The leading slash is kept because one path is built by string concatenation with the storage
	 * directory. File(parent, child) resolves it under that directory as well.
	 */
	private static final String TEMP_PHOTO_HOLDER_1 = "/temp1.jpg";
	private static final String TEMP_PHOTO_HOLDER_2 = "/temp2.jpg";

	// Request Codes
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6004;
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 6005;
	private static final int REQUEST_CODE_CAMERA = 7001;
	private static final int REQUEST_CODE_GALLERY = 7002;
	private static final int CROP_FROM_CAMERA = 7004;

	// Fragment Views
	private ImageView photoImageView;
	private Button fromCameraButton;
	private Button fromGalleryButton;
	private Button setDefaultButton;
	private Button acceptButton;
	private Button cancelButton;

	// Parent Activity where this fragment is attached
	private MyActivity myActivity;

	// Arguments: BrasaRexObject to Pickup Photo
	private BrasaRexObject cpObject;

	// Arguments: Default Pickup Mode
	private int defaultPickupMode;

	// Request code of the last permission request made by this fragment
	private int pendingPermissionRequest;

	// Parent Activity/Fragment listener
	private PickupPhotoFragmentListener listener;

	// Current Photo
	private Bitmap photoBitmap;

	// Defines if Default Photo will be set
	private boolean setDefault;

	// XMLSkin
	private XMLSkin xmlSkin;

	// Profile Color
	private int profileColor;
	private int disabledColor;

	/**
	 * Creates a new Instance of PickupPhotoFragment with arguments
	 * @param xmlSkin XmlSkin
	 * @param cpObject BrasaRexObject
	 * @param defaultPickupMode Default Pickup Mode
	 * @return PickupPhotoFragment Instance
	 */
	public static PickupPhotoFragment newInstance(XMLSkin xmlSkin, BrasaRexObject cpObject, int defaultPickupMode) {
		PickupPhotoFragment pickupPhotoFragment = new PickupPhotoFragment();
		Bundle args = new Bundle();
		args.putSerializable(INTENT_EXTRA_CP_OBJECT, cpObject);
		// This key must match the one read in onCreate.
		args.putSerializable("xmlSkin", xmlSkin);
		args.putInt(INTENT_EXTRA_DEFAULT_PICKUP_MODE, defaultPickupMode);
		pickupPhotoFragment.setArguments(args);
		return pickupPhotoFragment;
	}

	/**
	 * Parent Activity/Fragment listener
	 */
	public interface PickupPhotoFragmentListener {
		void pickupPhotoDone();
		void closePickupPhotoFragment();
	}

	/**
	 * When a fragment is first attached to its activity it's provided by the callback method below.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		myActivity = (MyActivity) context;

		// A parent fragment takes precedence over the activity as listener, and whichever one is
		// chosen must implement the interface or attach fails. The context must also be a
		// MyActivity, or the cast above throws.
		if (getParentFragment() != null) {
			if (!(getParentFragment() instanceof PickupPhotoFragmentListener)) {
				throw new ClassCastException(getParentFragment().getClass().toString() + " must implement "
						+ PickupPhotoFragmentListener.class.toString());
			}
			listener = (PickupPhotoFragmentListener) getParentFragment();
		} else {
			if (!(context instanceof PickupPhotoFragmentListener)) {
				throw new ClassCastException(context.getClass().toString() + " must implement "
						+ PickupPhotoFragmentListener.class.toString());
			}
			listener = (PickupPhotoFragmentListener) context;
		}

		// The picked photo and default flag are reset on every attach, so nothing carries over
		// from an earlier use of this instance.
		photoBitmap = null;
		setDefault = false;

	}

	/**
	 * When fragment is needed for its creation, where first we could have access to arguments
	 * @param savedInstanceState Bundle with arguments, if Fragment is created again (rotation or onPaused or on background)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get Fragment arguments
		Bundle args = getArguments();
		if (args != null){
			xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
			cpObject = (BrasaRexObject)args.getSerializable(INTENT_EXTRA_CP_OBJECT);
			// getInt returns 0 when the key is missing, which is OPEN_DEFAULT_NONE, so no picker
			// opens automatically.
			defaultPickupMode = args.getInt(INTENT_EXTRA_DEFAULT_PICKUP_MODE);
		} else {
			// NO Arguments !
			LogCp.w(LOG_TAG, "Entering PickupPhotoFragment without arguments!");
		}
	}

	/**
	 * This is called during onCreate(Bundle) to provide the Dialog
	 * that will be shown.
	 *
	 * @param savedInstanceState    Restore Fragment Elements
	 * @return Dialog to Show to User
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogCp.d(LOG_TAG, "onCreateDialog called!");

			Dialog dialog = new Dialog(getActivity());

		// Remove Dialog Title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflate the XML view to View.
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.pickup_photo_layout, null, false);

		// Transparent Gray Dialog
		Drawable grayDrawable = new ColorDrawable(Color.GRAY);
		// An alpha of 20 out of 255 is about 8% opacity, giving a faint gray behind the dialog
		// content.
		grayDrawable.setAlpha(20);
		dialog.getWindow().setBackgroundDrawable(grayDrawable);

		// Set Dialog View
		dialog.getWindow().setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = getResources().getDimensionPixelSize(R.dimen.pickup_photo_layout_height);

		// Cancel Modal Dialog for Any portion of the user's touch, if it has the FLAG_FINISH_ON_TOUCH_OUTSIDE.
		dialog.setCanceledOnTouchOutside(true);

		// Hide keyboard in dialog
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the XML view to Dialog View.
		View newLayoutView = inflater.inflate(R.layout.pickup_photo_layout, container, false);

		// Set references to fragment views
		setViewReferences(newLayoutView);

		// Set OnClickListeners
		fromCameraButton.setOnClickListener(this);
		fromGalleryButton.setOnClickListener(this);
		setDefaultButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Set current/default photo
		setCurrentPhoto();

		// Set XMLSkin profile
		setStyleFromXmlSkin(newLayoutView);

		// Take the initiative to open choosed pickup mode: from camera or from gallery
		if (savedInstanceState == null) {
			openDefaultPickupMode();
		}

		return newLayoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
		LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
		super.onSaveInstanceState(saveInstanceState);
	}

   /*
	* MyActivityResultBus
	*/

    /**
     * Otto Activity Result Bus Method action
     */
    private Object mActivityResultSubscriber = new Object() {
        // Activities are started on myActivity, not on this fragment, so their results reach this
        // fragment only through the bus. Every forwarded result goes into onActivityResult,
        // whichever component started it.
        @Subscribe public void onActivityResultReceived(ActivityResultEvent event) {
            // Forward results of activities started by the parent activity to this fragment
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }
    };

	/**
	 * When a fragment is in active state, that is now setted to ACTIVE state, it's provided by the callback method below.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The subscriber is registered only between onStart and onStop. Results posted to the bus
		// outside that window do not reach onActivityResult.
		ActivityResultBus.getInstance().register(mActivityResultSubscriber);
	}

	/**
	 * When the fragment is no longer visible, it's provided by the callback method below.
	 */
	@Override
	public void onStop() {
		super.onStop();
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
	}

	//   ___      _  _               ___                  _
	//  / __| ___| |_(_)_ _  __ _   / _ \ ___ _ _  ___ _ _(_)__ ___
	//  \__ \/ -_)  _| | ' \/ _` | | (_) / -_) ' \/ -_) '_| / _(_-<
	//  |___/\___|\__|_|_||_\__, |  \___/\___|_||_\___|_| |_\__/__/
	//                      |___/

	/**
	 * Find and Set class reference for the Page XML Views
	 */
	protected void setViewReferences(View view) {
		photoImageView = view.findViewById(R.id.photoImageView);
		fromCameraButton = view.findViewById(R.id.fromCameraButton);
		fromGalleryButton = view.findViewById(R.id.fromGalleryButton);
		setDefaultButton = view.findViewById(R.id.setDefaultButton);
		acceptButton = view.findViewById(R.id.acceptButton);
		cancelButton = view.findViewById(R.id.cancelButton);
	}

	// Set current or default photo as image view
	private void setCurrentPhoto() {
		String photoPath;
		// An empty photo name falls back to the object's default photo.
		if (cpObject.getPhoto().isEmpty()) {
			LogCp.d(LOG_TAG, "Current Photo is empty");
			photoPath = myActivity.getImagePath(cpObject.getDefaultPhoto());
		} else {
			LogCp.d(LOG_TAG, "Photo is defined");
			photoPath = myActivity.getImagePath(cpObject.getPhoto());
		}
			// Load image to photo image view
		GlideApp.with(myActivity)
					.load(photoPath)
					.into(photoImageView);
	}

	 /**
	 * CLICK Event Trigger.
	 * It calls the methods to handle with the choosed view.
	 *
	 * @param v View
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		// Ids are compared against the bound buttons, so any other clicked view does nothing.
		if (viewId == fromCameraButton.getId()) {
			ArrayList<String> permissionsNeeded = new ArrayList<>();
			permissionsNeeded.add(Manifest.permission.CAMERA);
			permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			pendingPermissionRequest = MY_PERMISSIONS_REQUEST_CAMERA;
			// If permission not granted, method call must be done on callback
			// otherwise call the method now
			if (!myActivity.getPermission(permissionsNeeded, MY_PERMISSIONS_REQUEST_CAMERA)){
				fromCameraEvent();
			}
		} else if (viewId == fromGalleryButton.getId()) {
			pendingPermissionRequest = MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
			// If permission not granted, method call must be done on callback
			// otherwise call the method now
			if (!myActivity.getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)) {
				fromGalleryEvent();
			}
		} else if (viewId == setDefaultButton.getId()) {
			setDefaultEvent();
		} else if (viewId == acceptButton.getId()) {
			acceptEvent();
		} else if (viewId == cancelButton.getId()) {
			cancelEvent();
		}

	}

	private void fromCameraEvent() {
		LogCp.d(LOG_TAG, "Picking photo from camera...");

		// Permission already granted but no harm to recheck
		if (myActivity.hasPermission(Manifest.permission.CAMERA) && myActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			try {
				// Open native Camera
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

				// Store Photo in Temporary Folder TEMP_PHOTO_HOLDER_1
				// This Photo will be scaled next
				File temp1 = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_HOLDER_1);
				String packageNameString = GlobalState.getPackageNameString();
				String authority = packageNameString + ".fileprovider";
				Uri temp1Uri = FileProvider.getUriForFile(myActivity, authority, temp1);
				myActivity.getContentResolver().notifyChange(temp1Uri, null);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, temp1Uri);

				// Start Activity
				myActivity.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
			} catch (ActivityNotFoundException e) {
				// Toast error message - Camera not Available
				Toast.makeText(myActivity, R.string.pickup_photo_camera_error, Toast.LENGTH_LONG).show();
			}
		} else {
			myActivity.permissionDeniedPopup(getString(R.string.permission_camera) + " " + getString(R.string.permission_or) + " " + getString(R.string.permission_write_external_storage));
		}
	}

	private void fromGalleryEvent() {
		LogCp.d(LOG_TAG, "Picking photo from gallery...");

		// Permission already granted but no harm to recheck
		if (myActivity.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			try {
				// Open Gallery
				Intent galleryIntent = new Intent(Intent.ACTION_PICK);
				galleryIntent.setType("image/*");

				myActivity.startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
			} catch (ActivityNotFoundException e) {
				// Toast error message
				Toast.makeText(myActivity, R.string.pickup_photo_gallery_error, Toast.LENGTH_LONG).show();
			}
		} else {
			myActivity.permissionDeniedPopup(getString(R.string.permission_write_external_storage));
		}
	}

	private void setDefaultEvent() {
		LogCp.d(LOG_TAG, "Setting default photo...");

		// Set Default
		setDefault = true;

		// Get Default Photo path
		String photoPath = myActivity.getImagePath(cpObject.getDefaultPhoto());

		// Set Default Photo to current photo
		photoBitmap = null;

		// Update View dialog
		GlideApp.with(myActivity)
				.load(photoPath)
				.into(photoImageView);
	}

	/**
	 * savePhoto runs before closeEvent because closeEvent recycles photoBitmap, and a recycled
	 * bitmap can no longer be saved. The listener therefore gets pickupPhotoDone before
	 * closePickupPhotoFragment.
	 */
	private void acceptEvent() {
		LogCp.d(LOG_TAG, "Saving photo...");

		// Save Photo Bitmap, if defined, else do nothing
		savePhoto();

		// Close Event
		closeEvent();
	}

	private void cancelEvent() {
		closeEvent();
	}

	/**
	 * The listener is notified even when there is no dialog to dismiss, so an embedded use also
	 * learns of the close.
	 */
	private void closeEvent() {

		// Recycle Bitmap references
		recycleBitmap();

		// Close Fragment
		if (getDialog() != null) {
			LogCp.d(LOG_TAG, "Back for dialog");
			// Is Dialog
			dismiss();
		} else {
			LogCp.d(LOG_TAG, "Back for embedded");
			//DialogFragment that was not called from a Dialog.
		}

		// Notify listener that the fragment is closed
		listener.closePickupPhotoFragment();
	}

	private void recycleBitmap() {
		if (photoBitmap != null) {
			LogCp.d(LOG_TAG, "Recycling bitmap...");
			photoBitmap.recycle();
			photoBitmap = null;
		}
	}

	/**
	 * This runs from onCreateView only when there is no saved state, so a view created again
	 * after a rotation does not launch the chosen picker again.
	 */
	private void openDefaultPickupMode() {
		if (defaultPickupMode == OPEN_DEFAULT_GALLERY) {

			// Try OPEN_DEFAULT_GALLERY Pickup
			pendingPermissionRequest = MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
			// If permission not granted, method call must be done on callback
			// otherwise call the method now
			if (!myActivity.getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)){
				fromGalleryEvent();
			}

		} else if (defaultPickupMode == OPEN_DEFAULT_CAMERA) {

			// Try OPEN_DEFAULT_CAMERA Pickup
			ArrayList<String> permissionsNeeded = new ArrayList<>();
			permissionsNeeded.add(Manifest.permission.CAMERA);
			permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			pendingPermissionRequest = MY_PERMISSIONS_REQUEST_CAMERA;

			// If permission not granted, method call must be done on callback
			// otherwise call the method now
			if (!myActivity.getPermission(permissionsNeeded, MY_PERMISSIONS_REQUEST_CAMERA)){
				fromCameraEvent();
			}

		}
	}

	/**
	 * Receiving Intent Results from started Activities
	 * @param requestCode - request code to identify this request
	 * @param resultCode - result code to know if OK returned
	 * @param data - result data to handle with
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogCp.d(LOG_TAG, "onActivityResult requestCode: " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			// Request codes are all this method checks, so they must stay distinct from any other
			// code the parent activity uses. A RESULT_OK with an unknown code is ignored.
			if (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_GALLERY) {

				// Use same authority of manifest at FileProvider authority
				String packageNameString = GlobalState.getPackageNameString();
				String authority = packageNameString + ".fileprovider";

				// Create File and Uri from temporary saved photo from temporary photo holder
				File temp1 = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_HOLDER_1);
				Uri imageUri;

				if (requestCode == REQUEST_CODE_CAMERA) {
					LogCp.d(LOG_TAG, "onActivityResult - camera - getting from temporary holder");
					imageUri = FileProvider.getUriForFile(myActivity, authority, temp1);
				} else {
					LogCp.d(LOG_TAG, "onActivityResult - gallery - getting from data");
					// The gallery result is read from the returned Uri, but after scaling it is
					// written over temp1 like a camera shot. From here on, both paths crop the
					// same temp1 file.
					imageUri = data.getData();
				}

				// The rotation is read before the bitmap is scaled and rewritten, so it comes from
				// the source image. It is then passed on so the saved copy keeps its original
				// orientation.
				int angle = AppUtils.getImageRotation(getActivity(), imageUri, temp1);

				// Getting photo an scaling with original angle
				try {
					// Get Image bitmap from Uri
					Bitmap image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);

					// Try to scale this image to specified size at screen density and rotate to original angle
					int sizeInPixels = 640;
					// The scale target is 640 px, passed together with the angle read above.
					image = AppUtils.createScaledBitmapInPxAndOrientation(getActivity(), image, sizeInPixels, angle);

					// Try to save this bitmap
					FileOutputStream fos = new FileOutputStream(temp1);
					// JPEG quality 95 out of 100. The file is rewritten in place, so temp1 now
					// holds the scaled copy the crop reads.
					image.compress(Bitmap.CompressFormat.JPEG, 95, fos);
					fos.close();
					LogCp.d(LOG_TAG, "File size: " + temp1.length());
					LogCp.d(LOG_TAG, "File path: " + temp1.getPath());

					// Start Crop Activity
					Uri imageContentUri = FileProvider.getUriForFile(myActivity, authority, temp1);
					crop(imageContentUri);

				} catch (Exception e)  {
					LogCp.e(LOG_TAG, "Error scaling getting bitmap from uri", e);
				}
			} else if (requestCode == CROP_FROM_CAMERA) {

				LogCp.d(LOG_TAG, "onActivityResult - crop result!");

				try {
					// Create File and bitmap from temporary2 saved photo from temporary photo holder 2
					Uri temp2Uri = Uri.parse("file:///" + Environment.getExternalStorageDirectory() + TEMP_PHOTO_HOLDER_2);
					Bitmap image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), temp2Uri);
					LogCp.d(LOG_TAG, "Image width: " + image.getWidth());
					LogCp.d(LOG_TAG, "Image height: "+ image.getHeight());

					// Update Bitmap View on Dialog
					updateDialogPhoto(image);

					// Delete temporary photos
					File temp1 = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_HOLDER_1);
					// Both temporary files are deleted only when the cropped bitmap was loaded. On
					// any failure they stay on disk, and the next pick overwrites them.
					temp1.delete();
					File temp2 = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_HOLDER_2);
					temp2.delete();

				} catch (Exception e) {
					LogCp.e(LOG_TAG, "Error scaling getting bitmap from uri", e);
					// A crop result that cannot be read closes the whole fragment instead of
					// leaving the dialog open.
					closeEvent();
				}
			}

		} else {
			LogCp.w(LOG_TAG, "onActivityResult with NO OK");
		}
	}

	public void crop(Uri imageUri) {
		try {
			// Start Crop Activity from Uri
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(imageUri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("scale", "false");

			// Store Photo in Temporary Folder TEMP_PHOTO_HOLDER_2
			File temp2 = new File(android.os.Environment.getExternalStorageDirectory(), TEMP_PHOTO_HOLDER_2);
			String authority = GlobalState.getPackageNameString() + ".fileprovider";
			Uri temp2Uri = FileProvider.getUriForFile(myActivity, authority, temp2);
			// FileProvider Uris are unreadable by other apps without a grant. Every activity that
			// can handle the crop intent gets read and write access to both the input and the
			// output Uri.
			List<ResolveInfo> resInfoList = myActivity.getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);

			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				LogCp.d(LOG_TAG, "cropPackageName: " + packageName);
				myActivity.grantUriPermission(packageName, temp2Uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				myActivity.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			// Set Temporary Photo Holder 2 as Crop Output
			cropIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, temp2Uri);

			// Start Activity
			myActivity.startActivityForResult(cropIntent, CROP_FROM_CAMERA);

		} catch (ActivityNotFoundException e) {
			// Toast error message - Crop not available
			Toast.makeText(myActivity, R.string.pickup_photo_crop_error, Toast.LENGTH_LONG).show();
		}
	}

	public void updateDialogPhoto(Bitmap bmp) {
		// A newly cropped photo cancels an earlier "set default", so accept saves this bitmap.
		setDefault = false;
		photoBitmap = bmp;

		// Update View with new photo
		GlideApp.with(myActivity)
				.load(photoBitmap)
				.into(photoImageView);

	}

	private void savePhoto() {
		String filename;

		// There are three cases. With no new bitmap and no default requested, nothing changes and
		// the listener is not notified. With a new bitmap, it is saved under a generated name.
		// Otherwise the default file name is used.
		if (photoBitmap == null && !setDefault) {
			// Do Nothing
			LogCp.d(LOG_TAG, "Nothing to save...");
			return;
		} else if (photoBitmap != null) {
			// Get Random int as image identifier
			Random rand = new Random();
			// n ranges from 0 to 9999 and is added to the object id to vary the saved file name
			// between picks.
			int n = rand.nextInt(10000);
			// Generate filename
			filename = cpObject.getCpObjectId() + n + "-" + "photo.jpg";
			// Save bitmap image with this filename
			AppUtils.saveImage(myActivity, photoBitmap, filename);
		} else {
			// Means use Default Photo
			filename = "company-no-photo.jpg";
		}

		// Update BrasaRexObject photo
		cpObject.setPhoto(filename);
		// The file id is reset to 0 whenever the photo changes, whether to a new picture or to the
		// default.
		cpObject.setFileId(0);

		// Notify listener that the photo was picked
		listener.pickupPhotoDone();
	}

	/**
	 * Permission Events: After becoming GRANTED, continue the action on the calling method
	 * @param permission user permission
     */
	public void permissionGranted (String permission){

		// A camera request needs both permissions: it continues once, when both are granted, and
		// its remaining callbacks are ignored.
		if (pendingPermissionRequest == MY_PERMISSIONS_REQUEST_CAMERA) {
			if (myActivity.hasPermission(Manifest.permission.CAMERA) && myActivity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				pendingPermissionRequest = REQUEST_CODE_CAMERA;
				fromCameraEvent();
			}
			return;
		} else if (pendingPermissionRequest == REQUEST_CODE_CAMERA) {
			return;
		}

		// CAMERA resumes the camera flow. WRITE_EXTERNAL_STORAGE alone resumes the gallery flow.
		// Any other permission is ignored.
		switch (permission) {
			case Manifest.permission.CAMERA:
				fromCameraEvent();
				break;
			case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				fromGalleryEvent();
				break;
			default:
				break;
		}
	}

	//   ___     _        ___ _         _
	//  / __|_ _| |___   / __| |_ _  _| |___ ___
	//  \__ \ || | / -_) \__ \  _| || | / -_|_-<
	//  |___/\_, |_\___| |___/\__|\_, |_\___/__/
	//       |__/                  |__/

	/**
	 * Style: Design comes from skin's module profile color
	 * If color is not defined, color is the default one
	 */
	private void setStyleFromXmlSkin(View view) {

		// Get Profile Color from XmlSkin
		if (!xmlSkin.getModuleProfileColor().isEmpty()) {
			profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
			disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
		} else {
			// Define default
			profileColor = getResources().getColor(R.color.popup_button_color);
			disabledColor = getResources().getColor(R.color.popup_button_disabled_color);
		}

		// Set Styles for Module Fragment
		setStyles(view);
		setButtonsStyle();
	}

	/**
	 * Modify Component Styles
     */
	private void setButtonsStyle() {

		// Accept Button (Do Profile Color)
		setButtonStyleProfile(acceptButton);

		// fromCameraButton
		setButtonStyleProfile(fromCameraButton);

		// fromGalleryButton
		setButtonStyleProfile(fromGalleryButton);

		// setDefaultButton
		setButtonStyleProfile(setDefaultButton);

		// cancelButton
		setButtonStyle(cancelButton);

	}

	/**
	 * Set Styles
	 * @param view main page view
     */
	private void setStyles(View view) {

		// TextViews
		myActivity.setTextViewStyles((ViewGroup)view, getResources().getColor(R.color.task_main_color));
	}

	/**
	 * Set Component with Disabled Style
	 * @param button Button to be stylized
     */
	private void setButtonStyle(Button button) {

		// Normal
		Drawable normalDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);

		// Pressed
		Drawable pressedDrawable = myActivity.createDrawableButton(profileColor, profileColor);

		// Focused
		Drawable focusedDrawable = pressedDrawable;

		// Disabled
		Drawable disabledDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);

		// The focused state reuses the pressed drawable, so focus and press look the same.
		Drawable backgroundSelector = myActivity.setStateListDrawable(pressedDrawable, normalDrawable, focusedDrawable, disabledDrawable);
		button.setBackground(backgroundSelector);
		button.setTextColor(myActivity.setColorListState(getResources().getColor(R.color.white), profileColor, getResources().getColor(R.color.white), disabledColor));
	}

	/**
	 * Set Component with Common Color Profile
	 * @param button Button to be stylized
     */
	private void setButtonStyleProfile(Button button) {

		// Normal
		Drawable normalDrawable = myActivity.createDrawableButton(profileColor, profileColor);

		// Pressed
		Drawable pressedDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);

		// Focused
		Drawable focusedDrawable = pressedDrawable;

		// Disabled
		Drawable disabledDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);

		Drawable backgroundSelector = myActivity.setStateListDrawable(pressedDrawable, normalDrawable, focusedDrawable, disabledDrawable);
		button.setBackground(backgroundSelector);
		button.setTextColor(myActivity.setColorListState(profileColor, getResources().getColor(R.color.white), profileColor, disabledColor));
	}

}

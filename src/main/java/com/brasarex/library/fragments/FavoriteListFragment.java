package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.FavoriteList;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class FavoriteListFragment extends DialogFragment {
	private static final String LOG_TAG = "FavoriteListFragment";

	private static final String INTENT_EXTRA_FAVORITE_LIST = "intentExtraFavoriteList";

	private Button cancelButton, saveButton;
	private TextView titleTextView;
	private EditText nameEditText, descriptionEditText;

	private XMLSkin xmlSkin;

	/** El activity principal */
	private MyActivity myActivity;
	private FavoriteListFragmentListener favoriteListFragmentListener;

	private FavoriteList favoriteList;

	private int moduleProfileColor, moduleProfileColorAlerta;

	/**
	 * Crea la instancia de la clase
	 * 
	 * @return La instancia de la clase
	 */
	public static FavoriteListFragment newInstance(XMLSkin xmlSkin, FavoriteList favoriteList) {
		FavoriteListFragment favoriteListFragment = new FavoriteListFragment();

		// The skin and the list travel in the arguments so they survive fragment recreation. The
		// list may be null to request create mode.
		Bundle args = new Bundle();
		args.putSerializable(INTENT_EXTRA_FAVORITE_LIST, favoriteList);
		args.putSerializable("xmlSkin", xmlSkin);
		favoriteListFragment.setArguments(args);

		return favoriteListFragment;
	}

	/** {@inheritDoc} */
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context must be a MyActivity, because dialog inflation, styling and the user ID
		// all go through it.
		myActivity = (MyActivity) context;

		// A parent fragment, when present, takes precedence over the activity as the listener.
		// Whichever one applies must implement FavoriteListFragmentListener, or attaching fails
		// with ClassCastException.
		if(getParentFragment()!=null) {
			if (getParentFragment() instanceof FavoriteListFragmentListener)
				favoriteListFragmentListener = (FavoriteListFragmentListener) getParentFragment();
			else
				throw new ClassCastException(getParentFragment().getClass().toString()
						+ " must implement "
						+ FavoriteListFragmentListener.class.toString());
		} else {
			if (context instanceof FavoriteListFragmentListener)
				favoriteListFragmentListener = (FavoriteListFragmentListener) context;
			else
				throw new ClassCastException(context.getClass().toString()
						+ " must implement "
						+ FavoriteListFragmentListener.class.toString());
		}
	}

	/**
	 * We override this method to get a Dialog. We then set up the custom view
	 * and return the Dialog. Also see the onCreateView method.
	 */
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Instantiate a Dialog object
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

		/**
		 * Request the window feature for no title on the Dialog window *before
		 * we set the Dialog content view*
		 */
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflate the dialog popup view content
		View dialogLayout = myActivity.getLayoutInflater().inflate(R.layout.favorite_list_fragment, null, false);

		/** Set your custom content view on the Dialog */
		dialog.getWindow().setContentView(dialogLayout);

		// Set background
		dialogLayout.setBackground(getResources().getDrawable(R.drawable.dialog_background));

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		/** Set the width and height of the popup */
		float screenWidth = AppUtils.getScreenWidth(myActivity);
		// Use the full screen width when the screen is narrower than the configured popup width,
		// otherwise that fixed width. For example, with a 600px dimension a 480px screen gets
		// MATCH_PARENT and a 1080px screen gets 600px.
		params.width = screenWidth < getResources().getDimensionPixelSize(R.dimen.favorite_list_popup_width) ?
				WindowManager.LayoutParams.MATCH_PARENT :
				getResources().getDimensionPixelSize(R.dimen.favorite_list_popup_width);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		/** Center the popup on the screen */
		params.gravity = Gravity.CENTER;

		/** Keep the dialog open on outside touch */
		dialog.setCanceledOnTouchOutside(false);

        /*
         * Return the custom dialog popup view
         */
		return dialog;
	}

	/** Called to have the fragment instantiate its user interface view. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favorite_list_fragment, container, false);
		// Set background when shown as a dialog, since this view becomes the dialog content
		if(getShowsDialog()) view.setBackground(getResources().getDrawable(R.drawable.dialog_background));

		Bundle args = getArguments();

		if(args!=null) {
			xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
			favoriteList = (FavoriteList) args.getSerializable(INTENT_EXTRA_FAVORITE_LIST);
		}
		else LogCp.w(LOG_TAG, "Entering Fragment without arguments!");

		titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		nameEditText = (EditText) view.findViewById(R.id.nameEditText);
		descriptionEditText = (EditText) view.findViewById(R.id.descriptionEditText);
		saveButton = (Button) view.findViewById(R.id.saveButton);
		cancelButton = (Button) view.findViewById(R.id.cancelButton);

		// A null list means create mode. A fresh list with an empty name and the current user's ID
		// is built, so later code can assume favoriteList is non-null.
		if(favoriteList!=null) titleTextView.setText(getString(R.string.edit_favorite_list));
		else {
			favoriteList = new FavoriteList("", myActivity.getUserID());
			titleTextView.setText(getString(R.string.new_favorite_list));
		}

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Espero que surti efecte força!
				AppUtils.hideSoftKeyboard(v, myActivity);
				saveFavoriteList(view);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When shown as a dialog it just closes itself. When embedded, the cancel is
				// handed to the listener instead.
				if(getDialog()!=null) getDialog().dismiss();
				else favoriteListFragmentListener.cancelButton();
			}
		});

		setXmlSkinStyles(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The list saved in onSaveInstanceState replaces the one read from the arguments, so a
		// recreated fragment keeps the last saved copy.
		if(savedInstanceState!=null)
			favoriteList = (FavoriteList) savedInstanceState.getSerializable("favoriteList");

		nameEditText.setText(favoriteList.getName());
		descriptionEditText.setText(favoriteList.getComments());
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogCp.d(LOG_TAG, "onSaveInstanceState -  saving items...");
		outState.putSerializable("favoriteList", favoriteList);

		// be sure to do this!!!
		super.onSaveInstanceState(outState);
	}


	private void saveFavoriteList(View view){
		// The field values are copied into the list before validation, so even a rejected save
		// changes the object that onSaveInstanceState stores.
		favoriteList.setComments(descriptionEditText.getText().toString());
		favoriteList.setName(nameEditText.getText().toString());

		// The dialog is dismissed before the listener is notified, and the listener is only called
		// when the name passes validation.
		if(checkFields(view)) {
			if(getDialog()!=null) getDialog().dismiss();
			favoriteListFragmentListener.saveFavoriteList(favoriteList);
		}
	}

	/**
	 * El nom de la llista és obligatori
	 * @return true si el nom no és buit
	 */
	private boolean checkFields(View view) {
		// A name made only of whitespace is rejected, but a valid name is stored untrimmed.
		if(nameEditText.getText().toString().trim().isEmpty()) {
			LogCp.d(LOG_TAG, "Name is empty");

			String text = getString(R.string.required_field_message_1) + " ";
			text += ((TextView) view.findViewById(R.id.nameTextView)).getText() + " ";
			text += getString(R.string.required_field_message_2);
			// Faig un Toast del missatge per a que el vegi de forma més àgil
			nameEditText.setSelected(true);
			Toast.makeText(myActivity, text, Toast.LENGTH_SHORT).show();

			return false;
		}
		else {
			nameEditText.setSelected(false);
			return true;
		}
	}


	/**
	 * Defineix els diferents estils dels components de l'activitat en base a la skin de l'app
	 */
	private void setXmlSkinStyles(View fragmentView) {
		myActivity.setTextViewStyles((ViewGroup) fragmentView, getResources().getColor(R.color.favorites_manager_background_color));
		setButtonStyles();
	}

	private void setButtonStyles() {
		// xmlSkin comes from the arguments and must be non-null here. An empty skin colour falls
		// back to the client colour resources.
		if(!xmlSkin.getModuleProfileColor().isEmpty()) {
			moduleProfileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
			moduleProfileColorAlerta = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
		} else {
			moduleProfileColor = getResources().getColor(R.color.client_main_color);
			moduleProfileColorAlerta = getResources().getColor(R.color.client_main_color_alpha3);
		}

		// Save and cancel swap their first two state drawables and their first two text colours,
		// so the two buttons look inverted relative to each other.
		saveButton.setBackground(myActivity.setStateListDrawable(
				myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), moduleProfileColor),
				myActivity.createDrawableButton(moduleProfileColor, moduleProfileColor),
				myActivity.createDrawableButton(moduleProfileColor, moduleProfileColor),
				myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), moduleProfileColorAlerta)));
		saveButton.setTextColor(myActivity.setColorListState(moduleProfileColor,
				getResources().getColor(R.color.white),
				moduleProfileColor, moduleProfileColorAlerta));

		cancelButton.setBackground(myActivity.setStateListDrawable(
				myActivity.createDrawableButton(moduleProfileColor, moduleProfileColor),
				myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), moduleProfileColor),
				myActivity.createDrawableButton(moduleProfileColor, moduleProfileColor),
				myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), moduleProfileColorAlerta)));
		cancelButton.setTextColor(myActivity.setColorListState(
				getResources().getColor(R.color.white),
				moduleProfileColor,
				moduleProfileColor,
				moduleProfileColorAlerta));

		// An empty skin font family falls back to the bundled regular font for both buttons.
		if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
			myActivity.canviarFont(saveButton, xmlSkin.getModuleProfileFontFamily());
			myActivity.canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
        } else {
			AppUtils.setFont(saveButton, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
			AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
		}

		setEditTextStyle(nameEditText);
		setEditTextStyle(descriptionEditText);
	}

	private void setEditTextStyle(EditText editText) {
		// The same outlined drawable is passed for both edit text states, so only the highlight
		// and hint colours carry the skin colour.
		Drawable backDrawable = myActivity.createDrawableButton(
				getResources().getColor(android.R.color.transparent),
				moduleProfileColor);
		myActivity.paintStateEditText(editText, backDrawable, backDrawable);
		editText.setHighlightColor(moduleProfileColorAlerta);
		editText.setHintTextColor(moduleProfileColor);
	}


	/**
	 * Listener que seran tractats des de l'activitat o el fragment pare
	 */
	public interface FavoriteListFragmentListener {
		void cancelButton();
		void saveFavoriteList(FavoriteList favoriteList);
	}

}

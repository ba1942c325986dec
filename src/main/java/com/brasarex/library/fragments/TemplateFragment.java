/*
 * A dialog fragment skeleton. It receives a skin through newInstance, binds a listener with no
 * methods in onAttach, and builds a centered, fixed-size, untitled dialog from the
 * template_fragment layout over a faint gray window background. onCreateView inflates the same
 * layout again and binds views with ButterKnife. It keeps the Unbinder so onDestroyView can
 * release those bindings.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;

public class TemplateFragment extends DialogFragment {

	/**
	 * Declares no methods; it only makes the parent fragment or host activity prove it implements
	 * this type, as checked in onAttach.
	 */
	public interface TemplateFragmentListener {

	}

	///////////////////////////////////////////////////////////
	//------------------- CONSTANTS --------------------//
	///////////////////////////////////////////////////////////

	// Log
	private static final String LOG_TAG = "TemplateFragment";
	// Listener
	private TemplateFragmentListener listener;
	// Activity
	private MyActivity myActivity;
	// BindView
	protected Unbinder unbinder;

	/**
	 * Read from the arguments in onCreate; nothing reads it yet, since setXmlSkinStyles is empty.
	 */
	private XMLSkin xmlSkin;

	///////////////////////////////////////////////////////////
	//----------------- INSTANCE METHODS ---------------------//
	///////////////////////////////////////////////////////////
	
	public TemplateFragment() {
	}

	/**
	 * Create a new instance of DialogFragment, providing the skin as an
	 * argument.
	 */
	public static TemplateFragment newInstance(XMLSkin xmlSkin) {
		// Creating the fragment through this factory guarantees that onCreate finds an argument
		// bundle.
		TemplateFragment frag = new TemplateFragment();
		Bundle args = new Bundle();
		args.putSerializable("xmlSkin", xmlSkin);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// Hosts that are not a MyActivity fail here with ClassCastException.
		this.myActivity = (MyActivity)activity;

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		if (getParentFragment() != null) {
			// A parent fragment, when present, is used as the listener instead of the activity.
			// Only that one object has to implement the interface.
			try {
				listener = (TemplateFragmentListener)getParentFragment();
			} catch (ClassCastException e) {
				throw new ClassCastException(getParentFragment().getClass().toString()
						+ " must implement " + TemplateFragmentListener.class.toString());
			}
		} else {
			try {
				listener = (TemplateFragmentListener)activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.getClass().toString()
						+ " must implement " + TemplateFragmentListener.class.toString());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is used without a null check, so the fragment must be created through
		// newInstance.
		xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogCp.d(LOG_TAG, "onCreateDialog called!");
		
		Dialog dialog = new Dialog(getActivity());
		// Has to be requested before content is set on the window.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.template_fragment, null ,false);

		// Semi-transparent gray background
		ColorDrawable cd = new ColorDrawable(Color.GRAY);
		// Alpha 20 out of 255 leaves the gray about 8% opaque.
		cd.setAlpha(20);
		dialog.getWindow().setBackgroundDrawable(cd);

		dialog.getWindow().setContentView(v);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Width and height come from dimension resources as pixel sizes.
		lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
		lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
		lp.gravity = Gravity.CENTER;
		
		// A touch outside the dialog cancels it, and the keyboard starts hidden.
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
	}

	///////////////////////////////////////////////////////////
	//----------------- LIFECYCLE STEPS --------------------//
	///////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.template_fragment, container, false);

		// Bindear BUTTERKNIFE
		unbinder = ButterKnife.bind(this, rootView);

		// Pinta los colores del XMLskin
		setXmlSkinStyles();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the bind call in onCreateView, so bound views are released when the view is
		// destroyed.
		unbinder.unbind();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	///////////////////////////////////////////////////////////
	//----------------- AUX METHODS USER Paint ------------------//
	///////////////////////////////////////////////////////////

	private void setXmlSkinStyles() {

	}
}

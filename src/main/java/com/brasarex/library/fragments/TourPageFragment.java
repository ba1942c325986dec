/*
 * Renders one page of the tour, choosing its layout, texts and fonts from a page number kept in
 * the arguments bundle. newInstance stores the number, onCreate reads it back, and onCreateView
 * switches on it; numbers outside 1..6 fall back to the first page's layout. Only page 6 wires the
 * login, register and demos buttons. Their taps go through TourPageFragmentListener to the parent
 * fragment when the page is nested, and otherwise to the activity.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.utils.LogCp;

/**
 * TourPageFragment
 * 
 * Fragment acting as a page in the TourFragment.
 * The sixth page shows the login, register and demos buttons.
 * 
 */
public class TourPageFragment extends DialogFragment implements View.OnClickListener {
	
	/**
	 * Arguments key for the page number, written in newInstance and read in onCreate.
	 */
	private static final String INTENT_EXTRA_PAGE = "tourPageNumber";

    private static final String LOG_TAG = "TourPageFragment";

    // Tour page number
    private int page;
    
	// Parent fragment or activity implements this
	private TourPageFragmentListener listener;

	// We will be returning to the Tour Fragment
	public interface TourPageFragmentListener {
        void loginEvent();
		void registerEvent();
		void demosEvent();
	}

	public TourPageFragment() {
		// Required empty public constructor
	}

	/**
	 * Passing the page through setArguments rather than a field lets the framework keep it when it
	 * recreates the fragment.
	 */
	public static TourPageFragment newInstance(int page) {
		
		TourPageFragment fragment = new TourPageFragment();
		
		Bundle extras = new Bundle();
		extras.putInt(INTENT_EXTRA_PAGE, page);
		// Set arguments
		fragment.setArguments(extras);

		return fragment;
	}


	@Override
    public void onAttach(Context context) {
        super.onAttach(context);


		// If the parent is another fragment,
		if(this.getParentFragment()!=null) {

			// When the page is nested, as in TourFragment's child fragment manager, the parent
			// fragment receives the events. A parent that does not implement the interface makes
			// the attach fail with ClassCastException.
			if (getParentFragment() instanceof TourPageFragmentListener) {
				listener = (TourPageFragmentListener) getParentFragment();
			} else {
				throw new ClassCastException(getParentFragment().getClass().toString()
						+ " must implement " + TourPageFragmentListener.class.toString());
			}
		}

		// otherwise is probably an activity who knows what to do
		else
		{
			// With no parent fragment, the host activity must implement the interface instead.
			if (context instanceof TourPageFragmentListener) {
				listener = (TourPageFragmentListener) context;
			} else {
				throw new ClassCastException(context.getClass().toString()
						+ " must implement " + TourPageFragmentListener.class.toString());
			}
		}
    }

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

        if (bundle != null) {
			// getInt returns 0 if the key is absent, which the default case in onCreateView
			// renders as page 1.
			page = bundle.getInt(INTENT_EXTRA_PAGE);
            LogCp.d(LOG_TAG, "Page: "+page);
        }
        else
        {
            // Without arguments the page defaults to 1, so onCreateView always has a valid number
            // to switch on.
            LogCp.e(LOG_TAG, "Entering Fragment without Arguments!");
            // Fall back to the first page
            page = 1;
        }



    }

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		LogCp.d(LOG_TAG, "onCreateDialog called!");

		View contentView;

		// Each case inflates its own layout. Body strings are parsed as HTML so that markup in the
		// resources is rendered, and page 1 builds its title from the tour title plus the app
		// name, joined by a space.
		switch (page) {
			case 1:
				contentView = getActivity().getLayoutInflater()
						.inflate(R.layout.tour_page1, container, false);
				((TextView)contentView.findViewById(R.id.titleTextView))
						.setText(getString(R.string.tour_page_1_title)+" "+getString(R.string.app_name));
				((TextView)contentView.findViewById(R.id.bodyTextView))
						.setText(Html.fromHtml(getString(R.string.tour_page_1_body)));
				// Only page 1 styles the subtitle, giving it the bold face and the tour color.
				setNativeFonts((TextView)contentView.findViewById(R.id.subTitleTextView),
						"fonts/sf-ui-display-bold-webfont.ttf");
				((TextView)contentView.findViewById(R.id.subTitleTextView))
						.setTextColor(getResources().getColor(R.color.tour_main_color));
				break;

			case 2:
				contentView = getActivity().getLayoutInflater()
						.inflate(R.layout.tour_page2, container, false);
				((TextView)contentView.findViewById(R.id.bodyTextView))
						.setText(Html.fromHtml(getString(R.string.tour_page_2_body)));
				break;

			case 3:
				contentView = getActivity().getLayoutInflater()
						.inflate(R.layout.tour_page3, container, false);
				((TextView)contentView.findViewById(R.id.bodyTextView))
						.setText(Html.fromHtml(getString(R.string.tour_page_3_body)));
				break;

			case 4:
				contentView = getActivity().getLayoutInflater()
						.inflate(R.layout.tour_page4, container, false);
				((TextView)contentView.findViewById(R.id.bodyTextView))
						.setText(Html.fromHtml(getString(R.string.tour_page_4_body)));
				break;

			case 5:
				contentView = getActivity().getLayoutInflater()
						.inflate(R.layout.tour_page5, container, false);
				((TextView)contentView.findViewById(R.id.bodyTextView))
						.setText(Html.fromHtml(getString(R.string.tour_page_5_body)));
				break;

			case 6:
				contentView = getActivity().getLayoutInflater()
						.inflate(R.layout.tour_page6, container, false);
				((TextView)contentView.findViewById(R.id.bodyTextView))
						.setText(Html.fromHtml(getString(R.string.tour_page_6_body)));
				// Only this last page has action buttons, and this fragment handles their clicks
				// in onClick.
				contentView.findViewById(R.id.loginButton).setOnClickListener(this);
				contentView.findViewById(R.id.registerButton).setOnClickListener(this);
				contentView.findViewById(R.id.demosButton).setOnClickListener(this);
				// advantagesTextView gets the bold face directly, while the two containers below
				// give the regular face to every TextView inside them, however deeply nested.
				setNativeFonts((TextView)contentView.findViewById(R.id.advantagesTextView),
						"fonts/sf-ui-display-bold-webfont.ttf");
				setNativeFonts((ViewGroup)contentView.findViewById(R.id.advantagesLayout),
						"fonts/sf-ui-display-regular-webfont.ttf");
				setNativeFonts((ViewGroup)contentView.findViewById(R.id.buttonsLayout),
						"fonts/sf-ui-display-regular-webfont.ttf");
				break;



			// Any other number, such as 0 or 7, shows page 1's layout and texts but leaves its
			// subtitle unstyled.
			default:
				contentView = getActivity().getLayoutInflater()
						.inflate(R.layout.tour_page1, container, false);
				((TextView)contentView.findViewById(R.id.titleTextView))
						.setText(getString(R.string.tour_page_1_title)+" "+getString(R.string.app_name));
				((TextView)contentView.findViewById(R.id.bodyTextView))
						.setText(Html.fromHtml(getString(R.string.tour_page_1_body)));
				break;

		}

		// Runs for every page after the switch, giving the body and title of whichever layout was
		// inflated the regular and bold faces.
		setNativeFonts((TextView)contentView.findViewById(R.id.bodyTextView),
				"fonts/sf-ui-display-regular-webfont.ttf");

		setNativeFonts((TextView)contentView.findViewById(R.id.titleTextView),
				"fonts/sf-ui-display-bold-webfont.ttf");


		return contentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only logs; the page number comes back from the arguments, not from this bundle.
		if (savedInstanceState != null) {
			LogCp.d(LOG_TAG, "onCreateView -  restoring elements...");
		}
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {

        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onClick(View view) {

		// Routes the tap to listener, which onAttach sets. Ids other than the three buttons do
		// nothing.
		int id = view.getId();
		if (id == R.id.loginButton) {
			listener.loginEvent();
		} else if (id == R.id.registerButton) {
			listener.registerEvent();
		} else if (id == R.id.demosButton) {
			listener.demosEvent();
		}
	}

	/**
	 * Loads the typeface from the app's assets on every call and applies it to one view, leaving
	 * its paint flags as they are.
	 */
	private void setNativeFonts(TextView textView, String defaultFont) {
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), defaultFont);
		textView.setTypeface(tf);
	}

	private void setNativeFonts(ViewGroup root, String defaultFont) {
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), defaultFont);
		setNativeFontsRecursive(root, tf);
	}

	/**
	 * Walks the tree depth first. A TextView child, buttons included, gets the typeface plus the
	 * subpixel and anti-alias flags OR-ed onto its existing flags; a non-text ViewGroup is walked
	 * in turn; any other view is skipped.
	 */
	private void setNativeFontsRecursive(ViewGroup root, Typeface tf) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				TextView tv = (TextView)v;
				tv.setTypeface(tf);
				tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else if (v instanceof ViewGroup) {
				setNativeFontsRecursive((ViewGroup)v, tf);
			}
		}
	}





}

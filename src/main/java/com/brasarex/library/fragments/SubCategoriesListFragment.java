/*
 * Shows a dialog that lists the indented subfamilies of one family and passes the adapter's
 * selection events on to a listener. The factory stores the skin and the family as serialized
 * arguments, and onCreate reads them back. onCreateView fills a vertical recycler view from the
 * family, collapses every group and applies the skin colours and background image. The adapter
 * calls goToProducts and setFamilyPath on this fragment, which relays each call unchanged to the
 * listener resolved in onAttach from the parent fragment or the host activity.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Family;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.BaseItemAnimator;
import com.brasarex.library.utils.BitmapHelper;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.SubCategoriesFamiliesAdapter;

import java.util.List;

public class SubCategoriesListFragment extends DialogFragment implements SubCategoriesFamiliesAdapter.SubCategoriesFamiliesAdapterListener {
    private static final String LOG_TAG = "SubCategoriesListFragment";
    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    /**
     * Set in onAttach; every adapter callback is forwarded to it.
     */
    private SubCategoriesListFragmentListener listener;
    private Family mainFamily;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SubCategoriesListFragment.
     */
    public static SubCategoriesListFragment newInstance(XMLSkin xmlSkin, Family family) {
        SubCategoriesListFragment fragment = new SubCategoriesListFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("familyIntentExtra", family);
        fragment.setArguments(args);
        return fragment;
    }

    public SubCategoriesListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SubCategoriesListFragmentListener) {
                listener = (SubCategoriesListFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(
                        getParentFragment().getClass().toString() + " must implement " + SubCategoriesListFragmentListener.class.toString());
            }
        } else {
            if (context instanceof SubCategoriesListFragmentListener) {
                listener = (SubCategoriesListFragmentListener) context;
            } else {
                throw new ClassCastException(
                        context.getClass().toString() + " must implement " + SubCategoriesListFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both keys are written by newInstance, and the arguments are read without a null check,
        // so the fragment is meant to be created through that factory.
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        mainFamily = (Family) args.getSerializable("familyIntentExtra");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.subcategories_list_fragment, null, false);
        // A gray window background with alpha 20 out of 255 (about 8% opacity) leaves the screen
        // behind the dialog visible.
        Drawable d = new ColorDrawable(Color.GRAY);
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.getWindow().setContentView(dialoglayout);

        // Width and height come from pixel dimension resources, and the dialog is centred and
        // dismissed by a touch outside it.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = this.getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = this.getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.subcategories_list_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.listView);
        // Set recyclerView properties
        recyclerView.setLayoutManager(new LockableScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        // The fragment passes itself as the adapter listener, so adapter events reach goToProducts
        // and setFamilyPath below.
        SubCategoriesFamiliesAdapter adapter = new SubCategoriesFamiliesAdapter(getContext(), this.xmlSkin, this);
        recyclerView.setItemAnimator(new BaseItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.addAll(this.mainFamily.getIndentedSubFamilies());

        // Collapses every group from the last index down to 0, so any rows a collapse removes lie
        // after the current index and do not shift the groups still to be visited.
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            adapter.collapseGroup(i);
        }


        setXmlSkinStyles(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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

    /**
     * Colours the list background only when the skin sets a family bar colour, then decodes the
     * family's own image file into the background image view.
     */
    private void setXmlSkinStyles(View parent) {
        if (!this.xmlSkin.getFamilyBarBgColor().isEmpty()) {
            parent.findViewById(R.id.listView).setBackgroundColor(myActivity.rgbaToColor(this.xmlSkin.getFamilyBarBgColor()));
        }

        ImageView backgroundImage = (ImageView) parent.findViewById(R.id.backgroundImage);
        backgroundImage.setImageBitmap(BitmapHelper.decodeFile(myActivity, myActivity.getImagePath(this.mainFamily.getFile()), 0, 0, R.color.background_color));
    }

    @Override
    public void goToProducts(Family selectedFamily) {
        listener.goToProducts(selectedFamily);
    }

    @Override
    public void setFamilyPath(List<Family> familyList) {
        listener.setFamilyPath(familyList);
    }

    /**
     * Must be implemented by the parent fragment or, if there is none, by the
     * activity that contains this fragment.
     */
    public interface SubCategoriesListFragmentListener {
        void goToProducts(Family selectedFamily);

        void setFamilyPath(List<Family> familyList);
    }
}

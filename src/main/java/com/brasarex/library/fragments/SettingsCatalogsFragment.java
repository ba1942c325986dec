/*
 * Shows the catalogs in a grid inside a dialog and forwards the adapter's change and update
 * requests to a listener, which is the parent fragment when nested and otherwise the host
 * activity. The list comes from the listener in onCreate, and the fragment registers on the app's
 * Otto bus so that an UpdateSettingsSection event can refill it. Registration in onCreate is
 * paired with unregistration in onDestroy, so events arrive for the whole fragment lifetime, even
 * while no view exists.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Catalog;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableGridLayoutManager;
import com.brasarex.library.view.adapters.SettingsCatalogsAdapter;
import com.squareup.otto.Subscribe;

import java.util.List;

public class SettingsCatalogsFragment extends DialogFragment implements SettingsCatalogsAdapter.SettingsCatalogsAdapterListener {
    private static final String LOG_TAG = "SettingsCatalogsFragment";
    /**
     * Chosen in onAttach, which runs before onCreate, so onCreate can already ask it for the
     * catalogs.
     */
    private SettingsCatalogFragmentListener listener;
    private RecyclerView recyclerView;
    private List<Catalog> catalogs;
    private MyActivity myActivity;
    SettingsCatalogsAdapter adapter;
    private XMLSkin xmlSkin;

    public interface SettingsCatalogFragmentListener {
        void changeCatalog(Catalog catalog);

        void updateCatalog(Catalog catalog);

        List<Catalog> getCatalogs();
    }

    public static SettingsCatalogsFragment newInstance(XMLSkin xmlSkin) {
        SettingsCatalogsFragment dialog = new SettingsCatalogsFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MyActivity wherever the listener comes from; its resources give the
        // grid column count and it is passed to the adapter.
        this.myActivity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SettingsCatalogFragmentListener) {
                listener = (SettingsCatalogFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + SettingsCatalogFragmentListener.class.toString());
            }
        } else if (context instanceof SettingsCatalogFragmentListener) {
            listener = (SettingsCatalogFragmentListener) context;
        } else {
            throw new ClassCastException(context.getClass().toString()
                    + " must implement " + SettingsCatalogFragmentListener.class.toString());
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so this instance receives bus events from
        // creation until destruction.
        GlobalState.getBus().register(this);
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
        // The list is taken from the listener whenever this instance holds none yet, including on
        // recreation.
        if (savedInstanceState == null || this.catalogs == null) {
            this.catalogs = listener.getCatalogs();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Builds its own Dialog with no title, a faint gray backdrop, a fixed centered size from
        // dimension resources, closing on a touch outside; the grid itself lives in the view from
        // onCreateView.
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.template_fragment, null, false);
        ColorDrawable cd = new ColorDrawable(Color.GRAY);
        cd.setAlpha(20);
        d.getWindow().setBackgroundDrawable(cd);
        d.getWindow().setContentView(contentView);
        WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();
        wmlp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wmlp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        wmlp.gravity = Gravity.CENTER;
        d.setCanceledOnTouchOutside(true);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_catalogs_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        initListView();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");
        GlobalState.getBus().unregister(this);
    }


    private void initListView() {
        // The column count comes from an integer resource, so it can differ between device
        // configurations.
        LockableGridLayoutManager mLayoutManager = new LockableGridLayoutManager(getContext(),
                myActivity.getResources().getInteger(R.integer.catalog_settings_num_columns));
        recyclerView.setLayoutManager(mLayoutManager);

        //  Adapter per fer el llistat
        this.adapter = new SettingsCatalogsAdapter(myActivity, xmlSkin, this.catalogs, this);
        recyclerView.setAdapter(adapter);
    }


    @Subscribe
    public void updateCatalogs(Events.UpdateSettingsSection settings) {
        // Refills the existing list object in place instead of assigning a new one, keeping the
        // reference the adapter was built with.
        this.catalogs.clear();
        this.catalogs.addAll(settings.getSettings().getCatalogs());
        // isVisible stays false until the view exists, so adapter is non-null whenever it is
        // notified; while not visible nothing is refreshed here, and a later onCreateView builds a
        // new adapter from the updated list.
        if (this.isVisible()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter callbacks; both pass the catalog on to the listener unchanged.
     */
    @Override
    public void updateCatalog(Catalog catalog) {
        listener.updateCatalog(catalog);
    }

    @Override
    public void changeCatalog(Catalog catalog) {
        this.listener.changeCatalog(catalog);
    }
}

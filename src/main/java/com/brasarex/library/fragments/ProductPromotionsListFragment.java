/*
 * Shows a list of promotions and lets the host pick one, with an optional synthetic "no apply"
 * entry (id -1) placed first. newInstance packs the skin and three flags. onAttach finds the
 * listener in the parent fragment or the activity. onCreate fills the list from the listener on a
 * fresh start or from saved state, and picks the initial selection. onCreateView binds the list to
 * a RecyclerView adapter. Item clicks only change selectedPromotion; Save and Cancel report to the
 * listener. onSaveInstanceState stores the list without the synthetic entry, plus the selected
 * index. The fragment also serves as the adapter's and the info popup's listener, passing field
 * queries on to the host.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.Promotion;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.ProductPromotionsListFragmentAdapter;
import com.brasarex.library.view.adapters.ProductsListFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as callback target for the list adapter, the promotion info popup and the product list
 * adapter; several product callbacks are deliberately empty here.
 */
public class ProductPromotionsListFragment extends DialogFragment
        implements ProductPromotionsListFragmentAdapter.ProductPromotionsListFragmentListener,
                PromotionInfoFragment.PromotionInfoFragmentListener,
                ProductsListFragmentAdapter.ProductsListFragmentAdapterListener {

    private static final String LOG_TAG = "ProductPromotionsListFr";

    // fragment arguments
    private static final String INTENT_EXTRA_INIT_WITH_NO_APPLY = "intentExtraInitWithNoApply";
    private static final String INTENT_EXTRA_IS_SELECTOR = "intentExtraIsSelector";

    // saved state keys
    private static final String STATE_PROMOTIONS = "statePromotions";
    private static final String STATE_SELECTED_INDEX = "stateSelectedIndex";

    // fragment member variables
    private XMLSkin xmlSkin;

    /**
     * Current choice, possibly noApplyPromo; changed by item clicks and sent to the listener only
     * on Save.
     */
    private Promotion selectedPromotion;
    /**
     * Rebuilt in every onCreate with id -1 and a localized name; it is in promotionList only in
     * selector mode.
     */
    private Promotion noApplyPromo;
    private ArrayList<Promotion> promotionList;

    private ProductPromotionsListFragmentAdapter listAdapter;
    private MyActivity myActivity;
    private ProductPromotionsListFragmentListener listener;

    private RecyclerView listView;
    private Button saveButton;
    private Button cancelButton;

    /**
     * Popup mode shows the title and the Cancel button and pads the root view.
     */
    private boolean isPopup;
    private boolean initWithNoApply;
    /**
     * Selector mode adds the "no apply" entry at index 0 and shows the bottom bar.
     */
    private boolean isSelector;

    /**
     * getPromotions supplies the list on a fresh start, selectedPromotion receives the choice on
     * Save, and cancelSelectPromotion is called on Cancel. The remaining methods answer queries
     * forwarded from the adapters.
     */
    public interface ProductPromotionsListFragmentListener {
        List<Promotion> getPromotions();
        void showProductInfo(Product product);
        String getFieldFormat(String module, String field);
        void selectedPromotion(Promotion p);
        void cancelSelectPromotion();
        boolean isFieldHidden(String moduleName, String field, boolean defaultValue);
    }

    public static ProductPromotionsListFragment newInstance(XMLSkin xmlSkin, boolean isPopup, boolean initWithNoApply, boolean isSelector) {
        ProductPromotionsListFragment frag = new ProductPromotionsListFragment();

        Bundle arguments = new Bundle();
        // The skin travels as a Serializable, so XMLSkin must stay serializable for the arguments
        // and for recreation.
        arguments.putSerializable("xmlSkin", xmlSkin);
        arguments.putBoolean("isPopup", isPopup);
        arguments.putBoolean(INTENT_EXTRA_INIT_WITH_NO_APPLY, initWithNoApply);
        arguments.putBoolean(INTENT_EXTRA_IS_SELECTOR, isSelector);
        frag.setArguments(arguments);

        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity is not a MyActivity.
        myActivity = (MyActivity) context;

        // A parent fragment, when present, must implement the listener; otherwise the activity
        // must, and a miss throws ClassCastException.
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof ProductPromotionsListFragmentListener)) {
                throw new ClassCastException(
                        getParentFragment().getClass().toString()
                                + " must implement "
                                + ProductPromotionsListFragmentListener.class.toString());
            } else {
                listener = (ProductPromotionsListFragmentListener) getParentFragment();
            }
        } else {
            if (!(context instanceof ProductPromotionsListFragmentListener)) {
                throw new ClassCastException(
                        context.getClass().toString()
                                + " must implement "
                                + ProductPromotionsListFragmentListener.class.toString());
            } else {
                listener = (ProductPromotionsListFragmentListener) context;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the values stored by newInstance.
        Bundle extras = getArguments();
        xmlSkin = (XMLSkin) extras.getSerializable("xmlSkin");
        isPopup = extras.getBoolean("isPopup");
        initWithNoApply = extras.getBoolean(INTENT_EXTRA_INIT_WITH_NO_APPLY);
        isSelector = extras.getBoolean(INTENT_EXTRA_IS_SELECTOR);

        promotionList = new ArrayList<>();

        noApplyPromo = new Promotion(-1);
        noApplyPromo.setName(myActivity.getResources().getString(R.string.no_apply_promotion));

        if(isSelector) {
            // Added before the real promotions so it always sits at index 0, which
            // onSaveInstanceState relies on when it drops that entry.
            promotionList.add(noApplyPromo);
        }

        // Promotions are fetched from the listener on a fresh start. When restoring, they come
        // from the saved state, as the listener's own state is not restored yet.
        if(savedInstanceState == null) {
            promotionList.addAll(listener.getPromotions());
        } else {
            promotionList.addAll((ArrayList<Promotion>) savedInstanceState.getSerializable(STATE_PROMOTIONS));
        }

        // initWithNoApply wins unless a saved selection is restored. Otherwise the first promotion
        // flagged as selected is used, falling back to "no apply".
        selectedPromotion = initWithNoApply ? noApplyPromo : promotionSelected(promotionList);
        // Example: selector list [noApply, A, B] with B chosen saves index 2 and list [A, B];
        // onCreate adds noApply back in front, so index 2 is B again. The bounds check ignores -1
        // and stale indexes.
        if (savedInstanceState != null) {
            int savedIndex = savedInstanceState.getInt(STATE_SELECTED_INDEX, -1);
            if (savedIndex >= 0 && savedIndex < promotionList.size()) {
                selectedPromotion = promotionList.get(savedIndex);
            }
        }
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        // Keeps the default DialogFragment dialog; its content comes from onCreateView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.product_promotions_list_fragment, container, false);

        listAdapter = new ProductPromotionsListFragmentAdapter(myActivity, xmlSkin, this, promotionList, isSelector, this);
        // indexOf gives -1 when the selection is not in the list, e.g. initWithNoApply without
        // selector mode, since noApplyPromo is then absent.
        listAdapter.setSelectedItem(promotionList.indexOf(selectedPromotion));

        listView = view.findViewById(R.id.selectionListView);
        RecyclerView.LayoutManager layoutManager = new LockableScrollLinearLayoutManager(myActivity, LinearLayout.VERTICAL, false);

        listView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(myActivity, LinearLayout.VERTICAL);
        listView.addItemDecoration(dividerItemDecoration);

        listView.setAdapter(listAdapter);

        // A click only records the choice locally; nothing reaches the host until Save.
        listAdapter.setOnItemClickListener((view1, object) -> selectedPromotion = (Promotion) object);

        saveButton = view.findViewById(R.id.selectionListSave);
        cancelButton = view.findViewById(R.id.selectionListCancel);

        // The lambda reads selectedPromotion when clicked, so it sends the latest choice, not the
        // one current when the listener was set.
        saveButton.setOnClickListener(v -> savePromotion(selectedPromotion));
        cancelButton.setOnClickListener(v -> cancelEvent());

        if(isPopup) {
            cancelButton.setVisibility(View.VISIBLE);
            view.findViewById(R.id.titleTextView).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.titleTextView)).setText(myActivity.getResources().getString(R.string.product_promotions_fragment_title));
            view.findViewById(R.id.root).setPadding(
                    (int) getResources().getDimension(R.dimen.padding_big),
                    (int) getResources().getDimension(R.dimen.padding_big),
                    (int) getResources().getDimension(R.dimen.padding_big),
                    (int) getResources().getDimension(R.dimen.padding_big));
        } else {
            cancelButton.setVisibility(View.GONE);
            view.findViewById(R.id.titleTextView).setVisibility(View.GONE);
        }

        // Outside selector mode the bottom bar is hidden, so the Save and Cancel wiring above has
        // no visible effect.
        view.findViewById(R.id.selectionListBottomBar).setVisibility(isSelector ? View.VISIBLE : View.GONE);

        // Must run after saveButton and cancelButton are assigned, since the styling uses both.
        setXmlSkinStyles(view);

        return view;
    }

    /**
     * Returns the first promotion flagged PROMOTION_SELECTED, scanning the whole list including
     * any "no apply" entry, or noApplyPromo when none is flagged.
     */
    private Promotion promotionSelected(ArrayList<Promotion> promotions){
        Promotion promotion;
        for (int i = 0; i < promotions.size();i++){
            promotion = promotions.get(i);
            if(promotion.getSelected()==Promotion.PROMOTION_SELECTED) {
                return promotion;
            }
        }
        return noApplyPromo;
    }

    private void savePromotion(Promotion promotion) {
        listener.selectedPromotion(promotion);
    }

    private void cancelEvent() {
        listener.cancelSelectPromotion();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only logs; list and selection are already restored in onCreate.
        if(savedInstanceState != null) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");

        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        // In selector mode the first item is the synthetic entry, so it is dropped here to avoid a
        // duplicate when onCreate adds it again.
        outState.putSerializable(STATE_PROMOTIONS, new ArrayList<>(promotionList.subList(isSelector ? 1 : 0, promotionList.size())));
        // Index within the full list, synthetic entry included, matching how onCreate rebuilds it;
        // -1 if the selection is not in the list.
        outState.putInt(STATE_SELECTED_INDEX, promotionList.indexOf(selectedPromotion));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public Promotion getSelectedPromotion() {
        return selectedPromotion;
    }

    /**
     * The skin's profile color, when non-empty, drives the button colors, with a disabled shade
     * generated from it; otherwise client color resources are used.
     */
    private void setXmlSkinStyles(@NonNull View root) {
        int mainColor;
        int disabledColor;

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            mainColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            mainColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_button_disabled_color);
        }

        // Text views in the tree get the client main color resource, whatever the skin color.
        myActivity.setTextViewStyles((ViewGroup) root, myActivity.getResources().getColor(R.color.client_main_color));

        //Seteamos el Background y el color del texto del boton de Guardar
        saveButton.setBackground(
                myActivity.setStateListDrawable(
                        myActivity.createDrawableButton(
                                getResources().getColor(android.R.color.transparent),
                                mainColor),
                        myActivity.createDrawableButton(mainColor, mainColor),
                        myActivity.createDrawableButton(mainColor, mainColor),
                        myActivity.createDrawableButton(
                                getResources().getColor(android.R.color.transparent),
                                disabledColor)));

        //Seteamos el background y el color del texto del boton de Cancelar
        cancelButton.setBackground(
                myActivity.setStateListDrawable(
                        myActivity.createDrawableButton(mainColor,mainColor),
                        myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), mainColor),
                        myActivity.createDrawableButton(mainColor,mainColor),
                        myActivity.createDrawableButton(
                                getResources().getColor(android.R.color.transparent),
                                disabledColor)));

        // Save and Cancel text colors mirror each other: white and main color swap places in the
        // first two states, and both share the last two.
        saveButton.setTextColor(
                                myActivity.setColorListState(
                                        mainColor,
                                        getResources().getColor(R.color.white),
                                        mainColor,
                                        disabledColor));

        cancelButton.setTextColor(
                myActivity.setColorListState(
                        getResources().getColor(R.color.white),
                        mainColor,
                        mainColor,
                        disabledColor));

        // A skin font family, when non-empty, is applied through the activity; otherwise a bundled
        // asset font is used.
        if(!xmlSkin.getModuleProfileFontFamily().isEmpty()){
            myActivity.canviarFont(saveButton, xmlSkin.getModuleProfileFontFamily());
            myActivity.canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
        }else{
            AppUtils.setFont(saveButton, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
            AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }
    }

    @Override
    public void showPromotionInfo(Promotion promotion) {
        // Shown as a child dialog so the info popup is managed by this fragment, tagged with its
        // class name.
        PromotionInfoFragment pif = PromotionInfoFragment.Companion.newInstance(xmlSkin, promotion);
        pif.show(getChildFragmentManager(), pif.getClass().toString());
    }

    @Override
    public void productSelected(Product product) {
        /* nothing at the moment */
    }

    @Override
    public boolean hasInfoEnabled() {
        // Returning false tells the product list adapter that product info is not offered here.
        return false;
    }

    @Override
    public void showProductInfo(Product product) {
        listener.showProductInfo(product);
    }

    @Override
    public boolean hasModule(String name){
        // Answers from the activity's module configuration.
        return myActivity.hasModule(name);
    }

    @Override
    public void setProductUnits(Product p, boolean increment) {
        // Nothing at th moment
    }

    @Override
    public void updateProductUnits(Product p, boolean increment) {
        // Nothing at th moment
    }

    @Override
    public boolean isFieldHidden(String moduleName, String fieldName, boolean hiddenByDefault) {
        // Forwards to the host so visibility rules stay in one place.
        return listener.isFieldHidden(moduleName, fieldName, hiddenByDefault);
    }

    @Override
    public String getFieldFormat(String module, String field) {
        // Forwards to the host so the list formats fields like the rest of the app.
        return listener.getFieldFormat(module, field);
    }
}

/*
 * Shows the promotion benefits one at a time in a dialog that the user steps through. Each step
 * lists the current benefit's products in a RecyclerView, with the benefit name and a "step N of
 * M" heading above it. promotionGiftStep is the shared index into listElements: it starts at 0
 * when the view is built and only loadNextStep moves it forward. Save hands the current benefit to
 * the listener. Cancel moves to the next benefit, and on the last one it reports
 * promotionApplied(true) and dismisses. onAttach resolves the listener to the parent fragment if
 * there is one, otherwise to the host activity, and onCreate reads the arguments written by
 * newInstance.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.PromotionBenefit;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.PromotionGiftFragmentAdapter;

import java.io.Serializable;
import java.util.List;

public class PromotionGiftFragment extends DialogFragment implements PromotionGiftFragmentAdapter.PromotionGiftFragmentAdapterListener {

    private static final String LOG_TAG = "PromotionGiftFragment";

    /**
     * Argument key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    private static final String ORDER_IS_OPEN = "orderIsOpen";

    /**
     * Set in onAttach. The context must be a MyActivity, or the cast throws ClassCastException.
     */
    private MyActivity myActivity;

    // Data load and show
    private List<PromotionBenefit> listElements;

    // State based
    private int promotionGiftStep;
    /**
     * Read from the arguments and passed unchanged to the adapter in initListView; it is false
     * when the fragment has no arguments.
     */
    private boolean orderIsOpen;

    // XML Skin
    private XMLSkin xmlSkin;

    // Interfaz section
    private RecyclerView listView;
    private LockableScrollLinearLayoutManager layoutManager;
    /**
     * Only built when the list has items, so it stays null for an empty or missing list.
     */
    private PromotionGiftFragmentAdapter listAdapter;
    /**
     * Visible only when listElements is null or empty; the list and the top texts are left
     * unfilled in that case.
     */
    private TextView emptyListText;

    // Default interfaz section
    private Button saveButton;
    private Button cancelButton;

    // Top text
    private TextView stepText;
    /**
     * Both top texts are rewritten by refreshTopText whenever the step changes.
     */
    private TextView promotionNameText;

    //Parent listener
    private PromotionGiftFragmentListener listener;

    /**
     * The framework recreates fragments through this no-argument constructor, so all data must
     * travel through newInstance and the arguments bundle.
     */
    public PromotionGiftFragment() {}

    public static PromotionGiftFragment newInstance(XMLSkin xmlSkin, List<PromotionBenefit> promotionBenefits, boolean orderEnabled) {
        PromotionGiftFragment fragment = new PromotionGiftFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        // The list is cast to Serializable, so the List implementation passed in must itself be
        // serializable, or this cast throws ClassCastException.
        args.putSerializable("product", (Serializable) promotionBenefits);
        args.putBoolean(ORDER_IS_OPEN, orderEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.myActivity = (MyActivity) context;

        // A parent fragment takes precedence: if one exists it must implement the listener, even
        // when the activity also implements it.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof PromotionGiftFragmentListener) {
                listener = (PromotionGiftFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + PromotionGiftFragmentListener.class.toString());
            }
        } else {
            if (context instanceof PromotionGiftFragmentListener) {
                listener = (PromotionGiftFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + PromotionGiftFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, xmlSkin and listElements stay null and orderIsOpen stays false. The
        // view then shows the empty state, but setStyles still reads xmlSkin.
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            // Unchecked cast back from the Serializable stored under "product".
            listElements = (List<PromotionBenefit>) args.getSerializable("product");
            orderIsOpen = args.getBoolean(ORDER_IS_OPEN);
        } else {
            LogCp.w(LOG_TAG, "Entering without arguments!");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Builds a plain Dialog directly rather than calling the superclass, so that the window's
        // title, background and size can be set here.
        final Dialog builder = new Dialog(getActivity());

        // Remove default title
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View v = getActivity().getLayoutInflater().inflate(R.layout.promotion_gift_fragment, null, false);

        // Making possible show interfaz underlying
        ColorDrawable colour = new ColorDrawable(Color.GRAY);
        // Alpha 20 out of 255 keeps the gray almost transparent, so the screen underneath stays
        // visible.
        colour.setAlpha(20);
        builder.getWindow().setBackgroundDrawable(colour);

        builder.getWindow().setContentView(v); // set the custom dialog components - text, image and button;

        // Each dimension falls back to MATCH_PARENT when the screen is smaller than the configured
        // popup size. For example, a 600 px wide screen against a 720 px dimension gives full
        // width, while a 1080 px screen gives exactly 720 px.
        WindowManager.LayoutParams layoutParams = builder.getWindow().getAttributes();

        //set width of popup
        layoutParams.width = (AppUtils.getScreenWidth(getActivity()) < getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width))
                ? WindowManager.LayoutParams.MATCH_PARENT
                : getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);

        //set height of popup
        layoutParams.height = (AppUtils.getScreenHeight(getActivity()) < getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height))
                ? WindowManager.LayoutParams.MATCH_PARENT
                : getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);

        layoutParams.gravity = Gravity.CENTER;

        // Outside taps do not close the dialog; it closes only through the cancel flow on the last
        // step.
        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return builder;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.promotion_gift_fragment, container, false);

        listView = (RecyclerView) v.findViewById(R.id.listView);
        emptyListText = (TextView) v.findViewById(R.id.emptyView);
        saveButton = (Button) v.findViewById(R.id.saveButton);
        cancelButton = (Button) v.findViewById(R.id.cancelButton);
        stepText = (TextView) v.findViewById(R.id.step);
        promotionNameText = (TextView) v.findViewById(R.id.promotionNameText);

        // Save sends the benefit at the current index and neither advances nor dismisses; what
        // follows is up to the listener. With an empty list, save is disabled further down.
        saveButton.setOnClickListener(view -> listener.applyPromotionGift(listElements.get(promotionGiftStep)));
        // Cancel skips the current benefit. With three benefits, the first two presses move to
        // steps 1 and 2, and the third reports promotionApplied(true) and dismisses.
        cancelButton.setOnClickListener(view -> {
            if (!checkNextPromotionGiftStep()) {
                listener.promotionApplied(true);
                dismiss();
            } else
                loadNextStep();
        });

        // Reset every time the view is built, so a rebuilt view starts again from the first
        // benefit.
        promotionGiftStep = 0;
        // A null list and an empty list are treated alike.
        boolean listIsEmpty = listElements == null || listElements.isEmpty();
        if (!listIsEmpty) {
            initListView();
        }

        emptyListText.setVisibility(listIsEmpty ? View.VISIBLE : View.GONE);
        saveButton.setEnabled(!listIsEmpty);
        if (!listIsEmpty) {
            refreshTopText();
        }
        // Styling runs even in the empty state.
        setStyles(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only logs; nothing beyond the arguments is restored.
        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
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

    /**
     * Builds the adapter from the current step's products and maximum quantity. The fragment
     * passes itself as the adapter listener, so the adapter's isFieldHidden queries reach the host
     * listener.
     */
    private void initListView() {
        layoutManager = new LockableScrollLinearLayoutManager(myActivity, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(myActivity, DividerItemDecoration.VERTICAL_LIST);
        listView.addItemDecoration(itemDecoration);

        listAdapter = new PromotionGiftFragmentAdapter(myActivity, xmlSkin, listElements.get(promotionGiftStep).getProducts(), listElements.get(promotionGiftStep).getMaxQuantity(), orderIsOpen, this);
        // Later steps reuse this adapter through swap instead of building a new one.
        listView.setAdapter(listAdapter);

        // Toggle selection of the clicked product
        listAdapter.setOnItemClickListener((viewHolder, promotionedProduct) -> promotionedProduct.setSelected(!promotionedProduct.isSelected()));

    }

    /**
     * True while at least one benefit follows the current one: with 3 benefits, step 1 gives 2 > 1
     * (true) and step 2 gives 2 > 2 (false). listElements must be non-null.
     */
    public boolean checkNextPromotionGiftStep() {
        return (listElements.size() - 1) > promotionGiftStep;
    }

    /**
     * Callers check checkNextPromotionGiftStep first, since the index is incremented before use.
     * The adapter must already exist, which requires a non-empty list.
     */
    public void loadNextStep() {
        promotionGiftStep++;
        listAdapter.swap(listElements.get(promotionGiftStep).getProducts(), listElements.get(promotionGiftStep).getMaxQuantity());
        refreshTopText();
    }

    private void refreshTopText() {
        promotionNameText.setText(listElements.get(promotionGiftStep).getName());
        refreshStepText();
    }

    private void refreshStepText() {
        // The first of three benefits (index 0) reads "1", then the R.string.of text, then "3".
        stepText.setText((promotionGiftStep + 1) + " " + myActivity.getResources().getString(R.string.of) + " " + listElements.size());
    }

    /**
     * Text colours are applied to every TextView under the root first. The button colours then
     * come from the skin's profile color when it is non-empty, or from the app's order color
     * resources otherwise; xmlSkin must be non-null.
     */
    private void setStyles(View v) {
        myActivity.setTextViewStyles((ViewGroup) v, getResources().getColor(R.color.strong_cyan));

        int colorMain;
        int colorDisabled;
        int colorCancelButtonText;

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorMain = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            colorDisabled = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            colorCancelButtonText = colorMain;
        } else {
            colorMain = getResources().getColor(R.color.orders_main_color);
            colorDisabled = getResources().getColor(R.color.orders_main_color_alpha3);
            colorCancelButtonText = colorMain;
        }

        // The first two drawables are swapped between save and cancel, and so are the first two
        // text colours below, so the two buttons render as inverses of each other.
        saveButton.setBackground(
                myActivity.setStateListDrawable(
                        myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorMain),
                        myActivity.createDrawableButton(colorMain, colorMain),
                        myActivity.createDrawableButton(colorMain, colorMain),
                        myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorDisabled)
                )
        );

        cancelButton.setBackground(
                myActivity.setStateListDrawable(
                        myActivity.createDrawableButton(colorMain, colorMain),
                        myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorMain),
                        myActivity.createDrawableButton(colorMain, colorMain),
                        myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), colorDisabled)
                )
        );

        saveButton.setTextColor(myActivity.setColorListState(colorMain, getResources().getColor(R.color.white), colorMain, colorDisabled));
        cancelButton.setTextColor(myActivity.setColorListState(getResources().getColor(R.color.white), colorCancelButtonText, colorMain, colorDisabled));

        // The skin's font family is used when it is set; otherwise a bundled asset font is
        // applied.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(saveButton, xmlSkin.getModuleProfileFontFamily());
            myActivity.canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(saveButton, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
            AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }
    }

    /**
     * Forwards the adapter's question unchanged, so the host listener decides which fields are
     * hidden.
     */
    @Override
    public boolean isFieldHidden(String name, String value, boolean hidden) {
        return listener.isFieldHidden(name, value, hidden);
    }

    /**
     * Implemented by the parent fragment or the host activity, as resolved in onAttach.
     */
    public interface PromotionGiftFragmentListener {
        boolean isFieldHidden(String name, String value, boolean hidden);
        void promotionApplied(boolean show);
        void applyPromotionGift(PromotionBenefit promotionBenefit);
    }
}

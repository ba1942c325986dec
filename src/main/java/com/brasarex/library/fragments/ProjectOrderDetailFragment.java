/*
 * Shows one order as a popup dialog: a list of the order's families with their total, an optional
 * second list of "other" families with its own total, and a toolbar whose buttons are shown or
 * hidden by the order's state. The skin and order travel in the arguments bundle from newInstance,
 * are read back in onCreate, and are then used by onCreateView to build the lists and the toolbar.
 * Navigation, styling and permission checks go through the host MyActivity, while copying, the
 * bundle assistant, saving acceptance and reloading the order are handed to a
 * ProjectOrderDetailFragmentListener. The fragment is also the listener for both row adapters and
 * for the child FamilyDetailFragment, which reads the family stored by showFamilySellablePopup
 * back through getOrderFamily.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.brasarex.library.R;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderFamily;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.ProjectOrderDetailAdapter;

import java.util.List;

/**
 * Implements both callback interfaces so that row adapters and the child family popup report back
 * here, and it forwards field visibility and formatting questions to its own listener.
 */
public class ProjectOrderDetailFragment extends DialogFragment implements ProjectOrderDetailAdapter.ProjectOrderDetailAdapterListener, FamilyDetailFragment.FamilyDetailFragmentListener {

    private static final String LOG_TAG = "ProjectOrderDetailFragment";

    /**
     * Set in onAttach by casting the context, so hosting this fragment in any activity that is not
     * a MyActivity fails with ClassCastException.
     */
    private MyActivity myActivity;
    /**
     * Resolved in onAttach: the parent fragment when nested, otherwise the activity.
     */
    private ProjectOrderDetailFragmentListener listener;

    private XMLSkin xmlSkin;

    /**
     * Deserialized from the arguments; sendOrderEvent changes its acceptance id in place before
     * passing this same object to the listener.
     */
    private Order order;
    /**
     * Computed in onCreateView and read again by setXmlSkinStyles, so it must be set before styles
     * are applied.
     */
    private boolean hasOtherFamilies;

    private ProjectOrderDetailAdapter adapter;
    /**
     * Created only by otherFamilies, so it stays null when the order has no other families.
     */
    private ProjectOrderDetailAdapter adapterOptional;

    /**
     * Null until showFamilySellablePopup stores a family; the child popup then reads it through
     * getOrderFamily.
     */
    private OrderFamily orderFamily;

    private RecyclerView recyclerView;
    private View addProduct;
    private TextView totalOrder;

    private ImageButton projectOrderRefresh;
    private ImageButton projectOrderAddProduct;
    private ImageButton projectOrderCopy;
    private ImageButton projectOrderBundle;
    private ImageButton projectOrderAccept;
    private ImageButton projectOrderDeny;
    private ImageButton projectOrderPdf;
    private ImageButton projectOrderImage;

    /**
     * Assigned only in otherFamilies; setXmlSkinStyles touches it only behind the hasOtherFamilies
     * check.
     */
    private TextView totalOrderOptional;
    private RecyclerView recyclerViewOptional;

    private FamilyDetailFragment familyDetailFragment;

    /**
     * Both objects are stored as Serializable under "xmlSkin" and "order", which are the keys
     * onCreate reads back, so they survive fragment recreation.
     */
    public static ProjectOrderDetailFragment newInstance(XMLSkin profile, Order order) {
        ProjectOrderDetailFragment fragment = new ProjectOrderDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("xmlSkin", profile);
        bundle.putSerializable("order", order);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.myActivity = (MyActivity) context;

        // A parent fragment takes precedence: when nested, the context is still the activity, but
        // callbacks must reach the parent fragment.
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof ProjectOrderDetailFragmentListener))
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ProjectOrderDetailFragmentListener.class.toString());

            this.listener = (ProjectOrderDetailFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof ProjectOrderDetailFragmentListener))
                throw new ClassCastException(context.getClass().toString() + " must implement " + ProjectOrderDetailFragmentListener.class.toString());

            this.listener = (ProjectOrderDetailFragmentListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments returns null when the fragment was not built through newInstance, and the
        // reads below would then throw.
        Bundle bundle = getArguments();

        xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
        order = (Order) bundle.getSerializable("order");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Builds a title-less dialog with a faint gray backdrop: alpha 20 out of 255 is roughly 8%
        // opacity. Its size comes from the popup dimension resources, it is centered, it closes on
        // an outside touch and it keeps the soft keyboard hidden when shown.
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.project_order_detail_fragment, null, false);

        Drawable background = new ColorDrawable(Color.GRAY);
        background.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(background);

        dialog.getWindow().setContentView(view);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);

        params.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order of steps matters: views are looked up first, hasOtherFamilies is computed, click
        // handlers are set, the main list gets its adapter, the toolbar visibilities are chosen,
        // and styles are applied last because they depend on hasOtherFamilies and on the optional
        // total view.
        View view = inflater.inflate(R.layout.project_order_detail_fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        addProduct = view.findViewById(R.id.addProduct);
        projectOrderRefresh = view.findViewById(R.id.projectOrderRefresh);
        projectOrderAddProduct = view.findViewById(R.id.projectOrderAddProduct);
        projectOrderCopy = view.findViewById(R.id.projectOrderCopy);
        projectOrderBundle = view.findViewById(R.id.projectOrderBundle);
        projectOrderAccept = view.findViewById(R.id.projectOrderAccept);
        projectOrderDeny = view.findViewById(R.id.projectOrderDeny);
        projectOrderPdf = view.findViewById(R.id.projectOrderPdf);
        projectOrderImage = view.findViewById(R.id.projectOrderImage);

        totalOrder = view.findViewById(R.id.totalOrder);

        // Requires getOtherFamilies to return a non-null list; an empty list hides the whole
        // bottom section.
        hasOtherFamilies = !order.getOtherFamilies().isEmpty();

        addProduct.setOnClickListener(v -> myActivity.goToProducts(""));

        view.findViewById(R.id.addProductImage).setOnClickListener(v -> myActivity.goToProducts(""));
        addProduct.setOnClickListener(v -> myActivity.goToProducts(""));
        projectOrderAddProduct.setOnClickListener(v -> myActivity.goToProducts(""));

        projectOrderCopy.setOnClickListener(v -> orderReopenCopy(order));

        projectOrderBundle.setOnClickListener(v -> showBundleDialog(order));

        // Refresh sends 3, accept sends 1 and deny sends 2; each passes through a yes/no
        // confirmation before the order's acceptance id changes.
        projectOrderRefresh.setOnClickListener(v -> sendOrderEvent(3));
        projectOrderAccept.setOnClickListener(v -> sendOrderEvent(1));
        projectOrderDeny.setOnClickListener(v -> sendOrderEvent(2));

        // The adapter is attached before visibilities are decided, so the list is populated even
        // in the branches that hide it.
        initRecyclerView();

        // Four cases follow from two tests. Open with families: the list is shown and
        // acceptanceVisibilities picks refresh or accept/deny. Open and empty: an add-product
        // prompt is shown. Closed and empty: every action is hidden. Closed with families: the
        // list is shown read-only and only copy is offered.
        if (order.isOpen(myActivity) && !order.getFamilies().isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            addProduct.setVisibility(View.GONE);
            projectOrderCopy.setVisibility(View.GONE);
            projectOrderAddProduct.setVisibility(View.VISIBLE);
            // The bundle button appears only when the bundle family has a non-zero family id.
            if (order.getOrderFamilyBundle().getFamilyId() != 0)
                projectOrderBundle.setVisibility(View.VISIBLE);
            else
                projectOrderBundle.setVisibility(View.GONE);

            // Only this branch lets acceptanceVisibilities decide refresh, accept and deny; the
            // other branches hide accept and deny explicitly.
            acceptanceVisibilities();
        } else if (order.isOpen(myActivity) && order.getFamilies().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            addProduct.setVisibility(View.VISIBLE);
            projectOrderRefresh.setVisibility(View.GONE);
            projectOrderCopy.setVisibility(View.GONE);
            projectOrderAddProduct.setVisibility(View.VISIBLE);
            if (order.getOrderFamilyBundle().getFamilyId() != 0)
                projectOrderBundle.setVisibility(View.VISIBLE);
            else
                projectOrderBundle.setVisibility(View.GONE);
            projectOrderAccept.setVisibility(View.GONE);
            projectOrderDeny.setVisibility(View.GONE);
        } else if (!order.isOpen(myActivity) && order.getFamilies().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            addProduct.setVisibility(View.GONE);
            projectOrderRefresh.setVisibility(View.GONE);
            projectOrderCopy.setVisibility(View.GONE);
            projectOrderAddProduct.setVisibility(View.GONE);
            projectOrderBundle.setVisibility(View.GONE);
            projectOrderAccept.setVisibility(View.GONE);
            projectOrderDeny.setVisibility(View.GONE);
        } else {
            // Closed order with families: only the copy button remains among the state-driven
            // actions.
            if (!order.isOpen(myActivity) && !order.getFamilies().isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                addProduct.setVisibility(View.GONE);
                projectOrderRefresh.setVisibility(View.GONE);
                projectOrderCopy.setVisibility(View.VISIBLE);
                // Zeroing the gone margins stops the copy button from keeping an offset meant for
                // constraint neighbors that are now GONE.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) projectOrderCopy.getLayoutParams();
                layoutParams.goneLeftMargin = 0;
                layoutParams.goneStartMargin = 0;
                projectOrderAddProduct.setVisibility(View.GONE);
                projectOrderBundle.setVisibility(View.GONE);
                projectOrderAccept.setVisibility(View.GONE);
                projectOrderDeny.setVisibility(View.GONE);
            }
        }

        // The PDF button is visible only when the order lists at least one PDF.
        if (!order.getPdfs().isEmpty())
            projectOrderPdf.setVisibility(View.VISIBLE);
        else
            projectOrderPdf.setVisibility(View.GONE);


        // Opens the order's PDF path as application/pdf. NO_HISTORY keeps the viewer out of the
        // back stack, and the read grant lets the viewer open the URI. When no installed app
        // handles the intent, a toast is shown instead.
        projectOrderPdf.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(order.getPdfPath(myActivity)), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(myActivity, myActivity.getResources().getString(R.string.no_app_pdf), Toast.LENGTH_SHORT).show();
            }
        });

        if (!order.getImages().isEmpty())
            projectOrderImage.setVisibility(View.VISIBLE);
        else
            projectOrderImage.setVisibility(View.GONE);

        projectOrderImage.setOnClickListener(v -> {
            // The action string is the app's package name plus a fixed suffix. The first remote
            // image path is sent as the current image, and the full array is sent alongside it.
            Intent intent = new Intent(GlobalState.getPackageNameString() + ".POPUP_PHOTO_GALLERY_ACTION");

            String[] imagesRemotePath = order.getImagesRemotePath(myActivity);

            intent.putExtra("imatgeActual", imagesRemotePath[0]);
            intent.putExtra("imatges", imagesRemotePath);
            intent.putExtra("typeLocalRemote", PhotoSliderFr.TYPE_REMOTE);

            startActivity(intent);
        });

        ((TextView) view.findViewById(R.id.totalOrder)).setText(order.getSymbolLeft() + AppUtils.toStringPrice(getContext(), order.getTotalFamilies()) + order.getSymbolRight());

        if (hasOtherFamilies) {
            view.findViewById(R.id.constraintLayoutBottom).setVisibility(View.VISIBLE);
            otherFamilies(view);
        } else
            view.findViewById(R.id.constraintLayoutBottom).setVisibility(View.GONE);

        setXmlSkinStyles(view);

        return view;
    }

    /**
     * Same list setup as initRecyclerView, but for the other families, with their own total taken
     * from getTotalOther.
     */
    private void otherFamilies(View view) {
        totalOrderOptional = view.findViewById(R.id.totalOrderOptional);
        totalOrderOptional.setText(order.getSymbolLeft() + AppUtils.toStringPrice(getContext(), order.getTotalOther()) + order.getSymbolRight());

        recyclerViewOptional = view.findViewById(R.id.recyclerViewOptional);

        LockableScrollLinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(myActivity, DividerItemDecoration.VERTICAL_LIST);
        recyclerViewOptional.addItemDecoration(dividerItemDecoration);

        recyclerViewOptional.setLayoutManager(layoutManager);

        ((SimpleItemAnimator) recyclerViewOptional.getItemAnimator()).setSupportsChangeAnimations(false);

        // The acceptance id and the symbols are passed by value at construction, so a later
        // setAcceptanceId on the order is not seen by this adapter unless a new one is built.
        adapterOptional = new ProjectOrderDetailAdapter(myActivity,
                xmlSkin,
                order.getOtherFamilies(),
                this,
                order.getAcceptanceId(),
                order.getSymbolRight(),
                order.getSymbolLeft());

        recyclerViewOptional.setAdapter(adapterOptional);
    }

    /**
     * Vertical lockable linear list with dividers. Turning off change animations makes updated
     * rows rebind in place rather than cross-fade. The cast assumes the RecyclerView still has its
     * default SimpleItemAnimator.
     */
    private void initRecyclerView() {
        // false keeps the item order unreversed.
        LockableScrollLinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(myActivity, DividerItemDecoration.VERTICAL_LIST);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(layoutManager);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new ProjectOrderDetailAdapter(myActivity,
                xmlSkin,
                order.getFamilies(),
                this,
                order.getAcceptanceId(),
                order.getSymbolRight(),
                order.getSymbolLeft());

        recyclerView.setAdapter(adapter);
    }

    /**
     * The parameter shadows the order field. The dialog warns that the order is write-protected;
     * its ok button, labelled copy, copies the order, and its cancel button, labelled override,
     * opens the bundle assistant.
     */
    private void showBundleDialog(Order order) {
        Dialog dialog = AppUtils.buildPopupDialog(myActivity,
                "",
                String.format(getResources().getString(R.string.element_write_protected),
                        getString(R.string.order)),
                String.format(getResources().getString(R.string.element_copy), getString(R.string.order)),
                String.format(getResources().getString(R.string.element_override), getString(R.string.order)),
                R.drawable.ic_popup_alert,
                false,
                true,
                false,
                false);

        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
            dialog.dismiss();

            // Copy permission is checked at click time, not when the dialog opens, so a failed
            // check ends in an error toast and the listener is not called.
            if (order.canBeCopied(myActivity)) {
                listener.copyOrder(order);
            } else {
                Toast.makeText(myActivity, getResources().getString(R.string.element_copy_error), Toast.LENGTH_LONG).show();
            }
        });

        ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(v -> {
            dialog.dismiss();

            listener.goToBundleAssistant(order);
        });

        dialog.show();
    }

    /**
     * Opens the host's context dialog when at least one of the five actions (delete, edit, copy,
     * reopen, convert to order) is allowed; when none is, a toast is shown instead.
     */
    private void orderReopenCopy(Order selectedItem) {
        if (!selectedItem.canBeDeleted(myActivity) &&
                !selectedItem.canBeEdited(myActivity.getUserID()) &&
                !selectedItem.canBeCopied(myActivity) &&
                !selectedItem.canBeReopened(myActivity.getUserID()) &&
                !selectedItem.canBeConvertedToOrder()) {

            LogCp.d(LOG_TAG, "Item could not be deleted, edited, copied or reopened, showing toast");
            Toast.makeText(myActivity, R.string.no_actions, Toast.LENGTH_LONG).show();
        } else {
            LogCp.d(LOG_TAG, "Item can be deleted, edited, copied, reopened or converted to Order; selecting item and showing context dialog");
            myActivity.showContextDialog(selectedItem);
        }
    }

    /**
     * Accept/deny are shown when the acceptance id is not 3 and the bundle either has no lines or
     * a non-zero total; otherwise refresh is shown. For example, id 1 with an empty bundle shows
     * accept/deny, id 1 with bundle lines totalling exactly 0.00 shows refresh, and id 3 always
     * shows refresh.
     */
    public void acceptanceVisibilities() {
        if (order.getAcceptanceId() != 3 && (order.getOrderFamilyBundle().getLines().isEmpty() || order.getOrderFamilyBundle().getTotal() != 0.00)) {
            projectOrderRefresh.setVisibility(View.GONE);

            projectOrderAccept.setVisibility(View.VISIBLE);
            projectOrderDeny.setVisibility(View.VISIBLE);
        } else {
            projectOrderRefresh.setVisibility(View.VISIBLE);

            projectOrderAccept.setVisibility(View.GONE);
            projectOrderDeny.setVisibility(View.GONE);
        }
    }

    /**
     * The message text depends on the acceptance code through Order.getSendProjectOrderMessage.
     * Only the yes button changes the order; no just closes the popup.
     */
    private void sendOrderEvent(int acceptance) {
        String header = getString(R.string.orders_message_send_title);
        String message = Order.getSendProjectOrderMessage(myActivity, acceptance);

        LogCp.d(LOG_TAG, "Send order, showing confirmation popup");

        final Dialog dialog = AppUtils.buildPopupDialog(getActivity(), header, message, getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);

        ((Button) dialog.findViewById(R.id.but_ok)).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Yes, send order");
            dialog.dismiss();

            // The shared order object is changed before the listener saves it, so the new
            // acceptance id is set even if saving does not finish.
            order.setAcceptanceId(acceptance);

            listener.saveAcceptanceOrder(order);
        });

        ((Button) dialog.findViewById(R.id.but_cancel)).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "No, do not send order");
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Applies profile fonts and colors to titles and totals. The add-product icon is tinted only
     * when the skin defines a module profile color, and the optional section is styled only when
     * it was built.
     */
    private void setXmlSkinStyles(View view) {
        myActivity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.projectOrderTitle), "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileColor((TextView) view.findViewById(R.id.projectOrderTitle));

        myActivity.setProfileFontFamily((TextView) view.findViewById(R.id.totalOrderTag), "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileBoldFontFamily(totalOrder, "fonts/sf-ui-display-bold-webfont.ttf");

        myActivity.setProfileColor((TextView) view.findViewById(R.id.addProductTitle));

        if (!xmlSkin.getModuleProfileColor().isEmpty())
            myActivity.paintIcon(((ImageView) view.findViewById(R.id.addProductImage)).getDrawable(), AppUtils.getColor(xmlSkin.getModuleProfileColor()));

        if (hasOtherFamilies) {

            myActivity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.projectOrderOptional), "fonts/sf-ui-display-bold-webfont.ttf");
            myActivity.setProfileColor((TextView) view.findViewById(R.id.projectOrderOptional));

            myActivity.setProfileFontFamily((TextView) view.findViewById(R.id.totalOrderTagOptional), "fonts/sf-ui-display-regular-webfont.ttf");
            myActivity.setProfileBoldFontFamily(totalOrderOptional, "fonts/sf-ui-display-bold-webfont.ttf");
        }
    }

    /*
        LISTENER METHODS
     */
    @Override
    public void showFamilySellablePopup(OrderFamily orderFamily) {
        // Stores the family before showing the child popup, because the child reads it back
        // through getOrderFamily. The child is told whether the order is still open.
        this.orderFamily = orderFamily;

        familyDetailFragment = FamilyDetailFragment.newInstance(xmlSkin, order.isOpen(myActivity));
        familyDetailFragment.show(getChildFragmentManager(), "familyDetailFragment");
    }

    @Override
    public OrderFamily getOrderFamily() {
        return this.orderFamily;
    }

    @Override
    public boolean isFieldHidden(String sectionName, String fieldName, boolean defaultValue) {
        // Pure delegation to the host listener; the same holds for getFieldFormat below.
        return listener.isFieldHidden(sectionName, fieldName, defaultValue);
    }

    @Override
    public String getFieldFormat(String fieldTag, String rawValue) {
        return listener.getFieldFormat(fieldTag, rawValue);
    }

    /**
     * Both result callbacks ignore the lines and totals they receive and ask the listener to
     * reload the whole order.
     */
    public void resultUpdateProductUnits(List<OrderLine> orderLines, OrderTotals orderTotals) {
        refreshOrder();
    }

    public void resultUpdateProductDiscount(List<OrderLine> orderLines, OrderTotals orderTotals) {
        refreshOrder();
    }

    private void refreshOrder() {
        listener.getOrder();
    }


    /**
     * Contract the parent fragment or activity must meet. onAttach throws ClassCastException when
     * the host does not implement it.
     */
    public interface ProjectOrderDetailFragmentListener {
        void getOrder();

        void sendOrder(Order order);

        void copyOrder(Order order);

        void goToBundleAssistant(Order order);

        void saveAcceptanceOrder(Order order);

        boolean isFieldHidden(String sectionTag, String fieldTag, boolean defaultValue);

        String getFieldFormat(String fieldTag, String rawValue);
    }
}

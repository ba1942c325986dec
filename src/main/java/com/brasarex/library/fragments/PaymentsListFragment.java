/*
 * Shows a client's payments in a paged list inside a dialog and asks its host to load each page.
 * onAttach binds a listener, taking the parent fragment first and the activity otherwise, and
 * onActivityCreated sends the first GET_PAYMENTS request while the list is empty. Results come
 * back through addListElements and setTotalSearchResults. Scrolling to the last row bumps
 * currentPage and requests again until the list size equals the reported total.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.ClientDetail;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.PaymentDue;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.PaymentsListFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class PaymentsListFragment extends DialogFragment implements PaymentsListFragmentAdapter.PaymentsListFragmentAdapterListener {

    private static final String LOG_TAG = "PaymentsListFragment";

    /**
     * Set in onAttach and used for every page request, so requests only work while the fragment is
     * attached.
     */
    private PaymentsListFragmentListener listener;
    private MyActivity myActivity;

    /**
     * Created in onCreateView and passed to the adapter, so it must exist before onActivityCreated
     * or addListElements runs.
     */
    private ArrayList<BrasaRexObject> listElements; //Elementos de la lista
    private PaymentsListFragmentAdapter listAdapter;
    /**
     * Starts at 0 by Java default and only grows, one step per paginate call.
     */
    private int                 currentPage;
    /**
     * Stays 0 until setTotalSearchResults is called, and is compared with the loaded count to
     * decide whether more pages remain.
     */
    private int                 totalSearchResults;

    private XMLSkin xmlSkin;
    private ClientObject clientObject;

    private RecyclerView paymentsListView;
    private TextView emptyListText;

    public interface PaymentsListFragmentListener {
        /**
         * Receives this fragment as the target of the load; subRoutine and showBusyDialog are
         * passed as given by the caller.
         */
        void executeClientDetailAsyncTask(Fragment fragment, int subRoutine, boolean showBusyDialog);
    }

    /**
     * The skin and client travel as serializable arguments, so a fragment re-created by the system
     * gets them back in onCreate under the same keys.
     */
    public static PaymentsListFragment newInstance(XMLSkin xmlSkin, ClientObject clientObject) {
        PaymentsListFragment fragment = new PaymentsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("client", clientObject);
        fragment.setArguments(args);
        return fragment;
    }

    public PaymentsListFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity is not a MyActivity.
        myActivity = (MyActivity)context;

        // A parent fragment takes precedence over the activity, and whichever is chosen must
        // implement the listener or attaching fails.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof PaymentsListFragmentListener) {
                listener = (PaymentsListFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + PaymentsListFragmentListener.class.toString());
            }
        }
        else {
            if (context instanceof PaymentsListFragmentListener) {
                listener = (PaymentsListFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + PaymentsListFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes creation through newInstance, because without arguments the bundle is null and
        // these reads throw.
        Bundle bundle = getArguments();
        xmlSkin = (XMLSkin)bundle.getSerializable("xmlSkin");
        clientObject = (ClientObject)bundle.getSerializable("client");
    }

    /**
     * Left empty, so requests from the adapter to show a payment have no effect here.
     */
    @Override
    public  void showPaymentDue (PaymentDue paymentDue) {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.template_fragment, null, false);

        Drawable background = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 leaves the gray backdrop nearly transparent.
        background.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(background);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The popup size comes from dimension resources, and the window is centered, closes on an
        // outside touch and starts with the keyboard hidden.
        lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.payments_list_fragment, container, false);

        paymentsListView = rootView.findViewById(R.id.paymentsListView);
        emptyListText = rootView.findViewById(R.id.emptyView);

        // A new empty list on every view creation makes onActivityCreated request the first page
        // again after the view is rebuilt.
        listElements = new ArrayList<>( );

        initListView();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (listElements.isEmpty()) {
            listener.executeClientDetailAsyncTask(this, ClientDetail.GET_PAYMENTS, false);
        }
        else {
            LogCp.d(LOG_TAG, "List has elements");
        }
    }

    private void initListView () {

        // Para las paginaciones
        RecyclerView.LayoutManager layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        paymentsListView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerDrawable = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        paymentsListView.addItemDecoration(dividerDrawable);

        // Removing earlier scroll listeners stops duplicate handlers from stacking up when the
        // list is set up again.
        paymentsListView.clearOnScrollListeners( );
        paymentsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled (RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pregunto si he llegado al final de la lista
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LockableScrollLinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // With 5 rows visible, the first visible at position 15 and 20 items in total, 5 +
                // 15 = 20, so the last row is on screen.
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount) {
                    // He llegado al final, pregunto si ya he cargado todos los resultados
                    if (!checkPaginationFinished(listElements, totalSearchResults)) {
                        // Stopping the fling keeps further onScrolled calls from requesting the
                        // next page again.
                        recyclerView.stopScroll();
                        paginate();
                    }
                }
            }
        });

        // The client's left and right currency symbols are handed to the adapter along with the
        // list.
        listAdapter = new PaymentsListFragmentAdapter(myActivity, xmlSkin, listElements, this, clientObject.getSymbolLeft(), clientObject.getSymbolRight());
        paymentsListView.setAdapter(listAdapter);
    }

    /**
     * With 20 loaded and a total of 45, this returns false and another page is fetched. Any
     * mismatch counts as unfinished, including a total that was never set.
     */
    private boolean checkPaginationFinished(ArrayList<BrasaRexObject> listElements, int totalSearchResults) {
        if (listElements.size() != totalSearchResults) {
            return false;
        }

        return true;
    }

    private void paginate() {
        // The page number is bumped before the request, so getCurrentPage already returns the new
        // page while the load runs.
        currentPage++;
        listener.executeClientDetailAsyncTask(this, ClientDetail.GET_PAYMENTS, false);
    }

    public void addListElements (List<BrasaRexObject> elements) {

        // An empty batch leaves the list and adapter untouched but still updates the empty-state
        // text.
        if (!(elements.isEmpty())) {
            listElements.addAll(elements);
            listAdapter.notifyDataSetChanged( );
        }

        // The empty text shows only when nothing at all has been loaded, not when the last page
        // comes back empty.
        emptyListText.setVisibility(listElements.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void setTotalSearchResults (int totalSearchResults) {
        this.totalSearchResults = totalSearchResults;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}

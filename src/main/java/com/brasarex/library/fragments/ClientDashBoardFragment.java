/*
 * Hosts a client chart fragment in its own child container and passes host data through to it.
 * onAttach binds the listener to the parent fragment if there is one, else to the activity, and
 * onCreate reads the selected client through that listener, so attach must come first. The skin
 * passed to newInstance is read back in onCreateView and handed to the chart child that
 * onActivityCreated creates. The chart child calls back through the ChartsFragmentListener
 * methods, which go to the same host listener.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.parsersXML.XMLSkin;

import java.util.List;

public class ClientDashBoardFragment extends Fragment
        implements ChartsFragment.ChartsFragmentListener {
    private static final String LOG_TAG = "ClientDashboardFragment";

    private static final int DASHBOARD_FRAGMENT = 0;
    private Context context;
    private ClientObject client;
    private XMLSkin xmlSkin;
    private ClientDashBoardFragmentListener listener;
    private Fragment dashboardFragment;

    /**
     * The skin is stored in the arguments bundle under "xmlSkin", so it survives recreation;
     * onCreateView reads it back with the same key.
     */
    public static ClientDashBoardFragment newInstance(XMLSkin xmlSkin) {
        ClientDashBoardFragment fragment = new ClientDashBoardFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A parent fragment takes priority over the activity as listener. Whichever one is chosen
        // must implement the listener interface, or attaching fails with ClassCastException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ClientDashBoardFragmentListener) {
                listener = (ClientDashBoardFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement "
                        + ClientDashBoardFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ClientDashBoardFragmentListener) {
                listener = (ClientDashBoardFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement "
                        + ClientDashBoardFragmentListener.class.toString());
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the listener set in onAttach. The client is read once here and is not refreshed
        // later.
        client = listener.getSelectedClient();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.client_dashboard_fragment,
                container, false);
        // This must run before onActivityCreated, because initDashboardFragment passes this skin
        // to the chart child.
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation the child manager restores the chart fragment itself. dashboardFragment is
        // then looked up from the child manager instead of being created in initDashboardFragment.
        if (savedInstanceState == null) {
            initDashboardFragment();
        } else {
            dashboardFragment = getChildFragmentManager().findFragmentById(R.id.dashboardContainer);
        }
    }

    private void initDashboardFragment() {
        dashboardFragment = ChartsFragment.newInstance(xmlSkin, "CLIENTS");
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The tag is the class's toString(), for example "class
        // com.brasarex.library.fragments.ChartsFragment".
        fragmentTransaction.replace(R.id.dashboardContainer, dashboardFragment, dashboardFragment.getClass().toString());
        // dashboardFragment is assigned before the commit runs, so resultGetAnalyticsDate can
        // reach the new instance even while the transaction is still pending.
        fragmentTransaction.commit();
    }

    /**
     * Dates are forwarded only once the chart child has been created or restored here; until then they are
     * ignored.
     */
    public void resultGetAnalyticsDate(List<String> dates){
        // The cast holds because a ChartsFragment is the only type this class places in
        // dashboardContainer.
        if (dashboardFragment != null){
            ((ChartsFragment) dashboardFragment).resultGetAnalyticsDate(dates);
        }
    }

    public interface ClientDashBoardFragmentListener {

        ClientObject getSelectedClient();
        ModuleConfigurations getModuleConfigurations();
    }

    /**
     * Both ChartsFragmentListener methods delegate to the host listener, so the chart child sees
     * the same client and configurations as this fragment.
     */
    @Override
    public ModuleConfigurations getModuleConfigurations() {
        return listener.getModuleConfigurations();
    }

    @Override
    public ClientObject getSelectedClient() {
        return listener.getSelectedClient();
    }
}

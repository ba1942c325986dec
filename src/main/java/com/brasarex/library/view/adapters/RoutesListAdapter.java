/*
 * Lists routes in a RecyclerView. Each row has edit and delete buttons that report to
 * RoutesListAdapterListener, and tapping a row reports to OnItemClickListener. The adapter keeps
 * two lists: routesComplete holds every route, and routes holds what is shown. Both start as the
 * same object until RoutesFilter swaps routes for a new filtered list, after which add and remove
 * update both lists. selectedItem marks one position as selected (-1 for none); setting it does
 * not refresh the view, so it only shows on the next bind.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Route;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter to show the routes.
 */
public class RoutesListAdapter extends RecyclerView.Adapter<RoutesListAdapter.ViewHolder> implements
    Filterable {

    private final static String LOG_TAG = RoutesListAdapter.class.getSimpleName();

    private RoutesListAdapterListener listener;
    private MyActivity myActivity;

    /**
     * Interface to implement the edit and delete route events.
     */
    public interface RoutesListAdapterListener {

        void editRouteEvent(Route route);
        void deleteRouteEvent(Route route);
    }

    /**
     * View holder class to match with the list item view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameTextView;
        public SwipeLayout swipeLayout;
        public ImageButton routeListEdit, routeListDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            routeListEdit = (ImageButton) itemView.findViewById(R.id.routeListEdit);
            routeListDelete = (ImageButton) itemView.findViewById(R.id.routeListDelete);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout) ;
            itemView.findViewById(R.id.routeListRowLayout).setOnClickListener(this);
            setStyleFromXmlSkin(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition gives the row's current position, which can differ from the
            // position it was bound at.
            onItemClickListener.onItemClick(view, getAdapterPosition());

        }
    }

    private OnItemClickListener onItemClickListener;
    /**
     * Position of the highlighted row, or -1 for none.
     */
    private int selectedItem;
    private XMLSkin xmlSkin;
    /**
     * Recomputed by every holder's styling, then used for the button backgrounds.
     */
    private int profileColor;

    private List<BrasaRexObject> routes;
    private List<BrasaRexObject> routesComplete;
    private RoutesFilter routesFilter;

    public RoutesListAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<BrasaRexObject> routes,
                                RoutesListAdapterListener listener) {
        this.xmlSkin = xmlSkin;
        this.routes = routes;
        this.myActivity = myActivity;
        this.listener = listener;
        this.routesFilter = new RoutesFilter();
        // Same object as routes until a filter is published.
        this.routesComplete = routes;
        this.selectedItem = -1;
    }


    public void add(int position, BrasaRexObject item) {
        routes.add(position, item);
        // Before filtering, both fields are one list, so a single add covers both. After
        // filtering, the item is appended to the end of the full list instead of at the given
        // position.
        if (routesComplete != routes) {
            routesComplete.add(item);
        }
        notifyItemInserted(position);
    }


    public void remove(Object item) {
        // The position comes from the displayed list, while the full list removes by equality.
        int position = routes.indexOf(item);
        routes.remove(position);
        if (routesComplete != routes) {
            routesComplete.remove(item);
        }
        notifyItemRemoved(position);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.routes_list_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        View item = holder.itemView.findViewById(R.id.routeListRowLayout);
        // Selection follows the position, not the route, so inserts or removals move it onto
        // another route.
        boolean isSelectedItem = selectedItem == position;
        item.setSelected(isSelectedItem);
        final Route route = (Route) routes.get(position);
        if (!route.getName().isEmpty()){
            holder.nameTextView.setText(route.getName());
        }else {
            // A route with an empty name is shown as "-".
            holder.nameTextView.setText("-");
        }
        holder.routeListEdit.setOnClickListener(v -> {
            // The bind-time position is captured here. The swipe layout is closed only when this
            // row is the selected one, and the route is reported in either case.
            if (selectedItem == position){
                holder.swipeLayout.close();
            }
            listener.editRouteEvent(route);
        });
        holder.routeListDelete.setOnClickListener(v -> {
            if (selectedItem == position){
                holder.swipeLayout.close();
            }
            listener.deleteRouteEvent(route);
        });
    }

    @Override
    public int getItemCount() {
        return (routes == null ? 0
                : routes.size());
    }

    public Object getItem(int position) {
        return routes.get(position);
    }

    /**
     * Set the item click listener of the list.
     */
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    /**
     * Interface to implement clicks in the list adapter.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public Filter getFilter() {
        return routesFilter;
    }

    private class RoutesFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence_) {
            LogCp.d(LOG_TAG, "Performing filtering!");
            // Normalises the query by lowercasing, trimming and removing accents, then splits it
            // on whitespace into words. A route matches when its name contains every word, so
            // "north loop" matches "Loop North 2". A blank query becomes [""], which every name
            // contains, so the full list is returned.
            String filterString = charSequence_.toString().toLowerCase().trim();
            filterString = AppUtils.removeAccentMarks(filterString);

            List<String> substringsFilterString =
                    new ArrayList<String>(Arrays.asList(filterString.split("\\s+")));

            FilterResults filterResults = new FilterResults();
            List<BrasaRexObject> filterList = new ArrayList<>();
            // Filtering always starts from routesComplete, so narrowing or widening the query
            // never loses routes.
            for (BrasaRexObject brasaRexObject :
                    RoutesListAdapter.this.routesComplete) {

                filterBrasaRexObject(brasaRexObject, substringsFilterString, filterList);
            }
            filterResults.values = filterList;
            filterResults.count = filterList.size();

            return filterResults;
        }

        private void filterBrasaRexObject(BrasaRexObject brasaRexObject,
            List<String> substringsFilterString, List<BrasaRexObject> filterList) {

            // Accents are removed from the name and it is lowercased at comparison, matching how
            // the query is normalised.
            String objectName = AppUtils.removeAccentMarks(brasaRexObject.getName());

            boolean containsSubstrings = true;
            for (String substring :
                substringsFilterString) {
                if (!objectName.toLowerCase().contains(substring)) {
                    containsSubstrings = false;
                    break;
                }
            }

            if (containsSubstrings) {
                filterList.add(brasaRexObject);
            }
        }

        @Override
        protected void publishResults(CharSequence charSequence_, FilterResults filterResults) {

            // Replaces the displayed list with the new filtered list and leaves routesComplete
            // unchanged.
            RoutesListAdapter.this.routes = (ArrayList<BrasaRexObject>) filterResults.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Picks profileColor from the skin, or from the client main color when the skin has none. It
     * then passes the row root and the client main color to setTextViewStyles.
     */
    private void setStyleFromXmlSkin(ViewHolder holder) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = myActivity.getResources().getColor(R.color.client_main_color);
        }
        // Layout main colour.
        myActivity.setTextViewStyles((ViewGroup) holder.itemView,
                myActivity.getResources().getColor(R.color.client_main_color));

        setButtonStyle(holder.routeListEdit);
        setButtonStyle(holder.routeListDelete);
    }

    /**
     * Gives a row button a profileColor background and paints its icon white.
     */
    private void setButtonStyle(ImageButton button) {
        button.setBackgroundColor(profileColor);
        myActivity.paintIcon(button.getDrawable(), myActivity.getResources().getColor(R.color.white));
    }
}

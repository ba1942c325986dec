/*
 * Shows a mixed list of clients, addresses and contacts in a RecyclerView. All three share one row
 * layout, and the fields each row fills depend on the element's runtime type. The constructor
 * indexes the list by the upper-cased first letter of each name, setting a missing or empty name
 * to "-" on the element itself, and reads once whether the business name is hidden. Binding draws
 * striped backgrounds, a letter header where the initial changes, a photo or initial circle, and
 * either a navigation arrow or a selection marker. Row clicks go to the registered listeners and
 * then toggle a single highlighted row tracked in selectedItem.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Contact;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ClientsListAdapter extends RecyclerView.Adapter<ClientsListAdapter.ViewHolder> {


    private static final String LOG_TAG = "ClientsListAdapter";
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Adapter position of the highlighted row, or -1 when none. Row clicks and setSelectedItem
     * change it, and every bind compares it against the row's position.
     */
    private int selectedItem;
    private List<BrasaRexObject> listElements;

    /**
     * Maps each upper-case initial to the last index whose name starts with it, because a later
     * put overwrites an earlier one. Filled by firstLetter.
     */
    protected HashMap<String, Integer> alphaIndexer;
    /**
     * The keys of alphaIndexer in sorted order, built only by firstLetter during construction.
     */
    private String[] sections;
    /**
     * When true, each row shows its one-based position number.
     */
    private boolean showPosition;
    private MyActivity myActivity;
    private XMLSkin xmlSkin;

    /**
     * Read once in the constructor. When false, a client's business name is appended in brackets
     * to its name.
     */
    private boolean isClientRazonHidden;
    public interface ClientsListAdapterListener {
        boolean isFieldHidden(String name, String list, boolean returnValue);
    }
    private ClientsListAdapterListener listener;

    /**
     * Selection lists show a tinted selector in place of the right arrow.
     */
    private boolean isSelectionList;

    /**
     * listener must be non-null because it is queried here. A null list counts as empty, so
     * firstLetter loops zero times. The list is kept by reference, so the names firstLetter
     * rewrites change the caller's objects too.
     */
    public ClientsListAdapter(ClientsListAdapterListener listener, MyActivity myActivity, XMLSkin xmlSkin, ArrayList<BrasaRexObject> listElements, boolean showPosition, boolean isSelectionList) {
        this.myActivity = myActivity;
        this.listener = listener;
        this.xmlSkin = xmlSkin;
        this.selectedItem = -1;
        this.showPosition = showPosition;
        this.listElements = listElements;
        alphaIndexer = new HashMap<>();
        this.isSelectionList = isSelectionList;
        int size;
        if (listElements == null)
            size = 0;
        else size = listElements.size();
        firstLetter(size);
        isClientRazonHidden = listener.isFieldHidden(myActivity.getString(R.string.client_razon_code), "hiddenList",true);
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setAroundMe(boolean value) {
        showPosition = value;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View v = layoutInflater.inflate(R.layout.client_list_row, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        // Recycled holders keep the state of their previous row. For that reason this method sets
        // both the selected and unselected state, both background colours and every visibility
        // explicitly on each bind.
        if (selectedItem == i) {
            viewHolder.itemView.setSelected(true);
        }else{
            viewHolder.itemView.setSelected(false);
        }

        // Even positions get the first colour and odd positions the second, so rows 0 and 2 share
        // one colour and row 1 has the other.
        if (i % 2 == 0) {
            viewHolder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        }
        else {
            viewHolder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));
        }

        Object element = listElements.get(i);

        if (element instanceof ClientObject) {
            onBindClient(viewHolder, element, i);
        }
        else if (element instanceof Address){
            onBindAddress(viewHolder, element, i);
        }
        else if (element instanceof Contact){
            onBindContact(viewHolder, element, i);
        }

        if (!isSelectionList) {
            viewHolder.rightArrowImageView.setVisibility(View.VISIBLE);
            viewHolder.selectorImageView.setVisibility(View.GONE);
        }else{
            viewHolder.rightArrowImageView.setVisibility(View.GONE);
            viewHolder.selectorImageView.setVisibility(View.VISIBLE);
        }

        // Position numbers are one-based: index 0 shows 1.
        if(showPosition) {
            viewHolder.pos.setText(String.valueOf(i + 1));
            viewHolder.pos.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.pos.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the row from a Contact: full name top left, contact id below it, client name top right
     * and phone bottom right. The second bottom line stays hidden for contacts.
     */
    private void onBindContact(ViewHolder viewHolder, Object element, int i) {
        Contact temp = (Contact)element;

        // The surname is added only when a name exists. With no name, the top-left text is not
        // touched.
        if (temp.getName() != null) {
            viewHolder.topLeft.setText(temp.getName());
            if (temp.getSurname() != null) {
                viewHolder.topLeft.setText(temp.getName() + " " + temp.getSurname());
            }
        }
        viewHolder.bottomLeft.setText(String.valueOf(temp.getContactId()));
        viewHolder.bottomLeft2.setVisibility(View.GONE);
        if (!temp.getClientName().trim().isEmpty()) {
            viewHolder.topRight.setText(temp.getClientName());
        }
        else {
            viewHolder.topRight.setText("-");
        }
        String phone = temp.getPhone().isEmpty() ? "-" : temp.getPhone();
        viewHolder.bottomRight.setText(myActivity.getResources().getString(R.string.tel) + ": " + phone);

        // A non-empty photo path is loaded into the image. Otherwise the upper-cased first letter
        // of the name is drawn in the circle.
        if (!temp.getPhoto().isEmpty()) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.circleText.setVisibility(View.GONE);
            setCirclePhoto(viewHolder.imageView, temp.getPhoto());
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.circleText.setVisibility(View.VISIBLE);
            if (temp.getName() != null && !temp.getName().isEmpty()) {
                viewHolder.circleText.setText(temp.getName().substring(0, 1).toUpperCase());
            }
        }

        // Shows a letter header above the first row and above every row whose initial differs,
        // ignoring case, from the previous row's initial. Headers therefore group rows only when
        // the list arrives sorted by name. Example: Ana, alba, Bruno gives "A" at 0, nothing at 1
        // and "B" at 2. A row with a missing or empty name gets no header, and neither does a row
        // that follows an empty-named one.
        if (this.listElements.get(i).getName() == null || this.listElements.get(i).getName().isEmpty()) {
            viewHolder.separator.setVisibility(View.GONE);
        } else if (i == 0) {
            viewHolder.separator.setText(this.listElements.get(i).getName().substring(0, 1).toUpperCase(Locale.ENGLISH));
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else if (!this.listElements.get(i - 1).getName().isEmpty() && !this.listElements.get(i).getName().substring(0, 1).equalsIgnoreCase(this.listElements.get(i - 1).getName().substring(0, 1))) {
            viewHolder.separator.setText(this.listElements.get(i).getName().substring(0, 1).toUpperCase(Locale.ENGLISH));
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.separator.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the row from an Address. Name, client name and street show "-" when blank after
     * trimming, so whitespace-only values count as blank. The city appears as an extra line only
     * when it is present.
     */
    private void onBindAddress(ViewHolder viewHolder, Object element, int i) {

        Address temp = (Address)element;
        if (!temp.getName().trim().isEmpty()) {
            viewHolder.topLeft.setText(temp.getName());
        }
        else {
            viewHolder.topLeft.setText("-");
        }

        if (!temp.getClientName().trim().isEmpty()) {
            viewHolder.topRight.setText(temp.getClientName());
        }
        else {
            viewHolder.topRight.setText("-");
        }

        if (!temp.getAddress().trim().isEmpty()) {
            viewHolder.bottomLeft.setText(temp.getAddress());
        }
        else {
            viewHolder.bottomLeft.setText("-");
        }

        if (!temp.getCity().trim().isEmpty()) {
            viewHolder.bottomLeft2.setText(temp.getCity());
            viewHolder.bottomLeft2.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.bottomLeft2.setVisibility(View.GONE);
        }

        String phoneAddress = temp.getPhone().isEmpty() ? "-" : temp.getPhone();
        viewHolder.bottomRight.setText(myActivity.getResources().getString(R.string.tel) + ": " + phoneAddress);

        if (!temp.getPhoto().isEmpty()) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.circleText.setVisibility(View.GONE);
            setCirclePhoto(viewHolder.imageView, temp.getPhoto());
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.circleText.setVisibility(View.VISIBLE);
            if (temp.getName() != null && !temp.getName().isEmpty()) {
                viewHolder.circleText.setText(temp.getName().substring(0, 1).toUpperCase());
            }
        }

        // Same letter-header rule as for contacts, based on the element's name.
        if (this.listElements.get(i).getName() == null || this.listElements.get(i).getName().isEmpty()) {
            viewHolder.separator.setVisibility(View.GONE);
        } else if (i == 0) {
            viewHolder.separator.setText(this.listElements.get(i).getName().substring(0, 1).toUpperCase(Locale.ENGLISH));
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else if (!this.listElements.get(i - 1).getName().isEmpty() && !this.listElements.get(i).getName().substring(0, 1).equalsIgnoreCase(this.listElements.get(i - 1).getName().substring(0, 1))) {
            viewHolder.separator.setText(this.listElements.get(i).getName().substring(0, 1).toUpperCase(Locale.ENGLISH));
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.separator.setVisibility(View.GONE);
        }
    }

    private void onBindClient(ViewHolder viewHolder, Object element, int i) {
        ClientObject tempClient = (ClientObject)element;
        // With the business name shown, "Bar Sol" and "Sol SL" become "Bar Sol (Sol SL)". An empty
        // name gives "(Sol SL)" with no leading space.
        StringBuilder nameStringBuilder = new StringBuilder(tempClient.getName());
        if (!isClientRazonHidden && !tempClient.getBusinessName().isEmpty()) {
            if (nameStringBuilder.length() != 0) {
                nameStringBuilder.append(" ");
            }
            nameStringBuilder.append("(").append(tempClient.getBusinessName()).append(")");
        }
        viewHolder.topLeft.setText(nameStringBuilder.toString());
        if (!tempClient.getCode().isEmpty()) {
            viewHolder.bottomLeft.setText(tempClient.getCode());
        }
        else {
            viewHolder.bottomLeft.setText("-");
        }

        // The route line appears only when the activity reports the ROUTES module. It shows the
        // route label followed by "-" when the client has no route name.
        if (myActivity.hasModule("ROUTES")) {
            String routeLabel = myActivity.getString(R.string.route_tag);
            String routeName = !tempClient.getRouteName().isEmpty() ? tempClient.getRouteName() : "-";
            viewHolder.bottomLeft2.setText(routeLabel + " " + routeName);
            viewHolder.bottomLeft2.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.bottomLeft2.setVisibility(View.GONE);
        }



        // The main address appears as its city and getCp value joined by a middle dot. A client
        // without a main address shows "-".
        if (tempClient.getMainAddress() != null) {
            Address temp = tempClient.getMainAddress();
            viewHolder.topRight.setText(temp.getCity() + " \u00B7 "+ temp.getCp());
        }
        else {
            viewHolder.topRight.setText("-");
        }

        String phone = tempClient.getTlf().isEmpty() ? "-" : tempClient.getTlf();
        viewHolder.bottomRight.setText(myActivity.getResources().getString(R.string.tel) + ": " + phone);

        if (!tempClient.getPhoto().isEmpty()) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.circleText.setVisibility(View.GONE);
            setCirclePhoto(viewHolder.imageView, tempClient.getPhoto());
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.circleText.setVisibility(View.VISIBLE);
            if (tempClient.getName() != null && !tempClient.getName().isEmpty()) {
                viewHolder.circleText.setText(tempClient.getName().substring(0, 1).toUpperCase());
            }
        }

        // Same letter-header rule as for the other row types.
        if (this.listElements.get(i).getName() == null || this.listElements.get(i).getName().isEmpty()) {
            viewHolder.separator.setVisibility(View.GONE);
        } else if (i == 0) {
            viewHolder.separator.setText(this.listElements.get(i).getName().substring(0, 1).toUpperCase(Locale.ENGLISH));
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else if (!this.listElements.get(i - 1).getName().isEmpty() && !this.listElements.get(i).getName().substring(0, 1).equalsIgnoreCase(this.listElements.get(i - 1).getName().substring(0,    1))) {
            viewHolder.separator.setText(this.listElements.get(i).getName().substring(0, 1).toUpperCase(Locale.ENGLISH));
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.separator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound from it.
        return listElements == null ? 0 : this.listElements.size();
    }

    /**
     * Only records the index. The caller must notify the adapter for the highlight to be redrawn.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Uses Glide to load the image at the activity's path for photo, crops it to a circle and puts
     * it into the given view.
     */
    private void setCirclePhoto(ImageView imageView, String photo) {
        GlideApp.with(this.myActivity)
                .load(myActivity.getImagePath(photo))
                .circleCrop()
                .into(imageView);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Runs once per created holder from its constructor, not on every bind, so the styling stays
     * with the view as it is recycled. Text views get the client main colour. In selection lists,
     * the two selected drawables and the normal drawable all take one tint: the skin's module
     * profile colour when it is set, otherwise the client main colour.
     */
    private void setStyleFromXmlSkin(ViewHolder holder) {
        myActivity.setTextViewStyles((ViewGroup) holder.itemView, myActivity.getResources().getColor(R.color.client_main_color));
        if (isSelectionList) {
            int selectionListColor;
            if (!xmlSkin.getModuleProfileColor().isEmpty()) {
                selectionListColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            }
            else {
                selectionListColor = myActivity.getResources().getColor(R.color.client_main_color);
            }
            myActivity.paintStateListDrawable(holder.selectorImageView, myActivity.getResources().getDrawable(R.drawable.ic_selection_list_selected), myActivity.getResources().getDrawable(R.drawable.ic_selection_list_selected), myActivity.getResources().getDrawable(R.drawable.ic_selection_list_normal), selectionListColor, selectionListColor, selectionListColor);
        }
    }


    /**
     * Walks the first size elements and records each name's initial, upper-cased with the English
     * locale, in alphaIndexer. It then stores the sorted initials in sections. Example: Ana, Alba,
     * Bruno give A mapped to 1, B mapped to 2, and sections A, B.
     */
    private void firstLetter(int size) {
        for (int x = 0; x < size; x++) {
            Object temp = listElements.get(x);
            String key= null;

            try {
                if (temp instanceof ClientObject) {
                    ClientObject tempClient = (ClientObject) temp;
                    key = tempClient.getName().substring(0, 1);
                } else if (temp instanceof Address) {
                    Address tempAddress = (Address) temp;
                    key = tempAddress.getName().substring(0, 1);
                } else if (temp instanceof Contact) {
                    Contact tempContact = (Contact) temp;
                    key = tempContact.getName().substring(0, 1);
                }
                key = key.toUpperCase(Locale.ENGLISH);
            } catch (Exception ex) {
                if (temp instanceof ClientObject) {
                    ClientObject tempClient = (ClientObject) temp;
                    tempClient.setName("-");
                    key = tempClient.getName().substring(0, 1);
                } else if (temp instanceof Address) {
                    Address tempAddress = (Address) temp;
                    tempAddress.setName("-");
                    key = tempAddress.getName().substring(0, 1);
                } else if (temp instanceof Contact) {
                    Contact tempContact = (Contact) temp;
                    tempContact.setName("-");
                    key = tempContact.getName().substring(0, 1);
                }
                key = key.toUpperCase(Locale.ENGLISH);
            }
            alphaIndexer.put(key, x);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        // In natural String order, "-" sorts before digits and letters.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The returned value becomes the long-click result; true means the event is consumed.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /**
     * Looks up the row's views once per inflated row and routes click and long-click to the
     * adapter's listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView imageView;
        public TextView separator;
        public TextView topLeft;
        public TextView bottomRight;
        public TextView topRight;
        public TextView bottomLeft;
        public TextView bottomLeft2;
        public TextView pos;
        public TextView circleText;
        public ImageView rightArrowImageView;
        public ImageView selectorImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            separator = itemView.findViewById(R.id.separator);
            topLeft = itemView.findViewById(R.id.topLeft);
            bottomRight = itemView.findViewById(R.id.bottomRight);
            topRight = itemView.findViewById(R.id.topRight);
            bottomLeft = itemView.findViewById(R.id.bottomLeft);
            bottomLeft2 = itemView.findViewById(R.id.bottomLeft2);
            pos = itemView.findViewById(R.id.positionTextView);
            circleText = itemView.findViewById(R.id.circleText);
            rightArrowImageView = itemView.findViewById(R.id.rightArrowImageView);selectorImageView = itemView.findViewById(R.id.selectorImageView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            setStyleFromXmlSkin(this);

        }

        /**
         * Needs an item click listener to be set. The listener is called first; then the
         * previously highlighted row is refreshed, the selection toggles, and the new row is
         * refreshed. For example, with row 2 selected, tapping row 5 redraws rows 2 and 5, and
         * tapping row 5 again sets the selection to -1.
         */
        @Override
        public void onClick(View v) {

            onItemClickListener.onItemClick(v, getAdapterPosition());
            notifyItemChanged(selectedItem);
            if (selectedItem != getAdapterPosition()) {
                setSelectedItem(getLayoutPosition());
            } else {
                setSelectedItem(-1);
            }
            notifyItemChanged(selectedItem);
        }

        /**
         * A holder no longer bound to a position consumes the long click without calling the
         * listener. In every other case the listener must be set.
         */
        @Override
        public boolean onLongClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return true;
            }
            return onItemLongClickListener.onItemLongClick(v, getAdapterPosition());
        }
    }

}

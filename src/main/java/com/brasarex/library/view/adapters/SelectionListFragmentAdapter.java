/*
 * Shows a list of model objects in a RecyclerView where the user picks one row and can narrow the
 * rows by typing words. Each row is built according to its type: addresses and contacts get a
 * photo or initial plus two info lines, product units get a name with a formatted quantity, and
 * any other object gets only its name. ObjectFilter copies the complete list on the filter's
 * worker thread and keeps the objects whose fields contain every typed word. publishResults then
 * swaps in the shown list. A click reports the object to the listener first and then moves the
 * highlight to that row.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.ProductUnit;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for a selectable, filterable list that can mix Address, Contact, ProductUnit and other
 * BrasaRexObject rows. objects is what is shown and objectsComplete is what the filter
 * searches.
 */
public class SelectionListFragmentAdapter extends RecyclerView.Adapter<SelectionListFragmentAdapter.ViewHolder> implements Filterable {

    /**
     * Rows currently displayed; publishResults replaces this with a new list after each filter
     * run, and add and remove act on it.
     */
    private List<BrasaRexObject> objects;
    /**
     * List the filter searches. The constructor sets it to the same list object as objects, so
     * until the first filter result is published, add and remove also change what the filter
     * searches; afterwards they change only the shown list.
     */
    private List<BrasaRexObject> objectsComplete;
    private ObjectFilter objectFilter;
    /**
     * Position of the last clicked row, used only to know which rows to redraw on a click; whether
     * a row is highlighted is decided by selectedObject.
     */
    private int selectedItem;
    private BrasaRexObject selectedObject;
    private OnItemClickListener listener;
    private MyActivity myActivity;
    private XMLSkin xmlSkin;

    /**
     * Holds one row's views and is also its click listener; skin styling is applied once here,
     * when the holder is created, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView objectSelector;
        public ImageView objectImage;
        public TextView objectCircleText;
        public TextView objectNameText;
        public TextView objectInfoText;
        public TextView objectInfoText2;

        public ViewHolder(View v) {
            super(v);
            objectSelector = v.findViewById(R.id.selectionListSelector);
            objectImage = v.findViewById(R.id.selectionListImage);
            objectCircleText = v.findViewById(R.id.selectionListCircleText);
            objectNameText = v.findViewById(R.id.selectionListNameText);
            objectInfoText = v.findViewById(R.id.selectionListInfoText);
            objectInfoText2 = v.findViewById(R.id.selectionListInfoText2);

            setStyleFromXmlSkin(this);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener must be set through setOnItemClickListener before rows can be clicked,
            // since it is called directly here.
            listener.onItemClick(v, objects.get(getAdapterPosition()));

            // notifyItemChanged only schedules a rebind, so redrawing the old row, recording the
            // new position and object, then redrawing the new row makes both rows bind against the
            // updated selectedObject.
            notifyItemChanged(selectedItem);
            setSelectedItem(getLayoutPosition());
            setSelectedObject(objects.get(getAdapterPosition()));
            notifyItemChanged(selectedItem);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BrasaRexObject object);
    }

    public SelectionListFragmentAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<BrasaRexObject> objects, int selectedItem, BrasaRexObject selectedObject) {
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.objects = objects;
        this.objectsComplete = objects;
        this.objectFilter = new ObjectFilter();
        this.selectedItem = selectedItem;
        this.selectedObject = selectedObject;
    }

    @Override
    public SelectionListFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_list_item, parent, false);

        return new SelectionListFragmentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectionListFragmentAdapter.ViewHolder holder, int position) {
        BrasaRexObject object = objects.get(position);

        // Rows are matched to the selection by cpObjectId rather than by position, so the
        // highlight follows the object when filtering moves it to another position.
        holder.itemView.setSelected(selectedObject != null && selectedObject.getCpObjectId() == object.getCpObjectId());
        holder.objectSelector.setSelected(selectedObject != null && selectedObject.getCpObjectId() == object.getCpObjectId());

        // Even and odd positions alternate between two background colours; positions count within
        // the current, possibly filtered, list.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        } else {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));
        }

        if (object instanceof Address) {
            // With a photo the circular image is shown and the initial circle hidden; without one
            // the initial circle stands in for it.
            if (object.getPhoto() != null) {
                holder.objectImage.setVisibility(View.VISIBLE);
                holder.objectCircleText.setVisibility(View.GONE);
                setCirclePhoto(holder.objectImage, object.getPhoto());
            } else {
                holder.objectImage.setVisibility(View.GONE);
                holder.objectCircleText.setVisibility(View.VISIBLE);

                // The initial is the first character of the name, upper-cased, so "oak" shows "O";
                // with a null or empty name the circle text is not set.
                if (object.getName() != null && !object.getName().isEmpty()) {
                    holder.objectCircleText.setText(object.getName().substring(0, 1).toUpperCase());
                }
            }

            holder.objectNameText.setText(object.getName());
            Address address = ((Address) object);
            // The city is appended after a comma only when it is non-empty, so address "12 High
            // St" with city "Leeds" gives "12 High St, Leeds", and an empty city gives just "12
            // High St".
            String city = "";
            if (!address.getCity().isEmpty()) {
                city = ", " + address.getCity();
            }
            holder.objectInfoText.setVisibility(View.VISIBLE);
            holder.objectInfoText2.setVisibility(View.VISIBLE);
            holder.objectInfoText.setText(address.getAddress() + city);
            holder.objectInfoText2.setText(address.getPhone());
        } else if (object instanceof Contact) {
            if (object.getPhoto() != null) {
                holder.objectImage.setVisibility(View.VISIBLE);
                holder.objectCircleText.setVisibility(View.GONE);
                setCirclePhoto(holder.objectImage, object.getPhoto());
            } else {
                holder.objectImage.setVisibility(View.GONE);
                holder.objectCircleText.setVisibility(View.VISIBLE);

                if (object.getName() != null && !object.getName().isEmpty()) {
                    holder.objectCircleText.setText(object.getName().substring(0, 1).toUpperCase());
                }
            }

            // The full name is name and surname joined by a space; a surname without a name is not
            // shown, and a null or empty name shows "-".
            if (object.getName() != null && !object.getName().isEmpty()) {
                holder.objectNameText.setText(object.getName());

                Contact contact = ((Contact) object);
                if (contact.getSurname() != null && !contact.getSurname().isEmpty()) {
                    holder.objectNameText.setText(object.getName() + " " + contact.getSurname());
                }
            } else {
                holder.objectNameText.setText("-");
            }

            holder.objectInfoText.setVisibility(View.VISIBLE);
            holder.objectInfoText2.setVisibility(View.VISIBLE);
            holder.objectInfoText.setText(((Contact) object).getEmail());
            holder.objectInfoText2.setText(((Contact) object).getPhone());
        } else if (object instanceof ProductUnit) {
            holder.objectImage.setVisibility(View.GONE);
            holder.objectInfoText.setVisibility(View.GONE);
            holder.objectInfoText2.setVisibility(View.GONE);

            String name = object.getName();

            // The quantity is formatted through AppUtils.toStringNumber, so a name "Box" with a
            // quantity formatted as "6" gives "Box (6)".
            String quantity = AppUtils.toStringNumber(myActivity, ((ProductUnit)object).getQuantity());
            holder.objectNameText.setText(name + " (" + quantity + ")");
        } else {
            // Fallback for any other object type: only the name, with the image and both info
            // lines hidden.
            holder.objectImage.setVisibility(View.GONE);
            holder.objectInfoText.setVisibility(View.GONE);
            holder.objectInfoText2.setVisibility(View.GONE);
            holder.objectNameText.setText(object.getName());
        }
    }

    @Override
    public int getItemCount() {
        return objects == null ? 0 : objects.size();
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setSelectedObject(BrasaRexObject selectedObject) {
        this.selectedObject = selectedObject;
    }

    /**
     * Inserts into the shown list under its lock and notifies only that position, so the rows
     * after it shift without a full redraw.
     */
    public void add(int position, BrasaRexObject object) {
        synchronized (objects) {
            objects.add(position, object);
        }
        notifyItemInserted(position);
    }

    /**
     * The item must be in the shown list: indexOf returns -1 for a missing item, and remove(-1)
     * throws IndexOutOfBoundsException.
     */
    public void remove(Object items) {
        int position;
        synchronized (objects) {
            position = objects.indexOf(items);
            objects.remove(position);
        }
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Resolves the stored photo reference to a loadable path through the activity, then Glide
     * loads it into the view asynchronously.
     */
    private void setCirclePhoto(ImageView imageView, String path) {
        path = this.myActivity.getImagePath(path);

        GlideApp.with(myActivity).load(path)
                .circleCrop() // create an effect of a round avatar
                .into(imageView);
    }

    @Override
    public Filter getFilter() {
        return objectFilter;
    }

    private class ObjectFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Runs on the Filter's worker thread. The query is lower-cased, trimmed and stripped
            // of accents, then split on whitespace, so "  Rua  Sao " gives the words "rua" and
            // "sao". An empty query splits into one empty word, which every string contains, so
            // all objects pass.
            String stringFilter = charSequence.toString().toLowerCase().trim();
            stringFilter = AppUtils.removeAccentMarks(stringFilter);

            List<String> filterWords = new ArrayList<>(Arrays.asList(stringFilter.split("\\s+")));

            FilterResults filterResults = new FilterResults();

            List<BrasaRexObject> originalList;
            // The copy is taken under the list's lock so the loop never iterates a list that add
            // or remove could change on the main thread at the same time.
            synchronized (objectsComplete) {
                originalList = new ArrayList<>(objectsComplete);
            }
            List<BrasaRexObject> filterList = new ArrayList<>();

            // An object passes only if every word is found in at least one of its fields.
            // Addresses search name, address text and city; contacts search name, surname and
            // alias; everything else searches only its name. For example, "ana lis" matches a
            // contact named "Ana" with alias "Lisa", because each word hits some field.
            for (BrasaRexObject object : originalList) {
                if (object instanceof Address) {
                    boolean found = true;

                    Address address = (Address) object;
                    String name = AppUtils.removeAccentMarks(address.getName());
                    String addressText = AppUtils.removeAccentMarks(address.getAddress());
                    String city = AppUtils.removeAccentMarks(address.getCity());

                    // The empty branches move on to the next word; the first word that appears in
                    // no field rejects the object and stops the loop.
                    for (String word : filterWords) {
                        if (name.toLowerCase().contains(word)) {
                            // Next word
                        } else if (addressText.toLowerCase().contains(word)) {
                            // Next word
                        } else if (city.toLowerCase().contains(word)) {
                            // Next word
                        } else {
                            found = false;
                            break;
                        }
                    }

                    if (found) {
                        filterList.add(object);
                    }

                } else if (object instanceof Contact) {
                    boolean found = true;

                    Contact contact = (Contact) object;
                    String name = AppUtils.removeAccentMarks(contact.getName());
                    String surname = AppUtils.removeAccentMarks(contact.getSurname());
                    String alias = AppUtils.removeAccentMarks(contact.getAlias());

                    for (String word : filterWords) {
                        if (name.toLowerCase().contains(word)) {
                            // Next word
                        } else if (surname.toLowerCase().contains(word)) {
                            // Next word
                        } else if (alias.toLowerCase().contains(word)) {
                            // Next word
                        } else {
                            found = false;
                            break;
                        }
                    }

                    if (found) {
                        filterList.add(object);
                    }

                } else {
                    boolean found = true;

                    String name = AppUtils.removeAccentMarks(object.getName());
                    for (String word : filterWords) {
                        if (name.toLowerCase().contains(word)) {
                            // Next word
                        } else {
                            found = false;
                            break;
                        }
                    }

                    if (found) {
                        filterList.add(object);
                    }
                }
            }

            filterResults.values = filterList;
            filterResults.count = filterList.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread: replaces the shown list with the filtered one and redraws
            // every row. objectsComplete is left as it was, so later filters still search all
            // objects.
            objects = (ArrayList<BrasaRexObject>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Applies the client main colour through the activity's text styling to the TextViews in the
     * row, then tints the selector icon.
     */
    private void setStyleFromXmlSkin(ViewHolder h) {
        int mainColor = myActivity.getResources().getColor(R.color.client_main_color);
        myActivity.setTextViewStyles((ViewGroup) h.itemView, mainColor);

        setIconStyle(h);
    }

    private void setIconStyle(ViewHolder h) {
        int color = myActivity.getResources().getColor(R.color.client_main_color);

        // A non-empty skin profile colour overrides the client main colour.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            color = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }

        // The selector drawable is built from two selected-icon drawables and one normal-icon
        // drawable, all tinted with the same colour.
        myActivity.paintStateListDrawable(h.objectSelector,
                myActivity.getResources().getDrawable(R.drawable.ic_selection_list_selected), myActivity.getResources().getDrawable(R.drawable.ic_selection_list_selected), myActivity.getResources().getDrawable(R.drawable.ic_selection_list_normal),
                color, color, color);
    }

}

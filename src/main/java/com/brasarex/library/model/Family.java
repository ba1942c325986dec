/*
 * Models a node in a tree of product families: each Family owns a list of sub-families and carries
 * display strings, documents modules, history years and a selection flag that Gson fills from
 * JSON. Tree operations walk subFamilies recursively to look a family up by id, flatten
 * descendants in pre-order, propagate the selection flag and derive a tick icon from the selection
 * state of a node and its children. Indentation depth is assigned in addChild and, with the group
 * flags, serves the multilevel expandable list adapter through ExpIndData. Sending to the outbox
 * goes through MyActivity and depends on the DOCS_COLLECTIONS module.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.google.gson.annotations.SerializedName;
import com.oissela.software.multilevelexpindlistview.MultiLevelExpIndListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Family data model.
 */
public class Family extends BrasaRexObject implements MultiLevelExpIndListAdapter.ExpIndData {
    /**
     * Status codes returned by getSelectionStatus and switched on in getSelectionIcon to pick the
     * tick drawable and its colour.
     */
    public static final int SELECTED = 1;
    private static final int UNSELECTED = 2;
    private static final int PARTIAL_SELECTED = 3;
    private int parentId;
    private List<Family> subFamilies;
    private String description;
    private boolean isExpanded;
    private boolean hasProducts;
    private List<DocumentsModule> documentsModules;
    /**
     * Stays 0 unless set; getFamilyRecursive returns a fresh Family with id 0 to signal that
     * nothing matched.
     */
    @SerializedName("family_id")
    private int id = 0;
    @SerializedName(value = "name", alternate = {"family_name"})
    private String name;
    private String token;
    @SerializedName("years")
    private List<HistoryYear> historyYears;
    private boolean searchable;
    /**
     * Tree depth used by the list adapter; addChild sets a child's value to this family's depth
     * plus one.
     */
    private int mIndentation;
    /**
     * Group flag and size are written through the ExpIndData interface and only stored here.
     */
    private boolean mIsGroup;
    private int mGroupSize;
    @SerializedName("selected")
    protected boolean isSelected;
    private String file;
    private String fileBg;
    private String fileIcon;
    private String display;
    private String displayProducts;

    public Family() {
        this("");
    }

    /**
     * Every list and string field except file starts non-null, so callers can iterate or compare
     * them without null checks.
     */
    public Family(String name) {
        this.name = name;
        searchable = true; // Every Family is considered as default searchable
        subFamilies = new ArrayList<>();
        documentsModules = new ArrayList<>();
        historyYears = new ArrayList<>();
        description = "";
        token = "";
        fileBg = "";
        fileIcon = "";
        display = "";
        displayProducts = "";
        setIndentation(0); // start indentation 0;
    }

    /**
     * Builds an empty default family and then overrides only its id.
     */
    public Family(int id) {
        this("");
        this.id = id;
    }

    /**
     * Reorders documentsModules by ascending position, keeping list order among equal positions:
     * for positions [3, 1, 2] the sorted array is [1, 2, 3], and the scans pick index 1, then
     * index 2, then index 0, after which positionanterior reaches 3 and the loop stops. An empty
     * list yields an empty list.
     */
    public void sortDocumentsModule() {
        int[] array;
        array = new int[this.documentsModules.size()];

        for (int i = 0; i < this.documentsModules.size(); i++) {
            array[i] = this.documentsModules.get(i).getPosition();
        }
        Arrays.sort(array);
        // Pick the modules in sorted position order, restarting the scan after each match
        int positionanterior = 0;
        List<DocumentsModule> sortedList = new ArrayList<>();
        for (int i = 0; i < this.documentsModules.size() && positionanterior < this.documentsModules.size(); i++) {
            // Modules already picked are skipped, so two modules with the same position are taken
            // one per scan, in their list order.
            if (sortedList.contains(this.documentsModules.get(i))) {
                continue;
            }
            if (this.documentsModules.get(i).getPosition() == array[positionanterior]) {
                sortedList.add(this.documentsModules.get(i));
                positionanterior++;
                // Setting i to -1 lets the loop's i++ restart the scan at index 0 for the next
                // sorted position.
                i = -1;
            }
        }
        documentsModules = sortedList;

    }

    /**
     * Return the tick icon that matches the attributes. The icon is determined by the family itself and, optionally, its children.
     *
     * @param activity           the activity
     * @param xmlSkin            the skin
     * @param isHideShowFilters  if the filter bar colors of the skin are used instead of the module profile color
     * @param multiselect        passed to {@link #getSelectionStatus(Family, boolean)}
     * @param checkChildren      if the family button needs to check the children to color the icon based on the final status
     * @return the tick icon
     */
    public Drawable getSelectionIcon(Context activity, XMLSkin xmlSkin, boolean isHideShowFilters, boolean multiselect, boolean checkChildren) {

        // iconColorFilters paints the selected and partial ticks, while iconActiveColor is used
        // only for the unselected tick when children are checked; both start from resource colours
        // and are replaced by a skin colour only if that skin string is non-empty.
        int iconActiveColor = activity.getResources().getColor(R.color.product_attributes_default_icon_color), iconColorFilters = activity.getResources().getColor(R.color.product_attributes_default_icon_color_active);
        Drawable tick;

        if (isHideShowFilters) {
            if (!xmlSkin.getFilterBarIconColor().isEmpty()) {
                // The Context must be a MyActivity, because colour parsing and icon painting are
                // done by its methods; any other Context raises ClassCastException here.
                iconActiveColor = ((MyActivity) activity).rgbaToColor(xmlSkin.getFilterBarIconColor());
            }
            if (!xmlSkin.getFilterBarIconActive().isEmpty()) {
                iconColorFilters = ((MyActivity) activity).rgbaToColor(xmlSkin.getFilterBarIconActive());
            }
        } else {
            if (!xmlSkin.getModuleProfileColor().isEmpty()) {
                // With the module profile colour, selected and unselected ticks get the same
                // colour.
                iconActiveColor = ((MyActivity) activity).rgbaToColor(xmlSkin.getModuleProfileColor());
                iconColorFilters = ((MyActivity) activity).rgbaToColor(xmlSkin.getModuleProfileColor());
            }
        }

        // Without checkChildren only this family's own flag is looked at, and both ticks are
        // painted with iconColorFilters.
        if (!checkChildren) {
            if (isSelected) {
                tick = activity.getResources().getDrawable(R.drawable.ic_families_filter_selected);
            } else {
                tick = activity.getResources().getDrawable(R.drawable.ic_families_filter_unselected);
            }
            ((MyActivity) activity).paintIcon(tick, iconColorFilters);
            return tick;
        }

        switch (getSelectionStatus(this, multiselect)) {
            case SELECTED:
                tick = activity.getResources().getDrawable(R.drawable.ic_families_filter_selected);
                ((MyActivity) activity).paintIcon(tick, iconColorFilters);
                break;
            case UNSELECTED:
                tick = activity.getResources().getDrawable(R.drawable.ic_families_filter_unselected);
                ((MyActivity) activity).paintIcon(tick, iconActiveColor);
                break;
            case PARTIAL_SELECTED:
                tick = activity.getResources().getDrawable(R.drawable.ic_families_filter_partial_selected);
                ((MyActivity) activity).paintIcon(tick, iconColorFilters);
                break;
            default:
                tick = activity.getResources().getDrawable(R.drawable.ic_families_filter_partial_selected);
                break;
        }

        return tick;
    }

    /**
     * Checks the selection status for a family if has children.
     *
     * @param category          Family category to check selected status
     * @param multiselect       if a mismatch between a child and its subfamilies always gives PARTIAL_SELECTED
     * @return The status of a category considering the status of their children and itself:
     *         PARTIAL_SELECTED: partial check selected.
     *         SELECTED: the category is selected.
     *         UNSELECTED: all the subfamilies are unselected and the parent is unselected.
     */
    public int getSelectionStatus(Family category, boolean multiselect) {
        // Works only on the category argument, never on this. A leaf reports its own flag. For an
        // inner node, each child's own flag is compared with that child's recursive status, and
        // the first disagreement ends the loop, with multiselect choosing the result. With no
        // disagreement, the node's own flag decides.
        int currentNodeFamilyStatus;

        if (category.getSubFamilies().isEmpty()) {
            return (category.isSelected ? SELECTED : UNSELECTED);
        } else {
            for (Family child : category.subFamilies) {
                currentNodeFamilyStatus = (child.isSelected ? SELECTED : UNSELECTED);
                if (getSelectionStatus(child, multiselect) != currentNodeFamilyStatus) {
                    if (multiselect) {
                        return PARTIAL_SELECTED;
                    } else {
                        return category.isSelected ? SELECTED : PARTIAL_SELECTED;
                    }
                }
            }

            if (category.isSelected) {
                return SELECTED;
            } else {
                return UNSELECTED;
            }
        }
    }

    /**
     * Recursively set the isSelected true or false of a family and their children.
     *
     * @param isSelected The new boolean isSelected value for given category and their children.
     */
    public void setSelectedRecursive(boolean isSelected) {
        // Overwrites the flag on this node and every descendant, whatever the previous state of
        // each.
        this.isSelected = isSelected;

        for (Family s : subFamilies) {
            s.setSelectedRecursive(isSelected);
        }

    }

    /**
     * Depth-first, pre-order search over the given list, not over this family's children: each
     * family is tested before its subtree, and a subtree's result counts as found only when its id
     * is non-zero. Callers detect a miss by getId() == 0 on the returned object.
     */
    public Family getFamilyRecursive(int familyid, List<Family> families) {
        Family mfullFamily;
        for (Family family : families) {
            if (family.getId() == familyid) {
                return family;
            } else if ((mfullFamily = getFamilyRecursive(familyid, family.getSubFamilies())).getId() != 0) {
                return mfullFamily;
            }
        }
        return new Family();
    }

    @Override
    public boolean canBeShared(MyActivity activity) {
        return activity.hasModule("DOCS_COLLECTIONS");
    }

    @Override
    public void send(MyActivity activity) {
        // Queues a single outbox item typed as a family, carrying this family's id; without the
        // module only a short toast is shown.
        if (activity.hasModule("DOCS_COLLECTIONS")) {
            List<OutboxItem> selectedItems = new ArrayList<OutboxItem>();
            selectedItems.add(new OutboxItem(this.id, OutboxItem.TYPE_ID_OUTBOX_ITEM_FAMILY));
            activity.addToOutbox(selectedItems);
        } else {
            Toast.makeText(activity, activity.getString(R.string.element_to_outbox_can_not_be_added), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * All families go into one outbox batch in list order; an empty list still calls addToOutbox
     * with an empty batch.
     */
    public void sendArray(MyActivity activity, List<Family> families) {
        if (activity.hasModule("DOCS_COLLECTIONS")) {
            List<OutboxItem> selectedItems = new ArrayList<OutboxItem>();
            for (Family f : families) {
                selectedItems.add(new OutboxItem(f.getId(), OutboxItem.TYPE_ID_OUTBOX_ITEM_FAMILY));
            }
            activity.addToOutbox(selectedItems);
        } else {
            Toast.makeText(activity, activity.getString(R.string.element_to_outbox_can_not_be_added), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public long getCpObjectId() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public List<Family> getSubFamilies() {
        return subFamilies;
    }

    public void setSubFamilies(List<Family> subFamilies) {
        this.subFamilies = subFamilies;
    }

    public List<DocumentsModule> getDocumentsModules() {
        return documentsModules;
    }

    public void setDocumentsModules(List<DocumentsModule> documentsModules) {
        this.documentsModules = documentsModules;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean hasProducts() {
        return hasProducts;
    }

    public void setHasProducts(boolean hasProducts) {
        this.hasProducts = hasProducts;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<HistoryYear> getHistoryYears() {
        return this.historyYears;
    }

    public void setHistoryYears(List<HistoryYear> historyYears) {
        this.historyYears = historyYears;
    }

    /*
    * Family Exp Adapter
    */

    @Override
    public List<? extends MultiLevelExpIndListAdapter.ExpIndData> getChildren() {
        return subFamilies;
    }

    @Override
    public boolean isGroup() {
        return mIsGroup;
    }

    @Override
    public void setIsGroup(boolean isGroup) {
        mIsGroup = isGroup;
    }

    @Override
    public void setGroupSize(int size) {
        mGroupSize = size;
    }

    public int getGroupSize() {
        return mGroupSize;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFileBg() {
        return fileBg;
    }

    public void setFileBg(String fileBg) {
        this.fileBg = fileBg;
    }

    public String getFileIcon() {
        return fileIcon;
    }

    public void setFileIcon(String fileIcon) {
        this.fileIcon = fileIcon;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }


    public String getDisplayProducts() {
        return displayProducts;
    }

    public void setDisplayProducts(String displayProducts) {
        this.displayProducts = displayProducts;
    }

    /**
     * The child's depth is copied at add time and is not updated later if this family's
     * indentation changes, so a parent should get its own depth before children are added to it.
     */
    public void addChild(Family subFamily) {
        subFamilies.add(subFamily);
        subFamily.setIndentation(getIndentation() + 1);
    }

    public int getIndentation() {
        return mIndentation;
    }

    public void setIndentation(int indentation) {
        mIndentation = indentation;
    }

    /**
     * Returns a new list of all descendants in pre-order, excluding this family: A with children B
     * (child B1) and C gives [B, B1, C]. The elements are the same objects as in the tree.
     */
    public List<Family> getIndentedSubFamilies() {
        List<Family> children = new ArrayList<Family>();
        for (Family family : subFamilies) {
            children.add(family);
            indentedSubFamiliesRecursive(family, children);
        }
        return children;
    }

    private void indentedSubFamiliesRecursive(Family subFamily, List<Family> children) {
        for (Family family : subFamily.getSubFamilies()) {
            children.add(family);
            indentedSubFamiliesRecursive(family, children);
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Unlike setSelectedRecursive, this reaches children only when isIdentedMode is true;
     * otherwise just this node changes.
     */
    public void setIsSelectedRecursive(boolean isSelected, boolean isIdentedMode) {
        setIsSelected(isSelected);
        if (isIdentedMode) {
            for (Family child : subFamilies) {
                child.setIsSelectedRecursive(isSelected, isIdentedMode);
            }
        }
    }

    /**
     * Searches the tree depth-first for the id; at a match it updates that subtree and does not
     * search below it, but sibling branches are still visited, so every branch holding the id is
     * updated. With no match nothing changes.
     */
    public void setIsSelectedRecursive(int id, boolean isSelected, boolean isIdentedMode) {
        if (this.id == id) {
            setIsSelectedRecursive(isSelected, isIdentedMode);
        } else {
            for (Family child : subFamilies) {
                child.setIsSelectedRecursive(id, isSelected, isIdentedMode);
            }
        }
    }

}

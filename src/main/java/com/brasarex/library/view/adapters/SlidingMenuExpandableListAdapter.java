/*
 * Supplies the rows of an expandable side menu: each section in sectionsListData becomes a group
 * row, and that section's list in subSectionsListData becomes its child rows. The constructor
 * resolves colors from an XMLSkin once, with app color resources as fallbacks. Fonts, backgrounds
 * and icons are then reapplied from the skin each time a row is bound, so styling follows the skin
 * rather than whatever a recycled row last showed. Group rows dispatch on the section id to a
 * configure method that sets the icon, its state tints and an optional count bubble read from the
 * "settings" shared preferences. Selection is held as a group index plus a child index. The two
 * setters store them and call notifyDataSetChanged, so the list rebinds and marks the matching
 * rows selected.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.SlidingMenuSection;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;
import java.util.Map;

/**
 * Expects its Context to be a MyActivity. The constructor and most helpers cast it to call
 * rgbaToColor, createOvalDrawable, paintStateListDrawable and the other painting helpers, so any
 * other Context fails with ClassCastException at construction.
 */
public class SlidingMenuExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Obtained once in the constructor from the same context and shared by both row builders.
     */
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Group order: a section's index in this list is both its group position and its group id.
     */
    private List<SlidingMenuSection> sectionsListData;
    /**
     * Child lists keyed by the group's section object. Each section in sectionsListData needs an
     * entry here, even an empty list, because getChildrenCount and getChild call methods on the
     * looked-up value, and a missing key yields null and a NullPointerException.
     */
    private Map<SlidingMenuSection, List<SlidingMenuSection>> subSectionsListData;
    /**
     * Selected group position, or -1 for none; changed only through setSelectedIndex.
     */
    private int selectedIndex;
    /**
     * Selected child position inside the selected group, or -1 for none; it only has meaning
     * together with selectedIndex.
     */
    private int selectedChildIndex;
    /**
     * Source of every optional style value. Its getters are used with isEmpty or equals, so they
     * must return non-null strings.
     */
    private XMLSkin xmlSkin;

    /**
     * Resolved tints for group icons: the active color is passed twice with the _pressed drawables
     * and the normal color with the _normal drawable in each configure method.
     */
    private int xmlSkinIconNormal;
    private int xmlSkinIconActive;
    /**
     * Bubble fill color, used for both color arguments of createOvalDrawable.
     */
    private int xmlSkinBubbleColor;
    /**
     * Empty means no override: pintarRgbaText is skipped and the bubble keeps its existing text
     * color.
     */
    private String xmlSkinBubbleTextColor;
    /**
     * Reassigned on each group bind before the configure methods read it as the bubble background.
     */
    private Drawable bubbleBackgroundDrawable;

    /**
     * Resolves the fixed colors once. Each starts from an app color resource and is replaced only
     * when the matching skin string is non-empty, converted through rgbaToColor. Example: a blank
     * skin bubble color leaves count_bubble_background_color_normal in place, while a non-empty
     * one replaces it before the oval drawable is made.
     */
    public SlidingMenuExpandableListAdapter(Context context, List<SlidingMenuSection> sectionsListData, Map<SlidingMenuSection, List<SlidingMenuSection>> subSectionsListData, XMLSkin xmlSkin) {
        this.context = context;
        this.sectionsListData = sectionsListData;
        this.subSectionsListData = subSectionsListData;
        // With both at -1, nothing is drawn selected until a setter is called.
        this.selectedIndex = -1;
        this.selectedChildIndex = -1;
        this.xmlSkin = xmlSkin;

        // Cache the LayoutInflater to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);

        // Defaults that remain in effect when the skin leaves the matching field blank.
        xmlSkinIconNormal = context.getResources().getColor(R.color.sliding_menu_default_icon_color);
        xmlSkinIconActive = context.getResources().getColor(R.color.sliding_menu_default_icon_color_active);

        xmlSkinBubbleColor = context.getResources().getColor(R.color.count_bubble_background_color_normal);
        xmlSkinBubbleTextColor = "";

        // A blank skin string keeps the resource default resolved above.
        if (!xmlSkin.getLeftBarSectionIconColor().isEmpty()) {
            xmlSkinIconNormal = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSectionIconColor());
        }
        if (!xmlSkin.getLeftBarSectionIconActive().isEmpty()) {
            xmlSkinIconActive = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSectionIconActive());
        }
        if (!xmlSkin.getBubbleColor().isEmpty()) {
            xmlSkinBubbleColor = ((MyActivity) context).rgbaToColor(xmlSkin.getBubbleColor());
        }
        // Built only after the skin bubble color has replaced the default, so the override reaches
        // the drawable. getGroupView builds a fresh instance for each group row's bubble.
        bubbleBackgroundDrawable = ((MyActivity) context).createOvalDrawable(xmlSkinBubbleColor, xmlSkinBubbleColor, 0);
        // Kept as the raw skin string because pintarRgbaText takes the string, not a converted
        // color.
        if (!xmlSkin.getBubbleTextColor().isEmpty()) {
            xmlSkinBubbleTextColor = xmlSkin.getBubbleTextColor();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Finds the group's section first, then indexes its child list. Both positions come from
        // the list widget and must stay within getGroupCount and getChildrenCount.
        SlidingMenuSection currentSection = sectionsListData.get(groupPosition);
        return subSectionsListData.get(currentSection).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so an id follows a slot, not an item; hasStableIds reports
        // false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ChildHolder holder;

        // Check if there is a view being reused, if not inflate the layout, if it is, just reuse it.
        // Fill the data received for this item.
        if (convertView == null) {
            // attachToRoot is false because the list attaches the returned row itself. The three
            // child views are looked up once and cached in a ChildHolder stored as the view's tag.
            convertView = mInflater.inflate(R.layout.sliding_menu_section_child, parent, false);
            holder = new ChildHolder();
            holder.sectionChildLayout = (ViewGroup) convertView.findViewById(R.id.slidingMenuSectionChildLayout);
            holder.sectionChildName = (TextView) convertView.findViewById(R.id.slidingMenuSectionChildTextView);
            holder.sectionChildIcon = (ImageView) convertView.findViewById(R.id.slidingMenuSectionChildIcon);
            convertView.setTag(holder);
        } else {
            // A reused row carries the ChildHolder set when it was inflated, so no findViewById
            // runs on rebind.
            holder = (ChildHolder) convertView.getTag();
        }

        SlidingMenuSection currentSubSection = (SlidingMenuSection) getChild(groupPosition, childPosition);

        holder.sectionChildName.setText(currentSubSection.getName());

        // Styling is applied on every bind, not only at inflation, so a reused row picks up the
        // current skin values. setSubsectionIcon also reloads its drawables on each call.
        setSubsectionBackgroundFromXmlSkin(holder.sectionChildLayout);
        setSubsectionFont(holder.sectionChildName);
        setSubsectionIcon(holder.sectionChildIcon);


        // Both branches set the flag because a reused row keeps its previous selected state.
        // Example: with selectedIndex 2 and selectedChildIndex 0, only child 0 of group 2 is
        // selected, and child 0 of group 3 is cleared. Because -1 is checked first, a selected
        // group with no selected child leaves all its children unselected.
        if (selectedChildIndex != -1 && selectedIndex == groupPosition && childPosition == selectedChildIndex) {
            holder.sectionChildLayout.setSelected(true);
        } else {
            holder.sectionChildLayout.setSelected(false);
        }

        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws NullPointerException if the section has no map entry. An empty list gives 0,
        // which getGroupView uses to hide the expand indicator.
        SlidingMenuSection currentSection = sectionsListData.get(groupPosition);
        return subSectionsListData.get(currentSection).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sectionsListData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The list is held by reference, so changes made to it by its owner show up here on the
        // next call.
        return sectionsListData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Same position-as-id scheme as getChildId.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final GroupHolder holder;

        // Check if there is a view being reused, if not inflate the layout, if it is, just reuse it.
        // Fill the data received for this item.
        if (convertView == null) {
            // Same inflate-and-cache path as getChildView, with the six group views held in a
            // GroupHolder.
            convertView = mInflater.inflate(R.layout.sliding_menu_section_group, parent, false);
            holder = new GroupHolder();
            holder.sectionGroupLayout = (ViewGroup) convertView.findViewById(R.id.slidingMenuSectionGroupLayout);
            holder.sectionGroupName = (TextView) convertView.findViewById(R.id.slidingMenuSectionGroupTextView);
            holder.sectionGroupIconLayout = (ViewGroup) convertView.findViewById(R.id.slidingMenuSectionGroupIconLayout);
            holder.sectionGroupIcon = (ImageView) convertView.findViewById(R.id.slidingMenuSectionGroupIcon);
            holder.sectionGroupBubble = (TextView) convertView.findViewById(R.id.slidingMenuSectionGroupIconBubble);
            holder.sectionGroupExpand = (ImageView) convertView.findViewById(R.id.slidingMenuSectionExpand);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        SlidingMenuSection currentSection = (SlidingMenuSection) getGroup(groupPosition);

        holder.sectionGroupName.setText(currentSection.getName());

        // Background and font come from the skin on every bind, ahead of the section-specific icon
        // and bubble setup.
        setSectionBackgroundFromXmlSkin(holder.sectionGroupLayout);
        setSectionFont(holder.sectionGroupName);
        // A new oval is built for this row before the configure methods below attach it to the
        // bubble. They read this field, so the assignment must stay ahead of the id dispatch.
        bubbleBackgroundDrawable = ((MyActivity) context).createOvalDrawable(xmlSkinBubbleColor, xmlSkinBubbleColor, 0);

        // Dispatches on the section's numeric id, not its position. An id matched by none of these
        // branches runs no configure method, so the icon and bubble keep whatever the inflated
        // layout or a reused row last held.
        if (currentSection.getId() == 1) {
            configureSectionHome(holder);
        } else if (currentSection.getId() == 13) {
            configureSectionDashboard(holder);
        } else if (currentSection.getId() == 14) {
            configureSectionCatalog(holder);
        } else if (currentSection.getId() == 2) {
            configureSectionProducts(holder);
        } else if (currentSection.getId() == 15) {
            configureSectionBooks(holder);
        } else if (currentSection.getId() == 3) {
            configureSectionClients(holder);
        } else if (currentSection.getId() == 4) {
            configureSectionOrders(holder);
        } else if (currentSection.getId() == 7) {
            configureSectionInterests(holder);
        } else if (currentSection.getId() == 8) {
            configureSectionAlerts(holder);
        } else if (currentSection.getId() == 5) {
            configureSectionManagement(holder);
        } else if (currentSection.getId() == 9) {
            configureSectionFavorites(holder);
        } else if (currentSection.getId() == 16) {
            configureSectionPortfolios(holder);
        } else if (currentSection.getId() == 10) {
            configureSectionSettings(holder);
        }

        // Rows with no children hide the indicator entirely. Otherwise the drawable follows
        // isExpanded; for example, an expanded group shows ic_sliding_menu_collapse.
        if (getChildrenCount(groupPosition)==0) {
            holder.sectionGroupExpand.setVisibility(View.GONE);
        } else {
            holder.sectionGroupExpand.setVisibility(View.VISIBLE);
            if (isExpanded) {
                holder.sectionGroupExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_collapse));
            } else {
                holder.sectionGroupExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_expand));
            }
        }



        // As with children, both branches run so a reused group row does not stay selected; -1 is
        // excluded explicitly.
        if (selectedIndex != -1 && groupPosition == selectedIndex) {
            holder.sectionGroupLayout.setSelected(true);
        } else {
            holder.sectionGroupLayout.setSelected(false);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions (see getGroupId and getChildId), so they do not follow items when the
        // data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts selection, whatever its group or position.
        return true;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Does not reset selectedChildIndex. With child index 1 left from before, selecting group
        // 4 draws child 1 of group 4 as selected too. notifyDataSetChanged makes the list rebind
        // its visible rows so the new flags show.
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setSelectedChildIndex(int selectedChildIndex) {
        // Takes effect only on children of the group in selectedIndex; -1 clears child selection.
        // Triggers a full rebind like setSelectedIndex.
        this.selectedChildIndex = selectedChildIndex;
        notifyDataSetChanged();
    }

    /**
     * The bubble here is gated by a separate boolean, newNotes. It then shows the int
     * newNotesCount through String.valueOf, so a true flag with no stored count shows "0". The
     * _pressed icon is passed twice with the active color, and the _normal icon with the normal
     * color.
     */
    private void configureSectionAlerts(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_alerts));
        boolean isVisible = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("newNotes", false);
        if (isVisible) {
            holder.sectionGroupBubble.setVisibility(View.VISIBLE);
            int counter = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("newNotesCount", 0);
            holder.sectionGroupBubble.setText(String.valueOf(counter));
        } else {
           holder.sectionGroupBubble.setVisibility(View.GONE);
        }
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_alerts_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_alerts_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_alerts_normal),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);

        // Applied whether or not the bubble is visible. A blank skin text color leaves the bubble
        // text as the layout or a reused row had it.
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * The count is stored as a float under newProductsInOrder and formatted by
     * AppUtils.toStringNumber. Any non-zero value, negative included, shows the bubble; exactly 0
     * hides it.
     */
    private void configureSectionOrders(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_orders));
        float counter = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getFloat("newProductsInOrder",0);
        if (counter != 0) {
            holder.sectionGroupBubble.setVisibility(View.VISIBLE);
            holder.sectionGroupBubble.setText(AppUtils.toStringNumber(context, counter));
        } else {
            holder.sectionGroupBubble.setVisibility(View.GONE);
        }
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_orders_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_orders_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_orders_normal),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);

        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * No counter: the bubble is set to GONE here, but its background and text color are still
     * applied, following the same template as the counting sections.
     */
    private void configureSectionHome(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_home));
        holder.sectionGroupBubble.setVisibility(View.GONE);
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_home_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_home_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_home_normal),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * Same bubble-less template as configureSectionHome, using the dashboard drawables.
     */
    private void configureSectionDashboard(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_dashboard));
        holder.sectionGroupBubble.setVisibility(View.GONE);
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_dashboard_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_dashboard_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_dashboard_normal),

                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * Passes the same ic_sliding_menu_catalog drawable for all three slots, so the states differ
     * only in the colors passed alongside.
     */
    private void configureSectionCatalog(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_catalog));
        holder.sectionGroupBubble.setVisibility(View.GONE);
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_catalog),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_catalog),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_catalog),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * Same bubble-less template as configureSectionHome, using the products drawables.
     */
    private void configureSectionProducts(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_products));
        holder.sectionGroupBubble.setVisibility(View.GONE);
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_products_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_products_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_products_normal),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * Like configureSectionCatalog, one drawable fills all three slots and only the colors differ.
     */
    private void configureSectionBooks(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_books));
        holder.sectionGroupBubble.setVisibility(View.GONE);
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_books),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_books),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_books),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * Same bubble-less template as configureSectionHome, using the clients drawables.
     */
    private void configureSectionClients(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_clients));
        holder.sectionGroupBubble.setVisibility(View.GONE);
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_clients_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_clients_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_clients_normal),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * The count is read as an int from newItemsInOutbox, unlike the float counters of the orders
     * and favorites sections. Zero hides the bubble; any other value is formatted by
     * AppUtils.toStringNumber.
     */
    private void configureSectionInterests(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_interests));
        int counter = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("newItemsInOutbox",0);
        if (counter != 0) {
            holder.sectionGroupBubble.setVisibility(View.VISIBLE);
            holder.sectionGroupBubble.setText(AppUtils.toStringNumber(context, counter));
        } else {
            holder.sectionGroupBubble.setVisibility(View.GONE);
        }
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_interests_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_interests_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_interests_normal),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * Same bubble-less template as configureSectionHome, using the management drawables.
     */
    private void configureSectionManagement(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_management));
        holder.sectionGroupBubble.setVisibility(View.GONE);
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_management_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_management_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_management_normal),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * Float counter under newFavoritesInFavorites, handled like configureSectionOrders: a non-zero
     * value shows the formatted number, 0 hides the bubble.
     */
    private void configureSectionFavorites(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_favorites));
        float counter = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getFloat("newFavoritesInFavorites",0);
        if (counter != 0) {
            holder.sectionGroupBubble.setVisibility(View.VISIBLE);
            holder.sectionGroupBubble.setText(AppUtils.toStringNumber(context, counter));
        } else {
            holder.sectionGroupBubble.setVisibility(View.GONE);
        }
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_favorites_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_favorites_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_favorites_normal),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * Does not call setImageDrawable first. The icon comes only from paintStateListDrawable, with
     * the portfolios drawable in all three slots.
     */
    private void configureSectionPortfolios(GroupHolder holder) {
        holder.sectionGroupBubble.setVisibility(View.GONE);
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_portfolios),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_portfolios),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_portfolios),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * Same bubble-less template as configureSectionHome, using the settings drawables.
     */
    private void configureSectionSettings(GroupHolder holder) {
        holder.sectionGroupIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_settings));
        holder.sectionGroupBubble.setVisibility(View.GONE);
        ((MyActivity) context).paintStateListDrawable(holder.sectionGroupIcon,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_settings_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_settings_pressed),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_settings_normal),
                xmlSkinIconActive,
                xmlSkinIconActive,
                xmlSkinIconNormal);
        holder.sectionGroupBubble.setBackground(bubbleBackgroundDrawable);
        if (!xmlSkinBubbleTextColor.isEmpty()) {
            ((MyActivity) context).pintarRgbaText(holder.sectionGroupBubble, xmlSkinBubbleTextColor);
        }
    }

    /**
     * Applies up to four independent skin settings to a group title. Each blank setting leaves the
     * view as it is, except the font family, which falls back to a bundled asset font.
     */
    private void setSectionFont(TextView textView) {
        // State colors need both strings; with only one set, no state list is applied at all.
        if (!xmlSkin.getLeftBarSectionFontColor().isEmpty() && !xmlSkin.getLeftBarSectionFontColorSelected().isEmpty()) {
            // Selected color for pressed and focused states, normal color otherwise
            int colorPressed = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSectionFontColorSelected());
            int colorFocused = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSectionFontColorSelected());
            int colorNormal = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSectionFontColor());
            ((MyActivity) context).paintStateListTextView(textView, colorPressed, colorFocused, colorNormal);
        }

        if (!xmlSkin.getLeftBarSectionFontSize().isEmpty()) {
            // Float.parseFloat throws NumberFormatException on a non-numeric size.
            // setTextSize(float) reads the value in scaled pixels, so "16" gives 16sp.
            textView.setTextSize(Float.parseFloat(xmlSkin.getLeftBarSectionFontSize()));
        }

        // Only the exact lowercase string "true" turns caps on. Nothing here turns it off, so a
        // view keeps caps once set.
        if (xmlSkin.getLeftBarSectionFontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(textView, true);
        }

        if (!xmlSkin.getLeftBarSectionFontFamily().isEmpty()) {
            ((MyActivity) context).canviarFont(textView, xmlSkin.getLeftBarSectionFontFamily());
        } else {
            // Without a skin family, this asset font is loaded and set on every bind.
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", context);
        }
    }

    /**
     * Mirror of setSectionFont that reads the LeftBarSubsection fields, used for child titles.
     */
    private void setSubsectionFont(TextView textView) {

        if (!xmlSkin.getLeftBarSubsectionFontColor().isEmpty() && !xmlSkin.getLeftBarSubsectionFontColorSelected().isEmpty()) {
            // Selected color for pressed and focused states, normal color otherwise
            int colorPressed = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSubsectionFontColorSelected());
            int colorFocused = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSubsectionFontColorSelected());
            int colorNormal = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSubsectionFontColor());
            ((MyActivity) context).paintStateListTextView(textView, colorPressed, colorFocused, colorNormal);
        }

        if (!xmlSkin.getLeftBarSubsectionFontSize().isEmpty()) {
            textView.setTextSize(Float.parseFloat(xmlSkin.getLeftBarSubsectionFontSize()));
        }

        // Same exact-match "true" rule as the section caps setting.
        if (xmlSkin.getLeftBarSubsectionFontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(textView, true);
        }

        if (!xmlSkin.getLeftBarSubsectionFontFamily().isEmpty()) {
            ((MyActivity) context).canviarFont(textView, xmlSkin.getLeftBarSubsectionFontFamily());
        } else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", context);
        }
    }

    /**
     * Pressed and focused share the selected background color. With either string blank, the
     * layout's own background is left untouched.
     */
    private void setSectionBackgroundFromXmlSkin(View v) {
        if (!xmlSkin.getLeftBarSectionBgColor().isEmpty() && !xmlSkin.getLeftBarSectionBgColorSelected().isEmpty()) {
            // Selected color for pressed and focused states, normal color otherwise
            int colorPressed = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSectionBgColorSelected());
            int colorFocused = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSectionBgColorSelected());
            int colorNormal = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSectionBgColor());
            ((MyActivity) context).paintStateListBackground(v, colorPressed, colorFocused, colorNormal);
        }
    }

    /**
     * Same both-strings-required rule as setSectionBackgroundFromXmlSkin, applied to child rows.
     */
    private void setSubsectionBackgroundFromXmlSkin(View v) {
        if (!xmlSkin.getLeftBarSubsectionBgColor().isEmpty() && !xmlSkin.getLeftBarSubsectionBgColorSelected().isEmpty()) {
            // Selected color for pressed and focused states, normal color otherwise
            int colorPressed = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSubsectionBgColorSelected());
            int colorFocused = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSubsectionBgColorSelected());
            int colorNormal = ((MyActivity) context).rgbaToColor(xmlSkin.getLeftBarSubsectionBgColor());
            ((MyActivity) context).paintStateListBackground(v, colorPressed, colorFocused, colorNormal);
        }
    }

    /**
     * Works out three tints for the child icon, each starting from a resource color and replaced
     * by the skin when set. Unlike the group colors resolved once in the constructor, these are
     * recomputed on each call and converted with AppUtils.getColor rather than rgbaToColor.
     */
    private void setSubsectionIcon(ImageView ic) {

        int colorActiveSectionIcon = context.getResources().getColor(R.color.strong_cyan);
        int colorNormalSectionIcon = context.getResources().getColor(R.color.gray42);

        int colorPressed = colorActiveSectionIcon;
        int colorFocused = colorActiveSectionIcon;

        // Focused always follows pressed: a skin active color replaces both, and strong_cyan is
        // then not used.
        if (!xmlSkin.getLeftBarSubsectionIconActive().isEmpty()) {
            colorPressed = AppUtils.getColor(xmlSkin.getLeftBarSubsectionIconActive());
            colorFocused = colorPressed;
        }

        // Below, the same subsection drawable is passed four times with four colors, and
        // colorNormal fills the last two color slots.
        int colorNormal = colorNormalSectionIcon;

        if (!xmlSkin.getLeftBarSubsectionIconColor().isEmpty()) {
            colorNormal = AppUtils.getColor(xmlSkin.getLeftBarSubsectionIconColor());
        }

        ((MyActivity) context).paintStateListDrawable(ic,
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_subsection_selected),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_subsection_selected),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_subsection_selected),
                context.getResources().getDrawable(R.drawable.ic_sliding_menu_subsection_selected),
                colorPressed,
                colorFocused,
                colorNormal,
                colorNormal);
    }

    /**
     * View holder kept in the child row's tag so rebinding skips findViewById.
     */
    private static class ChildHolder {
        ViewGroup sectionChildLayout;
        TextView sectionChildName;
        ImageView sectionChildIcon;
    }

    /**
     * Group-row counterpart of ChildHolder. The configure methods change sectionGroupIcon and
     * sectionGroupBubble, and getGroupView sets sectionGroupExpand.
     */
    private static class GroupHolder {
        ViewGroup sectionGroupLayout;
        TextView sectionGroupName;
        ViewGroup sectionGroupIconLayout;
        ImageView sectionGroupIcon;
        TextView sectionGroupBubble;
        ImageView sectionGroupExpand;
    }
}

/*
 * Supplies shared Comparator instances for sorting model lists. Name orders compare lowercased
 * text, the timestamp and section position orders are ascending, and the order-line and sales-row
 * numeric orders pass their arguments reversed so the larger value sorts first.
 */
package com.brasarex.library.utils;

import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.SalesDataRow;
import com.brasarex.library.model.SortByDateInterface;
import com.brasarex.library.parsersXML.XMLSection;

import java.util.Comparator;

/**
 * Provides Comparator implementations for sorting an ArrayList
 * */
public class Comparators {
    /**
     * Both values are lowercased before compareTo, so "apple" and "Apple" compare as equal and a
     * null value throws NullPointerException.
     */
    public static Comparator<AttributeValue> OrderByAttributeValue = (o1, o2) -> o1.getValue().toLowerCase().
            compareTo(o2.getValue().toLowerCase());

    public static Comparator<SortByDateInterface> OrderByTimestamp = (o1, o2) -> Long.compare(o1.getDate(), o2.getDate());

    public static Comparator<OrderLine> OrderByLineName = (o1,o2) -> o1.getName().toLowerCase().
            compareTo(o2.getName().toLowerCase());

    /**
     * The arguments are swapped, so the order is descending: a line priced 10.0 sorts before one
     * priced 5.0.
     */
    public static Comparator<OrderLine> OrderByLineProductPrice = (o1,o2) ->
            Double.compare(o2.getProductPrice(), o1.getProductPrice());

    public static Comparator<OrderLine> OrderByLineDiscount = (o1,o2) ->
            Double.compare(o2.getDiscount(), o1.getDiscount());

    public static Comparator<OrderLine> OrderByLineItems = (o1,o2) ->
            Float.compare(o2.getOrderItems(), o1.getOrderItems());

    public static Comparator<OrderLine> OrderByLinePrice = (o1,o2) ->
            Double.compare(o2.getLinePrice(), o1.getLinePrice());

    /**
     * Sorts ascending by position, so a section at position 1 comes before one at position 3.
     */
    public static Comparator<XMLSection> SectionPositionComparator = (o1,o2) ->
            o1.getPosition() - o2.getPosition();

    public static Comparator<SalesDataRow> OrderBySalesName = (o1,o2) ->
            o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());

    public static Comparator<SalesDataRow> OrderBySalesType = (o1,o2) ->
            Long.compare(o2.getTypeId(), o1.getTypeId());

    /**
     * Builds a new comparator on each call that reads getTotal with the same checkedField for both
     * rows and sorts the larger total first.
     */
    public static Comparator<SalesDataRow> getOrderBySalesComparator(int checkedField){
        return (o1,o2) -> Double.compare(o2.getTotal(checkedField), o1.getTotal(checkedField));
    }
}

/*
 * Collects item codes in insertion order in a mutable list; addItem appends without checking
 * duplicates or range, and getItemList returns the live list itself.
 */
package com.solraria.kaas.library.external;

import java.util.ArrayList;
import java.util.List;

/**
 * The item codes ({@link Item#getValue()}) to read from the vehicle.
 */
public class SynthesisRequest {
    private final List<Integer> itemList = new ArrayList<>();

    public SynthesisRequest() {
    }

    public List<Integer> getItemList() {
        return itemList;
    }

    public void addItem(int item) {
        itemList.add(item);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{itemList=" + itemList + "}";
    }
}

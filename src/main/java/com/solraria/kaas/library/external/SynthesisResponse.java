/*
 * Wraps a map from each Item to its list of values; the map passed in is kept and returned by the
 * getter as the same reference, and toString prints it after the class name.
 */
package com.solraria.kaas.library.external;

import java.util.List;
import java.util.Map;

/**
 * Values read from the vehicle, per item.
 */
public class SynthesisResponse {
    private final Map<Item, List<SynthesisObject>> synthesisResponseItems;

    public SynthesisResponse(Map<Item, List<SynthesisObject>> synthesisResponseItems) {
        this.synthesisResponseItems = synthesisResponseItems;
    }

    public Map<Item, List<SynthesisObject>> getSynthesisResponseItems() {
        return synthesisResponseItems;
    }

    @Override
    public String toString() {
        return "SynthesisResponse" + synthesisResponseItems;
    }
}

package com.solraria.kaas.library.external;

/**
 * The item codes ({@link Item#getValue()}) whose changes to receive from the vehicle.
 */
public class SynthesisChangedRequest extends SynthesisRequest {

    public SynthesisChangedRequest() {
    }
}

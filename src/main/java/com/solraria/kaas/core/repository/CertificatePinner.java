/*
 * Keeps lists of certificate pins keyed by host name and carries them across a Parcel. Builder
 * gathers pins per host in insertion order, and build hands the pinner a new LinkedHashMap.
 * writeToParcel writes the host count, then each host followed by its list. The Parcel constructor
 * reads them back in that same order into a LinkedHashMap, so host order survives the trip.
 */
package com.solraria.kaas.core.repository;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Certificate pins per host name ("sha256/..." values), handed to the REST client.
 */
public class CertificatePinner implements Parcelable {

    private final Map<String, List<String>> pins;

    private CertificatePinner(Map<String, List<String>> pins) {
        this.pins = pins;
    }

    /**
     * Returns the held map itself, not a copy.
     */
    public Map<String, List<String>> getPins() {
        return pins;
    }

    protected CertificatePinner(Parcel in) {
        this.pins = new LinkedHashMap<>();
        // The count comes first, and each host is read just before its list. Reading in any other
        // order than writeToParcel writes would pair hosts with the wrong pins.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String host = in.readString();
            this.pins.put(host, in.createStringArrayList());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pins.size());
        for (Map.Entry<String, List<String>> pin : pins.entrySet()) {
            dest.writeString(pin.getKey());
            dest.writeStringList(pin.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CertificatePinner> CREATOR = new Creator<CertificatePinner>() {
        @Override
        public CertificatePinner createFromParcel(Parcel in) {
            return new CertificatePinner(in);
        }

        @Override
        public CertificatePinner[] newArray(int size) {
            return new CertificatePinner[size];
        }
    };

    public static final class Builder {
        private final Map<String, List<String>> pins = new LinkedHashMap<>();

        /**
         * Adds pins for a host; pins added for the same host accumulate.
         */
        public Builder add(String host, String... hostPins) {
            // Example: add("h", "p1") followed by add("h", "p2") leaves h mapped to [p1, p2]. A
            // host seen for the first time gets a new list.
            List<String> hostList = pins.get(host);
            if (hostList == null) {
                hostList = new ArrayList<>();
                pins.put(host, hostList);
            }
            hostList.addAll(Arrays.asList(hostPins));
            return this;
        }

        public CertificatePinner build() {
            // The pinner gets its own outer map, so hosts added later are not seen by a pinner
            // already built.
            return new CertificatePinner(new LinkedHashMap<>(pins));
        }
    }
}

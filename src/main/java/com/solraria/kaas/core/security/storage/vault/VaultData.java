package com.solraria.kaas.core.security.storage.vault;

import com.solraria.kaas.core.security.Utils;

/**
 * Wrapped layout: bytes 0-1 give the first part's length, bytes 2-3 the second's, the first part
 * starts at offset 4 and the second is the final bytes. For example, lengths 256 and 128 put the
 * first part at 4..259 and the second in the last 128 bytes; anything between them is ignored.
 */
public final class VaultData extends EncodedKey {

    private byte[] firstPart;
    private byte[] secondPart;

    public VaultData(final byte[] firstPart, final byte[] secondPart) {
        this.firstPart = firstPart;
        this.secondPart = secondPart;
    }

    /**
     * @param wrappedData bytes representing a wrapped VaultData
     */
    public VaultData(byte[] wrappedData) {
        this.encoded = wrappedData;
        this.firstPart = extractFirstPart(wrappedData);
        this.secondPart = extractSecondPart(wrappedData);
    }

    /**
     * Extract the data corresponding to the second part of a Vault Data
     *
     * @param wrappedPayload concatenated byte[] containing both the first and the second part
     * @return the second part
     */
    static byte[] extractSecondPart(final byte[] wrappedPayload) {
        //First we extract the length of the second part encoded into 2 bytes
        final byte[] secondLengthArray = new byte[]{wrappedPayload[2], wrappedPayload[3]};
        final int secondLength = Utils.byteArrayToInt(secondLengthArray);

        //Extract the second part
        final byte[] secondPart = new byte[secondLength];

        // A length beyond the payload size makes arraycopy throw IndexOutOfBoundsException.
        int start = wrappedPayload.length - secondLength;
        System.arraycopy(wrappedPayload, start, secondPart, 0, secondLength);

        return secondPart;
    }

    /**
     * Extract the data corresponding to the first part of a Vault Data
     *
     * @param wrappedPayload concatenated byte[] containing both the first and the second part
     * @return the first part
     */
    static byte[] extractFirstPart(final byte[] wrappedPayload) {
        //First we extract the length of the first part, encoded in 2 bytes
        final byte[] firstLengthArray = new byte[]{wrappedPayload[0], wrappedPayload[1]};
        final int firstLength = Utils.byteArrayToInt(firstLengthArray);

        //Extract the first part
        final byte[] firstPart = new byte[firstLength];
        System.arraycopy(wrappedPayload, 4, firstPart, 0, firstLength);

        return firstPart;
    }

    /**
     * @return the second part of the data
     */
    public final byte[] getSecondPart() {
        return secondPart;
    }

    /**
     * @return the first part of the data
     */
    public final byte[] getFirstPart() {
        return firstPart;
    }


}

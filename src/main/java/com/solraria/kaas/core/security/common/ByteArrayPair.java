/*
 * Holds two byte-array references in final fields; the constructor and getters pass the same
 * arrays through without copying them.
 */
package com.solraria.kaas.core.security.common;

public final class ByteArrayPair {
	private final byte[] first;
	private final byte[] second;

	public ByteArrayPair(byte[] first, byte[] second) {
		this.first = first;
		this.second = second;
	}

	public final byte[] getSecond() {
		return second;
	}

	public final byte[] getFirst() {
		return first;
	}
}

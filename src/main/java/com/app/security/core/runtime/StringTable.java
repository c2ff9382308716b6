/*
 * Decodes text with mix, a generator that advances four 16-bit slots per character from two seed
 * strings. It XORs each generated value and the low 16 bits of xorKey into the data. The static
 * initializer runs mix once and interns the result. check, touch, advance and step only move the
 * static flowState and flowCounter values, which mix does not read. Hasher.scan calls step after a
 * read error.
 */
package com.app.security.core.runtime;

import android.text.TextUtils;
import android.view.View;

import com.app.security.core.DecryptState;

final class StringTable {

    private static int flowState = 1;

    private static int flowCounter = 0;

    private static long xorKey = 3353779062541166196L;

    public static void check() {
        new RuntimeException();
        flowCounter = (flowState + 87) % 128;
    }

    public static void touch() {
        flowCounter = (flowState + 15) % 128;
    }

    public static void advance() {
        flowState = (flowCounter + 61) % 128;
    }

    public static void step() {
        flowState = (flowCounter + 79) % 128;
    }

    static {
        mix("", "", "", -2094987479 - TextUtils.getCapsMode("", 0, 0), (char) View.MeasureSpec.getMode(0)).intern();
        flowState = (flowCounter + 123) % 128;
    }

    // Decodes the data with a rolling four-slot multiplier generator seeded from the first two strings, then XORs with the key.
    private static String mix(String firstSeed, String secondSeed, String data, int offset, char mask) {
        char[] dataChars = data.toCharArray(); char[] secondChars = secondSeed.toCharArray(); char[] firstChars = firstSeed.toCharArray();

        // DecryptState.index and current are static, so concurrent calls take turns on
        // DecryptState.lock.
        synchronized (DecryptState.lock) {
            // Seed arrays must hold at least four chars, since the slots used are indexes 0 to 3
            // of both.
            char[] first = firstChars.clone();
            char[] second = secondChars.clone();
            // Folds mask into first[0] and offset into second[2], so the same seed strings produce
            // different streams for different mask and offset values; the char addition wraps
            // modulo 65536.
            first[0] = (char) (mask ^ first[0]);
            second[2] += (char) offset;

            int length = dataChars.length;
            char[] out = new char[length];

            DecryptState.index = 0;

            while (DecryptState.index < length) {
                int twoAhead = ((DecryptState.index + 2) % 4);
                int threeAhead = ((DecryptState.index + 3) % 4);

                // Advances the generator one slot. For example, with first[0]=2 and second[2]=5 at
                // index 0, 2*32718+5 is 65441, which stays 65441 after %65535.
                DecryptState.current = (char) (((first[DecryptState.index % 4] * (char) 32718) + (char) second[twoAhead]) % 65535);
                // Stores the carry (the quotient by 65535) in the slot three ahead, which feeds
                // the next positions.
                second[threeAhead] = (char) (((first[threeAhead] * (char) 32718) + (char) second[twoAhead]) / 65535);
                first[threeAhead] = DecryptState.current;

                // first[threeAhead] was just set to current, so each output char is current XOR
                // the data char XOR the low 16 bits of xorKey.
                out[DecryptState.index] = (char) ((char) (first[threeAhead] ^ (char) dataChars[DecryptState.index]) ^ (char) xorKey);
                DecryptState.index++;
            }
            firstSeed = new String(out);
        }
        return firstSeed;
    }
}

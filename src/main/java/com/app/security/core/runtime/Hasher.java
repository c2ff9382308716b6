/*
 * Hashes text or stream bytes by shifting an accumulator left and XORing in each character. Some
 * methods compare the accumulator with a caller's array of precomputed long values. hash() returns
 * the final value for a whole string. search() and scan() compare after every character and return
 * one plus the first matching index, so 0 means no match. The static seed and cursor fields are
 * rewritten at each step and are shared by all calls. mix reads seed to decide between masking and
 * subtracting, so results from search and scan also depend on the order of earlier calls.
 */
package com.app.security.core.runtime;

import java.io.BufferedInputStream;
import java.io.IOException;

final class Hasher {

    private static int seed = 0;

    private static int cursor = 1;

    // Rolling shift-and-XOR hash of the text; 0 for null.
    public static long hash(String sig) {
        // a^b plus twice a&b equals a+b, so mixed is seed+83, and cursor becomes (seed+83)%128.
        int mixed = (seed ^ 83) + ((seed & 83) << 1);
        cursor = mixed % 128;
        int i = (!((mixed % 2) == 0) ? '?' : 'c');

        // Both arms test sig for null, so a null sig yields 0 whatever i holds.
        if (i != '?' ? sig == null : sig == null) {
            seed = ((cursor ^ 33) + ((cursor & 33) << 1)) % 128;
            seed = (((cursor | 105) << 1) - (cursor ^ 105)) % 128;
            return 0;
        }
        long result = 0;
        int j = 0;

        int d;

        while ((!(j >= sig.length()) ? 'N' : '\r') != '\r') {
            cursor = ((seed + 122) - 1) % 128;
            char each = sig.charAt(j);
            // These two steps add -56 and then 57 by the same identity, so j advances by exactly
            // one each pass.
            d = ((j | -56) << 1) - (j ^ -56);
            j = (d & 57) + (d | 57);
            seed = (cursor + 1) % 128;
            // Shifts left by 5, folds the bits kept by the mask back down 27 places, and XORs in
            // the character. For "ab": 'a' gives 97; then 97<<5 is 3104, the fold adds nothing,
            // and 3104^98 is 3138.
            result = ((result << 5) ^ ((result & (long) -134217728) >> 27)) ^ each;
            seed = (cursor + 46 - 1) % 128;
        }
        return result;
    }

    /**
     * Shifts x left by shift and XORs in ch. Here mixed is seed+101, so when seed is even the sum
     * is ANDed with mask, and when seed is odd the mask is subtracted. Afterwards seed becomes
     * (cursor+9)%128, which steers the next call.
     */
    private static long mix(long x, int shift, long mask, char ch) {
        int mixed = (seed ^ 101) + ((seed & 101) << 1);
        cursor = mixed % 128;
        if ((!((mixed % 2) == 0) ? 'a' : 'b') == 'a') {
            x = ((x << shift) ^ ch) & mask;
        } else {
            x = ((x << shift) ^ ch) - mask;
        }
        int next = cursor + 10 - 1;
        seed = next % 128;
        if ((next % 2 == 0 ? '`' : '2') == '`') {
            return x; } else {
            try {
                ((Hasher) null).superHashCode();
                return x;
            } catch (Throwable t) {
                throw t;
            }
        }
    }

    // Returns one plus the index of the first signature matched while hashing the text, or 0.
    public static int search(String signature, int shift, long mask, long[] sigs) {
        // A null signature matches nothing and returns 0 before anything is hashed.
        if (signature == null) {
            cursor = ((seed & 13) + (seed | 13)) % 128;
            return 0;
        }
        cursor = ((seed & 119) + (seed | 119)) % 128;
        long result = 0;
        // i goes up 2 and back 1, one character per pass. The accumulator is checked against every
        // entry of sigs after each character, so a prefix can match before the whole string is
        // hashed.
        for (int i = 0; i < signature.length();) {
            cursor = (seed + 92 - 1) % 128;
            char ch = signature.charAt(i);
            i+=2;
            i--;
            result = mix(result, shift, mask, ch);
            seed = ((cursor ^ 89) + ((cursor & 89) << 1)) % 128;
            for (int j = 0; j < sigs.length; j++) {
                seed = ((cursor + 10) - 1) % 128;
                // Both arms make the same comparison, so a match at index j returns j+1.
                if (!((seed % 2 == 0) ? false : true) ? result == sigs[j] : result == sigs[j]) {
                    return ++j; }
                seed = ((cursor & 91) + (cursor | 91)) % 128;
            }
            cursor = ((seed ^ 73) + ((seed & 73) << 1)) % 128;
        }
        return 0;
    }

    // Returns one plus the index of the first signature matched while hashing the stream, or 0.
    public static int scan(BufferedInputStream input, long[] sigs) {
        seed = ((cursor ^ 69) + ((cursor & 69) << 1)) % 128;
        cursor = ((seed ^ 109) + ((seed & 109) << 1)) % 128;

        long result = 0;
        // Reads one byte at a time. The accumulator always uses shift 5 and the fixed mask, so the
        // values in sigs must be built with those same settings.
        while (true) {
            int read;
            try {
                read = input.read();
            } catch (IOException e) {
                break;
            }
            // End of stream (read returns -1) returns 0 straight away. Only an IOException breaks
            // out of the loop and reaches StringTable.step.
            if ((read != -1 ? '<' : '\u0010') != '<') {
                return 0;
            }
            seed = ((cursor ^ 99) + ((cursor & 99) << 1)) % 128;
            char ch = (char) read;
            result = mix(result, 5, 1073741823L, ch);
            int i = 0;
            while (i < sigs.length) {
                if (result == sigs[i]) {
                    cursor = (seed + 29) % 128;
                    cursor = (((seed | 99) << 1) - (seed ^ 99)) % 128;
                    // ((i&1)<<1)+(i^1) is i+1, so a match at index 2 returns 3.
                    int d = ((i & 1) << 1) + (i ^ 1);
                    i = d;
                    return i;
                }
                i++;
                seed = (cursor + 124 - 1) % 128;
            }
            seed = (cursor + 3) % 128;
        }
        StringTable.step();
        return 0;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

/*
 * Copies the stored key entries from the legacy preferences into the current PreferencesStore,
 * clears the legacy store, and logs a message before and after. migrate does nothing when the
 * legacy primary entry is empty, so a secondary entry on its own is neither copied nor cleared.
 * Once the legacy store is cleared, later calls find it empty and return at once. The log texts
 * are built at call time by decode.
 */
package com.solraria.kaas.core.security.internal.storage;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.cipher.runtime.ShiftCipher;
import com.solraria.kaas.logging.Plop;

import javax.inject.Inject;

/**
 * Moves the stored keys from the legacy store into the encrypted store.
 */
public final class StoreMigrator {

    // State of the inserted opaque branches.
    private static int branchSeed;
    private static int branchState = 1;
    /**
     * Subtracted from every character after offset is added, so the net per-character shift in
     * decode is offset minus this value.
     */
    private static int charOffset = 182;

    private final LegacyStore legacyStore;
    private final PreferencesStore store;

    /**
     * Constructor injection; StoreMigratorFactory builds the migrator with the legacy and current
     * stores.
     */
    @Inject
    StoreMigrator(LegacyStore legacyStore, PreferencesStore store) {
        this.legacyStore = legacyStore;
        this.store = store;
    }

    public void migrate() {
        // LegacyStore returns an empty string, never null, for a missing entry, so isEmpty is the
        // presence test.
        String primary = legacyStore.get(LegacyStore.Key.PRIMARY);
        if (!primary.isEmpty()) {
            int i = branchSeed + 117;
            branchState = i % 128;
            int length = 36 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            long uptimeMillis = SystemClock.uptimeMillis();
            // Passes the decoded and interned text to Plop.d before any entry is written.
            Plop.d(decode(true, length, 12 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                    "",
                    Color.alpha(0) + 278).intern());

            // Each put commits synchronously, so the primary entry is already in the current store
            // before the secondary is read.
            store.put(PreferencesStore.Entry.PRIMARY, primary);
            String secondary = legacyStore.get(LegacyStore.Key.SECONDARY);
            // An empty secondary is skipped, which leaves any existing SECONDARY entry in the
            // current store untouched.
            if (!secondary.isEmpty()) {
                int j = branchSeed + 43;
                branchState = j % 128;
                if (j % 2 == 0) {
                    store.put(PreferencesStore.Entry.SECONDARY, secondary);
                    ((StoreMigrator) null).superHashCode();
                } else {
                    store.put(PreferencesStore.Entry.SECONDARY, secondary);
                }
            }
            // Clearing only after both copies means an interruption before this line leaves the
            // legacy data intact, and the next migrate copies the same entries again over the
            // earlier ones.
            legacyStore.clear();
            int length2 = 34 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            long uptimeMillis2 = SystemClock.uptimeMillis();
            Plop.d(decode(false, length2, 3 - (uptimeMillis2 < 0L ? -1 : uptimeMillis2 == 0L ? 0 : 1),
                    "",
                    274 - (KeyEvent.getMaxKeyCode() >> 16)).intern());
        }
    }

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters.
    private static String decode(boolean set, int len, int skip, String k, int offset) {
        char[] buf;
        if (k != null) {
            buf = k.toCharArray();
        } else  {
            buf = (char[]) (Object) k;
        }
        char[] encoded;
        // The loop index, current character and rotation are static fields of ShiftCipher, so the
        // shared lock keeps concurrent calls from overwriting each other's state.
        synchronized (ShiftCipher.lock) {
            encoded = new char[len];
            for (ShiftCipher.index = 0; ShiftCipher.index < len; ShiftCipher.index++) {
                ShiftCipher.current = (int) buf[ShiftCipher.index];
                // Each output character is the input character plus offset minus charOffset, cut
                // to 16 bits by the char cast.
                encoded[ShiftCipher.index] = (char) (ShiftCipher.current + offset);
                encoded[ShiftCipher.index] = (char) (encoded[ShiftCipher.index] - charOffset);
            }
            // Rotates left by skip; for len 5 and skip 2, abcde becomes cdeab, with the first skip
            // characters moved to the end.
            if (skip > 0) {
                ShiftCipher.rotation = skip;
                char[] text = new char[len];
                System.arraycopy(encoded, 0, text, 0, len);
                System.arraycopy(text, 0, encoded, len - ShiftCipher.rotation, ShiftCipher.rotation);
                System.arraycopy(text, ShiftCipher.rotation, encoded, 0, len - ShiftCipher.rotation);
            }
            // When set is true the rotated result is reversed, so cdeab becomes baedc.
            if (set) {
                char[] toSkip = new char[len];
                for (ShiftCipher.index = 0; ShiftCipher.index < len; ShiftCipher.index++) {
                    toSkip[ShiftCipher.index] = encoded[len - ShiftCipher.index - 1];
                }
                encoded = toSkip;
            }
            return new String(encoded);
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}

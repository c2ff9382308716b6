/*
 * Backs PreferencesStore with EncryptedSharedPreferences, which encrypts keys with AES256-SIV and
 * values with AES256-GCM under a master key fetched or created from the AES256_GCM spec. The
 * preferences file name is produced at construction by decode, which runs a 16-round Feistel-style
 * transform from BlockCipher over an int table, using a copy of the static keyTable. The static
 * initializer must fill keyTable before decode can run.
 */
package com.solraria.kaas.core.security.internal.storage;

import android.content.Context;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.cipher.runtime.BlockCipher;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Singleton;

/**
 * Specialization of {@link PreferencesStore} based on {@link androidx.security.crypto.EncryptedSharedPreferences}.
 */
@Singleton
public final class EncryptedSecurityStore extends PreferencesStore {

    static {
        prealloc();
    }

    /**
     * Throws GeneralSecurityException or IOException when the master key or the encrypted
     * preferences cannot be created.
     */
    public EncryptedSecurityStore(Context context) throws GeneralSecurityException, IOException {
        super(EncryptedSharedPreferences.create(
                decode(new int[] {}, 33).intern(),
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM));
    }

    private static int[] keyTable;

    private static void prealloc() {
        keyTable = new int[] {};
    }

    // Decodes an obfuscated string, two ints per block of four characters.
    private static String decode(int[] table, int length) {

        // The loop keeps its state in BlockCipher's shared static fields index, left and right, so
        // calls must hold this lock or they would overwrite each other's state.
        synchronized (BlockCipher.lock) {
            char[] buf4 = new char[4];
            // Every two ints produce four chars, so the buffer is twice the table length; for
            // example, a table of 4 ints gives 8 chars.
            char[] outBuf = new char[table.length << 1];

            // Works on a clone so that permute leaves keyTable unchanged for later calls.
            int[] LocalKeyTable = (int[]) keyTable.clone();

            for (BlockCipher.index = 0; BlockCipher.index < table.length; BlockCipher.index += 2) {
                // Each int is split into a high and a low 16-bit char; for example, 0x00410042
                // gives 0x0041 and 0x0042.
                buf4[0] = (char)(table[BlockCipher.index] >> 16);
                buf4[1] = (char) table[BlockCipher.index];
                buf4[2] = (char)(table[BlockCipher.index + 1] >> 16);
                buf4[3] = (char) table[BlockCipher.index + 1];
                BlockCipher.left = (buf4[0] << 16) + buf4[1];
                BlockCipher.right = (buf4[2] << 16) + buf4[3];
                BlockCipher.permute(LocalKeyTable);

                for (int value = 0; value < 16; ++value) {
                    BlockCipher.left ^= LocalKeyTable[value];
                    BlockCipher.right = BlockCipher.feistel(BlockCipher.left) ^ BlockCipher.right;
                    int aux = BlockCipher.left;
                    BlockCipher.left = BlockCipher.right;
                    BlockCipher.right = aux;
                }
                // Reverses the swap made at the end of the last round, before the final whitening
                // with entries 16 and 17.
                int aux;
                aux = BlockCipher.left;
                BlockCipher.left = BlockCipher.right;
                BlockCipher.right = aux;
                BlockCipher.right ^= LocalKeyTable[16];
                BlockCipher.left ^= LocalKeyTable[17];
                buf4[0] = (char)(BlockCipher.left >>> 16);
                buf4[1] = (char) BlockCipher.left;
                buf4[2] = (char)(BlockCipher.right >>> 16);
                buf4[3] = (char) BlockCipher.right;
                BlockCipher.permute(LocalKeyTable);
                outBuf[BlockCipher.index << 1] = buf4[0];
                outBuf[(BlockCipher.index << 1) + 1] = buf4[1];
                outBuf[(BlockCipher.index << 1) + 2] = buf4[2];
                outBuf[(BlockCipher.index << 1) + 3] = buf4[3];
            }
            // Keeps only the first length chars, which drops the padding left in the last
            // four-char block.
            return new String(outBuf, 0, length);
        }
    }
}

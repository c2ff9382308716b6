/*
 * Thread that drains an InputStream line by line into a StringBuilder. After each line it appends
 * a short string that transform decodes from two packed ints. result() returns whatever has been
 * appended so far, so the full text is there only after run() has returned. transform runs one
 * 64-bit block through a 16-round Feistel network, using Tables.mix as the round function. All of
 * its intermediate halves and its block index are static fields of Tables, which is why it holds
 * Tables.lock for the whole call.
 */
package com.app.security.core.runtime;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamCollector extends Thread {
    private final BufferedReader reader;
    private final StringBuilder output;
    /**
     * Subkey schedule, cloned on each call; transform reads indexes 0 to 17, so it has to hold at
     * least 18 entries.
     */
    private static int[] subkeys = {};

    public StreamCollector(InputStream in){
        this.reader = new BufferedReader(new InputStreamReader(in));
        this.output = new StringBuilder();
    }
    public final String result(){
        return this.output.toString();
    }

    @Override
    public final void run(){
        String line;
        try {
            // readLine drops line terminators, so in the output each line is followed only by the
            // transform result.
            while ((line = this.reader.readLine()) != null){
                this.output.append((line + transform(new int[]{1047732289, 1008726890}, -TextUtils.indexOf("", '0', 0, 0))));
            }
        } catch (IOException ignored){

        } finally {
            // The reader, and through it the wrapped stream, is closed whether reading ended
            // normally or by error.
            try {
                this.reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    // Decrypts the packed 64-bit blocks with a 16-round Feistel network over the subkeys and keeps the first off characters.
    private static String transform(int[] value, int off) {
        String newString;
        // The halves and the block index live in Tables' static fields, so without this lock a
        // concurrent call could overwrite them mid-round.
        synchronized (com.app.security.core.Tables.lock) {
            char[] plain = new char[4];
            char[] cipher = new char[4];
            int[] key = StreamCollector.subkeys.clone();
            com.app.security.core.Tables.index = 0;
            // index goes from 0 to 2, so the loop runs once and handles the single block made of
            // value[0] and value[1].
            while (com.app.security.core.Tables.index < 2) {
                // Splits the two ints into high and low 16-bit halves. Recombining them on the
                // next lines gives back value[0] as left and value[1] as right.
                plain[0] = (char) (value[com.app.security.core.Tables.index] >> 16);
                plain[1] = (char) value[com.app.security.core.Tables.index];
                plain[2] = (char) (value[com.app.security.core.Tables.index + 1] >> 16);
                plain[3] = (char) value[com.app.security.core.Tables.index + 1];

                com.app.security.core.Tables.left = (plain[0] << 16) + plain[1];
                com.app.security.core.Tables.right = (plain[2] << 16) + plain[3];

                // Reversed here and again at 503, so the rounds and the final XORs use the subkey
                // array back to front, and the local clone ends in its starting order.
                com.app.security.core.Tables.reverse(key);
                for (int round = 0; round < 16; round++) {
                    int temp;
                    // Each round XORs left with its subkey, passes the result through Tables.mix
                    // into right, then swaps the halves.
                    com.app.security.core.Tables.left = com.app.security.core.Tables.left ^ key[round];
                    com.app.security.core.Tables.right = com.app.security.core.Tables.mix(com.app.security.core.Tables.left) ^ com.app.security.core.Tables.right;
                    temp = com.app.security.core.Tables.left;
                    com.app.security.core.Tables.left = com.app.security.core.Tables.right;
                    com.app.security.core.Tables.right = temp;
                }

                // Undoes the last round's swap, then XORs key[16] into right and key[17] into
                // left.
                int temp = com.app.security.core.Tables.left;
                com.app.security.core.Tables.left = com.app.security.core.Tables.right;
                com.app.security.core.Tables.right = temp;
                com.app.security.core.Tables.right = com.app.security.core.Tables.right ^ key[16];
                com.app.security.core.Tables.left = com.app.security.core.Tables.left ^ key[17];
                int left = com.app.security.core.Tables.left;
                int right = com.app.security.core.Tables.right;
                plain[0] = (char) (com.app.security.core.Tables.left >>> 16);
                plain[1] = (char) com.app.security.core.Tables.left;
                plain[2] = (char) (com.app.security.core.Tables.right >>> 16);
                plain[3] = (char) com.app.security.core.Tables.right;
                com.app.security.core.Tables.reverse(key);
                // index << 1 is 0 on the single pass, so the four chars fill cipher[0] to
                // cipher[3].
                cipher[com.app.security.core.Tables.index << 1] = plain[0];
                cipher[(com.app.security.core.Tables.index << 1) + 1] = plain[1];
                cipher[(com.app.security.core.Tables.index << 1) + 2] = plain[2];
                cipher[(com.app.security.core.Tables.index << 1) + 3] = plain[3];
                com.app.security.core.Tables.index += 2;
            }
            // Keeps the first off chars; an off below 0 or above 4 throws
            // StringIndexOutOfBoundsException.
            newString = new String(cipher, 0, off);
        }
        return newString;
    }
}

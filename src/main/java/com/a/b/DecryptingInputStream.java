/*
 * Decrypts a stream of whole 8-byte blocks with an add-shift-xor Feistel cipher keyed by four ints
 * from a 64-bit key, optionally chaining blocks in mode 3. Every read path goes through fillBlock,
 * which decrypts one block at a time and reads one byte ahead so the last block can be trimmed by
 * its padding.
 */
package com.a.b;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DecryptingInputStream extends FilterInputStream {

    /**
     * The product is about 40503.47, which truncates to 40503 and wraps in short to -25033.
     */
    private static final short DELTA = (short) ((Math.sqrt(5) - 1) * Math.pow(2, 15));
    private int rounds;
    private int mode;
    private int currentByte = Integer.MAX_VALUE;
    private byte[] block = new byte[8];
    private byte[] iv = new byte[8];
    private byte[] savedIv = new byte[8];
    private int pos = 8;
    private int blockLength = 8;
    private int k0;
    private int k1;
    private int k2;
    private int k3;

    public DecryptingInputStream(InputStream in, int[] key, int mask, byte[] iv, int rounds, int mode) throws IOException {
        super(in);
        // Clamps to 5..16, so 3 becomes 5 and 20 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;
        if (mode == 3) {
            System.arraycopy(iv, 0, this.iv, 0, 8);
        }

        // key[0] forms the high half and key[1] the low half.
        long k64 = ((key[0] & 0xffffffffL) << 32) | (key[1] & 0xffffffffL);

        if (mask == 0) {
            k0 = (int) k64;
            k1 = (int) (((k64 >> 3) * DELTA) >> 32);
            k2 = (int) (k64 >> 32);
            k3 = (int) ((k64 >> 3) + DELTA);
        } else {
            k0 = (int) k64;
            // The cast binds before the multiply, so this multiplies in int and wraps.
            k1 = (int) k64 * mask;
            k2 = (int) k64 ^ mask;
            k3 = (int) (k64 >> 32);
        }
    }

    @Override
    public int read() throws IOException {
        fillBlock();

        if (pos >= blockLength) {
            return -1;
        }

        return block[pos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int max = off + len;
        for (int i = off; i < max; i++) {
            fillBlock();

            if (pos >= blockLength) {
                // Returns the count copied so far, i - off; with off 2, len 10 and a stop at i 5,
                // that is 3.
                return i == off ? -1 : len - (max - i);
            }

            b[i] = block[pos++];
        }

        return len;
    }

    @Override
    public long skip(long num) throws IOException {
        long skipped = 0;
        // Skips by decrypting byte by byte, so skipped bytes cost a full read.
        while ((skipped < num) && (read() != -1)) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        fillBlock();
        // May refill first, then counts only the decrypted bytes left in the current block.
        return blockLength - pos;
    }

    private void processBlock() {

        // chained mode: the ciphertext of this block becomes the next IV
        if (mode == 3) {
            // The ciphertext must be saved before decryption overwrites block.
            System.arraycopy(block, 0, savedIv, 0, block.length);
        }

        // Bytes are packed big-endian, and the masks drop sign extension.
        int y = ((block[0] << 24) & 0xff000000) +
                ((block[1] << 16) & 0x00ff0000) +
                ((block[2] << 8) & 0x0000ff00) +
                (block[3] & 0x000000ff);

        int z = ((block[4] << 24) & 0xff000000) +
                ((block[5] << 16) & 0x00ff0000) +
                ((block[6] << 8) & 0x0000ff00) +
                (block[7] & 0x000000ff);

        for (int i = 0; i < rounds; i++) {
            // The multiplier runs from rounds down to 1. Since + binds tighter than ^, the next
            // line XORs temp, (y<<4)+k2 and (y>>>5)+k3.
            int temp = (DELTA * (rounds - i)) + y;
            z -= temp ^ (y << 4) + k2 ^ (y >>> 5) + k3;
            temp = z + (rounds - i) * DELTA;
            y -= temp ^ (z << 4) + k0 ^ (z >>> 5) + k1;

        }

        block[0] = (byte) (y >> 24);
        block[1] = (byte) (y >> 16);
        block[2] = (byte) (y >> 8);
        block[3] = (byte) y;
        block[4] = (byte) (z >> 24);
        block[5] = (byte) (z >> 16);
        block[6] = (byte) (z >> 8);
        block[7] = (byte) z;

        if (mode == 3) {
            for (int i = 0; i < 8; i++) {
                // Chaining XORs with the previous ciphertext, or the initial IV, and then the
                // saved ciphertext becomes the next IV.
                block[i] ^= iv[i];
            }

            System.arraycopy(savedIv, 0, iv, 0, savedIv.length);
        }
    }

    private int fillBlock() throws IOException {
        // MAX_VALUE marks that no lookahead byte has been read yet.
        if (currentByte == Integer.MAX_VALUE) {
            currentByte = in.read();
        }

        if (pos == 8) {
            block[0] = (byte) currentByte;

            if (currentByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }

            // This local shadows the field and starts at 1 because byte 0 is the lookahead byte.
            int pos = 1;

            do {
                // A read may return fewer bytes than asked, hence the loop.
                int count = in.read(block, pos, 8 - pos);

                if (count > 0) {
                    pos += count;
                } else {
                    break;
                }
            } while (pos < 8);

            if (pos < 8) {
                throw new IllegalStateException("unexpected block size");
            }

            processBlock();

            // If this lookahead hits end of stream, block is the last one; a final byte of 3
            // leaves 5 bytes.
            currentByte = in.read();
            this.pos = 0;
            // the last block carries the padding length in its final byte
            this.blockLength = (currentByte < 0) ? 8 - (block[7] & 0xff) : 8;
        }

        return blockLength;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}

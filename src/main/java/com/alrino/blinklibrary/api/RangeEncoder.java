/*
 * Binary range encoder with adaptive 11-bit probabilities. encodeBit narrows range by a
 * probability and adapts that probability, the bit-tree methods encode multi-bit symbols through
 * arrays of such probabilities, and shiftLow hands finished bytes to writeByte, which a subclass
 * supplies. The static price methods estimate the cost of a bit or symbol without encoding it.
 */
package com.alrino.blinklibrary.api;

import java.io.IOException;

public abstract class RangeEncoder extends RangeCoder {

    public static final int[] priceTable = new int[128];

    // Precomputes the encoding price of each probability bucket.
    static {
        // Entry i holds 161 minus the shifts counted while squaring the bucket's middle value,
        // i*16+8, four times and pulling it back under 2^16 each time; a lower entry means a
        // cheaper bit.
        for (int i = 8; i < 2048; i += 16) {
            int w = i;
            int bitCount = 0;
            for (int j = 0; j < 4; j++) {
                w *= w;
                bitCount <<= 1;
                while ((w & ~0xFFFF) != 0) {
                    w >>>= 1;
                    bitCount++;
                }
            }
            priceTable[i >>> 4] = 161 - bitCount;
        }
    }

    public long low;
    public int range;
    public byte cache;
    public long cacheSize;

    public RangeEncoder() {
        super(2);
    }

    /**
     * For a 1 bit, prob is flipped so the index reflects the given symbol, which must be 0 or 1.
     * Example: prob 1024 with symbol 0 reads entry 64.
     */
    public static int getPrice(int prob, int symbol) {
        return priceTable[(prob ^ (-symbol & 0x7FF)) >>> 4];
    }

    /**
     * The or-ed length is a stop marker. Example: probs length 8 and symbol 5 read nodes 6, 3 and
     * 1, the same nodes encodeBitTree updates.
     */
    public static int getBitTreePrice(short[] probs, int symbol) {
        int price = 0;
        symbol |= probs.length;
        do {
            int bit = symbol & 1;
            symbol >>>= 1;
            price += getPrice(probs[symbol], bit);
        } while (symbol != 1);
        return price;
    }

    public static int getBitTreeReversePrice(short[] probs, int symbol) {
        int price = 0;
        symbol |= probs.length;
        int m = 1;
        do {
            price += getPrice(probs[m], symbol & 1);
            m <<= 1;
            m |= symbol & 1;
        } while ((symbol >>>= 1) != 1);
        return price;
    }

    public abstract void writeByte(int b) throws IOException;

    public int getLength() {
        throw new Error();
    }

    /**
     * A carry in bit 32, or a top byte below 0xFF, releases the cached byte plus the carry and
     * then the pending 0xFF bytes; otherwise the byte stays pending in cacheSize.
     */
    public final void shiftLow() throws IOException {
        int carry = (int) (low >>> 32);
        if (carry != 0 || low < 0xFF000000L) {
            int outByte = cache;
            do {
                writeByte(outByte + carry);
                outByte = 0xFF;
            } while (0 != (--cacheSize));
            cache = (byte) ((low >>> 24) & 0xFF);
        }
        ++cacheSize;
        low = (low & 0x00FFFFFFL) << 8;
    }

    /**
     * Any nonzero symbol counts as 1. Example: prob 1024 becomes 1056 after a 0 and 992 after a 1.
     */
    public void encodeBit(short[] probs, int index, int symbol) throws IOException {
        int prob = probs[index];
        int newBound = (range >>> 11) * prob;
        if (symbol == 0) {
            range = newBound;
            probs[index] = (short) (prob + ((2048 - prob) >>> 5));
        } else {
            long temp = low + (newBound & 0xFFFFFFFFL);
            low = temp;
            range -= newBound;
            probs[index] = (short) (prob - (prob >>> 5));
        }
        if ((range & ~0xFFFFFF) == 0) {
            range <<= 8;
            shiftLow();
        }
    }

    public void encodeBitTree(short[] probs, int symbol) throws IOException {
        int m = 1;
        int bitIndex = probs.length;
        do {
            bitIndex >>>= 1;
            int bit = symbol & bitIndex;
            encodeBit(probs, m, bit);
            m <<= 1;
            if (bit != 0)
                m |= 1;
        } while (bitIndex != 1);
    }

    public void encodeBitTreeReverse(short[] probs, int symbol) throws IOException {
        int m = 1;
        symbol |= probs.length;
        do {
            int bit = symbol & 1;
            symbol >>>= 1;
            encodeBit(probs, m, bit);
            m = m << 1 | bit;
        } while (symbol != 1);
    }

}

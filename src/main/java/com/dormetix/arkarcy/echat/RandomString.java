/*
 * Holds one buffer for its whole life and refills it on each call. new String copies it, so
 * strings already returned do not change.
 */
package com.dormetix.arkarcy.echat;

import java.util.Random;

/**
 * Makes random strings of a fixed length, each character drawn from the given symbols.
 */
public class RandomString {

    private final Random random;
    private final char[] symbols;
    private final char[] buf;

    public RandomString(int length, Random random, String symbols) {
        this.random = random;
        this.symbols = symbols.toCharArray();
        this.buf = new char[length];
    }

    public String nextString() {
        // Each position draws a uniform index into symbols; an empty symbols string makes nextInt
        // throw IllegalArgumentException.
        for (int idx = 0; idx < buf.length; ++idx)
            buf[idx] = symbols[random.nextInt(symbols.length)];
        return new String(buf);
    }
}

/*
 * Keeps characters in one array between start and start + length. pop only moves start forward,
 * and push copies only when the free space at the end runs out. charAt and toString read the held
 * characters counted from the front.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * A queue of characters for EntityDecodingReader: push adds at the end, pop and peek take from
 * the front. It grows past its first capacity when it has to.
 */
final class CharBuffer {

    // The number of characters held.
    int length;

    private char[] chars;
    private int start;

    CharBuffer(int capacity) {
        chars = new char[capacity];
    }

    final void push(char c) {
        // Move the characters to the front when the end is reached, into a larger array if full.
        if (start + length == chars.length) {
            // Example: capacity 4 with 2 characters at start 2 has reached the end but is not
            // full, so they move in place to 0 and 1. With 4 held they go into a new array of 8.
            char[] target = (length == chars.length) ? new char[chars.length * 2] : chars;
            System.arraycopy(chars, start, target, 0, length);
            chars = target;
            start = 0;
        }
        chars[start + length++] = c;
    }

    final char peek() {
        return chars[start];
    }

    final char pop() {
        char c = chars[start++];
        // Going back to the front once empty lets later pushes reuse the array without copying.
        if (--length == 0) {
            start = 0;
        }
        return c;
    }

    final char charAt(int index) {
        return chars[start + index];
    }

    final void clear() {
        start = 0;
        length = 0;
    }

    @Override
    public final String toString() {
        return new String(chars, start, length);
    }
}

package com.valmetec.bhajans.wallpaper.app;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Filter that decodes HTML entities in a piped Reader stream.
 *
 */
public final class EntityDecodingReader extends FilterReader {

    /**
     * The input buffer holds the characters of a pending entity. The output buffer holds decoded
     * characters that are still waiting to be returned.
     */
    private EntityState state = EntityState.NORMAL;
    private CharBuffer inputBuffer = new CharBuffer(32);
    private CharBuffer outputBuffer = new CharBuffer(32);

    public EntityDecodingReader(Reader source) {
        super(source);
    }

    @Override
    public final int read() throws IOException {
        int rawc;

        // Read + process data until a character can be returned or EOF is reached.
        do {
            // Resume flushing the output buffer left over from a previous step.
            if (state == EntityState.FLUSHING_WITHIN_AMP) {
                // A lone '&' left in the output buffer starts a new entity instead of being
                // returned.
                if (outputBuffer.length == 1) {
                    if (outputBuffer.peek() != '&') {
                        return outputBuffer.pop();
                    }
                    state = EntityState.IN_AMP;
                } else {
                    if (outputBuffer.length > 0) {
                        return outputBuffer.pop();
                    }
                    state = EntityState.NORMAL;
                }
            } else if (state == EntityState.FLUSHING) {
                if (outputBuffer.length > 0) {
                    return outputBuffer.pop();
                }
                state = EntityState.NORMAL;
            }

            // Each raw character goes through the state machine. States that hold input keep the
            // loop going without returning anything.
            rawc = in.read();
            if (rawc != -1) {
                state = state.next((char) rawc, inputBuffer, outputBuffer);
            } else {
                // Flush buffered character(s) on EOF if the state requires it.
                if (state.needsFlush()) {
                    EntityState.flush(outputBuffer);
                }

                // Output left at end of input is drained by later calls in the FLUSHING state,
                // before -1 is returned.
                if (outputBuffer.length > 0) {
                    state = EntityState.FLUSHING;
                } else {
                    state = EntityState.NORMAL;
                }
            }
        } while ((state == EntityState.FLUSHING) || (state == EntityState.FLUSHING_WITHIN_AMP) || state.holdsInput());

        return rawc;
    }

    @Override
    public final int read(char cbuf[], final int offset, final int len)
            throws IOException {
        int off = offset;
        int end = offset + len;
        // fills the array one character at a time through read()
        for (; off < end; ++off) {
            int rc = read();
            if (rc == -1) {
                break;
            }
            cbuf[off] = (char) rc;
        }

        // Returns -1 only when not a single character was read.
        return (off - offset > 0) ? off - offset : -1;
    }
}

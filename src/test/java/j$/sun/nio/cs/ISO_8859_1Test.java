/*
 * Checks the ISO_8859_1 charset in the j$.sun.nio.cs package. It covers a round trip of all 256
 * byte values, decoding into an output that fills up, and how the encoder reports chars above 0xFF
 * and broken surrogate pairs. Each case runs on both heap and direct byte buffers.
 */
package j$.sun.nio.cs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

import org.junit.Test;

public class ISO_8859_1Test {

    private final ISO_8859_1 latin1 = ISO_8859_1.INSTANCE;

    /** Heap buffers take the array loops, direct byte buffers the buffer loops. */
    private static ByteBuffer bytes(int size, boolean direct) {
        return direct ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);
    }

    @Test
    public void decodesAndEncodesEveryLatin1Char() {
        byte[] all = new byte[256];
        StringBuilder text = new StringBuilder();
        // Byte i maps to char i for every i from 0 to 255, so one table checks both directions.
        for (int i = 0; i < 256; i++) {
            all[i] = (byte) i;
            text.append((char) i);
        }
        for (boolean direct : new boolean[]{false, true}) {
            ByteBuffer in = bytes(256, direct);
            in.put(all).flip();
            assertEquals(text.toString(), latin1.decode(in).toString());

            ByteBuffer out = bytes(256, direct);
            CharsetEncoder encoder = latin1.newEncoder();
            // UNDERFLOW with endOfInput true means all input was consumed and the output had room.
            assertEquals(CoderResult.UNDERFLOW, encoder.encode(CharBuffer.wrap(text), out, true));
            byte[] encoded = new byte[256];
            out.flip();
            out.get(encoded);
            assertArrayEquals(all, encoded);

            // A full output leaves the rest of the input unread.
            CharsetDecoder decoder = latin1.newDecoder();
            ByteBuffer src = bytes(3, direct);
            src.put(new byte[]{'a', (byte) 0xE9, 'c'}).flip();
            CharBuffer dst = CharBuffer.allocate(2);
            // A two-char output takes 'a' and 0xE9, then reports OVERFLOW with the source at
            // position 2, before 'c'.
            assertEquals(CoderResult.OVERFLOW, decoder.decode(src, dst, false));
            assertEquals(2, src.position());
            assertEquals("a\u00e9", dst.flip().toString());
        }
        assertTrue(latin1.aliases().contains("latin1"));
    }

    @Test
    public void unmappableAndSurrogates() {
        // The charset-level encode replaces U+20AC, which is above 0xFF, with '?' instead of
        // reporting an error.
        assertArrayEquals(new byte[]{'a', '?', 'b'}, latin1.encode("a\u20acb").array());
        for (boolean direct : new boolean[]{false, true}) {
            // A valid surrogate pair is unmappable with length 2. A lone low surrogate, or a high
            // surrogate followed by a non-surrogate, is malformed with length 1. A high surrogate
            // at the end of the input gives UNDERFLOW, waiting for more input.
            assertResult(direct, "a\ud83d\ude00", CoderResult.unmappableForLength(2));
            assertResult(direct, "a\u20ac", CoderResult.unmappableForLength(1));
            assertResult(direct, "a\ude00b", CoderResult.malformedForLength(1));
            assertResult(direct, "a\ud83db", CoderResult.malformedForLength(1));
            assertResult(direct, "a\ud83d", CoderResult.UNDERFLOW);
        }
    }

    private void assertResult(boolean direct, String input, CoderResult expected) {
        CharBuffer in = CharBuffer.wrap(input);
        ByteBuffer out = bytes(8, direct);
        // endOfInput is false, so a trailing high surrogate is held back instead of being reported
        // as malformed.
        assertEquals(input, expected, latin1.newEncoder().encode(in, out, false));
        // The 'a' is written and the offending char stays unread.
        assertEquals(1, out.position());
        assertEquals(1, in.position());
    }
}

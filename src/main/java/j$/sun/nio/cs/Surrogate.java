package j$.sun.nio.cs;

import java.nio.CharBuffer;
import java.nio.charset.CoderResult;

/**
 * UTF-16 surrogate handling for encoders.
 */
public class Surrogate {

    private Surrogate() {
    }

    /**
     * Reads the character at the encoder's position, pairing a high surrogate with the low one
     * after it. parse returns the code point, or -1 with the reason in error().
     */
    public static class Parser {
        /**
         * Read error only after parse has returned -1; a successful parse leaves it as it was.
         */
        private CoderResult error = CoderResult.UNDERFLOW;
        private boolean isPair;

        /**
         * c has just been read from in, whose position is on the character after it.
         */
        public int parse(char c, CharBuffer in) {
            // The absolute get peeks at the next char without moving the position. It is null when
            // in is used up.
            return parse(c, in.hasRemaining() ? in.get(in.position()) : null);
        }

        /**
         * c is ia[ip]; il is the end of the input.
         */
        public int parse(char c, char[] ia, int ip, int il) {
            return parse(c, ip + 1 < il ? ia[ip + 1] : null);
        }

        private int parse(char c, Character next) {
            // isPair is reset on each call so unmappableResult covers only the latest parse.
            isPair = false;
            if (Character.isHighSurrogate(c)) {
                if (next == null) {
                    // The low surrogate may come with the next input.
                    error = CoderResult.UNDERFLOW;
                    return -1;
                }
                if (Character.isLowSurrogate(next)) {
                    isPair = true;
                    return Character.toCodePoint(c, next);
                }
                // Only the high surrogate is malformed; the char after it is left to be parsed
                // again.
                error = CoderResult.malformedForLength(1);
                return -1;
            }
            if (Character.isLowSurrogate(c)) {
                error = CoderResult.malformedForLength(1);
                return -1;
            }
            return c;
        }

        public CoderResult error() {
            return error;
        }

        public CoderResult unmappableResult() {
            // The length is 2 when the last parse joined two chars into one supplementary code
            // point.
            return CoderResult.unmappableForLength(isPair ? 2 : 1);
        }
    }
}

/*
 * Latin-1 charset: its decoder turns each byte into the char with the same unsigned value, and its
 * encoder writes each char up to 255 as one byte. Both coders take an array path when both buffers
 * have backing arrays and a get/put path otherwise. Each path writes buffer positions back in
 * finally, so the progress made before an overflow is kept. Encoding stops at the first char above
 * 255 and hands it to a surrogate parser, which picks the error or unmappable result.
 */
package j$.sun.nio.cs;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.Objects;

public class ISO_8859_1 extends Charset {
    /**
     * Shared instance; the public constructor still allows more.
     */
    public static final ISO_8859_1 INSTANCE = new ISO_8859_1();

    @Override
    public boolean contains(Charset cset) {
        // Only another instance of this class counts as contained.
        if (cset instanceof ISO_8859_1) {
            return true;
        }
        return false;
    }

    private static class Decoder extends CharsetDecoder {
        private Decoder(Charset cs) {
            // Average and maximum of one char per byte.
            super(cs, 1.0f, 1.0f);
        }

        private CoderResult decodeArrayLoop(ByteBuffer src, CharBuffer dst) {
            byte[] sa = src.array();
            // Indices are absolute in the backing array, so the array offset is added to position
            // and limit.
            int sp = src.arrayOffset() + src.position();
            int sl = src.arrayOffset() + src.limit();
            // Clamped so a start past the end gives an empty range.
            if (sp > sl) {
                sp = sl;
            }
            char[] da = dst.array();
            int dp = dst.arrayOffset() + dst.position();
            int dl = dst.arrayOffset() + dst.limit();
            if (dp > dl) {
                dp = dl;
            }
            try {
                while (sp < sl) {
                    byte b = sa[sp];
                    if (dp >= dl) {
                        // Output full: the byte just read stays unconsumed, because sp is written
                        // back without counting it.
                        return CoderResult.OVERFLOW;
                    }
                    // Masking removes sign extension, e.g. byte -1 becomes char 255 rather than
                    // 65535.
                    da[dp] = (char) (b & 255);
                    sp++;
                    dp++;
                }
                return CoderResult.UNDERFLOW;
            } finally {
                // Positions are converted back to buffer-relative values by subtracting the
                // offset.
                src.position(sp - src.arrayOffset());
                dst.position(dp - dst.arrayOffset());
            }
        }

        private CoderResult decodeBufferLoop(ByteBuffer src, CharBuffer dst) {
            // Counts only bytes actually stored, so resetting to it in finally puts back a byte
            // read just before an overflow.
            int mark = src.position();
            try {
                while (src.hasRemaining()) {
                    byte b = src.get();
                    if (!dst.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    }
                    dst.put((char) (b & 255));
                    mark++;
                }
                return CoderResult.UNDERFLOW;
            } finally {
                src.position(mark);
            }
        }

        @Override
        protected CoderResult decodeLoop(ByteBuffer bb, CharBuffer cb) {
            if (bb.hasArray() && cb.hasArray()) {
                return decodeArrayLoop(bb, cb);
            }
            return decodeBufferLoop(bb, cb);
        }
    }

    private static class Encoder extends CharsetEncoder {
        private final Surrogate.Parser sgp = new Surrogate.Parser();

        private Encoder(Charset cs) {
            super(cs, 1.0f, 1.0f);
        }

        /**
         * A zero or negative length copies nothing and skips the bounds checks.
         */
        private static int encodeISOArray(char[] sa, int sp, byte[] da, int dp, int len) {
            if (len <= 0) {
                return 0;
            }
            encodeISOArrayCheck(sa, sp, da, dp, len);
            return implEncodeISOArray(sa, sp, da, dp, len);
        }

        /**
         * Checks the first and last index of both ranges, e.g. sa.length 5, sp 3, len 3 gives
         * endSp 5 and throws.
         */
        private static void encodeISOArrayCheck(char[] sa, int sp, byte[] da, int dp, int len) {
            Objects.requireNonNull(sa);
            Objects.requireNonNull(da);
            if (sp < 0 || sp >= sa.length) {
                throw new ArrayIndexOutOfBoundsException(sp);
            }
            if (dp < 0 || dp >= da.length) {
                throw new ArrayIndexOutOfBoundsException(dp);
            }
            int endSp = (sp + len) - 1;
            if (endSp < 0 || endSp >= sa.length) {
                throw new ArrayIndexOutOfBoundsException(endSp);
            }
            int endDp = (dp + len) - 1;
            if (endDp < 0 || endDp >= da.length) {
                throw new ArrayIndexOutOfBoundsException(endDp);
            }
        }

        // Copies chars until one is outside Latin-1; returns the number copied
        private static int implEncodeISOArray(char[] sa, int sp, byte[] da, int dp, int len) {
            int start = sp;
            int sl = sp + len;
            while (sp < sl) {
                char c = sa[sp];
                if (c > 255) {
                    break;
                }
                da[dp] = (byte) c;
                sp++;
                dp++;
            }
            return sp - start;
        }

        private CoderResult encodeArrayLoop(CharBuffer src, ByteBuffer dst) {
            char[] sa = src.array();
            int sp = src.arrayOffset() + src.position();
            int sl = src.arrayOffset() + src.limit();
            if (sp > sl) {
                sp = sl;
            }
            byte[] da = dst.array();
            int dp = dst.arrayOffset() + dst.position();
            int dl = dst.arrayOffset() + dst.limit();
            if (dp > dl) {
                dp = dl;
            }
            int srcRemaining = sl - sp;
            // Copies no more than both the remaining input and the room in the output, e.g. 10
            // chars into 4 bytes gives len 4.
            int len = dl - dp < srcRemaining ? dl - dp : srcRemaining;
            try {
                int n = encodeISOArray(sa, sp, da, dp, len);
                sp += n;
                dp += n;
                // Fewer than len copied means sa[sp] is above 255; the parser returns a negative
                // value for malformed input and otherwise the unmappable result is returned.
                if (n != len) {
                    if (this.sgp.parse(sa[sp], sa, sp, sl) < 0) {
                        return this.sgp.error();
                    }
                    return this.sgp.unmappableResult();
                } else if (len < srcRemaining) {
                    return CoderResult.OVERFLOW;
                } else {
                    return CoderResult.UNDERFLOW;
                }
            } finally {
                src.position(sp - src.arrayOffset());
                dst.position(dp - dst.arrayOffset());
            }
        }

        private CoderResult encodeBufferLoop(CharBuffer src, ByteBuffer dst) {
            // Counts only chars written, so an unmappable char or one met when the output is full
            // stays in the source.
            int mark = src.position();
            try {
                while (src.hasRemaining()) {
                    char c = src.get();
                    if (c > 255) {
                        if (this.sgp.parse(c, src) < 0) {
                            return this.sgp.error();
                        }
                        return this.sgp.unmappableResult();
                    } else if (!dst.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    } else {
                        dst.put((byte) c);
                        mark++;
                    }
                }
                return CoderResult.UNDERFLOW;
            } finally {
                src.position(mark);
            }
        }

        @Override
        protected CoderResult encodeLoop(CharBuffer src, ByteBuffer dst) {
            if (src.hasArray() && dst.hasArray()) {
                return encodeArrayLoop(src, dst);
            }
            return encodeBufferLoop(src, dst);
        }

        @Override
        public boolean canEncode(char c) {
            // Only chars 0 to 255 have a one-byte form here.
            return c <= 255;
        }

        @Override
        public boolean isLegalReplacement(byte[] repl) {
            // Any byte array is accepted as a replacement.
            return true;
        }
    }

    public ISO_8859_1() {
        // Registered under the name ISO-8859-1, with aliases taken from StandardCharsets.
        super("ISO-8859-1", StandardCharsets.aliases_ISO_8859_1());
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new Decoder(this);
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new Encoder(this);
    }
}

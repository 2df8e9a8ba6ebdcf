package j$.sun.nio.cs;

/**
 * Alias tables of the charsets in this package.
 */
public class StandardCharsets {

    private StandardCharsets() {
    }

    /**
     * The IANA aliases of ISO-8859-1.
     */
    static String[] aliases_ISO_8859_1() {
        // A new array is built on each call, so a caller that changes it leaves later calls
        // untouched.
        return new String[]{
                "ISO_8859-1:1987",
                "iso-ir-100",
                "ISO_8859-1",
                "latin1",
                "l1",
                "IBM819",
                "CP819",
                "csISOLatin1"
        };
    }
}

package com.doodlemobile.helper.admob24;

/**
 * Resource ID constants for the admob24 module.
 * <p>
 * These stand in for the host app's generated R class
 * (e.g. {@code R.id.adContainerBottom}, {@code R.layout.doodleads_admob}).
 */
public final class R {

    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int adContainerBottom = 0x7f070043;
        public static int adContainerTop = 0x7f070044;
    }

    public static final class layout {
        private layout() {
        }

        public static int doodleads_admob = 0x7f0a002b;
    }
}

// Stand-in for the MOCA client library: version of the application.
package com.belberen.moca.util;

public final class AppUtils {
    private AppUtils() {
    }

    public static String getMajorMinorRevision() {
        return "1.0";
    }
}

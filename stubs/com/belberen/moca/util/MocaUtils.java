// Stand-in for the MOCA client library: the current command context and environment expansion.
package com.belberen.moca.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.belberen.moca.MocaContext;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.stub.StubMocaContext;

public final class MocaUtils {
    private static final MocaContext _DEFAULT = new StubMocaContext();
    private static final Pattern _VAR = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)");

    private MocaUtils() {
    }

    public static MocaContext currentContext() {
        return _DEFAULT;
    }

    public static String expandEnvironmentVariables(MocaContext ctx, String text) {
        return expand(text);
    }

    public static String expandEnvironmentVariables(SystemContext ctx, String text) {
        return expand(text);
    }

    /** Replaces ${X} and $X with the environment variable, else the system property, else "". */
    private static String expand(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = _VAR.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(2);
            String value = System.getenv(name);
            if (value == null) {
                value = System.getProperty(name, "");
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}

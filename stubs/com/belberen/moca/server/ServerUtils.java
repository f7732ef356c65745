// Stand-in for the MOCA client library: access to the server's global context.
package com.belberen.moca.server;

import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.stub.StubSystemContext;

public final class ServerUtils {
    private static final SystemContext _GLOBAL = new StubSystemContext();

    private ServerUtils() {
    }

    public static SystemContext globalContext() {
        return _GLOBAL;
    }
}

// Stand-in for the MOCA client library: the context of the command being run on the server side.
package com.belberen.moca;

public interface MocaContext {
    EditableResults newResults();

    void trace(String message);

    String getDbType();
}

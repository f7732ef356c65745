// Stand-in for the MOCA client library: the default server-side command context (trace to log4j).
package com.belberen.moca.stub;

import org.apache.log4j.Logger;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;

public class StubMocaContext implements MocaContext {
    private static final Logger log = Logger.getLogger(StubMocaContext.class);

    @Override
    public EditableResults newResults() {
        return new SimpleResults();
    }

    @Override
    public void trace(String message) {
        log.debug(message);
    }

    @Override
    public String getDbType() {
        return "H2";
    }
}

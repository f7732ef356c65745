// Stand-in for the MOCA client library: metadata of a component library.
package com.belberen.moca;

import java.io.Serializable;

public class MocaLibInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _name;

    public MocaLibInfo(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}

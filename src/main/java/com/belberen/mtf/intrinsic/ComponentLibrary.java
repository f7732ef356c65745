package com.belberen.mtf.intrinsic;

import com.belberen.moca.MocaLibInfo;
import com.belberen.mtf.MtfLibInfo;

public class ComponentLibrary {
    /**
     * Returns the library information for the MTF component library.
     * @return an instance of a {@link MocaLibInfo}
     */
    public MocaLibInfo initialize() {
        return _LIBINFO;
    }
    
    private static final MocaLibInfo _LIBINFO = new MtfLibInfo();
}

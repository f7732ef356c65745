package com.belberen.mtf;

import com.belberen.moca.MocaLibInfo;

/**
 * This class represents the meta information of the MTF JAR file.
 * 
 *
 */
public class MtfLibInfo extends MocaLibInfo
{
    
    public MtfLibInfo()
    {
        // Every instance carries the fixed name "mtf". No constructor takes another name.
        super("mtf");
    }

    private static final long serialVersionUID = -4576932926882938393L;
}

package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.terminal.toolkit.AExtendedKey;

/**
 * Objects of this class represent the key event interface between
 * the stub 5250 connectivity implementation classes and the stub
 * inheriting form of the display framework.  See the form class
 * for how the integration within the event loop occurs.  For 5250
 * the basic integration is that a thread is constantly reading
 * key stroke input from the terminal.  When a key is read, any
 * and all augmentation of it is done here in the key event object
 * and then it is made available for the display form.
 */
public class CKeyEvent {
    /**
     * Constructor for the key event class.  The workhorse of the
     * key event augmentation happens here.  This just takes in
     * the key state read from the 5250 connectivity layer and
     * layers on top of it the additional state that the event loop
     * needs to operate properly.
     *
     * @param _nKey Raw key read from 5250
     */
    public CKeyEvent( int _nKey ) {
        // The raw key is kept as read, and the translated virtual key is worked out once here.
        nKey = _nKey;

        // If the 5250 key is a physical toolkit based one then for sure
        // the workstation we are talking to is running the toolkit and
        // we should be doing physical based events.
        vkPhysical = AExtendedKey.translateKeyEvent( nKey );
    }


    /**
     * Constructor for a key event that is really a virtual key
     * instead of a physical one.  Normally an upstream piece of
     * processing has sent a virtual key right into the event
     * loop and we want to just process it the same way as
     * normally occurring physical 5250 key events.
     *
     * @param _vkPhysical The actual virtual key of event
     */
    public CKeyEvent( IVirtualKey _vkPhysical ) {
        // Virtual-key events have no raw key and store 0, so getKey cannot tell them apart from a
        // raw key of 0.
        nKey = 0;
        vkPhysical = _vkPhysical;
    }

    /**
     * Get the 5250 key read.
     *
     * @return Key event
     */
    public int getKey() {
        return nKey;
    }



    /**
     * Get the physical key that was read.
     *
     * @return The 'physical' virtual key event
     */
    public IVirtualKey getPhysicalVirtualKey() {
        // May be null, which CCheckBox treats as "keep waiting".
        return vkPhysical;
    }



    private int nKey;           // Raw 5250 key read
    private IVirtualKey vkPhysical;
}

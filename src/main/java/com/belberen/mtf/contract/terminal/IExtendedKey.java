package com.belberen.mtf.contract.terminal;

/**
This interface holds the various key represantations. Keys are just single characters
as well as special keys required to navigate the screen. Most of them
are just defined by the ASCII character of an 8 bit value. All keys, that
are not part of the ASCII range get a unique (int) key code from negative
or positive values above 256 which are used here.<br>
It is just possible to use an int for both ranges, because the ranges don't
overlap.
*/
    
public interface IExtendedKey {
    public static final int WAKEUP = -2;
    
    // Used for STANDARD_KEY definitions
    public static final int SHIFT_KEY_MASK =	0x80000000;
    public static final int ALT_KEY_MASK =	    0x40000000;
    public static final int CTRL_KEY_MASK =	    0x20000000;
    /**
     * KEY_MASK covers the top four bits, one more than the three named modifiers use. Masking with
     * its complement strips the modifiers and leaves the base key.
     */
    public static final int KEY_MASK =          0xf0000000;
    
    // Used for SPECIAL_KEY definitions
    public static final int F1_KEY = 16777217;// 0x01000001
    public static final int GOLD_F1_KEY = F1_KEY +1;
    public static final int SUPER_F1_KEY = F1_KEY+2;
    public static final int APP_F1_KEY = F1_KEY+3;
    public static final int F2_KEY = F1_KEY+4;
    public static final int GOLD_F2_KEY = F1_KEY+5;
    public static final int SUPER_F2_KEY = F1_KEY+6;
    public static final int APP_F2_KEY = F1_KEY+7;
    public static final int F3_KEY = F1_KEY+8;
    public static final int GOLD_F3_KEY = F1_KEY+9;
    public static final int SUPER_F3_KEY = F1_KEY+10;
    public static final int APP_F3_KEY = F1_KEY+11;
    public static final int F4_KEY = F1_KEY+12;
    public static final int GOLD_F4_KEY = F1_KEY+13;
    public static final int SUPER_F4_KEY = F1_KEY+14;
    public static final int APP_F4_KEY = F1_KEY+15;
    public static final int F5_KEY = F1_KEY+16;
    public static final int GOLD_F5_KEY = F1_KEY+17;
    public static final int SUPER_F5_KEY = F1_KEY+18;
    public static final int APP_F5_KEY = F1_KEY+19;
    public static final int F6_KEY = F1_KEY+20;
    public static final int GOLD_F6_KEY = F1_KEY+21;
    public static final int SUPER_F6_KEY = F1_KEY+22;
    public static final int APP_F6_KEY = F1_KEY+23;
    public static final int F7_KEY = F1_KEY+24;
    public static final int GOLD_F7_KEY = F1_KEY+25;
    public static final int SUPER_F7_KEY = F1_KEY+26;
    public static final int APP_F7_KEY = F1_KEY+27;
    public static final int F8_KEY = F1_KEY+28;
    public static final int GOLD_F8_KEY = F1_KEY+29;
    public static final int SUPER_F8_KEY = F1_KEY+30;
    public static final int APP_F8_KEY = F1_KEY+31;
    public static final int F9_KEY = F1_KEY+32;
    public static final int GOLD_F9_KEY = F1_KEY+33;
    public static final int SUPER_F9_KEY = F1_KEY+34;
    public static final int APP_F9_KEY = F1_KEY+35;
    public static final int F10_KEY = F1_KEY+36;
    public static final int GOLD_F10_KEY = F1_KEY+37;
    public static final int SUPER_F10_KEY = F1_KEY+38;
    public static final int APP_F10_KEY = F1_KEY+39;
    public static final int F11_KEY = F1_KEY+40;
    public static final int GOLD_F11_KEY = F1_KEY+41;
    public static final int SUPER_F11_KEY = F1_KEY+42;
    public static final int APP_F11_KEY = F1_KEY+43;
    public static final int F12_KEY = F1_KEY+44;
    public static final int GOLD_F12_KEY = F1_KEY+45;
    public static final int SUPER_F12_KEY = F1_KEY+46;
    public static final int APP_F12_KEY = F1_KEY+47;

    /**
     * The navigation keys follow at +1 to +10, so DELETE_KEY is 33554442. The function key block
     * ends at 0x01000030, which stays below 0x02000000, so the two ranges do not overlap.
     */
    public final static int CANCEL_KEY =   33554432;// 0x02000000
    public final static int HOME_KEY = CANCEL_KEY+1;
    public final static int END_KEY = CANCEL_KEY+2;
    public final static int PRIOR_KEY = CANCEL_KEY+3;
    public final static int NEXT_KEY = CANCEL_KEY+4;
    public final static int UP_KEY = CANCEL_KEY+5;
    public final static int DOWN_KEY = CANCEL_KEY+6;
    public final static int LEFT_KEY = CANCEL_KEY+7;
    public final static int RIGHT_KEY = CANCEL_KEY+8;
    public final static int INSERT_KEY = CANCEL_KEY+9;
    public final static int DELETE_KEY = CANCEL_KEY+10;
    
    /**
     * This equals SHIFT_KEY_MASK | 9 (0x80000009): the tab character code with the shift bit set.
     */
    public final static int SHIFT_TAB = -2147483639; 
}

package com.belberen.mtf.foundation.presentation;

import java.io.Serializable;

/**
 * An <code>IVirtualKey</code> defines a unique identifier and state for a physical key or button on a keyboard or other 
 * input device.
 * 
 * <p>Virtual keys typically correspond to either a numeric, alphabetic or punctuation character or an action
 * function such as <code>Accept</code>, <code>Cancel</code> <code>UP-ARROW</code>, <code>DOWN-ARROW</code>,
 * <code>PgUp</code>, <code>PgDn</code>, etc. Virtual keys can also be used with mouse clicks to map a text string or
 * action to a mouse button so it does not have to be handled as a distinct event type.</p>
 * 
 * <p>In most cases, concrete classes of <code>IVirtualKey</code> are immutable.</p>
 * 
 *
 *
 * @see com.belberen.mtf.foundation.presentation.BaseVirtualKey
 *
 */
public interface IVirtualKey extends Comparable, Serializable
{
    /** Mask bit indicating no <code>SHIFT</code> key */
    public static final int MASK_NONE = 0x00;
    /** Mask bit indicating <code>SHIFT</code> key pressed */
    public static final int MASK_SHIFT = 0x01;
    /** Mask bit indicating <code>CTRL</code> key pressed */
    public static final int MASK_CTRL = 0x10;
    /** Mask bit indicating <code>META</code> key pressed */
    public static final int MASK_META = 0x100;
    /** Mask bit indicating <code>SUPER</code> key pressed */
    public static final int MASK_SUPER = 0x1000;

    /** Mask bits indicating <code>NONE</code> state */
    public static final int MASK_LVL_NONE = 0x0;
    /** Mask bit indicating <code>GOLD</code> state */
    public static final int MASK_LVL_GOLD = 0x1;
    /** Mask bit indicating <code>SUPER</code> state */
    public static final int MASK_LVL_SUPER = 0x10;
    /** Mask bit indicating virtual key created by an application */
    public static final int MASK_LVL_APP = 0x100;

    //
    // Special Key Values
    //
    /** String uniquely identifying the <code>NONE</code> key in a locale */
    public static final String VKID_NONE = "VKID_NONE";
    /**  String uniquely identifying a key representing a timeout condition in a locale */
    public static final String VKID_TIMEOUT = "VKID_TIMEOUT";
    /** String uniquely identifying the <code>button1</code>'s <code>click</code> action in a locale */
    public static final String VKID_BUTTON1_CLICK = "VKID_BUTTON1_CLICK";
    /** String uniquely identifying the <code>button1</code>'s <code>doubleclick</code> action in a locale */
    public static final String VKID_BUTTON1_DOUBLECLICK = "VKID_BUTTON1_DBLCLICK";
    /** String uniquely identifying the <code>button2</code>'s <code>click</code> action in a locale */
    public static final String VKID_BUTTON2_CLICK = "VKID_BUTTON2_CLICK";
    /** String uniquely identifying the <code>button2</code>'s <code>doubleclick</code> action in a locale */
    public static final String VKID_BUTTON2_DOUBLECLICK = "VKID_BUTTON2_DBLCLICK";
    /** String uniquely identifying the <code>button3</code>'s <code>click</code> action in a locale */
    public static final String VKID_BUTTON3_CLICK = "VKID_BUTTON3_CLICK";
    /** String uniquely identifying the <code>button3</code>'s <code>doubleclick</code> action in a locale */
    public static final String VKID_BUTTON3_DOUBLECLICK = "VKID_BUTTON3_DBLCLICK";

    /** String uniquely identifying the <code>capture</code> action in a locale */
    public static final String VKID_CAPTURE_BITMAPDATA = "VKID_CAPTURE_BITMAPDATA";

    //
    // Punctuation, white space, arrow keys, and keypad keys
    //
    /** String uniquely identifying the <code>Enter</code> key in a locale */
    public static final String VKID_ENTER = "VKID_ENTER";
    /**  String uniquely identifying the <code>TAB</code> key in a locale */
    public static final String VKID_TAB = "VKID_TAB";
    /**  String uniquely identifying the <code>Space</code> keyin a locale */
    public static final String VKID_SPACE = "VKID_SPACE";
    /**  String uniquely identifying the <code>Delete</code> key in a locale */
    public static final String VKID_DEL = "VKID_DEL";
    /**  String uniquely identifying the <code>Back Space</code> key in a locale */
    public static final String VKID_BS = "VKID_BS";
    /**  String uniquely identifying the <code>Left Arrow</code> key in a locale */
    public static final String VKID_LEFT = "VKID_LEFT";
    /**  String uniquely identifying the <code>Right Arrow</code> key in a locale */
    public static final String VKID_RIGHT = "VKID_RIGHT";
    /**  String uniquely identifying the <code>Up Arrow</code> key in a locale */
    public static final String VKID_UP = "VKID_UP";
    /**  String uniquely identifying the <code>Down Arrow</code> key in a locale */
    public static final String VKID_DOWN = "VKID_DOWN";
    /**  String uniquely identifying the <code>Page Up</code> key in a locale */
    public static final String VKID_PAGEUP = "VKID_PAGEUP";
    /**  String uniquely identifying the <code>Page Down</code> key in a locale */
    public static final String VKID_PAGEDOWN = "VKID_PAGEDOWN";
    /**  String uniquely identifying the <code>Home</code> key in a locale */
    public static final String VKID_HOME = "VKID_HOME";
    /**  String uniquely identifying the <code>End</code> key in a locale */
    public static final String VKID_END = "VKID_END";
    /**  String uniquely identifying the <code>ESCAPE</code> key in a locale */
    public static final String VKID_ESCAPE = "VKID_ESCAPE";

    //
    // Function Keys
    //
    /**  String uniquely identifying the <code>F1</code> key in a locale */
    public static final String VKID_F1 = "VKID_F1";
    /**  String uniquely identifying the <code>F1</code> key in the <code>GOLD</code> <code>shift</code> state in a locale */
    public static final String VKID_GOLD_F1 = "VKID_GOLD_F1";
    /**  String uniquely identifying the <code>F1</code> key in the <code>SUPER</code> <code>shift</code> state in a locale */
    public static final String VKID_SUPER_F1 = "VKID_SUPER_F1";
    /**  String uniquely identifying the <code>F1</code> key generated by an <code>Application</code> in a locale */
    public static final String VKID_APP_F1 = "VKID_APP_F1";
    
    /**  String uniquely identifying the <code>F2</code> key in a locale */
    public static final String VKID_F2 = "VKID_F2";
    /**  String uniquely identifying the <code>F2</code> key in the <code>GOLD</code> <code>shift</code> state in a locale */
    public static final String VKID_GOLD_F2 = "VKID_GOLD_F2";
    /**  String uniquely identifying the <code>F2</code> key in the <code>SUPER</code> <code>shift</code> state in a locale */
    public static final String VKID_SUPER_F2 = "VKID_SUPER_F2";
    /**  String uniquely identifying the <code>F2</code> key generated by an <code>Application</code> in a locale */
    public static final String VKID_APP_F2 = "VKID_APP_F2";
    
    /**  String uniquely identifying the <code>F3</code> key in a locale */
    public static final String VKID_F3 = "VKID_F3";
    /**  String uniquely identifying the <code>F3</code> key in the <code>GOLD</code> <code>shift</code> state in a locale */
    public static final String VKID_GOLD_F3 = "VKID_GOLD_F3";
    /**  String uniquely identifying the <code>F3</code> key in the <code>SUPER</code> <code>shift</code> state in a locale */
    public static final String VKID_SUPER_F3 = "VKID_SUPER_F3";
    /**  String uniquely identifying the <code>F3</code> key generated by an <code>Application</code> in a locale */
    public static final String VKID_APP_F3 = "VKID_APP_F3";
    
    /**  String uniquely identifying the <code>F4</code> key in a locale */
    public static final String VKID_F4 = "VKID_F4";
    /**  String uniquely identifying the <code>F4</code> key in the <code>GOLD</code> <code>shift</code> state in a locale */
    public static final String VKID_GOLD_F4 = "VKID_GOLD_F4";
    /**  String uniquely identifying the <code>F4</code> key in the <code>SUPER</code> <code>shift</code> state in a locale */
    public static final String VKID_SUPER_F4 = "VKID_SUPER_F4";
    /**  String uniquely identifying the <code>F4</code> key generated by an <code>Application</code> in a locale */
    public static final String VKID_APP_F4 = "VKID_APP_F4";
    
    /**  String uniquely identifying the <code>F5</code> key in a locale */
    public static final String VKID_F5 = "VKID_F5";
    /**  String uniquely identifying the <code>F5</code> key in the <code>GOLD</code> <code>shift</code> state in a locale */
    public static final String VKID_GOLD_F5 = "VKID_GOLD_F5";
    /**  String uniquely identifying the <code>F5</code> key in the <code>SUPER</code> <code>shift</code> state in a locale */
    public static final String VKID_SUPER_F5 = "VKID_SUPER_F5";
    /**  String uniquely identifying the <code>F5</code> key generated by an <code>Application</code> in a locale */
    public static final String VKID_APP_F5 = "VKID_APP_F5";
    
    /**  String uniquely identifying the <code>F6</code> key in a locale */
    public static final String VKID_F6 = "VKID_F6";
    /**  String uniquely identifying the <code>F6</code> key in the <code>GOLD</code> <code>shift</code> state in a locale */
    public static final String VKID_GOLD_F6 = "VKID_GOLD_F6";
    /**  String uniquely identifying the <code>F6</code> key in the <code>SUPER</code> <code>shift</code> state in a locale */
    public static final String VKID_SUPER_F6 = "VKID_SUPER_F6";
    /**  String uniquely identifying the <code>F6</code> key generated by an <code>Application</code> in a locale */
    public static final String VKID_APP_F6 = "VKID_APP_F6";
    
    /**  String uniquely identifying the <code>F7</code> key in a locale */
    public static final String VKID_F7 = "VKID_F7";
    /**  String uniquely identifying the <code>F7</code> key in the <code>GOLD</code> <code>shift</code> state in a locale */
    public static final String VKID_GOLD_F7 = "VKID_GOLD_F7";
    /**  String uniquely identifying the <code>F7</code> key in the <code>SUPER</code> <code>shift</code> state in a locale */
    public static final String VKID_SUPER_F7 = "VKID_SUPER_F7";
    /**  String uniquely identifying the <code>F7</code> key generated by an <code>Application</code> in a locale */
    public static final String VKID_APP_F7 = "VKID_APP_F7";
    
    /**  String uniquely identifying the <code>F8</code> key in a locale */
    public static final String VKID_F8 = "VKID_F8";
    /**  String uniquely identifying the <code>F8</code> key in the <code>GOLD</code> <code>shift</code> state in a locale */
    public static final String VKID_GOLD_F8 = "VKID_GOLD_F8";
    /**  String uniquely identifying the <code>F8</code> key in the <code>SUPER</code> <code>shift</code> state in a locale */
    public static final String VKID_SUPER_F8 = "VKID_SUPER_F8";
    /**  String uniquely identifying the <code>F8</code> key generated by an <code>Application</code> in a locale */
    public static final String VKID_APP_F8 = "VKID_APP_F8";
    
    /**  String uniquely identifying the <code>F9</code> key in a locale */
    public static final String VKID_F9 = "VKID_F9";
    /**  String uniquely identifying the <code>F9</code> key in the <code>GOLD</code> <code>shift</code> state in a locale */
    public static final String VKID_GOLD_F9 = "VKID_GOLD_F9";
    /**  String uniquely identifying the <code>F9</code> key in the <code>SUPER</code> <code>shift</code> state in a locale */
    public static final String VKID_SUPER_F9 = "VKID_SUPER_F9";
    /**  String uniquely identifying the <code>F9</code> key generated by an <code>Application</code> in a locale */
    public static final String VKID_APP_F9 = "VKID_APP_F9";
    
    /**  String uniquely identifying the <code>F10</code> key in a locale */
    public static final String VKID_F10 = "VKID_F10";
    /**  String uniquely identifying the <code>F10</code> key in the <code>GOLD</code> <code>shift</code> state in a locale */
    public static final String VKID_GOLD_F10 = "VKID_GOLD_F10";
    /**  String uniquely identifying the <code>F10</code> key in the <code>SUPER</code> <code>shift</code> state in a locale */
    public static final String VKID_SUPER_F10 = "VKID_SUPER_F10";
    /**  String uniquely identifying the <code>F10</code> key generated by an <code>Application</code> in a locale */
    public static final String VKID_APP_F10 = "VKID_APP_F10";
    
    /**  String uniquely identifying the <code>F11</code> key in a locale */
    public static final String VKID_F11 = "VKID_F11";
    /**  String uniquely identifying the <code>F12</code> key in a locale */
    public static final String VKID_F12 = "VKID_F12";

    /** String uniquely identifying the <code>0</code> key in a locale */
    public static final String VKID_CHAR_0 = "0";

    /** String uniquely identifying the <code>1</code> key in a locale */
    public static final String VKID_CHAR_1 = "1";

    /** String uniquely identifying the <code>2</code> key in a locale */
    public static final String VKID_CHAR_2 = "2";

    /** String uniquely identifying the <code>3</code> key in a locale */
    public static final String VKID_CHAR_3 = "3";

    /** String uniquely identifying the <code>4</code> key in a locale */
    public static final String VKID_CHAR_4 = "4";

    /** String uniquely identifying the <code>5</code> key in a locale */
    public static final String VKID_CHAR_5 = "5";

    /** String uniquely identifying the <code>6</code> key in a locale */
    public static final String VKID_CHAR_6 = "6";

    /** String uniquely identifying the <code>7</code> key in a locale */
    public static final String VKID_CHAR_7 = "7";

    /** String uniquely identifying the <code>8</code> key in a locale */
    public static final String VKID_CHAR_8 = "8";

    /** String uniquely identifying the <code>9</code> key in a locale */
    public static final String VKID_CHAR_9 = "9";

    /** String uniquely identifying the <code>a</code> key in a locale */
    public static final String VKID_CHAR_A = "a";

    /** String uniquely identifying the <code>b</code> key in a locale */
    public static final String VKID_CHAR_B = "b";

    /** String uniquely identifying the <code>c</code> key in a locale */
    public static final String VKID_CHAR_C = "c";

    /** String uniquely identifying the <code>d</code> key in a locale */
    public static final String VKID_CHAR_D = "d";

    /** String uniquely identifying the <code>e</code> key in a locale */
    public static final String VKID_CHAR_E = "e";

    /** String uniquely identifying the <code>f</code> key in a locale */
    public static final String VKID_CHAR_F = "f";

    /** String uniquely identifying the <code>g</code> key in a locale */
    public static final String VKID_CHAR_G = "g";

    /** String uniquely identifying the <code>h</code> key in a locale */
    public static final String VKID_CHAR_H = "h";

    /** String uniquely identifying the <code>i</code> key in a locale */
    public static final String VKID_CHAR_I = "i";

    /** String uniquely identifying the <code>j</code> key in a locale */
    public static final String VKID_CHAR_J = "j";

    /** String uniquely identifying the <code>k</code> key in a locale */
    public static final String VKID_CHAR_K = "k";

    /** String uniquely identifying the <code>l</code> key in a locale */
    public static final String VKID_CHAR_L = "l";

    /** String uniquely identifying the <code>m</code> key in a locale */
    public static final String VKID_CHAR_M = "m";

    /** String uniquely identifying the <code>n</code> key in a locale */
    public static final String VKID_CHAR_N = "n";
    
    /** String uniquely identifying the <code>N</code> key in a locale */
    public static final String VKID_CHAR_N_CAP = "N";

    /** String uniquely identifying the <code>o</code> key in a locale */
    public static final String VKID_CHAR_O = "o";

    /** String uniquely identifying the <code>p</code> key in a locale */
    public static final String VKID_CHAR_P = "p";

    /** String uniquely identifying the <code>q</code> key in a locale */
    public static final String VKID_CHAR_Q = "q";

    /** String uniquely identifying the <code>r</code> key in a locale */
    public static final String VKID_CHAR_R = "r";

    /** String uniquely identifying the <code>s</code> key in a locale */
    public static final String VKID_CHAR_S = "s";

    /** String uniquely identifying the <code>t</code> key in a locale */
    public static final String VKID_CHAR_T = "t";

    /** String uniquely identifying the <code>u</code> key in a locale */
    public static final String VKID_CHAR_U = "u";
    
    /** String uniquely identifying the <code>v</code> key in a locale */
    public static final String VKID_CHAR_V = "v";

    /** String uniquely identifying the <code>w</code> key in a locale */
    public static final String VKID_CHAR_W = "w";

    /** String uniquely identifying the <code>x</code> key in a locale */
    public static final String VKID_CHAR_X = "x";

    /** String uniquely identifying the <code>y</code> key in a locale */
    public static final String VKID_CHAR_Y = "y";
    
    /** String uniquely identifying the <code>Y</code> key in a locale */
    public static final String VKID_CHAR_Y_CAP = "Y";

    /** String uniquely identifying the <code>z</code> key in a locale */
    public static final String VKID_CHAR_Z = "z";

    /**
     * String uniquely identifying the Edit Mask logical key in a locale to 
     * Delete the Current Character
     */
    public static final String VKID_LOGICAL_DELETE_CURRENT_CHAR = "VKID_LOGICAL_DELETE_CURRENT_CHAR";

    /**
     * String uniquely identifying the Edit Mask logical key in a locale to 
     * Delete the Previous Character
     */
    public static final String VKID_LOGICAL_DELETE_PREV_CHAR = "VKID_LOGICAL_DELETE_PREV_CHAR";
    /**
     * String uniquely identifying the Edit Mask logical key in a locale to 
     * Goto to the NextCharacter
     */
    public static final String VKID_LOGICAL_NEXT_CHAR = "VKID_LOGICAL_NEXT_CHAR";
    /**
     * String uniquely identifying the Edit Mask logical key in a locale to 
     * Goto to the Previous Character
     */
    public static final String VKID_LOGICAL_PREV_CHAR = "VKID_LOGICAL_PREV_CHAR";
    /**
     * String uniquely identifying the Edit Mask logical key in a locale to
     * Goto the Next Field
     */
    public static final String VKID_LOGICAL_NEXT_FIELD = "VKID_LOGICAL_NEXT_FIELD";
    /**
     * String uniquely identifying the Edit Mask logical key in a locale to 
     * Goto to the Previous Field
     */
    public static final String VKID_LOGICAL_PREV_FIELD = "VKID_LOGICAL_PREV_FIELD";
    /**
     * String uniquely identifying the Edit Mask logical key in a locale to 
     * Goto to the Next Page
     */
    public static final String VKID_LOGICAL_NEXT_PAGE = "VKID_LOGICAL_NEXT_PAGE";
    /**
     * String uniquely identifying the Edit Mask logical key in a locale to 
     * Goto the Previous Page
     */
    public static final String VKID_LOGICAL_PREV_PAGE = "VKID_LOGICAL_PREV_PAGE";
    /**
     * String uniquely identifying the Edit Mask logical key in a locale to 
     * Goto the Beginning of the Field
     */
    public static final String VKID_LOGICAL_FIELD_START = "VKID_LOGICAL_FIELD_START";
    /**
     * String uniquely identifying the Edit Mask logical key in a locale to 
     * Clear all Fields
     */
    public static final String VKID_LOGICAL_FIELD_CLEAR = "VKID_LOGICAL_FIELD_CLEAR";
    /**
     * String uniquely identifying the Edit Mask logical key in a locale to 
     * Goto the end of the Field
     */
    public static final String VKID_LOGICAL_FIELD_END = "VKID_LOGICAL_FIELD_END";
    
    /**
     * String uniquely identifying the Menu logical key in a locale to 
     * Close the Form
     */
    public static final String VKID_LOGICAL_CLOSE = "VKID_LOGICAL_CLOSE";
    
    /**
     * String uniquely identifying the Menu logical key in a locale to 
     * Accept the Data and Execute the Command
     */
    public static final String VKID_LOGICAL_ACCEPT = "VKID_LOGICAL_ACCEPT";
    
    /**
     * String uniquely identifying the Menu logical key in a locale to 
     * Cancel the Form Processing
     */
    public static final String VKID_LOGICAL_CANCEL = "VKID_LOGICAL_CANCEL";
    
    /**
     * String uniquely identifying the Menu logical key in a locale to 
     * Lookup Data Related to the Current Field
     */
    public static final String VKID_LOGICAL_LOOKUP = "VKID_LOGICAL_LOOKUP";
    
    /**
     * String uniquely identifying the Menu logical key in a locale to 
     * Take the User to the Next Numbered Field (i.e., Field 1, then Field 2)
     */
    public static final String VKID_LOGICAL_NEXTNUM = "VKID_LOGICAL_NEXTNUM";
    
    /**
     * String uniquely identifying the Menu logical key in a locale to 
     * Execute the Chained Tool Command
     */
    public static final String VKID_LOGICAL_TOOL = "VKID_LOGICAL_TOOL";
    
    /**
     * String uniquely identifying the Menu logical key in a locale to 
     * Show the Command Line Keys that Can be Used on the Form
     */
    public static final String VKID_LOGICAL_SHOWKEYS = "VKID_LOGICAL_SHOWKEYS";
    
    /**
     * String uniquely identifying the Menu logical key in a locale to 
     * Show help related to the Current Field
     */
    public static final String VKID_LOGICAL_ASSIST = "VKID_LOGICAL_ASSIST";
    
    /**
     * String uniquely identifying the Menu logical key in a locale to 
     * Show information about the form and library
     */
    public static final String VKID_LOGICAL_ABOUT = "VKID_LOGICAL_ABOUT";
    
    /**
     * String uniquely identifying the Menu logical key in a locale to 
     * Refreshes the Form Data
     */
    public static final String VKID_LOGICAL_REFRESH = "VKID_LOGICAL_REFRESH";
    
  /**
     * String uniquely identifying the Menu logical key in a locale to 
     * Exit the Form
     */
    public static final String VKID_LOGICAL_EXIT_FORM= "VKID_LOGICAL_EXIT_FORM";
 
    /**
     * Returns the unique identifier for this virtual key in a specific locale.
     * 
     * @return The unique virtual key identifier.
     */
    public String getVirtualKeyId();

    /**
     * Returns the "state modifier" flags associated with this virtual key. 
     * 
     * <p>This bit mask defines the state of the "shift keys" for the virtual key event. By default, this value will
     * always be <code>VirtualKey.MASK_NONE</code> unless this virtual key represents a key/mouse click along with one 
     * or more "shift" modifiers.</p>
     * 
     * @return The "shift states" associated with this virtual key.
     * 
     * @see IInputDevice#isShiftSet(int)
     */
    public int getStateModifierMask();
}

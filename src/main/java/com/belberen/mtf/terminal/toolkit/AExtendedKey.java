/*
 * Holds static helpers that turn a raw integer key event from the terminal into a virtual key,
 * plus tests for modifier bits in such a code. The three isXxxKeyPressed methods each AND the code
 * with one mask from IExtendedKey and report whether any of its bits are set. translateKeyEvent is
 * a single switch. Some codes map to shared CVirtualKey constants, others to a freshly built
 * CVirtualKey, and any code it does not handle gives null. The only shared state is the static
 * logger, so every method can be called from any thread without setup.
 */
package com.belberen.mtf.terminal.toolkit;

import com.belberen.mtf.contract.terminal.IExtendedKey;
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

import org.apache.log4j.Logger;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and its
 * methods are called on the class itself.
 */
public abstract class AExtendedKey {
    
    /**
     * To be able to implement in the future an <code>isXXXKeyPressed</code>
     * method for Shift, Alt, Ctrl, etc.
     */
    public static boolean isShiftKeyPressed(int _in) {
        // True when at least one bit of SHIFT_KEY_MASK is set in the code, whatever the other bits
        // hold. If the mask has several bits, any single one of them is enough.
        return ((_in & IExtendedKey.SHIFT_KEY_MASK) != 0) ? true : false;
    }
        
    public static boolean isAltKeyPressed(int _in) {
        // Same bit test as the Shift check, but against ALT_KEY_MASK, so the three modifier tests
        // are independent and several can be true for one code.
        return ((_in & IExtendedKey.ALT_KEY_MASK) != 0) ? true : false;
    }
    
    public static boolean isCtrlKeyPressed(int _in) {
        // Same bit test against CTRL_KEY_MASK. A code carrying Shift, Alt and Ctrl bits together
        // returns true from all three methods.
        return ((_in & IExtendedKey.CTRL_KEY_MASK) != 0) ? true : false;
    }
    
    /**
     * Translates the integer key event into a virtual key.
     * 
     * @param _evtkey the key event code
     * @return the matching virtual key, or <code>null</code> if the event is not translated
     */
    public static IVirtualKey translateKeyEvent(int _evtkey) {
        
        // Starts as null and stays null unless a case assigns it. The END_KEY case and the default
        // case both leave the result at null.
        IVirtualKey returnKey = null;
        
        // Case labels must be compile-time constants, and duplicate values cannot compile. Any
        // IExtendedKey constant used here must therefore differ from every literal code below,
        // such as 9, 127 or 1001.
        switch (_evtkey) {
            
            // Pseudo key event: timeout
            case -1:
                // The input reader's run method pushes -1 as its first event. Its read loop
                // forwards only codes >= 0 or <= -10, so -1 arrives only through that initial
                // push. Here it becomes VK_TIMEOUT.
                returnKey = CVirtualKey.VK_TIMEOUT;
                break;
            // Pseudo key event: wake-up
            case IExtendedKey.WAKEUP:
                log.trace("Translating pseudo key event WAKEUP to VK_NONE");
                // A wake-up yields VK_NONE rather than null, so the caller gets a non-null key
                // that it can tell apart from an untranslated code.
                returnKey = CVirtualKey.VK_NONE;
                break;
            case IExtendedKey.F1_KEY:
                log.trace("Translating key event to VKID_F1");
                returnKey = CVirtualKey.VK_F1;
                break;
            // The APP_ variant collapses onto the same VK_F1 as the plain key, so callers cannot
            // tell them apart. F2 to F10 follow this pattern, while the GOLD_ and SUPER_ variants
            // keep keys of their own.
            case IExtendedKey.APP_F1_KEY:
                log.trace("Translating key event from VKID_APP_F1 to VKID_F1");
                returnKey = CVirtualKey.VK_F1;
                break;
            case IExtendedKey.GOLD_F1_KEY:
                log.trace("Translating key event to VKID_GOLD_F1");
                returnKey = CVirtualKey.VK_GOLD_F1;
                break;
            case IExtendedKey.SUPER_F1_KEY:
                log.trace("Translating key event to VKID_SUPER_F1");
                returnKey = CVirtualKey.VK_SUPER_F1;
                break;
            case IExtendedKey.F2_KEY:
                log.trace("Translating key event to VKID_F2");
                returnKey = CVirtualKey.VK_F2;
                break;
            case IExtendedKey.APP_F2_KEY:
                log.trace("Translating key event from VKID_APP_F2 to VKID_F2");
                returnKey = CVirtualKey.VK_F2;
                break;
            case IExtendedKey.GOLD_F2_KEY:
                log.trace("Translating key event to VKID_GOLD_F2");
                returnKey = CVirtualKey.VK_GOLD_F2;
                break;
            case IExtendedKey.SUPER_F2_KEY:
                log.trace("Translating key event to VKID_SUPER_F2");
                returnKey = CVirtualKey.VK_SUPER_F2;
                break;
            case IExtendedKey.F3_KEY:
                log.trace("Translating key event to VKID_F3");
                returnKey = CVirtualKey.VK_F3;
                break;
            case IExtendedKey.APP_F3_KEY:
                log.trace("Translating key event from VKID_APP_F3 to VKID_F3");
                returnKey = CVirtualKey.VK_F3;
                break;
            case IExtendedKey.GOLD_F3_KEY:
                log.trace("Translating key event to VKID_GOLD_F3");
                returnKey = CVirtualKey.VK_GOLD_F3;
                break;
            case IExtendedKey.SUPER_F3_KEY:
                log.trace("Translating key event to VKID_SUPER_F3");
                returnKey = CVirtualKey.VK_SUPER_F3;
                break;
            case IExtendedKey.F4_KEY:
                log.trace("Translating key event to VKID_F4");
                returnKey = CVirtualKey.VK_F4;
                break;
            case IExtendedKey.APP_F4_KEY:
                log.trace("Translating key event from VKID_APP_F4 to VKID_F4");
                returnKey = CVirtualKey.VK_F4;
                break;
            case IExtendedKey.GOLD_F4_KEY:
                log.trace("Translating key event to VKID_GOLD_F4");
                returnKey = CVirtualKey.VK_GOLD_F4;
                break;
            case IExtendedKey.SUPER_F4_KEY:
                log.trace("Translating key event to VKID_SUPER_F4");
                returnKey = CVirtualKey.VK_SUPER_F4;
                break;
            case IExtendedKey.F5_KEY:
                log.trace("Translating key event to VKID_F5");
                returnKey = CVirtualKey.VK_F5;
                break;
            case IExtendedKey.APP_F5_KEY:
                log.trace("Translating key event from VKID_APP_F5 to VKID_F5");
                returnKey = CVirtualKey.VK_F5;
                break;
            case IExtendedKey.GOLD_F5_KEY:
                log.trace("Translating key event to VKID_GOLD_F5");
                returnKey = CVirtualKey.VK_GOLD_F5;
                break;
            case IExtendedKey.SUPER_F5_KEY:
                log.trace("Translating key event to VKID_SUPER_F5");
                returnKey = CVirtualKey.VK_SUPER_F5;
                break;
            case IExtendedKey.F6_KEY:
                log.trace("Translating key event to VKID_F6");
                returnKey = CVirtualKey.VK_F6;
                break;
            case IExtendedKey.APP_F6_KEY:
                log.trace("Translating key event from VKID_APP_F6 to VKID_F6");
                returnKey = CVirtualKey.VK_F6;
                break;
            case IExtendedKey.GOLD_F6_KEY:
                log.trace("Translating key event to VKID_GOLD_F6");
                returnKey = CVirtualKey.VK_GOLD_F6;
                break;
            case IExtendedKey.SUPER_F6_KEY:
                log.trace("Translating key event to VKID_SUPER_F6");
                returnKey = CVirtualKey.VK_SUPER_F6;
                break;
            case IExtendedKey.F7_KEY:
                log.trace("Translating key event to VKID_F7");
                returnKey = CVirtualKey.VK_F7;
                break;
            case IExtendedKey.APP_F7_KEY:
                log.trace("Translating key event from VKID_APP_F7 to VKID_F7");
                returnKey = CVirtualKey.VK_F7;
                break;
            case IExtendedKey.GOLD_F7_KEY:
                log.trace("Translating key event to VKID_GOLD_F7");
                returnKey = CVirtualKey.VK_GOLD_F7;
                break;
            case IExtendedKey.SUPER_F7_KEY:
                log.trace("Translating key event to VKID_SUPER_F7");
                returnKey = CVirtualKey.VK_SUPER_F7;
                break;
            case IExtendedKey.F8_KEY:
                log.trace("Translating key event to VKID_F8");
                returnKey = CVirtualKey.VK_F8;
                break;
            case IExtendedKey.APP_F8_KEY:
                log.trace("Translating key event from VKID_APP_F8 to VKID_F8");
                returnKey = CVirtualKey.VK_F8;
                break;
            case IExtendedKey.GOLD_F8_KEY:
                log.trace("Translating key event to VKID_GOLD_F8");
                returnKey = CVirtualKey.VK_GOLD_F8;
                break;
            case IExtendedKey.SUPER_F8_KEY:
                log.trace("Translating key event to VKID_SUPER_F8");
                returnKey = CVirtualKey.VK_SUPER_F8;
                break;
            case IExtendedKey.F9_KEY:
                log.trace("Translating key event to VKID_F9");
                returnKey = CVirtualKey.VK_F9;
                break;
            case IExtendedKey.APP_F9_KEY:
                log.trace("Translating key event from VKID_APP_F9 to VKID_F9");
                returnKey = CVirtualKey.VK_F9;
                break;
            case IExtendedKey.GOLD_F9_KEY:
                log.trace("Translating key event to VKID_GOLD_F9");
                returnKey = CVirtualKey.VK_GOLD_F9;
                break;
            case IExtendedKey.SUPER_F9_KEY:
                log.trace("Translating key event to VKID_SUPER_F9");
                returnKey = CVirtualKey.VK_SUPER_F9;
                break;
            case IExtendedKey.F10_KEY:
                log.trace("Translating key event to VKID_F10");
                returnKey = CVirtualKey.VK_F10;
                break;
            case IExtendedKey.APP_F10_KEY:
                log.trace("Translating key event from VKID_APP_F10 to VKID_F10");
                returnKey = CVirtualKey.VK_F10;
                break;
            case IExtendedKey.GOLD_F10_KEY:
                log.trace("Translating key event to VKID_GOLD_F10");
                returnKey = CVirtualKey.VK_GOLD_F10;
                break;
            case IExtendedKey.SUPER_F10_KEY:
                log.trace("Translating key event to VKID_SUPER_F10");
                returnKey = CVirtualKey.VK_SUPER_F10;
                break;
            // F11 and F12 have only a plain case. Any code for an APP_, GOLD_ or SUPER_ form of
            // them reaches the default branch and returns null.
            case IExtendedKey.F11_KEY:
                log.trace("Translating key event to VKID_F11");
                returnKey = CVirtualKey.VK_F11;
                break;
            case IExtendedKey.F12_KEY:
                log.trace("Translating key event to VKID_F12");
                returnKey = CVirtualKey.VK_F12;
                break;
            // Shift flag combined with TAB
            case IExtendedKey.SHIFT_TAB:
            // SHIFT_TAB and PRIOR_KEY share one branch by falling through. Each call builds a new
            // CVirtualKey instance instead of reusing a constant, and it passes 1 as the second
            // argument, which the trace marks as shifted.
            case IExtendedKey.PRIOR_KEY:
                log.trace("Translating key event to VKID_TAB (shifted)");
                returnKey = new CVirtualKey("VKID_TAB", 1);
                break;
            // Code 9, the ASCII tab character, and NEXT_KEY give the unshifted TAB. It differs
            // from the branch above only in passing 0 as the second argument.
            case 9:
            case IExtendedKey.NEXT_KEY:
                log.trace("Translating key event to VKID_TAB");
                returnKey = new CVirtualKey("VKID_TAB", 0);
                break;
            // The literal 1001 and UP_KEY give the same key. The arrow keys use 1001 to 1004 in
            // the same paired way, each with second argument 0.
            case 1001:
            case IExtendedKey.UP_KEY:
                log.trace("Translating key event to VKID_UP");
                returnKey = new CVirtualKey("VKID_UP", 0);
                break;
            case 1002:
            case IExtendedKey.DOWN_KEY:
                log.trace("Translating key event to VKID_DOWN");
                returnKey = new CVirtualKey("VKID_DOWN", 0);
                break;
            case 1003:
            case IExtendedKey.RIGHT_KEY:
                log.trace("Translating key event to VKID_RIGHT");
                returnKey = new CVirtualKey("VKID_RIGHT", 0);
                break;
            case 1004:
            case IExtendedKey.LEFT_KEY:
                log.trace("Translating key event to VKID_LEFT");
                returnKey = new CVirtualKey("VKID_LEFT", 0);
                break;
            // HOME_KEY has no literal alias, unlike the arrow keys and DEL.
            case IExtendedKey.HOME_KEY:
                log.trace("Translating key event to VKID_HOME");
                returnKey = new CVirtualKey("VKID_HOME", 0);
                break;
            // Code 127, the ASCII DEL character, maps to the same key as DELETE_KEY.
            case 127:
            case IExtendedKey.DELETE_KEY:
                log.trace("Translating key event to VKID_DEL");
                returnKey = new CVirtualKey("VKID_DEL", 0);
                break;
            // These are plain ASCII codes: 32 is space, 8 is backspace, and 10, line feed, is
            // taken as Enter. A carriage return of 13 has no case and returns null.
            case 32:
                log.trace("Translating key event to VKID_SPACE");
                returnKey = new CVirtualKey("VKID_SPACE", 0);
                break;
            case 8:
                log.trace("Translating key event to VKID_BS");
                returnKey = new CVirtualKey("VKID_BS", 0);
                break;
            case 10:
                log.trace("Translating key event to VKID_ENTER");
                returnKey = new CVirtualKey("VKID_ENTER", 0);
                break;
            // Only Y and N are translated as letters. The uppercase codes 89 and 78 build "y" and
            // "n" with second argument 1, and the lowercase codes 121 and 110 build them with 0.
            // Every other letter returns null.
            case 89:
                log.trace("Transalting key event to VKID_CHAR_Y");
                returnKey = new CVirtualKey("y", 1);
                break;
            case 78:
                log.trace("Transalting key event to VKID_CHAR_N");
                returnKey = new CVirtualKey("n", 1);
                break;
            case 121:
                log.trace("Transalting key event to VKID_CHAR_Y");
                returnKey = new CVirtualKey("y", 0);
                break;
            case 110:
                log.trace("Transalting key event to VKID_CHAR_N");
                returnKey = new CVirtualKey("n", 0);
                break;
            // END_KEY returns null just like an untranslated code, but without the trace line.
            // Callers cannot tell the two apart by the return value.
            case IExtendedKey.END_KEY:
                returnKey = null;
                break;
            default:
                // Integer.toHexString prints the code as unsigned hex. For example, 255 logs as ff
                // and -2 logs as fffffffe.
                log.trace("Unable to translate key event [" + Integer.toHexString(_evtkey) + "]");
                returnKey = null;
                break;
            
        }
        // This is the method's single exit. The value is either a shared CVirtualKey constant, a
        // new instance built in one of the cases, or null.
        return returnKey;
    }
    
    /**
     * Logger instance.
     */
    private static final Logger log = Logger.getLogger(AExtendedKey.class);
}

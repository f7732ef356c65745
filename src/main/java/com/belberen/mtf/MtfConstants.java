package com.belberen.mtf;

import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

/**
 * Constants shared across MTF. Classes that implement this interface can use them without
 * qualifying the name.
 */
public interface MtfConstants
{
    // Legacy keys
    public static final IVirtualKey VK_FKEY_BACK = CVirtualKey.VK_F1;
    public static final String FKEY_BACK_CAPTION = "lblFkeyBack";
    public static final char FKEY_BACK_MNEMONIC = '1';    // mnemonic char for RF field type

    public static final IVirtualKey VK_FKEY_NEXTNUM = CVirtualKey.VK_F3;
    public static final String FKEY_NEXTNUM_CAPTION = "lblFkeyNextNum";
    /**
     * The help key is held as its key name in text, not as an IVirtualKey like the keys above.
     */
    public static final String FKEY_HELP_QUOTED = "F10";
    public static final String FKEY_HELP_CAPTION = "lblFkeyHelp";

    // Default values for the command variables
    public static final String DEFAULT_PROD_ID = "WM";
    public static final String DEFAULT_VARTN = "RF";
    public static final String DEFAULT_APPL_ID = "dcsrdt";
    public static final String DEFAULT_FORM = "LES";
    public static final int DEFAULT_MOCA_FILTER_LEVEL = 2;

    public static final boolean DEFAULT_VARCFG_VISIBLE = true;
    public static final boolean DEFAULT_VARCFG_ENABLE = true;
    public static final int DEFAULT_VARCFG_WIDTH = -1;
    /**
     * Both of these defaults are null, so code reading a variable configuration must handle a
     * missing control property and a missing field type.
     */
    public static final String DEFAULT_VARCFG_CTLPROP = null;
    public static final String DEFAULT_VARCFG_FLDTYP = null;

    public static final String HELP_PRESSENTER = "hlpPressEnter";

    // FieldResult's error identifiers predefined in the system resources:
    public static final String ERR_ENTREQ = "RDT_ENTREQ";
    public static final String ERR_FIRST_INPUT_FIELD = "RDT_FIRST_INPUT_FIELD";
    public static final String ERR_LAST_INPUT_FIELD = "RDT_LAST_INPUT_FIELD";
    public static final String ERR_INVALID_FLDID = "RDT_INVALID_FLDID";
    public static final String ERR_INV_RESP = "RDT_INV_RESP";
    public static final String ERR_INVALIDMESSAGE = "errInvalidMessage";    // just to warn about an invalid message
    public static final String ERR_NUMERICREQ = "RDT_NUMERICREQ";
    public static final String ERR_VARVALIDATE = "errVarValidate";            // Error validating a variable during the startup
    public static final String ERR_YNREQUIRED = "RDT_YNREQUIRED";
    public static final String ERR_LOADINGMENUS = "errLoadingMenus";    // Error loading a java menu class
    public static final String ERR_NOT_FOUND = "errLookupNotFound";     // An error message to identify that the searching the db was unsuccessful
    public static final String ERR_INV_OPTION = "errInvalidOption";     // An error message for invalid choice for ie. menu option selection
    public static final String ERR_INVALID_TERMINAL_ID = "errInvalidTerminalId"; // An error message to identify when the field selected is invalid
    public static final String ERR_INVALID_MOCA_EX_OBJ = "errInvalidMocaExParam"; // An error message to identify when the MocaEx held invalid data.

    // Label's identifiers predefined in system resources:
    public static final String LBL_APPLICATIONKEY_CAPTION = "lblModeAKeys";
    public static final String LBL_FUNCTIONKEY_CAPTION = "lblModeFKeys";
    public static final String LBL_GOLDFUNCTIONKEY_CAPTION = "lblModeGKeys";
    public static final String LBL_NEXT = "lblNext";
    public static final String LBL_PREVIOUS = "lblPrevious";
    public static final String LBL_SUPERFUNCTIONKEY_CAPTION = "lblModeSKeys";
    public static final String LBL_QUIT_CAPTION = "lblFkeyQuit";    // LabelId of the quit function key

    // Status messages used by the forms.
    public static final String STS_LOADINGMENUS = "stsLoadingMenus";
    public static final String STS_LOADING = "stsLoadingPoliciesWait";
    /**
     * Holds the same key as RF_MSG_PROCESSING, so both resolve to the same status message.
     */
    public static final String STS_PROCESSING = "stsProcessing";
    public static final String STS_RECOVERY = "stsRecoveryMode";

    public static final String RF_MNU_NAV_BAR_ID = "MTF";

    public static final String RF_MNU_OPT_TYP = "O";
    // The message on status bar when any operation is taking too long
    public static final String RF_MSG_PROCESSING = "stsProcessing";

    // Timer lengths in seconds
    public static final int RF_LOOK_WORK_TIMEOUT = 60;
    public static final int RF_LOOP_TIMER_LENGTH_IN_SECONDS = 5;
    public static final int RF_SHORT_TIMER_LENGTH_IN_SECONDS = 30;
    public static final int RF_TIMER_LENGTH_IN_SECONDS = 300;


    // Enum type used to identify a flow to go to next or to call/return from a
    // different form.
    public enum EFlow {
        EXECUTE_FORM, SHOW_FORM, CALL_FORM, BACK, RETURN
    }

    // Field lengths.
    public static final int RF_FLAG_LEN = 2;
    public static final int RF_FORM_NAME_LEN = 50;
    public static final int RF_GEN_STRING_LEN = 50;
    public static final int RF_MENU_OPTDSC_LEN = 18;
    public static final int RF_MENU_OPTNUM_LEN = 2;
    public static final int RF_QUANTITY_LEN = 5;

    public static final int RF_FLOAT_LEN = 7; 						// Used as text field
    public static final int RF_FLOAT_LEN_FOR_ENTER = 19; 			// Used as enumeration field
    public static final int RF_SHORT_QUANTITY_LEN = 3;

    public static final int RF_DATETIME_LEN = 22;
    public static final int RF_STD_DATETIME_LEN = 14;

    // Indexed flag [NO, YES]
    public static final String RF_FLAG_NO = "N";
    public static final String RF_FLAG_YES = "Y";

    // Boolean flag [False, True]
    public static final String RF_FLAG_TRUE = "1";
    public static final String RF_FLAG_FALSE = "0";

    public static final String INP_MOD_DISABLED = "D";

    public static final char PREFIX_CHAR = '@';
    public static final char PREFIX_CHAR_VARNAME = '&';

    public static final String DVC_PREFIX_VARIABLE = "dvc_";

    // Shutdown commands
    public static final int eSHUTDOWN = 1;
    public static final int eDISPLAYNSHUTDOWN = 2;
    public static final int eDISPLAYMESSAGE = 3;

    // the <Actions> location's constants.
    public static final int FORM_ENTRY_ACTION = 1;
    public static final int FORM_EXIT_ACTION = 2;
    public static final int FIELD_TAB_OFF_ACTION = 3;

    public static final String LKP_LINES_CTRL_PROP = "lkp_lines_";

    // Disable item list highlighting
    public static final String CTRL_PROP_DISABLE_ITEM_LIST_HIGHLIGHT = "disable_item_list_highlight";

    // Control property for toggling RTL/LTR
    public static final String LOCALE_ID_ARABIC = "ARABIC";
    public static final String LOCALE_ID_HEBREW = "HEBREW";
    public static final String STR_RTL = "RTL";
    public static final String STR_LTR = "LTR";

    // The digital signature override code.
    public static final String DIG_SIG_OVERRIDE = "MTF";

    // SSH2 banner wait time
    public static final int DEFAULT_SSH_BANNER_WAIT_TIME = 15;

    // The number of milliseconds in which to finish negotiating with the client
    public static final int TERMINAL_NEGOTIATION_TIMEOUT = 1000;

    // The default number of threads in the port listener pool
    public static final int DEFAULT_PORT_LISTENER_POOL_SIZE = 5;

    /**
     * The two SSH wait times are on very different scales (120 and 300000). Check which unit each
     * reader expects before changing either.
     */
    public static final int DEFAULT_SSH_AUTHENTICATION_WAIT_TIME = 120;
    public static final int DEFAULT_SSH_NEGOTIATION_WAIT_TIME = 300000;

    // Length for the variable in use
    public static final int LODNUM_LEN = 30;
    public static final int TERM_ID_LEN = 20;
    public static final int UOMCOD_LEN = 2;
    public static final String FLD_TYP_DISPLAY_ITEM = "DISPLAY_ITEM";

    /** The time below which the server must respond for the thread */
    public static final int DEFAULT_THREAD_SHUTDOWN_LIMIT = 5000;

	/**
	 * The time that the client must wait between consecutive interactions with the server.
	 */
	public static final int DEFAULT_FORM_INTERACTION_LIMIT = 5000;

    /**
     * The time span (in millis) between consecutive interactions with the server, below which
     * MTF considers the client's behavior to be out of bounds.
     */
    public static final int DEFAULT_FORM_INTERACTION_THRESHOLD_TIME = 10000;

    /**
     * The number of times below the server allows the client to exceed the interaction threshold before
     * MTF considers the client's behavior to be out of bounds.
     */
    public static final int DEFAULT_FORM_EXCEPTION_LIMIT = 10;
    /**
     * The time span (in millis) for the thresold time exception counts to age off if they are
     * not exceeded.
     */
    public static final int DEFAULT_FORM_EXCEPTION_THRESHOLD_TIME = 30000;

    // Policy categories, codes and variables
    public static final String POLCOD_SYSTEM_SECURITY = "SYSTEM-SECURITY";
    /**
     * Policy names are hyphenated upper case and are matched as written.
     */
    public static final String POLVAR_PASSWORD_AGING = "PASSWORD-AGING";
    public static final String POLVAL_EXPIRE_WARNING_DAYS = "EXPIRE-WARNING-DAYS";


    public enum EUnwindAction {
        REINIT_FORM, REDO_FIELD_ENTRY, CONTINUE
    }

    /**
     * Enum to indicate which option should be taken upon a request to return
     * to a form that is already on the form stack. This option is set
     * in the form's return call.
     *
     */
    public enum EXFormAlreadyOnStackReturn {
        CONTINUE, TRUE, FALSE
    }

    public enum EVarDefType {
        STRING, INTEGER, FLOAT, DATETIME, COMMAND
    }

    /**
     * The interval in milliseconds between dropping the client (end session)
     * and the last interaction with the client.
     */
    public static final int SESSION_SHUTDOWN_STARTS_IN_MILLISECONDS = 10000;

    /**
     * The standard message to show to the client's display when he is dropped
     * due to excessive form looping.
     */
    public static final String SESSION_SHUTDOWN_MSG_FOR_FORM_LOOPING = "WARNING!\nYour session will be\ndisconnected in 10\nseconds because the\nsystem detected\nexcessive form\nlooping. Please see\nyour manager!";
    /**
     * Setting keys mix snake_case, hyphenated and camelCase forms. Keep each spelling exactly as
     * it is, since readers compare against these literals.
     */
    public static final String SETTING_TERMINAL_PORT = "port";
    public static final String SETTING_TERMINAL_SSH2 = "ssh2";
    public static final String SETTING_TERMINAL_SSL_TLS = "ssl-tls";
    public static final String SETTING_TERMINAL_TELNET = "telnet";
    public static final String SETTING_TERMINAL_SSH_BANNER_WAIT = "ssh_banner_wait_time";
    public static final String SETTING_TERMINAL_NEGOTIATION_TIMEOUT = "defaultNegotiationTimeout";
    public static final String SETTING_TERMINAL_PORT_LISTENER_POOL_SIZE = "portListenerPoolSize";
    public static final String SETTING_TERMINAL_SSH_AUTHENTICATION_WAIT_TIME = "ssh2AuthenticationWaitTime";
    public static final String SETTING_TERMINAL_SSH_NEGOTIATION_WAIT_TIME = "ssh2NegotiationWaitTime";

    /**
     * Value of character encoding {@code UTF-8} for data being read in from files
     */
    public static final String CHAR_ENCODING_UTF_8 = "UTF-8";

    /**
     * The name of the terminal manager bean present in the hooks file.
     */
    public static final String BEAN_TERMINAL_MANAGER = "TerminalManager";
}

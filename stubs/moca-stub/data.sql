-- Stand-in for the MOCA client library: seed data for one warehouse (WH1) and one RF vendor
-- (VENDOR1). Run once when the database is new, after schema.sql.

-- The enquiry \005 (ENQ) asks the terminal for its id; group 1 of the response pattern is the id.
-- A person on a telnet client answers by typing the terminal id (e.g. RF001) and Enter within
-- 10000 ms; otherwise the terminal id prompt appears.
INSERT INTO rf_ven_mst VALUES ('VENDOR1', '\005', '^([A-Z0-9]+)$', 10000);
INSERT INTO wh_mst VALUES ('WH1', 'US_ENGLISH');
INSERT INTO rf_wh_pol VALUES ('WH1', 1, 300);
INSERT INTO locale_mst VALUES ('US_ENGLISH', 'Y', 'N');

INSERT INTO rf_term_mst (term_id, devcod, rf_ven_nam, wh_id, term_typ, dsply_wid, dsply_hgt, locale_id) VALUES
  ('RF001', 'DEV001', 'VENDOR1', 'WH1', 'VT220', 20, 16, 'US_ENGLISH'),
  ('RF002', 'DEV002', 'VENDOR1', 'WH1', 'VT220', 80, 24, 'US_ENGLISH');

INSERT INTO rf_frm_mst VALUES
  ('LOGIN_FORM', 'com.belberen.mtf.formlogic.LoginForm'),
  ('LOGOUT_FORM', 'com.belberen.mtf.formlogic.LogoutForm'),
  ('LOGGEDOUT_FORM', 'com.belberen.mtf.formlogic.LogoutForm'),
  ('AUTHENTICATE_FORM', 'com.belberen.mtf.formlogic.AuthenticateForm'),
  ('ABOUT', 'com.belberen.mtf.formlogic.About'),
  ('RECOVERY_FORM', 'com.belberen.mtf.formlogic.UndirMenu'),
  ('TOOLS_MENU', 'com.belberen.mtf.formlogic.ToolsMenu'),
  ('CHANGE_MODE_DIR', 'com.belberen.mtf.formlogic.UndirMenu'),
  ('PROMPT_TERM_ID', 'com.belberen.mtf.formlogic.PromptTerminalId'),
  ('MENU_INIT', 'com.belberen.mtf.formlogic.MenuInit'),
  ('UNDIR_MENU', 'com.belberen.mtf.formlogic.UndirMenu'),
  ('LOOKUP_FORM', 'com.belberen.mtf.formlogic.LookupForm'),
  ('ITEM_SELECTION', 'com.belberen.mtf.formlogic.ItemSelection'),
  ('ERROR_LOGOUT', 'com.belberen.mtf.formlogic.ErrorLogout'),
  ('INIT_POLICIES', 'com.belberen.mtf.formlogic.InitPolicies'),
  ('FORM_VARIABLES', 'com.belberen.mtf.formlogic.FormVariables');

-- users (passwords are compared as stored)
INSERT INTO les_usr_ath (usr_id, login_id, usr_pswd, locale_id) VALUES
  ('USER1', 'USER1', 'PASS1', 'US_ENGLISH'),
  ('USER2', 'USER2', 'PASS2', 'US_ENGLISH');

-- policies: timers read after login, password expiry warning window
INSERT INTO poldat (polcod, polvar, polval, wh_id, rtnum1) VALUES
  ('RDTALLOPR', 'MISCELLANEOUS', 'RF-TIMER-LENGTH-IN-SECONDS', '----', 300),
  ('RDTALLOPR', 'MISCELLANEOUS', 'RF-SHORT-TIMER-LENGTH-IN-SECONDS', '----', 30),
  ('RDTALLOPR', 'MISCELLANEOUS', 'RF-LOOP-TIMER-LENGTH-IN-SECONDS', '----', 5),
  ('RDTALLOPR', 'MISCELLANEOUS', 'RF-LOOK-WORK-TIMEOUT', '----', 60),
  ('SYSTEM-SECURITY', 'PASSWORD-AGING', 'EXPIRE-WARNING-DAYS', 'WH1', 7);

-- menus: MAIN for every user, with a sub-menu TOOLS, which is also the tools menu (F7)
INSERT INTO mnu_grp VALUES ('MAIN', 'Main Menu'), ('TOOLS', 'Tools');
INSERT INTO usr_top_mnu VALUES ('*', 'MTF', 'MAIN'), ('*', 'TOOLS', 'TOOLS');
INSERT INTO mnu_opt VALUES
  ('MAIN', 10, 'ABOUT', 'O', 'ABOUT', '', 'About'),
  ('MAIN', 20, 'TOOLS', '', '', '', 'Tools'),
  ('MAIN', 30, 'LOGOUT', 'O', 'LOGOUT_FORM', '', 'Logout'),
  ('TOOLS', 10, 'ABOUT', 'O', 'ABOUT', '', 'About'),
  ('TOOLS', 20, 'LOGOUT', 'O', 'LOGOUT_FORM', '', 'Logout');

-- items; ITEM3 exists for two clients, so entering it asks which one is meant
INSERT INTO rf_item VALUES
  ('ITEM1', 'Item one', '----', 'WH1', 'ITEM1'),
  ('ITEM2', 'Item two', '----', 'WH1', 'ITEM2'),
  ('ITEM3', 'Item three', 'CLIENT1', 'WH1', 'ITEM3'),
  ('ITEM3', 'Item three (client 2)', 'CLIENT2', 'WH1', 'ITEM3-C2');

-- No form in the tree has an item field, so the About form's user id field (the one entry field a
-- user reaches from the menu) stands in for one: F2 looks up the items by item and client, Enter
-- on an item stored for several clients asks which one is meant (its client id goes into the
-- variable field), F12 shows the item's display value, F3 gives the next number of counter usr_id.
INSERT INTO rdt_var_lkp VALUES ('dcsrdt', 'ABOUT', 'usr_id', 'list rf items', 'prtnum', 'lblItem', 'prt_client_id', 'lblClient');
INSERT INTO les_var_config (appl_id, frm_id, var_nam, fld_typ, ctrl_prop) VALUES
  ('dcsrdt', 'ABOUT', 'usr_id', 'DISPLAY_ITEM', 'LES_CMD=DSP_ABOUT|lkp_lines_vt220=2');
INSERT INTO les_cmd VALUES ('DSP_ABOUT', '[select ''list rf items'' translateCommand, ''list rf items'' resolveCommand,'
  || ' ''list rf items'' translateBaseCommand, '''' filterCommand, ''wh_id'' warehouseIDAlias, ''usr_id'' prtnumAlias,'
  || ' ''var_nam'' prtClientIDAlias, ''prtnum'' base, ''dsp_prtnum'' display, ''prt_client_id'' coupled]');
INSERT INTO nxt_num VALUES ('usr_id', 0, 'U', 5);

-- texts (MLS ids used by the program); a missing id shows the id itself
INSERT INTO les_mls_cat (mls_id, locale_id, mls_text) VALUES
  ('MAIN', 'US_ENGLISH', 'Main Menu'),
  ('TOOLS', 'US_ENGLISH', 'Tools'),
  ('errInvalidTerminalId', 'US_ENGLISH', 'Invalid terminal ID'),
  ('hlpPressEnter', 'US_ENGLISH', 'Press Enter'),
  ('errLoadingMenus', 'US_ENGLISH', 'Error loading menus'),
  ('stsLoadingMenus', 'US_ENGLISH', 'Loading menus...'),
  ('stsLoadingPoliciesWait', 'US_ENGLISH', 'Loading policies, please wait...'),
  ('stsRecoveryMode', 'US_ENGLISH', 'Recovery mode'),
  ('stsProcessing', 'US_ENGLISH', 'Processing...'),
  ('lblPrevious', 'US_ENGLISH', 'Previous'),
  ('lblNext', 'US_ENGLISH', 'Next'),
  ('lblEnterOption', 'US_ENGLISH', 'Option'),
  ('lblItem', 'US_ENGLISH', 'Item'),
  ('lblClient', 'US_ENGLISH', 'Client'),
  ('lblUser', 'US_ENGLISH', 'User ID'),
  ('lblPassword', 'US_ENGLISH', 'Password'),
  ('lblTerminalId', 'US_ENGLISH', 'Terminal ID:'),
  ('lblUsrId', 'US_ENGLISH', 'User ID:'),
  ('lblUsrPswd', 'US_ENGLISH', 'Password:'),
  ('lblNewPswd', 'US_ENGLISH', 'New Pswd:'),
  ('lblCnfPswd', 'US_ENGLISH', 'Confirm:'),
  ('lblFrmId', 'US_ENGLISH', 'Form:'),
  ('lblVarNam', 'US_ENGLISH', 'Variable:'),
  ('ttlLogin', 'US_ENGLISH', 'Login'),
  ('ttlAbout', 'US_ENGLISH', 'About'),
  ('ttlAuthenticate', 'US_ENGLISH', 'Authenticate'),
  ('hlpLogin', 'US_ENGLISH', 'Enter user ID and password'),
  ('hlpAuthenticate', 'US_ENGLISH', 'Enter your password again'),
  ('hlpAbout', 'US_ENGLISH', 'Session information'),
  ('hlpTermId', 'US_ENGLISH', 'Enter the terminal ID'),
  ('hlpUndirMenu', 'US_ENGLISH', 'Enter an option number'),
  ('hlpLookup', 'US_ENGLISH', 'Select an entry'),
  ('hlpItemSelection', 'US_ENGLISH', 'Select an item'),
  ('hlpFormVariables', 'US_ENGLISH', 'Fields of the form'),
  ('hlpErrorLogout', 'US_ENGLISH', 'Press Enter to log out'),
  ('errLoginFailed', 'US_ENGLISH', 'Login failed'),
  ('errAuthenticate', 'US_ENGLISH', 'Authentication failed'),
  ('errPswdExpired', 'US_ENGLISH', 'Password expired'),
  ('errPswdMismatch', 'US_ENGLISH', 'Passwords differ'),
  ('errPswdChange', 'US_ENGLISH', 'Password not changed'),
  ('wrnPswdExpire', 'US_ENGLISH', 'Password expires soon'),
  ('lblFkeyBack', 'US_ENGLISH', 'Back'),
  ('lblFkeyLook', 'US_ENGLISH', 'Lookup'),
  ('lblFkeyNextNum', 'US_ENGLISH', 'Next Number'),
  ('lblFkeyHelp', 'US_ENGLISH', 'Help'),
  ('lblFkeyQuit', 'US_ENGLISH', 'Quit'),
  ('lblFkeyNext', 'US_ENGLISH', 'Next'),
  ('lblFkeyRefresh', 'US_ENGLISH', 'Refresh'),
  ('lblFkeyShowKeys', 'US_ENGLISH', 'Show Keys'),
  ('lblFkeyTool', 'US_ENGLISH', 'Tools'),
  ('lblFkeyAbout', 'US_ENGLISH', 'About'),
  ('lblFkeyCaption', 'US_ENGLISH', 'Caption'),
  ('lblFkeyClrfld', 'US_ENGLISH', 'Clear Field'),
  ('lblTranslateCode', 'US_ENGLISH', 'Translate Code'),
  ('lblModeGKeys', 'US_ENGLISH', 'Keys:'),
  ('lblModeSKeys', 'US_ENGLISH', 'Shift keys:'),
  ('lblModeAKeys', 'US_ENGLISH', 'Alt keys:'),
  ('lblModeFKeys', 'US_ENGLISH', 'Function keys:'),
  ('errInvalidOption', 'US_ENGLISH', 'Invalid option'),
  ('errLookupNotFound', 'US_ENGLISH', 'No matching entries'),
  ('errVarValidate', 'US_ENGLISH', 'Invalid value'),
  ('errInvalidMessage', 'US_ENGLISH', 'Invalid message'),
  ('errInvalidMocaExParam', 'US_ENGLISH', 'Unknown server error'),
  ('ttlLookup', 'US_ENGLISH', 'Lookup'),
  ('ttlItemSelection', 'US_ENGLISH', 'Item Selection'),
  ('ttlFormVariables', 'US_ENGLISH', 'Form Variables'),
  ('ttlErrorLogout', 'US_ENGLISH', 'Error'),
  ('RDT_INV_RESP', 'US_ENGLISH', 'Invalid response'),
  ('RDT_NUMERICREQ', 'US_ENGLISH', 'Numeric entry required'),
  ('RDT_ENTREQ', 'US_ENGLISH', 'Entry required'),
  ('RDT_YNREQUIRED', 'US_ENGLISH', 'Y or N required'),
  ('RDT_FIRST_INPUT_FIELD', 'US_ENGLISH', 'First input field'),
  ('RDT_LAST_INPUT_FIELD', 'US_ENGLISH', 'Last input field'),
  ('RDT_INVALID_FLDID', 'US_ENGLISH', 'Invalid field');

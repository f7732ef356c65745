/*
 * Represents one terminal screen: a container of segments and widgets that paints itself, owns a
 * set of built-in function-key commands and runs the blocking interaction loop for that screen.
 * interact() loads the form's configuration once, waits until the form is topmost in the input
 * reader's queue, then repeats entry validation, focus placement, field interaction and exit
 * validation until the form is marked complete. Navigation between forms travels as
 * XFormAlreadyOnStack exceptions, which interact maps through determineNextAction and
 * formAlreadyOnStackExceptionAction. getKeyEvent polls the session key queue in one-second slices
 * and runs playback, RF messages and timers between polls. displayMessageInternal wraps messages
 * into lstMsg, which displayMessageLine paints at the bottom and refresh() repaints.
 */
package com.belberen.mtf.terminal.presentation;

import com.belberen.mad.client.MadMetrics;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.behavior.play.PlayEvent;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.contract.terminal.event.FormEvent;
import com.belberen.mtf.daemon.ADaemonBootstrapper;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.entities.CDynVarConfig;
import com.belberen.mtf.entities.CMcsFormConfig;
import com.belberen.mtf.entities.CRFMessage;
import com.belberen.mtf.entities.CVarConfig;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.exceptions.XRuntimeException;
import com.belberen.mtf.exceptions.XTranslationConfig;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CDisplayItem;
import com.belberen.mtf.foundation.presentation.CTimerActionDelegate;
import com.belberen.mtf.foundation.presentation.CTranslationProvider;
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.CWidgetActionPerformedDelegate;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDataWidget;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.ITranslation;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.terminal.connection.CMtfTerminalConnection;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;
import com.belberen.mtf.terminal.sessions.CTerminalSession;
import com.belberen.mtf.terminal.sessions.ITerminalSession;
import com.belberen.mtf.terminal.util.CTerminalInputReader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The form is the root container of its widget tree: it is built with no parent container, sits at
 * row 0, column 0, and reports itself as its own input form. Segments are added as children
 * through createSegment, and the title text is its first child.
 */
public class CForm extends AContainer implements IForm
{
    /**
     * Only stored through the package-private setPriority and returned by getPriority; nothing in
     * this class branches on the value.
     */
    public static enum EFormPriority
    {
        NORMAL, HIGH
    }
    
    /**
     * Holds the form's timer actions. getKeyEvent calls checkTimer on every poll slice and updates
     * activity times after each real key; formAlreadyOnStackExceptionAction updates activity times
     * and resumes all timers whenever an unwind reaches this form.
     */
    protected CTimerActionDelegate timerDelegate;
    /**
     * Set in the constructor only when the widget resource 'autoAccept' equals exactly "true"; a
     * missing resource leaves it false. It can also be changed through setAutoAccept.
     */
    private boolean fAutoAccept;
    /**
     * Enabled the same way from the 'autoLayout' resource; when true, interact sorts the widgets
     * on the form once, during the first load.
     */
    private boolean fAutoLayout;
    /**
     * Cleared at the top of every interact call and set again once the form has been pushed onto
     * the input queue and become topmost. getKeyEvent replays playback events only while this is
     * true and the interaction is not yet complete.
     */
    private boolean fInteractionStarted;
    /**
     * Cleared while the form loads, validates entry or handles a denied exit, and set just before
     * field interaction starts and whenever an unwind passes through or finishes at this form.
     */
    private boolean popEnabled;
    /**
     * One-shot guard: configuration caching, tab ordering and auto layout run only on the first
     * interact call for this instance, even when the form is interacted with again after an
     * unwind.
     */
    private boolean fFormAlreadyLoaded;
    /**
     * True while processRFMessages runs. Showing an RF message waits for a key through
     * getKeyEvent, whose poll loop would otherwise call processRFMessages again from inside
     * itself.
     */
    private boolean isRfMessagingInProgress;
    /**
     * Toggled by the translate-code command; interact resets it to true whenever the form is
     * initialized or reinitialized.
     */
    private boolean fShowTranslation;
    
    /**
     * Null until performMcsCaching succeeds. The apply methods and executeDynVarConfig dereference
     * it, so they must run after caching.
     */
    private CMcsFormConfig mcsFormConfig;

    /**
     * How this form was reached; interact passes it to determineNextAction as the in-flow when a
     * navigation exception arrives.
     */
    private MtfConstants.EFlow inFlow;
    /**
     * Stored and returned through the accessors only.
     */
    private MtfConstants.EFlow outFlow;
    
    /**
     * Sized rows = display height by columns = display width when the form is built, and filled
     * with spaces. getFormScreenShotCapture() returns this same array, so callers share its live
     * contents.
     */
    private char[][] screenCaptureMatrix;

    /**
     * Upper bound, in milliseconds, on each poll of the session key queue. getKeyEvent also counts
     * elapsed time in units of this value when deciding when to process RF messages.
     */
    private static final long CMSECS_KEYINPUT_WAIT_TIMEOUT = 1000;

    /**
     * Created in the constructor from the form's 'title' resource, or from a single space when
     * that resource is missing, so it is set on every constructed form.
     */
    private CTitleText txtTitle;
    private String strHelpText;
    /**
     * Volatile so that a value written through setInteractionComplete is seen by the interact and
     * getKeyEvent loops that test it.
     */
    private volatile boolean fInteractionComplete;
    /**
     * Result reported by interact. Entry and exit validators overwrite it, and
     * setInteractionComplete sets it together with the completion flag.
     */
    private volatile boolean fFormResult;

    private EFormPriority eFormPriority = EFormPriority.NORMAL;

    /**
     * Captured when an unwind redoes field entry, so focus can be put back on the field that had
     * it.
     */
    private IInteractiveWidget lastActiveWidget = null;

    // Lines of the message currently shown at the bottom of the screen
    private ArrayList<String> lstMsg = new ArrayList<String>();

    private static final long serialVersionUID = -3297830155555875717L;
    private static final Logger log = Logger.getLogger(CForm.class);

    /**
     * Commands
     */
    private ICommand                            cmdExitForm;
    /**
     * Each command that the constructor creates is bound to one virtual key and registered on the
     * form; CShowKeysCommand groups them by the modifier mask of those keys.
     */
    private ICommand                            cmdCancel;
    private ICommand                            cmdHelp;
    private ICommand                            cmdLookup;
    private ICommand                            cmdNextNumber;
    private ICommand                            cmdClearField;
    private ICommand                            cmdShowKeys;
    private ICommand                            cmdTools;
    private ICommand                            cmdRefresh;
    private ICommand                            cmdNextKey;
    private ICommand                            cmdCaption;
    private ICommand                            cmdAbout;
    private ICommand                            cmdTranslateCode;

    /**
     * Forms are identified by their unique id in log messages and string concatenation.
     */
    public String toString()
    {
        return getUniqueId();
    }

    /**
     * private static class CAcceptCommand extends ACommand
     * 
     * Implementation of the Accept command.
     */
    private static class CAcceptCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CAcceptCommand.class);
        private static final long   serialVersionUID = -5154502187587494494L;

        /**
         * Mnemonic 'A'; the constructor binds this command to VK_EXIT_FORM and stores it in
         * cmdExitForm.
         */
        public CAcceptCommand()
        {
            super("CMD_ACCEPT", "Accepts the form values", "accept", 'A');
        }

        /**
         * Marks the form complete without changing its result; interact's loop then runs the form
         * exit validators before leaving.
         */
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            log.trace("Executing 'Accept' command on the form...");
            CForm frm = (CForm)_container;
            // Focus is moved off the current field before completion is set, so focus has advanced
            // when the exit validators run.
            frm.setFocusToNextInteractive();
            // fFormResult is passed through unchanged; only the completion flag changes here.
            frm.setInteractionComplete(true, frm.fFormResult);
        }
    }

    /**
     * private static class CCancelCommand extends ACommand
     * 
     * Implementation of the Cancel command.
     */
    private static class CCancelCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CCancelCommand.class);
        private static final long   serialVersionUID = -7142518727358944040L;

        public CCancelCommand()
        {
            super("CMD_CANCEL", "Backup to previous form", "lblFkeyBack", '1');
        }

        /**
         * formBack never returns normally: it throws XFormAlreadyOnStack naming the previous form
         * with BACK flow, which propagates to interact and starts the unwind.
         */
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            log.trace("Executing 'Cancel' command on the form...");
            CForm frm = (CForm)_container;
            frm.formBack();
        }
    }

    /**
     * private static class CHelpCommand extends ACommand
     * 
     * Implementation of the default Help command.
     */
    private static class CHelpCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CHelpCommand.class);
        private static final long   serialVersionUID = 8116032530295940189L;

        public CHelpCommand()
        {
            super("CMD_ASSIST", "Displays form help", "lblFkeyHelp", '0');
        }

        /**
         * displayHelp shows the help text on the message line, and shows nothing when the form has
         * no help text.
         */
        public void execute(IContainer _container)
        {
            log.trace("Executing 'Help' command on the form...");
            CForm frm = (CForm)_container;
            frm.displayHelp();
        }
    }

    /**
     * private static class CLookupCommand extends ACommand
     * 
     * Implementation of the default Mcs Lookup command.
     */
    private static class CLookupCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CLookupCommand.class);
        private static final long   serialVersionUID = 8116032530295940189L;

        public CLookupCommand()
        {
            super("cmdFkeyLook", "Displays lookup form", "lblFkeyLook", '2');
        }
        
        /**
         * Opens a lookup for the focused entry field: reads the lookup definition for that field's
         * identifier on this form, seeds LOOKUP_FORM variables, runs that form, and copies its
         * selection back into the focused field. The container may be the form or one of its
         * segments.
         */
        @SuppressWarnings("deprecation")
        public void execute(IContainer _container)    throws    XInvalidState,
                                                                XInvalidRequest, 
                                                                XInvalidArg, 
                                                                XFailedRequest,
                                                                MocaException 
        {
            log.trace("<F2> Executing MCS Lookup functionality on the form...");

            // A segment passes itself here, so its parent container is taken as the form.
            IForm frm = null;
            if (_container instanceof IForm) {
                frm = (IForm)_container;
            } else {
                frm = (IForm)_container.getContainer();
            }
            MocaResults rs = null;
            AFormLogic  frmLookup = null;
            IDisplay display = frm.getDisplay();
            IFrameworkSession sess = display.getSession();
            // Declared outside the try so the item-lines lookup further down can use the same
            // variable name.
            String varName = "";
            
            try {
                // The lowest focused widget is cast to IEntryField; its identifier is the variable
                // name the lookup definition is keyed on.
                varName = ((IEntryField)frm.getLowestFocusedWidget()).getIdentifier();
                // Lookup definitions are selected by variable name, application id and this form's
                // unique id.
                rs = sess.executeCommand("get rdt variable lookup " +
                                         "  where var_nam = '" + varName + "' " + 
                                         "    and appl_id = '" + "dcsrdt" + "'" +
                                         "    and frm_id  = '" + frm.getUniqueId() + "'");
                // The lookup form is created only after the query succeeds, so a missing
                // definition never creates it. It is created with SHOW_FORM flow.
                frmLookup = display.createFormLogic("LOOKUP_FORM", MtfConstants.EFlow.SHOW_FORM);

            } catch (MocaException e) {
                // show message telling that no lookup is available for this variable
                if (e.getErrorCode() != -1403)
                    display.displayMessage(e.getLocalizedMessage());
                // Error code -1403, the code executeDynVarConfig treats as an empty result set,
                // ends the lookup silently; any other session error is shown on the message line
                // first.
                return;
            } catch (ClassNotFoundException e) {
                // Reached when createFormLogic cannot load LOOKUP_FORM; the message is shown and
                // the lookup ends.
                display.displayMessage(e.getLocalizedMessage());
                return;
            } catch (XFormAlreadyOnStack e) {
                // Lookup form is already in form stack (that shouldn't happen!!!)
                return;
            }

            // initialize variables for the lookup
            rs.next();
            // Only the first row of the lookup definition is read. Its command text is passed
            // through preProcessCommandString before it is handed to the lookup form as
            // LOOKUP_FORM.sqlcmd.
            String sqlCommand = frm.preProcessCommandString(rs.getString("lkp_cmd"));
            // Variables named 'LOOKUP_FORM.<name>' are the lookup form's inputs; both input fields
            // start empty on each lookup.
            display.setVariable("LOOKUP_FORM.sqlcmd", sqlCommand);
            display.setVariable("LOOKUP_FORM.inpfld1", "");
            display.setVariable("LOOKUP_FORM.inpfld2", "");
            // Null column values become empty strings, so the lookup form never receives null
            // here.
            display.setVariable("LOOKUP_FORM.colfld1",  rs.isNull("fld_var1")?"":rs.getString("fld_var1"));
            display.setVariable("LOOKUP_FORM.colfld2",  rs.isNull("fld_var2")?"":rs.getString("fld_var2"));
            // Column titles are stored as catalog text; a null or empty name becomes an empty
            // string without a catalog lookup.
            display.setVariable("LOOKUP_FORM.namfld1",  (rs.isNull("fld_nam1") || rs.getString("fld_nam1").isEmpty())?"":sess.getMlsCatalogEntry(rs.getString("fld_nam1")));
            display.setVariable("LOOKUP_FORM.namfld2",  (rs.isNull("fld_nam2") || rs.getString("fld_nam2").isEmpty())?"":sess.getMlsCatalogEntry(rs.getString("fld_nam2")));
            
            // lkpList and defLkpLines stay null and 0 unless the list's item lines are changed,
            // which tells the finally block below whether to restore them.
            ITextSelection lkpList = null;
            int defLkpLines = 0;
            String lkpLines = null;
            
            try {
                // check for custom number of item lines for this lookup
                String ctrlProp = "lkp_lines_" + display.getVariable("global.TERMINAL_TYPE");
                // The property name is 'lkp_lines_' plus the terminal type, lower-cased; terminal
                // type 'VEHICLE' gives 'lkp_lines_vehicle'. A field with no variable configuration
                // throws NullPointerException in this chain, which the catch below treats as no
                // override.
                lkpLines = frm.getMcsFormConfig().getVarConfig(varName).getCtrlPropValue(ctrlProp.toLowerCase());
                // StringUtils.isNumeric accepts digits only, so values such as -1 or 4.5 leave the
                // list's line count unchanged.
                if (lkpLines != null && !lkpLines.isEmpty() && StringUtils.isNumeric(lkpLines)) {
                    lkpList = (ITextSelection)frmLookup.getForm().findWidget("list");
                    if (lkpList != null) {
                        // The list's current line count is saved before it is overridden, so it
                        // can be restored after this run.
                        defLkpLines = lkpList.getItemLines();
                        lkpList.setItemLines(Integer.parseInt(lkpLines));
                    }
                }
            } catch (NullPointerException e) {
                // no configuration for this variable, so just ignore
            } catch (MtfInterruptedException e)
            {
                // Interruption is rethrown before the generic catch, so a stop request is never
                // logged and swallowed as an ordinary error.
                throw e;
            } catch (Exception e) {
                log.error("An unexpected error occurred while attempting to set item lines on the LOOKUP_FORM!", e);
            }
            
            try {
                // Blocks until the lookup form finishes; a navigation exception from inside it
                // ends the lookup quietly.
                frmLookup.run();
            } catch (XFormAlreadyOnStack e) {
                // Quit the lookup
                return;
            } finally {
                // Runs on every exit from the lookup run, including the early return, so an
                // overridden line count does not outlive this lookup.
                if (lkpList != null && defLkpLines > 0) {
                    lkpList.setItemLines(defLkpLines);
                }
            }
            
            
            // The lookup form leaves its selection in LOOKUP_FORM.list; an empty or missing value
            // leaves the entry field untouched.
            String retval = display.getVariable("LOOKUP_FORM.list");
            if (retval  != null && !retval.isEmpty())
                ((IEntryField)frm.getLowestFocusedWidget()).setText(retval);
        }
    }

    
    /**
     * private class CShowKeysCommand extends ACommand
     * 
     * Implementation of the default "Show Available Function Keys" command.
     */
    private class CShowKeysCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CShowKeysCommand.class);
        private static final long   serialVersionUID = 8116032530295940189L;

        public CShowKeysCommand()
        {
            super("cmdFkeyShowkeys", "Displays available function keys", "lblFkeyShowKeys", 'x');
        }


        /**
         * Set at the start of each execute; showKeys and buildMaskMappings read the form through
         * it.
         */
        private IContainer  _container;
        /**
         * Index into _maskLevel of the mode being shown; -1 means no enabled command has a bound
         * virtual key.
         */
        private int         _maskIndex;
        /**
         * Distinct keyboard modifier masks of enabled commands, in ascending order; one screen of
         * keys is shown per entry.
         */
        private int         _maskLevel[];

        
        /**
         * Collects the modifier modes in use and shows the first one; the operator can then page
         * modes with N, quit with Q or run a listed command.
         */
        public void execute(IContainer container) throws XFormAlreadyOnStack
        {
            log.trace("<ESC+F3> Executing 'Show Available Function Keys' functionality on the form...");
            _container = container;
            CForm frm = (CForm)_container;
            buildMaskMappings();
            if (_maskIndex == -1) {
                log.trace(String.format("<SHOW FUNCTION KEYS - EXIT> *** No bound commands found on form %s ***", frm.getIdentifier()));
                return;             // no bound commands on this form
            }
            showKeys();
        }

        
        /**
         * Draws one mode's commands over the bottom of the screen and loops on keys. N shows the
         * next mode by calling itself again, Q repaints the form and returns, a mnemonic of an
         * enabled command in this mode runs it, and any other key beeps and prompts again.
         */
        private void showKeys() throws XFormAlreadyOnStack
        {
            CForm frm = (CForm)_container;
            IFrameworkSession   session = CForm.this.getDisplay().getSession();
            String termType = session.getGlobalVar("TERMINAL_TYPE");
            CDisplay display = (CDisplay)CForm.this.getDisplay();
            ITerminalDriver  tio = ((CDisplay)CForm.this.getDisplay()).getTerminal();
            // Pressing N on the last mode wraps back to the first; for masks [1, 16] the sequence
            // shown is 1, 16, 1, and so on.
            if (_maskIndex >= _maskLevel.length) 
                _maskIndex = 0;         // reset to level 1
            List<ICommand> lstCommands = frm.getCommands(_maskLevel[_maskIndex]);
            // The two placeholder commands are appended so N and Q appear in the listing and in
            // the mnemonic list; their descriptions are catalog entries looked up by command name.
            ICommand nextCmd = new CNextKeyCommand();
            nextCmd.setDescription(session.getMlsCatalogEntry(nextCmd.getName()));    //"Next Valid Key" FAKE COMMAND ON THE FORM!!!
            lstCommands.add(nextCmd);
            ICommand quitCmd = new CQuitKeyCommand();
            quitCmd.setDescription(session.getMlsCatalogEntry(quitCmd.getName()));    //"Quit Showing Keys" FAKE COMMAND ON THE FORM!!!
            lstCommands.add(quitCmd);
            
            // Draw the show keys screen over the lower part of the display.
            int dispWid = display.getWidth();
            // dispWid and dispHgt size the separator line, the two-column layout and the starting
            // row.
            int dispHgt = display.getHeight();
            // Counts the screen rows the listing needs; the layouts below each add to it as they
            // go.
            int nUsedRows = 1;          // starts out with 1 for the header
            boolean fStartNewLine = false;
            try {
                String  fkeyMode = "";
                StringBuilder fkeyOpts = new StringBuilder();
                StringBuilder cmdMnemonics = new StringBuilder();
                // Header label by mask: 1, 16 and 256 are the GOLD, SHIFT and A modes named in
                // getCommand's documentation; any other mask uses the F-keys label.
                switch(_maskLevel[_maskIndex]) {
                    case 1:
                        fkeyMode = session.getMlsCatalogEntry("lblModeGKeys");
                        break;
                    case 16: 
                        fkeyMode = session.getMlsCatalogEntry("lblModeSKeys");
                        break;
                    case 256:
                        fkeyMode = session.getMlsCatalogEntry("lblModeAKeys");
                        break;
                    default:
                        fkeyMode = session.getMlsCatalogEntry("lblModeFKeys");
                        break;
                }
                // Vehicle terminals get two entries per row, each left entry padded to half the
                // width, and the header takes the left half of the first row. Other terminals list
                // the header and then one entry per row.
                if(termType.equals("vehicle"))
                    fkeyOpts.append(StringUtils.rightPad(fkeyMode,(int)(dispWid/2)," "));
                else 
                    {
                        fkeyOpts.append(fkeyMode);
                        fkeyOpts.append("\n");
                    }
                
                cmdMnemonics.append("(");
                // Disabled commands are left out of both the listing and the mnemonic list.
                for (ICommand cmd : lstCommands) {
                    if (!cmd.isEnabled()) 
                        continue;                   // don't allow disabled commands!                
                    cmdMnemonics.append(cmd.getMnemonic());   // store all mnemonics
                    String cmdDisplay = String.format("%s-%s", cmd.getMnemonic(), cmd.getDescription());
                    // One row per command on non-vehicle terminals; e.g. three commands plus N and
                    // Q give 1 header + 5 entries + 1 separator + 1 mnemonic row = 8 rows.
                    if (!termType.equals("vehicle") )
                    {
                        fkeyOpts.append(cmdDisplay);
                        fkeyOpts.append("\n");
                        fStartNewLine = true;
                        nUsedRows++;
                    }
                    else
                    {
                        if (termType.equals("vehicle") )
                        {
                            // Entries alternate halves: a padded left entry starts a new row and
                            // is counted, a right entry ends the row with a newline. Because the
                            // header fills the first left half, the first entry goes on the right;
                            // e.g. three entries give rows 'header | e1' and 'e2 | e3', then the
                            // mnemonics on a fresh row.
                            if(fStartNewLine)
                            {
                                fkeyOpts.append(StringUtils.rightPad(cmdDisplay,(int)(dispWid/2)," "));
                                fStartNewLine = false;
                                nUsedRows++;
                            }
                            else
                            {
                                fkeyOpts.append(cmdDisplay);
                                fkeyOpts.append("\n");
                                fStartNewLine = true;
                            }
                        }
                    }
                }

                StringBuilder msgLine = new StringBuilder();
                // The separator spans the full width and is inserted before the header, so it
                // becomes the first drawn row.
                for (int i = 0; i < dispWid; i++)
                    msgLine.append("_");
                msgLine.append("\n");
                fkeyOpts.insert(0, msgLine.toString());
                nUsedRows++;        // add one for the horizontal line
                cmdMnemonics.append(")");
                fkeyOpts.append(cmdMnemonics.toString());
                // fStartNewLine is true when the last entry ended its row, so the mnemonic list
                // starts a row of its own and must be counted.
                if (fStartNewLine)
                    nUsedRows++;        // add an additional row if we skipped to a new row
                // Places the block so its last row lands on row dispHgt; e.g. height 16 with 8
                // used rows starts at row 9 and ends at row 16. A listing taller than the screen
                // is clamped to start at row 0.
                int cursorRow = dispHgt - nUsedRows + 1; // add 1 row because of separator line
                if (cursorRow < 0)
                    cursorRow = 0;

                IVirtualKey vk = null;
                // The listing is repainted on every pass because the invalid-response prompt below
                // overwrites the bottom lines.
                while (true)
                {
                    tio.setCursor(cursorRow, 0);
                    tio.eraseToEndOfScreen();
                    tio.flush();
                    tio.write(fkeyOpts.toString());
                    
                    // getKeyEvent upper-cases letters, so typing n or q also matches N and Q.
                    CKeyEvent evtKey = getKeyEvent();
                    int nKeyInput = evtKey.getKey();
                    vk = evtKey.getPhysicalVirtualKey();
                    if (vk != null) {
                        // Timeout keys only redraw the listing.
                        if (vk.getVirtualKeyId().equals("VKID_TIMEOUT")) 
                            continue;
                    }
                    
                    // Before moving on, the form is repainted to erase this listing; each N press
                    // nests one more showKeys call until Q, a command or an error returns.
                    if (nKeyInput == 'N') 
                    {
                        _maskIndex++;
                        // Force a refresh so the form is repainted before the next level is shown
                        frm.setRefreshRequired(true);
                        frm.refresh();
                        showKeys();         // recursive call to show next level
                        return;
                    }
                    if (nKeyInput == 'Q') 
                    {
                        // Force a refresh so the form is repainted
                        frm.setRefreshRequired(true);
                        frm.refresh();
                        return;             // quit the show keys mode
                    }
                    String strResp = Character.toString((char)nKeyInput).toUpperCase();
                    // getCommand matches the upper-cased key against the mnemonic of a command
                    // whose first bound key has this mode's mask; the enabled check follows here.
                    ICommand cmdResp = CForm.this.getCommand(_container, strResp, _maskLevel[_maskIndex]);
                    if ((cmdResp != null) && cmdResp.isEnabled()) 
                    {
                        // The command runs against the form; a navigation exception it throws
                        // passes through the catch below unchanged.
                        cmdResp.execute(_container);
                        // Force a refresh so the form is repainted
                        frm.setRefreshRequired(true);
                        frm.refresh();
                        return;
                    }
                    // Unknown keys beep and wait for acknowledgement of the invalid-response
                    // message, then the loop repaints the listing.
                    CForm.this.getDisplay().beep();
                    CForm.this.promptMessageAnyKey("RDT_INV_RESP");
                }
            } catch (MtfInterruptedException e)
            {
                throw e;
            } catch (Exception e) {
            	// if this is result of XFormAlreadyOnStack exception - throw it farther
            	if (e instanceof XFormAlreadyOnStack) throw (XFormAlreadyOnStack)e;
            	// Any other failure is logged and show-keys mode ends without repainting the form.
            	log.error("<ESC+F3> *** Unexpected error has occurred while executing 'show available function keys' functionality on the form. ***", e);
            }
        }

        
        /**
         * Gathers each distinct getStateModifierMask value over all virtual keys of enabled
         * commands, then sorts them; e.g. masks 16, 1, 16 give _maskLevel [1, 16] and _maskIndex
         * 0.
         */
        private void buildMaskMappings()
        {
            _maskIndex = -1;
            ArrayList<Integer> usedMasks = new ArrayList<Integer>();
            CForm frm = (CForm)_container;
            List<ICommand> cmdList = frm.getCommands();
            for (ICommand cmd : cmdList) {
                if (!cmd.isEnabled())
                    continue;
                for (IVirtualKey vk : cmd.getVirtualKeys()) {
                    Integer mask = vk.getStateModifierMask();
                    if (!usedMasks.contains(mask))
                        usedMasks.add(mask);
                }

            }
            if (!usedMasks.isEmpty()) {
                int index = 0;
                _maskLevel = new int[usedMasks.size()];
                for (Integer key : usedMasks)
                    _maskLevel[index++] = key.intValue();
                Arrays.sort(_maskLevel);
                _maskIndex = 0;
            }
        }
    }

    
    /**
     * private class CNextNumCommand extends ACommand
     * 
     * Implementation of the default "Generate Next number" command.
     */
    private class CNextNumCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CNextNumCommand.class);
        private static final long   serialVersionUID = 8116032530295940189L;

        public CNextNumCommand()
        {
            super("cmdFkeyNextnum", "Generates Next Number", "lblFkeyNextNum", '3');
        }

        /**
         * Runs a 'generate next number' session command with the focused field's identifier as the
         * number code, and writes the returned number into that field.
         */
        public void execute(IContainer _container)
        {
            log.trace("Executing 'Generate Next Number' functionality.");
            CForm frm = (CForm)_container;
            try {
                String retVal = null;
                MocaResults rs = null;
                IFrameworkSession session = CForm.this.getDisplay().getSession();
                IEntryField field = (IEntryField)frm.getLowestFocusedWidget();
                String strFieldTxt = field.getIdentifier();
                rs = session.executeCommand("generate next number where numcod = '" + strFieldTxt + "'");
                // Only the first row's nxtnum column is read; a null or empty value leaves the
                // field as it was.
                if (rs != null) {
                    rs.next();
                    retVal = rs.getString("nxtnum");
                    if (retVal != null && !retVal.isEmpty())
                        field.setText(retVal);
                }
            } catch (MocaException e) {
                // Error -1403 ends the command silently; other session errors are logged and shown
                // with an acknowledgement prompt.
                if (e.getErrorCode() != -1403) {
                    log.error("Failed to generate next number", e);
                    frm.displayErrorMessage(e);
                }
            }
            
        }
    }

    
    /**
     * private class CClearFieldCommand extends ACommand
     * 
     * Implementation of the default "Clear Input Field" command.
     */
    private class CClearFieldCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CClearFieldCommand.class);
        private static final long   serialVersionUID = 8116032530295940189L;

        public CClearFieldCommand()
        {
            super("cmdFkeyClrfld", "Clear Input Field", "lblFkeyClrfld", '7');
        }

        /**
         * Clears whichever widget is lowest in the focus chain; with no focused widget nothing
         * happens.
         */
        public void execute(IContainer container)
        {
            log.trace("Executing 'Clear Field' functionality.");
            CForm frm = (CForm)container;
            IEntryField field = (IEntryField)frm.getLowestFocusedWidget();
            if (field != null)
                field.clear();
        }
    }

    
    /**
     * private static class CToolsCommand extends ACommand
     * 
     * Implementation of the default MCS Tools command.
     */
    private static class CToolsCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CToolsCommand.class);
        private static final long   serialVersionUID = 8116032530295940189L;

        public CToolsCommand()
        {
            super("cmdFkeyTool", "Displays Tools Menu", "lblFkeyTool", '7');
        }
        
        /**
         * Opens TOOLS_MENU unless it is already on the display's form stack, so pressing the tools
         * key inside the menu does not nest another copy.
         */
        public void execute(IContainer _container)    throws NullPointerException,
                                      ClassNotFoundException,
                                      XFormAlreadyOnStack,
                                      XInvalidState,
                                      XInvalidRequest,
                                      XInvalidArg,
                                      XFailedRequest,
                                      MocaException {
            if (_container.getDisplay().getFormOnStack("TOOLS_MENU") != null)
                log.trace("Already executing over Tools Menu...");
            else {
                log.trace("Starting the Tools Menu...");
                CForm frm = (CForm)_container;
                AFormLogic frmTools = frm.getDisplay().createFormLogic("TOOLS_MENU");
                // Blocks until the tools menu form finishes.
                frmTools.run();        // run tools menu
            }
         }
    }

    
    /**
     * private static class CRefreshCommand extends ACommand
     * 
     * Implementation of the default Refresh command.
     */
    private static class CRefreshCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CRefreshCommand.class);
        private static final long   serialVersionUID = 8116032530295940189L;

        public CRefreshCommand()
        {
            super("cmdFkeyRefresh", "Refreshes the form", "lblFkeyRefresh", '9');
        }

        /**
         * refresh() draws only when isRefreshRequired() is true for this form; this command does
         * not set that flag itself.
         */
        public void execute(IContainer _container)
        {
            log.trace("Executing 'Refresh' command on the form...");
            CForm frm = (CForm)_container;
            frm.refresh();
        }
    }

    
    /**
     * private class CNextKeyCommand extends ACommand
     * 
     * Placeholder command listed on the show keys screen to move to the
     * next key mode.
     */
    private class CNextKeyCommand extends ACommand
    {
        private static final long   serialVersionUID = 8116032530295940189L;

        public CNextKeyCommand()
        {
            super("cmdFkeyNextkey", "Generates Next Key", "lblFkeyNext", 'N');
        }

        /**
         * Never reached from showKeys: it handles 'N' itself before any command lookup, so this
         * instance only supplies the listed text and mnemonic.
         */
        public void execute(IContainer _container)
        {
        }
    }


    /**
     * private class CQuitKeyCommand extends ACommand
     * 
     * Placeholder command listed on the show keys screen to leave the
     * show keys mode.
     */
    private class CQuitKeyCommand extends ACommand
    {
        private static final long   serialVersionUID = 8116032530295940189L;

        public CQuitKeyCommand()
        {
            super("cmdFkeyQuitkey", "Generates Quit Key", "lblFkeyQuit", 'Q');
        }

        /**
         * Like CNextKeyCommand it does nothing; showKeys reacts to 'Q' before looking up commands.
         */
        public void execute(IContainer container)
        {
            
        }
    }

    
    /**
     * private static class CCaptionCommand extends ACommand
     * 
     * Implementation of the default "Caption" command.
     */
    private static class CCaptionCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CCaptionCommand.class);
        private static final long serialVersionUID = 8116032530295940189L;

        public CCaptionCommand()
        {
            super("cmdFkeyCaption", "Generates 'Caption' Command", "lblFkeyCaption", '3');
        }

        /**
         * Repaints through refresh(), subject to the same isRefreshRequired() check as the refresh
         * command.
         */
        public void execute(IContainer _container)
        {
            log.trace("Executing 'Caption' command on the form...");
            CForm frm = (CForm)_container;
            frm.refresh();
        }
    }

    
    /**
     * private static class CAboutCommand extends ACommand
     * 
     * Implementation of the default "About" command.
     */
    private static class CAboutCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CAboutCommand.class);
        private static final long   serialVersionUID = 8116032530295940189L;

        public CAboutCommand()
        {
            super("cmdFkeyAbout", "Generates 'About' Screen", "lblFkeyAbout", '0');
        }
        
        /**
         * Builds the ABOUT form, makes its usr_id field focused, enabled and visible, fills frm_id
         * with this form's identifier and var_nam with the focused field's id, then runs it until
         * it finishes.
         */
        public void execute(IContainer _container)    throws NullPointerException,
                                      ClassNotFoundException,
                                      XFormAlreadyOnStack,
                                      XInvalidArg,
                                      XMissingObject,
                                      XInvalidState,
                                      XInvalidRequest,
                                      XFailedRequest,
                                      MocaException {
            log.trace("Executing 'About' command on the form...");
            CForm frm = (CForm)_container;
            AFormLogic frmAbout = frm.getDisplay().createFormLogic("ABOUT");
            IWidget widget = frmAbout.getForm().findWidget("usr_id");
            // Without usr_id the ABOUT form still runs, only without the preset focus and field
            // values.
            if (widget == null) {
                log.error("<NO WIDGET FOUND> *** Could not find entry field 'usr_id' on 'ABOUT' form to make it visible and to set the focus on it. This may cause the problems in the CForm.interact() loop. ***"); 
            } else {
                widget.setFocus();
                widget.setEnabled(true);
                widget.setVisible(true);
                
                try {
                    IEntryField efFormId = (IEntryField)frmAbout.getForm().findWidget("frm_id");
                    if(efFormId!=null) {
                        efFormId.setText(frm.getIdentifier());
                    }
                    IEntryField efVarName = (IEntryField)frmAbout.getForm().findWidget("var_nam");
                    if(efVarName!=null) {
                        // The widget with focus on the form is cast to a segment; that segment's
                        // own focused widget supplies the id shown as var_nam.
                        IFormSegment segment = (IFormSegment)frm.getWidgetWithFocus();
                        if(segment!=null) {
                            IWidget field = segment.getWidgetWithFocus();
                            if(field!=null) {
                                efVarName.setText(field.getUniqueId());
                            }
                        }
                    } 
                } catch (MtfInterruptedException e)
                {
                    throw e;
                } catch (Exception e) {
                    // Failures while filling frm_id or var_nam are logged and the ABOUT form still
                    // runs.
                    log.error("Could not set variables on ABOUT form.", e);
                }
                
            }
            frmAbout.run();        // run about menu
        }    
    }
    
    
    /**
     * private class CTranslateCodeCommand extends ACommand
     * 
     * Implementation of the default "Translate Code" command.
     */
    private class CTranslateCodeCommand extends ACommand
    {
    	private final Logger log = Logger.getLogger(CTranslateCodeCommand.class);
        private static final long   serialVersionUID = 8116032530295940189L;

        public CTranslateCodeCommand()
        {
            super("cmdTranslateCode", "Translate Code", "lblTranslateCode", 'T');
        }
        
        /**
         * Flips the form's translation flag and the display value of every entry field and text
         * selection one level inside the form's containers, then forces a repaint. Widgets placed
         * directly on the form are not toggled.
         */
        public void execute(IContainer _container)
        {
            if (_container instanceof CForm) {
                // toggle the value translation
                CForm curFrm = (CForm)_container;
                curFrm.toggleDisplayValue();
                log.trace(curFrm.getIdentifier() + " - display translation is:  " + 
                                           (curFrm.isTranslationDisplayed() ? "ON" : "OFF"));
            }
            // 1. toggle value display for all the widgets that have translation
            Iterator<IWidget> i = CForm.this.getLstOfWidgets().iterator();
            // Iterates the outer form's widgets (CForm.this), not the container passed in.
            while(i.hasNext())
            {
                IWidget curWidget = i.next();
                if(curWidget instanceof AContainer)
                {
                    List<IWidget> lstSegmentContents = ((AContainer)curWidget).getLstOfWidgets();
                    Iterator<IWidget> iwidget = lstSegmentContents.iterator();
                    while(iwidget.hasNext())
                    {
                        AWidget widget = (AWidget)iwidget.next();
                        if(widget instanceof CEntryField)
                        {
                            CEntryField field = (CEntryField)widget;
                            field.toggleDisplayValue();
                        } else {
                            if(widget instanceof CTextSelection)
                            {
                                CTextSelection field = (CTextSelection)widget;
                                field.toggleDisplayValue();
                            }
                        }
                    }
                }
            }
            // 2. now set form to be refreshed and call refresh() method.
            CForm.this.setRefreshRequired(true);
            // setRefreshRequired(true) above makes this refresh repaint even when nothing else
            // marked the form stale.
            CForm.this.refresh();
        }
    }
    
    
    public boolean getFormResult()
    {
        return fFormResult;
    }

    public String getHelp()
    {
        return strHelpText;
    }

    public void setHelp(String _strHelpText)
    {
        strHelpText = _strHelpText;
    }

    /**
     * public String getTitle()
     * 
     * Retrieve the forms title.
     */
    public String getTitle()
    {
        // Returns null only when no title widget exists; the constructor creates one on every
        // form.
        if (txtTitle != null)
            return txtTitle.getText();
        else
            return null;
    }

    /**
     * Set the forms title.
     */
    public void setTitle(String _strTitle)
    {
        // A null title is rejected with XInvalidArg; a single space gives a blank title, as the
        // constructor uses.
        if (_strTitle == null)
            throw new XInvalidArg("Form title may not be null");
        if (txtTitle != null)
            txtTitle.setText(_strTitle);
    }

    /**
     * Display a message on the message line.
     * If the message is too long, the text will wrap on the message line.
     * 
     * @param _strMessageId Message ID or plain message text.
     */
    public void displayMessage(String _strMessageId)    {
        // No options: the text is looked up in the catalog, painted without a separator line, and
        // the call returns without waiting for a key.
        displayMessageInternal(_strMessageId, null);
    }
    
    
    /**
     * Display the session's last MOCA error message.
     */
    public void displayErrorMessage() {
        // Shows the session's last stored session exception, or a catalog error text when none is
        // stored.
        displayErrorMessage(getDisplay().getSession().getGlobalMocaException());
    }

    /**
     * Exception text is shown as is, without catalog lookup, and the operator must press a key
     * before the call returns.
     */
    public void displayErrorMessage(MocaException _mocaEx) {
        if (_mocaEx == null) {
            String errMsg = getDisplay().getSession().getMlsCatalogEntry("errInvalidMocaExParam");
            log.error(errMsg);
            this.displayMessageInternal(errMsg, ".", Boolean.FALSE);
        } else {
            this.displayMessageInternal(_mocaEx.getLocalizedMessage(), ".", Boolean.FALSE);
        }
    }

    
    /**
     * Display a message on the message line and prompt 
     * user to press any key.
     * If the message is too long, the text will wrap on the message line.
     * 
     * @param _strMessageId Message ID or plain message text.
     */
    public void promptMessageAnyKey(String _strMessageId)
    {
        // The '.' option adds the press-Enter hint; any key then ends the wait and the response is
        // discarded.
        displayMessageInternal(_strMessageId, ".");
    }

    
    /**
     * Display a message on the message line and prompt "YES or NO" response from user.
     * If the message is too long, the text will wrap on the message line.
     * @param _strMessageId Message ID or plain message text.
     * @return int 0 = NO, 1 = YES response from user.
     */
    public int promptMessageYN(String _strMessageId)
    {
        // Build a "Y|N" response pattern from the session's yes/no response characters,
        // store the response in the promptresult global variable and compare it with the yes character.
        
        String yesRespChar = getDisplay().getVariable("global.Y_RESP_CHAR");
        // The yes and no characters come from global display variables and are joined into a
        // 'Y|N'-style option string. That string is the catalog key for the displayed choices and,
        // after catalog lookup, the regular expression of accepted keys.
        String noRespChar = getDisplay().getVariable("global.N_RESP_CHAR");
        
        // check special characters and compensate with the backslash
        // For example: when there is a "*" should be changed to ...|\*|...

        if (CMtfUtil.isMetaCharacter(yesRespChar.charAt(0)))
            yesRespChar = "\\" + yesRespChar;
        // A first character that is a regex metacharacter is escaped; e.g. a yes character *
        // becomes \* so the alternation \*|N matches a literal star.
        if (CMtfUtil.isMetaCharacter(noRespChar.charAt(0)))
            noRespChar = "\\" + noRespChar;

        String msg = yesRespChar + "|" + noRespChar;
        // displayMessageInternal returns the untranslated option character at the position where
        // the typed key matched, or an empty string.
        String resp = displayMessageInternal(_strMessageId, msg);
        
        // The raw response is stored in the promptresult global before any escaping.
        getDisplay().getSession().setGlobalVar("promptresult", resp);
        // An empty response, which displayMessageInternal returns after an error, counts as NO.
        if (resp == null || resp.equals(""))
            return 0;
        else {
            // The response is escaped the same way as yesRespChar, so a metacharacter yes answer
            // still compares equal.
            if (CMtfUtil.isMetaCharacter(resp.charAt(0)))
                resp = "\\" + resp;
            return resp.equals(yesRespChar) ? 1 : 0; 
        }
    }

    /**
     * Display a message on the message line and prompt "YES or NO" response from user.
     * If the message is too long, the text will wrap on the message line.
     * It also allows for replacement of placeholder parameters in the message
     * @param _strMessageId Message ID or plain message text.
     * @param _parmList of place holder replacement values for the placeholders in the messages
     * @return int 0 = NO, 1 = YES response from user.
     */
    public int promptMessageYNWParms(String _strMessageId, String _parmList)
    {
      // Same yes/no handling as promptMessageYN, except that the message placeholders are filled
      // first.
      String yesRespChar = getDisplay().getVariable("global.Y_RESP_CHAR");
      String noRespChar = getDisplay().getVariable("global.N_RESP_CHAR");

      if (CMtfUtil.isMetaCharacter(yesRespChar.charAt(0)))
          yesRespChar = "\\" + yesRespChar;
      if (CMtfUtil.isMetaCharacter(noRespChar.charAt(0)))
          noRespChar = "\\" + noRespChar;

      String msg = yesRespChar + "|" + noRespChar;
      
      
      // The message is looked up in the catalog and its ^name^ placeholders filled from _parmList
      // before display.
      String _MsgOverload = getMessageInternal(_strMessageId, "!"+_parmList,true);
 
      // The already-filled text goes through displayMessageInternal's default path, which passes
      // it through the catalog lookup again.
      String resp = displayMessageInternal(_MsgOverload, msg);

      getDisplay().getSession().setGlobalVar("promptresult", resp);
      if (resp == null || resp.equals(""))
          return 0;
      else {
          if (CMtfUtil.isMetaCharacter(resp.charAt(0)))
              resp = "\\" + resp;
          return resp.equals(yesRespChar) ? 1 : 0; 
      }
  }

    /**
     * Display a message on the message line and prompt for response from user.
     * If the message is too long, the text will wrap on the message line.
     * 
     * @param _strMessageId Message ID or plain message text.
     * @param _options : if "!" is the first element in the string than 
     * parms to be replaced in the message text are the value of the string after the ! sign
     * if this is not the case then the parm is the gk text key matching the valid response to the text
     
     * @return The response from user.
     */
    public String promptMessage(String _strMessageId, String _options)
    {
        // Any option string other than '.' or a '!' list is treated as a choice prompt; the
        // returned character is also stored in promptresult.
        String resp = displayMessageInternal(_strMessageId, _options);
        getDisplay().getSession().setGlobalVar("promptresult", resp);
        return resp;
    }

    /**
     * Display a message on the message line after replacing placeholders
     * If the message is too long, the text will wrap on the message line.
     * 
     * @param _strMessageId Message ID or plain message text.
     * @param _parmList "|" separated name=value replacements for the ^name^ placeholders
     */
    public void promptMessageWParms(String _strMessageId, String _parmList)    {
        // The '!' prefix selects placeholder replacement; after display the call waits for any
        // key.
        displayMessageInternal(_strMessageId, "!" + _parmList);
    }
    /**
     * Clear any message that is displayed on the message line and re-send message
     * waiting to be shown to operator.
     */
    public void resetMessageLine()
    {
        // Called by getKeyEvent after every real key, so a shown message disappears on the next
        // keystroke. Nothing is repainted when no message is held.
        if (lstMsg.isEmpty())       // nothing to paint - empty list!
            return;
        // The list is emptied before the forced repaint, since refresh() paints lstMsg at the
        // bottom after the widgets.
        clearMessageLineText();
        setRefreshRequired(true);
        refresh();
    }
    
    public void clearMessageLineText()
    {
        if (lstMsg.isEmpty())
            return;                 // don't do anything over empty list!
        // Only the held text is dropped; the terminal keeps showing it until the next repaint.
        lstMsg.clear();
    }
    
    /**
     * Handles queued RF messages for this session, acknowledging each one it processes. Type 0 is
     * acknowledged without display, type 3 is shown and acknowledged, type 2 is shown,
     * acknowledged and shuts the session down, and any other type shows an error and is
     * acknowledged.
     */
    public void processRFMessages()
    {
        final ITerminalSession session = (ITerminalSession)getDisplay().getSession();
        if (session.getMessageQueueSize() == 0) {
            return;         // no messages in the list
        }
        final ITerminalDriver tio = ((CDisplay)getDisplay()).getTerminal();
        // The focused widget is captured before any message overwrites the screen, so the cursor
        // can be put back on it in the finally block.
        AInteractiveWidget widget = (AInteractiveWidget)getLowestFocusedWidget();
        // Queue keys are read once up front; the loop works from that list rather than the live
        // queue.
        final List<String>  messageQueueKeys = session.getMessageQueueKeys(false);

        try {
            // Blocks getKeyEvent from re-entering this method while a shown message waits for a
            // key.
            isRfMessagingInProgress = true;
            final String devCode = session.getWorkstation().getDeviceCode();
            
            for(final String msgId : messageQueueKeys) {
                final CRFMessage rfMsg = session.getMessageFromQueue(msgId);
                
                // A key whose message is no longer in the queue is skipped.
                if (rfMsg == null) continue;
    
                // Prepare the operator message.
                final String msg = rfMsg.getMsg();
    
                final int msgType = rfMsg.getMsgType();
                switch (msgType) {
                    case 0:
                        log.info("Received message [MSG ID: '" + msgId + "'; "
                                        + "DEVICE CODE: '" + devCode + "'] is missing "
                                        + "message type. Assuming that the message was "
                                        + "already processed.");
                        session.acknowledgeMessageInQueue(msgId);
                        break;

                    case 3:
                        // The message text is shown without catalog lookup and with the
                        // press-Enter hint, so processing waits for a key before acknowledging.
                        log.info("Received RF display message for [DEVICE CODE: "
                                + devCode + "] [TERMINAL ID: "
                                + session.getWorkstation().getTerminalId()
                                + "].");
                        // Operator-originated messages will be displayed here.
               
                        displayMessageInternal(msg, ".", Boolean.FALSE);
                        session.acknowledgeMessageInQueue(msgId);
                        log.info("Processed RF display message for [DEVICE CODE: "
                                        + devCode
                                        + "] [TERMINAL ID: "
                                        + session.getWorkstation().getTerminalId()
                                        + "].");
                        break;
    
                    case 2:
                        log.info("Received RF \'display and shutdown\' message for [DEVICE CODE: "
                                        + devCode
                                        + "] [TERMINAL ID: "
                                        + session.getWorkstation().getTerminalId()
                                        + "].");
                        displayMessageInternal(msg, ".", Boolean.FALSE);
                        session.acknowledgeMessageInQueue(msgId);
                        // After a shutdown request the method returns at once, so later messages
                        // in this batch are left unacknowledged.
                        session.shutdownAsync();
    
                        log.info("Shutdown due to a RF \'display and shutdown\' message was "
                                        + "completed for [DEVICE CODE: "
                                        + devCode
                                        + "] ["
                                        + "TERMINAL ID: "
                                        + session.getWorkstation().getTerminalId()
                                        + "].");
                        return;
    
                    default:
                        log.info("Received invalid RF message type for [DEVICE CODE: "
                                        + devCode
                                        + "] [TERMINAL ID: "
                                        + session.getWorkstation().getTerminalId()
                                        + "].");
                        // An unknown type shows a catalog error and waits for a key before
                        // acknowledging.
                        promptMessageAnyKey("errInvalidMessage");
                        // Acknowledge so the invalid message is not processed again.
                        session.acknowledgeMessageInQueue(msgId);
                        log.info("Processed invalid message type for [DEVICE CODE: "
                                        + devCode
                                        + "] [TERMINAL ID: "
                                        + session.getWorkstation().getTerminalId()
                                        + "].");
                        break;
                }
            }
        } catch (MtfInterruptedException e)
        {
            throw e;
        } catch (Exception e) {
            // Other failures end this batch; messages not yet acknowledged stay queued for the
            // next call.
            log.error("<PROCESS_RF_MESSAGES> An unexpected error has occurred.", e);
        } finally {
            // The flag is cleared on every exit, including interruption, so RF processing is not
            // blocked afterwards.
            isRfMessagingInProgress = false;
            if (widget != null)
                tio.setCursor(widget.getAbsoluteRow(), widget.getAbsoluteColumn());
        }
    }


    /**
     * Builds message text the same way displayMessageInternal does, but without painting or
     * waiting. A '!' option list fills ^name^ placeholders; any other option string appends the
     * catalog text of the choices in parentheses.
     */
    private String getMessageInternal(String _strMessage, String _options,Boolean _fDoMlsTranslation) 
    {
        String strMsg = "";
        if (_fDoMlsTranslation) {
            strMsg = getDisplay().getSession().getMlsCatalogEntry(_strMessage);
        } else {
            strMsg = _strMessage;   
        }
        
        if (_options != null) {
            
            // The first character selects the mode; an options string starting with '!' is a
            // '|'-separated list of name=value pairs, e.g. '!qty=5|loc=' gives qty mapped to 5 and
            // loc to an empty string.
            if (_options.substring(0,1).equals("!"))   // command prompt replacement parms
            {      
               String _parmList = _options.substring(1);
               String[] arrParms = _parmList.split("[|]");
               Map<String,String> mapParms = new HashMap<String,String>();
               
               for (String var : arrParms)
               {
                   String[] var_value = var.split("[=]");
                   // The else belongs to the inner if: an entry with a name but no value, or an
                   // empty value, maps the name to an empty string. Entries with an empty name are
                   // skipped.
                   if (var_value[0].isEmpty() == false)  // its ok if user passes in an empty parm
                     if (var_value.length > 1 && var_value[1].isEmpty() == false)
                       mapParms.put(var_value[0], var_value[1]);
                     else
                     mapParms.put(var_value[0], "");
               }
  
              // Matches word characters between carets, such as ^qty^.
              Pattern p = Pattern.compile("\\^([\\w_])+\\^");
              Matcher m = p.matcher(strMsg);
              String strTemp = strMsg;
              boolean result = m.find();
              while(result) {
                  MatchResult mr = m.toMatchResult();
                  // Match offsets come from the unmodified strMsg while replacements go into
                  // strTemp, so earlier replacements cannot shift later matches. e.g. 'Move ^qty^
                  // to ^loc^' with qty=5 and loc=A1 gives 'Move 5 to A1'; a placeholder with no
                  // entry stays as it is.
                  String varName = strMsg.substring(mr.start()+1,mr.end()-1);
                  // replaceAll replaces every occurrence of the placeholder at once, and
                  // quoteReplacement keeps $ or \ inside values literal.
                  String varValue = mapParms.get(varName);
                  if (varValue != null)
                      strTemp = strTemp.replaceAll("\\^"+varName+"\\^", Matcher.quoteReplacement(varValue));
                  result = m.find();
              }
              strMsg = strTemp;
            }
            else
            {
                String visualOptions = _options;
                // Backslashes added to escape regex metacharacters are removed before the catalog
                // lookup, so \*|N is looked up as *|N.
                if(visualOptions.contains("\\"))
                {
                    visualOptions = visualOptions.replaceAll("\\\\", "");
                }
                strMsg += " ("+ getDisplay().getSession().getMlsCatalogEntry(visualOptions) +"):";
            }
        }
        return strMsg;
    }
    /**
     * Display a message on the message line and prompt for response from user.
     * If the message is too long, the text will wrap on the message line.
     * 
     * @param _strMessageId Message ID or plain message text.
     * @return The response from user.
     */
    private String displayMessageInternal(String _strMessageId, String _options)
    {
        // Message text is looked up in the catalog by default.
        return displayMessageInternal(_strMessageId, _options, Boolean.TRUE);
    }
    
    
    /**
     * Display a message on the message line and prompt for response from user.
     * If the message is too long, the text will wrap on the message line.
     * 
     * @param _strMessage Message ID or plain message text.
     * @param _fDoMlsTranslation Translate the _strMessage param or not.
     * @return The response from user.
     */
    private String displayMessageInternal(String _strMessage, String _options, Boolean _fDoMlsTranslation) 
    {
        // Wraps the text into lstMsg, paints it at the bottom and, when options are given, waits
        // for a key. Null options paint and return ""; '.' adds the press-Enter hint and accepts
        // any key; '!name=value|...' fills placeholders, adds the hint and accepts any key; any
        // other string shows the choices and accepts only a matching key. The terminal stays
        // locked throughout except while waiting for a key.
        try {
            // Lock the terminal
            ((CDisplay)getDisplay()).lockTerminal();
        
            int dispHgt = ((CDisplay)getDisplay()).getHeight();
            int dispWid = ((CDisplay)getDisplay()).getWidth();

            boolean chkKey = false;
            String strMsg = "";
            if (_fDoMlsTranslation) {
                strMsg = getDisplay().getSession().getMlsCatalogEntry(_strMessage);
            } else {
                strMsg = _strMessage;   
            }
            
            if (_options != null) {
                if (_options.equals(".")) {
                  // chkKey false means any real key ends the wait.
                  strMsg += " - " + getDisplay().getSession().getMlsCatalogEntry("hlpPressEnter");   //: Press ENTER key to continue
                  chkKey = false;
                }
                else if (_options.substring(0,1).equals("!"))   // Prompt with parms to be replaced in the message text 
                {      
                    // Same placeholder filling as getMessageInternal.
                    String _parmList = _options.substring(1);
                    String[] arrParms = _parmList.split("[|]");
                    Map<String,String> mapParms = new HashMap<String,String>();
                    
                    for (String var : arrParms)
                    {
                        String[] var_value = var.split("[=]");
                        if (var_value[0].isEmpty() == false)  // its ok if user passes in an empty parm
                          if (var_value.length > 1 && var_value[1].isEmpty() == false)
                            mapParms.put(var_value[0], var_value[1]);
                          else
                          mapParms.put(var_value[0], "");
                    }
                    // Pattern to find matches for the string like 'sdfdsfsd^xxxx^sdfdsfsdf^yyyy^ dkfdksfdksf'
                    Pattern p = Pattern.compile("\\^([\\w_])+\\^");
                    Matcher m = p.matcher(strMsg);
                    String strTemp = strMsg;
                    boolean result = m.find();
                    while(result) {
                        MatchResult mr = m.toMatchResult();
                        // get only the text found between the ^^ without the ^
                        String varName = strMsg.substring(mr.start()+1,mr.end()-1);
                        String varValue = mapParms.get(varName);
                        if (varValue != null)
                            strTemp = strTemp.replaceAll("\\^"+varName+"\\^", Matcher.quoteReplacement(varValue));
                        result = m.find();
                    }
                    strMsg = strTemp;
                    strMsg += " - " + getDisplay().getSession().getMlsCatalogEntry("hlpPressEnter");   //: Press ENTER key to continue
                    chkKey = false;
                }
                else
                {
                    // Choice prompt: the catalog text for the options string is appended in
                    // parentheses, and only keys matching it are accepted.
                    String visualOptions = _options;
                    if(visualOptions.contains("\\"))
                    {
                        visualOptions = visualOptions.replaceAll("\\\\", "");
                    }
                    strMsg += " ("+ getDisplay().getSession().getMlsCatalogEntry(visualOptions) +"):";
                    chkKey = true;
                }
            }
           
            // Wrapping: each pass takes the longest piece that fits dispWid display columns,
            // preferring to break at a newline or at the last space, and drops the break
            // character.
            int strLen = strMsg.length();
    
            int startSeg = 0, endSeg = 0;
            lstMsg.clear();
    
            boolean found = false;
            // Wrapping stops when the text is used up or once the list holds more than dispHgt
            // lines.
            while(startSeg < strLen && lstMsg.size() <= dispHgt)
            {
                int colCount = CMtfUtil.getDisplayColumnCount(strMsg, startSeg, strLen);
                // Only a remainder wider than the display needs breaking; otherwise it becomes the
                // last line.
                if(colCount > dispWid)
                {
                    // Walks endSeg back from startSeg + dispWid until getDisplayColumnCount for
                    // the piece is at most dispWid.
                    for(endSeg = startSeg + dispWid ; endSeg >= startSeg ; endSeg--)
                    {
                        // When endSeg lies past the text, the count is taken to the end of the
                        // text instead.
                        if(strMsg.length() < endSeg)
                            colCount = CMtfUtil.getDisplayColumnCount(strMsg, startSeg, strMsg.length());
                        else
                            colCount = CMtfUtil.getDisplayColumnCount(strMsg, startSeg, endSeg);
                        if(colCount <= dispWid)
                            break;
                    }
    
                    // A newline inside the fitting piece ends the line there.
                    if((strMsg.substring(startSeg, endSeg)).indexOf('\n') >= 0)
                    {
                        found = true;
                        endSeg = startSeg + (strMsg.substring(startSeg, endSeg)).indexOf('\n');
                    }
                    // Otherwise the line ends at the last space or newline at or before endSeg.
                    // e.g. width 20 and 'Pallet moved to staging lane 4': endSeg 20 falls inside
                    // 'staging', the scan finds the space at index 15, giving 'Pallet moved to'
                    // and then 'staging lane 4'.
                    for(int breakingIndex = endSeg ; breakingIndex >= startSeg && !found; breakingIndex--)
                    {
                        if(strMsg.charAt(breakingIndex) == ' ' || strMsg.charAt(breakingIndex) == '\n')
                        {
                            endSeg = breakingIndex;
                            found = true;
                        }
                    }
                    lstMsg.add(strMsg.substring(startSeg, endSeg));
                    // The break character is skipped only when one was found; a word with no space
                    // is cut at endSeg and continues on the next line.
                    startSeg = endSeg + (found ? 1 : 0);
                    found = false;
                } 
                else
                {
                    lstMsg.add(strMsg.substring(startSeg, strLen));
                    startSeg = strLen;
                }
            }
            // Snapshot of the wrapped lines. The key wait can clear lstMsg (resetMessageLine runs
            // after each key) and the invalid-response prompt replaces it, so this copy is used to
            // paint the prompt again.
            ArrayList<String> copyMsg = (ArrayList<String>) lstMsg.clone();
            // The separator line is drawn only for messages given options.
            displayMessageLine(_options != null);
            
            if (_options == null)   // no options so nothing else left to do...
                return ""; 
    
            // For a choice prompt the catalog text of the options becomes the accepted-key
            // pattern; for '.' it stays empty and is not used.
            String options = "";
            if (!_options.equals("."))
                options = getDisplay().getSession().getMlsCatalogEntry(_options);
            IVirtualKey vk = null;
            boolean messageDisplayed = false;
            // get pressed some key (it must be enter if message is displayed)
            while (true) 
            {
                CKeyEvent evtkey = null;
                try
                {
                    ((CDisplay)getDisplay()).unlockTerminal();
                    // The terminal is unlocked around the wait so it is not held locked while
                    // blocked for input; the finally block takes the lock back even if the wait
                    // throws.
                    evtkey = getKeyEvent();
                }
                finally
                {
                    ((CDisplay)getDisplay()).lockTerminal();
                }
                
                int nKeyInput = evtkey.getKey();
                vk = evtkey.getPhysicalVirtualKey();
                if (vk != null) {
                    // Timeout and NONE keys are not answers. The first one repaints the prompt
                    // from the snapshot, since a repaint during the wait may have erased it; later
                    // ones are ignored.
                    if (vk.getVirtualKeyId().equals("VKID_TIMEOUT")) {
                        if(!messageDisplayed)
                        {
                            lstMsg  = (ArrayList<String>) copyMsg.clone();
                            displayMessageLine(_options != null);
                            messageDisplayed = true;
                        } 
                        continue;
                    }
                    if (vk.getVirtualKeyId().equals("VKID_NONE")) {
                         if(!messageDisplayed)
                         {
                             lstMsg  = (ArrayList<String>) copyMsg.clone();
                             displayMessageLine(_options != null);
                             messageDisplayed = true;
                         } 
                         continue;
                    }
                }

                // For '.' and '!' prompts any real key ends the call with an empty response.
                if (!chkKey) {
                    return "";
                }
                // The upper-cased key must match one alternative of the translated options pattern
                // as a whole.
                if (Character.toString((char)nKeyInput).toUpperCase().matches("(" + options + ")")) {
                    // The typed key's position in the translated options picks the character at
                    // the same position in the untranslated options; e.g. options 'Y|N' translated
                    // to 'J|N': typing J gives position 0 and returns 'Y'.
                    int pos = options.indexOf(Character.toUpperCase(nKeyInput));
                    return Character.toString(_options.charAt(pos));
                }
                // A wrong key beeps, shows the invalid-response message until a key is pressed,
                // then restores and repaints the original prompt.
                getDisplay().beep();
                promptMessageAnyKey("RDT_INV_RESP");
                lstMsg  = (ArrayList<String>) copyMsg.clone();
                displayMessageLine(_options != null);
            }

        } catch (XRuntimeException e)
        {
        } catch (MtfInterruptedException e)
        {
            throw e;
        } catch (Exception ex) {
            log.error("Failed to display message [" + _strMessage + "]", ex);
        }
        finally
        {
            ((CDisplay)getDisplay()).unlockTerminal();
        }
        // Reached after an XRuntimeException, which is ignored, or another exception, which is
        // logged; either way the caller receives an empty response.
        return "";
    }


    /**
     * Print the messages on the bottom of the screen
     @param _dispLine whether to draw the separator line above the message
     */
    private void displayMessageLine(boolean _dispLine)
    {
        // Paints the held lines on the last rows of the screen. e.g. height 16 with 2 lines: the
        // separator goes on row 14 and the lines on rows 15 and 16.
        if (lstMsg.isEmpty())   // don't display an empty list!
            return;

        ITerminalDriver  tio =((CDisplay)getDisplay()).getTerminal();
        int dispHgt = ((CDisplay)getDisplay()).getHeight();
        int dispWid = ((CDisplay)getDisplay()).getWidth();
                
        // The separator needs a free row above the message, so it is skipped when the message has
        // as many lines as the screen height.
        if(_dispLine && lstMsg.size() < dispHgt)
        {
            tio.setCursor(dispHgt - lstMsg.size(), 0);
            for(int x = 0; x < dispWid ; x++)
            {
                tio.write("_");
            }
        }

        for(int x = 0; x < lstMsg.size(); x++)
        {
            tio.setCursor(dispHgt - lstMsg.size() + x + 1, 0);
            // Each row is erased before writing, so a shorter line leaves nothing of what was
            // there.
            tio.eraseLine();
            tio.write(lstMsg.get(x));
        }
        tio.flush();
    }
    
    /**
     * public IFormSegment createSegment(String _strSegmentId, boolean _fTitled)
     * 
     * Create a segment for the form.
     */
    public IFormSegment createSegment(String _strSegmentId, boolean _fTitled) throws XFailedRequest
    {
        // Creates a segment with this form as parent and adds it; any failure other than
        // interruption is wrapped in XFailedRequest naming the segment, and the segment is added
        // only if its constructor succeeds.
        log.trace("Creating form segment: " + _strSegmentId);
        IFormSegment frmseg = null;

        try {
            // Create and add the segment to the form.
            frmseg = new CFormSegment(_strSegmentId, this, _fTitled);
            add(frmseg);
            log.trace("Created form segment: " + _strSegmentId);
            return frmseg;
        } catch (MtfInterruptedException e)
        {
            throw e;
        } catch (Exception ex) {
            throw new XFailedRequest(ex, "Failed to create form segment: " + _strSegmentId);
        }
    }

    
    public CForm(String _strWidgetId, CDisplay _display) throws XInvalidArg, XInvalidRequest
    {
        // Constructed with no parent container: the form is the root of its widget tree.
        super(_strWidgetId, _display, null);
        // validatedDelegate holds the entry, exit and widget validators that interact consults;
        // timerDelegate holds the timer actions.
        validatedDelegate = new CWidgetActionPerformedDelegate();
        timerDelegate = new CTimerActionDelegate();

        fFormResult = false;
        fAutoAccept = false;
        fAutoLayout = false;
        fInteractionStarted = false;
        fFormAlreadyLoaded = false;
        popEnabled = true;
        isRfMessagingInProgress = false;
        mcsFormConfig = null;
        fShowTranslation = true;
        // The form starts at the top-left corner of the display.
        setRow(0);
        setColumn(0);

        // All resource lookups below use the normalized id; the parameter is reassigned so the
        // later lookups share it.
        _strWidgetId = getDisplay().getWidgetResourceProvider().normalizeWidgetId(_strWidgetId);
        // A single space is the fallback title when the 'title' resource is missing or fails to
        // load.
        String frmTitleWidgetId = " ";
        try {
            frmTitleWidgetId = getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId, "title");
        } catch (XMissingObject exMissing){
            // The title doesn't exist, so hide it by setting it to a space.
        } catch (MtfInterruptedException e)
        {
            throw e;
        } catch(Exception ex) {
            
        }
        txtTitle = new CTitleText(frmTitleWidgetId, this);
        txtTitle.setAlignment(2);
        add(txtTitle);
        // The capture buffer is sized from the display at construction time, rows by columns.
        screenCaptureMatrix = new char[getDisplay().getHeight()][getDisplay().getWidth()]; // ROW = HEIGHT,
                                                                                           // Col width
                    
        for( int r = 0 ; r <  screenCaptureMatrix.length ; r++ )
            for(int c = 0; c < screenCaptureMatrix[r].length ; c++)
            {
                screenCaptureMatrix[r][c] = ' '; // blank screen capture
            }

        // Missing help text leaves strHelpText null, which makes displayHelp show nothing.
        try {
            setHelp(getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId, "help"));
        } catch (XMissingObject exmissing){
            // The form help doesn't exist, so ignore it.
        } catch (MtfInterruptedException e)
        {
            throw e;
        } catch(Exception ex) {
            log.warn("Failed to set default form help text", ex);
        }

        // Only a missing resource is caught here; exactly "true" enables the flag, and any other
        // value leaves it false.
        try {
            if (getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId, "autoAccept").equals("true"))
                fAutoAccept = true;
        } catch (XMissingObject exignore){
        }

        try {
            if (getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId, "autoLayout").equals("true"))
                fAutoLayout = true;
        } catch (XMissingObject exignore){
        }

        // Each built-in command is bound to its virtual key and registered with bind(), so the
        // form's key dispatch can find it. Accept, cancel and help can be hidden by the
        // 'acceptVisible', 'cancelVisible' and 'helpVisible' resources set to false, compared
        // case-insensitively.
        try {
    
            cmdExitForm = new CAcceptCommand();
            cmdExitForm.bind(CVirtualKey.VK_EXIT_FORM);
            bind(cmdExitForm);
            try
            {
                if (getDisplay().getWidgetResourceProvider().fetchString(getDisplay().getWidgetResourceProvider().normalizeWidgetId(_strWidgetId), "acceptVisible").equalsIgnoreCase("false")) {
                    cmdExitForm.setVisible(false);
                }
            }
            catch (XMissingObject exignore) {
            }

            cmdCancel = new CCancelCommand();
            cmdCancel.bind(CVirtualKey.VK_CANCEL);
            bind(cmdCancel);
            try
            {
                if(getDisplay().getWidgetResourceProvider().fetchString(getDisplay().getWidgetResourceProvider().normalizeWidgetId(_strWidgetId), "cancelVisible").equalsIgnoreCase("false"))
                {
                    cmdCancel.setVisible(false);
                }
            }catch(XMissingObject exignore) {}

            // Lookup, next number, clear field, tools, show keys, refresh, help, about and
            // translate code follow accept and cancel in this order.
            cmdLookup = new CLookupCommand();    // MCS Lookup command
            cmdLookup.bind(CVirtualKey.VK_LOOK);
            bind(cmdLookup);
    
            cmdNextNumber = new CNextNumCommand();    // MCS Next number command
            cmdNextNumber.bind(CVirtualKey.VK_NEXTNUM);
            bind(cmdNextNumber);

            cmdClearField = new CClearFieldCommand();    // MCS Clear Field command
            cmdClearField.bind(CVirtualKey.VK_CLEARFLD);
            bind(cmdClearField);

            cmdTools = new CToolsCommand();        // MCS Tools command
            cmdTools.bind(CVirtualKey.VK_TOOL);
            bind(cmdTools);

            cmdShowKeys = new CShowKeysCommand();    // MCS Show Available Function Keys Command
            cmdShowKeys.bind(CVirtualKey.VK_SHOWKEYS);
            bind(cmdShowKeys);
            
            cmdRefresh = new CRefreshCommand();    // MCS Refresh Command
            cmdRefresh.bind(CVirtualKey.VK_REFRESH);
            bind(cmdRefresh);
                
            cmdHelp = new CHelpCommand();    // MCS Help Command
            cmdHelp.bind(CVirtualKey.VK_ASSIST);
            bind(cmdHelp);
            
            cmdAbout = new CAboutCommand();    // MCS About Command
            cmdAbout.bind(CVirtualKey.VK_ABOUT);
            bind(cmdAbout);
            
            cmdTranslateCode = new CTranslateCodeCommand();    // MCS "Translate Code" Command
            cmdTranslateCode.bind(CVirtualKey.VK_TRANSLATE);
            bind(cmdTranslateCode);
            
            try
            {
                if (getDisplay().getWidgetResourceProvider().fetchString(getDisplay().getWidgetResourceProvider().normalizeWidgetId(_strWidgetId), "helpVisible").equalsIgnoreCase("false"))
                    cmdHelp.setVisible(false);
            }
            catch (XMissingObject exignore) {
            }
        } catch (MtfInterruptedException e)
        {
            throw e;
        } catch (Exception ex) {
            // A failure part way through is logged; commands bound before it stay bound and the
            // remaining ones are not created.
            log.error("Failed to bind Accept command to form", ex);
        }

        log.trace("Form " + _strWidgetId + " commands bound");
    }

    
    public ICommand getAcceptCommand()
    {
        return cmdExitForm;
    }


    public ICommand getCancelCommand()
    {
        return cmdCancel;
    }


    /**
     * Form-level handling of one key: the physical key's command runs if one is bound, otherwise
     * the logical key it translates to is tried. Returns null in every case.
     */
    public IVirtualKey performInteraction() throws XFormAlreadyOnStack
    {
        ((CDisplay)getDisplay()).lockTerminal();
        try
        {
            // Because interact marks the form complete before calling this for a form without
            // focusable fields, getKeyEvent returns a timeout after one empty poll instead of
            // waiting indefinitely.
            CKeyEvent evtkey = getKeyEvent();
            if (evtkey != null) {
                IVirtualKey vk = evtkey.getPhysicalVirtualKey();
                if (vk != null) {
                    // A command that ran marks the layout stale; a navigation exception from it
                    // propagates after the terminal is unlocked.
                    log.trace("Form passing on " + vk.getVirtualKeyId());
                    // try the physical key first, then its logical translation
                    if (executeCommand(vk) || executeCommand(getDisplay().translatePhysicalToLogical(vk)))
                        setLayoutStale(true);
                }
            }
        }
        finally
        {
            ((CDisplay)getDisplay()).unlockTerminal();
        }
        return null;
    }


    public boolean interact() throws XFormAlreadyOnStack, MtfInterruptedException
    {
        // Per-call reset: popEnabled, the started flag and the completion flag start false on
        // every call.
        popEnabled = false;
        fInteractionStarted = false;
        fInteractionComplete = false;

        // null means the first pass; it is set to CONTINUE before field interaction and to the
        // unwind decision when a navigation exception arrives.
        MtfConstants.EUnwindAction unwindAction = null;

        // The id of the field that will get focus first
        AInteractiveWidget currFocusWidget = null;
        // Used by the exception throttle below to detect exceptions repeating faster than the
        // executive's threshold.
        int exceptionCount = 0;
        long lastExceptionTime = 0;
        
        final CDisplay display = (CDisplay)getDisplay();
        final ITerminalSession session = (ITerminalSession)display.getSession();
        
        // Reset last thread interaction time
        session.markOnInteraction();
        
        CTerminalExecutive executive;
        try
        {
            // The terminal executive supplies the loop and exception limits; without it the form
            // returns false without showing anything.
            executive = (CTerminalExecutive)SDaemonBootstrapper.getInstance().getExecutive("Terminal");
        }
        catch (XMissingObject e)
        {
            log.error(String.format(
                    "Unable to get executive %s",
                    "Terminal"));
            return false;
        }
        
        // Loop guard state: iterations closer together than the threshold are counted, and
        // reaching the limit ends the session.
        long lastInteractionLoopTime = 0;
        int lastInteractionThresholdTime = executive.getFormInteractionThresholdTime();
        int lastInteractionCount = 0;
        int lastInteractionCountLimit = executive.getFormInteractionLimit();
        
        // A caching failure marks the form complete with result false, so the main loop below is
        // skipped and interact returns false after the queue bookkeeping in finally.
        if (!fFormAlreadyLoaded) {
            log.trace("<FORM INTERACTION - LOADING> *** FORM: " + getUniqueId() + " ***");
            // Set form loaded flag true
            fFormAlreadyLoaded = true;
            // retrieve form specific configurations from MCS
            try {
                performMcsCaching();
            }
            catch (XMissingObject xMO) {
                log.error("<ERROR - MCS FORM CONFIG CACHING> ***  FORM: " + getUniqueId() + ". "+
                          "CAUSE: " + xMO.getCause() + ". " +
                          "MESSAGE: " + xMO.getMessage() + " ***");
                log.error("Ending form interaction and shuting down this client terminal session.");
                setInteractionComplete(true, false);
            }
            // create ordering of the widgets for traversing between fields
            log.trace("<Creating Tab Ordering for the widgets> *** FORM: " + getUniqueId() + " ***");
            // Tab ordering is built even after a caching failure.
            createTabOrderingForInteractiveWidgets();
            // auto sort widgets if specified in the default config
            if (fAutoLayout)
                sortWidgetsOnForm();
        }
        
        // Runs on every call, since fInteractionStarted was cleared at the top of interact.
        if (!fInteractionStarted) {
            log.trace("<FORM INTERACTION - STARTING> *** FORM: " + getUniqueId() + " ***");
            fInteractionStarted = true;
            
            // set the form's auto-accept flag, if necessary
            setFormLevelAutoAccept();
            
            // push the form onto the input queue so that it is the topmost form
            boolean fTopmost = display.getTerminalInputReader().pushFormInputQueue(this);
            // pushFormInputQueue reports whether this form is now topmost; if not, the thread
            // polls every 250 ms until it is.
            if (!fTopmost) {
                log.debug("Waiting for form : " + getIdentifier() + " to become the topmost form...");
                
                // we are not the topmost form, so wait...
                while (!fTopmost) {
                    try
                    {
                        Thread.sleep(250);
                    }
                    catch (InterruptedException e)
                    {
                        // A sleep interruption becomes MtfInterruptedException, which the callers
                        // rethrow rather than log.
                        throw new MtfInterruptedException(e);
                    }
                    fTopmost = display.getTerminalInputReader().isTopmostForm(this);
                }
            }
        }
        
        // Everything from here runs inside try/finally, so the FormExit event and the input queue
        // pop happen on every exit path, including returns and exceptions.
        try {
            // Send the FormEntry event if there are any registered listeners
            final CMtfTerminalConnection connection = (CMtfTerminalConnection)display.getConnection();
            // FormEntry is sent once per interact call, and only when listeners are registered.
            if (connection.haveFormEventListeners()) {
                final FormEvent fe = new FormEvent(getIdentifier(), FormEvent.EventType.FormEntry);
                connection.sendFormEvent(fe);
            }
            
            while (!fInteractionComplete) {
                
                try {
                    
                    // Thread.interrupted clears the interrupt status while checking it; the
                    // exception carries the stop request out of the loop.
                    if (Thread.interrupted())
                        throw new MtfInterruptedException();
                    
                    // check to make sure the form has not entered an infinite loop
                    long timeNow = System.currentTimeMillis();
                    // e.g. with threshold 1000 ms and limit 50, fifty iterations in a row each
                    // less than a second after the previous one trigger the shutdown; one gap of a
                    // second or more resets the count to 0. The first iteration counts as 1
                    // because lastInteractionLoopTime starts at 0.
                    if (lastInteractionLoopTime != 0
                        && timeNow - lastInteractionLoopTime >= lastInteractionThresholdTime)
                    {
                        // the last interaction loop and the current were sufficiently apart so reset the counter.
                        lastInteractionCount = 0;
                    }
                    else
                    {
                        lastInteractionCount++;
                    }
                    lastInteractionLoopTime = timeNow;
                    
                    // A limit of -1 turns the loop guard off.
                    if (lastInteractionCountLimit != -1 && lastInteractionCount >= lastInteractionCountLimit)
                    {
                        // we have exceeded the number of allowable interaction loops without sufficient delay.
                        // we have an infinite loop on our hands.  kill it.
                        log.fatal("The form interaction has reached the maximum allowed limit of [" + lastInteractionCountLimit + "] " +
                                  "occurrances within the threshold time limit of [" + lastInteractionThresholdTime + "] millisecond(s).");
                        log.fatal("In order to prevent the session thread from going into an infinite spin loop, the system is going to " +
                                  "interrupt the session thread in an attempt to forcefully kill it.");
                        log.fatal("In most cases, this issue can be caused by a bad form logic.");                    
                        
                        // On the limit a metrics notification is sent, the terminal gets a
                        // 10-second termination warning, the form is marked complete and an
                        // asynchronous shutdown is requested before returning false.
                        MadMetrics.getFactory().sendNotification("mtf.form-looping", 
                                String.format("Session terminated due to interaction limit being met for user [%s] on device [%s] with the current form of [%s]", 
                                        session.getUserId(), 
                                        session.getWorkstation().getDeviceCode(), 
                                        getIdentifier()));
                        
                        ArrayList<String> msgs = new ArrayList<String>();
                        msgs.add("WARNING!\nYour session will be\ndisconnected in 10\nseconds because the\nsystem detected\nexcessive form\nlooping. Please see\nyour manager!");
                        
                        session.sendTerminationMessageToTerminal(msgs, 10000);
                        fInteractionComplete = true;
                        fFormResult = true;
                        // Notify the session to shutdown
                        session.shutdownAsync();
                        return false;
                    }
                    
                    // Initialization pass: on the first iteration and whenever an unwind decided
                    // REINIT_FORM.
                    if ((unwindAction == null) || (unwindAction == MtfConstants.EUnwindAction.REINIT_FORM)) 
                    {
                        // reset translation display only during form init!
                        fShowTranslation = true;    // always show translation for all fields...

                        // The screen is cleared and the form hidden while the entry validators
                        // run, so nothing is drawn before entry is allowed.
                        eraseScreen();
                        setVisible(false);
                        
                        // onFormEntry decides fFormResult; false ends the interaction at once.
                        this.fFormResult = validatedDelegate.onFormEntry(this);
                        
                        // A denied entry repaints, marks the form complete with false and returns
                        // false; the finally block still sends FormExit and pops the input queue.
                        if (!fFormResult) {
                            log.trace("<FORM ENTRY - WIDGET ACTION DENIED> *** Form: '" + getIdentifier() + "' ***");
                            setRefreshRequired(true);
                            refresh(); 
                            if (!isInteractionComplete()) {
                                setInteractionComplete(true, false);
                            }
                            // That was it. No more repetition
                            return fFormResult;
                        } else {
                            log.trace("<FORM ENTRY - WIDGET ACTION ALLOWED> *** Form: '" + getIdentifier() + "' ***");
                        }
                        // The form becomes visible and is repainted before the entry capture is
                        // logged.
                        setVisible(true);
                        setRefreshRequired(true);
                        refresh(); 
                        // create the screen capture of the form freshly loaded if such capturing is necessary
                        writeFormScreenShotCapture(1);
                        
                        // Set focus to the first displayable widget accepting focus.
                        currFocusWidget = getFirstFocusableField();
                        // A form with no focusable interactive widget is marked complete and reads
                        // a single key through this class's performInteraction, so form-level keys
                        // such as accept can still run.
                        if (currFocusWidget == null || !hasInteractiveWidget()) {
                            // It seems form doesn't have widgets that accept focus
                            // Show the form, finish interaction
                            setInteractionComplete(true, fFormResult);
                            performInteraction();
                        }
                    }
                    
                    // set focus on field based on the unwind action value
                    if (fFormResult) 
                    {
                        // Determine if we need to reset to the first widget or return to the next widget:
                        if ((unwindAction == null) || (unwindAction == MtfConstants.EUnwindAction.REINIT_FORM)) {
                            // Set focus to the desired id from CValidatedWidget value (not defined or it determines first focusable field)
                            currFocusWidget = (AInteractiveWidget)getDesiredFocusWidget();
                            // Focus target: the widget requested through the validators, else the
                            // first focusable field.
                            if (currFocusWidget == null) {
                                currFocusWidget = getFirstFocusableField();
                            }
                            if (currFocusWidget != null) {
                                currFocusWidget.setFocus();
                            }
                        } else if (unwindAction == MtfConstants.EUnwindAction.REDO_FIELD_ENTRY) {
                            // REDO_FIELD_ENTRY keeps the current field: its container's focus is
                            // reset and then set back on that field.
                            lastActiveWidget = getLowestFocusedWidget();
                            if (lastActiveWidget != null) {
	                            ((AContainer) lastActiveWidget.getContainer()).resetFocus();
	                            lastActiveWidget.setFocus();
                            }
                        }
        
                        // Field interaction runs only while the form is still incomplete; the
                        // entry pass above may already have completed it.
                        if (!fInteractionComplete) {
                            log.trace("Form " + getIdentifier() + " - is entering performInteraction()");
                            popEnabled = true;
                            // CONTINUE makes the next loop iteration skip both the initialization
                            // pass and focus placement unless a navigation exception replaces it.
                            unwindAction = MtfConstants.EUnwindAction.CONTINUE;
                            // repaint the form if the connection was switched (the display is damaged
                            // before the new connection's reader wakes the form, the flag only after)
                            if(session.isConnectionSwitched() || ((CDisplay)getDisplay()).isDisplayDamaged())
                            {
                                // A switched connection or damaged display asks for a repaint; the
                                // switched flag is cleared afterwards.
                                refresh();
                                session.setConnectionSwitched(false);
                            }
                            // Container-level interaction handles field input; the form is left
                            // through the completion flag or a navigation exception thrown from
                            // inside.
                            super.performInteraction();
                            // create the screen capture of the form after the field tab off if such capturing is necessary
                            writeFormScreenShotCapture(3);

                        }
                    }

                    // run the form exit actions; a denied exit keeps the interaction going
                    if (fInteractionComplete && fFormResult)
                    {
                        // Exit validators run only after a successful completion. A denied exit
                        // clears the completion flag and keeps the result true, so the loop goes
                        // on; with unwindAction already CONTINUE, field interaction resumes
                        // without reinitializing.
                        fFormResult = validatedDelegate.onFormExit(this);
                        writeFormScreenShotCapture(2);
                        if (!fFormResult) {
                            popEnabled = false;
                            fFormResult = true;
                            setInteractionComplete(false, fFormResult);
                        }
                    }
                } catch (XFormAlreadyOnStack faos) {
                    // get determined action based on flow types (IN and OUT)
                    // Determine if we need to keep unwinding the forms or not
                    unwindAction = determineNextAction(getInFlow(), faos.getflowTechnique());
                    // The unwind decision combines how this form was entered with the flow of the
                    // navigation request; e.g. entered with EXECUTE_FORM, a BACK request gives
                    // REINIT_FORM and a RETURN gives REDO_FIELD_ENTRY. When this form is not the
                    // destination, the helper throws a new XFormAlreadyOnStack, which leaves
                    // interact through its finally block.
                    MtfConstants.EXFormAlreadyOnStackReturn retVal = formAlreadyOnStackExceptionAction(faos, unwindAction);
                    switch(retVal) 
                    {
                        // TRUE and FALSE end the interaction with that result; completion is set
                        // only if it is not already set.
                        case TRUE:
                            // if current form has been marked completed and it is the top of the stack, give up
                            if (!isInteractionComplete()) {
                                setInteractionComplete(true, true);
                            }
                            // That was it. No more repetition
                            return true;
                        case FALSE:
                            // if current form has been marked completed and it is the top of the stack, give up
                            if (!isInteractionComplete()) {
                                setInteractionComplete(true, false);
                            }
                            // That was it. No more repetition
                            return false;
                        // CONTINUE keeps looping with the current result; the next pass
                        // reinitializes or redoes field entry according to unwindAction.
                        case CONTINUE:
                            // we want to resolve exception and continue with loop
                            setInteractionComplete(false, fFormResult);
                            continue;
                    }
                }
                catch (MtfInterruptedException e)
                {
                    throw e;
                }
                catch (Exception e) {
                    // if we're not valid anymore, we failed, so exit immediately
                    if (!session.isValid())
                        return true;
                    
                    // A session that is no longer valid has already ended the form with true just
                    // above. Otherwise exceptions are throttled like loop iterations, using the
                    // executive's exception threshold and limit.
                    long timeNow = System.currentTimeMillis();
                    if (lastExceptionTime != 0
                        && timeNow - lastExceptionTime >= executive.getFormExceptionThresholdTime())
                    {
                        // the last exception occurrance and the current were sufficiently apart so reset the counter.
                        exceptionCount = 0;
                    }
                    else
                    {
                        exceptionCount++;
                    }
                    lastExceptionTime = timeNow;
                    
                    int formExceptionLimit = executive.getFormExceptionLimit();
                    // Reaching the limit logs the stack trace, sends it with the notification,
                    // warns the terminal and requests shutdown; the loop then ends because the
                    // form is marked complete.
                    if (formExceptionLimit != -1 && exceptionCount >= formExceptionLimit)
                    {
                        // we have exceeded the number of allowable Exception occurrances without sufficient delay between
                        // them.  we must be in an infinite spin loop trying to get out of this loop.
                        log.fatal("The java.lang.Exception incidence during form interaction has reached the maximum allowed limit "+
                                 "of [" + exceptionCount + "] occurrances within threshold time limit of [" +
                                 executive.getFormExceptionThresholdTime() + "] millisecond(s).");
                        log.fatal("In order to prevent the session thread from going into an infinite spin loop, the system is going to " +
                                 "interrupt the session thread in an attempt to forcefully kill it.");
                        log.fatal("In most cases, this issue can be caused by a bad form logic. For more specifics, " +
                                 "please examine the stack trace below.", e);
                        
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        
                        MadMetrics.getFactory().sendNotification("mtf.form-looping", 
                                String.format("Session terminated due to interaction limit being met for user [%s] on device [%s] with the current form of [%s]%nStacktrace: %s", 
                                        session.getUserId(), 
                                        session.getWorkstation().getDeviceCode(), 
                                        getIdentifier(),
                                        sw.toString()));
                        
                        ArrayList<String> msgs = new ArrayList<String>();
                        msgs.add("WARNING!\nYour session will be\ndisconnected in 10\nseconds because the\nsystem detected\nexcessive form\nlooping. Please see\nyour manager!");
                        
                        session.sendTerminationMessageToTerminal(msgs, 10000);
                        fInteractionComplete = true;
                        fFormResult = true;
                        // Notify the session to shutdown
                        session.shutdownAsync();
                    }
                    else {
                        // Below the limit the exception is logged and the loop repeats with the
                        // same unwindAction.
                        log.error("An unexpected Exception during the occurred interaction with [" + getIdentifier() +"] form.", e);
                    }
                }
            }
        } finally {
            log.debug("<FORM INTERACTION - ENDED> " + getIdentifier());

            // Send the Exit event if there are any registered listeners
            final CMtfTerminalConnection connection = (CMtfTerminalConnection)display.getConnection();
            if (connection.haveFormEventListeners()) {
                final FormEvent fe = new FormEvent(getIdentifier(), FormEvent.EventType.FormExit);
                connection.sendFormEvent(fe);
            }
            
            // pop the form out of the input queue
            final CTerminalInputReader inputReader = display.getTerminalInputReader();
            // The form is popped from the input queue on every exit, so the form below it can
            // become topmost.
            if (inputReader != null)
                inputReader.popFormInputQueue(this);
            
            log.trace("<FORM POPPED> " + getIdentifier() + 
                           " from form stack, and returning (fFormResult)" + fFormResult);
        }
        // Returns the result as last set by validators, commands or the unwind handling.
        return fFormResult;
    }


    /**
     * Decides what interact does with a navigation request. Destination is the form below and the
     * action is CONTINUE: return TRUE so this form completes. Destination is another form: rethrow
     * so unwinding continues. Destination is this form: drop held messages, request a repaint and
     * return CONTINUE for REINIT_FORM or REDO_FIELD_ENTRY, else TRUE or FALSE from fFormResult.
     */
    private MtfConstants.EXFormAlreadyOnStackReturn formAlreadyOnStackExceptionAction(XFormAlreadyOnStack faos, MtfConstants.EUnwindAction nxtAct)
                                                                                throws XFormAlreadyOnStack
    {
        try {
            // if current form is destination form and flow action is CONTINUE we don't have to clear anything - just handle unwinding shift
            IForm prevFrm = getDisplay().getPreviousFormOnStack();
            // determineNextAction gives CONTINUE only for a SHOW_FORM in-flow with an out-flow
            // other than EXECUTE_FORM or BACK.
            if ((prevFrm.getIdentifier()).equals(faos.getform()) && (nxtAct == MtfConstants.EUnwindAction.CONTINUE)) {
                // set popEnabled to be true, so we won't get into this same branch of code at the end and to pop ourselves from stack
                popEnabled = true;
                return MtfConstants.EXFormAlreadyOnStackReturn.TRUE;
            }
            
            if (!faos.getform().equals(getIdentifier())) {
                // We need to keep unwinding
                log.trace("<UNWIND - NOT COMPLETED> Current form on stack [" + getIdentifier() + 
                               "] is not our destination form [" + faos.getform() +
                               "]. Continue with unwinding until the " +
                               "destination form is found on stack...");
                popEnabled = true;
                // A fresh exception with the same destination and flow leaves this form's interact
                // through its finally block and reaches the form below.
                throw new XFormAlreadyOnStack(faos.getform(), faos.getflowTechnique());
            }
            
            log.trace("<UNWIND - DEST FORM FOUND> " + getIdentifier());
            ((CDisplay)getDisplay()).getTerminalInputReader().printFormStack();
            
            // Now determine what we need to do next
            popEnabled = false;
            
            setRefreshRequired(true);
            // Messages held from the child's time on screen are dropped so the repaint starts
            // clean.
            if(!lstMsg.isEmpty())
                lstMsg.clear();
            if (nxtAct.equals(MtfConstants.EUnwindAction.REINIT_FORM)) {
                return MtfConstants.EXFormAlreadyOnStackReturn.CONTINUE;
            } else if (nxtAct.equals(MtfConstants.EUnwindAction.REDO_FIELD_ENTRY)) {
                // reset just the fields marked focus
                return MtfConstants.EXFormAlreadyOnStackReturn.CONTINUE;
            } else {
                // we should exit unwinding here...
                return (fFormResult) ? 
                        MtfConstants.EXFormAlreadyOnStackReturn.TRUE : MtfConstants.EXFormAlreadyOnStackReturn.FALSE;
            }
            
        } finally {
            // Timers are updated and resumed on every outcome, including the rethrow.
            timerDelegate.updateTimerActivityTimes(this, true);
            timerDelegate.resumeAll(this);
        }
    }

    @Override
    public MtfConstants.EFlow getInFlow()
    {
        return inFlow;
    }

    @Override
    public void setInFlow(MtfConstants.EFlow inFlow)
    {
        this.inFlow = inFlow;
    }

    @Override
    public MtfConstants.EFlow getOutFlow()
    {
        return outFlow;
    }

    @Override
    public void setOutFlow(MtfConstants.EFlow outFlow)
    {
        this.outFlow = outFlow;
    }

    /**
     * This will walk through all of the containers in the segment, and for areas that are editable, it will clear
     * them.
     * 
     */
    public void clearForm()
    {
        // Only entry fields and text selections directly inside the form's child containers are
        // cleared; widgets placed directly on the form, such as the title, are left as they are.
        Iterator<IWidget> i = getLstOfWidgets().iterator();
        while(i.hasNext())
        {
            IWidget curWidget = i.next();
            if(curWidget instanceof AContainer)
            {
                List<IWidget> lstSegmentContents = ((AContainer)curWidget).getLstOfWidgets();
                Iterator<IWidget> iwidget = lstSegmentContents.iterator();
                while(iwidget.hasNext())
                {
                    AWidget widget = (AWidget)iwidget.next();
                    if(widget instanceof CEntryField)
                    {
                        CEntryField ef = (CEntryField)widget;
                        ef.clear();
                    }
                    else if(widget instanceof CTextSelection)
                    {
                        CTextSelection ts = (CTextSelection)widget;
                        ts.clear();
                    }
                }
            }         
        }
    }
    
    public void formBack() throws XFormAlreadyOnStack
    {
        // Always throws: the previous form on the display's stack becomes the unwind destination
        // with BACK flow, for which determineNextAction returns REINIT_FORM whatever the in-flow.
        throw new XFormAlreadyOnStack(getDisplay().getPreviousFormOnStack().getIdentifier(), MtfConstants.EFlow.BACK);
    }

    public void formReturn() throws XFormAlreadyOnStack
    {
        // RETURN flow: the destination redoes field entry when it was entered with EXECUTE_FORM or
        // CALL_FORM, continues when entered with SHOW_FORM, and reinitializes otherwise.
        throw new XFormAlreadyOnStack(getDisplay().getPreviousFormOnStack().getIdentifier(), MtfConstants.EFlow.RETURN);
    }
    
    public void addTimerAction(ITimerAction action) throws XInvalidArg, XInvalidRequest
    {
        timerDelegate.addTimerAction(action);
    }
    
    public List<ITimerAction> getTimerActions()
    {
        return timerDelegate.getTimerActions();
    }
    
    public void removeTimerAction(ITimerAction action) throws XInvalidArg, XInvalidRequest
    {
        timerDelegate.removeTimerAction(action);
    }
    
    public void addWidgetAction(IWidgetActionValidator _validator)    throws XInvalidArg, XInvalidRequest
    {
        validatedDelegate.addWidgetAction(_validator);
    }

    
    public List<IWidgetActionValidator> getWidgetActions()
    {
        return validatedDelegate.getWidgetActions();
    }
    
    public void reinitializeForm()
    {
        // Values first, then focus, so the next interaction starts with empty fields and no
        // focused widget.
        clearForm();
        clearFocus();
    }
    
    public void clearFocus()
    {
        // Only the form's direct children are visited; containers clear focus inside themselves.
        Iterator<IWidget> i = getLstOfWidgets().iterator();
        while(i.hasNext())
        {
            AWidget widget = (AWidget)i.next();
            if (widget instanceof AInteractiveWidget)
                ((AInteractiveWidget)widget).clearFocus();
            else if (widget instanceof AContainer)
                ((AContainer)widget).clearFocus();
        }
    } 

    
    public void removeValidator(IWidgetActionValidator _validator) throws XInvalidArg, XInvalidRequest
    {
        validatedDelegate.removeValidator(_validator);
    }

    
    public void release()
    {
        log.trace("Releasing all resources held by form: " + getIdentifier());
        try {
            // Release failures are only logged; the session's key queue is cleared in any case, so
            // keys typed for this form are not delivered to the next one.
            releaseNatives();
            log.trace("Released all resources held by form: " + getIdentifier());
        } catch (MtfInterruptedException e)
        {
            throw e;
        } catch (Exception ex) {
            log.warn("Failed to release all resources held by form: " + getIdentifier(), ex);
        }
        ((CTerminalSession)getDisplay().getSession()).clearKeyEventQueue();
    }

    /**
     * Synchronized together with setInteractionComplete so the flag and result are read and
     * written under the same lock.
     */
    public synchronized boolean isInteractionComplete()
    {
        return fInteractionComplete;
    }
    
    /**
     * Sets the interaction complete flag and the form result.
     * 
     * @param _fInteractionComplete
     * @param _fFormResult 
     */
    public synchronized void setInteractionComplete(boolean _fInteractionComplete, boolean _fFormResult)
    {   
      
        // Both values change together under the form's lock; callers such as the accept command
        // pass the current result to change only the flag.
        fInteractionComplete = _fInteractionComplete;
        fFormResult = _fFormResult;
    }

    protected void displayHelp()
    {
        // No help text configured: nothing is shown.
        if (strHelpText == null)
            return;

        log.trace("Displaying help for form: " + getIdentifier());
        try {

            displayMessage(strHelpText);

            log.debug("Displayed help for form: " + getIdentifier());
        } catch (MtfInterruptedException e)
        {
            throw e;
        } catch (Exception ex) {
            log.warn("Failed to display help for form: " + getIdentifier(), ex);
        }
    }

    void setPriority(EFormPriority _eFormPriority)
    {
        eFormPriority = _eFormPriority;
    }

    public EFormPriority getPriority()
    {
        return eFormPriority;
    }
    
    /**
     * Determine the unwind action based on the flow technique that brought us to this form
     * and the flow technique used to leave the child form.
     * 
     *  - An EXECUTE_FORM or BACK out flow reinitializes the form.
     *  - Otherwise an EXECUTE_FORM or CALL_FORM in flow redoes the field entry and a
     *    SHOW_FORM in flow continues; any other in flow reinitializes the form.
     *  - Without both flows the default REINIT_FORM is used.
     * 
     * @param in - FLOW TYPE TO THIS FORM
     * @param out - FLOW TYPE FROM CHILD FORM 
     * @return ACTION TO TAKE
     */
    public MtfConstants.EUnwindAction determineNextAction(MtfConstants.EFlow in, MtfConstants.EFlow out)
    {
        // Starts from REINIT_FORM, the answer for a missing flow or for an in-flow other than the
        // three handled below.
        MtfConstants.EUnwindAction nextAction = MtfConstants.EUnwindAction.REINIT_FORM;
        // both empty nothing on stack. Default REINIT_FORM
        if (in == null || out == null) {
            log.debug("<UNWIND> *** Unable to determine the unwind action! Using default action: " + nextAction + " ***");
            return nextAction;
        } else {
            // At least something on the stack...
            if (out.equals(MtfConstants.EFlow.EXECUTE_FORM) || out.equals(MtfConstants.EFlow.BACK)) {
                // Focus is cleared for EXECUTE_FORM and BACK requests even when the in-flow falls
                // through to the default.
                clearFocus(); // only clear focus if going forward or back
            }
            // Determine field focus based on forward flow in technique
            if (in.equals(MtfConstants.EFlow.EXECUTE_FORM)) {
                if (out.equals(MtfConstants.EFlow.EXECUTE_FORM) || out.equals(MtfConstants.EFlow.BACK)) {
                    return MtfConstants.EUnwindAction.REINIT_FORM;
                } else {
                    return MtfConstants.EUnwindAction.REDO_FIELD_ENTRY;
                }
            } else if (in.equals(MtfConstants.EFlow.SHOW_FORM)) {
                if (out.equals(MtfConstants.EFlow.EXECUTE_FORM) || out.equals(MtfConstants.EFlow.BACK)) {
                    return MtfConstants.EUnwindAction.REINIT_FORM;
                } else {
                    return MtfConstants.EUnwindAction.CONTINUE;
                }
            } else if (in.equals(MtfConstants.EFlow.CALL_FORM)) {
                if (out.equals(MtfConstants.EFlow.EXECUTE_FORM) || out.equals(MtfConstants.EFlow.BACK)) {
                    return MtfConstants.EUnwindAction.REINIT_FORM;
                } else {
                    return MtfConstants.EUnwindAction.REDO_FIELD_ENTRY;
                }
            }
            // everything else (errors/bad sequence) uses the default unwind action
            log.debug("<UNWIND ACTION> is " + nextAction);
            return nextAction;
        }
    }

    /**
     * Find the first enabled command that matches the specified characterEvent.  the keyboardStateModifierMask indicates
     * to us which one of the A/S/G/F modes are active.  The modifier mask is used directly from the logical command -> virtual key
     * -> mask.  we do NOT call the TerminalDriver to translate the keystroke into a characterEvent in this method.
     * 
     * @param _strKeyEvent Mnemoic String value is used to match the cmd.getMnemonic() value.
     * @param _keyboardStateModifierMask Keyboard mode indication where 1 = GOLD mode, 16 = SHIFT (S mode), 256 = A mode
     * @return A reference to the ICommand object if it's found; otherwise null.
     */
    public ICommand getCommand(IContainer _container, String _strKeyEvent, int _keyboardStateModifierMask)
    {
        // Only commands the container returns for this mask are searched, and each is compared
        // through its first bound virtual key only. The enabled state is not checked here;
        // showKeys checks it after the match.
        Iterator<ICommand> it = _container.getCommands(_keyboardStateModifierMask).iterator();
        while (it.hasNext()) 
        {
            ICommand cmd = it.next();
            IVirtualKey vk = cmd.getFirstBoundVirtualKey();
            // Commands with these four names are never returned, whatever key is pressed.
            if (cmd.getName().equalsIgnoreCase("lblFkeyShowKeys") || cmd.getName().equalsIgnoreCase("lblFkeyRefresh")
                    || cmd.getName().equalsIgnoreCase("Accept") || cmd.getName().equalsIgnoreCase("Prev")) 
            {
                continue;         // NOT ALLOWED TO EXECUTE ON THESE FKEY!
            }
            
            // The mnemonic is upper-cased, so _strKeyEvent must be upper case to match; showKeys
            // upper-cases the typed key before calling.
            String cmdMnemonic = Character.toString(cmd.getMnemonic()).toUpperCase();

            if (vk.getStateModifierMask() == _keyboardStateModifierMask && cmdMnemonic.equals(_strKeyEvent))
            {
                return cmd;
            }
        }
        return null;
    }
    
    /**
     * Retrieve the lookup command.
     * 
     * @return The mcs lookup command object
     */
    public ICommand getLookupCommand()
    {
        return cmdLookup;
    }

    /**
     * Retrieve the mcs next number command.
     * 
     * @return The mcs next number command object
     */
    public ICommand getNextNumberCommand()
    {
        return cmdNextNumber;
    }

    /**
     * Retrieve the mcs show keys command.
     * 
     * @return The mcs show keys command object
     */
    public ICommand getShowKeysCommand()
    {
        return cmdShowKeys;
    }

    /**
     * Retrieve the mcs tools command.
     * 
     * @return The mcs tools command object
     */
    public ICommand getToolsCommand()
    {
        return cmdTools;
    }

    /**
     * Retrieve the mcs refresh command.
     * 
     * @return The mcs refresh command object
     */
    public ICommand getRefreshCommand()
    {
        return cmdRefresh;
    }

    /**
     * Retrieve the mcs next key command.
     * 
     * @return The mcs next key command object
     */
    public ICommand getNextKeyCommand()
    {
        return cmdNextKey;
    }

    /**
     * Retrieve the mcs caption command.
     * 
     * @return The mcs caption command object
     */
    public ICommand getCaptionCommand()
    {
        return cmdCaption;
    }


    /**
     * Retrieve the mcs about command.
     * 
     * @return The mcs about command object
     */
    public ICommand getAboutCommand()
    {
        return cmdAbout;
    }

    
    
    public ICommand getHelpCommand()
    {
        return cmdHelp;
    }

    
    public void loadFromResultSet(MocaResults rs)
    {
        IWidget widget = null;
        for (int i = 0; i < rs.getColumnCount(); i++) 
        {
            try {
                // Each column name is looked up as a widget; only entry fields receive the value,
                // read from the result set's current row, so the caller must position the row
                // first. Columns with no matching widget are skipped.
                widget = findWidget(rs.getColumnName(i));
                if(widget instanceof IEntryField)
                    ((IEntryField)widget).setText(rs.getString(i));
            }catch(XMissingObject e) 
            {
// Ignore this exception because result sets could have fields not used from form.
            }
    
        }
    }
    
    public boolean isAutoAccept()
    {
        return fAutoAccept;
    }
    
    public void setAutoAccept(boolean _fAutoAccept)
    {
        fAutoAccept = _fAutoAccept;
    }
    
    public boolean isInteractionStarted()
    {
        return fInteractionStarted;
    }
    public boolean isAutoLayoutEnabled()
    {
        return fAutoLayout;
    }
    
    public void clear()
    {
    }
    
    public void setAutoLayout(boolean _fAutoLayout)
    {
        fAutoLayout = _fAutoLayout;
    }
    public IWidget getWidget(String _strWidgetId) throws XInvalidArg, XMissingObject
    {
        // The id is normalized the same way as in the constructor before the lookup.
        return super.getWidget(getDisplay().getWidgetResourceProvider().normalizeWidgetId(_strWidgetId));
    }
    public IForm getInputForm()
    {
        return this;
    }
    public void setSegmentLayoutVertical(boolean _fVerticalLayout) 
    {
        // Do nothing 
    }
    public boolean isSegmentLayoutVertical()
    {
        // Segments are always laid out vertically; setSegmentLayoutVertical ignores its argument.
        return true;
    }

    @Override
    public CMcsFormConfig getMcsFormConfig()
    {
      return mcsFormConfig;
    }

    /**
     * Perform forms MCS config loading and caching.
     * 
     * @throws XMissingObject
     */
    public void performMcsCaching() throws XMissingObject
    {
        // Gathers the keys for the configuration request, asks the terminal executive for the form
        // configuration and applies it in three passes: catalog text, variable settings, variable
        // defaults. A missing executive or configuration throws XMissingObject, which interact
        // logs before ending the form with false.
        IFrameworkSession   session = getDisplay().getSession();
        String      formId = getUniqueId();
        String      termType = ((CDisplay)getDisplay()).getConnection().getTerminalType();
        Map<String, Integer> mapFormTags = getFormTagsMap();
        String      varList = getVarList();
        String      localeId = null;
        CTerminalExecutive executive;
        
        String addonId = session.getGlobalVar("ADDON_ID");
        // An unset or empty ADDON_ID defaults to 'RF'.
        if (addonId == null || addonId.length() == 0)
            addonId = "RF";
    
        executive = (CTerminalExecutive)SDaemonBootstrapper.getInstance().getExecutive("Terminal");
        if (executive == null)
            throw new XMissingObject("Could not get a reference to CTerminalExecutive object (daemon thread manager) in performMcsCaching() method.");
      
        // get locale
        localeId = session.getGlobalVar("LOCALE_ID");
        // The locale comes from the session's LOCALE_ID, else from the connection, else from the
        // executive's default.
        if (localeId == null || localeId.length() == 0) {
            localeId = ((CDisplay)getDisplay()).getConnection().getLocaleId();
        }
        // When falling back to the executive's default locale, the terminal type is also set to
        // 'vehicle' for the configuration request.
        if (localeId == null || localeId.length() == 0) {
            localeId = executive.getDefaultLocaleId();
            termType = "vehicle";
        }
        
        // Form tags and the variable list come from getFormTagsMap and getVarList and are passed
        // with the locale, terminal type, addon id and form id.
        mcsFormConfig = executive.getMcsConfig(session, localeId, termType, addonId, formId, mapFormTags, varList);
        if (mcsFormConfig != null) {
            applyMlsCatalogProperties(localeId, termType, addonId);
            applyVarConfigProperties();
            applyVarDefProperties();
        } else {
            throw new XMissingObject("Could not get MCS Form Configurations. Returned " +
                                     "mcsFormConfig object is NULL in performMcsCaching() method.");
        }
    }

    /**
     * Uses the current title text and each static text's MLS id as catalog keys; a null lookup
     * result keeps the existing text. Command descriptions are replaced by the entry found under
     * each command's name.
     */
    public void applyMlsCatalogProperties(String _localeId, String _termType, String _addonId)
    {
        // apply these locale and terminal specific settings for the form's label and text
        log.trace("<FORM MLS CAT - EXECUTING> " + 
                  "*** Applying les_mls_cat properties for all widgets on the '" + getUniqueId() + "' form. ***");
        // first, update form title
        String frmTitle = mcsFormConfig.getMlsCatalogEntry(_localeId, _termType, _addonId, getInputForm().getTitle());
        if (frmTitle != null) {
            getInputForm().setTitle(frmTitle);
        }
        // check for any static text and label properties that may need to be updated by locale and terminal
        Iterator<IWidget> i = getLstOfWidgets().iterator();
        while(i.hasNext())
        {
            IWidget curWidget = i.next();
            if(curWidget instanceof AContainer)
            {
                List<IWidget> lstSegmentContents = ((AContainer)curWidget).getLstOfWidgets();
                Iterator<IWidget> iwidget = lstSegmentContents.iterator();
                while(iwidget.hasNext())
                {
                    AWidget widget = (AWidget)iwidget.next();
                    // Only static texts one level inside the form's containers are translated.
                    if(widget instanceof CStaticText)
                    {
                        CStaticText txt = (CStaticText)widget;
                        String mls_text = mcsFormConfig.getMlsCatalogEntry(_localeId, _termType, _addonId, txt.getMlsId());
                        if (mls_text != null) {
                            txt.setText(mls_text);
                        }
                    }
                }
            }         
        }
        Iterator<ICommand> it = getCommands().iterator();
        while (it.hasNext()) 
        {
            ICommand cmd = it.next();

            String mlsText = mcsFormConfig.getMlsCatalogEntry(_localeId, _termType, _addonId, cmd.getName());
            if (mlsText != null) {
                cmd.setDescription(mlsText);
            }

        }
    }

    /**
     * Applies per-field settings to interactive widgets one level inside the form's containers,
     * keyed by widget identifier; fields without settings, or whose settings are placeholders,
     * keep their state.
     */
    public void applyVarConfigProperties()
    {
        log.trace("<FORM VAR CONFIG - EXECUTING> " + 
        "*** Applying les_var_config properties for all fields on the '" + getUniqueId() + "' form. ***");
        
        // apply the variable configuration to the interactive widgets of each segment
        Iterator<IWidget> i = getLstOfWidgets().iterator();
        while(i.hasNext())
        {
            IWidget curWidget = i.next();
            if(curWidget instanceof AContainer)
            {
                List<IWidget> lstSegmentContents = ((AContainer)curWidget).getLstOfWidgets();
                Iterator<IWidget> iwidget = lstSegmentContents.iterator();
                while(iwidget.hasNext())
                {
                    AWidget widget = (AWidget)iwidget.next();
                    String widgetId = widget.getIdentifier();
                    
                    if (widget instanceof AInteractiveWidget)
                    {
                        CVarConfig varCfg = mcsFormConfig.getVarConfig(widgetId);
                        if ((varCfg != null) && !varCfg.isPlaceHolder()) {
                            // Visibility and enabled state are both overwritten from the
                            // configuration.
                            widget.setVisible(varCfg.isVisFlg());
                            widget.setEnabled(varCfg.isEnaFlg());
                            
                            // A width of 0 or less leaves the entry field's width unchanged.
                            if ((varCfg.getDspWid() > 0) && (widget instanceof CEntryField) ) {
                              CEntryField ef = (CEntryField)widget;
                              ef.setWidth(varCfg.getDspWid());
                            }
                            // A non-empty field type gives the entry field a translation
                            // configuration, and a display item also binds its entry fields to
                            // this form. If building it fails, the field is given a null
                            // configuration, replacing any previous one.
                            if (varCfg.getFldTyp() != null && !varCfg.getFldTyp().isEmpty() && (widget instanceof CEntryField)) {
                                ITranslation trnslCfg = null;
                                try {
                                    trnslCfg = CTranslationProvider.createTranslationCfg(varCfg, this);
                                    if(trnslCfg instanceof CDisplayItem)
                                    {
                                        ((CDisplayItem)trnslCfg).initBindEntryFields(this);
                                    }
                                }
                                catch (XTranslationConfig ex) {
                                    trnslCfg = null;
                                    log.error("Failed to load the display item config for widget " + widget.getIdentifier() + " in form " + getIdentifier());
                                }
                                ((CEntryField)widget).setTranslationCfg(trnslCfg);
                            }
                        }
                    }
                 }
            }         
        }
    }


    public void applyVarDefProperties()
    {
        // No variable defaults at all: the widget walk is skipped.
        if (mcsFormConfig.isVarDefMapEmpty()) {
            log.trace("Not applying variable defaults (les_var_def) on the form since there aren't any defined.");
            return;
        }
        
        log.trace("<FORM VAR DEFAULTS - EXECUTING> " + 
        "*** Applying les_var_def properties for all fields on the '" + getUniqueId() + "' form. ***");
        
        // apply the variable defaults to the data widgets of each segment
        Iterator<IWidget> i = getLstOfWidgets().iterator();
        while(i.hasNext())
        {
            IWidget curWidget = i.next();
            if(curWidget instanceof IContainer)
            {
                List<IWidget> lstSegmentContents = ((IContainer)curWidget).getLstOfWidgets();
                Iterator<IWidget> iwidget = lstSegmentContents.iterator();
                while(iwidget.hasNext())
                {
                    IWidget widget = (IWidget)iwidget.next();
                    // Every data widget one level inside a container applies its own default;
                    // IContainer is tested here, so any container type qualifies.
                    if(widget instanceof IDataWidget)        // only target our data widgets...
                    {
                        IDataWidget dataWidget = (IDataWidget)widget;
                        dataWidget.setVariableDefault();
                     }
                 }
            }         
        }
    }


    /**
     * Runs each dynamic variable command of the form configuration and applies its result rows. It
     * dereferences getMcsFormConfig(), so performMcsCaching must have run first. Entries with
     * input mode 'D', in any case, are skipped.
     */
    public void executeDynVarConfig()
    {
        CForm frm= this;
        
        MocaResults rs = null;
        IFrameworkSession  session = getDisplay().getSession();
        // This local shadows the field but holds the same reference.
        CMcsFormConfig mcsFormConfig = frm.getMcsFormConfig();
        
        log.trace("<DYN VAR CONFIG - EXECUTING> Form [" + getUniqueId() + "]");
        List<CDynVarConfig> lstDynVarCfg = mcsFormConfig.getDynVarConfigList();
        if (lstDynVarCfg != null) {
            for(CDynVarConfig dynCfg : lstDynVarCfg) {
                String cmd = dynCfg.getSyntax();
                if (dynCfg.getInpMod().equalsIgnoreCase("D"))
                    continue;
                // Command text is passed through preProcessCommandString before execution, as the
                // lookup command does.
                cmd = preProcessCommandString(cmd);
                try {
                    log.trace("<DYN VAR CONFIG - CMD> " + cmd);
                    rs = session.executeCommand(cmd);
                    frm.applyDynVarConfig(rs);
                } catch (MocaException e) {
                    // Only the three listed error codes are silent; each failure affects only its
                    // own command and the loop goes on.
                    int err = e.getErrorCode();
                    if ( err != 523 &&    // A run time error occurred
                         err != 510 &&    // Class not found
                         err != -1403) {  // result set empty
                        log.error("Failed to execute dynamic variable config command: " + cmd, e);
                    }
                }
            }
        }
    }

    /**
     * Applies each result row: dvc_var_nam, dvc_ena_flg and dvc_vis_flg set widget state, and
     * every other column becomes a form variable.
     */
    public void applyDynVarConfig(MocaResults rsDynCfg)
    {
        // These hold values across rows: a row missing one of the dvc_ columns reuses the value
        // from the previous row.
        String lstVarName = "";
        String lstEnaFlg = "";
        String lstVisFlg = "";
        AFormLogic afrm = getDisplay().getInstantiatedForm(getUniqueId());
        
        while(rsDynCfg.next()) {
            if(rsDynCfg.containsColumn("dvc_var_nam")) {
                lstVarName = rsDynCfg.getString("dvc_var_nam");
            }
            
            // An empty variable list skips the widget settings for that row.
            if(lstVarName.isEmpty() != true) {
                if(rsDynCfg.containsColumn("dvc_ena_flg")){
                    lstEnaFlg = rsDynCfg.getString("dvc_ena_flg");
                }
                if(rsDynCfg.containsColumn("dvc_vis_flg")) {
                    lstVisFlg = rsDynCfg.getString("dvc_vis_flg");
                }
                applyDynVarConfigSettings(lstVarName,lstEnaFlg,lstVisFlg);
            }
            
            // Now do the processing for regular variables!
            // get each column name and value and set it to be the local_var_nam.column_name value for the current form!
            int fldCount = rsDynCfg.getColumnCount();
            
            // Each non-dvc_ column is stored as '<form id>.<column>'; e.g. column lodnum with
            // value L1 on form X sets X.lodnum to L1.
            for(int i = 0; i < fldCount; i++) {
                String fldName = rsDynCfg.getColumnName(i);
                String fldValue = "";
                // SKIP fldnames that start with 'dvc_'
                if (fldName.startsWith("dvc_")) 
                    continue;
                
                // A null column leaves fldValue empty, and the variable is still set with that
                // empty value.
                if (!rsDynCfg.isNull(i))
                    fldValue = rsDynCfg.getString(i);
                    // Variables are set only when the display has an instantiated form logic for
                    // this form's id.
                    if(afrm != null) {
                        getDisplay().setVariable(getUniqueId() + "." + fldName, fldValue);
                    }
            }
        }
    }
    
    
    /**
     * Applies comma-separated lists positionally: the n-th enable and visible flags go with the
     * n-th variable name. '0' disables or hides, '1' enables or shows, and anything else leaves
     * the widget unchanged; names not found on the form are skipped. e.g. names 'a,b', enable
     * '1,0', visible '0': a is enabled and hidden, b is disabled with visibility unchanged.
     */
    private void applyDynVarConfigSettings(String _lstVarName, String _lstEnaFlg, String _lstVisFlg)
    {
        if (_lstVarName == null || _lstVarName.isEmpty()) {
            log.error("Invalid argument [_lstVarName] passed in. " +
                       "Cannot apply dynamic variable configuration settings for invalid variable list.");
            return;
        }
        
        log.trace("<FORM DYN VAR CONFIG - APPLYING> *** Applying les_dyn_cfg settings for '" + _lstVarName + "' fields on the form. " + 
                  "ENA FLG SETTINGS: '" + _lstEnaFlg + "'." +
                  "VIS FLG SETTINGS: '" + _lstVisFlg + "'. ***");
        
        StringTokenizer dvcVarNamTokens = new StringTokenizer(_lstVarName,",");
        StringTokenizer dvcEnaFlgTokens = null;
        StringTokenizer dvcVisFlgTokens = null;
        
        if (_lstEnaFlg != null && !_lstEnaFlg.isEmpty())
            dvcEnaFlgTokens = new StringTokenizer(_lstEnaFlg,",");
        
        if (_lstVisFlg != null && !_lstVisFlg.isEmpty())
            dvcVisFlgTokens = new StringTokenizer(_lstVisFlg,",");
        
        // NOTE: check the order of assignment!
        while(dvcVarNamTokens.hasMoreTokens()) {
            
            String varName = null;  // variable
            String enaFlg = null;   // enable flag
            String visFlg = null;   // visible flag
            
            varName = dvcVarNamTokens.nextToken(); 
            // Blank names are skipped.
            if (varName == null || varName.trim().length() == 0)
                continue;
            
            try {
                IWidget widget = findWidget(varName);
                if (dvcEnaFlgTokens != null && dvcEnaFlgTokens.hasMoreTokens())
                    enaFlg = dvcEnaFlgTokens.nextToken();
                if (dvcVisFlgTokens != null && dvcVisFlgTokens.hasMoreTokens())
                    visFlg = dvcVisFlgTokens.nextToken();
                
                // set field information modifications
                if (enaFlg != null && enaFlg.trim().length() != 0) {
                    if (enaFlg.equals("0"))
                        widget.setEnabled(false);
                    else if (enaFlg.equals("1"))
                        widget.setEnabled(true);
                }
                if (visFlg != null && visFlg.trim().length() != 0) {
                    if (visFlg.equals("0"))
                        widget.setVisible(false);
                    else if (visFlg.equals("1"))
                        widget.setVisible(true);
                }
            } catch (XMissingObject e)
            {
                // do nothing - the variable isn't on this form
            }
        }
    }


    @Override
    public char[][] getFormScreenShotCapture()
    {
        // Returns the live capture array, not a copy.
        return screenCaptureMatrix;
    }

    @Override
    public void getFormScreenShotCapture(StringBuilder builder)
    {
        // Defaults to drawing a border.
        getFormScreenShotCapture(builder,true);
    }
    
    @Override
    public void getFormScreenShotCapture(StringBuilder builder, boolean includeBorder)
    {
        // The border is '+', two dashes per two display columns, then '+'; a width of 20 gives
        // '+', 20 dashes and '+'. Each row is framed with '|' when the border is on.
        String border = "";
        if (includeBorder)
        {
            StringBuilder termRowBorder = new StringBuilder();
            for (int i = 0 ; i < getDisplay().getWidth(); i+=2)
                termRowBorder.append("--");
            
            termRowBorder.insert(0,'+');
            termRowBorder.append('+');
            termRowBorder.append("\n");
            border = termRowBorder.toString();
            builder.append(border);
        }
        
        char[][] capture = getFormScreenShotCapture();
        for( int r = 0 ; r <  capture.length ; r++ )
        {
            if (includeBorder)
                builder.append("|");
            for(int c = 0; c < capture[r].length ; c++)
                builder.append(capture[r][c]);
            if (includeBorder)
                builder.append("|");
            
            builder.append("\n");
        }
        
        if (includeBorder)
            builder.append(border);
    }


    /**
     * Write the current form screen capture to the log if capturing is enabled for the action.
     * 
     * @param _actionType type of the action (1 = form entry, 2 = form exit, 3 = field tab off)
     */
    @Override
    public void writeFormScreenShotCapture(int _actionType)
    {
        // Logs a bordered dump of the capture when the action type is enabled, either globally
        // through the daemon bootstrapper or by the session's capture level: 'N' for entry, 'X'
        // for exit, 'F' for field tab-off. e.g. a level of 'NX' logs entry and exit dumps but no
        // tab-off dumps unless the global flag is on.
        switch(_actionType) 
        {
        case 1:     // form entry
            {   if (!ADaemonBootstrapper.isFormEntryCaptureEnabled() && 
                    !getDisplay().getSession().getFormCaptureLevel().contains("N"))
                   return;
            } break;
        case 2:     // form exit
            { if (!ADaemonBootstrapper.isFormExitCaptureEnabled() &&
                  !getDisplay().getSession().getFormCaptureLevel().contains("X"))
                 return;
            } break;
        case 3:     // field tab off
            { if (!ADaemonBootstrapper.isFieldTabOffCaptureEnabled() &&
                  !getDisplay().getSession().getFormCaptureLevel().contains("F"))
                 return;
            } break;
        // Unknown action types log an error and write nothing.
        default:
            log.error("Invalid action type passed in. Writing of form screen shot capture will be terminated.");
            return;
        }
        
        // Same border as getFormScreenShotCapture; each row is logged as its own line.
        StringBuilder termRowBorder = new StringBuilder();
        for (int i = 0 ; i < getDisplay().getWidth(); i+=2)
            termRowBorder.append("--");
        termRowBorder.insert(0,'+');
        termRowBorder.append('+');
        log.info(termRowBorder.toString());
        StringBuilder rowText = new StringBuilder();
        for( int r = 0 ; r <  screenCaptureMatrix.length ; r++ )
        {
            // The row buffer is reused and reset before each row.
            rowText.setLength(0);
            rowText.append("|");
            // Now write out the row
            for(int c = 0; c < screenCaptureMatrix[r].length ; c++)
            {
                rowText.append(screenCaptureMatrix[r][c]);
            }
            rowText.append("|");
            log.info(rowText.toString());
        }
        log.info(termRowBorder.toString());
    }
    
    private void eraseScreen()
    {
        // Clears the terminal and homes the cursor without checking refresh conditions; interact
        // uses it before entry validation.
        final ITerminalDriver  tio = ((CDisplay)getDisplay()).getTerminal();
        tio.eraseScreen();
        tio.homeCursor();
        tio.flush();
    }

    public void refresh()
    {
        ((CDisplay)getDisplay()).lockTerminal();
        // The terminal is locked for the repaint and unlocked in finally, including on the early
        // returns.
        try
        {
            // Repaints only when a refresh was requested and this form is topmost (see
            // isRefreshRequired), and only if it has an interactive widget.
            if (!isRefreshRequired())
                return;
            
            if (!hasInteractiveWidget())
                return;
   
            final ITerminalDriver  termIO = ((CDisplay)getDisplay()).getTerminal();
            termIO.eraseScreen();
            termIO.homeCursor();
            termIO.flush();
            
            // LOGIN_FORM additionally shows the F10 help label on the last row.
            if (getIdentifier().equals("LOGIN_FORM")) {
                termIO.setCursor(((CDisplay)getDisplay()).getHeight(), 1);
                termIO.write("F10-" + getDisplay().getSession().getMlsCatalogEntry("lblFkeyHelp")); // HELP
            }
            // Widgets are drawn first, then any held message over the bottom rows without a
            // separator, and finally the display is no longer marked damaged.
            super.refresh();
            // Print any lingering messages on the bottom of the screen
    	    displayMessageLine(false);            
            ((CDisplay)getDisplay()).setDisplayDamaged(false);
        }
        finally
        {
            ((CDisplay)getDisplay()).unlockTerminal();
        }
    }
    

    /***
     * Checks for whether a refresh of this container is required.
     */
    public synchronized boolean isRefreshRequired()
    {
        // A pending refresh counts only for the topmost form in the input reader; without a reader
        // it is reported as not required.
        if (super.isRefreshRequired())
        {
            CTerminalInputReader tir = ((CDisplay)getDisplay()).getTerminalInputReader();
            if (tir != null)
            {
                return tir.isTopmostForm(this);
            }
        }
        
        return false;
    }
    
    public boolean isTranslationDisplayed()
    {
        return fShowTranslation;
    }
    
    public void toggleDisplayValue()
    {
        fShowTranslation = !fShowTranslation;
    }
    
    
    /**
     * Recorded delay accumulated across timeout results; it is written as a <DELAY> entry before
     * the next real key and reset to 0.
     */
    private long       timeMs = 0;
    
    public CKeyEvent getKeyEvent() throws XFormAlreadyOnStack 
    {
        // Letters are upper-cased by default.
        return getKeyEvent(true);
    }
    
    
    /**
     * Waits for one key in slices of CMSECS_KEYINPUT_WAIT_TIMEOUT. During playback the next
     * recorded event is returned instead of reading input. Between slices it sends a
     * wait-for-input event once, processes RF messages at the session's period and checks timers.
     * An empty slice returns a timeout key once the form is complete.
     */
    public CKeyEvent getKeyEvent(final boolean fForceToUpperCase) throws XFormAlreadyOnStack 
    {
        boolean     waitEventSent   = false;
        CKeyEvent    keyEvent = null;
        // timeStart feeds the recorded delay in the finally block.
        long        timeStart       = System.currentTimeMillis();
        long        timeElapsed     = 0;
        
        final CDisplay             display         = (CDisplay)getDisplay();
        final IFrameworkSession    session           = display.getSession();
                        
        try {
            Integer intKey = null;
            do {
                try { 

                    // Feed the next recorded event while playback is running and not suspended. A form
                    // whose interaction is already complete (no widget takes input) gets none, as when
                    // it was recorded.
                    if (isInteractionStarted() && !isInteractionComplete()) 
                    {
                        // Playback is consulted only while it is running and not suspended.
                        if (session.isPlaying() && !session.getPlayer().isSuspended()) {
                                PlayEvent po = session.getPlayer().getNextEvent();
                                // perform the necessary actions based on the EVENT TYPE
                                if (po== null || po.isNull())
                                {
                                    // we hit end of playback file
                                    session.getPlayer().stopPlayer();
                                    // End of the playback file stops the player, clears the
                                    // playing flag and returns a NONE key.
                                    session.setPlaying(false);
                                    keyEvent = new CKeyEvent(new CVirtualKey("VKID_NONE"));

                                    return keyEvent;
                                }
                                else if (po.getType() ==  PlayEvent.EEventType.Suspended)
                                {
                                    // A Suspended event pauses playback; live keys are then turned
                                    // into timeouts until Enter resumes it, as handled further
                                    // down.
                                    session.getPlayer().setSuspended(true);
                                    keyEvent = new CKeyEvent(new CVirtualKey("VKID_NONE"));
                                    return keyEvent;

                                }
                                else if (po.getFieldId().compareTo("_STOP_") == 0 && po.getType() == PlayEvent.EEventType.Unknown){     
                                    // An unknown event with field id _STOP_ is treated as a parse
                                    // error and ends playback.
                                    log.fatal("PARSE ERROR DETECTED. UNABLE TO CONTINUE PLAYBACK.");
                                    session.getPlayer().stopPlayer();
                                    session.setPlaying(false);
                                    keyEvent = new CKeyEvent(new CVirtualKey("VKID_NONE"));
                                    return keyEvent;
                                    
                                } else if ((po.getFormId().compareTo(getIdentifier()) == 0)  &&
                                        (getFocusedWidget() == null || ((IContainer)getFocusedWidget()).getWidgetWithFocus() == null ||
                                        (po.getFieldId().compareTo(((IContainer)getFocusedWidget()).getWidgetWithFocus().getIdentifier()) == 0)) )
                                {
                                    
                                    // The event applies only when its form matches this form and
                                    // either no field has focus or its field matches the focused
                                    // field. VK events replay a virtual key, with mask 0 when none
                                    // was recorded; KE replays a character; SQL writes a value
                                    // into the focused field; FV copies a named field's text in
                                    // the focused segment into the focused field. SQL and FV
                                    // return a NONE key.
                                    if (po.getType().equals(PlayEvent.EEventType.VK)){
                                        int mask = 0;
                                        if (!po.getMask().isEmpty())
                                            mask = Integer.parseInt(po.getMask());
                                        keyEvent = new CKeyEvent(new CVirtualKey(po.getVkId(),mask));
                                        return keyEvent;
                                    } else if (po.getType().equals(PlayEvent.EEventType.KE)) {
                                        keyEvent = new CKeyEvent(po.getCharVal());
                                        return keyEvent;
                                    } else if (po.getType() ==  PlayEvent.EEventType.SQL) {
                                        ((IEntryField)((IContainer)getFocusedWidget()).getWidgetWithFocus()).setText(po.getFieldVal());
                                        // return NONE - place holder value
                                        keyEvent = new CKeyEvent(CVirtualKey.VK_NONE);
                                        return keyEvent;
                                    } else if (po.getType() ==  PlayEvent.EEventType.FV) {
                                        String newVal = "";
                                        // copy the value of the referenced field into the focused field
                                        newVal= ((IEntryField)((IContainer)getFocusedWidget()).getWidget(po.getFieldVal())).getText();
                                        ((IEntryField)((IContainer)getFocusedWidget()).getWidgetWithFocus()).setText(newVal);
                                        keyEvent = new CKeyEvent(CVirtualKey.VK_NONE);
                                        return keyEvent;
                                    }
                                } else {
                                    // A form or field mismatch stops the player and returns a NONE
                                    // key.
                                    log.fatal("INCORRECT FORM/FIELD VALUE DETECTED. UNABLE TO CONTINUE PLAYBACK.");
                                    log.fatal("Expected to be on: " + po.getFormId() + "," + po.getFieldId());
                                    log.fatal("Currently on: " + getIdentifier() + "," + ((IContainer)getFocusedWidget()).getWidgetWithFocus().getIdentifier());
                                    session.getPlayer().stopPlayer();
                                    keyEvent = new CKeyEvent(new CVirtualKey("VKID_NONE"));
                                    return keyEvent; 
                                }
                        }
                    }
                } catch (java.lang.NullPointerException npe) {
                  // A NullPointerException from any playback step stops playback, and the slice
                  // falls through to live input.
                  session.getPlayer().stopPlayer();
                  session.setPlaying(false);
                }

                // Send the WaitForInput event if there are any registered listeners
                final CMtfTerminalConnection connection = (CMtfTerminalConnection)display.getConnection();
                final CTerminalSession fs = (CTerminalSession) getDisplay().getSession();
                // FormWaitForInput is sent at most once per call, and only when nothing is queued
                // and the terminal has no input ready.
                if (connection.haveFormEventListeners() && !waitEventSent
                    && fs.isEventQueueEmpty()
                    && !connection.getITerminalDriver().readReady())
                {
                    final FormEvent fe = new FormEvent(getIdentifier(), FormEvent.EventType.FormWaitForInput);
                    connection.sendFormEvent(fe);
                    waitEventSent = true;
                }
                
                // Blocks for at most one slice; null means no key arrived.
                intKey = ((CTerminalSession)getDisplay().getSession()).pollKeyEventQueue(CMSECS_KEYINPUT_WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
                
                // Once the form is complete an empty slice returns a timeout key, so callers such
                // as performInteraction do not wait indefinitely.
                if (intKey == null && isInteractionComplete()) {
                    keyEvent = new CKeyEvent(CVirtualKey.VK_TIMEOUT);
                    return keyEvent;
                }
    
                // timeElapsed grows by one slice per iteration, and curInterval equals one slice
                // only while timeElapsed is at least one RF period and below two. e.g. with a 5000
                // ms period the fifth iteration gives 5000 / 5000 * 1000 = 1000, so messages are
                // processed and the count restarts.
                timeElapsed += CMSECS_KEYINPUT_WAIT_TIMEOUT;
                final long    curInterval = timeElapsed / getDisplay().getSession().getRfMessagePeriod() * 
                                                        CMSECS_KEYINPUT_WAIT_TIMEOUT;
                    
                // The in-progress flag stops a nested call while processRFMessages itself waits
                // for a key.
                if (!isRfMessagingInProgress && curInterval == CMSECS_KEYINPUT_WAIT_TIMEOUT) {
                    processRFMessages();
                    timeElapsed = 0;
                }
    
                // Always check the timers on each iteration of getKeyEvent() call.
                timerDelegate.checkTimer(this);
    
            } while(intKey == null);
    
            // Reached only with a real key.
            timerDelegate.updateTimerActivityTimes(this, false);
            
            // Any held message is cleared and the form repainted after each key; message prompts
            // keep their own copy to paint again.
            resetMessageLine();
            
            // Letters are upper-cased unless the caller asked for the raw value.
            final CKeyEvent   cke = (fForceToUpperCase) ? new CKeyEvent(forceUpperCase(intKey.intValue())) : new CKeyEvent(intKey.intValue());
            // Audit
            if (session.isRecording()) {
                // Records the form id, the focused field id (empty when none), the key character
                // and its virtual key.
                session.getRecorder().recordPlayEvent(getIdentifier(), 
                      (getFocusedWidget() == null || ((IContainer)getFocusedWidget()).getWidgetWithFocus() == null) ? 
                      "" : ((IContainer)getFocusedWidget()).getWidgetWithFocus().getIdentifier(), (char)cke.getKey(),
                      cke.getPhysicalVirtualKey());
            }
            keyEvent = cke;
            // While playback is suspended every live key is turned into a timeout; Enter also
            // resumes playback.
            if(isInteractionStarted()) 
            {                    
                if(session.isPlaying()) 
                {
                    if(session.getPlayer().isSuspended())
                    {
                        if(keyEvent != null) 
                        {
                            if((keyEvent.getPhysicalVirtualKey().getVirtualKeyId() != null) &&
                                keyEvent.getPhysicalVirtualKey().getVirtualKeyId().equals("VKID_ENTER"))
                                session.getPlayer().setSuspended(false);
                            // return TIMEOUT - place holder value
                            keyEvent = new CKeyEvent(CVirtualKey.VK_TIMEOUT);
                            return keyEvent;
                        }
                    }
                }
            }
            return cke;
        } catch (XFormAlreadyOnStack ex) {
            // If we're throwing a FormAlreadyOnStack exception, we want it to be handled by
            // interact() so pass it along.
            throw ex;
        }
        catch (InterruptedException e)
        {
            // Thread interruption during the poll becomes MtfInterruptedException.
            throw new MtfInterruptedException(e);
        } catch (MtfInterruptedException e)
        {
            throw e;
        } catch (Exception ex) {
            // Other failures are logged and reported as a NONE key.
            log.warn("Failed to get key input", ex);
            keyEvent = new CKeyEvent(CVirtualKey.VK_NONE);
            return keyEvent;
        } finally
        {
            if (session.isRecording()) {
                // Recording: time spent on timeout results is accumulated; any other result writes
                // the accumulated delay including this call's time and resets it.
                long timeSpent = System.currentTimeMillis() - timeStart;

                if (keyEvent != null && CVirtualKey.VK_TIMEOUT.equals(keyEvent.getPhysicalVirtualKey()))
                {
                    timeMs += timeSpent;
                }
                else
                {
                    timeMs += timeSpent;
                    session.getRecorder().recordString("<DELAY>" + timeMs); 
                    timeMs = 0;
                }
            }
        }
    }

    private int forceUpperCase(int intValue)
    {
        // e.g. 'a' (97) becomes 'A' (65); digits, symbols and upper-case letters pass through
        // unchanged.
        char ch = (char)intValue;
        // 1001..1004 are the terminal's arrow keys (AExtendedKey), not typed letters
        if (Character.isLetter(intValue) && Character.isLowerCase(intValue) && (intValue < 1001 || intValue > 1004))
            return Character.toUpperCase(ch);
        else
            return intValue;
    }
}

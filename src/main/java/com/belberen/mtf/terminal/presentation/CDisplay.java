package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ADisplay;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidgetResourceProvider;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.terminal.connection.CMtfTerminalConnection;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;
import com.belberen.mtf.terminal.util.CTerminalInputReader;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * The terminal screen of one session. Widgets draw through the terminal driver of the current
 * connection while they hold the terminal lock. The form stack is the type-ahead queue of the
 * terminal input reader, which this display creates on open and restarts on a new connection
 * after a reconnect. Physical keys are translated here to the logical editing and navigation
 * keys that the widgets and the built-in commands work with.
 */
public class CDisplay extends ADisplay {

    /**
     * Constructor for a display that belongs to a session.
     *
     * @param _connection The terminal connection the display draws on
     * @param _session The session that owns the display
     */
    public CDisplay(CMtfTerminalConnection _connection, IFrameworkSession _session) {
        // The session must be known before any form event or widget is created, and nothing but
        // this constructor sets it.
        setSession(_session);

        // Widget constructors ask for the connection, so it is set before anything else can run.
        connection = _connection;

        lckTerminal = new ReentrantLock();
        mapInstantiatedForms = new HashMap<String, AFormLogic>();
        boolOpen = new AtomicBoolean(false);
        fDisplayDamaged = true;
        cColumns = 1;
    }

    /**
     * Constructor for a display without a session. The input reader and the forms need a session,
     * so such a display can only draw.
     *
     * @param _connection The terminal connection the display draws on
     */
    public CDisplay(CMtfTerminalConnection _connection) {
        this(_connection, null);
    }

    /**
     * Opens the display: starts the terminal input reader, which holds the form stack, and
     * clears the screen.
     *
     * @param _wrpResourceProvider Provider of the widget resources
     *
     * @exception XInvalidRequest The display is already open
     * @exception XInvalidArg The resource provider is null
     * @exception XFailedRequest The input reader could not be started
     */
    @Override
    public void open(IWidgetResourceProvider _wrpResourceProvider)
        throws XInvalidArg, XInvalidState, XInvalidRequest, XFailedRequest {
        // An open display is reported before the argument is checked, as on the web display.
        if (isOpen()) {
            throw new XInvalidRequest("The display is already open");
        }

        if (_wrpResourceProvider == null) {
            throw new XInvalidArg("Widget resource provider may not be null");
        }

        try {
            wrpResourceProvider = _wrpResourceProvider;

            // Start with a clean screen with the cursor at home
            lockTerminal();
            try {
                ITerminalDriver tio = getTerminal();
                tio.eraseScreen();
                tio.homeCursor();
                tio.flush();
            }
            finally {
                unlockTerminal();
            }

            // The reader is created only here. It is reused after a reconnect because its queue
            // is the form stack.
            tir = new CTerminalInputReader(connection, getSession());
            tir.startup();

            // Every widget has to paint itself on the first refresh
            setDisplayDamaged(true);

            // The open flag is set last, so a failed open leaves the display closed.
            boolOpen.set(true);
            log.info("Terminal display opened");
        }
        catch (MtfInterruptedException e) {
            throw e;
        }
        catch (Exception ex) {
            tir = null;
            throw new XFailedRequest(ex, "Failed to open terminal display");
        }
    }

    /**
     * Closes the display: stops the terminal input reader and drops the form stack. Closing a
     * closed display does nothing.
     */
    @Override
    public void close() {
        if (!isOpen()) {
            return;
        }

        CTerminalInputReader tirClosing = tir;
        // getTerminalInputReader() returns null from here on, which the forms test for.
        tir = null;
        if (tirClosing != null) {
            tirClosing.shutdown();
            tirClosing.cleanup();
        }

        boolOpen.set(false);
        log.info("Terminal display closed");
    }

    /**
     * @return true if the display is open
     */
    @Override
    public boolean isOpen() {
        return boolOpen.get();
    }

    /**
     * @return the widget resource provider given to open, or null before that
     */
    @Override
    public IWidgetResourceProvider getWidgetResourceProvider() {
        return wrpResourceProvider;
    }

    /**
     * @return the number of columns of the terminal
     */
    @Override
    public int getWidth() {
        return connection.getTerminalColumns();
    }

    /**
     * @return the number of rows of the terminal; rows count from 1, so this is also the last row
     */
    @Override
    public int getHeight() {
        return connection.getTerminalRows();
    }

    /**
     * Creates a form on this display.
     *
     * @param _strFormId Identifier of the form
     * @return the new form
     *
     * @exception XInvalidState The display is not open
     * @exception XFailedRequest The form could not be created
     */
    @Override
    public IForm createForm(String _strFormId) throws XFailedRequest {
        if (!isOpen()) {
            throw new XInvalidState("Display is closed");
        }

        try {
            return new CForm(_strFormId, this);
        }
        catch (MtfInterruptedException e) {
            // A flow interrupt has to reach the session loop unchanged
            throw e;
        }
        catch (Exception ex) {
            log.error("Failed to create form [" + _strFormId + "]", ex);
            throw new XFailedRequest(ex, "Failed to create form [" + _strFormId + "]");
        }
    }

    /**
     * Sounds the terminal bell, unless the terminal executive has beeping turned off.
     */
    @Override
    public void beep() {
        try {
            CTerminalExecutive executive =
                (CTerminalExecutive)SDaemonBootstrapper.getInstance().getExecutive("Terminal");
            if (!executive.isBeepingEnabled()) {
                return;
            }
        }
        catch (MtfInterruptedException e) {
            throw e;
        }
        catch (Exception ex) {
            // Without an executive the default applies, which is to beep
        }

        lockTerminal();
        try {
            ITerminalDriver tio = getTerminal();
            tio.bell();
            tio.flush();
        }
        finally {
            unlockTerminal();
        }
    }

    /**
     * @param _strFormId Identifier of the form, compared ignoring case
     * @return the form with this identifier on the form stack, or null
     */
    @Override
    public IForm getFormOnStack(String _strFormId) {
        CTerminalInputReader tirCurrent = tir;
        if (tirCurrent == null) {
            return null;
        }
        return tirCurrent.contains(_strFormId);
    }

    /**
     * @return the form beneath the top form, the top form itself when it is the only one, or
     *         null when the stack is empty
     */
    @Override
    public IForm getPreviousFormOnStack() {
        CTerminalInputReader tirCurrent = tir;
        // The reader fails on an empty queue, while callers expect null then.
        if (tirCurrent == null || tirCurrent.getTopForm() == null) {
            return null;
        }
        return tirCurrent.getPreviousForm();
    }

    /**
     * @return the top form of the stack, or null when the stack is empty
     */
    @Override
    public IForm getCurrentFormOnStack() {
        CTerminalInputReader tirCurrent = tir;
        if (tirCurrent == null) {
            return null;
        }
        return tirCurrent.getTopForm();
    }

    /**
     * Removes every form from the form stack.
     */
    @Override
    public void cleanFormsOnStack() {
        CTerminalInputReader tirCurrent = tir;
        if (tirCurrent != null) {
            tirCurrent.cleanup();
        }
    }

    /**
     * The form on top of the stack is the one that receives the keys.
     *
     * @return the top form of the stack, or null when the stack is empty
     */
    @Override
    public IForm getFormWithFocus() {
        return getCurrentFormOnStack();
    }

    /**
     * Pushes a form onto the form stack in the place its priority gives it.
     *
     * @param _frm The form to push
     */
    @Override
    public void pushForm(IForm _frm) {
        if (tir == null) {
            throw new XInvalidState("Display is closed");
        }
        tir.pushFormInputQueue((CForm)_frm);
    }

    /**
     * Pops a form from the form stack and repaints the form then on top.
     *
     * @param _frm The form to pop
     */
    @Override
    public void popForm(IForm _frm) {
        if (tir == null) {
            throw new XInvalidState("Display is closed");
        }
        tir.popFormInputQueue((CForm)_frm);
    }

    /**
     * Told by the input reader, while it holds its queue, that a form leaves the stack. The
     * reader itself marks the display damaged and repaints the next form, so nothing is left to
     * do here; in particular the queue must not be touched again.
     *
     * @param _frm The form being released
     */
    @Override
    public void formReleased(IForm _frm) {
        if (_frm != null && log.isTraceEnabled()) {
            log.trace("Form [" + _frm.getIdentifier() + "] released from the display");
        }
    }

    /**
     * @param _strFormId Identifier of the form logic
     * @return the form logic instantiated under this identifier, or null
     */
    @Override
    public AFormLogic getInstantiatedForm(String _strFormId) {
        return mapInstantiatedForms.get(_strFormId);
    }

    /**
     * @return the live map of form logic by identifier; changes made to it are seen here
     */
    @Override
    public Map<String, AFormLogic> getInstantiatedForms() {
        return mapInstantiatedForms;
    }

    /**
     * Shows a message. With a form on the stack the form shows it on its message lines;
     * otherwise it is written on the last row of the screen.
     *
     * @param _strMessage Message identifier or plain message text
     */
    @Override
    public void displayMessage(String _strMessage) {
        try {
            displayMessageText(_strMessage);
        }
        catch (MtfInterruptedException e) {
            throw e;
        }
        catch (Exception ex) {
            log.warn("Failed to display message [" + _strMessage + "]", ex);
        }
    }

    /**
     * Shows a message formatted with the given arguments.
     *
     * @param _strFormat Format of the message
     * @param _aobjArgs Arguments for the format, may be null
     */
    @Override
    public void displayMessage(String _strFormat, Object[] _aobjArgs) {
        displayMessage(_strFormat, MESSAGE_INFO, _aobjArgs);
    }

    /**
     * Shows a message formatted with the given arguments. The terminal shows every message type
     * the same way.
     *
     * @param _strFormat Format of the message
     * @param _nMessageType One of the MESSAGE_ types
     * @param _aobjArgs Arguments for the format, may be null or empty
     */
    @Override
    public void displayMessage(String _strFormat, int _nMessageType, Object... _aobjArgs) {
        try {
            String strMessage = _strFormat;
            // Only a format with arguments goes through MessageFormat, so quotes in plain text
            // are kept.
            if (_aobjArgs != null && _aobjArgs.length > 0) {
                strMessage = MessageFormat.format(_strFormat, _aobjArgs);
            }
            displayMessageText(strMessage);
        }
        catch (MtfInterruptedException e) {
            throw e;
        }
        catch (Exception ex) {
            log.warn("Failed to display message [" + _strFormat + "]", ex);
        }
    }

    /**
     * Translates a physical key to the logical key that the widgets and the built-in commands
     * use. Keys without a logical meaning give VK_NONE, never null, so the caller goes on with
     * the physical key. The function keys stay physical because the form commands are bound to
     * them.
     *
     * @param _vkPhysical The key pressed on the terminal
     * @return the logical key, or VK_NONE
     */
    @Override
    public IVirtualKey translatePhysicalToLogical(IVirtualKey _vkPhysical) {
        if (_vkPhysical == null || _vkPhysical.getVirtualKeyId() == null) {
            return CVirtualKey.VK_NONE;
        }

        String strVkId = _vkPhysical.getVirtualKeyId();

        if (strVkId.equals(IVirtualKey.VKID_TAB)) {
            // A TAB with the shift mask goes back a field
            if ((_vkPhysical.getStateModifierMask() & IVirtualKey.MASK_SHIFT) != 0) {
                return CVirtualKey.VK_PREV_FIELD;
            }
            return CVirtualKey.VK_NEXT_FIELD;
        }
        if (strVkId.equals(IVirtualKey.VKID_ENTER) || strVkId.equals(IVirtualKey.VKID_DOWN)) {
            return CVirtualKey.VK_NEXT_FIELD;
        }
        if (strVkId.equals(IVirtualKey.VKID_UP)) {
            return CVirtualKey.VK_PREV_FIELD;
        }
        if (strVkId.equals(IVirtualKey.VKID_RIGHT)) {
            return CVirtualKey.VK_NEXT_CHAR;
        }
        if (strVkId.equals(IVirtualKey.VKID_LEFT)) {
            return CVirtualKey.VK_PREV_CHAR;
        }
        if (strVkId.equals(IVirtualKey.VKID_HOME)) {
            return CVirtualKey.VK_FIELD_START;
        }
        if (strVkId.equals(IVirtualKey.VKID_END)) {
            return CVirtualKey.VK_FIELD_END;
        }
        if (strVkId.equals(IVirtualKey.VKID_DEL)) {
            return CVirtualKey.VK_DELETE_CURRENT_CHAR;
        }
        if (strVkId.equals(IVirtualKey.VKID_BS)) {
            return CVirtualKey.VK_DELETE_PREV_CHAR;
        }
        if (strVkId.equals(IVirtualKey.VKID_SPACE)) {
            // The entry field tests the logical key for "VKID_SPACE"
            return CVirtualKey.VK_SPACE;
        }
        if (strVkId.equals(IVirtualKey.VKID_PAGEUP)) {
            return CVirtualKey.VK_PREV_PAGE;
        }
        if (strVkId.equals(IVirtualKey.VKID_PAGEDOWN)) {
            return CVirtualKey.VK_NEXT_PAGE;
        }

        return CVirtualKey.VK_NONE;
    }

    /**
     * Takes the terminal output lock. The lock is reentrant, because a form that holds it
     * refreshes its widgets, which take it again.
     */
    public void lockTerminal() {
        lckTerminal.lock();
    }

    /**
     * Releases the terminal output lock once.
     */
    public void unlockTerminal() {
        lckTerminal.unlock();
    }

    /**
     * @return the driver of the current connection; it changes when the session moves to a new
     *         connection
     */
    public ITerminalDriver getTerminal() {
        return connection.getITerminalDriver();
    }

    /**
     * @return the current terminal connection
     */
    public CMtfTerminalConnection getConnection() {
        return connection;
    }

    /**
     * @return the terminal input reader, or null while the display is not open
     */
    public CTerminalInputReader getTerminalInputReader() {
        return tir;
    }

    /**
     * @return true while the screen no longer shows what the widgets hold, so that every widget
     *         has to repaint
     */
    public boolean isDisplayDamaged() {
        return fDisplayDamaged;
    }

    /**
     * @param _fDisplayDamaged true when the screen has to be repainted in full
     */
    public void setDisplayDamaged(boolean _fDisplayDamaged) {
        fDisplayDamaged = _fDisplayDamaged;
    }

    /**
     * @return the number of layout columns of a form
     */
    public int getColumns() {
        return cColumns;
    }

    /**
     * @param _cColumns The number of layout columns of a form; values below 1 give 1
     */
    public void setColumns(int _cColumns) {
        cColumns = (_cColumns < 1) ? 1 : _cColumns;
    }

    /**
     * @return the width of one layout column
     */
    public int getColumnWidth() {
        return getWidth() / getColumns();
    }

    /**
     * Moves the display to a new connection of the same session. The input reader is restarted
     * on the new connection and keeps its form stack. The terminal lock is not taken here: the
     * session thread may hold it while it waits for a key, and keys arrive only after this reset.
     *
     * @param _connection The new terminal connection
     * @throws XFailedRequest if the input reader cannot be started on the new connection
     */
    public void resetTerminal(CMtfTerminalConnection _connection) throws XFailedRequest {
        connection = _connection;
        // The new terminal shows nothing of the forms yet; marked before the reader's wake-up key
        setDisplayDamaged(true);

        CTerminalInputReader tirCurrent = tir;
        if (tirCurrent != null) {
            tirCurrent.shutdown();
            tirCurrent.setConnection(_connection);
            tirCurrent.startup();
        }
        log.info("Terminal display moved to connection [" + _connection.getHostAddress() + ":" +
            _connection.getPort() + "]");
    }

    /**
     * Shows a message on the top form, or on the last row of the screen when there is no form.
     */
    private void displayMessageText(String _strMessage) {
        IForm frmTop = getCurrentFormOnStack();
        if (frmTop != null) {
            ((CForm)frmTop).displayMessage(_strMessage);
            return;
        }

        lockTerminal();
        try {
            ITerminalDriver tio = getTerminal();
            tio.storeCursor();
            tio.setCursor(getHeight(), 1);
            tio.eraseLine();
            tio.write(_strMessage);
            tio.restoreCursor();
            tio.flush();
        }
        finally {
            unlockTerminal();
        }
    }

    /** The terminal connection; replaced by resetTerminal */
    private transient volatile CMtfTerminalConnection connection;

    /** Reads the keys and holds the form stack; set while the display is open */
    private transient volatile CTerminalInputReader tir;

    /** The widget resources given to open */
    private IWidgetResourceProvider wrpResourceProvider;

    /** Guards the terminal output; reentrant */
    private transient ReentrantLock lckTerminal;

    /** true while the display is open */
    private AtomicBoolean boolOpen;

    /** true while every widget has to repaint */
    private volatile boolean fDisplayDamaged;

    /** Number of layout columns */
    private int cColumns;

    /** Form logic by identifier */
    private Map<String, AFormLogic> mapInstantiatedForms;

    private static final Logger log = Logger.getLogger(CDisplay.class);

    private static final long serialVersionUID = -3365470542214880771L;
}

/*
 * Drives the terminal presentation layer by hand over a given terminal connection, building forms
 * and widgets and letting an operator interact with each one. setUp opens a CDisplay on the
 * connection with widget resources from a resource bundle, and fills the nested string lists used
 * as text grid contents. Each test method creates a form, adds segments, widgets and commands,
 * calls interact and then release. tearDown closes the display. run strings these together: setUp,
 * a switch of the display to two columns for the three grid tests, a restore of the old column
 * count, and then tearDown.
 */
package com.belberen.mtf.terminal.presentation.tests;

import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.CBundleWidgetResourceProvider;
import com.belberen.mtf.foundation.presentation.CSimpleTextGridContentProvider;
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.ICheckBox;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.ITextGrid;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetResourceProvider;
import com.belberen.mtf.terminal.connection.CMtfTerminalConnection;
import com.belberen.mtf.terminal.presentation.CDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

// Prelim unit test for presentation implementation

public class USimpleTelnet {
    
    /**
     * Shared log4j logger, written to by the login, logout and dummy command callbacks in
     * testEntryFields.
     */
    private static final Logger  log  = Logger.getLogger(USimpleTelnet.class);
    
    /**
     * Stays null until setUp assigns an opened CDisplay, so every test method and tearDown depends
     * on setUp having run first.
     */
    IDisplay display = null;
    
    /**
     * Kept from the constructor and handed to CDisplay in setUp.
     */
    CMtfTerminalConnection _connection;
    
    /**
     * Grid fixtures built by setUp. In each one the outer list index matches the digit in the
     * labels and the inner index matches the letter, so one inner list reads as one row, e.g.
     * lstlststr4x4.get(2).get(1) is "b2".
     */
    private List<List<String>> lstlststr2x2;
    private List<List<String>> lstlststr4x4;
    /**
     * The partial fixtures have rows of different lengths, given by the digits in the name: 2 then
     * 1, 4 down to 1, and 3, 2, 3.
     */
    private List<List<String>> lstlststr21;
    private List<List<String>> lstlststr4321;
    private List<List<String>> lstlststr323;
    /**
     * The uneven fixtures keep the same row shapes but fill the cells with digit strings of
     * different lengths, 5 to 40 characters, instead of short labels.
     */
    private List<List<String>> lstlststr21uneven;
    private List<List<String>> lstlststr4321uneven;
    private List<List<String>> lstlststr323uneven;

    /**
     * Only stores the connection. No display is opened until setUp.
     */
    public USimpleTelnet(CMtfTerminalConnection connection) {
        _connection = connection;
    }
    
    protected void setUp() throws Exception {
        // The bundle's base name is this class's fully qualified name, and
        // ResourceBundle.getBundle throws MissingResourceException when no such bundle can be
        // found.
        IWidgetResourceProvider wrpBundle = new CBundleWidgetResourceProvider(
                ResourceBundle.getBundle("com.belberen.mtf.terminal.presentation.tests.USimpleTelnet"));
        // The display is built over the stored connection and opened with the resource provider
        // before any form is created from it.
        display = new CDisplay(_connection);
        display.open(wrpBundle);
        
        // The constructor arguments are only capacity hints. Cells are appended row by row, so
        // cell order inside a row decides where each label ends up.
        lstlststr2x2 = new ArrayList<List<String>>(2);
        lstlststr2x2.add(new ArrayList<String>(2));
        lstlststr2x2.add(new ArrayList<String>(2));
        lstlststr2x2.get(0).add("0,0");
        lstlststr2x2.get(0).add("1,0");
        lstlststr2x2.get(1).add("0,1");
        lstlststr2x2.get(1).add("1,1");
        
        lstlststr4x4 = new ArrayList<List<String>>(4);
        lstlststr4x4.add(new ArrayList<String>(4));
        lstlststr4x4.add(new ArrayList<String>(4));
        lstlststr4x4.add(new ArrayList<String>(4));
        lstlststr4x4.add(new ArrayList<String>(4));
        lstlststr4x4.get(0).add("a0");
        lstlststr4x4.get(0).add("b0");
        lstlststr4x4.get(0).add("c0");
        lstlststr4x4.get(0).add("d0");
        lstlststr4x4.get(1).add("a1");
        lstlststr4x4.get(1).add("b1");
        lstlststr4x4.get(1).add("c1");
        lstlststr4x4.get(1).add("d1");
        lstlststr4x4.get(2).add("a2");
        lstlststr4x4.get(2).add("b2");
        lstlststr4x4.get(2).add("c2");
        lstlststr4x4.get(2).add("d2");
        lstlststr4x4.get(3).add("a3");
        lstlststr4x4.get(3).add("b3");
        lstlststr4x4.get(3).add("c3");
        lstlststr4x4.get(3).add("d3");
        
        // Row 0 holds two cells and row 1 holds one, so the second row is short by one cell
        // compared with a 2x2 grid.
        lstlststr21 = new ArrayList<List<String>>(2);
        lstlststr21.add(new ArrayList<String>(2));
        lstlststr21.add(new ArrayList<String>(1));
        lstlststr21.get(0).add("a0");
        lstlststr21.get(0).add("b0");
        lstlststr21.get(1).add("a1");
        
        // Row r holds 4 - r cells, giving a staircase: row 0 has a0..d0 and row 3 has only a3.
        lstlststr4321 = new ArrayList<List<String>>(4);
        lstlststr4321.add(new ArrayList<String>(4));
        lstlststr4321.add(new ArrayList<String>(3));
        lstlststr4321.add(new ArrayList<String>(2));
        lstlststr4321.add(new ArrayList<String>(1));
        lstlststr4321.get(0).add("a0");
        lstlststr4321.get(0).add("b0");
        lstlststr4321.get(0).add("c0");
        lstlststr4321.get(0).add("d0");
        lstlststr4321.get(1).add("a1");
        lstlststr4321.get(1).add("b1");
        lstlststr4321.get(1).add("c1");
        lstlststr4321.get(2).add("a2");
        lstlststr4321.get(2).add("b2");
        lstlststr4321.get(3).add("a3");
        
        // The middle row is shorter than the rows on either side: lengths 3, 2, 3.
        lstlststr323 = new ArrayList<List<String>>(3);
        lstlststr323.add(new ArrayList<String>(3));
        lstlststr323.add(new ArrayList<String>(2));
        lstlststr323.add(new ArrayList<String>(3));
        lstlststr323.get(0).add("a0");
        lstlststr323.get(0).add("b0");
        lstlststr323.get(0).add("c0");
        lstlststr323.get(1).add("a1");
        lstlststr323.get(1).add("b1");
        lstlststr323.get(2).add("a2");
        lstlststr323.get(2).add("b2");
        lstlststr323.get(2).add("c2");
        
        // Same 2-then-1 shape as lstlststr21, but the cells are 10 and 20 characters long in row 0
        // and 30 in row 1.
        lstlststr21uneven = new ArrayList<List<String>>(2);
        lstlststr21uneven.add(new ArrayList<String>(2));
        lstlststr21uneven.add(new ArrayList<String>(1));
        lstlststr21uneven.get(0).add("0123456789");
        lstlststr21uneven.get(0).add("01234567890123456789");
        lstlststr21uneven.get(1).add("012345678901234567890123456789");
        
        // Row r holds 4 - r cells, each 10 * (r + 1) characters long, e.g. row 1 has three
        // 20-character cells and row 3 one 40-character cell.
        lstlststr4321uneven = new ArrayList<List<String>>(4);
        lstlststr4321uneven.add(new ArrayList<String>(4));
        lstlststr4321uneven.add(new ArrayList<String>(3));
        lstlststr4321uneven.add(new ArrayList<String>(2));
        lstlststr4321uneven.add(new ArrayList<String>(1));
        lstlststr4321uneven.get(0).add("0123456789");
        lstlststr4321uneven.get(0).add("0123456789");
        lstlststr4321uneven.get(0).add("0123456789");
        lstlststr4321uneven.get(0).add("0123456789");
        lstlststr4321uneven.get(1).add("01234567890123456789");
        lstlststr4321uneven.get(1).add("01234567890123456789");
        lstlststr4321uneven.get(1).add("01234567890123456789");
        lstlststr4321uneven.get(2).add("012345678901234567890123456789");
        lstlststr4321uneven.get(2).add("012345678901234567890123456789");
        lstlststr4321uneven.get(3).add("0123456789012345678901234567890123456789");
        
        // The 3, 2, 3 shape with cell widths that change inside a row, e.g. row 0 is 10, 5, 10
        // characters and row 2 is 5, 20, 5.
        lstlststr323uneven = new ArrayList<List<String>>(3);
        lstlststr323uneven.add(new ArrayList<String>(3));
        lstlststr323uneven.add(new ArrayList<String>(2));
        lstlststr323uneven.add(new ArrayList<String>(3));
        lstlststr323uneven.get(0).add("0123456789");
        lstlststr323uneven.get(0).add("01234");
        lstlststr323uneven.get(0).add("0123456789");
        lstlststr323uneven.get(1).add("01234567890123456789");
        lstlststr323uneven.get(1).add("01234567890123456789");
        lstlststr323uneven.get(2).add("01234");
        lstlststr323uneven.get(2).add("01234567890123456789");
        lstlststr323uneven.get(2).add("01234");
    }
    
    /**
     * Closes the display opened in setUp. Tests called after this would act on a closed display.
     */
    protected void tearDown() throws Exception {
        display.close();
    }
    
    /**
     * Shows three forms in turn: an empty one ended by a timer, a titled one with its cancel
     * command disabled, and one whose commands are unbound step by step and replaced by a custom
     * command.
     */
    public void testForms() throws Exception {
        display.displayMessage("This unit test exercises the Terminal IPresentation implementation");
        IForm frmTest1 = display.createForm("frmTestEmpty");
        // From a second thread, after 4000 ms, marks the first form's interaction complete, so the
        // interact call on the test thread is ended by the timer.
        Thread thrdRelease = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(4000);
                    frmTest1.setInteractionComplete(true, false);
                }
                catch(InterruptedException ex) {}
            }
        });
        thrdRelease.start();
        frmTest1.interact();
        frmTest1.release();
        try {
            // If the sleeper is still waiting, the interrupt wakes it so it ends without touching
            // the released form. join then waits for the thread to finish before the next form is
            // created.
            thrdRelease.interrupt();
            thrdRelease.join();
        }
        catch(Exception ex) {}
        
        IForm frmTest2 = display.createForm("frmTestEmptyTitled");
        // Disabled before interact, so this form is shown with its cancel command switched off.
        frmTest2.getCancelCommand().setEnabled(false);
        frmTest2.interact();
        frmTest2.release();
        
        IForm frmTest3 = display.createForm("frmTestTitledWithHelpAndHints");
        frmTest3.interact();
        // The first interact runs with the form's commands as created. After the accept command is
        // unbound, the second interact runs without it.
        frmTest3.unbind(frmTest3.getAcceptCommand());
        frmTest3.interact();
        frmTest3.unbind(frmTest3.getCancelCommand());
        frmTest3.unbind(frmTest3.getHelpCommand());
        // Anonymous command whose execute ends the interaction of the container when it is an
        // IForm, passing true as the second argument, where the timer thread passes false. For any
        // other container it does nothing.
        ICommand cmdClobber = new ACommand("CMD_CLOBBER", "Clobber form command", "Clobber", 'C') {

            private static final long serialVersionUID = 0L;
            /* (non-Javadoc)
             * @see com.belberen.mtf.foundation.presentation.ICommand#execute(com.belberen.mtf.foundation.presentation.IContainer)
             */
            @Override
            public void execute(IContainer _container) {
                if(_container instanceof IForm) { 
                    ((IForm)_container).setInteractionComplete(true, true);
                }
            }
        };
        // By this point accept, cancel and help have all been unbound from frmTest3, so among the
        // commands this test handles, this one is the only one bound for the third interact.
        frmTest3.bind(cmdClobber);
        frmTest3.interact();
        frmTest3.release();
    }
    
    /**
     * Creates six segments that cover the combinations of the enabled and visible flags: default,
     * disabled, hidden, and both hidden and disabled, alongside segments made with false and true
     * as the second createSegment argument.
     */
    public void testFormSegments() throws Exception {
        IForm frmTestEmpty = display.createForm("frmtest");
        IFormSegment seg1 = frmTestEmpty.createSegment("seg1", false);
        IFormSegment seg2 = frmTestEmpty.createSegment("seg2", true);
        IFormSegment seg3 = frmTestEmpty.createSegment("seg3", true);
        IFormSegment seg4 = frmTestEmpty.createSegment("seg4", true);
        seg4.setEnabled(false);
        IFormSegment seg5 = frmTestEmpty.createSegment("seg5", true);
        seg5.setVisible(false);
        IFormSegment seg6 = frmTestEmpty.createSegment("seg6", true);
        seg6.setVisible(false);
        seg6.setEnabled(false);
        frmTestEmpty.interact();
        frmTestEmpty.release();
    }
    
    
    /**
     * Static texts in two segments. The first passes an int with each text; the second covers a
     * plain text, a disabled one and a hidden one, with the flags set on the returned widget.
     */
    public void testStaticTexts() throws Exception {
        IForm frmTest = display.createForm("frmtest");
        frmTest.setTitle("Static Text Tests");
        IFormSegment seg1 = frmTest.createSegment("segment1", true);
        seg1.createStaticText("txtRA", 1);
        seg1.createStaticText("txtLA", 0);
        seg1.createStaticText("txtCA", 2);
        seg1.createStaticText("txtVLLA", 0);
        IFormSegment seg2 = frmTest.createSegment("segment2", false);
        seg2.createStaticText("txtPlain");
        seg2.createStaticText("txtDisabled").setEnabled(false);
        seg2.createStaticText("txtInvisible").setVisible(false);
        frmTest.interact();
        frmTest.release();
    }
    
    
    /**
     * Builds a login segment with two labeled entry fields and a pair of commands that swap each
     * other's enabled and visible state, plus three hidden dummy commands used to run commands by
     * name.
     */
    public void testEntryFields() throws Exception {
        IForm frmTest = display.createForm("frmtest");
        frmTest.setTitle("Entryfield Tests");
        IFormSegment segSimple = frmTest.createSegment("simple", false);
        segSimple.createEntryField("efUnlabeledMasked");
        IFormSegment segLogin = frmTest.createSegment("login", true);
        segLogin.createStaticText("txtEnterCredentials", 2);
        segLogin.createEntryField("efUser", "lblUser");
        segLogin.createEntryField("efPassword", "lblPassword");
        // When executed, shows a message, logs, beeps three times, then disables and hides itself.
        // It then looks up the command under "Logout", the string cmdLogout is built with, and
        // enables and shows it. Any failure in that lookup is logged instead of thrown, so the
        // command still counts as run.
        ICommand cmdLogin = new ACommand("CMD_LOGIN", "Logs the user in to the system", "Login", 'I') {
            private static final long serialVersionUID = 0L;
    
            @Override
            public void execute(IContainer _container) {
                display.displayMessage("User logged in!", 1, new Object[0]);
                log.info("USER LOGGED IN!!!!!");
                _container.getDisplay().beep();
                _container.getDisplay().beep();
                _container.getDisplay().beep();
                setEnabled(false);
                setVisible(false);
                try {
                    ICommand cmdLocalLogout = _container.getCommand("Logout");
                    cmdLocalLogout.setEnabled(true);
                    cmdLocalLogout.setVisible(true);
                }
                catch(Exception ex) {
                    log.error(ex.getMessage(), ex);
                }
            }
        };
        // Mirror image of cmdLogin: it hides and disables itself and shows and enables the command
        // found under "Login". Pressing the two in turn flips the visible command back and forth.
        ICommand cmdLogout = new ACommand("CMD_LOGOUT", "Logs the user out of system", "Logout", 'O') {
            private static final long serialVersionUID = 0L;
    
            @Override
            public void execute(IContainer _container) {
                display.displayMessage("User logged out!", 1, new Object[0]);
                log.info("USER LOGGED OUT!!!!!");
                _container.getDisplay().beep();
                _container.getDisplay().beep();
                _container.getDisplay().beep();
                setEnabled(false);
                setVisible(false);
                try {
                    ICommand cmdLocalLogin = _container.getCommand("Login");
                    cmdLocalLogin.setEnabled(true);
                    cmdLocalLogin.setVisible(true);
                }
                catch(Exception ex) {
                    log.error(ex.getMessage(), ex);
                }
            }
        };
        // Run by its "dummy1" string through executeCommandAsync before the form interacts, as its
        // message text says.
        ICommand cmdDummy1 = new ACommand("CMD_DUMMY1", "Dummy command 1", "dummy1", 'D') {
            private static final long serialVersionUID = 0L;
            
            @Override
            public void execute(IContainer _container) {
                display.displayMessage("Dummy command 1 - async", 1, new Object[0]);
                log.info("DUMMY!!!!!");
            }
        };
        // The three dummies are bound to the segment but hidden, so they are reached only through
        // the executeCommand calls below.
        cmdDummy1.setVisible(false);
        ICommand cmdDummy2 = new ACommand("CMD_DUMMY2", "Dummy command 2", "dummy2", 'D') {
            private static final long serialVersionUID = 0L;

            @Override
            public void execute(IContainer _container) {
                display.displayMessage("Dummy command 2 - inline", 1, new Object[0]);
                log.info("DUMMY!!!!!");
            }
        };
        cmdDummy2.setVisible(false);
        ICommand cmdDummy3 = new ACommand("CMD_DUMMY3", "Dummy command 3", "dummy3", 'D') {
            private static final long serialVersionUID = 0L;

            @Override
            public void execute(IContainer _container) {
                display.displayMessage("Dummy command 3", 1, new Object[0]);
                log.info("DUMMY!!!!!");
            }
        };
        cmdDummy3.setVisible(false);
        // Logout starts hidden, so at first only Login is shown. Login's execute is what makes
        // Logout visible.
        cmdLogout.setVisible(false);
        // Two virtual keys are bound to cmdLogin, F5 before the command is bound to the segment
        // and F6 after. Both paths are exercised.
        cmdLogin.bind(new CVirtualKey("VKID_F5"));
        segLogin.bind(cmdLogin);
        segLogin.bind(cmdLogout);
        segLogin.bind(cmdDummy1);
        segLogin.bind(cmdDummy2);
        segLogin.bind(cmdDummy3);
        cmdLogin.bind(new CVirtualKey("VKID_F6"));
        // dummy1 is started asynchronously before the form interacts. dummy2 runs inline after
        // interact returns and before release.
        segLogin.executeCommandAsync("dummy1");
        frmTest.interact();
        segLogin.executeCommand("dummy2");
        frmTest.release();
    }
    
    /**
     * Four titled segments covering text selections with and without a label and with and without
     * items. Only seg2 gets items through setItems; the labeled seg4 gets none.
     */
    public void testTextSelections() throws Exception {
        String[] astrItemsSel = {"One", "Two", "Three", "Four"};
        IForm frmTest = display.createForm("frmtest");
        frmTest.setTitle("Text Selection Tests");
        IFormSegment seg1 = frmTest.createSegment("seg1", true);
        seg1.setTitle("Unlabeled empty");
        seg1.createTextSelection("txtselempty");
        IFormSegment seg2 = frmTest.createSegment("seg2", true);
        seg2.setTitle("Unlabeled with data");
        ITextSelection txtsel = seg2.createTextSelection("txtsel");
        txtsel.setItems(Arrays.asList(astrItemsSel));
        IFormSegment seg3 = frmTest.createSegment("seg3", true);
        seg3.setTitle("Labeled empty");
        seg3.createTextSelection("txtsellabeledempty", "lblSelectionEmpty");
        IFormSegment seg4 = frmTest.createSegment("seg4", true);
        seg4.setTitle("Labeled with auto data");
        seg4.createTextSelection("txtsel4", "lblSelection4");
        frmTest.interact();
        frmTest.release();
    }
    
    /**
     * Twelve items, three times as many as in testTextSelections, placed after a static text in
     * one segment.
     */
    public void testTextSelections2() throws Exception {
        String[] astrItemsSel = {"One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten", "Eleven", "Twelve"};
        IForm frmTest = display.createForm("frmtest");
        frmTest.setTitle("Text Selection");
        IFormSegment seg2 = frmTest.createSegment("seg2", false);
        seg2.createStaticText("txtPlain");
        ITextSelection txtsel = seg2.createTextSelection("txtsel");
        txtsel.setItems(Arrays.asList(astrItemsSel));
        frmTest.interact();
        frmTest.release();
    }
    
    /**
     * One bitmap image has no image source and one loads from a path relative to the working
     * directory. The segment layout is switched to horizontal when it is vertical, so both
     * segments are laid out horizontally.
     */
    public void testBitmapImages() throws Exception {
        IForm frmTest = display.createForm("frmtest");
        frmTest.setTitle("Bitmap Images Test");
        IFormSegment seg1 = frmTest.createSegment("seg1", true);
        seg1.setTitle("Without image data");
        seg1.createBitmapImage("bmp1");
        IFormSegment seg2 = frmTest.createSegment("seg2", true);
        seg2.setTitle("With image data");
        seg2.createBitmapImage("bmp2", "./images/RangeGateLogo-small.png");
        if(frmTest.isSegmentLayoutVertical()) {
            frmTest.setSegmentLayoutVertical(false);
        }
        frmTest.interact();
        frmTest.release();
    }
    
    /**
     * Covers a default checkbox, disabled and hidden ones, and explicit unchecked and checked
     * states. The unchecked one also gets its text set in code.
     */
    public void testCheckBoxes() throws Exception {
        IForm frmTest = display.createForm("frmtest");
        frmTest.setTitle("CheckBox Test");
        IFormSegment seg1 = frmTest.createSegment("seg1", true);
        seg1.setTitle("A few simple checkboxes");
        seg1.createCheckBox("ckbx");
        ICheckBox ckbxDisabled = seg1.createCheckBox("ckbxDisabled");
        ckbxDisabled.setEnabled(false);
        ICheckBox ckbxInvisible = seg1.createCheckBox("ckbxInvisible");
        ckbxInvisible.setVisible(false);
        IFormSegment seg2 = frmTest.createSegment("seg2", true);
        seg2.setTitle("Checked/Unchecked checkboxes");
        ICheckBox ckbxUnchecked = seg2.createCheckBox("ckbxUnchecked");
        ckbxUnchecked.setText("Unchecked");
        ckbxUnchecked.setChecked(false);
        ICheckBox ckbxChecked = seg2.createCheckBox("ckbxChecked");
        ckbxChecked.setChecked(true);
        frmTest.interact();
        frmTest.release();
    }
    
    /**
     * Segments with two labeled entry fields each, in the states normal, disabled, hidden, and
     * disabled plus hidden, plus one empty segment. refresh runs once after every state change and
     * before interact.
     */
    public void testFormSegmentsAgain() throws Exception {
        IForm frmTest = display.createForm("frmtest");
        frmTest.setTitle("Form with some strange segments");
        frmTest.createSegment("segUntitled", false);
        IFormSegment segNormal = frmTest.createSegment("segNormal", true);
        segNormal.setTitle("Normal segment");
        segNormal.createEntryField("efNormal1", "lblNormal1");
        segNormal.createEntryField("efNormal2", "lblNormal2");
        IFormSegment segDisabled = frmTest.createSegment("segDisabled", true);
        segDisabled.setTitle("Disabled segment");
        segDisabled.createEntryField("efDisabled1", "lblDisabled1");
        segDisabled.createEntryField("efDisabled2", "lblDisabled2");
        segDisabled.setEnabled(false);
        IFormSegment segInvisible = frmTest.createSegment("segInvisible", true);
        segInvisible.setTitle("Invisible segment");
        segInvisible.createEntryField("efInvisible1", "lblInvisible1");
        segInvisible.createEntryField("efInvisible2", "lblInvisible2");
        segInvisible.setVisible(false);
        IFormSegment segDisabledInvisible = frmTest.createSegment("segDisabledInvisible", true);
        segDisabledInvisible.setTitle("DisabledInvisible segment");
        segDisabledInvisible.createEntryField("efDisabledInvisible1", "lblDisabledInvisible1");
        segDisabledInvisible.createEntryField("efDisabledInvisible2", "lblDisabledInvisible2");
        segDisabledInvisible.setEnabled(false);
        segDisabledInvisible.setVisible(false);
        frmTest.refresh();
        frmTest.interact();
        frmTest.release();
    }

    /**
     * Feeds grids of several sizes from the full fixtures. gridTest1 and gridTest2 match their 2x2
     * and 4x4 data, while the 5x5 grid gets more cells than the 4x4 data has and the 4x2, 2x2, 2x4
     * and 3x3 grids get less room than the data. The finally block releases the form even when
     * setup or interact throws.
     */
    public void testTextGridFullProviders() throws Exception {
        IForm frmTest = display.createForm("frmtest");
        try {
            frmTest.setTitle("Grids with full rows and evenly sized cells");
            IFormSegment seg = frmTest.createSegment("segUntitled", false);
            seg.createStaticText("2x2");
            ITextGrid txtgrid1 = seg.createTextGrid("gridTest1", 2, 2);
            txtgrid1.setContentProvider(new CSimpleTextGridContentProvider(lstlststr2x2));
            seg.createStaticText("4x4");
            ITextGrid txtgrid2 = seg.createTextGrid("gridTest2", 4, 4);
            txtgrid2.setContentProvider(new CSimpleTextGridContentProvider(lstlststr4x4));
            seg.createStaticText("5x5");
            ITextGrid txtgrid3 = seg.createTextGrid("gridTest3", 5, 5);
            txtgrid3.setContentProvider(new CSimpleTextGridContentProvider(lstlststr4x4));
            seg.createStaticText("4x2");
            ITextGrid txtgrid4 = seg.createTextGrid("gridTest4", 4, 2);
            txtgrid4.setContentProvider(new CSimpleTextGridContentProvider(lstlststr4x4));
            seg.createStaticText("2x2");
            ITextGrid txtgrid5 = seg.createTextGrid("gridTest4", 2, 2);
            txtgrid5.setContentProvider(new CSimpleTextGridContentProvider(lstlststr4x4));
            seg.createStaticText("2x4");
            ITextGrid txtgrid6 = seg.createTextGrid("gridTest4", 2, 4);
            txtgrid6.setContentProvider(new CSimpleTextGridContentProvider(lstlststr4x4));
            seg.createStaticText("3x3");
            ITextGrid txtgrid7 = seg.createTextGrid("gridTest7", 3, 3);
            txtgrid7.setContentProvider(new CSimpleTextGridContentProvider(lstlststr4x4));
            frmTest.interact();
        }
        finally {
            frmTest.release();
        }
    }
    
    /**
     * The grid sizes match the outer shape of each partial fixture (2, 4 and 3 rows), so the
     * missing cells fall at the ends of the short rows.
     */
    public void testTextGridPartialProviders() throws Exception {
        IForm frmTest = display.createForm("frmtest");
        try {
            frmTest.setTitle("Grids with partial rows and evenly sized cells");
            IFormSegment seg = frmTest.createSegment("segUntitled", false);
            seg.createStaticText("2x2");
            ITextGrid txtgrid1 = seg.createTextGrid("gridTest1", 2, 2);
            txtgrid1.setContentProvider(new CSimpleTextGridContentProvider(lstlststr21));
            seg.createStaticText("4x4");
            ITextGrid txtgrid2 = seg.createTextGrid("gridTest2", 4, 4);
            txtgrid2.setContentProvider(new CSimpleTextGridContentProvider(lstlststr4321));
            seg.createStaticText("3x3");
            ITextGrid txtgrid3 = seg.createTextGrid("gridTest3", 3, 3);
            txtgrid3.setContentProvider(new CSimpleTextGridContentProvider(lstlststr323));
            frmTest.interact();
        }
        finally {
            frmTest.release();
        }
    }
    
    /**
     * Same grid sizes and row shapes as the partial test, but with the long digit-string cells, so
     * column widths are driven by cells of unequal length.
     */
    public void testTextGridPartialUnevenProviders() throws Exception {
        IForm frmTest = display.createForm("frmtest");
        try {
            frmTest.setTitle("Grids with partial rows and unevenly sized cells");
            IFormSegment seg = frmTest.createSegment("segUntitled", false);
            seg.createStaticText("2x2");
            ITextGrid txtgrid1 = seg.createTextGrid("gridTest1", 2, 2);
            txtgrid1.setContentProvider(new CSimpleTextGridContentProvider(lstlststr21uneven));
            seg.createStaticText("4x4");
            ITextGrid txtgrid2 = seg.createTextGrid("gridTest2", 4, 4);
            txtgrid2.setContentProvider(new CSimpleTextGridContentProvider(lstlststr4321uneven));
            seg.createStaticText("3x3");
            ITextGrid txtgrid3 = seg.createTextGrid("gridTest3", 3, 3);
            txtgrid3.setContentProvider(new CSimpleTextGridContentProvider(lstlststr323uneven));
            frmTest.interact();
        }
        finally {
            frmTest.release();
        }
    }
    
    /**
     * setUp must come first because it opens the display and builds the fixtures that the grid
     * tests read.
     */
    public void run() throws Exception {
        setUp();
        // Calls getColumns and setColumns through the CDisplay type. The old value is saved first,
        // so the finally block can put it back even when a grid test throws, and the column count
        // is restored before tearDown closes the display.
        int cOldCols = ((CDisplay)display).getColumns();
        try {
            ((CDisplay) display).setColumns(2);
            testTextGridFullProviders();
            testTextGridPartialProviders();
            testTextGridPartialUnevenProviders();
        }
        finally {
            ((CDisplay) display).setColumns(cOldCols);
        }
        tearDown();
    }
    
}

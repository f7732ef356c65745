/*
 * Unit tests that build forms on a fresh CDisplay and print each rendered form as XML. Before each
 * test, setUp opens the display with widget resources loaded from a resource bundle, and tearDown
 * closes it afterwards. Each test creates a form, adds a segment and widgets, then pushes the
 * form, renders it to standard output and pops it. It releases the form in finally blocks, so
 * cleanup runs in reverse order even when a step fails. The text selection test also asserts which
 * item a selection reports as selected.
 */
package com.belberen.mtf.web.presentation.test;

import com.belberen.mtf.foundation.presentation.CBundleWidgetResourceProvider;
import com.belberen.mtf.foundation.presentation.ICheckBox;
import com.belberen.mtf.foundation.presentation.IDateEntryField;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetResourceProvider;
import com.belberen.mtf.web.presentation.CDisplay;
import com.belberen.mtf.web.presentation.IWebMutableWidget;

import java.util.ResourceBundle;

import junit.framework.TestCase;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Unit test for the basic document details
 */
public class UWebRdtDocumentTest extends TestCase {

    // STATIC INITIALIZER /////////////////////////////////////////////////////
    
    static {
        // Runs once per class load, sending log4j output to the console at TRACE so the
        // framework's most detailed log messages are printed during the tests.
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.TRACE);
    }
    
    // PUBLIC METHODS /////////////////////////////////////////////////////////
    
    /**
    * Test display.
    */
    public void testForm() throws Exception {
        
        // Create the form
        IForm frm = display.createForm("demoSplash.frm");
        // The outer try ensures frm.release() runs even if building segments or rendering throws.
        try {
            
            // Create the form segments
            IFormSegment segProductInfo = frm.createSegment(
                "demoSplash.productInfo.seg", true);
            segProductInfo.createStaticText(
                "demoSplash.productInfo.name.txt", 
                2);
            segProductInfo.createStaticText(
                "demoSplash.productInfo.version.txt",
                2);
            
            // Copyright segment
            IFormSegment segCopyright = frm.createSegment(
                "demoSplash.copyright.seg", false);
            segCopyright.createStaticText(
                "demoSplash.copyright.copyright.txt", 
                2);
            
            // Output the form
            try {
                // The form must be on the display's stack before renderAsXML, and the finally pops
                // it even if rendering throws.
                display.pushForm(frm);
                ((CDisplay)display).renderAsXML(System.out);
            } finally {
                display.popForm(frm);
            }
            
        } finally { 
            
            // The form is released only after it has been popped from the display.
            frm.release();
            
        }
        
    }    
    
    /**
     * Test display.
     */
    public void testCheckBox() throws Exception {
        
        // Create the form
        IForm frm = display.createForm("widgetTest.frm.title");
        try {
            
            // Create the segment
            IFormSegment seg = frm.createSegment("widgetTest.seg", false);
            
            // Bare check box
            ICheckBox ckbxBare = seg.createCheckBox(
                "Barely specified");
            
            // Fully specified check box
            ICheckBox ckbxFull = seg.createCheckBox(
                "widgetTest.ckbxFull");
            // The checked state set here should appear in the rendered XML for the fully specified
            // box.
            ckbxFull.setChecked(true);

            // Standard operations
            ckbxBare.setFocus();
            
            // Output the form
            try {
                display.pushForm(frm);
                ((CDisplay)display).renderAsXML(System.out);
            } finally {
                display.popForm(frm);
            }
            
        } finally { 
            
            frm.release();
            
        }
        
    }    
    
    /**
     * Test display.
     */
    public void testEntryField() throws Exception {
        
        // Create the form
        IForm frm = display.createForm("widgetTest.frm.title");
        try {
            
            // Create the segment
            IFormSegment seg = frm.createSegment("widgetTest.seg", false);
            
            // Bare entry field
            IEntryField efBare = seg.createEntryField("Barely specified");
            // The bare field is marked unreadable and given a hint before rendering, so both
            // settings are included in the output.
            efBare.setUnreadable(true);
            efBare.setHint("A password field");
            
            // Fully specified entry field
            IEntryField efFull = seg.createEntryField(
                "widgetTest.efFull", "widgetTest.efFull.lbl");
            efFull.setText("Initial value");

            // Date entry field
            IDateEntryField dtef = seg.createDateEntryField(
                "widgetTest.dtef", "widgetTest.dtef.lbl");
            // The text is set directly on the date field, as it is on the plain entry field above.
            dtef.setText("12-Sep-2007");
            
            // Standard operations
            efBare.setFocus();
            
            // Output the form
            try {
                display.pushForm(frm);
                ((CDisplay)display).renderAsXML(System.out);
            } finally {
                display.popForm(frm);
            }
            
        } finally { 
            
            frm.release();
            
        }
        
    }    
    
    /**
     * Test display.
     */
    public void testTextSelection() throws Exception {
        
        // Create the form
        IForm frm = display.createForm("widgetTest.frm.title");
        try {
            
            // Create the segment
            IFormSegment seg = frm.createSegment("widgetTest.seg", false);
            
            // Bare text selection
            ITextSelection txtselBare = seg.createTextSelection(
                "Barely specified");
            txtselBare.addItem("One", 1);
            txtselBare.addItem("Two", 2);
            txtselBare.addItem("Three", 3);
            // An item may carry a null value alongside items with integer values.
            txtselBare.addItem("Null", null);
            
            // A web value that is an item's text selects that item, also when it reads as a number
            ITextSelection txtselNumbers = seg.createTextSelection("Numbers");
            txtselNumbers.addItem("2", 2);
            txtselNumbers.addItem("1", 1);
            ((IWebMutableWidget)txtselNumbers).updateWidget("2");
            // The item with text "2" was added first, so the update must leave index 0 selected.
            assertTrue(txtselNumbers.getSelectedIndex() == 0);
            
            // Fully specified text selection
            ITextSelection txtselFull = seg.createTextSelection(
                "widgetTest.txtselFull", "widgetTest.txtselFull.lbl");
            // No items are added to this selection here, yet it is expected to start with "Apples"
            // selected at index 0.
            assertTrue(txtselFull.getText().equals("Apples"));
            assertTrue(txtselFull.getSelectedIndex() == 0);
            // Selecting by text moves the selection to "Pears", which must then be at index 1.
            txtselFull.selectItem("Pears");
            assertTrue(txtselFull.getText().equals("Pears"));
            assertTrue(txtselFull.getSelectedIndex() == 1);
            
            // Standard operations
            txtselFull.setFocus();
            
            // Output the form
            try {
                display.pushForm(frm);
                ((CDisplay)display).renderAsXML(System.out);
            } finally {
                display.popForm(frm);
            }
            
        } finally { 
            
            frm.release();
            
        }
        
    }    
    
    // OVERRIDDEN METHODS /////////////////////////////////////////////////////

    /**
     * Overridden from the base class method to perform class setup.
     */
    protected void setUp() throws Exception {
        // A new display is opened before each test, so no forms carry over between tests.
        super.setUp();
        
        // Create the widget reosource provider
        wrp = new CBundleWidgetResourceProvider(
            ResourceBundle.getBundle("com/belberen/dcs/webrdt/model/document/test/tests"));
        // The display must be opened with the resource provider before createForm is called on it.
        display = new CDisplay();
        display.open(wrp);
    }

    /**
     * Overridden from the base class method to perform class tear-down
     */
    protected void tearDown() throws Exception {
        // The display is closed after each test, and the provider is dropped before the base
        // teardown runs.
        display.close();
        wrp = null;
        super.tearDown();
    }

    // MEMBERS ////////////////////////////////////////////////////////////////

    // The display
    private IDisplay display;
    
    // The widget resource provider
    private IWidgetResourceProvider wrp;
    
}

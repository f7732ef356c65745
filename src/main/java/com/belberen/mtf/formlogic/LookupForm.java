/*
 * Runs a user-filtered MOCA lookup whose base command, column names and field labels come from
 * hidden entry fields, and loads the resulting rows into the list widget. On form entry the flags
 * and the list are reset, and each input field is shown only when its label field has text.
 * Entering either input empties the list. Entering the list builds srvcmd from sqlcmd, adds
 * where/and clauses for the non-empty inputs using = or like according to likflg, appends into
 * :list and runs it. A not-found result or a MOCA error reopens a new LOOKUP_FORM with savflg set,
 * so the typed inputs are kept.
 */
package com.belberen.mtf.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.terminal.presentation.CForm;

import org.apache.log4j.Logger;

/**
 * A generalized lookup form that builds and runs a configurable MOCA command
 */
public class LookupForm extends AFormLogic {

    private static final Logger log =
        Logger.getLogger(LookupForm.class);

    public boolean formReturn;
    public IWidgetActionValidator actLookupForm;
    public IFormSegment segDef;
    /**
     * The hidden fields carry state between handlers as text: inpflg, sqlflg, likflg and savflg
     * are tested against "1", srvcmd is the command being built, and actcmd is the bare command
     * name checked against the active commands.
     */
    public IEntryField efActCmd;
    public IEntryField efCmdTyp;
    public IEntryField efColFld1;
    public IEntryField efColFld2;
    public IEntryField efInpFld1;
    public IWidgetActionValidator actInpFld1;
    public IEntryField efInpFld2;
    public IWidgetActionValidator actInpFld2;
    public IEntryField efInpFlg;
    public IEntryField efLikFlg;
    public ITextSelection tsList;
    public IWidgetActionValidator actList;
    public IEntryField efNamFld1;
    public IEntryField efNamFld2;
    public IEntryField efSavFlg;
    public IEntryField efSqlCmd;
    public IEntryField efSqlFlg;
    public IEntryField efSrvCmd;
    public ICommand cmdFkeyBack;

    public LookupForm(IDisplay _display) throws Exception {
        super(_display);
        frmMain = display.createForm("LOOKUP_FORM");
        frmMain.setTitle("ttlLookup");
        actLookupForm = new LookupFormActions();
        frmMain.addWidgetAction(actLookupForm);
        segDef = frmMain.createSegment("segDef", false);
        efColFld2 = segDef.createEntryField("colfld2");
        efColFld2.setVisible(false);
        efInpFlg = segDef.createEntryField("inpflg");
        efInpFlg.setVisible(false);
        efSqlFlg = segDef.createEntryField("sqlflg");
        efSqlFlg.setVisible(false);
        efSqlCmd = segDef.createEntryField("sqlcmd");
        efSqlCmd.setVisible(false);
        efSavFlg = segDef.createEntryField("savflg");
        efSavFlg.setVisible(false);
        efLikFlg = segDef.createEntryField("likflg");
        efLikFlg.setVisible(false);
        efCmdTyp = segDef.createEntryField("cmdtyp");
        efCmdTyp.setVisible(false);
        efActCmd = segDef.createEntryField("actcmd");
        efActCmd.setVisible(false);
        efSrvCmd = segDef.createEntryField("srvcmd");
        efSrvCmd.setVisible(false);
        efColFld1 = segDef.createEntryField("colfld1");
        efColFld1.setVisible(false);
        // Each namfld is a disabled label shown beside its inpfld, and onFormEntry hides the input
        // whenever that label is blank.
        efNamFld1 = segDef.createEntryField("namfld1");
        efNamFld1.setEnabled(false);
        efNamFld1.setVisible(true);
        efNamFld1.setEntryRequired(false);
        efInpFld1 = segDef.createEntryField("inpfld1");
        efInpFld1.setEnabled(true);
        efInpFld1.setVisible(true);
        efInpFld1.setEntryRequired(false);
        actInpFld1 = new InpFld1Actions();
        efInpFld1.addWidgetAction(actInpFld1);
        efNamFld2 = segDef.createEntryField("namfld2");
        efNamFld2.setEnabled(false);
        efNamFld2.setVisible(true);
        efNamFld2.setEntryRequired(false);
        efInpFld2 = segDef.createEntryField("inpfld2");
        efInpFld2.setEnabled(true);
        efInpFld2.setVisible(true);
        efInpFld2.setEntryRequired(false);
        actInpFld2 = new InpFld2Actions();
        efInpFld2.addWidgetAction(actInpFld2);
        tsList = segDef.createTextSelection("list");
        tsList.setEnabled(true);
        tsList.setVisible(true);
        tsList.setCompact(false);
        tsList.setShowSelection(false);
        // Entering this list is what builds and runs the lookup, through ListActions.onFieldEntry,
        // so focus reaching the list starts the query.
        tsList.setAutoAccept(true);
        actList = new ListActions();
        tsList.addWidgetAction(actList);

        //Hide the Main Menu Command
        frmMain.unbind(frmMain.getToolsCommand());
        //Hide the Cancel Command
        frmMain.unbind(frmMain.getCancelCommand());
        
        //Hide the F1 Back Command
        cmdFkeyBack = (ICommand)new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    public void run() throws 
        XInvalidState, XInvalidRequest, XInvalidArg, 
        XFailedRequest, XFormAlreadyOnStack {
        frmMain.interact();
    }

    //Doubles single quotes so user input stays inside a quoted literal
    private static String escapeQuotes(String value) {
        // For example O'Neil becomes O''Neil; a null value would throw a NullPointerException
        // here.
        return value.replace("'", "''");
    }
    
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;
        public FkeyBackCommand() {
            super("cmdFkeyBack",
            "FkeyBack","lblFkeyBack",'1');
        }
        public void execute(IContainer _container)
        throws XFormAlreadyOnStack {
            frmMain.formBack();
        }
    }

    private class LookupFormActions extends CWidgetActionAdapter {
        
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception {
            frmMain.resetMessageLine();
            // savflg is set to "1" only by ListActions, just before it reopens LOOKUP_FORM after a
            // failed lookup, so the typed inputs are kept in that case; savflg is cleared right
            // after, so the inputs are kept for that one entry only.
            if (!efSavFlg.getText().equals("1")) {
                efInpFld1.clear();
                efInpFld2.clear();
            }
            // The flags and the list are reset on every entry, so values from an earlier search do
            // not steer this one.
            efInpFlg.clear();
            efSavFlg.clear();
            efSqlFlg.clear();
            efLikFlg.clear();
            efSrvCmd.clear();
            tsList.clear();
            // Trimming here lets a label made only of spaces count as empty in the visibility
            // checks below.
            efInpFld1.setText(efInpFld1.getText().trim());
            efNamFld1.setText(efNamFld1.getText().trim());
            efInpFld2.setText(efInpFld2.getText().trim());
            efNamFld2.setText(efNamFld2.getText().trim());
            // inpflg becomes "1" when at least one label is non-empty, meaning the user has an
            // input to refine; ListActions uses it to decide whether a failed lookup steps back.
            if (efNamFld1.getText().isEmpty()) {
                efInpFld1.setVisible(false);
            } else {
                efInpFld1.setEnabled(true);
                efInpFld1.setVisible(true);
                efInpFld1.setEntryRequired(false);
                efInpFlg.setText("1");
            }
            if (efNamFld2.getText().isEmpty()) {
                efInpFld2.setVisible(false);
            } else {
                efInpFld2.setEnabled(true);
                efInpFld2.setVisible(true);
                efInpFld2.setEntryRequired(false);
                efInpFlg.setText("1");
            }
            
            return true;
        }
        
        @Override
        public boolean onFormExit(IForm _frm) throws Exception {
            ((CForm)_frm).clearFocus();
            return true;
        }
            
    }
    
   private class InpFld1Actions extends CWidgetActionAdapter {
       
       @Override
       public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
           // Editing a filter empties and re-enables the list, so rows from the last query are not
           // shown against the new input.
           tsList.clear();
           tsList.setEnabled(true);
           return true;
       }
   }

   private class InpFld2Actions extends CWidgetActionAdapter {
       
       @Override
       public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
           // Same reset as for the first input, so editing either filter discards the old rows.
           tsList.clear();
           tsList.setEnabled(true);
           return true;
       }
   }

   private class ListActions extends CWidgetActionAdapter {
       
       @Override
       public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
           int foundPosition = 0;
           AFormLogic newFrm = null;
           MocaResults rs = session.getGlobalMocaResults();
           
           // The beep and processing message come first; the message line is reset after the try
           // block at the end of this method.
           display.beep();
           frmMain.displayMessage("stsProcessing");

           // Each build starts again from the raw sqlcmd, so clauses from an earlier search are
           // not stacked on top.
           efSrvCmd.setText(efSqlCmd.getText());
           //see if ']' is in command
           foundPosition = efSrvCmd.getText().indexOf("]", 1) + 1;
           if (foundPosition > 0) {
               foundPosition--;
               // For a bracketed command, srvcmd is rebuilt with midString from "1" to the bracket
               // index, and sqlflg makes the ']' get appended again at the very end; likflg "1"
               // makes the filters use like.
               efSrvCmd.setText(efSqlCmd.midString("1", Integer.toString(foundPosition)));
               efSqlFlg.setText("1");
               efLikFlg.setText("1");
           } else if (foundPosition == 0) {
               //see if ' where' is in command
               foundPosition = efSrvCmd.getText().indexOf(" where", 1) + 1;
               if (foundPosition > 0) {
                   foundPosition--;
                   efActCmd.setText(efSrvCmd.midString("1", Integer.toString(foundPosition)));
               } else if (foundPosition == 0) {
                   efActCmd.setText(efSrvCmd.getText());
               }
               
               //check to see if we have a like command
               try {
                   rs = null;
                   rs = session.executeDSQL("list active commands     where command = '" + efActCmd.getText() + "'"); 
                   rs.next();
                   efCmdTyp.setText(rs.getString("cmdtyp"));
                   // A command type of "L" turns on like matching; any other type, or a MOCA error
                   // from the lookup, leaves it off.
                   if (efCmdTyp.getText().equals("L")) {
                       efLikFlg.setText("1");
                   } else {
                       efLikFlg.setText("0");
                   }
               } catch (MocaException e) {
                   efLikFlg.setText("0");
               }
           }
   
           //check input field 1
           efInpFld1.setText(efInpFld1.getText().trim());
           if (efInpFld1.getText().length() > 0) {
               //check for 'where'
               foundPosition = efSrvCmd.getText().indexOf("where", 1) + 1;
               if (foundPosition == 0) {
                   efSrvCmd.setText(efSrvCmd.getText() + " where ");
               } else if (foundPosition > 0) {
                   efSrvCmd.setText(efSrvCmd.getText() + " and ");
               }
               if (!efLikFlg.getText().equals("1")) {
                   efSrvCmd.setText(efSrvCmd.getText() + " " + efColFld1.getText() + " = '" + escapeQuotes(efInpFld1.getText()) + "'");
               } else {
                   efSrvCmd.setText(efSrvCmd.getText() + " " + efColFld1.getText() + " like '" + escapeQuotes(efInpFld1.getText()) + "%'");
               }
           }
           
           //check input field 2
           efInpFld2.setText(efInpFld2.getText().trim());
           if (efInpFld2.getText().length() > 0) {
               //check for 'where'
               foundPosition = efSrvCmd.getText().indexOf("where", 1) + 1;
               if (foundPosition == 0) {
                   efSrvCmd.setText(efSrvCmd.getText() + " where ");
               } else if (foundPosition > 0) {
                   efSrvCmd.setText(efSrvCmd.getText() + " and ");
               }
               if (!efLikFlg.getText().equals("1")) {
                   efSrvCmd.setText(efSrvCmd.getText() + " " + efColFld2.getText() + " = '" + escapeQuotes(efInpFld2.getText()) + "'");
               } else {
                   efSrvCmd.setText(efSrvCmd.getText() + " " + efColFld2.getText() + " like '" + escapeQuotes(efInpFld2.getText()) + "%'");
               }
           }
           
           //populate into the client level MocaResults object
           efSrvCmd.setText(efSrvCmd.getText() + " into :list ");
           if (efSqlFlg.getText().equals("1")) {
               efSrvCmd.setText(efSrvCmd.getText() + "]");
           }
           
           try {
               rs = null;
               rs = session.executeDSQL(efSrvCmd.getText());
               // After the command runs, CMtfUtil.getResults is called with the display and rs is
               // read again from the session's global results.
               CMtfUtil.getResults(display);
               rs = session.getGlobalMocaResults();
           } catch (NotFoundException e) {
               log.trace("No rows affected inLOOKUP_FORM MocaResults.");
               display.beep();
               frmMain.promptMessageAnyKey("errLookupNotFound");
               if (!efInpFlg.getText().equals("1")) {
                   frmMain.formBack();
               }
               efSavFlg.setText("1");
               newFrm = display.createFormLogic("LOOKUP_FORM");
               newFrm.run();
           } catch (MocaException e) {
               log.error("Could not execute the command to retrieve LOOKUP_FORM MocaResults.", e);
               display.beep();
               frmMain.promptMessageAnyKey("errLookupNotFound");
               if (!efInpFlg.getText().equals("1")) {
                   frmMain.formBack();
               }
               efSavFlg.setText("1");
               newFrm = display.createFormLogic("LOOKUP_FORM");
               newFrm.run();
           }
           
           frmMain.resetMessageLine();
           return true;
       }
   }
}

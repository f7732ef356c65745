package com.belberen.mtf.formlogic;

import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;

public class PromptTerminalId extends AFormLogic
{
  /**
   * This initializer runs after super(_display) returns and before the constructor body. The cast
   * throws ClassCastException if the "Terminal" executive is not a CTerminalExecutive.
   */
  public CTerminalExecutive        executive  = (CTerminalExecutive)SDaemonBootstrapper.getInstance().getExecutive("Terminal");
  public IFormSegment              segDef;
  private IStaticText              lablblTermId;
  public IEntryField               efTermId;
  public IWidgetActionValidator    actPromptTerminalID;
  public IWidgetActionValidator    actTermId;

  /**
   * Constructor for the PromptTerminalId object; builds the form and its widgets.
   *
   * @param _display  the display the form is created on
   * @exception Exception  if the form or its widgets cannot be created
   */
  public PromptTerminalId( IDisplay _display )
    throws Exception
  {
    super( _display );
    frmMain = display.createForm( "PROMPT_TERM_ID" );
    frmMain.setTitle( "" );
    actPromptTerminalID = new PromptTerminalIdActions();
    frmMain.addWidgetAction( actPromptTerminalID );
    segDef = frmMain.createSegment( "segDef", false );
    lablblTermId = segDef.createStaticText( "Label1" );
    efTermId = segDef.createEntryField( "term_id" );
    actTermId = new TermIdActions();
    efTermId.addWidgetAction( actTermId );
  }

  /**
   * Runs the form interaction.
   */
  public void run()
    throws XInvalidState,
    XInvalidRequest,
    XInvalidArg,
    XFailedRequest,
    XFormAlreadyOnStack
  {
    frmMain.interact();
  }


  /**
   * The Terminal ID Action class.
   *
   */
  private class TermIdActions
    extends CWidgetActionAdapter
  {
    /**
     * Action used when the terminal ID is entered,
     * checks to make sure it is valid
     */
    public boolean onFieldExit( IInteractiveWidget _ef )
      throws Exception
    {
      String terminalId = efTermId.getText();
      // A null or empty id is rejected before the executive is asked.
      if( terminalId == null || terminalId.length() == 0 )
      {
        display.beep();
        frmMain.promptMessageAnyKey( "errInvalidTerminalId" );
        return false;
      }

      // An id that the Terminal executive does not recognise is cleared from the field, unlike an
      // empty one. The method returns true only after the id is stored, and false otherwise.
      if( !executive.isValidTerminalId( terminalId ) )
      {
        display.beep();
        frmMain.promptMessageAnyKey( "errInvalidTerminalId" );
        efTermId.clear();
        return false;
      }
      else
      {
        // The entered id becomes the session's TERM_ID only once it has passed both checks, so a
        // rejected entry never replaces a stored value.
        display.getSession().setGlobalVar( "TERM_ID", terminalId );
        return true;
      }
    }
  }

  /**
   * The promptTerminalID action class.
   *
   */
  private class PromptTerminalIdActions
    extends CWidgetActionAdapter
  {
    /**
     * Action used when form is entered
     */
    public boolean onFormEntry( IForm _frm )
      throws Exception
    {
      // The form is cleared each time it is entered, so a previously typed id is not shown again.
      frmMain.clearForm();
      return true;
    }
  }
}

package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The abstract implementation of
 * the IDisplay interface.  This
 * class encapsulates the basic properties
 * required to address forms using
 * a simple interface.
 */
public abstract class ADisplay implements IDisplay
{
   //--------------------------------
   // member data
   //--------------------------------
   private IFrameworkSession fs;

   private static final long serialVersionUID = 5070356449081999803L;

   //--------------------------------
   // public methods
   //--------------------------------

   /*
    * Implement from IDisplay.  (non-Javadoc)
    *
    * @see com.belberen.mtf.foundation.presentation.IDisplay#setSession(com.belberen.mtf.session.IFrameworkSession)
    */
   @Override
   public void setSession(IFrameworkSession _fs)
   {
      // The session may be null until this is set, and createFormLogic and the global-variable
      // paths dereference it.
      fs = _fs;
   }

   /*
    * Implement from IDisplay.  (non-Javadoc)
    *
    * @see com.belberen.mtf.foundation.presentation.IDisplay#getSession()
    */
   @Override
   public IFrameworkSession getSession()
   {
      return fs;
   }

   /*
    * Implemented for IDisplay.  (non-Javadoc)
    *
    * @see com.belberen.mtf.foundation.presentation.IDisplay#createFormLogic(java.lang.String)
    */
   @Override
   public AFormLogic createFormLogic(String _strFormId)
      throws NullPointerException, ClassNotFoundException,
             XFormAlreadyOnStack
   {
      return createFormLogic(_strFormId, null);
   }

   /*
    * Implemented for IDisplay.  (non-Javadoc)
    *
    * @see com.belberen.mtf.foundation.presentation.IDisplay#createFormLogic(java.lang.String, com.belberen.mtf.MtfConstants.EFlow)
    */
   @Override
   public AFormLogic createFormLogic(String _strFormId, MtfConstants.EFlow _uTech)
      throws NullPointerException, ClassNotFoundException,
             XFormAlreadyOnStack
   {
      // The steps run in this order: record the request, handle the login reset, look up the
      // class, check for an unwind, reuse or build the form, and set its in-flow.
      AFormLogic frmObj = null;
      IForm frm = null;
      String strFormClass = "";


      // If there is no flow technique defined, set it
      // to the default EXECUTE_FORM flow technique.
      if (_uTech == null)
      {
         // The defaulted technique is what gets recorded, placed on an unwound form's out-flow,
         // and set as the in-flow.
         _uTech = MtfConstants.EFlow.EXECUTE_FORM;
      }

      // Record the flow request when the session is recording.
      if (getSession().isRecording())
      {
         // The recorded text is "<CFL>", then the form id, "|" and the technique's string form.
         // For a form id FORM_A that is "<CFL>FORM_A|" followed by the technique.
         fs.getRecorder().recordString("<CFL>"
            + _strFormId + "|" + _uTech);
      }

      if (log.isDebugEnabled())
      {
         log.debug("<FORM FLOW REQUEST> Requested flow into ["
            + _strFormId + "] form");
      }

      // If login form is to be displayed, then
      // wipe out all existing forms from both
      // the instantiated forms map and the form stack.
      if (_strFormId.equals("LOGIN_FORM")
               && !getInstantiatedForms().isEmpty())
      {
         // Flowing to LOGIN_FORM while any form is instantiated discards every form and never
         // returns normally. When no form is instantiated, the login form is built like any other.
         getInstantiatedForms().clear();
         if (log.isTraceEnabled())
         {
            log.trace("All session's instantiated forms have been removed.");
         }
         cleanFormsOnStack();
         if (log.isTraceEnabled())
         {
            log.trace("All session's forms on stack have been cleaned.");
         }

         // The INVOKE_LOGIN action code tells whoever catches this to restart at login.
         MtfInterruptedException e = new MtfInterruptedException();
         e.setActionCode(MtfInterruptedException.ActionCode.INVOKE_LOGIN);
         throw e;
      }

      try
      {
         // If the executive lookup throws XMissingObject, strFormClass keeps its empty initial
         // value. The null check below therefore only sees a null returned by getFormClass.
         CTerminalExecutive te = (CTerminalExecutive) SDaemonBootstrapper
                  .getInstance().getExecutive("Terminal");
         strFormClass = te.getFormClass(_strFormId);

      }
      catch (XMissingObject x)
      {
         // Do Nothing
      }

      if (strFormClass == null)
      {
         throw new ClassNotFoundException();
      }

      // If form is already on the stack, then it *must* be an unwind
      // flow for the form on the stack.
      frm = getFormOnStack(_strFormId);
      // A form already on the stack is never created again. Its out-flow is set, and the exception
      // carries the id and technique back to the caller.
      if (frm != null)
      {
         if (log.isDebugEnabled())
         {
            log.debug("<FORM FLOW UNWIND - DETECTED> Requested flow into ["
               + _strFormId + "]");
         }

         // Set the OUT flow for the form on the stack.
         frm.setOutFlow(_uTech);

         // Throw XFormAlreadyOnStack so that it can be processed
         // accordingly by the caller.
         throw new XFormAlreadyOnStack(_strFormId, _uTech);
      }

      // Check if the form has been instantiated. If so, just
      // use that one. Otherwise, instantiate the AFormLogic
      // object (necessarily executing the form's layout construction and
      // binding logic) and put it in the instantiatedForms hashmap.
      frmObj = getInstantiatedForm(_strFormId);
      // An already-instantiated form is reused as-is, without re-running its constructor.
      if (frmObj == null)
      {
         try
         {
            Class frmClass = Class.forName(strFormClass);
            Constructor dispConstructor = frmClass
                     .getConstructor(new Class[] {IDisplay.class});
            // Check to make sure this isn't a duplicate. Make sure
            // that the form object is added to the instantiatedForms
            // map before we set its inflow.
            getWidgetResourceProvider().setResourceBundle(
                     ResourceBundle.getBundle(strFormClass, Locale.getDefault()));
            // The constructor builds the form's layout, so the resource bundle named after the
            // form class must be set first. A missing bundle raises the unchecked
            // MissingResourceException, which none of the catches below handle.
            frmObj = (AFormLogic) dispConstructor.newInstance(new Object[] {this});
            // If an entry for this id already exists, it is kept, and the new object is returned
            // without being cached.
            if (!getInstantiatedForms().containsKey(_strFormId))
            {
               getInstantiatedForms().put(_strFormId, frmObj);
            }
         }
         catch (ClassNotFoundException ex)
         {
            String strErrorMsg = "No definition for the class with the specified name ["
                     + strFormClass + "] could be found.";
            // Reflection failures are logged here and rethrown as ClassNotFoundException.
            log.error(strErrorMsg, ex);
            throw ex;
         }
         catch (InvocationTargetException ex)
         {
            String strErrorMsg = "InvocationTargetException has occurred"
                     + " for " + strFormClass + ". Cause: "
                     + ex.getCause().toString();
            log.error(strErrorMsg);
            throw new ClassNotFoundException(strErrorMsg, ex);
         }
         catch (IllegalAccessException ex)
         {
            String strErrorMsg = "IllegalAccessException has occurred"
                     + " for " + strFormClass + ". Cause: "
                     + String.valueOf(ex.getCause());
            log.error(strErrorMsg);
            throw new ClassNotFoundException(strErrorMsg, ex);
         }
         catch (InstantiationException ex)
         {
            String strErrorMsg = "InstantiationException has occurred"
                     + " for " + strFormClass + ". Cause: "
                     + String.valueOf(ex.getCause());
            log.error(strErrorMsg);
            throw new ClassNotFoundException(strErrorMsg, ex);
         }
         catch (NoSuchMethodException ex)
         {
            String strErrorMsg = "NoSuchMethodException has occurred"
                     + " for " + strFormClass + ". Cause: "
                     + String.valueOf(ex.getCause());
            log.error(strErrorMsg);
            throw new ClassNotFoundException(strErrorMsg, ex);
         }
      }

      // Attach the flow technique to the inFlow
      // of the form.
      frmObj.getForm().setInFlow(_uTech);

      return frmObj;
   }


   /*
    * Implemented for IDisplay.  (non-Javadoc)
    *
    * @see com.belberen.mtf.foundation.presentation.IDisplay#getVariable(java.lang.String)
    */
   @Override
   public String getVariable(String _strVariable)
   {
      // Accepted names are "WIDGET" for the current form, "FORM.WIDGET" for another form (created
      // if needed), and "global.NAME" for a session global, with the prefix matched
      // case-insensitively. Any other shape gives "".
      String strVarVal = "";
      String[] varPart;

      if (_strVariable.length() == 0)
      {
         return strVarVal;
      }

      // The split is on a literal dot, and trailing empty parts are dropped. For example,
      // "global.qty" gives ["global", "qty"], "FORM." gives ["FORM"], and "a.b.c" gives three
      // parts.
      varPart = _strVariable.split("\\.");

      // If this is a widget on the current form...
      if(varPart.length == 1)
      {
         try
         {
            strVarVal = ((ITextWidget)getCurrentFormOnStack().
               findWidget(varPart[0])).getText();
         }
         catch(MtfInterruptedException e)
         {
            // MtfInterruptedException is passed through so flow interrupts still reach the caller.
            // Every other failure, including a missing or non-text widget, leaves "".
            throw e;
         }
         catch(Exception e)
         {
            // Do nothing.
         }
      }
      // Otherwise, it's a localVariable or globalVariable on another form...
      else if(varPart.length == 2)
      {
         if(!varPart[0].equalsIgnoreCase("global"))
         {
            try
            {
               AFormLogic frm = getInstantiatedForm(varPart[0]);

               // Check to see if the form is instantiated.  If it's not, re-
               // instantiate the form and use *that* instance to retrieve the
               // value.
               if(frm == null)
               {
                  // This runs a full flow request, including recording and the LOGIN_FORM reset. A
                  // LOGIN_FORM prefix can therefore raise MtfInterruptedException, which is
                  // rethrown below.
                  frm = createFormLogic(varPart[0]);

                  if(frm == null)
                  {
                      log.error("<COULD NOT GET VARIABLE> *** FORM: "
                         + _strVariable + " ***");

                     return "";
                  }
               }

               if(frm != null)
               {
                  strVarVal = ((ITextWidget)frm.
                     getForm().findWidget(varPart[1])).getText();
               }
            }
            catch(MtfInterruptedException e)
            {
               throw e;
            }
            catch(Exception e)
            {
               // Do nothing.
            }
          }
          else
          {
             try
             {
                // Global names are upper-cased, so "global.qty" and "GLOBAL.QTY" both read the
                // entry "QTY".
                strVarVal = fs.
                   getGlobalVar(varPart[1].toUpperCase());

                // A missing global reads as "" and is logged.
                if (strVarVal == null)
                {
                   strVarVal = "";
                   log.error(
                              "Global variable '"+
                              _strVariable +
                              "' does not exist in the globalMap" +
                              " on the session object.");
                }
             }
             catch(MtfInterruptedException e)
             {
                throw e;
             }
             catch(Exception e)
             {
                log.error(
                          "An error occurred when attempting to GET a value for " +
                          _strVariable +
                          " parameter " +
                          "in the globalMap on the session object.",
                          e);
             }
          }
      }

      return strVarVal;
   }


   /*
    * Implemented for IDisplay.  (non-Javadoc)
    *
    * @see com.belberen.mtf.foundation.presentation.IDisplay#setVariable(java.lang.String, java.lang.String)
    */
   @Override
   public void setVariable(String _strVariable, String _strNewValue)
   {
      // A null or empty name is logged and ignored rather than thrown.
      if(_strVariable == null)
      {
         log.error("Cannot set variable null _strVariable argument.");
         return;
      }

      if(_strVariable.length() == 0) {
         log.error("Cannot set variable for empty _strVariable argument.");
         return;
      }

      String[] varPart = _strVariable.split("\\.");

      // If this is a widget on the current form...
      if(varPart.length == 1)
      {
         try
         {
            ((ITextWidget)getCurrentFormOnStack().
               findWidget(varPart[0])).setText(_strNewValue);
         }
         catch(MtfInterruptedException e)
         {
            throw e;
         }
         catch(Exception e)
         {
            // Do nothing.
         }
      }
      // Otherwise, it's a localVariable or globalVariable on another form...
      else if(varPart.length == 2)
      {
         if(!varPart[0].equalsIgnoreCase("global"))
         {
            try
            {
               AFormLogic frm = getInstantiatedForm(varPart[0]);
               String currentForm =
                  getCurrentFormOnStack().getIdentifier().toUpperCase();

               // Check to see if the form is instantiated.  If it's not, re-
               // instantiate the form and use *that* instance to set the
               // value.
               if(frm == null)
               {
                  frm = createFormLogic(varPart[0]);

                  if(frm == null)
                  {
                      log.error("<COULD NOT SET VARIABLE> *** FORM: "
                         + _strVariable + " ***");

                     return;
                  }
               }

               if(frm != null)
               {

                  // This could be a widget on this form or an entryfield
                  // on that form.
                  ITextWidget txtWidget =
                     (ITextWidget)frm.getForm().findWidget(varPart[1]);

                  // An entry field on a form other than the current one
                  // gets its text set without requesting a refresh.
                  if(txtWidget instanceof IEntryField &&
                     !currentForm.equalsIgnoreCase(varPart[0]))
                  {
                     // An entry field on a form other than the current one, compared ignoring
                     // case, is updated with refresh turned off. Refresh is turned back on
                     // afterwards.
                     IEntryField ef = (IEntryField)txtWidget;
                     ef.setRefreshRequired(false);
                     ef.setText(_strNewValue);
                     ef.setRefreshRequired(true);
                  }
                  else
                  {
                     txtWidget.setText(_strNewValue);
                  }
               }
            }
            catch(MtfInterruptedException e)
            {
               throw e;
            }
            catch(Exception e)
            {
               // Do nothing.
            }
         }
         else
         {
            try
            {
               // The key is upper-cased the same way as in getVariable, so both methods address
               // the same entry.
               fs.setGlobalVar(varPart[1].toUpperCase(), _strNewValue);

            }
            catch(MtfInterruptedException e)
            {
               throw e;
            }
            catch(Exception e)
            {
               log.error(
                         "An error occurred when attempting to SET a value for " +
                         _strVariable +
                         " parameter " +
                         "in the globalMap on the session object.",
                         e);
            }
         }
      }
   }

   /*
    * Implemented for IDisplay.  (non-Javadoc)
    *
    * @see com.belberen.mtf.foundation.presentation.IDisplay#getEntryField(java.lang.String)
    */
   @Override
   public IEntryField getEntryField(String _strVariable)
   {
      String[] varPart;

      // The result is null for an empty name, a non-entry widget, a name with more than two parts,
      // or any failure. A "global." prefix gets no special handling here and is treated as a form
      // id.
      if (_strVariable.length() == 0)
      {
         return null;
      }

      varPart = _strVariable.split("\\.");

      // If this is a widget on the current form...
      if (varPart.length == 1)
      {
         try
         {
            IWidget iwdgt = getCurrentFormOnStack().
               findWidget(varPart[0]);
            // The instanceof test is false for null, so a widget that is not found also returns
            // null.
            if(!(iwdgt instanceof IEntryField))
               return null;
            return (IEntryField)iwdgt;
         }
         catch (MtfInterruptedException e)
         {
            throw e;
         }
         catch (Exception e)
         {
            // Do nothing.
         }
      }
      // Otherwise, it's a localVariable entryfield on another form...
      else if (varPart.length == 2)
      {
         try
         {
            AFormLogic frm = getInstantiatedForm(varPart[0]);

            // Check to see if the form is instantiated. If it's not, re-
            // instantiate the form and use *that* instance to retrieve the
            // value.
            if (frm != null)
            {
               // This could be a widget on this form or an entryfield
               // on that form.
               IWidget iwdgt = frm.getForm().findWidget(varPart[1]);
               if(!(iwdgt instanceof IEntryField))
                  return null;
               return (IEntryField)iwdgt;

            }
            else
            {
               frm = createFormLogic(varPart[0]);

               if (frm == null)
               {
                  log.error("<COULD NOT GET ENTRYFIELD> *** "
                     + _strVariable + " ***");
                  return null;
               }

               IWidget iwdgt = frm.getForm().findWidget(varPart[1]);
               if(!(iwdgt instanceof IEntryField))
                  return null;
               return (IEntryField)iwdgt;

            }
         }
         catch (MtfInterruptedException e)
         {
            throw e;
         }
         catch (Exception e)
         {
            // Do nothing.
         }
      }
      return null;
   }

   /*
    * Implemented for IDisplay.  (non-Javadoc)
    *
    * @see com.belberen.mtf.foundation.presentation.IDisplay#clearField(java.lang.String)
    */
   @Override
   public void clearField(String _strVariable)
   {
      // An empty name splits to one empty part and is looked up on the current form.
      String[] varPart = _strVariable.split("\\.");

      // If this is a field on the current form...
      if (varPart.length == 1)
      {
         try
         {
            ((IEntryField) getCurrentFormOnStack().
               findWidget(varPart[0])).clear();
         }
         catch (MtfInterruptedException e)
         {
            throw e;
         }

         catch (Exception e)
         {
            // Do nothing.
         }
      }
      // Otherwise, it's a local entry field.
      else if (varPart.length == 2)
      {
         try
         {
            // Unlike getVariable and setVariable, a form that is not instantiated is not created
            // here, so nothing is cleared.
            AFormLogic frm = getInstantiatedForm(varPart[0]);

            // Found the associated form in the hashmap, just clear the widget
            // requested.
            if (frm != null)
            {
               ((IEntryField) frm.getForm().findWidget(varPart[1])).clear();
            }
         }
         catch (MtfInterruptedException e)
         {
            throw e;
         }
         catch (Exception e)
         {
            // Do nothing.
         }
      }
      else
      {
         // Only names with three or more parts get here. A name such as "FORM." splits to one part
         // and is handled above.
         log.error("Cannot clear entry field." +
                   " Invalid value for _strVariable" +
                   " argument: " + _strVariable + ".");
      }
   }

   //--------------------------------
   // static member data
   //--------------------------------
   private static final Logger log = Logger
   .getLogger(ADisplay.class);

}

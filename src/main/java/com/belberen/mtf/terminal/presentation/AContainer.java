package com.belberen.mtf.terminal.presentation;

import com.belberen.moca.MocaException;
import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.ICommandListener;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.log4j.Logger;

public abstract class AContainer extends AInteractiveWidget implements
   IContainer
{
   public AContainer(String _strWidgetId, IDisplay _display,
      IContainer _container) throws XInvalidArg, XInvalidRequest
   {
      super(_strWidgetId,_display,_container);
      // Initialize members
      cmdlistener = new CBoundCommandListener();
      mapOfBoundCommands = new HashMap<String,ICommand>();
      mapOfWidgets = new HashMap<String,IWidget>();
      mapOfCommandKeys = new TreeMap<IVirtualKey,ICommand>();
      mapOfCommandButtons = new HashMap<ICommand,CPushButton>();
      mapOfButtonCommands = new LinkedMap();
      cColumnsLayoutWidth = 0;
      cRowsLayoutHeight = 0;
      iwidgetFocusCurrent = null;
      iwidgetFocusDesired = null;

      // Bind the built-in commands
      ICommand cmdNext = new CNextCommand();
      cmdNext.setVisible(false);  // Don't want to see no-name button!
      // The key must be on the command before bind() is called. bind() registers only the keys the
      // command already holds, and later changes arrive through the command listener.
      cmdNext.bind(CVirtualKey.VK_NEXT_FIELD);
      bind(cmdNext);

      ICommand cmdPrevious = new CPreviousCommand();
      cmdPrevious.setVisible(false);
      cmdPrevious.bind(CVirtualKey.VK_PREV_FIELD);
      bind(cmdPrevious);
   }

   public IInteractiveWidget getFocusedWidget()
   {
      return iwidgetFocusCurrent;
   }

   @Override
   public IInteractiveWidget getLowestFocusedWidget()
   {
      Iterator<IWidget> i = getLstOfWidgets().iterator();
      while (i.hasNext())
      {
         IWidget widget = i.next();
         if (widget instanceof IContainer)
         {
            // The first nested container ends the search. Its answer is returned even when it is
            // null.
            return ((IContainer) widget).getLowestFocusedWidget();
         }
         else if (widget instanceof IInteractiveWidget)
         {
            IInteractiveWidget iw = (IInteractiveWidget) widget;
            if (iw.isEnabled() && iw.isVisible() && iw.isInteractive() &&
                  iw.hasFocus())
            {
               return iw;
            }
         }
      }
      return null;
   }

   public IInteractiveWidget getDesiredFocusWidget()
   {
      Iterator<IWidget> i = getLstOfWidgets().iterator();
      while (i.hasNext())
      {
         IWidget widget = i.next();
         // The first nested container decides the result. Otherwise this container's desired
         // widget is returned once an interactive child is met.
         if (widget instanceof IContainer)
         {
            return ((AContainer) widget).getDesiredFocusWidget();
         }
         else if (widget instanceof IInteractiveWidget)
         {
            return iwidgetFocusDesired;
         }
      }
      return null;
   }

   public void setDesiredFocusWidget(IInteractiveWidget _iwidget)
   {
      iwidgetFocusDesired = _iwidget;
      // If container basic aspects of setFocus will not be
      // performed in setFocus - let's do them here explicitly
      if (!hasFocus())
      {
         if(getContainer() != null)
         {
            setFocus();
         }
      }
   }

   public void loseFocus()
   {
      // If there is current focus widget then
      // remember it... lose focus on it... then
      // set focused widget to null...
      if (iwidgetFocusCurrent != null)
      {
         iwidgetFocusCurrent.loseFocus();
         // A pending desired widget is kept. Otherwise the widget losing focus becomes the desired
         // one, so switchFocus restores it when focus returns.
         if (iwidgetFocusDesired == null)
            iwidgetFocusDesired = iwidgetFocusCurrent;
         iwidgetFocusCurrent = null;
      }
      // Let super-class finish processing...
      super.loseFocus();
   }

   public ICommand getCommand(String _strCommandId) throws XInvalidArg, XMissingObject
   {
      if (_strCommandId == null)
         throw new XInvalidArg("Command identifier may not be null");
      ICommand command;
      // Shares the lock that bind and unbind hold while changing the command map.
      synchronized (lstOfBoundCommands)
      {
         if (!mapOfBoundCommands.containsKey(_strCommandId))
            throw new XMissingObject("Command {0} not bound to container",
               _strCommandId);
         command = (ICommand)mapOfBoundCommands.get(_strCommandId);
      }
      return command;
   }

   public IWidget getWidget(String _strWidgetId) throws XInvalidArg, XMissingObject
   {
      if (_strWidgetId == null)
         throw new XInvalidArg("Widget identifier may not be null");
      IWidget widget;
      synchronized (this)
      {
         if (!mapOfWidgets.containsKey(_strWidgetId))
            throw new XMissingObject("Widget {0} not part of container",
               _strWidgetId);
         widget = (IWidget)mapOfWidgets.get(_strWidgetId);
      }
      return widget;
   }

   /*
    * (non-Javadoc)
    * @see com.belberen.mtf.foundation.presentation.IContainer#findWidget(java.lang.String)
    */
   @Override
   public IWidget findWidget(String _strWidgetId)
            throws XInvalidArg, XMissingObject
   {
      if (_strWidgetId == null)
         throw new XInvalidArg("Widget identifier may not be null");

      IWidget widget = null;
      Map.Entry<String,IWidget> entry = null;
      String curKey;
      IWidget curWidget;

      // Keys are matched ignoring case. Nested containers are searched as they are met, and a miss
      // there is swallowed so the scan goes on. HashMap order decides which match wins when
      // several exist.
      synchronized (mapOfWidgets)
      {
         Iterator<Map.Entry<String, IWidget>> it = mapOfWidgets.entrySet()
                  .iterator();
         while (it.hasNext())
         {
            // Save off the current key and value from the iterator
            entry = it.next();
            curKey = entry.getKey();
            curWidget = entry.getValue();

            if (curKey.equalsIgnoreCase(_strWidgetId))
            {
               widget = curWidget;
               break;
            }

            if (curWidget instanceof IContainer)
            {
               try
               {
                  return ((IContainer) curWidget).findWidget(_strWidgetId);
               }
               catch (MtfInterruptedException e)
               {
                  // Interruption is passed on rather than treated as a miss.
                  throw e;
               }
               catch (Exception e)
               {
                  // Should be a "Widget not found" exception, so just ignore
                  // it so we continue trying to find the desired widget
               }
            }
         }

         if (widget == null)
            throw new XMissingObject("Widget {0} was not found", _strWidgetId);
         return widget;
      }
   }

   public synchronized void add(IWidget _widget) throws XInvalidArg
   {
      if (_widget == null)
         throw new XInvalidArg("Widget reference may not be null");
      // The list keeps display and focus order, and the map is keyed by identifier. A second
      // widget with the same identifier replaces the map entry, but both stay in the list.
      lstOfWidgets.add(_widget);
      mapOfWidgets.put(_widget.getIdentifier(),_widget);
      setLayoutStale(true);
   }

   public synchronized void remove(IWidget _widget)
      throws XInvalidArg, XInvalidRequest
   {
      if (_widget == null)
         throw new XInvalidArg("Widget reference may not be null");
      // Uses this container as the message argument, not the widget.
      if (!lstOfWidgets.contains(_widget))
         throw new XInvalidRequest("Widget {0} not part of container",this);
      lstOfWidgets.remove(_widget);
      mapOfWidgets.remove(_widget.getIdentifier());
      setLayoutStale(true);
   }

   public boolean hasInteractiveWidget()
   {
      synchronized (lstOfWidgets)
      {
         Iterator<IWidget> it = lstOfWidgets.iterator();

         while (it.hasNext())
         {
            IWidget widget = it.next();

            // The first nested container decides; later siblings are not looked at.
            if (widget instanceof IContainer)
            {
               return ((IContainer) widget).hasInteractiveWidget();
            }

            if (widget instanceof IInteractiveWidget)
            {
               return true;
            }
         }

         return false;
      }
   }

   public void sortWidgetsOnForm()
   {
      // Init variables
      List<IWidget> lstContents = getLstOfWidgets();
      Iterator<IWidget> it = lstContents.iterator();
      IWidget curWidget = null;
      String segment, displaySequence;

      while (it.hasNext())
      {
         curWidget = it.next();

         if (curWidget instanceof IFormSegment)
         {
            IFormSegment seg = (IFormSegment) curWidget;

            // Get the segment specifications
            segment = seg.getUniqueId();
            displaySequence = seg.getDisplaySequence();

            // If no display sequence defined, skip sorting
            if (displaySequence == null || displaySequence.length() <= 0)
            {
               log.info("<SORT WIDGETS - ENDING> *** Sorting of widgets was not "
                        + "performed because display sequence is not specified "
                        + "or it is invalid. FORM: '" + getUniqueId() + "'; "
                        + "SEGMENT: '" + segment + "'. ***");
            }

            else
            {
               log.trace("<FORM WIDGET SORTING> *** Performing re-sorting of "
                        + "widgets added to segment '" + segment
                        + "' on form '" + getUniqueId() + "'. ***");

               log.trace("<DISPLAY SEQUENCE> *** " + displaySequence + " ***");

               // Validate if retrieved display sequence string  matches the
               // form's list of widgets.

               List<IWidget> lstSegContents = ((AContainer) curWidget)
                        .getLstOfWidgets();

               StringTokenizer segTokens = new StringTokenizer(displaySequence,
                        ",");

               // The sequence must name exactly as many widgets as the segment holds. A mismatch
               // ends the whole sort, and later segments are not sorted either.
               if (segTokens.countTokens() != lstSegContents.size())
               {
                  log.error("<SORT WIDGETS - ENDING> *** Cannot perform the "
                           + "sorting of widgets because the display sequence "
                           + "list does not match the lstOfWidgets. FORM: '"
                           + getUniqueId() + "'; " + "SEGMENT: '" + segment
                           + "'. ***");
                  return;
               }

               // Check for sorting exceptions, log and continue
               try
               {
                  List<IWidget> sortedWidgetLst = new LinkedList<IWidget>();

                  // Parse the sequence list comma delimited
                  while (segTokens.hasMoreTokens())
                  {
                     // Get the widget's unique id
                     String widgetId = segTokens.nextToken();

                     // Find widget reference
                     IWidget widget = findWidget(widgetId);

                     // Populate sorted list
                     sortedWidgetLst.add(widget);
                  }

                  // Replace the current container list with the sorted one
                  ((AContainer) curWidget).lstOfWidgets = sortedWidgetLst;
               }
               catch (MtfInterruptedException e)
               {
                  throw e;
               }
               catch (Exception e)
               {
                  log.error("<SORT WIDGETS - ENDING> *** FORM: '"
                           + getUniqueId() + "'; SEGMENT: '" + segment
                           + "'. ERROR: " + e.getMessage() + ". ***");
                  return;
               }
            }
         }

      }
   }

   public synchronized List getContents()
   {
      // Returns a new list: the widgets in insertion order, then command buttons in the order they
      // were added.
      List lstContents = new ArrayList(lstOfWidgets.size() + mapOfButtonCommands.size());
      lstContents.addAll(lstOfWidgets);
      lstContents.addAll(mapOfButtonCommands.keySet());
      return lstContents;
   }

   public List<IWidget> getLstOfWidgets()
   {
      return lstOfWidgets;
   }

   public void setLstOfWidgets(List<IWidget> lstOfWidgets)
   {
      this.lstOfWidgets = lstOfWidgets;
   }

   public Map<String, Integer> getFormTagsMap()
   {
      Map<String, Integer> mapFormMlsIds = new HashMap<String, Integer>();

      //Fetch Form Title MLS_ID
      String strFormTitle = this.getInputForm().getTitle();
      // The title maps to 0, as do segment identifiers and command names. Static-text MLS ids map
      // to their label width. A blank or single-space title is left out.
      if(strFormTitle != null && strFormTitle.length() > 0 && !strFormTitle.equals(" "))
      {
         mapFormMlsIds.put(strFormTitle, 0);
      }
      //Fetch Essential MLS_IDs of each Static Text Widget
      Iterator<IWidget> i = getLstOfWidgets().iterator();
      while (i.hasNext())
      {
         IWidget curWidget = i.next();

         //If Screen has TitleText then no need to include CFormSegment Label
         if (curWidget instanceof CTitleText)
         {
            continue;
         }

         else if (curWidget instanceof IContainer)
         {
            mapFormMlsIds.put(curWidget.getIdentifier(), 0);

            // Segment contents are cast to AWidget, so every child of a nested container must be
            // one.
            List<IWidget> lstSegmentContents = ((AContainer)curWidget).getLstOfWidgets();

            int width = 0;
            Iterator<IWidget> iwidget = lstSegmentContents.iterator();
            while (iwidget.hasNext())
            {
               AWidget widget = (AWidget)iwidget.next();

               if (widget instanceof CStaticText)
               {
                  CStaticText txtWidget = (CStaticText) widget;
                  String strMlsId = txtWidget.getMlsId();
                  width = txtWidget.getLabelWidth();

                  if (strMlsId != null && !strMlsId.isEmpty())
                  {
                     mapFormMlsIds.put(strMlsId,width);
                  }
               }
            }
         }
      }

      //Fetch Essential MLS_ID of each Command associated to the Screen
      Iterator<ICommand> it = this.getCommands().iterator();
      while (it.hasNext())
      {
         ICommand cmd = it.next();
         String strCommandName = cmd.getName();
         if (strCommandName != null && !strCommandName.isEmpty())
         {
            mapFormMlsIds.put(strCommandName, 0);
         }
      }

      return mapFormMlsIds;
   }

   public String getVarList()
   {
      StringBuilder strVarList = new StringBuilder();

      Iterator<IWidget> i = getLstOfWidgets().iterator();
      while(i.hasNext())
      {
         IWidget curWidget = i.next();

         // Only widgets one level inside nested containers are listed, and only interactive ones
         // with a non-empty tag. Example output: 'txtQty','txtLoc'.
         if(curWidget instanceof AContainer)
         {
            List<IWidget> lstSegmentContents = ((AContainer)curWidget).getLstOfWidgets();

            Iterator<IWidget> iwidget = lstSegmentContents.iterator();
            while(iwidget.hasNext())
            {
               AWidget widget = (AWidget)iwidget.next();
               if(widget instanceof AInteractiveWidget && widget.getTag() != null && !widget.getTag().isEmpty())
               {
                  String strWidgetId = widget.getUniqueId();
                  if(strWidgetId != null && !strWidgetId.isEmpty())
                  {
                     if(strVarList.length() == 0)
                     {
                        strVarList.append("'");
                        strVarList.append(strWidgetId);
                        strVarList.append("'");
                     }
                     else
                     {
                        strVarList.append(",'");
                        strVarList.append(strWidgetId);
                        strVarList.append("'");
                     }
                  }
               }
            }
         }
      }

      return strVarList.toString();
   }

   protected AInteractiveWidget getFirstFocusableField()
   {
      Iterator<IWidget> i = lstOfWidgets.iterator();
      while(i.hasNext())
      {
         IWidget curWidget = i.next();

         if(curWidget instanceof AContainer)
         {
            // As in the other searches, the first nested container ends the scan.
            return ((AContainer)curWidget).getFirstFocusableField();
         }
         else if(curWidget instanceof IInteractiveWidget)
         {
            if(curWidget.isVisible() && curWidget.isEnabled())
               return (AInteractiveWidget) curWidget;
         }
      }
      return null;
   }

   public void bind(ICommand _cmd) throws XInvalidArg, XInvalidRequest
   {
      if (_cmd == null)
         throw new XInvalidArg("Command on {0} may not be null ",this);
      synchronized (lstOfBoundCommands)
      {
         if (lstOfBoundCommands.contains(_cmd))
            throw new XInvalidRequest("Command {1} already bound to container",
               _cmd);
         // The back command goes to the bottom of the stack while all others are pushed on top.
         // This decides the lookup order in executeCommand(IVirtualKey) and the order in
         // getCommands().
         if(_cmd.getName().equalsIgnoreCase("lblFkeyBack"))
         {
            lstOfBoundCommands.add(0, _cmd);
         }
         else
         {
            // Make the command bindings match the command buttons
            lstOfBoundCommands.push(_cmd);
         }
         mapOfBoundCommands.put(_cmd.getCommandId(),_cmd);
         _cmd.addCommandListener(cmdlistener);
         // Only commands visible at bind time get a push button. This is why the built-in
         // next/previous commands are hidden before they are bound.
         if (_cmd.isVisible())
            addCommandButton(_cmd);
         Iterator<IVirtualKey> ivk = _cmd.getVirtualKeys().iterator();
         while (ivk.hasNext())
         {
            IVirtualKey vk = ivk.next();
            addCommandKey(_cmd,vk);
         }
      }
   }

   public void unbind(ICommand _cmd) throws XInvalidArg
   {
      if (_cmd == null)
         throw new XInvalidArg("Command may not be null");
      synchronized (lstOfBoundCommands)
      {
         if (!lstOfBoundCommands.contains(_cmd))
         {
            log.warn("Command [" + _cmd.getCommandId() + "] not bound to container");
            return;
         }
         _cmd.removeCommandListener(cmdlistener);
         lstOfBoundCommands.remove(_cmd);
         mapOfBoundCommands.remove(_cmd.getCommandId());
         Iterator<IVirtualKey> ivk = _cmd.getVirtualKeys().iterator();
         while (ivk.hasNext())
         {
            IVirtualKey vk = ivk.next();
            removeCommandKey(_cmd,vk);
         }
      }
      // A registered button is removed whatever the command's current visibility.
      if (getCommandButton(_cmd) != null)
         removeCommandButton(_cmd);
   }

   public void executeCommand(String _strCommandId) throws XInvalidArg, XInvalidRequest, XInvalidState, XFailedRequest, XMissingObject, XFormAlreadyOnStack, NullPointerException, ClassNotFoundException, MocaException
   {
      // Get the command to execute
      ICommand cmdToExecute = getCommand(_strCommandId);

      // Execute the command directly in the context of the current thread
      log.debug("Executing command [" + _strCommandId + "] synchronously");
      cmdToExecute.execute(this);
   }

   public void executeCommandAsync(final String _strCommandId) throws XMissingObject, XInvalidArg
   {
      // Get the command to execute
      final ICommand cmdToExecute = getCommand(_strCommandId);

      // Execute the command in its own thread
      Thread thrdAsyncExec = new Thread(new Runnable() {
         public void run() {
            try {
               cmdToExecute.execute(AContainer.this);
            }
            catch(Exception ex) {
               log.warn("Exception while asynchronously executing command", ex);
            }
         }
      });
      log.debug("Executing command [" + _strCommandId + "] asynchronously");
      thrdAsyncExec.start();
   }

   public List<ICommand> getCommands()
   {
      synchronized (lstOfBoundCommands)
      {
         return new ArrayList<ICommand>(lstOfBoundCommands);
      }
   }

   public List<ICommand> getCommands(int _keyboardStateModifierMask)
   {
      HashSet<String> setMnemonic = new HashSet<String>();
      List<ICommand> lstCommands = new ArrayList<ICommand>();
      String strMnemonic;
      ICommand cmd;
      Map<String, ICommand> mapCommands = new HashMap<String, ICommand>();
      IVirtualKey vk;
      for (Iterator<ICommand> it = lstOfBoundCommands.iterator(); it.hasNext();)
      {
         cmd = it.next();
         vk = cmd.getFirstBoundVirtualKey();
         strMnemonic = Character.toString(cmd.getMnemonic());
         String cmdName = cmd.getName();

         // Do not add cmd_next_field to LASTKEY popup
         // Filter out the commands that should not be displayed
         if ((cmd.getCommandId().equals("CMD_NEXT_FIELD"))
                  || (cmdName.equalsIgnoreCase("lblFkeyShowKeys"))
                  || (cmdName.equalsIgnoreCase("lblFkeyRefresh"))
                  || (cmdName.equalsIgnoreCase("Accept"))
                  || (cmdName.equalsIgnoreCase("Prev")))
         {
            continue;
         }

         if (vk.getStateModifierMask() == _keyboardStateModifierMask)
         {
            // Only the first command per mnemonic is kept. The exception is when the kept one is
            // one of the four function-key commands below: then a later enabled command with that
            // mnemonic replaces it, and a disabled one is skipped.
            if (mapCommands.containsKey(strMnemonic))
            {
               ICommand cmdTemp = mapCommands.get(strMnemonic);
               String commandId = cmdTemp.getCommandId();

               // add commands to command list so that enabled vs. disabled is
               // shown
               if ((commandId.equals("cmdFkeyLook"))
                        || (commandId.equals("cmdFkeyNextnum"))
                        || (commandId.equals("cmdFkeyTool"))
                        || (commandId.equals("cmdFkeyRefresh")))
               {
                  if (!cmd.isEnabled())
                     continue;
                  else
                     mapCommands.put(strMnemonic, cmd);
               }
            }
            else
            {
               setMnemonic.add(strMnemonic);
               mapCommands.put(strMnemonic, cmd);
            }

         }

      }
      @SuppressWarnings("boxing")
      int i = 0;

      // sort by the numeric function key mnemonics
      for (i = 0; i < (mapCommands.size() + 1); i++)
      {
         String mnemonic = Integer.toString(i);
         if (setMnemonic.contains(mnemonic))
         {
            cmd = mapCommands.get(mnemonic);
            lstCommands.add(cmd);
            setMnemonic.remove(mnemonic);
         }
      }

      // cycle through any remaining mnemonics not caught above
      for (Iterator<String> it = setMnemonic.iterator(); it.hasNext();)
      {
         String mnemonic = it.next();
         cmd = mapCommands.get(mnemonic);
         lstCommands.add(cmd);
      }

      // move "0" to be the last function key added to the list
      if (mapCommands.containsKey("0"))
      {
         cmd = mapCommands.get("0");
         lstCommands.remove(cmd);
         lstCommands.add(cmd);
      }

      return lstCommands;
   }

   protected void addCommandButton(ICommand _cmd)
   {
      try
      {
         synchronized (mapOfCommandButtons)
         {
            if (mapOfCommandButtons.containsKey(_cmd))
            {
               log.warn("Attempt to add duplicate command button ignored");
               return;
            }
            // Create the command button
            CPushButton btnCommand = new CPushButton(_cmd.getCommandId(),getDisplay(),this);
            // Register the button and command
            mapOfCommandButtons.put(_cmd,btnCommand);
            mapOfButtonCommands.put(btnCommand,_cmd);
            btnCommand.setText(_cmd.getCommandId());
            btnCommand.setEnabled(_cmd.isEnabled());
            btnCommand.setVisible(_cmd.isVisible());
            btnCommand.addListener(btnsellistener);
         }
         log.trace("Added command button for command: " + _cmd.getCommandId());
      }
      catch (MtfInterruptedException e)
      {
         throw e;
      }
      catch (Exception ex)
      {
         log.warn("Failed to add command button for command: " + _cmd.getCommandId(),ex);
      }
   }

   protected void removeCommandButton(ICommand _cmd)
   {
      try
      {
         synchronized (mapOfCommandButtons)
         {
            if (!mapOfCommandButtons.containsKey(_cmd))
            {
               log.warn("Attempt to remove non-existent command button ignored");
               return;
            }
            CPushButton btnCommand = (CPushButton)mapOfCommandButtons.get(_cmd);
            // Unregister the command button
            mapOfCommandButtons.remove(_cmd);
            mapOfButtonCommands.remove(btnCommand);
            // Focus references to the removed button are dropped so switchFocus cannot hand focus
            // back to it.
            if ((iwidgetFocusCurrent != null) && (iwidgetFocusCurrent.equals(btnCommand)))
               iwidgetFocusCurrent = null;
            if ((iwidgetFocusDesired != null) && (iwidgetFocusDesired.equals(btnCommand)))
               iwidgetFocusDesired = null;
            setLayoutStale(true);
         }
         log.trace("Removed command button for command: " + _cmd.getCommandId());
      }
      catch (MtfInterruptedException e)
      {
         throw e;
      }
      catch (Exception ex)
      {
         log.warn("Failed to remove command button for command: " + _cmd.getCommandId(),ex);
      }
   }

   protected CPushButton getCommandButton(final ICommand _cmd)
   {
      synchronized (mapOfCommandButtons)
      {
         if (mapOfCommandButtons.containsKey(_cmd))
         {
            return (CPushButton)mapOfCommandButtons.get(_cmd);
         }
         return null;
      }
   }

   protected void addCommandKey(ICommand _cmd, IVirtualKey _vk)
   {
      synchronized (mapOfCommandKeys)
      {
         if (mapOfCommandKeys.containsKey(_vk))
         {
            log.warn("An attempt was made to add a duplicate command key ["
                  + _vk.getVirtualKeyId() + "]. The system is going to "
                  + "allow this attempt by replacing the existing element "
                  + "in the collection map...");
         }
         // A duplicate key replaces the earlier mapping, so the most recent binding owns the key
         // in this map.
         mapOfCommandKeys.put(_vk,_cmd);
         log.trace("Linked command key (" +
               _vk.getVirtualKeyId() + ") to command " +
               "(" + _cmd.getCommandId() + ")");
      }
   }

   protected void removeCommandKey(ICommand _cmd, IVirtualKey _vk)
   {
      synchronized (mapOfCommandKeys)
      {
         if (!mapOfCommandKeys.containsKey(_vk))
         {
            log.warn("Attempt to remove non-existent command key ignored");
            return;
         }
         // Removes the key only while it still maps to this command. Unbinding one command then
         // leaves a key taken over by another command intact.
         if (_cmd != (ICommand)mapOfCommandKeys.get(_vk))
         {
            log.warn("Attempt to remove clashing command key ignored");
            return;
         }
         mapOfCommandKeys.remove(_vk);
      }
   }

   // Strictly, this should be a fully recursible method,
   // but there is no current requirement for that, so let's
   // defer that work for later...
   public boolean isInteractive()
   {
      Iterator<IWidget> iwidget = lstOfWidgets.iterator();
      while (iwidget.hasNext())
      {
         IWidget widget = (IWidget)iwidget.next();
         // If this container holds an interactive
         // widget return this container as one
         // also...
         if (widget.isInteractive() &&
             widget.isEnabled() &&
             widget.isVisible())
         {
            return true;
         }
      }
      return false;
   }

   public int getWidth()
   {
      // Invisible containers report zero size. Otherwise a stale layout is recomputed first.
      if (!isVisible())
         return 0;
      if (isLayoutStale())
         performLayout();
      return cColumnsLayoutWidth;
   }

   public int getHeight()
   {
      if (!isVisible())
         return 0;
      if (isLayoutStale())
         performLayout();
      return cRowsLayoutHeight;
   }

   /**
    * Lays out every visible widget and command button in getContents order: plain widgets first,
    * then buttons in bind order. Positions are character cells relative to this container. The
    * widest column reached becomes the width and the final row becomes the height. Single-column
    * example: three one-row widgets land on rows 0, 1 and 2, giving a height of 3.
    */
   public void performLayout()
   {
      cColumnsLayoutWidth = 0;
      cRowsLayoutHeight = 0;
      // Get display dimensions...
      int cchAvailableColumns = ((CDisplay)getDisplay()).getWidth();
      int cchDisplayColumns = ((CDisplay)getDisplay()).getColumns();
      int cchDisplayColumnWidth = ((CDisplay)getDisplay()).getColumnWidth();
      // Keep track of how wide and tall this container needs to be...
      int offCurrentColumn = 0;
      int offCurrentRow = 0;
      // When form has multiple columns, keep track of how many widgets have been placed left to right
      int nStayOnRow = 0;
      // Follow the rule that the buttons (and submenu) have to be alone
      boolean fHaveButtons = false;
      // Follow the rule that the title text needs to stay on it's own line
      boolean fHaveTitle = false;
      // Position widgets as they are added
      Iterator iwidget = getContents().iterator();
      while (iwidget.hasNext())
      {
         AWidget widget = (AWidget)iwidget.next();
         if (!widget.isVisible())
            continue;
         // No matter what, we need this...
         widget.setRefreshRequired(true);
         // Decide whether to put widget on new row, or in same row...
         if ((offCurrentColumn + widget.getWidth()) > cchAvailableColumns)
         {
            offCurrentColumn = 0;
            offCurrentRow++;
         }
         // if the prompt label is close to the right border of the screen move it to the next line
         else if (widget instanceof CLabel)
         {
            CLabel lbl = (CLabel)widget;
            // if next field will not fit on the screen then reset the column position to
            // start of next row since the prompt label will be on this line but the corresponding
            // field will be on the next line.
            if((cchDisplayColumns > 1) &&
               (offCurrentColumn + widget.getWidth() +
                ((AWidget)lbl.getLabelFor()).getWidth() + 1) >= cchAvailableColumns &&
                offCurrentColumn > cchDisplayColumnWidth)
            {
               offCurrentColumn = 0;
               offCurrentRow++;
            }
         }
         // On a single-column display nStayOnRow stays 0, so every widget ends its own row below.
         if (cchDisplayColumns > 1)
            nStayOnRow++;
         else
            nStayOnRow = 0;
         if (!fHaveButtons && widget instanceof CPushButton)
         {
            // Buttons begin on a fresh row. On a multi-column display nStayOnRow has just been
            // incremented, so this always moves down there.
            if (nStayOnRow > 0)
            {
               offCurrentRow++;
               offCurrentColumn = 0;
            }
            fHaveButtons = true;
         }
         widget.setColumn(offCurrentColumn);
         widget.setRow(offCurrentRow);
         // Account for the current widget's display
         // area...
         offCurrentColumn += widget.getWidth();
         // A widget wider than the line spills onto extra rows. Example: with 20 available
         // columns, a 45-wide widget placed at column 0 ends at column 45, so the row advances by
         // 45/20 = 2.
         if (offCurrentColumn > cchAvailableColumns)
            offCurrentRow += (offCurrentColumn/cchAvailableColumns);
         if (widget instanceof CPushButton)
            nStayOnRow++;
         else if (widget instanceof CLabel)
         {
            CLabel lbl = (CLabel)widget;
            // allow field to fit fully on the same line as a label on multi-column display
            if ((offCurrentColumn + ((AWidget)lbl.getLabelFor()).getWidth() + 1) <= cchAvailableColumns)
               nStayOnRow++;
         }
         else if (!fHaveTitle && widget instanceof CTitleText)
         {
            nStayOnRow = 0;
            fHaveTitle = true;
         }
         else if(widget instanceof CFormSegment)
         {
            if(cchDisplayColumns > 1)
               offCurrentRow++;
            nStayOnRow = 0;
         }
         // ...now work out maximum width of this container...
         if (offCurrentColumn >= cColumnsLayoutWidth)
            cColumnsLayoutWidth = offCurrentColumn;
         // Leave the column at the new widget's descriminant...
         //
         // When widgets are laid out left to right,
         // any widget that has an area greater than 1 should have
         // its plane move to the same row as the prompt label.
         if ((nStayOnRow == 0) ||
         (widget.getHeight() > 1))
         {
            offCurrentColumn = 0;
            offCurrentRow += widget.getHeight();
         }
         else
            offCurrentColumn++;
      }
      // Whatever the maximum row value is, that becomes
      // this container's minimum height (some more work
      // required here to account for row compression
      // effects, but this result should work most of the
      // time - big project)...
      cRowsLayoutHeight = offCurrentRow;
      // Rows left below this container's absolute row. Exceeding them is only logged; the layout
      // is kept as computed.
      int cAvailableDisplayRows = (((CDisplay)getDisplay()).getHeight() - getAbsoluteRow());
      if (cRowsLayoutHeight > cAvailableDisplayRows)
      {
         log.warn("Container exceeds display height. " +
            "cRowsLayoutHeight=" + Integer.toString(cRowsLayoutHeight) + ", " +
            "cAvailableDisplayRows=" + Integer.toString(cAvailableDisplayRows));
      }
   }

   public void refresh()
   {
      // If this container is not visible,
      // immediately return (caller should
      // check before calling us - oh...)
      if (!isVisible())
         return;
      // Make sure the plane's been invalidated
      if (!isRefreshRequired())
         return;
      /*
       * No layout in forms where auto layout is disabled.
       */
      if(this.getDisplay().getCurrentFormOnStack().isAutoLayoutEnabled())
      {
         // Check the layout
         if (isLayoutStale())
            performLayout();
      }
      // For every visible widget held by
      // this container need to display plane
      Iterator iwidget = getContents().iterator();
      while (iwidget.hasNext())
      {
         AWidget widget = (AWidget)iwidget.next();
         if (!widget.isVisible())
            continue;
         /*
          * Always make remote widget required refresh.
          */
         if(!this.getDisplay().getCurrentFormOnStack().isAutoLayoutEnabled())
         {
            widget.setRefreshRequired(true);
         }
         // Allow the widget to do its refresh
         widget.refresh();
      }
      // Since the display of this object must be synchronized externally
      // through the display plane, indicate outside of the deferred
      // refresh block that this object's display has been refreshed.
      setRefreshRequired(false);
   }

   // Clear the focus of every contained widget (recursing into nested
   // containers) and forget both the current and the desired focus widget.
   public void resetFocus()
   {
      // A nested container is cleared and then reset, so its own current and desired focus are
      // both dropped.
      Iterator iwidget = getContents().iterator();
      while (iwidget.hasNext())
      {
         AWidget widget = (AWidget)iwidget.next();
         if (widget instanceof AInteractiveWidget)
            ((AInteractiveWidget)widget).clearFocus();
         if (widget instanceof AContainer)
            ((AContainer)widget).resetFocus();
      }
      iwidgetFocusCurrent = null;
      iwidgetFocusDesired = null;
   }

   /**
    * Containers are AInteractiveWidgets too, so the first branch reaches them, and the virtual
    * call still clears nested containers.
    */
   public void clearFocus()
   {
      iwidgetFocusCurrent = null;
      iwidgetFocusDesired = null;
      Iterator iwidget = getContents().iterator();
      while (iwidget.hasNext())
      {
         AWidget widget = (AWidget)iwidget.next();
         if (widget instanceof AInteractiveWidget)
            ((AInteractiveWidget)widget).clearFocus();
         else if (widget instanceof AContainer)
            ((AContainer)widget).clearFocus();
      }
   }

   public abstract IForm getInputForm();
   
   public IVirtualKey performInteraction()
      throws XFormAlreadyOnStack, ClassNotFoundException,
      NullPointerException, XInvalidState,
      XInvalidRequest, XInvalidArg, XFailedRequest
   {
      // If always invisisble, or always disabled, bamscoot...
      if (!isVisible())
         return CVirtualKey.VK_NONE;
      if (!isEnabled())
         return CVirtualKey.VK_NONE;
      IInteractiveWidget iwidgetFocus;
      IVirtualKey vk = null;
      // Loops until either the focused widget or a key press yields a key. A key handled by a
      // bound command makes this return VK_NONE instead.
      while (vk == null)
      {
         iwidgetFocus = switchFocus();
         // If there is a widget with focus, we will let it handle
         // user interaction; otherwise, we will wait for a key...
         if (iwidgetFocus != null)
         {
            vk = iwidgetFocus.performInteraction();
         }
         else
         {
            // Nobody else is around to do the Cursor dance - might as
            // well make sure that if we have focus, we are somewhere else
            // on the display.  Lock the display - prevent blinking.
            ((CDisplay)getDisplay()).lockTerminal();
            try
            {
               ITerminalDriver tio = ((CDisplay)getDisplay()).getTerminal();
               tio.storeCursor();
               tio.setCursor(getAbsoluteRow(),getAbsoluteColumn());
            }
            finally
            {
               ((CDisplay)getDisplay()).unlockTerminal();
            }
            try
            {
               /*
                * Wait for a key press event from the input form of this
                * container (or of its parent container).
                */
               CForm form;
               // A nested container reads keys from its parent's input form.
               if(this.getContainer() == null)
               {
                  form = (CForm) this.getInputForm();
               }
               else
               {
                  form = (CForm)((AContainer) this.getContainer()).getInputForm();
               }

               CKeyEvent evtkey = (CKeyEvent)form.getKeyEvent();
               vk = evtkey.getPhysicalVirtualKey();
            }
            finally
            {
               ((CDisplay)getDisplay()).lockTerminal();
               try
               {
                  // Restore the cursor immediately, but keep
                  // the display locked...
                  ITerminalDriver tio = ((CDisplay)getDisplay()).getTerminal();
                  tio.restoreCursor();
               }
               finally
               {
                  ((CDisplay)getDisplay()).unlockTerminal();
               }
            }
         }
         // If a key press event was detected, lets see if
         // this container has a key binding for that virtual
         // key...if not, simply return that virtual key and
         // let the caller handle it (again)...
         if (vk != null &&
             !vk.getVirtualKeyId().equals("VKID_TIMEOUT"))
         {
            // Call for a logical key first, then call for
            // physical key...one and only one virtual key
            // will be returned for interpretation by the
            // caller...
            if (executeCommand(
               getDisplay().translatePhysicalToLogical(vk)) ||
               executeCommand(vk))
            {
               // Whenever we handle a key press and execute the associated
               // command, we will attempt to move the focus along, meaning
               // that either we will re-focus on some other interactive widget
               // because we bypassed the called next() method, or we will
               // take focus on the same widget, which is what we would get
               // after calling next()...
               switchFocus();
               // It is also likely that the control behavior will
               // now lead to 'incompatible' control conditions...
               // recalculate the layout...
               setLayoutStale(true);
               // Since we handled the virtual key event
               // at this level, we do not return it...
               return CVirtualKey.VK_NONE;
            }
         }
      }
      return vk;
   }

   protected boolean executeCommand(IVirtualKey _vk) throws XFormAlreadyOnStack
   {
      int i;
      ICommand cmd;

      if (_vk == null)
         return false;

      // Searches from the most recently bound command backwards, so a later binding of the same
      // key wins. A command bound as "lblFkeyBack" sits at index 0 and is tried last. Only each
      // command's first bound virtual key is compared.
      for(i = lstOfBoundCommands.size()-1;i >= 0;i--)
      {
         cmd = lstOfBoundCommands.get(i);
         IVirtualKey virtKey = cmd.getFirstBoundVirtualKey();

         if (virtKey.equals(_vk))
         {
            try
            {
               // Should we even bother executing
               // disabled commands...?
               if (!cmd.isEnabled())
               {
                  continue;
               }
               log.trace("Executing command [" + cmd.getCommandId() +
                  "] for the passed in virtual key [" + _vk.getVirtualKeyId() + "]");
               cmd.execute(this);
               return true;
            }
            catch (MtfInterruptedException e)
            {
               throw e;
            }
            catch (XFormAlreadyOnStack ex)
            {
               throw ex;
            }
            catch(Exception ex)
            {
               log.error("Failed to handle  key press",ex);
            }
         }
      }
      return false;
   }

   // Formulate what needs to be performed to relinquish and acquire
   // focus here...
   // What we need to have is a method to decide what widget
   // should receive focus when this method is called. Provide
   // this in the form of a protected get...the implementation
   // can change, but the interface to accessing the right widget
   // is what is important...
   private IInteractiveWidget switchFocus()
   {
      // A desired widget is accepted when all three checks hold. An accepted one is consumed
      // here, so the next call falls back to the current widget.
      if (iwidgetFocusDesired != null)
      {
         // Switch to the desired widget when it is interactive,
         // enabled and visible...
         if (iwidgetFocusDesired.isInteractive() &&
            iwidgetFocusDesired.isEnabled() &&
            iwidgetFocusDesired.isVisible())
         {
            // Stop all interaction on the previous
            // focused widget...
            if (iwidgetFocusCurrent != null)
               iwidgetFocusCurrent.loseFocus();
            // Detect that new widget has focus...
            iwidgetFocusCurrent = iwidgetFocusDesired;
            // Show that new widget has gained focus...
            iwidgetFocusCurrent.gainFocus();
            // Nullify the desired focus widget, so that
            // a new focused widget may be derived...
            iwidgetFocusDesired = null;
         }
      }
      if (iwidgetFocusCurrent == null)
      {
         // This will occur if there has been no previously
         // focused widget, and/or no desired focused widget.
         // Need to find new focus widget here. What we'll do
         // is simply cycle through our internal list of widgets
         // for this container, and acquire focus on the first
         // interactive widget we see...
         Iterator iwidget = getContents().iterator();
         while (iwidget.hasNext())
         {
            AWidget widget = (AWidget)iwidget.next();
            if (!widget.isInteractive())
               continue;
            if (!widget.isEnabled())
               continue;
            if (!widget.isVisible())
               continue;
            // Make this detection as quick as possible
            // Since we're operating within a container,
            // all of our contents will be AWidget impl.
            iwidgetFocusCurrent = (IInteractiveWidget)widget;
            // As an oversight, an interactive widget
            // should receive focus when it is created.
            // It did not show that it had focus at that
            // time, so we will show that it just newly
            // received focus now...
            iwidgetFocusCurrent.gainFocus();
            break;
         }
      }
      return iwidgetFocusCurrent;
   }

   protected synchronized void releaseNatives()
   {
      try
      {
         // Duplicate bound commands...
         List<ICommand> lstToUnbind = new ArrayList<ICommand>(lstOfBoundCommands);
         Iterator<ICommand> icmd = lstToUnbind.iterator();
         while (icmd.hasNext())
         {
            ICommand cmd = (ICommand)icmd.next();
            // These command were bound by this container, only
            // this containe should unbind them and release
            // their occupied resources...
            unbind(cmd);
         }
         log.trace("Unbound commands from container: " + getIdentifier());
      }
      catch (MtfInterruptedException e)
      {
         throw e;
      }
      catch(Exception ex)
      {
         log.warn("Failed to unbind commands from container: " + getIdentifier(),ex);
      }
      log.trace("Releasing native resources held by contents of container: " + getIdentifier());
      // Commands are unbound before the contents are released. A failure in either phase is logged
      // and does not stop the next phase or the call to super.
      try
      {
         List lstContents = getContents();
         Iterator iwidget = lstContents.iterator();
         while (iwidget.hasNext())
         {
            AWidget widget = (AWidget)iwidget.next();
            widget.releaseNatives();
         }
         log.trace("Released native resources held by contents of container: " + getIdentifier());
      }
      catch (MtfInterruptedException e)
      {
         throw e;
      }
      catch(Exception ex)
      {
         log.warn("Failed to release native resources held by contents of container: " + getIdentifier(),ex);
      }
      super.releaseNatives();
   }

   protected void createTabOrderingForInteractiveWidgets()
   {
      List<IWidget> lstWidgets = getLstOfWidgets();

      Iterator<IWidget> itrWidget = lstWidgets.iterator();

      while (itrWidget.hasNext())
      {
         IWidget widget = itrWidget.next();

         // A nested container fills its own tab list, not this one.
         if (widget instanceof AContainer)
         {
            ((AContainer) widget).createTabOrderingForInteractiveWidgets();
         }

         else if (widget instanceof AInteractiveWidget)
         {
            AInteractiveWidget aWidget = (AInteractiveWidget) widget;

            int curIndex = aWidget.getTabIndex();

            // A negative tab index leaves the widget out of tab ordering.
            if (curIndex < 0)
            {
               continue;
            }

            if (cntrTabOrdering.isEmpty())
            {
               cntrTabOrdering.add(aWidget);
            }

            else
            {
               boolean found = false;
               ListIterator<AInteractiveWidget> itrTabOrder = cntrTabOrdering.listIterator();
               int insIndex = 0;

               while (itrTabOrder.hasNext() && !found)
               {
                  AInteractiveWidget tmp = itrTabOrder.next();

                  // Inserts before the first entry with a strictly larger tab index, so the list
                  // stays ascending and equal indexes keep their encounter order. Example: [1,3]
                  // plus 2 finds 3 at index 1 and inserts there, giving [1,2,3]. With no larger
                  // entry the widget goes at the end.
                  if (aWidget.getTabIndex() < tmp.getTabIndex())
                  {
                     insIndex = cntrTabOrdering.indexOf(tmp) - 1;
                     found = true;
                  }
               }

               if (!found)
               {
                  insIndex = cntrTabOrdering.indexOf(cntrTabOrdering.getLast());
               }

               cntrTabOrdering.add(insIndex + 1, aWidget);
            }
         }
      }
   }

   protected void setFocusToNextInteractive()
   {
      boolean found = false;

      try
      {
         IInteractiveWidget nextFocusWidget = null;

         // When the current widget is not in the tab list, indexOf gives -1. The forward walk then
         // starts at entry 0, and the fallback below uses entry 0.
         int orgIdx = (iwidgetFocusCurrent != null) ? cntrTabOrdering
               .indexOf(iwidgetFocusCurrent) : 0;

         int maxIdx = cntrTabOrdering.size() - 1;
         int curIdx = orgIdx;

         // Check if unable to get original index
         if (orgIdx == -1)
         {
            orgIdx = 0;
         }

         // Check if there is no table ordering available
         if (maxIdx == -1)
         {
            return;
         }

         int setIdx = (iwidgetFocusDesired != null) ? cntrTabOrdering
               .indexOf(iwidgetFocusDesired)
               : -1;

         // Check if desired focus widget set
         if (setIdx == -1 || !(nextFocusWidget = cntrTabOrdering.get(setIdx)).isInteractive() || !nextFocusWidget.isEnabled() || !nextFocusWidget.isVisible() || !nextFocusWidget.setFocus())
         {
            // Traverse the tabbing order list until focus is set
            while (!found && (curIdx < maxIdx))
            {
               nextFocusWidget = cntrTabOrdering.get(++curIdx);

               found = nextFocusWidget.isInteractive()
                     && nextFocusWidget.isEnabled()
                     && nextFocusWidget.isVisible()
                     &&
                     // set focus to next interactive widget else exit method
                     // after warn
                     nextFocusWidget.setFocus();
            }

            // Focus was moved to the next interactive widget
            if (found)
            {
               return;
            }

            // Focus could not be set to the next interactive widget because
            // it is not focusable. Try to set focus back to the original
            // widget.
            nextFocusWidget = cntrTabOrdering.get(orgIdx);

            // set focus to original if exists...
            if (nextFocusWidget.isInteractive()
                  && nextFocusWidget.isEnabled()
                  && nextFocusWidget.isVisible()
                  &&
                  // Original focus could not be reset for some reason,
                  // so simply return. User will still have focus.
                  nextFocusWidget.setFocus())
            {
               found = true;
               // original focus re-established...
               return;
            }

            // Check if last of interactive widget to display message
            if (curIdx == maxIdx)
            {
               getDisplay().getCurrentFormOnStack().displayMessage(
                     "RDT_LAST_INPUT_FIELD");
            }

            log.warn("Failed to set focus to next interactive widget");
         }
      }
      catch (MtfInterruptedException e)
      {
         throw e;
      }
      catch (Exception ex)
      {
         log.error("Error while trying to set focus to next interactive widget",
               ex);
      }

   }

   protected void setFocusToPrevInteractive()
   {
      boolean found = false;

      try
      {
         IInteractiveWidget prevFocusWidget = null;

         int orgIdx = (iwidgetFocusCurrent != null) ? cntrTabOrdering
               .indexOf(iwidgetFocusCurrent) : 0;
         int minIdx = 0;
         int curIdx = orgIdx;

         // Check if unable to get original index
         if (orgIdx == -1)
         {
            orgIdx = 0;
         }

         // Check if there is no table ordering available
         if (cntrTabOrdering.isEmpty())
         {
            return;
         }

         int setIdx = (iwidgetFocusDesired != null) ? cntrTabOrdering
               .indexOf(iwidgetFocusDesired)
               : -1;

         // Check if desired focus widget set
         if (setIdx == -1 || !(prevFocusWidget = cntrTabOrdering.get(setIdx)).isInteractive() || !prevFocusWidget.isEnabled() || !prevFocusWidget.isVisible() || !prevFocusWidget.setFocus())
         {
            // Traverse the tabbing order list until focus is set
            while (!found && (curIdx > minIdx))
            {
               prevFocusWidget = cntrTabOrdering.get(--curIdx);

               found = prevFocusWidget.isInteractive()
                     && prevFocusWidget.isEnabled()
                     && prevFocusWidget.isVisible()
                     &&
                     // set focus to previous interactive widget else exit
                     // method after warn
                     prevFocusWidget.setFocus();
            }

            // Focus was moved to the previous interactive widget
            if (found)
            {
               return;
            }

            // Check if first of interactive widget to display message
            if (curIdx == minIdx)
            {
               getDisplay().getCurrentFormOnStack().displayMessage(
                     "RDT_FIRST_INPUT_FIELD");
            }

            // Focus could not be set to the previous interactive widget
            // because it is not focusable. Set focus to the original
            // widget if possible, else return
            prevFocusWidget = cntrTabOrdering.get(orgIdx);

            if (prevFocusWidget.isInteractive()
                  && prevFocusWidget.isEnabled()
                  && prevFocusWidget.isVisible()
                  &&
                  // Original focus could not be reset for some reason,
                  // so simply return. User will still have focus.
                  prevFocusWidget.setFocus())
            {
               found = true;
               // original focus re-established...
               return;
            }

            log.warn("Failed to set focus to previous interactive widget");
         }
      }
      catch (MtfInterruptedException e)
      {
         throw e;
      }
      catch (Exception ex)
      {
         log.error(
               "Error while trying to set focus to previous interactive widget",
               ex);
      }

   }

   /*
    * Return widget that has the current focus in this scope
    */
   @Override
   public IWidget getWidgetWithFocus()
   {
      List lstContents = getContents();

      Iterator iwidget = lstContents.iterator();
      while (iwidget.hasNext())
      {
         AWidget widget = (AWidget) iwidget.next();

         if (widget.hasFocus())
         {
            return widget;
         }
      }

      return null;
   }

   /*
    * Set the focus to the specified widget
    */
   public boolean switchFocusTo(IWidget _widget)
   {
      return _widget.setFocus();
   }

   private class CBoundCommandListener implements ICommandListener
   {
      private static final long serialVersionUID = -6688484924008563800L;

      public CBoundCommandListener()
      {

      }

      public void descriptionChanged(ICommand _cmd, String _strDescription)
      {
         log.trace("Command (" + _cmd.getCommandId() + ") "
            + "description changed to (" + _strDescription + ")");
      }

      public void mnemonicChanged(ICommand _cmd, Character _chMnemonic)
      {
         log.trace("Command (" + _cmd.getCommandId() + ") "
            + "mnemonic changed to (" + _chMnemonic.toString() + ")");
      }

      /**
       * Keeps the key map in step with keys bound to or removed from the command after bind().
       */
      public void keyBound(ICommand _cmd, IVirtualKey _vk)
      {
         addCommandKey(_cmd,_vk);
      }

      public void keyUnbound(ICommand _cmd, IVirtualKey _vk)
      {
         removeCommandKey(_cmd,_vk);
      }

      public void enabled(ICommand _cmd)
      {
         setLayoutStale(true);
      }

      public void disabled(ICommand _cmd)
      {
         setLayoutStale(true);
      }

      public void hidden(ICommand _cmd)
      {
         try
         {
            // A command that was invisible when bound has no button here. The failure that follows
            // is caught and logged, and the layout is still marked stale.
            CPushButton btnCommand = (CPushButton)mapOfCommandButtons.get(_cmd);
            btnCommand.setVisible(false);
         }
         catch (MtfInterruptedException e)
         {
            throw e;
         }
         catch(Exception ex)
         {
            log.warn("Failed to make command button invisible",ex);
         }
         setLayoutStale(true);
      }

      public void visible(ICommand _cmd)
      {
         try
         {
            CPushButton btnCommand = (CPushButton)mapOfCommandButtons.get(_cmd);
            btnCommand.setVisible(true);
         }
         catch (MtfInterruptedException e)
         {
            throw e;
         }
         catch(Exception ex)
         {
            log.warn("Failed to make command button invisible",ex);
         }
         setLayoutStale(true);
      }
   }

   private class CButtonSelectionListener implements ISelectionListener
   {
      public void widgetSelected(IWidget _widget)
      {
         ICommand cmdLinked = null;
         // The lock is released before the command runs, so the command may bind or unbind without
         // holding it.
         synchronized (mapOfButtonCommands)
         {
            if (!mapOfButtonCommands.containsKey(_widget))
               // Should not happen, but in case...
               return;
            cmdLinked = (ICommand)mapOfButtonCommands.get(_widget);
         }
         try
         {
            // Disabled commands ignore button presses.
            if (cmdLinked.isEnabled())
               cmdLinked.execute(AContainer.this);
         }
         catch (MtfInterruptedException e)
         {
            throw e;
         }
         catch(Exception ex)
         {
            log.warn("Failed to handle linked button press",ex);
         }
      }
   }

   private static class CNextCommand extends ACommand
   {
      private static final long serialVersionUID = 7073958152503006029L;

      public CNextCommand()
      {
         // Reuse the next interaction method...
         super("CMD_NEXT_FIELD","Next Field","next",'x');
      }

      /**
       * Moves focus along this container's tab list; see setFocusToNextInteractive.
       */
      public void execute(IContainer _container)
            throws XFormAlreadyOnStack
      {
         AContainer container = (AContainer)_container;

         container.setFocusToNextInteractive();
      }
   }

   private static class CPreviousCommand extends ACommand
   {
      private static final long serialVersionUID = -3733723930064607205L;

      public CPreviousCommand()
      {
         // Reuse the Previous interaction method...
         super("CMD_PREV_FIELD","Previous Field","prev",'P');
      }

      public void execute(IContainer _container)
      {
         AContainer container = (AContainer)_container;

         container.setFocusToPrevInteractive();

      }
   }

   private IInteractiveWidget iwidgetFocusCurrent;
   private IInteractiveWidget iwidgetFocusDesired;
   private int cColumnsLayoutWidth;
   private int cRowsLayoutHeight;
   protected Map<String,ICommand> mapOfBoundCommands;
   protected Map<String,IWidget> mapOfWidgets;
   private List<IWidget> lstOfWidgets = new LinkedList<IWidget>();
   /**
    * Interactive widgets in ascending tab index order, built by
    * createTabOrderingForInteractiveWidgets.
    */
   private LinkedList<AInteractiveWidget> cntrTabOrdering = new LinkedList<AInteractiveWidget>();

   /**
    * Used as an ordered list: the last element is the most recent binding, and index 0 holds the
    * back command.
    */
   private Stack<ICommand> lstOfBoundCommands = new Stack<ICommand>();

   private CBoundCommandListener cmdlistener;
   private CButtonSelectionListener btnsellistener = new CButtonSelectionListener();
   protected Map<IVirtualKey,ICommand> mapOfCommandKeys;
   protected Map<ICommand,CPushButton> mapOfCommandButtons;
   /**
    * Ordered map, so buttons come out of getContents in the order they were added.
    */
   protected Map<CPushButton,ICommand> mapOfButtonCommands;

   private static final long serialVersionUID = -6688484924008563800L;
   private static final Logger log = Logger.getLogger(AContainer.class);
}

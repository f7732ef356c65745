package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.CConstantClassInspector;
import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.IAutoAcceptableWidget;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.session.IFrameworkSession;

import java.util.Iterator;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * <p>This is the abstract base class from which all presentation elements must inherit. It provides
 * a reference to the container class that serves as its parent widget. Another example is its 
 * maintenance through the stack of unique identifier strings for recursive evaluation of an 
 * absolute screen position. More sophisticated behavior is provided, and many methods defer to an
 * internal abstract counterpart. In this way, the programmer has control over a high degree of 
 * functionality from a minimum set of methods to implement.<p>
 * 
 */
public abstract class AWidget implements IWidget
{
   // *************************************************************************
   // *************************************************************************
   // ***** D A T A   M E M B E R S   S E C T I O N *****
   // *************************************************************************
   // *************************************************************************

   /**
    * Log4j logger
    */
   private static final Logger log = Logger.getLogger(AWidget.class);

   /**
    * When a widget is either enabled or disabled in a presentation, this attribute is used to 
    * carry decoration data to be used as part of the specific presentation
    */
   private Object objData;

   /**
    * Indicates whether or not the widget needs to be redrawn with the form
    */
   private boolean fNeedRefresh;
   /**
    * Indicates whether or not the parent container's layout has become stale as a result of
    * changes or additions to the content of the container this widget is contained within.
    */
   private boolean fLayoutStale;
   /**
    * Relative vertical position of the top left corner of widget within containing container.
    * A value of <code>0</code>  is the top of the container and any positive deviation 
    * from <code>0</code> is an offset, in rows, from the top of the container.
    */
   private int nRowRelative;
   /**
    * Relative horizontal position of the top left corner of widget within containing container.
    * A value of <code>0</code>  is the left edge of the container and any positive deviation 
    * from <code>0</code> is an offset, in columns, from the left edge of the container.
    */
   private int nColumnRelative;

   /**
    * Unique identifier for component
    */
   private String strWidgetId;

   /**
    * UI for which this widget is created
    */
   private IDisplay display;

   /**
    * Reference to the container within which this widget is contained
    */
   private IContainer container;

   /**
    * Indicates whether or not this widget is enabled within the form controlling its UI
    */
   private boolean fEnabled;

   /**
    * Indicates whether or not this widget is visible
    */
   private boolean fVisible;

   /**
    * The developer can provide any piece of information useful in determining the widget's start-up
    * disposition here
    */
   private String strHint;

   /**
    * The top left X position provided by the developer should this widget be placed absolutely
    */
   private String strLeftPosition;

   /**
    * The top left Y position provided by the developer should this widget be placed absolutely
    */
   private String strTopPosition;

   /**
    * The developer can provide any piece of information useful in this tag
    */
   private String strTag;

   // Serializable so save the same as inherited objects
   private static final long serialVersionUID = 9143793477045637740L;
   // *************************************************************************
   // *************************************************************************
   // ***** C O N S T R U C T O R S   S E C T I O N *****
   // *************************************************************************
   // *************************************************************************
   /**
    * Standard constructor that takes the passed-in Id, assigning it to the data member of the same
    * name and keeping a reference to the container of which this widget will be a part. In the
    * case of <code>AForm</code> extensions, a <code>null</code> container is acceptable.
    * 
    * @param _strWidgetId
    * @param _display
    * @param _container
    * @throws XInvalidArg
    */
   public AWidget(String _strWidgetId, IDisplay _display, IContainer _container)
      throws XInvalidArg
   {
      // Checked on the raw id before it is normalized on line 170. The normalized result is not
      // checked again.
      if (_strWidgetId == null || _strWidgetId.length() == 0)
      {
         throw new XInvalidArg("Widget identifier may not be null or empty");
      }

      // This must hold before line 168, which calls through the display while the widget is still
      // being constructed.
      if (_display == null)
      {
         throw new XInvalidArg("Display may not be null");
      }

      // A new widget starts out stale and needing a redraw, so its first render lays it out.
      fNeedRefresh = true;
      fLayoutStale = true;
      // This is the location inside the container (or form for top-level)
      // that this widget will be located - set to all zeros will invalidate it
      // on creation. In the case of a form, the values will be used relative to
      // the full display while widgets will ultimately have their relative
      // location converted to absolute by asking the containers above them and
      // then eventually the form what their location is
      display = _display;
      // This is assigned before getBaseForm(this) below walks up through the container. A widget
      // that is not an IForm needs a container chain that ends in one; otherwise the walk
      // dereferences null and the constructor throws NullPointerException.
      container = _container;
      // These are set directly rather than through setEnabled or setVisible, so no layout-stale
      // propagation or auto-accept re-evaluation runs during construction.
      fEnabled = true;
      fVisible = true;
      strLeftPosition = null;
      strTopPosition = null;
      strTag = null;
      // Zero remains the position when auto layout is on, or when no left or top resource
      // resolves.
      nColumnRelative = 0;
      nRowRelative = 0;

      // This may be null. getWidgetResourceValue then skips the terminal-specific key and the RF_
      // constant substitution.
      String terminalType = getDisplay().getSession().getGlobalVar("TERMINAL_TYPE");

      // The stored id is the normalized one, while the final trace log prints the id as it was
      // passed in.
      strWidgetId = getDisplay().getWidgetResourceProvider().normalizeWidgetId(_strWidgetId);

      // The container must be an AWidget, or this cast throws ClassCastException.
      if (_container != null)
      {
         // Sets the layout as invalid since a new widget has been added
         ((AWidget) _container).setLayoutStale(true);
      }

      // If this form has not been configured to use auto layout, we need to set
      // the widget position
      if (!getBaseForm(this).isAutoLayoutEnabled())
      {
         // When this widget is itself the form, the isAutoLayoutEnabled call just above runs
         // before the subclass constructor body, so it sees subclass fields at their defaults. Any
         // failure other than an interrupt leaves the column at 0. For example, "99999999999"
         // passes isNumeric but overflows parseInt, and the column stays 0.
         try
         {
            // Set the left position (i.e. column)
            strLeftPosition = getWidgetResourceValue(strWidgetId, "left", terminalType);

            if (strLeftPosition != null && !strLeftPosition.isEmpty())
            {
               // StringUtils.isNumeric accepts digits only, so "-2" or "+2" goes to the constant
               // lookup instead. The isEmpty guard above is needed because commons-lang 2 treats
               // "" as numeric.
               if (StringUtils.isNumeric(strLeftPosition))
               {
                  nColumnRelative = Integer.parseInt(strLeftPosition);
               }
               else
               {
                  // This resolves a named constant; a name that does not resolve gives 0.
                  nColumnRelative = getNumericConstantValue(strLeftPosition);
               }
            }
         }
         catch (MtfInterruptedException exRethrowIntr)
         {
            // This clause is caught first so the catch-all below cannot swallow an interrupt, and
            // it must stay ahead of it.
            throw exRethrowIntr;
         }
         catch (Exception exIgnore)
         {}

         log.trace("Column position set to [" + nColumnRelative + "] for " + "widget [" +
            strWidgetId + "]");

         // Clamp the column position to the terminal width
         if (nColumnRelative > getDisplay().getWidth())
         {
            // Only values above the display width are clamped; a value equal to the width is kept,
            // and there is no lower bound. The new exception only puts a stack trace in the log
            // and is never thrown. For example, left 45 on a 40-column display becomes 40.
            log.error("Specified left (i.e. column) position [" + nColumnRelative +
               "] for widget [" + strWidgetId + "] " +
               "exceeds the terminal width of [" + getDisplay().getWidth() +
               "] character cells. To avoid " +
               "unwanted consenquences, the system will set the column " +
               "position to [" + getDisplay().getWidth() + "].",
               new IndexOutOfBoundsException());

            nColumnRelative = getDisplay().getWidth();
         }

         try
         {
            // Set the top position (i.e. row)
            strTopPosition = getWidgetResourceValue(strWidgetId, "top", terminalType);

            // The same parsing rules as for the column above apply here.
            if (strTopPosition != null && !strTopPosition.isEmpty())
            {
               if (StringUtils.isNumeric(strTopPosition))
               {
                  nRowRelative = Integer.parseInt(strTopPosition);
               }
               else
               {
                  nRowRelative = getNumericConstantValue(strTopPosition);
               }
            }
         }
         catch (MtfInterruptedException exRethrowIntr)
         {
            throw exRethrowIntr;
         }
         catch (Exception exIgnore)
         {}

         log.trace("Row position set to [" + nRowRelative + "] for " + "widget [" + strWidgetId +
            "]");

         // Clamp the row position to the terminal height
         if (nRowRelative > getDisplay().getHeight())
         {
            // Only rows above the display height are clamped. As with the column, the exception
            // only carries a stack trace into the log.
            log.error("Specified top (i.e. row) position [" + nRowRelative + "] for widget [" +
               strWidgetId + "] " +
               "exceeds the terminal height of [" + getDisplay().getHeight() +
               "] character cells. To avoid " +
               "unwanted consenquences, the system will set the height " +
               "position to [" + getDisplay().getHeight() + "].",
               new IndexOutOfBoundsException());

            nRowRelative = getDisplay().getHeight();
         }
      }

      // The tag is looked up without a terminal type, so only the plain widget id key is used and
      // no RF_ constant is substituted. This runs whether or not auto layout is on.
      try
      {
         strTag = getWidgetResourceValue(strWidgetId, "tag", null);
      }
      catch (MtfInterruptedException exRethrowIntr)
      {
         throw exRethrowIntr;
      }
      catch (Exception exIgnore)
      {}

      // Trace log
      log.trace("Widget " + _strWidgetId + " created");
   }

   // *************************************************************************
   // *************************************************************************
   // ***** G E T T E R S  /  S E T T E R S   S E C T I O N *****
   // *************************************************************************
   // *************************************************************************
   /**
    * Returns the globally unique identifier for this widget instance. This method is called by the
    * layout manager for the purpose of locating child widgets when walking the set of containers
    * to determine a widget's absolute screen position.
    * 
    * @return
    */
   public String getUniqueId()
   {
      // This reads the same field as getIdentifier.
      return strWidgetId;
   }

   /**
    * Sets globally unique identifier for this widget instance
    */
   public void setUniqueId(String _strUUID)
   {
      // Unlike setIdentifier, there is no null or empty check here. Both write the field read by
      // getUniqueId and getIdentifier.
      strWidgetId = _strUUID;
   }

   /**
    * Returns the relative Y-position of this widget to its container
    * 
    * @return
    */
   public int getRow()
   {
      return nRowRelative;
   }

   /**
    * Sets the relative row (Y) position
    * 
    * @param _nRowRelative
    */
   public void setRow(int _nRowRelative)
   {
      nRowRelative = _nRowRelative;
   }

   /**
    * Returns the relative X-position of this widget to its container
    * 
    * @return
    */
   public int getColumn()
   {
      return nColumnRelative;
   }

   /**
    * Sets the relative column (X) position
    * 
    * @param _nColumnRelative
    */
   public void setColumn(int _nColumnRelative)
   {
      nColumnRelative = _nColumnRelative;
   }

   /**
    * Scans all containers enclosing this widget, adding in their values to determine the
    * absolute row position.
    * 
    * @return
    */
   public int getAbsoluteRow()
   {
      // The result is the sum of the relative rows up the chain plus 1. For example, a form at row
      // 0 gives 1. A child at row 2 gives 2 + (1 - 1) + 1 = 3. Its own child at row 1 gives 1 + (3
      // - 1) + 1 = 4.
      int offRow = 0;
      if (getContainer() != null)
      {

         // When a container is not the form, containerRow starts counting from 0
         // instead of from 1 like the form does. Therefore, when adding each
         // container's getRow() value to the widget's row value, we subtract
         // one to compensate.

         offRow = ((AWidget) getContainer()).getAbsoluteRow() - 1;
      }
      // Since position of form is (1, 1), we have to add to compensate
      return (getRow() + offRow + 1);
   }

   /**
    * Scans all containers enclosing this widget, adding in their values to determine the
    * absolute column position
    * 
    * @return
    */
   public int getAbsoluteColumn()
   {
      // With auto layout the result is the sum of relative columns plus 1; without it, it is the
      // plain sum. For example, take a form at column 0, a container at 3 and a widget at 2. With
      // auto layout they give 1, 4 and 6. Without it they give 0, 3 and 5.
      int offColumn = 0;
      if (getContainer() != null)
      {

         // Only do this if the auto layout is not enabled
         // This allows a widget to add its row/column to its parent container's
         // row/column, which could very well be the form. However, we have to
         // perform some pixel arithmetic if auto layout is in play because an additional
         // buffer is needed for the container left border - otherwise, it overlaps the form
         // when there is black space on the left of the form
         if (getBaseForm(this).isAutoLayoutEnabled())
         {
            // When a container is not the form, containerColumn starts counting from 0
            // instead of from 1 like the form does. Therefore, when adding each 
            // container's getColumn() value to the widget's column value, we subtract
            // one to compensate.
            offColumn = ((AWidget) getContainer()).getAbsoluteColumn() - 1;
         }
         else
         {
            offColumn = ((AWidget) getContainer()).getAbsoluteColumn();
         }
      }

      // Every level of the chain resolves to the same base form, so all levels take the same
      // branch.
      if (getBaseForm(this).isAutoLayoutEnabled())
      {
         // Since position of the first column for a form is 1, we have to add to compensate     
         return (getColumn() + offColumn + 1);
      }
      else
      {
         return (getColumn() + offColumn);
      }
   }

   /**
    * Returns whether this widget (or any of the containers it is part of) is having a layout
    * change made to them which invalidates their layout
    * 
    * @return the fLayoutStale
    */
   public synchronized boolean isLayoutStale()
   {
      return fLayoutStale;
   }

   /**
    * Sets a flag that indicates this widget or any of its containers is having a layout change
    * made to them which invalidates their layout
    * 
    * @param _fLayoutStale the fLayoutStale to set
    */
   public synchronized void setLayoutStale(boolean _fLayoutStale)
   {
      // Only true is passed up to the container; clearing the flag is local to this widget. The
      // container must be an AContainer.
      if (_fLayoutStale && getContainer() != null)
      {
         ((AContainer) getContainer()).setLayoutStale(true);
      }
      fLayoutStale = _fLayoutStale;

      // Determine if a refresh is required for this widget since this may
      // have been a change to a layout
      if (fLayoutStale)
      {
         // Clearing staleness never clears fNeedRefresh; only setRefreshRequired does that.
         fNeedRefresh = true;
      }
   }

   /**
    * Returns true if this widget is marked as needing an update or the display has been
    * damaged
    * 
    * @return
    */
   public synchronized boolean isRefreshRequired()
   {

      // The display must be a CDisplay, or this cast throws. A damaged display makes every widget
      // report that a refresh is required, whatever its own flag says.
      if (!fNeedRefresh && !((CDisplay) getDisplay()).isDisplayDamaged())
      {
         return false;
      }

      return true;

   }

   /**
    * Marks the component as having been updated
    */
   public synchronized void setRefreshRequired(boolean _fNeedRefresh)
   {
      fNeedRefresh = _fNeedRefresh;
   }

   /**
    * Returns the width (in pixels) of the widget
    * 
    * @return
    */
   public abstract int getWidth();

   /**
    * Returns the height (in pixels) of the widget
    * 
    * @return
    */
   public abstract int getHeight();

   /**
    * Called to explicitly request the focus of a particular widget
    * 
    * @return - true if successful, otherwise false.
    * 
    */
   public boolean setFocus()
   {
      log.warn("Widget " + getIdentifier() + " needs to be interactive to gain focus");
      return false;
   }

   /**
    * Called to query the focus status of a particular widget
    * 
    * @return - true if focus has been given to the particular widget in question.
    * 
    */
   public boolean hasFocus()
   {
      return false;
   }

   /**
    * Updates the widget based upon the source data. The data type expected is widget specific.
    */
   public abstract void refresh();

   /**
    * Returns the display for which this widget was created
    * 
    * @return
    */
   public IDisplay getDisplay()
   {
      return display;
   }

   /**
    * Returns a reference to the container enclosing this container. The form on which this widget
    * appears will return a <code>null</code>
    * 
    * @return
    */
   public IContainer getContainer()
   {
      return container;
   }

   /**
    * Returns the globally unique identifier for this widget instance
    * 
    * @return
    */
   public String getIdentifier()
   {
      return strWidgetId;
   }

   /**
    * Sets the unique identfier for this widget
    * 
    * @param _strWidgetId
    */
   public void setIdentifier(String _strWidgetId) throws XInvalidArg
   {
      // This applies the same rule as the constructor, but no normalization is done here.
      if (_strWidgetId == null || _strWidgetId.length() == 0)
      {
         throw new XInvalidArg("Widget identifier may not be null or empty");
      }
      else
      {
         strWidgetId = _strWidgetId;
      }
   }

   /**
    * Returns true if this widget should be considered for interaction. A field would be invisible
    * if its DDIC arguments precluded it from ever being available, etc.
    * 
    * @return
    */
   public boolean isEnabled()
   {
      return fEnabled;
   }

   /**
    * Sets if this widget should be considered for interaction. A field would be disabled if its DDIC
    * arguments precluded it from ever being available, etc. A field would be disabled if its DDIC
    * arguments precluded it from ever being available, etc.
    */
   public void setEnabled(boolean _fEnabled)
   {
      
      // This records whether the state actually changes, because auto accept is re-evaluated only
      // on a change.
      Boolean isSwitching = false;
      
      if (fEnabled != _fEnabled)
      {
         isSwitching = true;
      }
      
      fEnabled = _fEnabled;
      
      log.trace("Widget [" + getIdentifier() + "] is set to " + ((fEnabled) ? "ENABLED" : "DISABLED") +
                " on form [" + getBaseForm(this).getIdentifier() + "]");
       

      // Enabling also forces the widget visible, while disabling leaves visibility alone.
      // setVisible re-evaluates auto accept on its own change, so enabling a hidden
      // auto-acceptable widget runs setFormLevelAutoAccept twice.
      if (fEnabled)
      {
         setVisible(fEnabled);
      }
      
      // Re-evaluate the form level auto accept field when the enabled state changes
      if (this instanceof IAutoAcceptableWidget && isSwitching)
      {
         setFormLevelAutoAccept();
      }
      
   }

   /**
    * Returns true if this widget should be visible
    * 
    * @return
    */
   public boolean isVisible()
   {
      return fVisible;
   }

   /**
    * Sets the visibility for this component. A visibility contingent on a presentation object's
    * state, should be calculated within display method
    */
   public void setVisible(boolean _fVisible)
   {
      
      Boolean isSwitching = false;
      
      if (fVisible != _fVisible)
      {
         isSwitching = true;
      }
      
      fVisible = _fVisible;
      
      log.trace("Widget [" + getIdentifier() + "] is set to " + ((_fVisible) ? "VISIBLE" : "INVISIBLE") +
                " on form [" + getBaseForm(this).getIdentifier() + "]");
      
      // The layout is marked stale even when visibility did not change.
      setLayoutStale(true);

      // Re-evaluate the form level auto accept field when the visibility changes
      if (this instanceof IAutoAcceptableWidget && isSwitching)
      {
         setFormLevelAutoAccept();
      }
   }

   /**
    * Returns a string representing some developer fury. It can be anything as it is not used by
    * the framework whatsoever. Example might be (11ZsR7C) or Clear Field Icon, etc.
    * 
    * @return
    */
   public String getHint()
   {
      return strHint;
   }

   /**
    * Sets the developer hint. It can be anything as it is not used by the framework whatsoever.
    * Example might be (11ZsR7C) or Clear Field Icon, etc.
    */
   public void setHint(String _strHint)
   {
      strHint = _strHint;
   }

   /**
    * Releases any internal native resources held by a widget and it's contained widgets
    */
   protected void releaseNatives()
   {
      log.trace("Releasing native resources held by widget: " + strWidgetId);

      try
      {
         // The only effect is to mark the container's layout stale so the removal gets laid out
         // again. The container must be an AContainer.
         if (getContainer() != null)
         {
            // Sets the layout as invalid since widget has been removed
            ((AContainer) getContainer()).setLayoutStale(true);
         }

         log.trace("Released native resources held by widget: " + strWidgetId);
      }
      catch (MtfInterruptedException exRethrowIntr)
      {
         throw exRethrowIntr;
      }
      catch (Exception ex)
      {
         log.warn("Failed to release native resources held by widget: " + strWidgetId, ex);
      }
   }

   /**
    * Returns the <code>Object</code> data that is decorating the component
    */
   public Object getData()
   {
      return objData;
   }

   /**
    * Sets the component decoration data
    */
   public void setData(Object _objData)
   {
      objData = _objData;
   }

   public String getMlsCatalogEntry(String _strMlsId, int _width)
   {
      IFrameworkSession session = display.getSession();
      IForm frm = null;
      String frmId;

      // A CForm is its own form, and a CFormSegment or CPushButton sits directly inside one. Any
      // other widget is taken to sit two levels below the form; other nesting makes a cast throw
      // ClassCastException or the chain reach null.
      if (this instanceof CForm)
      {
         frm = (IForm) this;
      }
      else if (this instanceof CFormSegment || this instanceof CPushButton)
      {
         frm = (IForm) getContainer();
      }
      else
      {
         frm = (IForm) getContainer().getContainer();
      }

      frmId = frm.getUniqueId();
      return session.getMlsCatalogEntry(frmId, _strMlsId, _width);

   }

   /**
    * This method employs some regex to look for input variables and then substitute the variables
    * taken from the display. If no variables are found in the string, the string is returned
    * with no changes. If you do pass in a null of empty string, it will return an empty string.
    * 
    * Some examples:
    * 
    * <pre>
    *    Incoming: "mdi" becomes a window of 480 pixels wide and 320 pixels tall.
    *    Outgoing: "mdi" becomes a window of 480 pixels wide and 320 pixels tall. 
    *    
    *    Incoming: &TERMINAL_WIDTH
    *    Outgoing: 40
    *    
    *    Incoming: @TERMINAL_WIDTH
    *    Outgoing: 40
    * </pre>
    * 
    */
   public String preProcessCommandString(String _strCommandString)
   {
      log.trace("<PRE-PROCESS COMMAND STRING - STARTING> *** " + _strCommandString + " ***");

      String cmdString;
      String varName;
      String varValue;

      // Null or empty input gives "", never null.
      if (_strCommandString == null || _strCommandString.isEmpty())
      {
         log.error("Invalid argument passed in! Cannot perform variable " +
            "substitution on a null or empty command string.");
         return "";
      }

      // 1. Capture the special character we are looking for
      String prefixField = Character.toString('&');
      String prefixVar = Character.toString('@');

      // Step 2 rewrites '&' followed by a word character to '@', unless the character before it is
      // also '&'. For example, "a&X" becomes "a@X", while "&&X" stays as it is.
      cmdString = _strCommandString;

      // 2. Turn all single ampersands into at signs (@)
      cmdString = cmdString.replaceAll("(^|[^" + prefixField + "])" + prefixField + "(\\w)",
         "$1" + prefixVar + "$2");

      // 3. Initialize processing block variables and String Buffer
      varName = "";
      varValue = "";

      StringBuffer sb = new StringBuffer();

      // 4. Compile the regular expression to be used for pattern matching
      String strRegEx = "(?<!" + prefixVar + ")" + prefixVar + "(\\w\\.*)+";
      // This matches an '@' not preceded by '@', then one or more word characters, each optionally
      // followed by dots. So "@a.b" looks up "a.b", "@W." looks up "W.", and "@@X" is left
      // unchanged.
      Pattern p = Pattern.compile(strRegEx);
      Matcher m = p.matcher(cmdString);

      // 5. Iterate over found patterns and perform variable substitution
      //    as necessary.
      boolean result = m.find();

      while (result)
      {
         MatchResult mr = m.toMatchResult();

         // Skip the variable prefix to get the variable name
         varName = cmdString.substring(mr.start() + 1, mr.end());
         // The +1 drops the '@' from the name. getVariable must not return null here, because
         // replace is called on the result next.
         varValue = getDisplay().getVariable(varName);

         // Need to deal with $ replacement rule - $N is
         // replaced with content matched by Nth group in pattern
         varValue = varValue.replace("$", "\\$");

         // appendReplacement reads '$' as a group reference, which is why '$' in the value is
         // escaped first.
         m.appendReplacement(sb, varValue);

         // Find next occurence
         result = m.find();
      }
      // This copies the text after the last match. When nothing matched at all, it copies the
      // whole string.
      m.appendTail(sb);

      // Reassign our cmdString after all replacements are complete
      cmdString = sb.toString();

      // 6. Log what we found and return our variable substituted string.
      log.trace("<PRE-PROCESS COMMAND STRING - RETURNING> *** " + cmdString + " ***");

      return cmdString;
   }

   /**
    * This method is typically invoked when an interactive widget is hidden, disabled or made
    * visible. The last visible and enabled auto acceptable field on the form is chosen as the
    * auto accept field. Push buttons are ignored.
    * 
    */
   public void setFormLevelAutoAccept()
   {
      IForm frm = null;
      AContainer tmpCntr = null;
      
      // Push buttons never trigger re-evaluation.
      if (this instanceof CPushButton)
      {
         // exit if this is a push button
         return;
      }

      // 1st step is to find out who is our daddy
      if (this instanceof IForm)
      {
         // this is the form that the widget belongs to
         frm = (IForm) this;
      }
      else
      {
         // the form is the container of one of the containers
         // the loop will run up the stack until it encounters
         // a form or a container without a parent
         for (tmpCntr = (AContainer) getContainer(); tmpCntr != null && 
              (!(tmpCntr instanceof IForm)) && tmpCntr.getContainer() != null;
              tmpCntr = (AContainer) tmpCntr.getContainer());
         {
            // empty for loop - we are just going up the stack
         }

         // The climb stops at the first IForm or at a container with no parent. If the top is not
         // a form, frm stays null and nothing changes. Unlike getBaseForm, this never dereferences
         // a null container.
         if (tmpCntr instanceof IForm)
         {
            // if we had a successful stack climb, assign the fmr local variable
            frm = (IForm) tmpCntr;
         }
      }
      
      // if we were able to locate a form instance, roll up auto accept
      if (frm != null && frm.isAutoAccept() && frm.isInteractionStarted())
      {
         // create the last field variable, and assign the result of the resetAutoAccept
         // recursive method
         IAutoAcceptableWidget lastFocusableFld = null;
         
         // This runs only while the form has auto accept on and interaction has started; before
         // that, visibility and enabled changes leave the flags alone.
         lastFocusableFld = resetAutoAccept((AContainer) frm);
         
         if (lastFocusableFld != null)
         {
            log.trace("<FORM AUTO_ACCEPT> *** autoAccept was [SET] at the '"+ 
                      ((IWidget) lastFocusableFld).getUniqueId() + "' field on the " +
                      "form '" + frm.getUniqueId() + "'. ***");
         }
         else
         {
            log.trace("<FORM AUTO_ACCEPT> *** autoAccept was [NOT SET] for the 'form '"+ 
                      frm.getUniqueId() + "'. ***");
         }
         
      }
   }
   
   /**
    * This method recursively scans container for auto acceptable widgets. It resets/
    * removes any field.getAutoAccept = true. After iterating over all interactive fields in that
    * container and its' sub-containers, it sets the last visible and enabled field to
    * autoAccept = true.
    * 
    * @param _cntr - the container for which we'll be performing the auto accept
    * @return IAutoAcceptableWidget - the last focusable field to which autoAccept was set
    */
   private IAutoAcceptableWidget resetAutoAccept(AContainer _cntr)
   {
      // Create the variable that we will return. This conditional variable is returned,
      // as it bubbles up the recursive stack to indicate what was the last interactive object
      // that has auto accept set to true
      IAutoAcceptableWidget lastFocusableFld = null;
      
      // get the list of contents
      List<IWidget> lstContents = _cntr.getLstOfWidgets();
      // Traversal is depth-first in list order, so "last" means last in that order. Every
      // auto-acceptable widget is cleared, hidden and disabled ones included.
      Iterator<IWidget> it = lstContents.iterator();
      
      // iterate over all its' contents
      while (it.hasNext())
      {
         IWidget curWidget = it.next();
         
         // recurse if values are containers
         if (curWidget instanceof AContainer)
         {
            // A non-null sub-container result replaces the current candidate.
            IAutoAcceptableWidget subFld = resetAutoAccept((AContainer) curWidget);
            if (subFld != null)
            {
               if (lastFocusableFld != null)
               {
                  lastFocusableFld.setAutoAccept(false);
               }
               lastFocusableFld = subFld;
            }
         }
         
         // set autoAccept to false for each interactive object
         if (curWidget instanceof IAutoAcceptableWidget)
         {
            ((IAutoAcceptableWidget) curWidget).setAutoAccept(false);
            
            // only make the field auto accept if there is a field that is visible and enabled
            if (curWidget.isVisible() && curWidget.isEnabled())
            {
               // A widget must be both visible and enabled to qualify, and a later qualifying
               // widget replaces an earlier one.
               if (lastFocusableFld != null)
               {
                  lastFocusableFld.setAutoAccept(false);
               }
               lastFocusableFld = ((IAutoAcceptableWidget) curWidget);
            }
         }
      }
      
      // having looked through all the widgets on this container, set the last field
      // as the field for auto accept
      if (lastFocusableFld != null)
      {
         // The chosen widget is set only after the loop, so the clearing done during the loop
         // cannot undo it at this level.
         lastFocusableFld.setAutoAccept(true);
      }
      
      return lastFocusableFld;
   }

   /**
    * Locates the Form base in a hierarchy, addressing the scenario whereby the widget passed in
    * does not have an immediate container
    * 
    * @param widget the widget whose base form needs to be found
    * @return the Base IForm instance
    */
   public IForm getBaseForm(IWidget widget)
   {
      // There must be an IForm somewhere up the chain; otherwise the recursion reaches a null
      // container and throws NullPointerException.
      if (widget instanceof IForm)
      {
         return ((IForm) widget);
      }
      else
      {
         return getBaseForm(widget.getContainer());
      }
   }

   /**
    * Locates a value for a tag belonging to a spefic widget
    * 
    * @param _strWidgetId
    * @param _strWidgetResourceKey
    * @return value
    */
   public String getWidgetResourceValue(String _strWidgetId, String _strWidgetResourceKey)
   {
      return getWidgetResourceValue(_strWidgetId, _strWidgetResourceKey, null);
   }

   /**
    * Locates a value for a tag belonging to a spefic widget
    * 
    * @param _strWidgetId
    * @param _strWidgetResourceKey
    * @param _strTerminalType
    * @return value
    */
   public String getWidgetResourceValue(String _strWidgetId, String _strWidgetResourceKey,
      String _strTerminalType)
   {
      // A missing id or key returns null after logging a warning.
      if (_strWidgetId == null || _strWidgetId.length() == 0 || _strWidgetResourceKey == null ||
         _strWidgetResourceKey.length() == 0)
      {
         log.warn("<INVALID METHOD PARAMETER(s) - getWidgetResourceValue> " + "*** Cannot lookup widget resource value. ***");
         return null;
      }

      String strRetVal = null;

      // Look for widget specific value
      if (_strTerminalType != null && _strTerminalType.length() > 0)
      {
         // This tries the terminal-specific key first, for example "id.handheld". Every failure
         // here except an interrupt is ignored, so the plain id is tried next.
         try
         {
            strRetVal = getDisplay().getWidgetResourceProvider().fetchString(
               _strWidgetId + "." + _strTerminalType, _strWidgetResourceKey);
         }
         catch (XMissingObject exIgnore)
         {}
         catch (MtfInterruptedException exRethrowIntr)
         {
            throw exRethrowIntr;
         }
         catch (Exception exIgnore)
         {}
      }

      // Couldn't find widget specific value so look for common placeholder
      if (strRetVal == null || strRetVal.length() == 0)
      {
         // An empty terminal-specific value also falls through to this plain-id lookup. A missing
         // or failing plain lookup returns null at once and skips constant substitution.
         try
         {
            strRetVal = getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,
               _strWidgetResourceKey);
         }
         catch (XMissingObject exIgnore)
         {
            return null;
         }
         catch (MtfInterruptedException exRethrowIntr)
         {
            throw exRethrowIntr;
         }
         catch (Exception exIgnore)
         {
            return null;
         }
      }

      // Ok, now check to see if the value is a "constant"
      if (_strTerminalType != null && _strTerminalType.length() > 0 && strRetVal != null &&
         strRetVal.length() > 0)
      {
         // Substitution needs a terminal type and matches case-insensitively. For example,
         // "rf_terminal_width" gives "20" on a "handheld" terminal and "40" on any other type.
         // Values not in this list are returned unchanged.
         if (strRetVal.equalsIgnoreCase("RF_TERMINAL_WIDTH"))
         {
            if (_strTerminalType.equalsIgnoreCase("handheld"))
            {
               strRetVal = "20";
            }
            else
            {
               strRetVal = "40";
            }
         }
         else if (strRetVal.equalsIgnoreCase("RF_TITLE_WIDTH"))
         {
            if (_strTerminalType.equalsIgnoreCase("handheld"))
            {
               strRetVal = "15";
            }
            else
            {
               strRetVal = "28";
            }
         }
         else if (strRetVal.equalsIgnoreCase("RF_TITLE_TOP"))
         {
            strRetVal = "0";
         }
         else if (strRetVal.equalsIgnoreCase("RF_TITLE_LEFT"))
         {
            strRetVal = "6";
         }
         else if (strRetVal.equalsIgnoreCase("RF_TERMINAL_LEFT"))
         {
            strRetVal = "1";
         }
         else if (strRetVal.equalsIgnoreCase("RF_TERMINAL_TOP"))
         {
            strRetVal = "1";
         }
         else if (strRetVal.equalsIgnoreCase("RF_TERMINAL_HEIGHT"))
         {
            if (_strTerminalType.equalsIgnoreCase("handheld"))
            {
               strRetVal = "16";
            }
            else
            {
               strRetVal = "8";
            }
         }
      }
      return strRetVal;
   }

   /**
    * Returns a numeric constant value if found, otherwise zero.
    * 
    * @param strConstant
    * @return a numeric constant value if found, otherwise zero
    */
   public int getNumericConstantValue(String strConstant)
   {
      // Null or empty input returns 0 after logging a warning.
      if (strConstant == null || strConstant.length() == 0)
      {
         log.warn("<INVALID CONSTANT PARAMETER - getNumericConstantValue> " + "*** Cannot lookup blank constant value constant. ***");
         return 0;
      }

      Object constantValue = CConstantClassInspector.getInstance().getValue(
         strConstant);

      if (constantValue != null)
      {
         String stringValue = constantValue.toString();

         // Only digits count, with no sign allowed. A non-numeric, non-empty value is treated as
         // another constant name and resolved again, so one constant can point to another. A digit
         // string too large for an int makes parseInt throw NumberFormatException to the caller.
         if (StringUtils.isNumeric(stringValue))
         {
            return Integer.parseInt(stringValue);
         }
         else if (stringValue.length() > 0)
         {
            return getNumericConstantValue(stringValue);
         }
      }

      // An unknown constant, a null value or an empty value all end here as 0.
      return 0;
   }

   /**
    * Returns the tag associated with this widget. Example might be (11ZsR7C) or Clear Field Icon,
    * etc.
    * 
    * @return
    */
   public String getTag()
   {
      return strTag;
   }

   /**
    * Sets the tag for this widget
    */
   public void setTag(String _strTag)
   {
      strTag = _strTag;
   }

   /**
    * Responsible for capturing rendered text into a form capture
    * 
    * @param _row
    * @param _col
    * @param _renderedText
    */
   public void captureRenderedText(int _row, int _col, String _renderedText)
   {
      try
      {
         // Screen positions are 1-based and matrix indexes are 0-based, and anything below 1
         // clamps to index 0. For example, row 3, column 5 starts writing at [2][4].
         int row = _row - 1;

         if (row < 0)
         {
            row = 0;
         }

         int col = _col - 1;

         if (col < 0)
         {
            col = 0;
         }

         // Null text throws NullPointerException, which the catch below does not handle.
         char[] renderedChars = _renderedText.toCharArray();

         // The characters are written in place into the current form's capture matrix.
         char[][] formScreenMatrix = getDisplay().getCurrentFormOnStack().getFormScreenShotCapture();

         for (int i = 0; i < renderedChars.length; i++)
         {
            char c = renderedChars[i];

            int colPos = col + i;

            // Since the container can allow the text of this widget to extend beyond the
            // physical boundary of the screen, we have to use this evaluation condition to ensure 
            // we don't get an ArrayIndexOutOfBoundsException.
            if (colPos <= getDisplay().getWidth())
            {
               // Column indexes up to and including the display width pass the check above. An
               // index the matrix lacks, in either dimension, throws, and the catch ends the whole
               // loop, so the remaining characters are not stored.
               formScreenMatrix[row][colPos] = c;
            }
         }
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
         // In the event that we did not zero up the form screen capture matrices for the
         // current stack, we want to indicate that some part of the form screen will not be logged.
         log.error("An attempt was made to store the form screen capture that is out " +
            "of bounds of our declared two dimensional form capture array. Part of " +
            "the screen will not be written to the log file...");
      }
   }

}

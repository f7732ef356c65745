/*
 * Holds the state of one command (identifier, name, description, mnemonic, enabled and visible
 * flags, bound virtual keys) and reports each change to registered ICommandListener objects. Every
 * mutable field is read and written inside a synchronized block on lstListeners, so that list
 * doubles as the lock for the whole object. Each setter first updates state under that monitor,
 * then releases it and calls notifyListeners. notifyListeners copies the listener list under the
 * monitor and then runs the callbacks outside it, choosing the callback by an int event code.
 */
package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Instances represent actions that can be associated
 * with other objects so they can be triggered/executed.
 * Object interactions such a mouse clicks and keystroke
 * activation can all work together and trigger command
 * objects to invoke specific functions.
 *
 */
public abstract class ACommand implements ICommand
{
   //--------------------------------
   // member data
   //--------------------------------
   private String strCommandName;
   private String strCommandId;
   private String strDescription;
   private char chMnemonic;
   private boolean fEnabled;
   private boolean fVisible;
   /**
    * Keeps bind order and may hold the same key more than once, because bind allows duplicates;
    * element 0 is what getFirstBoundVirtualKey returns.
    */
   private List<IVirtualKey> lstBoundKeys;
   /**
    * Besides holding listeners, this list is the monitor that guards every mutable field of the
    * command, so any new mutable state should be guarded by the same lock.
    */
   private List<ICommandListener> lstListeners;

   //--------------------------------
   // constants
   //--------------------------------
   private static final int CMDEVT_DESCRIPTION_CHANGED = 100;
   /**
    * These codes are only the selector for the switch in notifyListeners, so they must stay
    * distinct, and each needs a matching case there or its event is dropped silently.
    */
   private static final int CMDEVT_MNEMONIC_CHANGED = 101;
   private static final int CMDEVT_VIRTUALKEY_BOUND = 102;
   private static final int CMDEVT_VIRTUALKEY_UNBOUND = 103;
   private static final int CMDEVT_COMMAND_ENABLED = 104;
   private static final int CMDEVT_COMMAND_DISABLED = 105;
   private static final int CMDEVT_COMMAND_VISIBLE = 106;
   private static final int CMDEVT_COMMAND_HIDDEN = 107;

   //-----------------------------------------
   // ACommand public methods
   //-----------------------------------------
   public ACommand(String _strCommandId,
                   String _strDescription,
                   String _strCommandName,
                   char _chMnemonic)
      throws XInvalidArg
   {
      // Identifier and description must be non-empty, but the name is not checked, so getName can
      // return null.
      if ((_strCommandId == null) || (_strCommandId.length() == 0))
      {
         throw new XInvalidArg(
            "Command identifier may not be null or empty");
      }
      if ((_strDescription == null) || (_strDescription.length() == 0))
      {
         throw new XInvalidArg(
            "Command description may not be null or empty");
      }
      this.strCommandId = _strCommandId;
      this.strDescription = _strDescription;
      this.strCommandName = _strCommandName;
      this.chMnemonic = _chMnemonic;
      this.lstBoundKeys = new LinkedList<IVirtualKey>();
      this.lstListeners = new LinkedList<ICommandListener>();
      // A new command starts enabled and visible, so an initial setEnabled(true) or
      // setVisible(true) fires no event.
      this.fEnabled = true;
      this.fVisible = true;
   }

   public String getName()
   {
      return strCommandName;
   }

   public String getCommandId()
   {
      return strCommandId;
   }

   public String getDescription()
   {
      synchronized (lstListeners)
      {
         return strDescription;
      }
   }

   public void setDescription(String _strDescription)
      throws XInvalidArg
   {
      if ((_strDescription == null) || (_strDescription.length() == 0))
      {
         throw new XInvalidArg(
            "Command description may not be null or empty");
      }

      synchronized (lstListeners)
      {
         this.strDescription = _strDescription;
      }
      // The event is sent after the monitor is released, so listener callbacks never run while
      // holding it. Unlike setEnabled, this fires even when the new description equals the old
      // one.
      notifyListeners(CMDEVT_DESCRIPTION_CHANGED,
                      _strDescription);
   }

   public char getMnemonic()
   {
      synchronized (lstListeners)
      {
         return chMnemonic;
      }
   }

   public void setMnemonic(char _chMnemonic)
   {
      synchronized (lstListeners)
      {
         this.chMnemonic = _chMnemonic;
      }
      // The char is boxed to a Character here and cast back to Character in notifyListeners before
      // mnemonicChanged is called.
      notifyListeners(CMDEVT_MNEMONIC_CHANGED,
                      _chMnemonic);
   }

   public void bind(IVirtualKey _vk)
      throws XInvalidArg, XInvalidRequest
   {
      if (_vk == null)
      {
         throw new XInvalidArg("Virtual key may not be null");
      }

      synchronized (lstListeners)
      {
         // A repeated key is only logged and then added again. List.remove drops just the first
         // match, so a key bound twice and unbound once stays bound.
         if (lstBoundKeys.contains(_vk))
         {
            log.warn("Virtual key {0} is already bound to command," +
               " but we we are going to allow this binding as well...");
         }
         lstBoundKeys.add(_vk);
      }
      notifyListeners(CMDEVT_VIRTUALKEY_BOUND, _vk);
   }

   public void unbind(IVirtualKey _vk)
      throws XInvalidArg, XInvalidRequest
   {
      if( _vk == null )
      {
         throw new XInvalidArg("Virtual key may not be null");
      }

      synchronized (lstListeners)
      {
         // Unbinding a key that was never bound fails with XInvalidRequest, and in that case no
         // event is fired.
         if( !lstBoundKeys.contains(_vk))
         {
            throw new XInvalidRequest(
               "Virtual key {0} not bound to command",_vk);
         }
         lstBoundKeys.remove(_vk);
      }
      notifyListeners(CMDEVT_VIRTUALKEY_UNBOUND, _vk);
   }

   public List<IVirtualKey> getVirtualKeys()
   {
      synchronized (lstListeners)
      {
         // Returns a snapshot copy, so callers can iterate over it without the lock, and their
         // changes never reach lstBoundKeys.
         return new ArrayList<IVirtualKey>(lstBoundKeys);
      }
   }

   public IVirtualKey getFirstBoundVirtualKey()
   {
      synchronized(lstListeners)
      {
         if (!lstBoundKeys.isEmpty())
         {
            return lstBoundKeys.get(0);
         }
         return null;
      }
   }

   public boolean isEnabled()
   {
      synchronized (lstListeners)
      {
         return this.fEnabled;
      }
   }

   public void setEnabled(boolean _fEnabled)
   {
      boolean fChanged = false;

      synchronized (lstListeners)
      {
         // An event fires only on a real change. For example, with fEnabled true, setEnabled(true)
         // leaves fChanged false and nothing is sent, while setEnabled(false) flips the flag and
         // sends the DISABLED event.
         if (fEnabled != _fEnabled)
         {
            fChanged = true;
            this.fEnabled = _fEnabled;
         }
      }
      if (fChanged)
      {
         if (_fEnabled)
         {
            notifyListeners(CMDEVT_COMMAND_ENABLED, null);
         }
         else
         {
            notifyListeners(CMDEVT_COMMAND_DISABLED, null);
         }
      }
   }

   public boolean isVisible()
   {
      synchronized (lstListeners)
      {
         return this.fVisible;
      }
   }

   public void setVisible(boolean _fVisible)
   {
      boolean fChanged = false;

      synchronized (lstListeners)
      {
         // Same change-only rule as setEnabled: repeating the current visibility sends nothing.
         if (fVisible != _fVisible)
         {
            fChanged = true;
            this.fVisible = _fVisible;
         }
      }

      if (fChanged)
      {
         if (_fVisible)
         {
            notifyListeners(CMDEVT_COMMAND_VISIBLE, null);
         }
         else
         {
            notifyListeners(CMDEVT_COMMAND_HIDDEN, null);
         }
      }
   }

   public void addCommandListener(ICommandListener _cmdlistener)
      throws XInvalidArg
   {
      if (_cmdlistener == null)
      {
         throw new XInvalidArg("Command listener may not be null");
      }

      synchronized (lstListeners)
      {
         // Duplicates are not checked, so a listener added twice receives every event twice, and
         // each removeCommandListener call removes only one of its entries.
         lstListeners.add(_cmdlistener);
      }
   }

   public void removeCommandListener(ICommandListener _cmdlistener)
      throws XInvalidArg
   {
      if (_cmdlistener == null)
      {
         throw new XInvalidArg("Command listener may not be null");
      }

      synchronized (lstListeners)
      {
         lstListeners.remove(_cmdlistener);
      }
   }

   //--------------------------------
   // ACommand private methods
   //--------------------------------
   private void notifyListeners(int _idevt, Object _objEventArg)
   {
      List<ICommandListener> lstListenersToNotify = null;

      synchronized (lstListeners)
      {
         // The snapshot lets listeners add or remove listeners during dispatch without affecting
         // the current round. When there are no listeners the copy is skipped, and the null value
         // makes the loop below do nothing.
         if (!lstListeners.isEmpty())
         {
            lstListenersToNotify = new ArrayList<ICommandListener>(
               lstListeners);
         }
      }

      if (lstListenersToNotify != null)
      {
         for (Iterator<ICommandListener> icmdlistener =
                 lstListenersToNotify.iterator();
              icmdlistener.hasNext();)
         {
            ICommandListener cmdlistener = icmdlistener.next();
            // The event argument is cast according to the code: String for a description,
            // Character for a mnemonic, IVirtualKey for bind and unbind. The enable and visibility
            // events pass null and ignore the argument. A code with no case falls through without
            // calling anything.
            switch (_idevt)
            {
              case CMDEVT_DESCRIPTION_CHANGED:
              {
                 cmdlistener.descriptionChanged(
                    this, (String) _objEventArg);
                 break;
              }
              case CMDEVT_MNEMONIC_CHANGED:
              {
                 cmdlistener.mnemonicChanged(this,
                                             (Character) _objEventArg);
                 break;
              }
              case CMDEVT_VIRTUALKEY_BOUND:
              {
                 cmdlistener.keyBound(this, (IVirtualKey) _objEventArg);
                 break;
              }
              case CMDEVT_VIRTUALKEY_UNBOUND:
              {
                 cmdlistener.keyUnbound(this, (IVirtualKey) _objEventArg);
                 break;
              }
              case CMDEVT_COMMAND_ENABLED:
              {
                 cmdlistener.enabled(this);
                 break;
              }
              case CMDEVT_COMMAND_DISABLED:
              {
                 cmdlistener.disabled(this);
                 break;
              }
              case CMDEVT_COMMAND_VISIBLE:
              {
                 cmdlistener.visible(this);
                 break;
              }
              case CMDEVT_COMMAND_HIDDEN:
              {
                 cmdlistener.hidden(this);
                 break;
              }
            }
         }
      }
   }

   //........................................
   // static member data
   //........................................
   private static final Logger log = Logger
      .getLogger(ACommand.class);

}

/*
 * Holds a presentation command's identity, description, mnemonic, enabled and visible flags and an
 * ordered set of bound virtual keys, and reports changes to registered listeners. All mutable
 * state is read and written while synchronized on the listener list, which serves as the object's
 * single lock. Setters update state under that lock, release it, then call notifyListeners.
 * notifyListeners copies the listener list and calls the callback that matches the event code on
 * each listener in the copy.
 */
package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.ICommandListener;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CSimpleCommand implements ICommand
{
   /**
    * Rejects a null or empty identifier, name or description with XInvalidArg, checked in that
    * order; the mnemonic is accepted as given. A new command starts enabled and visible, with no
    * bound keys and no listeners.
    */
   public CSimpleCommand(String _strCommandId,
                         String _strCommandName,
                         String _strDescription,
                         char   _chMnemonic)
   {
      if ((_strCommandId == null) || (_strCommandId.length() == 0))
      {
         throw new XInvalidArg("Command identifier may not be null or empty");
      }
      if ((_strCommandName == null) || (_strCommandName.length() == 0))
      {
         throw new XInvalidArg("Command name may not be null or empty");
      }
      if ((_strDescription == null) || (_strDescription.length() == 0))
      {
         throw new XInvalidArg("Command description may not be null or empty");
      }
      strCommandId = _strCommandId;
      strCommandName = _strCommandName;
      strDescription = _strDescription;
      chMnemonic = _chMnemonic;
      lstBoundKeys = new LinkedList<IVirtualKey>();
      lstListeners = new LinkedList<ICommandListener>();
      fEnabled = true;  /* enabled by default */
      fVisible = true;  /* visible by default */
   }

   // ICommand implementation
   public String getName()
   {
      // Identifier and name are assigned only in the constructor, so they are read without taking
      // the lock that guards the other fields.
      return strCommandName;
   }
   
   public String getCommandId()
   {
      return strCommandId;
   }
   
   public String getDescription()
   {
      // Description, mnemonic, flags and bound keys all share the listener list's monitor as their
      // lock, so a read here sees the latest value written by a setter on another thread.
      synchronized(lstListeners)
      {
         return strDescription;
      }
   }
   
   public void setDescription(String _strDescription) throws XInvalidArg
   {
      if ((_strDescription == null) || (_strDescription.length() == 0))
      {
         throw new XInvalidArg("Command description may not be null or empty");
      }
      synchronized(lstListeners)
      {
         strDescription = _strDescription;
      }
      // The event is sent after the lock is released, so a listener that calls back into this
      // command does not run while the lock is held.
      notifyListeners(CMDEVT_DESCRIPTION_CHANGED, _strDescription);
   }
   
   public char getMnemonic()
   {
      synchronized(lstListeners)
      {
         return chMnemonic;
      }
   }
   
   public void setMnemonic(char _chMnemonic)
   {
      synchronized(lstListeners)
      {
         chMnemonic = _chMnemonic;
      }
      // Unlike setEnabled and setVisible, a mnemonic change is reported on every call, even when
      // the new character equals the old one. The char is boxed to Character to serve as the event
      // argument.
      notifyListeners(CMDEVT_MNEMONIC_CHANGED, _chMnemonic);
   }
   
   public void bind(IVirtualKey _vk) throws XInvalidRequest
   {
      if (_vk == null)
      {
         throw new XInvalidArg("Virtual key may not be null");
      }
      synchronized(lstListeners)
      {
         // The check and the add happen under one lock, so two threads cannot both bind the same
         // key. contains compares keys by equals.
         if (lstBoundKeys.contains(_vk))
         {
            throw new XInvalidRequest("Virtual key {0} already bound to command",
                                      _vk);
         }
         lstBoundKeys.add(_vk);
      }
      notifyListeners(CMDEVT_VIRTUALKEY_BOUND, _vk);
   }
   
   public void unbind(IVirtualKey _vk) throws XInvalidArg, XInvalidRequest
   {
      if (_vk == null)
      {
         throw new XInvalidArg("Virtual key may not be null");
      }
      synchronized(lstListeners)
      {
         // Because bind never stores an equal key twice, remove deletes the single matching entry.
         if (!lstBoundKeys.contains(_vk))
         {
            throw new XInvalidRequest("Virtual key {0} not bound to command",
                                      _vk);
         }
         lstBoundKeys.remove(_vk);
      }
      notifyListeners(CMDEVT_VIRTUALKEY_UNBOUND, _vk);
   }
   
   public List<IVirtualKey> getVirtualKeys()
   {
      synchronized(lstListeners)
      {
         // Returns a new list holding the keys in binding order, so callers can iterate or modify
         // it without touching the bound set or holding the lock.
         return new ArrayList<IVirtualKey>(lstBoundKeys);
      }
   }
   
   public IVirtualKey getFirstBoundVirtualKey()
   {
      synchronized(lstListeners)
      {
         // The first entry is the earliest bound key that is still bound. With no keys bound, the
         // method falls through and returns null.
         if (!lstBoundKeys.isEmpty())
         {
            return lstBoundKeys.get(0); 
         }
      }
      return null;
   }
   
   public void execute(IContainer _container) throws XFailedRequest
   {
   }
   
   public boolean isEnabled()
   {
      synchronized(lstListeners)
      {
         return fEnabled;
      }
   }
   
   public void setEnabled(boolean _fEnabled)
   {
      // fChanged records whether the flag actually flipped, so the event is sent outside the lock
      // and only on a real change. For example, with the command enabled, setEnabled(true) sends
      // nothing and setEnabled(false) sends COMMAND_DISABLED.
      boolean fChanged = false;
      synchronized(lstListeners)
      {
         if (this.fEnabled != _fEnabled)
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
      synchronized(lstListeners)
      {
         return fVisible;
      }
   }
   
   public void setVisible(boolean _fVisible)
   {
      // Follows the same change-only pattern as setEnabled: becoming visible sends
      // COMMAND_VISIBLE, and becoming hidden sends COMMAND_HIDDEN.
      boolean fChanged = false;
      synchronized(lstListeners)
      {
         if (this.fVisible != _fVisible)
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
      synchronized(lstListeners)
      {
         // The list allows duplicates, so a listener added twice is notified twice per event, and
         // removeCommandListener drops only one occurrence per call.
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
      synchronized(lstListeners)
      {
         lstListeners.remove(_cmdlistener);
      }
   }
   
   // helpers
   private void notifyListeners(int _idevt, Object _objEventArg)
   {
      // Copies the listeners under the lock and dispatches from the copy, so callbacks may add or
      // remove listeners without disturbing this loop. An empty list skips the copy entirely.
      List<ICommandListener> lstListenersToNotify = null;
      synchronized(lstListeners)
      {
         if (!lstListeners.isEmpty())
         {
            lstListenersToNotify = new ArrayList<ICommandListener>(lstListeners); 
         }
      }
      if (lstListenersToNotify != null)
      {
         ICommandListener cmdlistener;
         Iterator<ICommandListener> icmdlistener = lstListenersToNotify.iterator();
         while (icmdlistener.hasNext())
         {
            cmdlistener = (ICommandListener)icmdlistener.next(); 
            // Each event code selects one callback, and the argument is cast back to that event's
            // type; a code with no matching case calls nothing. An exception thrown by a listener
            // ends the loop and reaches the setter's caller, so later listeners in the copy are
            // not called.
            switch (_idevt)
            {
               case CMDEVT_DESCRIPTION_CHANGED:
                  cmdlistener.descriptionChanged(this, (String)_objEventArg);
                  break;
               case CMDEVT_MNEMONIC_CHANGED:
                  cmdlistener.mnemonicChanged(this, (Character)_objEventArg);
                  break;
               case CMDEVT_VIRTUALKEY_BOUND:
                  cmdlistener.keyBound(this, (IVirtualKey)_objEventArg);
                  break;
               case CMDEVT_VIRTUALKEY_UNBOUND:
                  cmdlistener.keyUnbound(this, (IVirtualKey)_objEventArg);
                  break;
               case CMDEVT_COMMAND_ENABLED:
                  cmdlistener.enabled(this);
                  break;
               case CMDEVT_COMMAND_DISABLED:
                  cmdlistener.disabled(this);
                  break;
               case CMDEVT_COMMAND_VISIBLE:
                  cmdlistener.visible(this);
                  break;
               case CMDEVT_COMMAND_HIDDEN:
                  cmdlistener.hidden(this);
                  break;
            }
         }
      }
   }
   
   private String  strCommandId;
   private String  strCommandName;
   private String  strDescription;
   private char    chMnemonic;
   private boolean fEnabled;
   private boolean fVisible;
   private List<IVirtualKey>     lstBoundKeys;
   private List<ICommandListener> lstListeners;  // command listeners
   
   /**
    * These private event codes are used only to select the callback in notifyListeners, so their
    * values need only be distinct.
    */
   private static final int CMDEVT_DESCRIPTION_CHANGED = 100;
   private static final int CMDEVT_MNEMONIC_CHANGED = 101;
   private static final int CMDEVT_VIRTUALKEY_BOUND = 102;
   private static final int CMDEVT_VIRTUALKEY_UNBOUND = 103;
   private static final int CMDEVT_COMMAND_ENABLED = 104;
   private static final int CMDEVT_COMMAND_DISABLED = 105;
   private static final int CMDEVT_COMMAND_VISIBLE = 106;
   private static final int CMDEVT_COMMAND_HIDDEN = 107;
   private static final long serialVersionUID = 8000667980083675996L;
}

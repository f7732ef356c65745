package com.belberen.mtf.foundation.observer;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.collections.SUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The CChangeProviderDelegate is convenience implementation
 * that implements the IChangeProvider interface.  Implementing
 * classes can use this as a delegate to provide observation
 * functionality.
 *
 * The primary benefit of this convenience class is that it handles
 * thread synchronization and the management of the change observers.
 * Instances are thread safe unless extended/inherited in such a way
 * as to defeat them.
 */
public class CChangeProviderDelegate<TChangeable>
   implements IChangeProvider<TChangeable>
{

   //-----------------------------------------
   // CChangeProviderDelegate public methods
   //-----------------------------------------

   /**
    * Constructor for the change provider delegate.  Takes the
    * given changeable object as the reference to supply with
    * change events.
    *
    * @param _chg changeable object that this delegate will
    * encapsulate.  Each observer's <i>observeChange()</i> method
    * will be called with this changeable object supplied as the
    * first parameter.
    */
   public CChangeProviderDelegate(TChangeable _chg)
   {
      // The changeable object is passed as the first argument to every observer, so it is required
      // up front.
      if( _chg == null )
      {
         throw new XInvalidArg("Changeable object may not be null");
      }
      this.chg = _chg;
      rwlckObservers = new ReentrantReadWriteLock();
      lstObservers = SUtil.newLinkedList();
   }

   /**
    * A fire already in progress still notifies the observers it has copied.
    */
   public void removeAllChangeObservers()
   {
      rwlckObservers.writeLock().lock();
      try
      {
         lstObservers.clear();
      }
      finally
      {
         rwlckObservers.writeLock().unlock();
      }
   }

   //-----------------------------------------
   // From IChangeProvider
   //-----------------------------------------

   @Override
   public void addChangeObserver(IChangeObserver<TChangeable> _observer)
   {
      if( _observer == null )
      {
         throw new XInvalidArg("Observer may not be null");
      }

      rwlckObservers.writeLock().lock();
      try
      {
         // A duplicate registration is ignored, so each observer is called at most once per fire.
         if( lstObservers.contains(_observer))
         {
            return;
         }
         lstObservers.add(_observer);
      }
      finally
      {
         rwlckObservers.writeLock().unlock();
      }
   }

   @Override
   public void removeChangeObserver(IChangeObserver<TChangeable> _observer)
   {
      if( _observer == null )
      {
         throw new XInvalidArg("Observer may not be null");
      }

      rwlckObservers.writeLock().lock();
      try
      {
         // Removing an observer that is not registered does nothing.
         lstObservers.remove(_observer);
      }
      finally
      {
         rwlckObservers.writeLock().unlock();
      }
   }

   @Override
   public void fireChangeEvents(String...  _astrPropertyNames)
   {
      // An explicit null array reaches observers as a null list. Otherwise the array is wrapped as
      // a fixed-size list, so observers cannot add or remove names.
      if (_astrPropertyNames != null)
      {
         List<String> propertyNames = Arrays.asList(_astrPropertyNames);
         fireChangeEventsList(propertyNames);
      }
      else
      {
         fireChangeEventsList((List<String>) null);
      }
   }

   //-----------------------------------------
   // CChangeProviderDelegate internal methods
   //-----------------------------------------

   private void fireChangeEventsList(List<String> _lststrPropertyNames)
   {
      List<IChangeObserver<TChangeable>> lstObserversToNotify;

      rwlckObservers.readLock().lock();
      try
      {
         // Observers are copied under the read lock and called outside it. This lets an observer
         // add or remove observers without blocking on the write lock. Such changes take effect
         // from the next fire.
         lstObserversToNotify = SUtil.newArrayList(lstObservers);
      }
      finally
      {
         rwlckObservers.readLock().unlock();
      }

      for( IChangeObserver<TChangeable> observer: lstObserversToNotify )
      {
         // An exception thrown by one observer stops the notification of the observers after it.
         observer.observeChange(chg, _lststrPropertyNames);
      }
   }

   //-----------------------------------------
   // CChangeProviderDelegate MEMBER DATA
   //-----------------------------------------
   private ReadWriteLock rwlckObservers;
   private List<IChangeObserver<TChangeable>> lstObservers;
   private TChangeable chg;
}

package com.belberen.mtf.foundation.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instances represent boolean (true and
 * false) values that can be waited on with
 * built-in support for coordinating between
 * threads.
 */
public class CWaitableBoolean
{
   //-------------------------
   // member data
   //-------------------------
   private AtomicBoolean sboolValue;
   /**
    * Every read and write of the value holds this lock, so a waiter in whenEqual cannot miss a
    * signal that falls between its check of the value and its call to await.
    */
   private final Lock lck = new ReentrantLock();
   private final Condition cond = lck.newCondition();

   //-----------------------------------
   // CWaitablePrimitives public methods
   //-----------------------------------

   /**
    * Creates a new CWaitableBoolean boolean with
    * the given initial value.
    * @param _fInitialValue The initial value for
    * this boolean.
    */
   public CWaitableBoolean(boolean _fInitialValue)
   {
      this.sboolValue = new AtomicBoolean(_fInitialValue);
   }
   
   /**
    * False orders before true: a true value compared with false gives 1, a false value compared
    * with true gives -1, and equal values give 0.
    */
   public int compareTo(boolean other) {
      boolean val = this.get();
      return val == other? 0: (val? 1:-1);
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object other)
   {
      if (other == this)
      {
         return true;
      }
      if (other instanceof CWaitableBoolean)
      {
         return this.get() == (((CWaitableBoolean) other).get());
      }
      return false;
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode()
   {
      // The hash depends only on the current value, which keeps it consistent with equals. Because
      // it changes whenever the value changes, an instance must not be set while it is a key in a
      // hashed collection.
      return get() ? 3412688 : 8319343;
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      // This reads the AtomicBoolean directly without taking the lock.
      return sboolValue.toString();
   }

   /**
    * Gets the value from this CWaitablePrimitive
    * boolean.  This reads the underlying
    * <i>AtomicBoolean.get()</i> while holding the lock.
    * @return boolean value from this holder.
    */
   public boolean get()
   {
      lck.lock();
      try
      {
         return sboolValue.get();
      }
      finally
      {
         lck.unlock();
      }
   }

   /**
    * Sets the value from this CWaitablePrimitive
    * boolean, returning the old value set.  Also
    * note that this will wake-up all threads
    * currently waiting on this boolean.
    *
    * @param _fNewValue boolean new value that
    * is set.
    * @return boolean old value that was in this
    * boolean prior to the return.  Note that this
    * is essentially a direct call through to the
    * <i>AtomicBoolean.getAndSet(NewValue)</i> method.
    */
   public boolean set(boolean _fNewValue)
   {
      // Signalling before the write is harmless because woken threads cannot return from await
      // until this lock is released. By then the new value is in place. Waiters are woken even
      // when the value does not change, and they re-check it.
      lck.lock();
      try
      {
         // First notify all threads waiting on changes
         // within this boolean object.
         cond.signalAll();

         // set the value that was assigned and return
         // the previous one.
         return sboolValue.getAndSet(_fNewValue);
      }
      finally
      {
         lck.unlock();
      }
   }

   /**
    * Attempts to "commit" a boolean value to
    * this holder.  This is a compareAndSet
    * performed while holding the lock.
    *
    * @param _fAssumedValue boolean assumed current value
    * of the contained boolean.
    * @param _fNewValue boolean new value which will
    * be stored, if our current value matches the
    * assumed value.
    * @return true/false based on if the commit succeeded
    * and this boolean is changed.
    */
   public boolean commit(boolean _fAssumedValue, boolean _fNewValue)
   {
      lck.lock();
      try
      {
         boolean success = sboolValue.compareAndSet(_fAssumedValue,
                                                    _fNewValue);
         // A failed compare leaves the value unchanged and wakes nobody. A successful one signals
         // even when the assumed and new values are equal.
         if (success)
         {
            // Wake up all waiting threads...
            cond.signalAll();
         }
         return success;
      }
      finally
      {
         lck.unlock();
      }
   }

   /**
    * Convenience method to wait for this
    * boolean to reach a <b>true</b> value state.
    * @param iRunnable if provided this runnable is called if
    * the condition is met.
    * @throws InterruptedException if while waiting
    * to reach the expected state that the thread
    * in any way becomes interrupted.
    */
   public void whenTrue(Runnable iRunnable)
      throws InterruptedException
   {
      whenEqual(true, iRunnable);
   }

   /**
    * Convenience method to wait for this
    * boolean to reach a <b>false</b> value state.
    * @param iRunnable if provided this runnable is called if
    * the condition is met.
    * @throws InterruptedException if while waiting
    * to reach the expected state that the thread
    * in any way becomes interrupted.
    */
   public void whenFalse(Runnable iRunnable)
      throws InterruptedException
   {
      whenEqual(false, iRunnable);
   }

   /**
    * Convenience method that waits for this boolean
    * to reach the same value as the test provided.
    * @param _fTest boolean value this method will wait
    * for the holder to have equal to this boolean.
    * @param iRunnable if provided this runnable is called if
    * the condition is met.
    * @throws InterruptedException if while waiting
    * to reach the expected state that the thread
    * in any way becomes interrupted.
    */
   public void whenEqual(boolean _fTest, Runnable iRunnable)
      throws InterruptedException
   {
      // If this holder does not currently hold
      // the expected value that was given to us...
      // get the lock on this CWaitablePrimitive
      // boolean and begin waiting.
      lck.lock();
      try
      {
         // The loop re-checks after each wake-up, which covers spurious wake-ups and signals for
         // values this caller is not waiting for.
         while(sboolValue.get() != _fTest)
         {
            // Await releases the lock while waiting. On interrupt it re-acquires the lock before
            // throwing, the finally block releases it, and the runnable is not run.
            cond.await();
         }
         // The runnable runs while the lock is held, so the value cannot change under it. Other
         // threads calling get, set or commit block until it returns.
         if(iRunnable != null)
            iRunnable.run();
      }
      finally
      {
         lck.unlock();
      }
   }

   /**
    * Convenience method that waits for this boolean
    * to reach the opposite value of the test provided.
    * @param _fTest boolean value this method will wait
    * for the holder to have <i>not</i> equal to this
    * boolean.
    * @param iRunnable if provided this runnable is called if
    * the condition is met.
    * @throws InterruptedException if while waiting
    * to reach the expected state that the thread
    * in any way becomes interrupted.
    */
   public void whenNotEqual(boolean _fTest, Runnable iRunnable)
      throws InterruptedException
   {
      // For a boolean, "not equal to x" is the same as "equal to !x".
      whenEqual(!_fTest, iRunnable);
   }
}

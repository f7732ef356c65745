package com.belberen.mtf.intrinsic;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A WeakListenerList does not hold a strong Listener reference and prevent the Listener from being
 * garbage collected.  This results in this list possibly storing stale Listeners.  Thus,
 * when notifyListeners is called, specified Listeners may or may not be called.
 * 
 *
 * @param <T> listener type
 */
public class WeakListenerList<T>
{
    // Constructor
    public WeakListenerList()
    {
        // Copy-on-write iterators work on a snapshot, so the loops below can remove entries
        // through the list while iterating. A listener added during notification is not seen until
        // the next pass.
        _listeners = new CopyOnWriteArrayList<WeakReference<T>>();
    }
    
    /** 
     * Add listener to list of listeners
     * @param listener
     */
    public void addListener(T listener)
    {
        Iterator<WeakReference<T>> iter = _listeners.iterator();
        while(iter.hasNext())
        {
            WeakReference<T> wr = iter.next();
            T member = wr.get();
            
            // Check to see if the weakreference has been garbage collected, remove and continue
            if (member == null)
            {
                _listeners.remove(wr);
                continue;
            }
            
            // Check to see if the listener is already in the arraylist, return if it is
            if(member.equals(listener))
            {
                return;
            }
        }
        
        WeakReference<T> listenerToAdd = new WeakReference<T>(listener);
        
        // Finally, we can safely add the listener to the list
        _listeners.add(listenerToAdd);
    }
    
    // Remove listener from list of listeners
    public void removeListener(T listener)
    {
        Iterator<WeakReference<T>> iter = _listeners.iterator();
        while(iter.hasNext())
        {
            WeakReference<T> wr = iter.next();  
            T member = wr.get();
            
            // Removes every entry equal to listener, together with any cleared references.
            if (member == null || member.equals(listener))
            {
                _listeners.remove(wr);
            }
        }
    }
    
    // Notify all listeners via callback
    public void notifyListeners(INotify<T> callback)
    {
        // Avoids NullPointerException if callback is null
        if (callback == null)
        {
            return;
        }
        
        Iterator<WeakReference<T>> iter = _listeners.iterator();
        while(iter.hasNext())
        {
            // Get the unwrapped listener and call appropriate method
            WeakReference<T> wr = iter.next();
            T member = wr.get();
            if (member == null)
            {
                _listeners.remove(wr);
            }
            else
            {
                callback.notifyListener(member);
            }
        }
    }
    
    //Check if the listener list is empty
    public boolean isEmpty()
    {
        // Cleared but not yet purged references still count, so this can return false when no
        // listener is alive.
        return _listeners.isEmpty();
    }
    
    public interface INotify<T>
    {
        public void notifyListener(T listener);
    }
    
    private CopyOnWriteArrayList<WeakReference<T>> _listeners;
}

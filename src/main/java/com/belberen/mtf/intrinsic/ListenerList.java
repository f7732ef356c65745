package com.belberen.mtf.intrinsic;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A threadsafe list object to keep listeners in.
 * 
 * @param <T>
 */
public class ListenerList<T> {
    /**
     * An interface to be implemented by the user to notify any 
     * listeners.
     */
    public interface INotify<T> {
        void notifyListener(T listener);
    }
    
    /**
     * Adds a listener this list will call notify on. This listener will only 
     * be added if it is not already in the list.
     * 
     * @param listener
     */
    public void addListener(T listener) {
        // Iterators over a copy-on-write list read a snapshot, so concurrent changes never throw
        // ConcurrentModificationException here.
        final Iterator<T> iter = _listeners.iterator();
        
        // Verify that we do not already contain a member, if so bail.
        while (iter.hasNext()) {
            final T member = iter.next();
            // Duplicates are judged by equals, not identity.
            if (member.equals(listener)) {
                // We already contain this listener
                return;
            }
        }
        
        _listeners.addIfAbsent(listener);
    }
    
    /**
     * Removes a listener object from the list. If the listener exists it is
     * removed from the list and will not be notified of changes. 
     * 
     * @param listener
     */
    public void removeListener(T listener) {
        final Iterator<T> iter = _listeners.iterator();
        
        while (iter.hasNext()) {
            final T member = iter.next();
            if (member.equals(listener)) {
                // Removing while iterating is allowed because the iterator walks a snapshot, and
                // every entry equal to the listener is removed.
                _listeners.remove(member);
            }
        }
    }
    
    /**
     * This takes a callback object and uses it to notify every listener
     * in the list. 
     *  
     * @param callback Callback to handle message sending
     */
    public void notifyListeners(INotify<T> callback) {
        // A null callback makes the call a no-op.
        if (callback == null) {
            return;
        }
        
        // Listeners added or removed during this pass do not change who is notified; the pass sees
        // the list as it was when the iterator was created.
        final Iterator<T> iter = _listeners.iterator();
        
        while (iter.hasNext()) {
            final T member = iter.next();
            callback.notifyListener(member);
        }
    }
    
    /**
     * Method to determine if the list has no members. 
     * 
     * @return True if the list contains no members, false otherwise
     */
    public boolean isEmpty() {
        return _listeners.isEmpty();
    }
    
    /**
     * Gets the size of the list in number of objects it contains. 
     * 
     * @return The size of the list
     */
    public int size() {
        return _listeners.size();
    }
    
    private CopyOnWriteArrayList<T> _listeners = new CopyOnWriteArrayList<>();
}

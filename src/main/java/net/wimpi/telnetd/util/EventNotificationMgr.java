package net.wimpi.telnetd.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides a class for managing broadcasting events to registered listeners.
 * Listeners are stored as weak references so they may be removed
 * automatically by the virtue of the garbage collector. A listener
 * does not have to unregister itself; once it is no longer referenced
 * elsewhere and has been collected, it is dropped from the list.
 *
 * @param <T> Type of the events that will be sent
 */
public class EventNotificationMgr<T> {

    /**
     * A callback used by the {@link EventNotificationMgr} class
     * for performing notifications of an event to the registered listeners
     * to the notification manager.
     *
     * @param <T> Type of event notifications sent
     */
    public interface INotify<T> {
        /**
         * Performs a notification event for the particular
         * listener registered to the {@link EventNotificationMgr}.
         *
         * @param listener The listener the event is being sent to
         */
        void notifyListener(T listener);
    }

    /**
     * The list of listeners to receive notifications
     */
    private ArrayList<WeakReference<T>> listeners = new ArrayList<WeakReference<T>>();

    /**
     * Adds a listener for event broadcasting. This call
     * is thread safe and blocks calls to notifyListeners
     * during the update. Notifications of the same listener
     * cannot repeat, where the equals of the listeners
     * themselves define "equality". This method also runs a
     * cleanup of old dead listeners it finds on its run through
     * of the list.
     *
     * @param listener The listener to be added.
     */
    public void addListener(T listener) {
        // The list itself is the lock shared with notifyListeners.
        synchronized (listeners) {
            Iterator<WeakReference<T>> iter = listeners.iterator();
            while (iter.hasNext()) {
                WeakReference<T> wr = iter.next();
                T member = wr.get();

                if (member == null) {
                    iter.remove();
                } else if (member.equals(listener)) {
                    // The listener is already registered by equals, so no duplicate is added. Dead
                    // entries later in the list are not pruned on this early return.
                    return;
                }
            }

            // Only a weak reference is held, so the caller must keep the listener reachable or it
            // silently stops getting events. A null listener is never notified and is pruned on
            // the next scan.
            listeners.add(new WeakReference<T>(listener));
        }
    }


    /**
     * Removes a listener from receiving event broadcasts. This call
     * is thread safe and blocks calls to notifyListeners during the
     * update to prevent collection modifications during enumeration issues.
     * This method also performs a cleanup of old dead listeners it finds on
     * its run through of the list.
     *
     * @param listener The listener to be removed.
     */
    public void removeListener(T listener) {
        synchronized (listeners) {
            Iterator<WeakReference<T>> iter = listeners.iterator();
            while (iter.hasNext()) {
                WeakReference<T> wr = iter.next();
                T member = wr.get();
                // Every equal entry is removed, not just the first.
                if (member == null || member.equals(listener)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Sends out an event notification to all registered listeners.
     * This call is thread safe; the listeners are notified from a
     * copy of the list, so updates to the list do not interfere with
     * the notification. Listeners found to be collected are removed
     * from the list afterwards.
     *
     * @param callback A notify delegate that will be called once for each listener.
     */
    public void notifyListeners(INotify<T> callback) {
        if (callback == null) return;

        ArrayList<WeakReference<T>> removeList = null;

        //Get a copy of the listen list for iterating.
        ArrayList<WeakReference<T>> listenCopy;
        synchronized (listeners) {
            // The copy is taken under the lock and callbacks run outside it. A listener may then
            // add or remove listeners without breaking iteration, but such changes apply from the
            // next round.
            listenCopy = new ArrayList<WeakReference<T>>(listeners);
        }

        for (WeakReference<T> wr : listenCopy) {
            T member = wr.get();
            if (member == null) {
                if (removeList == null) {
                    removeList = new ArrayList<WeakReference<T>>();
                }

                //remove the item and keep processing
                removeList.add(wr);
            } else {
                // An exception thrown here skips the remaining listeners and the cleanup below.
                callback.notifyListener(member);
            }
        }

        synchronized (listeners) {
            if (removeList != null) {
                // WeakReference equality is identity, so only these exact dead entries are
                // removed.
                listeners.removeAll(removeList);
            }
        }
    }
}

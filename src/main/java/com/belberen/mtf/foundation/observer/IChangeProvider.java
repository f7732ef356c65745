package com.belberen.mtf.foundation.observer;

/**
 * IChangeProvider defines the interface for a classes that
 * can be observed.  This interface enables the registering
 * of and unregistering IChangeObservers as well as firing
 * the events that will ultimately notify the observers.
 * 
 * IChangeObservers get an update of the property names that
 * now need to be re-evaluated.
 *
 */
public interface IChangeProvider<TChangeable>
{
   public void addChangeObserver(IChangeObserver<TChangeable> _observer);

   public void removeChangeObserver(IChangeObserver<TChangeable> _observer);

   /**
    * Each registered observer receives the observed object and these names. In
    * CChangeProviderDelegate, a null array reaches observers as a null list.
    */
   public void fireChangeEvents(String... _astrPropertyNames);
}

package com.belberen.mtf.foundation.observer;

import java.util.List;

/**
 * An interface used by the {@code IChangeProvider} to notify observers
 * that change(s) in the observable object has occurred.
 *
 * @param <TChangeable> type of the observed object
 */
public interface IChangeObserver<TChangeable>
{
   /**
    * The property-name list may be null when the provider fired with a null array.
    */
   public void observeChange(TChangeable _object, List<String> _lststrPropertyNames);
}

/*
 * Combines the expiring and bounded cache contracts without adding any methods.
 */
package com.belberen.mtf.foundation.collections;

public interface IBoundedExpiringObjectCache<TCKey,TCData> extends IExpiringObjectCache<TCKey,TCData>, IBoundedObjectCache<TCKey,TCData> {

}

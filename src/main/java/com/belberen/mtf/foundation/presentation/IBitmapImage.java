/*
 * Widget whose bitmap content is supplied as IBitmapData through setData.
 */
package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;

public interface IBitmapImage extends IWidget {

	public void setData(IBitmapData data)
	throws XInvalidArg;
}

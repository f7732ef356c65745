/*
 * Describes bitmap data that is read from and written to streams and can report and change its
 * size; size queries, scaling and saving declare XInvalidState, while loading does not.
 */
package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;

import java.io.InputStream;
import java.io.OutputStream;

public interface IBitmapData {

	public int getWidth()
	throws XInvalidState;
	
	public int getHeight()
	throws XInvalidState;
	
	/**
	 * Width and height are the target size in the units getWidth and getHeight report.
	 */
	public void scaleTo(int width, int height)
	throws XInvalidArg, XFailedRequest, XInvalidState;
	
	public void load(InputStream is)
	throws XInvalidArg, XInvalidRequest, XFailedRequest;
	
	public void save(OutputStream os)
	throws XInvalidArg, XInvalidRequest, XFailedRequest, XInvalidState;
}

package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.IBitmapData;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides a data contatiner for bitmap image data.
 *
 */
public class CBitmapData implements IBitmapData
{

	// *************************************************************************
	// *************************************************************************
	// *****        C O N S T R U C T O R S   S E C T I O N                *****
	// *************************************************************************
	// *************************************************************************

	public CBitmapData()
	{
	}
	/**
	 * Creates bitmap data for the file defined by the input; the file name may not be null
	 * 
	 * @param _strFilename
	 * @throws XInvalidArg
	 * @throws XFailedRequest
	 */
	public CBitmapData(String _strFilename)
		throws XInvalidArg, XFailedRequest
	{
		// Only a null name is rejected; an empty name is accepted. This class does not keep the
		// name.
		if (_strFilename == null)
			throw new XInvalidArg("File name may not be null");
	}

	/**
	 * Creates bitmap data for the input stream; the stream may not be null
	 * 
	 * @param _isBitmapSource
	 * @throws XInvalidArg
	 * @throws XFailedRequest
	 */
	public CBitmapData(InputStream _isBitmapSource)
		throws XInvalidArg, XFailedRequest
	{
		// Only null is rejected; this constructor neither reads nor keeps the stream.
		if (_isBitmapSource == null)
			throw new XInvalidArg("Input stream may not be null");
	}

	// *************************************************************************
	// *************************************************************************
	// *****        M E T H O D S   S E C T I O N                          *****
	// *************************************************************************
	// *************************************************************************

	/**
	 * Returns the width, in pixels, of the internal bitmap data
	 * 
	 * @return
	 */
	public synchronized int getWidth()
	{
		// No dimensions are stored, so this returns 0 whatever was passed to a constructor, load
		// or scaleTo.
		return 0;
	}

	/**
	 * Returns the height, in pixels, of the internal bitmap data
	 * 
	 * @return
	 */
	public synchronized int getHeight()
	{
		// As with getWidth, this is 0 in every case.
		return 0;
	}

	/**
	 * Scales the internal bitmap data to the specified size
	 * 
	 * @param _cpelsWidth
	 * @param _cpelsHeight
	 */
	public synchronized void scaleTo(int _cpelsWidth, int _cpelsHeight)
	{
	}

	/**
	 * Loads the internal bitmap data from stream
	 * 
	 * @param _isBitmapSource
	 */
	public synchronized void load(InputStream _isBitmapSource)
	{
	}

	/**
	 * Saves the internal bitmap data to a stream
	 * 
	 * @param _osBitmapTarget
	 */
	public synchronized void save(OutputStream _osBitmapTarget)
	{
	}

}

package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.IBitmapData;
import com.belberen.mtf.foundation.presentation.IBitmapImage;
import com.belberen.mtf.foundation.presentation.IContainer;

/**
 * Implementation of the <code>IBitmapImage</code> presentation abstraction
 * 
 *
 */
public class CBitmapImage extends AWidget implements IBitmapImage
{
	// *************************************************************************
	// *************************************************************************
	// *****        D A T A   M E M B E R S   S E C T I O N                *****
	// *************************************************************************
	// *************************************************************************

	// Bitmap image data to be displayed.
	private IBitmapData bmdtaBitmapImageData;
	/**
	 * This stays fixed so serialized instances remain compatible while the class's fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 2616186155579273388L;
	
	// *************************************************************************
	// *************************************************************************
	// *****        C O N S T R U C T O R S   S E C T I O N                *****
	// *************************************************************************
	// *************************************************************************

	/**
	 * Constructs an empty, dimensionless Bitmap image inside of the window
	 * <code>_container</code> using the locale specific UI resource identifier
	 * <code>_strWidgetId</code> passed in.
	 * 
	 * @param _strWidgetId
	 * @param _container
	 */
	public CBitmapImage(String _strWidgetId, IContainer _container) throws XInvalidArg
	{
		// _container may not be null, because getDisplay is called on it before the base
		// constructor runs, so a bitmap image cannot be a top-level widget. The base constructor
		// still rejects an empty id.
		super(_strWidgetId, _container.getDisplay(), _container);
	}

	// *************************************************************************
	// *************************************************************************
	// *****        M E T H O D S   S E C T I O N                          *****
	// *************************************************************************
	// *************************************************************************

	/**
	 * Returns true if this widget should be considered for interaction
	 * 
	 * @return
	 */
	public boolean isInteractive()
	{
		// Bitmap Images are not considered interactive
		return false;
	}

	/**
	 * Returns the bitmap data that is decorating the component
	 */
	public IBitmapData getData()
	{
		// This overrides AWidget.getData with a narrower return type. setData(IBitmapData) below
		// is an overload, not an override. A setData call with an Object argument therefore writes
		// the base class field, which this getter never returns.
		return bmdtaBitmapImageData;
	}

	/**
	 * Sets the component decoration data to _bmdta
	 */
	public void setData(IBitmapData _bmdta)
	{
		bmdtaBitmapImageData = _bmdta;
	}

	/**
	 * Returns the height (in pixels) of the widget
	 * 
	 * @return
	 */
	public int getHeight()
	{
		// This is fixed at 0, matching the dimensionless image described in the constructor's
		// comment.
		return 0;
	}

	/**
	 * Returns the width (in pixels) of the widget
	 * 
	 * @return
	 */
	public int getWidth()
	{
		// Like the height, the width is always 0 for this widget.
		return 0;
	}


	/**
	 * Updates the widget based upon the source data. The data type expected is
	 * widget specific.
	 */
	public void refresh()
	{
	}

}

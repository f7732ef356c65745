package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;

/**
 * This interface should be implemented by components which are
 * mutable within the web enviroment given the correct update string.
 */
public interface IWebMutableWidget {
    
    /**
     * Updates the data of the widget to the data in the given string
     * 
     * @param _strNewData
     *            The data
     * @exception com.belberen.mtf.exceptions.XFailedRequest
     *                Exception occurred
     */
    public void updateWidget(String _strNewData)
            throws XFailedRequest;
    
}

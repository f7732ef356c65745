package com.belberen.mtf.web.presentation;

import org.dom4j.Document;

/**
 * Interface for object that can return the document
 */
public interface IDocumentProvider {

    // PUBLIC METHODS /////////////////////////////////////////////////////////

	/**
     * Return the document
	 * @return the document
	 */
	public Document getDocument();
    
}

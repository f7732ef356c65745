package com.belberen.mtf.foundation;

import com.belberen.mtf.exceptions.XFailedRequest;

import javax.xml.transform.sax.TransformerHandler;

/**
 * Objects whose state can be dumped into an XML render area by use of an TransformerHandler.
 *
 */
public interface IXmlRenderable {

    /**
     * Get an XML view of the state of the object.  Any sub-objects present in this implementation
     * of IXmlRenderable should be given the opportunity to add their XML representation here also.
     * Sub-objects is used loosely here, any HashTable or similar collection containing IXmlRenderable's
     * should qualify.
     *
     * @param _xmlHandler Where to put the xml.
     *
     * @throws XFailedRequest
     */
    public void toXml(TransformerHandler _xmlHandler) throws XFailedRequest;

}

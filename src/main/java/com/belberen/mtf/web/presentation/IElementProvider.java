package com.belberen.mtf.web.presentation;

import java.io.Serializable;

import org.dom4j.Element;

/**
 * This interface is implemented by objects in the presentation
 * framework that are responsible for constructing other xml events
 * that will affect the display in the remote GUI.
 * Clients of the interface must obtain the <code>Element</code> to
 * process as the method invocation may not always return the same
 * element (e.g. non-reusable element).
 * <p>
 * Instances must be serializable to satisfy serialization
 * requirements.
 * 
 */
public interface IElementProvider extends Serializable {

	/**
	 * Call this each time the element is needed instead of caching it, because a call may return a
	 * new, non-reusable element.
	 */
	public Element getElement();

}

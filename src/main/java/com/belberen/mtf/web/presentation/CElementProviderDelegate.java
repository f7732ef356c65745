package com.belberen.mtf.web.presentation;

import org.dom4j.Element;

/**
 * Delegate class serves as a mixin to classes that want to be able to write to and be able
 * to retrieve a particular element.
 *
 */
public class CElementProviderDelegate implements IElementProvider {

  /**
   * Constructor
   * @param _objDelegator the instance being delegated to
   */
  public CElementProviderDelegate(Object _objDelegator) {
    // The element stays null until setElement is called. toString then needs the delegator
    // non-null.
    objDelegator = _objDelegator;
  } // end of CElementProviderDelegate()

  /**
   * Constructor
   * @param _objDelegator the instance being delegated to
   * @param _element the element instance being delegated to
   */
  public CElementProviderDelegate(Object _objDelegator, Element _element) {
    objDelegator = _objDelegator;
    // Routed through setElement so the element's data is set here as well.
    setElement(_element);
  } // end of CElementProviderDelegate()

  /**
   * Obtains the element bound to this delegate
   * @return element instance
   */
  @Override
  public Element getElement() {
    return element;
  } // end of getElement()

  /**
   * Binds the element to this delegate and stores the delegator as the element's data
   * @param _element element instance
   */
  public void setElement(Element _element) {
    element = _element;

    // Storing the delegator as element data lets CDisplay map an element found by id back to its
    // widget or command. Binding a new element does not clear the data on the previous one.
    if (element != null) element.setData(objDelegator);
  } // end of setElement()

  /**
   * Renders the element as a string
   *
   * @return the element rendered as a string
   */
  @Override
  public String toString() {
    if (element != null) return element.toString();

    return getClass().getName() + " {"
        + "element=<null>, "
        + "delegator=[" + objDelegator.getClass().getName() + "]"
        + "}";
  } // end of toString()

  private Object objDelegator;
  private Element element;

  private static final long serialVersionUID = -8845034487436582000L;
} // end of class CElementProviderDelegate

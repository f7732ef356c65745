package com.belberen.mtf.web.presentation;

import java.io.Serializable;

import org.dom4j.Document;

/**
 * Delegate class serves as a mixin to classes that want to be able to write to a Document
 * instance representing a view.
 *
 */
public class CDocumentProviderDelegate implements IDocumentProvider, Serializable {

  /**
   * Create a delegate for the given instance
   *
   * @param _objDelegator the delegator
   */
  public CDocumentProviderDelegate(Object _objDelegator) {
    // The delegator is used only for its class name in toString, which needs it non-null when no
    // document is set.
    objDelegator = _objDelegator;
  } // end of CDocumentProviderDelegate()

  /**
   * Retrieves a reference to the document.
   *
   * @return document
   */
  @Override
  public Document getDocument() {
    return doc;
  } // end of getDocument()

  /**
   * Allows to set the document instance being operated by this provider
   *
   * @param _doc
   *          document instance
   */
  public void setDocument(Document _doc) {
    // Null is accepted; CDisplay sets null when it closes.
    doc = _doc;
  } // end of setDocument()

  /**
   * A method to render the content of the model as a string
   *
   * @return the model of this view rendered as a string
   */
  @Override
  public String toString() {
    // With a document set, the document's own toString is used and the delegator is not mentioned.
    if (doc != null) return doc.toString();

    return getClass().getName() + " {"
        + "document=<null>, "
        + "delegator=[" + objDelegator.getClass().getName() + "]"
        + "}";
  } // end of toString()


  private Object objDelegator;
  private Document doc;

  private static final long serialVersionUID = -2715843402268711110L;
} // end of class CDocumentProviderDelegate

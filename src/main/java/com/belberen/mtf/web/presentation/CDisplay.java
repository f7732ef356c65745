package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.exceptions.XNotImplemented;
import com.belberen.mtf.foundation.presentation.ADisplay;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IModelBackedDisplay;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.foundation.presentation.IWidgetResourceProvider;

import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultDocument;

/**
 * WebRDT display. Its model is a dom4j document whose root element is the
 * element of the form currently holding focus; the model can be rendered as XML.
 */
public class CDisplay extends ADisplay implements IModelBackedDisplay, IDocumentProvider {

  /**
   * Constructor
   */
  public CDisplay() {
    delegateDocumentProvider = new CDocumentProviderDelegate(this);
    boolOpen = new AtomicBoolean(false);
    boolInFlux = new AtomicBoolean(false);
    rwlckModel = new ReentrantReadWriteLock();
    stkfrmFocusStack = new LinkedList<IForm>();
    mapInstantiatedForms = new HashMap<String, AFormLogic>();
  } // end of CDisplay()

  /**
   * This method returns a flag to indicate whether this display is currently open
   * (and working) or closed.
   *
   * @return true if the display is currently open (working); otherwise, false
   */
  @Override
  public boolean isOpen() {
    return boolOpen.get();
  } // end of isOpen()

  /**
   * This method opens the display. The parameter specifies an object that can provide
   * device-appropriate translations of widget information. The display will use the
   * provider to obtain text, graphics, and other data from resource containers on demand
   * as forms and segments are built
   *
   * @param _wrpResourceProvider object that provides
   *        translations for UI objects
   *
   * @exception XInvalidArg
   *            The resource provider parameter was null.
   *
   * @exception XInvalidRequest
   *            The display is already open.
   *
   * @exception XFailedRequest
   *            Resources for the display could not be allocated.
   */
  @Override
  public void open(IWidgetResourceProvider _wrpResourceProvider)
      throws XInvalidArg, XInvalidState, XInvalidRequest, XFailedRequest {
    // An already-open display is reported before the argument is checked, so open(null) on an open
    // display throws XInvalidRequest.
    if (isOpen()) {
      throw new XInvalidRequest("The display is already open");
    }

    if (_wrpResourceProvider == null) {
      throw new XInvalidArg("Widget resource provider may not be null");
    }

    // While in flux, the focus and stack methods reject calls. The finally block clears the flag
    // even when opening fails.
    boolInFlux.set(true);
    try {
      /* Set the document */
      setDocument(new DefaultDocument(STR_DOCUMENT_NAME));

      // The open flag is set only after the document exists, so a failed open leaves the display
      // closed.
      boolOpen.set(true);
      wrpResourceProvider = _wrpResourceProvider;
      log.info("WebRDT display opened");

    } catch(Exception ex) {
      // Any failure, including one from setDocument, is wrapped so callers see only
      // XFailedRequest.
      throw new XFailedRequest(ex, "Failed to open WebRDT display");
    } finally {
      boolInFlux.set(false);
    }
  } // end of open()

  /**
   * This method closes the display. After the display is closed, neither forms nor
   * segments can be operated from it. No exception is thrown if the display is already
   * closed or in a closing state.
   */
  @Override
  public void close() {
    // Closing twice is allowed; the second call returns here.
    if (!isOpen()) return;
    boolInFlux.set(true);
    try {
      // close, pushForm and popForm call getDocument and setDocument while holding the write lock,
      // and those take the lock again. ReentrantReadWriteLock lets the write-lock holder take the
      // read lock and retake the write lock, so this does not deadlock.
      rwlckModel.writeLock().lock();

      try {
        stkfrmFocusStack.clear();

        try {
          if (getDocument() != null) {
            getDocument().clearContent();
            setDocument(null);
          }
        } catch(Throwable ex) {
          log.warn("Failed to shut down the model of display cleanly", ex);
        }


      } finally {
        rwlckModel.writeLock().unlock();
      }

      // Cleared only after the stack and document are discarded under the write lock.
      boolOpen.set(false);
      log.info("WebRDT display closed");
    } finally {
      boolInFlux.set(false);
    }
  } // end of close()

  /**
   * This display has no fixed width.
   *
   * @return always zero
   */
  @Override
  public int getWidth() {
    // Zero means the display has no fixed size, not an empty screen.
    return 0;
  } // end of getWidth()

  /**
   * This display has no fixed height.
   *
   * @return always zero
   */
  @Override
  public int getHeight() {
    return 0;
  } // end of getHeight()

  /**
   * This internal method gets notified that the form parameter has been released
   * from this IDisplay instance.
   *
   * @param _frmReleased the IForm instance being released from this
   *            display.
   */
  @Override
  public void formReleased(IForm _frmReleased) {
    if (_frmReleased == null) return;
    try {
      rwlckModel.writeLock().lock();

    } catch(Throwable ex) {
      log.warn("Failed to process the form [" + _frmReleased.getIdentifier() + "] release from display", ex);
    } finally {
      rwlckModel.writeLock().unlock();
    }
  } // end of formReleased()

  /**
   * Obtain the Widget resource provider passed to this display
   *
   * @return the widget resource provider that was initialized during open
   */
  @Override
  public IWidgetResourceProvider getWidgetResourceProvider() {
    return wrpResourceProvider;
  } // end of getWidgetResourceProvider()

  /**
   * This method returns the form that currently has focus. There is at any
   * time only one such form for a given display.
   *
   * @return the currently active IForm instance for this
   *         display, or null if no forms is active yet.
   *
   * @exception XInvalidState
   *                The display is closed or in flux (opening or closing).
   */
  @Override
  public IForm getFormWithFocus() {
    // Returns null rather than throwing once open with nothing pushed.
    if (!isOpen() || boolInFlux.get())
      throw new XInvalidState("Display is closed or in flux");

    // Synchronize access to document
    rwlckModel.readLock().lock();
    try {
      if (stkfrmFocusStack.isEmpty())
        return null;
      else
        return stkfrmFocusStack.getFirst();
    } finally {
      rwlckModel.readLock().unlock();
    }
  } // end of getFormWithFocus()

  /**
   * Obtains an instantiated form by id
   */
  public IForm getInstantiatedFormById(String _strFormId) {
    /* just search for the map */
    IForm frmObj = null;
    // Returns null when no form logic is registered under the id.
    if (mapInstantiatedForms.containsKey(_strFormId))
      frmObj = mapInstantiatedForms.get(_strFormId).getForm();
    return frmObj;
  }

  /**
   * This method creates a new form for the display.
   *
   * @param _strFormId
   *            string identifier for the form
   * @return the IForm new instance
   *
   * @exception XInvalidState
   *                The display is closed or in flux.
   * @exception XFailedRequest
   *                The form instance could not be created.
   */
  @Override
  public IForm createForm(String _strFormId) throws XFailedRequest {
    if (!isOpen() || boolInFlux.get())
      throw new XInvalidState("Display is closed or in flux");

    try {
      IForm frm = new CForm(_strFormId, this);
      try {
        rwlckModel.writeLock().lock();
      } finally {
        rwlckModel.writeLock().unlock();
      }

      return frm;
    } catch(Exception ex) {
      log.error("Failed to create form [" + _strFormId + "]", ex);
      throw new XFailedRequest(ex, "Failed to create form [" + _strFormId + "]");
    }
  } // end of createForm()

  /**
   * This method pushes a form onto the focus stack of the display and makes
   * its element the root element of the display's document.
   *
   * @param _frmGainingFocus
   *            instance of form that is gaining focus on the
   *            display
   *
   * @exception XInvalidState
   *                The display is closed or in flux.
   * @exception XInvalidArg
   *                The parameter is null.
   */
  @Override
  public void pushForm(IForm _frmGainingFocus) {
    if (!isOpen() || boolInFlux.get())
      throw new XInvalidState("Display is closed or in flux");
    if (_frmGainingFocus == null)
      throw new XInvalidArg("Form may not be null");

    // Do locking to prevent concurrent document mutations
    rwlckModel.writeLock().lock();
    try {
      // The head of the list is the top of the stack. getFormWithFocus, popForm and the id lookups
      // all read from the head first.
      stkfrmFocusStack.addFirst(_frmGainingFocus);
      // Every form pushed must implement IElementProvider. Its element replaces the previous
      // form's element as the document root.
      getDocument()
          .setRootElement(((IElementProvider) _frmGainingFocus).getElement());
    } finally {
      rwlckModel.writeLock().unlock();
    }
  } // end of pushForm()

  /**
   * Renders the document as a XML document
   */
  public void renderAsXML(OutputStream _os) {

    try {

      // Do locking to prevent concurrent document mutations
      rwlckModel.readLock().lock();
      try {
        XMLWriter writer = new XMLWriter(_os, OutputFormat.createPrettyPrint());
        // Readers of the lock may render concurrently; a writer waits until rendering ends.
        writer.write(getDocument());
        writer.flush();
      } finally {
        rwlckModel.readLock().unlock();
      }

    } catch(Exception ex) {
      // Failures are only logged, so the stream may hold partial XML.
      log.error("Display rendition as XML document failed", ex);
    }
  }

  /**
   * This method removes a form from the focus stack of the display. The
   * element of the form then on top of the stack becomes the root element of
   * the display's document; if the stack is empty, the root element is cleared.
   *
   * @param _frmLosingFocus
   *            instance of form that is losing focus on the
   *            display
   *
   * @exception XInvalidState
   *                The display is closed or in flux.
   * @exception XInvalidArg
   *                The parameter is null.
   */
  @Override
  public void popForm(IForm _frmLosingFocus) {
    if (!isOpen() || boolInFlux.get())
      throw new XInvalidState("Display is closed or in flux");
    if (_frmLosingFocus == null)
      throw new XInvalidArg("Form may not be null");

    // Do locking to prevent concurrent document mutations
    rwlckModel.writeLock().lock();
    try {
      // This removes the first equal entry wherever it is. A form that is not on the stack changes
      // nothing, but the root is still reset to the current top.
      stkfrmFocusStack.remove(_frmLosingFocus);

      /* Use the previous form document root */
      if (!stkfrmFocusStack.isEmpty()) {
        getDocument().setRootElement(
            ((IElementProvider) stkfrmFocusStack.getFirst()).getElement());
      } else {
        // With the stack empty the document is left without a root element.
        getDocument().setRootElement(null);
      }
    } finally {
      rwlckModel.writeLock().unlock();
    }
  } // end of popForm()

  /**
   * Beeping is not supported on the WebRDT display; this method does nothing.
   */
  @Override
  public void beep() {
  } // end of beep()

  /**
   * This method displays a notification message based on a message from a resource bundle.
   * The message type is looked up from the resource bundle. Failures are logged.
   *
   * @param _strMessageId
   *            Resource key for the message
   */
  @Override
  public void displayMessage(String _strMessageId) {
    displayMessage(_strMessageId, determineMessageType(_strMessageId), null);
  } // end of displayMessage()

  /**
   * This method displays a notification message based on a message from a resource bundle.
   * The message type is looked up from the resource bundle. Failures are logged.
   *
   * @param _strMessageId
   *            Resource key for the message
   * @param _aobjArgs
   *            optional argument list to be passed through to the message
   *            formatter
   */
  @Override
  public void displayMessage(String _strMessageId, Object[] _aobjArgs) {
    displayMessage(_strMessageId, determineMessageType(_strMessageId), _aobjArgs);
  } // end of displayMessage()

  /**
   * This method builds a message form for the given message, titled after the
   * message type, and releases it. Failures are logged.
   *
   * @param _strMessageId
   *            Resource key for the message
   * @param _nMessageType
   *            message type (0 working, 1 info, 2 warning, 3 error)
   * @param _aobjArgs
   *            optional argument list to be passed through to the message
   *            formatter
   */
  @Override
  public void displayMessage(String _strMessageId, int _nMessageType, Object ... _aobjArgs) {
    try {
      // Create a new message form and display it
      IForm frmMessage = createForm("CDisplay.frmMessage");
      CForm frmMessageProxy = (CForm) frmMessage;

      try {
        // Type 1 and any unlisted value get an empty title.
        switch(_nMessageType) {
        case 0: // working
          frmMessageProxy.setTitle("Working");
          break;
        case 2: // warning
          frmMessageProxy.setTitle("Warning");
          break;
        case 3: // error
          frmMessageProxy.setTitle("Error");
          break;
        default:
          frmMessageProxy.setTitle("");
        }

        IFormSegment segMessage = frmMessageProxy.createSegment(
            "CDisplay.frmMessage.segMessage", false);

        IStaticText txtMessage = segMessage.createStaticText(_strMessageId);

        /* Do message formatting if arguments are available */
        if (_aobjArgs != null)
          txtMessage.setText(MessageFormat.format(txtMessage.getText(), _aobjArgs));

      } finally {
        // The message form is released even if building its segment or text fails.
        frmMessageProxy.release();
      }
    } catch(Exception ex) {
      log.warn("Failed to display message [" + _strMessageId + "]", ex);
    }
  } // end of displayMessage()

  /**
   * Physical to logical key translation does not apply to WebRDT displays.
   *
   * @param _vkPhysical
   *            the virtual key that was pressed on a device
   *
   * @exception XNotImplemented
   *                always
   */
  @Override
  public IVirtualKey translatePhysicalToLogical(IVirtualKey _vkPhysical) {
    throw new XNotImplemented(
        "This method does not apply to WebRDT displays");
  } // end of translatePhysicalToLogical()

  /**
   * This convenience method returns the widget instance mapped to the given
   * logical ID, or returns null if none exists
   *
   * @param _strUniqueId
   *            the widget's unique identifier
   *
   * @return the widget instance mapped to the given unique ID in the first
   *         form on the focus stack that has one, or null if there is none
   */
  @Override
  public IWidget getWidgetWithUniqueId(String _strUniqueId) {
    rwlckModel.readLock().lock();
    try {
      IWidget widget = null;
      /* Loop through the document looking for a node with this id */
      for (Iterator ifrm = stkfrmFocusStack.iterator(); ifrm.hasNext();) {
        IForm frm = (IForm) ifrm.next();

        // selectSingleNode returns only the first node with this id in each form. If that node's
        // data is not an IWidget, the search moves to the next form.
        Node nodeResult = ((IElementProvider) frm).getElement().selectSingleNode(
            "descendant-or-self::*[@id=" + toXPathLiteral(_strUniqueId) + "]");
        if (nodeResult != null && nodeResult instanceof Element) {
          Object objData = ((Element) nodeResult).getData();
          // The element data is the delegator stored by CElementProviderDelegate.setElement, i.e.
          // the widget or command object itself.
          if (objData != null && objData instanceof IWidget) {
            widget = (IWidget) objData;
            break;
          }
        }
      }

      return widget;
    } finally {
      rwlckModel.readLock().unlock();
    }
  } // end of getWidgetWithUniqueId()

  /**
   * This convenience method returns the command instance mapped to the given
   * logical ID, or returns null if none exists
   *
   * @param _strUniqueId
   *            the command's unique identifier
   *
   * @return the command instance mapped to the given unique ID in the first
   *         form on the focus stack that has one, or null if there is none
   */
  @Override
  public ICommand getCommandWithUniqueId(String _strUniqueId) {
    rwlckModel.readLock().lock();
    try {

      ICommand cmd = null;
      /* Loop through the document looking for a node with this id */
      for (Iterator ifrm = stkfrmFocusStack.iterator(); ifrm.hasNext();) {
        IForm frm = (IForm) ifrm.next();
        Node nodeResult = ((IElementProvider) frm).getElement().selectSingleNode(
            "descendant-or-self::*[@id=" + toXPathLiteral(_strUniqueId) + "]");
        if (nodeResult != null && nodeResult instanceof Element) {
          Object objData = ((Element) nodeResult).getData();
          if (objData != null && objData instanceof ICommand) {
            cmd = (ICommand) objData;
            break;
          }
        }
      }

      return cmd;
    } finally {
      rwlckModel.readLock().unlock();
    }
  } // end of getCommandWithUniqueId()

  /**
   * Quotes a value as an XPath string literal so it cannot alter the expression
   */
  private static String toXPathLiteral(String _str) {
    // A null id becomes the text "null", so the lookup searches for that literal rather than
    // throwing.
    String str = String.valueOf(_str);
    // XPath 1.0 literals have no escape character, so the value is wrapped in whichever quote it
    // does not contain. Only a value holding both kinds needs concat.
    if (str.indexOf('\'') < 0) return "'" + str + "'";
    if (str.indexOf('"') < 0) return "\"" + str + "\"";
    // Each single quote becomes a double-quoted "'" piece between single-quoted parts. For
    // example, a'b"c becomes concat('a',"'",'b"c').
    return "concat('" + str.replace("'", "',\"'\",'") + "')";
  } // end of toXPathLiteral()

  /**
   * Retrieves a reference to the document.
   *
   * @return document
   */
  @Override
  public Document getDocument() {
    rwlckModel.readLock().lock();
    try {
      return delegateDocumentProvider.getDocument();
    } finally {
      rwlckModel.readLock().unlock();
    }
  } // end of getDocument()

  /**
   * A method to render the content of the model as a string
   *
   * @return the model of this view rendered as a string
   */
  @Override
  public String toString() {
    rwlckModel.readLock().lock();
    try {
      return delegateDocumentProvider.toString();
    } finally {
      rwlckModel.readLock().unlock();
    }
  } // end of toString()

  /**
   * Allows to set the document instance being operated by this provider
   *
   * @param _doc
   *          document instance
   */
  private void setDocument(Document _doc) {
    rwlckModel.writeLock().lock();
    try {
      delegateDocumentProvider.setDocument(_doc);
    } finally {
      rwlckModel.writeLock().unlock();
    }
  } // end of setDocument()

  /**
   * Helper method to determine the message type from an appropriate resource
   * bundle
   *
   * @param _strMessageId
   *          string identifier of the message to use
   */
  private int determineMessageType(String _strMessageId) {
    // A null id is treated as info without consulting the resource provider.
    if (_strMessageId == null) return 1;

    // 0 working, 1 info, 2 warning, 3 error
    int nMessageType = 1;

    try {
      // Only a prefix of the lower-cased type is matched. For example, "Warning" gives 2, "Busy"
      // gives 0, and any unrecognised text keeps 1 (info).
      String strMessageType = getWidgetResourceProvider().fetchString(_strMessageId, "type").toLowerCase();
      if (strMessageType.startsWith("inf"))
        nMessageType = 1;
      else if (strMessageType.startsWith("warn"))
        nMessageType = 2;
      else if (strMessageType.startsWith("err"))
        nMessageType = 3;
      else if (strMessageType.startsWith("busy") || strMessageType.startsWith("work"))
        nMessageType = 0;
    } catch (XMissingObject ex) {
      // A missing type entry is expected for plain messages, so it is logged only at debug level.
      log.debug("Unable to determine message type from bundle: " + _strMessageId + ".type");
    } catch(Exception ex) {
      // Before open the resource provider is null; the resulting exception lands here and the type
      // stays info.
      log.warn("Unable to determine message type of message [" + _strMessageId + "]", ex);
    }

    return nMessageType;
  } // end of determineMessageType()

  private static final Logger log = Logger.getLogger(CDisplay.class);

  private static final long serialVersionUID = 2965552934926530855L;
  private CDocumentProviderDelegate delegateDocumentProvider;
  private IWidgetResourceProvider wrpResourceProvider;
  private AtomicBoolean boolOpen; // true is display is open
  private AtomicBoolean boolInFlux; // true is display is in flux (opening or closing)
  private ReadWriteLock rwlckModel; // guards the model and the forms on stack
  /**
   * Head of the list is the form with focus.
   */
  private LinkedList<IForm> stkfrmFocusStack; // stack of forms
  private Map<String, AFormLogic> mapInstantiatedForms; // map of form logics by id

  /**
   * Name given to the document created on every open.
   */
  private static final String STR_DOCUMENT_NAME = "webRDT";

  /**
   * Not supported by this display
   * @param _frm form identifier
   * @return always null
   */
  @Override
  public IForm getFormOnStack(String _frm) {
    return null;
  }

  /**
   * Retrieves a form instantiated earlier in the form logic
   * @param _frm form identifier
   * @return the form logic, or null if none is registered under the identifier
   */
  @Override
  public AFormLogic getInstantiatedForm(String _frm) {
    AFormLogic frm = null;
    if (mapInstantiatedForms.containsKey(_frm)) {
      frm = mapInstantiatedForms.get(_frm);
    }
    return frm;
  }

  /**
   * Obtains the instantiated forms
   * @return map of form logics by id
   */
  @Override
  public Map<String, AFormLogic> getInstantiatedForms() {
    // This is the live map, not a copy; changes made by callers are seen by this display.
    return mapInstantiatedForms;
  }

  /**
   * Not supported by this display
   * @return always null
   */
  @Override
  public IForm getPreviousFormOnStack() {
    return null;
  }

  /**
   * Not supported by this display
   * @return always null
   */
  @Override
  public IForm getCurrentFormOnStack() {
    return null;
  }

  /**
   * Not supported by this display; does nothing
   */
  @Override
  public void cleanFormsOnStack() {
  }
} // end of class CDisplay

package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;

import java.util.List;

/********************************************************************************
        Title:  IContainer.java
 Class Name:  IContainer
*********************************************************************************
This interface represents a container of IWidget objects.  It provides methods
to add widgets and to keep track of the collection of widgets contained in 
the container.
*********************************************************************************/
public interface IContainer extends IWidget {

  /**
   * Public method to add an IWidget to the contents of this container
   * @param w              The IWidget object to add to the container
   * @throws XInvalidArg   Indicates an invalid argument was passed as a parameter
   * @throws XInvalidRequest  Indicates an invalid identifier being added to the container
   */
  public void add (IWidget w)
  throws XInvalidArg, XInvalidRequest;

  /**
   * public method to remove an IWidget from the contents of this container
   * @param w              The IWidget object to remove from the container
   * @throws XInvalidArg   Indicates an invalid argument was passed as a parameter
   * @throws XInvalidRequest  Indicates an invalid identifier to remove from
   *                       the container
   */
  public void remove (IWidget w)
  throws XInvalidArg, XInvalidRequest;
  
  /**
   * method to retrieve an IWidget contained by this container, matching the
   * given unique id passed as an argument
   * @param _id            Parameter indicating the id of the widget to be 
   *                          returned
   */
  public IWidget getWidget (String _id)
  throws XInvalidArg, XMissingObject;
  
  /**
   * method to retrieve an IWidget value  contained by this container, and all 
   * nested containers, matching the given unique id passed as an argument
   * @param _id            Parameter indicating the id of the widget to be 
   *                          returned
   */
  public IWidget findWidget (String _id)
  throws XInvalidArg, XMissingObject;
  
  /**
   * Public method to indicate whether the container has any interactive widgets
   */
  public boolean hasInteractiveWidget();

  /*
   * Method to retrieve the contents of this container.
   * See also the getLstOfWidgets() method below.
   */
  public List getContents();
  
  /**
   * Method for retrieving the widgets contained within this container object.
   */
  public List<IWidget> getLstOfWidgets();

  /**
   * Binds the provided command to this container.
   * 
   * @param cmd
   * @throws XInvalidArg
   * @throws XInvalidRequest
   */
  public void bind(final ICommand cmd)
  throws XInvalidArg, XInvalidRequest;

  /**
   * Unbinds the provided command from this container.
   * 
   * @param cmd
   * @throws XInvalidArg
   * @throws XInvalidRequest
   */
  public void unbind(final ICommand cmd)
  throws XInvalidArg, XInvalidRequest;

  /**
   * Returns a reference to the command with the provided text identifier.
   * 
   * @param strCmdId
   * @throws XInvalidArg
   * @throws XMissingObject
   */
  public ICommand getCommand(final String strCmdId)
  throws XInvalidArg, XMissingObject;

  /**
   * Executes the command with the given command identifier.
   * 
   * @param cmdId     Identifier of the command to be executed.
   * 
   * @throws XInvalidState
   * @throws XMissingObject
   * @throws XFormAlreadyOnStack 
   * @throws XInvalidRequest 
   * @throws XInvalidArg 
   * @throws NullPointerException
   * @throws ClassNotFoundException
   */
  public void executeCommand(final String cmdId)
  throws XInvalidArg, XInvalidRequest, XInvalidState, XFailedRequest, 
      XMissingObject, XFormAlreadyOnStack, NullPointerException, 
      ClassNotFoundException, MocaException;
  
  /**
   * Executes command as a background task on a separate thread.
   * 
   * @param cmdId Identifier for the command to be executed.
   * @throws XMissingObject if the associated form for the command with the
   * provided cmdId could not be resolved.
   * @throws XFormAlreadyOnStack 
   */
  public void executeCommandAsync(String cmdId) 
  throws XInvalidArg, XMissingObject, XFormAlreadyOnStack;
  
  /**
   * Returns a new list of all the <b>known</b> commands currently associated 
   * with the this container.
   */
  public List<ICommand> getCommands();
  
  /**
   * Returns a new list of all the <b>known</b> commands currently associated 
   * with the container for the provided form kind.  
   * 
   * @param formKind The result set will only include commands for this given 
   *                 form kind.
   */
  public List<ICommand> getCommands(int formKind);

  /**
   * Method to tell contents of this container (nested containers recursively)
   * that it's time for the parent container of the outer container to switch
   * to the given widget.
   *  
   * @param widget    the widget that has to get the focus switched to it
   */
  public boolean switchFocusTo(IWidget widget) throws XFormAlreadyOnStack;
  
  /**
   * Returns the widget in this container that has the focus.
   */
  public IWidget getWidgetWithFocus();

  
  /**
   * Returns the lowest focused widget in this container, if any, which may
   * be useful when the caller needs to invoke focus specific operations. If none
   * of the widgets contained in this container has the focus, then this method
   * returns null.
   * 
   * @return the lowest focused IInteractiveWidget in this container.
   */
  public IInteractiveWidget getLowestFocusedWidget();
}

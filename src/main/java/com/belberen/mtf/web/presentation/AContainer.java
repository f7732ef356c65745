package com.belberen.mtf.web.presentation;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.ICommandListener;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;
import org.dom4j.tree.DefaultElement;
import org.dom4j.util.UserDataElement;

/**
 * Child widgets and commands are kept in LinkedHashMaps keyed by identifier, so iteration follows
 * the order they were added. Each bound command is also mirrored as a "command" element under this
 * widget's "commands" element.
 */
public abstract class AContainer 
	extends AWidget
	implements IContainer, IInteractiveWidget
{
	
	private static final long serialVersionUID = -5234693036989589337L;
	protected static final QName QNM_ELEMENT_COMMANDS =
		new QName("commands");
	private static final QName QNM_ELEMENT_COMMAND =
		new QName("command");
	private static final QName QNM_ATT_COMMAND_NAME =
		new QName("name");
	private static final QName QNM_ATT_COMMAND_ID =
		new QName("id");
	private static final QName QNM_ATT_COMMAND_DESCRIPTION =
		new QName("description");
	private static final QName QNM_ATT_COMMAND_MNEMONIC =
		new QName("mnemonic");
	private static final QName QNM_ATT_COMMAND_ENABLED =
		new QName("enabled");
	private static final QName QNM_ATT_COMMAND_VISIBLE =
		new QName("visible");
	private static final Logger log =
		Logger.getLogger(AContainer.class);
	
	private ICommandListener cmdlistener;

	private CInteractiveWidgetDelegate delegateInteractiveWidget;
	
	private IWidget widgetWithFocus;
	
	private Map<String, IWidget> mapOfContents;
	
	private Map<String, ICommand> mapOfCommands;
	
	public AContainer(String _strWidgetId, IDisplay _display, IContainer _container)
			throws XFailedRequest
	{
		super(_strWidgetId, _display, _container);
		
		// The container's own focus state is held by this delegate, not by widgetWithFocus.
		this.delegateInteractiveWidget = new CInteractiveWidgetDelegate(this);
		
		// Insertion order is what getContents and getCommands report.
		this.mapOfContents = new LinkedHashMap<String, IWidget>();
		this.mapOfCommands = new LinkedHashMap<String, ICommand>();
		
		// A single listener instance serves every bound command, so unbind can remove exactly the
		// instance that bind added.
		this.cmdlistener = new CCommandListener();
		this.widgetWithFocus = null;
	}
	
	/**
	 * Containers are always interactive.
	 * 
	 * @return true
	 * @see com.belberen.mtf.foundation.presentation.IWidget#isInteractive()
	 */
	@Override
	public boolean isInteractive()
	{
		return true;
	}
	
	/**
	 * Retrieves a list of all the widgets immediately contained by this container in
	 *  the same order in which they were added.
	 *  
	 * @return the list, never null
	 * @see com.belberen.mtf.foundation.presentation.IContainer#getContents()
	 */
	@Override
	public List<IWidget> getContents()
	{
		// This returns a copy, so callers can modify the list without touching the container.
		return new ArrayList<IWidget>(this.mapOfContents.values());
	}
	
	/**
	 * Gets the list of widgets in this container.
	 * 
	 * @return null
	 */
	@Override
	public List<IWidget> getLstOfWidgets()
	{
		return null;
	}
	
	/**
	 * Retrieves a particular IWidget reference from this container with the specified unique
	 * identifier only if it is an immediate content of this container.
	 * 
	 * @param _strWidgetId the unique identifier of the widget to retrieve
	 * @return a reference to this widget, never null
	 * @throws XInvalidArg
	 * @throws XMissingObject 
	 * @see com.belberen.mtf.foundation.presentation.IContainer#getWidget(java.lang.String)
	 */
	@Override
	public IWidget getWidget(String _strWidgetId)
			throws XInvalidArg, XMissingObject
	{
		// An unknown id throws instead of returning null.
		if(!this.mapOfContents.containsKey(_strWidgetId))
			throw new XMissingObject(
					"Widget [" + _strWidgetId + "] not in container ["
							+ this.getIdentifier() + "]");
		return this.mapOfContents.get(_strWidgetId);
	}
	
	/**
	 * Searches for a particular IWidget reference from this container with the
	 * specified unique identifier. It will search all the way down to the deepest contained
	 * widgets. 
	 * 
	 * @param _strWidgetId the unique identifier of the widget to retrieve
	 * @return a reference to this widget, never null
	 * @throws XInvalidArg
	 * @throws XMissingObject
	 * @see com.belberen.mtf.foundation.presentation.IContainer#findWidget(java.lang.String)
	 */
	@Override
	public IWidget findWidget(String _strWidgetId)
			throws XInvalidArg, XMissingObject
	{
		if(_strWidgetId == null)
			throw new XInvalidArg("Widget identifier may not be null");
		String curKey;
		IWidget curWidget;
		synchronized(this.mapOfContents)
		{
			for(@SuppressWarnings("unchecked")
				Iterator it = this.mapOfContents.entrySet().iterator();it.hasNext();)
			{
				Map.Entry<String, IWidget> entry =
					(Map.Entry<String, IWidget>)it.next();
				curKey = entry.getKey();
				curWidget = entry.getValue();
				// The search is depth-first in insertion order, and the first match wins. A match
				// inside an earlier sub-container is returned before a later direct child with the
				// same id.
				if(curKey.equals(_strWidgetId))
					return curWidget;
				else if(curWidget instanceof IContainer)
					try
					{
						// A failed search in a sub-container is swallowed, so the search moves on
						// to the next sibling.
						return ((IContainer)curWidget).findWidget(_strWidgetId);
					}
					catch(Exception ignore) {}
			}
			// This is reached only after every child and descendant has been searched.
			throw new XMissingObject(
					"Widget {0} was not found", _strWidgetId);
		}
	}
	
	/**
	 * Adds a new IWidget reference to this container. 
	 * 
	 * @param _widget the widget reference to add
	 * @throws XInvalidArg
	 * @throws XInvalidRequest 
	 * @see com.belberen.mtf.foundation.presentation.IContainer#add(com.belberen.mtf.foundation.presentation.IWidget)
	 */
	@Override
	public void add(IWidget _widget)
			throws XInvalidArg, XInvalidRequest
	{
		if(_widget == null)
			throw new XInvalidArg("Widget may not be null");
		// A widget with an identifier already present replaces the old one. The entry keeps its
		// original position in the order.
		this.mapOfContents.put(_widget.getIdentifier(), _widget);
	}
	
	/**
	 * Removes a IWidget reference from this container by its unique
	 * identifier.
	 * 
	 * @param _widget the widget reference to remove
	 * @throws XInvalidArg
	 * @throws XInvalidRequest 
	 * @see com.belberen.mtf.foundation.presentation.IContainer#remove(com.belberen.mtf.foundation.presentation.IWidget)
	 */
	@Override
	public void remove(IWidget _widget)
			throws XInvalidArg, XInvalidRequest
	{
		if(_widget == null)
			throw new XInvalidArg("Widget may not be null");
		// Removing an identifier that is not present does nothing.
		this.mapOfContents.remove(_widget.getIdentifier());
	}
	
	/**
	 * Determines if this container or a sub-container contains at least one interactive
	 * widget.
	 * 
	 * @return true if this container or some sub-container contains at least one interactive widget
	 */
	@Override
	public boolean hasInteractiveWidget()
	{
		IWidget widget;
		synchronized(this.mapOfContents)
		{
			for(Iterator<Map.Entry<String, IWidget>> it = this.mapOfContents.entrySet().iterator();
				it.hasNext();)
			{
				widget = it.next().getValue();
				if(widget instanceof IContainer)
				{
					if(((IContainer)widget).hasInteractiveWidget())
						return true;
				}
				else if(widget instanceof IInteractiveWidget)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Retrieves a list of all the commands immediately contained by this container in
	 * the same order in which they were bound.
	 * 
	 * @return the list, never null
	 */
	@Override
	public List<ICommand> getCommands()
	{
		return new ArrayList<ICommand>(this.mapOfCommands.values());
	}
	
	/**
	 * Gets the list of commands in this container for a keyboard state.
	 * 
	 * @param _keyboardStateModifierMask this value will be ignored
	 * @return null
	 */
	@Override
	public List<ICommand> getCommands(int _keyboardStateModifierMask)
	{
		return null;
	}
	
	/**
	 * Retrieves a programmatic reference to the named execution block with the specified
	 * identifier.
	 * 
	 * @param _strCommandId the identifier of the command to retrieve
	 * @return the programmatic reference to the command
	 * @throws XInvalidArg 
	 * @throws XMissingObject 
	 */
	@Override
	public ICommand getCommand(String _strCommandId)
			throws XInvalidArg, XMissingObject
	{
		if(!this.mapOfCommands.containsKey(_strCommandId))
			throw new XMissingObject(
					"Command [" + _strCommandId + "] not in container ["
							+ this.getIdentifier() + "]");
		return this.mapOfCommands.get(_strCommandId);
	}
	
	/**
	 * Binds a command to this container and adds its element to the commands
	 * element.
	 * 
	 * @param _cmd the command to bind
	 * @throws XInvalidArg 
	 * @throws XInvalidRequest 
	 */
	@Override
	public void bind(ICommand _cmd)
			throws XInvalidArg, XInvalidRequest
	{
		// A duplicate id is rejected before any listener, map entry or element is added.
		if(this.mapOfCommands.containsKey(_cmd.getCommandId()))
			throw new XInvalidRequest(
					"Command [" + _cmd.getCommandId() + "] already bound");
		// The element carries the command as user data. Null descriptions are written as "", and
		// the mnemonic is written as a one-character string.
		_cmd.addCommandListener(this.cmdlistener);
		this.mapOfCommands.put(_cmd.getCommandId(), _cmd);
		Element eCommand =
			new UserDataElement(QNM_ELEMENT_COMMAND);
		eCommand.setData(_cmd);
		eCommand.add(new DefaultAttribute(QNM_ATT_COMMAND_ID,
				_cmd.getCommandId()));
		eCommand.add(new DefaultAttribute(QNM_ATT_COMMAND_NAME,
				_cmd.getName()));
		eCommand.add(new DefaultAttribute(QNM_ATT_COMMAND_DESCRIPTION,
				(_cmd.getDescription() != null ? _cmd.getDescription() : "")));
		eCommand.add(new DefaultAttribute(QNM_ATT_COMMAND_MNEMONIC,
				Character.toString(_cmd.getMnemonic())));
		eCommand.add(new DefaultAttribute(QNM_ATT_COMMAND_ENABLED,
				Boolean.toString(_cmd.isEnabled())));
		eCommand.add(new DefaultAttribute(QNM_ATT_COMMAND_VISIBLE,
				Boolean.toString(_cmd.isVisible())));
		// prepareCommands must have run first. Without it, element(QNM_ELEMENT_COMMANDS) returns
		// null.
		this.getElement().element(QNM_ELEMENT_COMMANDS).add(eCommand);
	}

	/**
	 * Unbinds a command from this container and removes its element from the
	 * commands element.
	 * 
	 * @param _cmd the command to unbind
	 * @throws XInvalidArg 
	 * @throws XInvalidRequest 
	 */
	@Override
	public void unbind(ICommand _cmd) throws XInvalidArg, XInvalidRequest {
		// Unbinding null does nothing.
		if(_cmd == null)
			return;
		// The map entry and the listener are removed even when the element is not found. That case
		// is only logged.
		this.mapOfCommands.remove(_cmd.getCommandId());
		_cmd.removeCommandListener(this.cmdlistener);
		Node nodeMatched =
			this.getElement().element(
					QNM_ELEMENT_COMMANDS).selectSingleNode(
							QNM_ELEMENT_COMMAND.getName()
							+ "[@" + QNM_ATT_COMMAND_ID.getName()
							+ "='" + _cmd.getCommandId() + "']");
		if(nodeMatched == null)
			AContainer.log.warn(
					"Unable to remove command [" + _cmd.getCommandId()
					+ "] from container [" + this.getIdentifier() + "] - not found");
		else
			this.getElement().element(
					AContainer.QNM_ELEMENT_COMMANDS).remove(nodeMatched);
		
	}
	
	/**
	 * Executes the command with the given unique identifier synchronously.
	 * 
	 * @param _strCommandId the unique identifier of the command to run
	 * @throws XInvalidState 
	 * @throws XInvalidRequest 
	 * @throws XInvalidArg 
	 * @throws XFailedRequest 
	 * @throws XMissingObject 
	 * @throws NullPointerException 
	 * @throws ClassNotFoundException 
	 * @throws XFormAlreadyOnStack 
	 * @throws MocaException 
	 */
	@Override
	public void executeCommand(String _strCommandId)
			throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
				XMissingObject, NullPointerException, ClassNotFoundException,
				XFormAlreadyOnStack, MocaException
	{
		// An unknown id throws XMissingObject before anything is logged or executed.
		ICommand cmdToExecute = this.getCommand(_strCommandId);
		AContainer.log.debug(
				"Executing command [" + _strCommandId + "] synchronously");
		cmdToExecute.execute(this);
	}
	
	/**
	 * Executes the command on a separate thread. Exceptions thrown by the
	 * command are logged.
	 * 
	 * @param _strCommandId the unique identifier of the command to asynchronously run
	 * @throws XInvalidArg 
	 * @throws XMissingObject 
	 */
	@Override
	public void executeCommandAsync(String _strCommandId)
			throws XInvalidArg, XMissingObject
	{
		// The lookup runs on the caller's thread, so a missing command still throws to the caller.
		// Failures during execution are only logged. Each call starts a new thread that is never
		// joined.
		final ICommand cmdToExecute = this.getCommand(_strCommandId);
		Thread thrdAsyncExec = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					cmdToExecute.execute(AContainer.this);
				}
				catch(Exception ex)
				{
					AContainer.log.warn("Exception while asynchronously executing command", ex);
				}
			}
		});
		AContainer.log.debug(
				"Executing command [" + _strCommandId + "] asynchronously");
		thrdAsyncExec.start();
	}
	
	@Override
	public boolean switchFocusTo(IWidget _widget)
			throws XFormAlreadyOnStack
	{
		// Null or non-interactive widgets return false and leave the current focus unchanged.
		if(_widget == null)
			return false;
		// TODO What if its in another container?
		if(!(_widget instanceof IInteractiveWidget))
			return false;
		// The previous widget loses focus before the new one gains it.
		if(this.widgetWithFocus != null)
			((IInteractiveWidget)this.widgetWithFocus).loseFocus();
		this.widgetWithFocus = _widget;
		((IInteractiveWidget)this.widgetWithFocus).gainFocus();
		return true;
	}
	
	@Override
	public IWidget getWidgetWithFocus()
	{
		return this.widgetWithFocus;
	}
	
	@Override
	public boolean hasFocus()
	{
		// TODO Strictly there's no way to invoke an explicitly local operation on the container here. How do we 
		//get around this?
		return this.delegateInteractiveWidget.hasFocus();
	}
	
	@Override
	public void gainFocus()
	{
		this.delegateInteractiveWidget.gainFocus();
		// TODO Strictly there's no way to invoke an explicitly local operation on the container here. How do we 
		//get around this?
	}
	@Override
	public void loseFocus()
	{
		this.delegateInteractiveWidget.loseFocus();
	}
	
	@Override
	public void refresh()
	{
		// Children are refreshed after this widget, in order. The loop walks a copy of the
		// contents, so adding or removing widgets during a refresh does not disturb it.
		super.refresh();
		IWidget widget;
		for(@SuppressWarnings("unchecked")
			Iterator iwidget = this.getContents().iterator();
			iwidget.hasNext();)
		{
			widget = (IWidget)iwidget.next();
			widget.refresh();
		}
	}
	
	/**
	 * The "commands" element is created only once. Repeated calls leave the existing one in place.
	 */
	protected void prepareCommands()
	{
		if(this.getElement().element(QNM_ELEMENT_COMMANDS) == null)
			this.getElement().add(new DefaultElement(QNM_ELEMENT_COMMANDS));
	}
	
	/**
	 * Implementation of a ICommandListener to receive changes and update the
	 * command elements of this container on any change to the command.
	 */
	private class CCommandListener
		implements ICommandListener
	{
		private static final long serialVersionUID = 3859799137813754811L;

		@Override
		public void descriptionChanged(ICommand _cmd, String _strDescription)
		{
			Element eCommand = this.getCommandElement(_cmd);
			if(eCommand == null)
				return;
			eCommand.attribute(
					QNM_ATT_COMMAND_DESCRIPTION).setText(_strDescription);
		}
		
		@Override
		public void disabled(ICommand _cmd)
		{
			Element eCommand = this.getCommandElement(_cmd);
			if(eCommand == null)
				return;
			eCommand.attribute(
					QNM_ATT_COMMAND_ENABLED).setText(
							Boolean.toString(false));
		}
		
		@Override
		public void keyBound(ICommand _cmd, IVirtualKey _vk)
		{
			// Not interested
		}
		
		@Override
		public void keyUnbound(ICommand _cmd, IVirtualKey _vk)
		{
			// Not interested
		}
		
		@Override
		public void enabled(ICommand _cmd)
		{
			Element eCommand = this.getCommandElement(_cmd);
			if(eCommand == null)
				return;
			eCommand.attribute(
					QNM_ATT_COMMAND_ENABLED).setText(
							Boolean.toString(true));
		}
		
		@Override
		public void mnemonicChanged(ICommand _cmd, Character _chMnemonic)
		{
			Element eCommand = this.getCommandElement(_cmd);
			if(eCommand == null)
				return;
			eCommand.attribute(
					QNM_ATT_COMMAND_MNEMONIC).setText(_chMnemonic.toString());
		}
		
		@Override
		public void hidden(ICommand _cmd)
		{
			Element eCommand = this.getCommandElement(_cmd);
			if(eCommand == null)
				return;
			eCommand.attribute(
					QNM_ATT_COMMAND_VISIBLE).setText(
							Boolean.toString(false));
		}

		@Override
		public void visible(ICommand _cmd)
		{
			Element eCommand = this.getCommandElement(_cmd);
			if(eCommand == null)
				return;
			eCommand.attribute(
					QNM_ATT_COMMAND_VISIBLE).setText(
							Boolean.toString(true));
		}
		
		private Element getCommandElement(ICommand _cmd)
		{
			Node nodeMatched =
				AContainer.this.getElement().element(
						QNM_ELEMENT_COMMANDS).selectSingleNode(
								QNM_ELEMENT_COMMAND.getName()
								+ "[@" + QNM_ATT_COMMAND_ID.getName()
								+ "='" + _cmd.getCommandId() + "']"); 
			if(nodeMatched == null)
				AContainer.log.warn(
						"Unable to update command [" + _cmd.getCommandId()
						+ "] in container [" + AContainer.this.getIdentifier() + "] - not found");
			if(!(nodeMatched instanceof Element))
				AContainer.log.warn(
						"Unable to update command [" + _cmd.getCommandId()
						+ "] in container [" + AContainer.this.getIdentifier() + "] - node not an element");
			return (Element)nodeMatched;
		}
		
	}
}

package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.foundation.presentation.CWidgetActionPerformedDelegate;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of the IInteractiveWidget interface.
 * 
 * @see IInteractiveWidget
 */
public abstract class AInteractiveWidget
    extends AWidget
    implements IInteractiveWidget
{
    private boolean fHasFocus;
    
    /**
     * -1 means no tab index has been assigned.
     */
    private int tabIndex = -1;
    
    protected CWidgetActionPerformedDelegate validatedDelegate = new CWidgetActionPerformedDelegate();

    public AInteractiveWidget(String _strWidgetId,IDisplay _display,IContainer _container)
        throws XInvalidArg
    {
        super(_strWidgetId,_display,_container);

        // A widget without a container starts focused, since no container exists to hand focus to
        // it later.
        if ( _container == null )
            fHasFocus = true;
        else
            fHasFocus = false;
    }
    
    /**
     * Will attempt to set the desired focus to this widget.
     * The request may be ignored depending on how the containers intercept request.
     *
     * @return - true if there is no container, the widget already has focus, or the request was
     *           passed to the container; false if the widget is not interactive
     */
    @Override
    public boolean setFocus()
    {
        // Without a container there is nothing to negotiate with. Focus is left unchanged and true
        // is returned.
        if ( getContainer() == null )
        {
            return true;
        }
        
        //  If this already has focus then there is nothing more to do.
        if ( hasFocus() )
            return true;

        //  If this is not an interactive component then it can not accept focus.
        if ( !isInteractive() )
            return false;

        log.trace("Attempting to set the desired focus on widget '" + getIdentifier() + "'.");
        ((AContainer)getContainer()).setDesiredFocusWidget(this);

        return true;
    }

    /**
     * @return  true if the widget has focus, otherwise false.
     */
    @Override
    public boolean hasFocus()
    {
        return fHasFocus;
    }

    /**
     * Clear the focus of this widget.
     */
    public void clearFocus()
    {
        // Unlike loseFocus, this neither logs nor triggers a refresh.
        fHasFocus = false;
    }
    
    /**
     * Give the widget the focus.
     */
    @Override
    public void gainFocus()
    {
        // The early return avoids a redundant refresh when focus is requested twice.
        if ( hasFocus() )
            return;

        log.trace("Widget " + getIdentifier() + " gained focus");
        // The flag is set before refresh so the redraw shows the focused state.
        fHasFocus = true;
        
        //  Since the widget now has focus it should refresh to indicate
        //  the changed state.
        setRefreshRequired(true);
        refresh();
    }
    
    /**
     * Ask the widget to lose the focus.
     */
    @Override
    public void loseFocus()
    {
        if ( !hasFocus() )
            return;
            
        log.trace("Widget " + getIdentifier() + " lost focus");
        // The flag is cleared before refresh so the redraw shows the unfocused state.
        fHasFocus = false;
        
        //  Since the widget now does not have focus it should refresh to indicate
        //  the changed state.
        setRefreshRequired(true);
        refresh();
    }
    
    /**
     * Return true if the widget can have the focus.
     * 
     * @return true if the widget can accept the focus, otherwise false.
     */
    @Override
    public boolean isInteractive()
    {
        // Subclasses return false to refuse focus. setFocus then returns false without contacting
        // the container.
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addWidgetAction(IWidgetActionValidator _validator) throws XInvalidArg, XInvalidRequest
    {
        validatedDelegate.addWidgetAction(_validator);
    }

    /**
     * Get a list of all registered validators for the <strong>widget type</strong>
     *  
     * {@inheritDoc}
     */
    @Override
    public List<IWidgetActionValidator> getWidgetActions()
    {
        return validatedDelegate.getWidgetActions();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void removeValidator(IWidgetActionValidator _validator) throws XInvalidArg, XInvalidRequest
    {
        validatedDelegate.removeValidator(_validator);
    }

    /**
     * @return the tab index of this widget
     */
    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Set the tab index of this widget.
     */
    public void setTabIndex(int _index) {
      tabIndex = _index;
    }


    private static final Logger log = Logger.getLogger(AInteractiveWidget.class);
    private static final long serialVersionUID = 1062490983896762791L;
}

package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.ILabel;
import com.belberen.mtf.foundation.presentation.IWidget;

/**
 * Implementation of the ILabel contract
 */
public class CLabel extends CStaticText implements ILabel {
    /**
     * @param _strWidgetId
     * @param _container
     */
    public CLabel(String _strWidgetId, IContainer _container) throws XInvalidArg {
        super(_strWidgetId, _container);
    }



    /**
     * Set the widget that is associated with this label.
     *
     * @param _widget
     */
    @Override
    public void setLabelFor(IWidget _widget) {
        widgetAssociated = _widget;
    }



    /**
     * Return the widget that is associated with this label.
     *
     * @return Widget associated with label resources
     */
    @Override
    public IWidget getLabelFor() {
        return widgetAssociated;
    }



    /**
     * Returns a value indicating whether the specified widget is
     * the widget associated with this label.
     *
     * @param _widget Widget associated with label resources
     * @return True or false
     */
    @Override
    public boolean isLabelFor(IWidget _widget) throws XInvalidArg {
        // Null is rejected. The comparison uses the argument's equals, so a label with no
        // associated widget returns false.
        if( _widget == null ) {
            throw new XInvalidArg( "Widget reference may not be null" );
        }
        if( _widget.equals( widgetAssociated ) ) {
            return true;
        }

        return false;
    }



    /**
     * Set the visibility of this label.  Invisible labels
     * with parents are still parented
     *
     * @param visible TRUE is this label is to be visible, otherwise FALSE
     */
    @Override
    public void setVisible( boolean visible ) {
        // The form and the old visibility are read before the change so that the transition can be
        // detected after it.
        IForm frm = getBaseForm(this);
        boolean previouslyVisible = isVisible();
        super.setVisible(visible);

        // We must have just become visible so do a refresh
        if( ! previouslyVisible && isVisible() && frm.isVisible() ) {
            // Note that the list of currently visible widgets on
            // the form have already been updated by the time
            // we can get here.
            setRefreshRequired(true);
            // On becoming visible, only the label is redrawn, and only while its form is visible.
            refresh();
        }
        // We must have just become invisible so do a refresh
        else if( previouslyVisible && ! isVisible() && frm.isVisible()) {
            // On becoming hidden, the whole form is redrawn to clear the label. This happens only
            // when the form is the current one on the stack; otherwise nothing is drawn.
            IForm frmCurrent = getDisplay().getCurrentFormOnStack();
            if( frm.getIdentifier().equals(frmCurrent.getIdentifier()) ) {
                frm.setRefreshRequired(true);
                frm.refresh();
            }
            // The form you are appearing on isn't the same as the current form so just
            // stay invisible
        }
        // Otherwise we aren't doing anything here regardless of whether it is changing
        // or not.
    }



    /**
     * Contains the widget that is associated with this label.
     */
    private IWidget widgetAssociated = null;

    private static final long serialVersionUID = 1122274510232336904L;
}

/*
 * Base for widgets that hold data. It looks up a variable definition for the widget in the
 * configuration of its enclosing base form. Subclasses must implement setVariableDefault.
 */
package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.entities.CMcsFormConfig;
import com.belberen.mtf.entities.CVarDef;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDataWidget;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;

import org.apache.log4j.Logger;

/**
 * Implementation of the IDataWidget interface.
 * 
 * @see IDataWidget
 */
public abstract class ADataWidget extends AInteractiveWidget implements IDataWidget
{
    public ADataWidget(String widgetId, IDisplay _display, IContainer _container) throws XInvalidArg
    {
        super(widgetId, _display, _container);
    }
    
    /**
     * @return the CVarDef associated with this widget
     */
    public CVarDef getVariableDefault()
    {
        // Keys the lookup by this widget's identifier. Returns null when the form has no
        // CMcsFormConfig or no entry for the widget. A definition whose enabled flag is false is
        // only logged at trace level and still returned, so callers must check isEnaFlg
        // themselves.
        CVarDef varDef = null;
        IForm frm = getBaseForm(this);
        
        CMcsFormConfig mcsFormConfig = frm.getMcsFormConfig();
        if(mcsFormConfig != null)
        {
            varDef = mcsFormConfig.getVarDef(getIdentifier());
            if (varDef != null && !varDef.isEnaFlg()) {
                log.trace("Not setting the variable default value on widget [" +
                        getIdentifier() + "] because it's disabled.");
            }
        }
        
        return varDef;
    }
    
    @Override
    public abstract void setVariableDefault();
    
    private static final Logger log = Logger.getLogger(ADataWidget.class);

    private static final long serialVersionUID = 1L;

}

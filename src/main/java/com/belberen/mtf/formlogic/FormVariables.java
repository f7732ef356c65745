/*
 * Form logic that lists the interactive widgets of another form already on the display's stack,
 * chosen by the identifier in the ABOUT.frm_id display variable. The list is rebuilt on each form
 * entry by walking that form's top-level containers one level deep. Each item shows a widget's
 * identifier, plus the label text for labelled entry fields, and uses the identifier as the item
 * value.
 */
package com.belberen.mtf.formlogic;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.util.Iterator;
import java.util.List;

public class FormVariables extends AFormLogic
{
	public FormVariables(final IDisplay _display) throws Exception
	{
		super(_display);
		frmMain = display.createForm("FORM_VARIABLES");
		actFormVariables = new FormVariablesActions();
		frmMain.addWidgetAction(actFormVariables);
		segDef = frmMain.createSegment("segDef", false);
		frmMain.setTitle("ttlFormVariables");
		// The list starts empty here and is filled only in onFormEntry.
		list = segDef.createTextSelection("list");
		list.setEnabled(true);
		list.setVisible(true);
		list.setCompact(false);
		list.setShowSelection(false);
		list.setAutoAccept(true);
	}

	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
		
	}

	private class FormVariablesActions extends CWidgetActionAdapter
		{
		@Override
	    public boolean onFormEntry(final IForm _frm) throws Exception {
			// The list is cleared first so that entering the form again does not add the same
			// widgets twice.
			list.clear();
			String  strFrmId;
			strFrmId = display.getVariable("ABOUT.frm_id");
			final IForm frm = display.getFormOnStack(strFrmId);
			final Iterator<IWidget> i = frm.getLstOfWidgets().iterator();
	    	while (i.hasNext())
	    	{
	    		final IWidget curWidget = i.next();
	    		// Only containers are opened, and only one level deep: widgets placed directly on
	    		// the form, and anything inside a container nested within a container, add no
	    		// items.
	    		if (curWidget instanceof IContainer)
	    		{
	    			final List<IWidget> lstSegmentContents = ((IContainer)curWidget).getLstOfWidgets();
	    			final Iterator<IWidget> it = lstSegmentContents.iterator();
	    	    	while (it.hasNext())
	    	    	{
	    	    		final IWidget widget = it.next();
	    	    		if (widget instanceof IInteractiveWidget)
	    	    		{
	    	    			final IInteractiveWidget iw = (IInteractiveWidget)widget;
	    	    			if (iw instanceof IEntryField)
	    	    			{
	    		    			final IEntryField ef = (IEntryField)widget;
	    		    			if (ef.getAssociatedLabel() != null) {
	    		    				// For example, an entry field lodnum whose label reads 'Load
	    		    				// ID: ' is shown as 'lodnum - Load ID:' with the value lodnum.
	    		    				list.addItem(ef.getIdentifier() + " - " + ef.getAssociatedLabel().getText().trim(), iw.getIdentifier());
	    		    			} else {
	    		    				list.addItem(iw.getIdentifier(), iw.getIdentifier());
	    		    			}
	    	    			}
	    	    			else
	    	    			{
	    	    				// Interactive widgets other than entry fields are listed by
	    	    				// identifier alone.
	    	    				list.addItem(iw.getIdentifier(), iw.getIdentifier());
	    	    			}
	    	    		}
	    	    	}
	    		}
	    	}
			return true;
		}
		@Override
	    public boolean onFormExit(final IForm _frm) throws Exception {
			return false;
		}
	}

    public IWidgetActionValidator actFormVariables;
    public IFormSegment segDef;
    private IEntryField efFrmId;
    private IWidgetActionValidator actFrmId;
    public ITextSelection list;
}

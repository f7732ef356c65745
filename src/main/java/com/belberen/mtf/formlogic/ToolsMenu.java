package com.belberen.mtf.formlogic;

import com.belberen.mtf.foundation.presentation.IDisplay;

/**
 * The tools menu (TOOLS_MENU) that F7 opens over the current form: the menu form under its own
 * id, starting from the top menu of the TOOLS navigation bar. F1 on that top menu goes back to
 * the form below.
 */
public class ToolsMenu extends UndirMenu
{
	public ToolsMenu(IDisplay dsp) throws Exception
	{
		super(dsp, "TOOLS_MENU", "TOOLS");
	}
}

package com.belberen.mtf.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.ATimerAction;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class contains the presentation logic for the undirected menu form (UNDIR_MENU).
 * It displays a textual view with a list of options.
 * The user can enter the option number to be switched to another form.
 */
public class UndirMenu extends AFormLogic
{
	// data members
	private IWidgetActionValidator _actUndirMenu;
	private IFormSegment _segDef;
	private IEntryField _efCurrentMenuGrp;
	private IEntryField _efExecParm;
	private String _menuGrpStack;
	private IEntryField _efOptTyp;
	private IEntryField _efOption;
	private IEntryField _efTitle;
	private IEntryField _efTitleCnt;
	private IWidgetActionValidator _actOption;
	private ICommand _cmdFkeyBack;
	private ITimerAction _timerAction;
	private ArrayList<MenuItem> _itemList;
	private int _menuGrpStackCounter;
	private int _menuStartOption;
	private int _nextOptionLocation;
	private int _prevStartOpt;
	private static final int MAX_OPTIONS = 10;
	private static final int MINUS_MAX_OPTIONS = -10;
	private static final int TIMER_DURATION_IN_SECONDS = 7200;
	private static final String OTHER_FORM = "O";
	private static final String NEXT_MENU = "N";
	private static final String PREVIOUS_MENU = "P";
	private final String _navBarId;

	private static final Logger log = Logger.getLogger(UndirMenu.class);

	/**
	 * Overloaded constuctor creates the form and sets the timeout policy.
	 *
	 * @param dsp The display object used in display
	 * @throws Exception
	 */
	public UndirMenu(IDisplay dsp) throws Exception
	{
		this(dsp, "UNDIR_MENU", "MTF");
	}

	/**
	 * Creates the menu form under the given id, starting from the top menu of the given navigation bar.
	 */
	protected UndirMenu(IDisplay dsp, String formId, String navBarId) throws Exception
	{
		super(dsp);
		_navBarId = navBarId;
		frmMain = display.createForm(formId);

		// add widget action at form level
		_actUndirMenu = new UndirMenuActions();
		frmMain.addWidgetAction(_actUndirMenu);

		// create segment for the form fields
		_segDef = frmMain.createSegment("segDef", false);

		_efCurrentMenuGrp = _segDef.createEntryField("current_menu_grp");
		_efCurrentMenuGrp.setVisible(false);

		_efExecParm = _segDef.createEntryField("exec_parm");
		_efExecParm.setVisible(false);

		// MenuItem creates its label field on _segDef, so the list can only be built after the
		// segment exists. This builds ten label fields, optDsc1 to optDsc10.
		_itemList = populateMenuItemList();

		_efOptTyp = _segDef.createEntryField("opt_typ");
		_efOptTyp.setVisible(false);

		_menuGrpStack = "";

		_efTitleCnt = _segDef.createEntryField("title_cnt");
		_efTitleCnt.setEnabled(false);
		_efTitleCnt.setEntryRequired(false);

		_efTitle = _segDef.createEntryField("title");
		_efTitle.setEnabled(false);
		_efTitle.setEntryRequired(false);

		_efOption = _segDef.createEntryField("option", "lblEnterOption");
		// set auto tab to true, this way after option is entered
		// the next menu option gets executed
		_efOption.setAutoTab(true);
		_actOption = new OptionActions();
		// add widget action to the option field
		_efOption.addWidgetAction(_actOption);

		// The default cancel command is removed, so leaving the menu goes through FkeyBack, which
		// pops the menu stack.
		frmMain.unbind(frmMain.getCancelCommand());

		_cmdFkeyBack = new FkeyBackCommand();
		_cmdFkeyBack.setVisible(false);

		// bind Fkey Back command and accelerator
		frmMain.bind(_cmdFkeyBack);
		_cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		// create timer action then bind to the form
		_timerAction = new FormTimerActions(30, true);
		frmMain.addTimerAction(_timerAction);

		_prevStartOpt = 0;
		_menuGrpStackCounter = 0;
		_nextOptionLocation = 0;
		_menuStartOption = 0;

		log.trace("Succesfully instantiated [" + this.getClass().getName() + "] form class.");
	}

	/**
	 * Creates the menu item list and asigns every item with a label.
	 *
	 * @return ArrayList<MenuItem>
	 * @throws XInvalidArg, XFailedRequest
	 */
	private ArrayList<MenuItem> populateMenuItemList() throws XInvalidArg, XFailedRequest
	{
		ArrayList<MenuItem> itemList = new ArrayList<MenuItem>();
		for (int i = 0; i < MAX_OPTIONS; ++i)
		{
			itemList.add(new MenuItem("optDsc" + (i + 1)));
		}
		return itemList;
	}

	/**
	 * Runs the form interaction with the timer enabled.
	 *
	 * @throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	 */
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
	{
		// The timer is active only while this form is interacting, and is switched off once
		// interaction returns.
		_timerAction.setEnabled(true);
		frmMain.interact();
		_timerAction.setEnabled(false);
	}

	/**
	 * Contains the actions if a transition to the form is made or an option value change made.
	 * onFormEntry(IForm frm): for form transition, displays Loading Menus then loads the menu group and
	 * 							then loads the menu option description.
	 * loadMenuOptions(): for form transition, loads the menu options.
	 * loadTopUserMenu(String userId, String localeId, String menuOption, String navigationalBarId):
	 * 							for form transition loads the top menu of the user.
	 * configureMenuSettings(): if option is specified connect to a DB to get the remaining information
	 * 							Specifies the start menu option to start from, sets next option location,
	 * 							stores the option in an array.
	 * setMenuItem(int opt_num, String opt_dsc, String opt_typ, String opt_name, String form, String exec_parm):
	 * 							gets and sets values for _itemList elements.
	 * getUserMenuConfig(String userid, String locale_id, String options, String nav_bar): if option is specified connect to a DB to output all attributes of every option.
	 * resetItemList(): for new menu screen starts from blank screen when option is presed.
	 * setItemOptionText(): sets the text of widgets.
	 */
	private class UndirMenuActions extends CWidgetActionAdapter
	{
		public UndirMenuActions()
		{
		}

		public boolean onFormEntry(IForm frm) throws Exception
		{
			frmMain.clearForm();
			frmMain.displayMessage("stsLoadingMenus");

			loadMenuOptions();

			configureMenuSettings();

			// Only the first page of a menu gets the two-hour timeout. Later pages use the
			// shorttimer policy, falling back to two hours when that value is not a number.
			if (_menuStartOption != 1)
			{
				try
				{
					_timerAction.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES" + "." + "shorttimer")));
				}
				catch (NumberFormatException e)
				{
					_timerAction.setTimerDuration(TIMER_DURATION_IN_SECONDS);
				}
			}
			else
			{
				_timerAction.setTimerDuration(TIMER_DURATION_IN_SECONDS);
			}

			// MENU_INIT is run with this form recorded as the previous one, after the options and
			// timeout are set.
			display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_MENU");
			AFormLogic newFrm = display.createFormLogic("MENU_INIT", MtfConstants.EFlow.SHOW_FORM);
			newFrm.run();

			display.beep();
			return true;
		}

		private void loadMenuOptions() throws Exception
		{
			if (_menuGrpStack.isEmpty())
			{
				// This is the first screen to be shown
				loadTopUserMenu(display.getVariable("global.usr_id"), display.getVariable("global.locale_id"),
						OTHER_FORM, _navBarId);
			}

			// Get last menu group from stack
			int seperatorPosition = _menuGrpStack.indexOf('|', 1) + 1;
			if (seperatorPosition != 0)
			{
				seperatorPosition--;
				if (seperatorPosition >= _menuGrpStack.length())
				{
					_efCurrentMenuGrp.setText(_menuGrpStack);
				}
				else
				{
					_efCurrentMenuGrp.setText(_menuGrpStack.substring(0, seperatorPosition));
				}
			}
			else
			{
				_efCurrentMenuGrp.setText(_menuGrpStack);
			}

			// Check if the menuGrp has already been translated
			// If has been done during a load of top menu the translation was
			// put at the beginning
			seperatorPosition = _efCurrentMenuGrp.getText().indexOf('^', 1) + 1;
			if (seperatorPosition != 0)
			{
				seperatorPosition++;
				_efTitle.setText(_efCurrentMenuGrp.midString(String.valueOf(seperatorPosition), "100"));
				seperatorPosition -= 2;
				String descriptionString = _efCurrentMenuGrp.midString("1", String.valueOf(seperatorPosition));
				_efCurrentMenuGrp.setText(descriptionString);

			}
			else
			{
				_efTitle.setText(session.getMlsCatalogEntry(_efCurrentMenuGrp.getText()));
			}

			_efTitleCnt.setText(String.valueOf(_menuGrpStackCounter));
			_efTitleCnt.addString("-1");
		}

		private void loadTopUserMenu(String userId, String localeId, String menuOption, String navigationalBarId) throws Exception
		{
			_menuStartOption = 1;
			_menuGrpStackCounter = 1;

			try
			{
				MocaResults rs = null;
				rs = session.executeDSQL(  "get top menu"
											+ "     where usr_id     = '" + quoteLiteral(userId) + "'"
											+ "      and locale_id  = '" + quoteLiteral(localeId) + "'"
											+ "      and opt_typ    = '" + quoteLiteral(menuOption) + "'"
											+ "      and nav_bar_id = '" + quoteLiteral(navigationalBarId) + "'");
				// Only the first row of the result is used.
				rs.next();
				_efCurrentMenuGrp.setText(rs.getString("mnu_grp"));
				String groupDesc = rs.getString("grp_desc");
				_menuGrpStack = _efCurrentMenuGrp.getText();
				if (groupDesc.isEmpty())
				{
					groupDesc = _efCurrentMenuGrp.getText();
				}
				// The description is stored next to the group name so loadMenuOptions can show it
				// without translating. An empty grp_desc falls back to the group name.
				_menuGrpStack = _menuGrpStack + "^" + groupDesc;
			}
			catch (MocaException e)
			{
				frmMain.promptMessageAnyKey("errLoadingMenus");
				display.setVariable("ERROR_LOGOUT.errstr", session.getMlsCatalogEntry("errLoadingMenus"));

				// Jump to Logout Form
				AFormLogic newFrm = null;
				newFrm = display.createFormLogic("ERROR_LOGOUT");
				newFrm.run();
			}
		}

		/**
		 * Here configure menu settings
		 *
		 */
		private void configureMenuSettings() throws Exception
		{
			// Configure menu settings
			MocaResults rs = getUserMenuConfig(display.getVariable("global.usr_id"), display.getVariable("global.locale_id"), _efCurrentMenuGrp.getText(), OTHER_FORM);

			int tmpNum = 0;
			int itemOptionNumber = 0;
			int resultSetCounter = 0;

			// Every slot is cleared first, so items from a previous page or group do not remain
			// when fewer rows come back.
			resetItemList();

			while(rs.next())
			{
				_efOptTyp.setText(rs.getString("opt_typ"));
				String execName = rs.getString("exec_nam");
				String groupDesc = rs.getString("grp_desc");
				String itmDesc = rs.getString("itm_desc");
				String optionName = rs.getString("opt_nam");
				_efExecParm.setText(rs.getString("exec_parm"));

				// An empty opt_typ marks a submenu row. It becomes type M and shows the group
				// description instead of an item description.
				if (_efOptTyp.getText().isEmpty())
				{
					_efOptTyp.setText("M");
					itmDesc = groupDesc;
				}

				resultSetCounter += 1;

				boolean useMenuItem = true;

				if (resultSetCounter < _menuStartOption)
				{
					useMenuItem = false;
				}

				if (useMenuItem)
				{
					// If the current menu start option is not 1 then the Previous and
					// Next control option must be displayed
					tmpNum = _menuStartOption + MAX_OPTIONS - 1;
					if (_menuStartOption != 1)
					{
						tmpNum -= 1;
						if (itemOptionNumber == 0)
						{
							itemOptionNumber += 1;
							String descriptionString = session.getMlsCatalogEntry("lblPrevious");

							_itemList.get(itemOptionNumber - 1).setOptionNumber(String.valueOf(itemOptionNumber));
							_itemList.get(itemOptionNumber - 1).setOptionDescription(descriptionString);
							_itemList.get(itemOptionNumber - 1).setOptionType(PREVIOUS_MENU);
							_itemList.get(itemOptionNumber - 1).setOptionName(descriptionString);
							_itemList.get(itemOptionNumber - 1).setForm("Previous");

							_prevStartOpt = _menuStartOption;
							// Previous from page two (start 10) returns to row 1. From a later
							// start, it steps back by MAX_OPTIONS minus 2: a start of 18 gives 10,
							// which matches the page layout.
							if (_menuStartOption == MAX_OPTIONS)
							{
								_prevStartOpt = 1;
							}
							else if (_menuStartOption < MAX_OPTIONS)
							{
								_prevStartOpt = 1;
							}
							else
							{
								_prevStartOpt += MINUS_MAX_OPTIONS;
								_prevStartOpt += 2;
							}
						}
					}

					if (resultSetCounter == tmpNum)
					{
						useMenuItem = true;

						itmDesc = session.getMlsCatalogEntry("lblNext");
						optionName = itmDesc;

						_efOptTyp.setText(NEXT_MENU);

						execName = "Next";

						// Set next option location
						_nextOptionLocation = resultSetCounter;
					}
					else if (resultSetCounter > tmpNum)
					{
						useMenuItem = false;
					}
				}

				if (useMenuItem)
				{
					itemOptionNumber += 1;

					if (itemOptionNumber > 0 && itemOptionNumber <= MAX_OPTIONS)
					{
						// Items past the tenth slot are ignored, which keeps indexes inside
						// _itemList.
						setMenuItem(itemOptionNumber - 1, itmDesc, _efOptTyp.getText(), optionName, execName, _efExecParm.getText());
					}
				}
			}
			frmMain.clearMessageLineText();
			setItemOptionText();

		}

		/**
		 * Set menu items
		 *
		 */
		private void setMenuItem(int opt_num, String opt_dsc, String opt_typ, String opt_name, String form, String exec_parm)
		{
			// Slot index 9 is shown as option 0, so all ten slots can be picked with one digit.
			// onFieldExit maps 0 back to index 9.
			if (opt_num + 1 == MAX_OPTIONS)
			{
				_itemList.get(opt_num).setOptionNumber(String.valueOf(0));
			}
			else
			{
				_itemList.get(opt_num).setOptionNumber(String.valueOf(opt_num + 1));
			}
			_itemList.get(opt_num).setOptionDescription(opt_dsc);
			_itemList.get(opt_num).setOptionType(opt_typ);
			_itemList.get(opt_num).setOptionName(opt_name);
			_itemList.get(opt_num).setForm(form);
			_itemList.get(opt_num).setExecutionParameter(exec_parm);
		}

		/**
		 * Obtain configuration settings from the user menu
		 *
		 */
		private MocaResults getUserMenuConfig(String userid, String locale_id, String options, String nav_bar) throws Exception
		{
			MocaResults rs = null;
			try
			{
				rs = session.executeDSQL("get addon_id catch(-1403) | list mtf menu config"
										+ "    where usr_id    = '" + quoteLiteral(userid) + "'"
										+ "     and locale_id = '" + quoteLiteral(locale_id) + "'"
										+ "     and mnu_grp   = '" + quoteLiteral(options) + "'"
										+ "     and opt_typ   = '" + quoteLiteral(nav_bar) + "'");
			}
			catch(MocaException e)
			{
				display.beep();

				frmMain.promptMessageAnyKey("errLoadingMenus");
				display.setVariable("ERROR_LOGOUT.errstr", session.getMlsCatalogEntry("errLoadingMenus"));

				// jump to logout Form
				AFormLogic newFrm = null;
				newFrm = display.createFormLogic("ERROR_LOGOUT");
				newFrm.run();
			}
			return rs;
		}

		/**
		 * Doubles single quotes so the value stays inside a quoted command literal
		 *
		 */
		private String quoteLiteral(String value)
		{
			// Doubling single quotes keeps each value inside its quoted literal in the command
			// text.
			if (value == null)
			{
				return null;
			}
			return value.replace("'", "''");
		}

		private void resetItemList()
		{
			 // The count of 10 must match MAX_OPTIONS and the number of items built in
			 // populateMenuItemList.
			 for (int i = 0; i < 10; ++i)
			 {
				_itemList.get(i).resetItem();
			 }
		}

		private void setItemOptionText()
		{
			for (int i = 0; i < 10; ++i)
			{
				_itemList.get(i).setOptionText();
			}
		}
	}

	/**
	 * Contains checks the the values entered. If the value entered in the option is correct then execute the option.
	 * onFieldExit(IInteractiveWidget iw): entered option gets checked if entered right.
	 * displayInvalidOptionMessage(): displays invalid oprtion error and beep.
	 * executeOption(int option): Executes the selected option form.
	 */
	private class OptionActions extends CWidgetActionAdapter
	{
		public OptionActions()
		{
		}

		public boolean onFieldExit(IInteractiveWidget ef) throws Exception
		{
			if (_efOption.getText().isEmpty())
			{
				displayInvalidOptionMessage();
				return false;
			}

			int option = 0;

			try
			{
				option = Integer.parseInt(_efOption.getText());
			}
			catch (NumberFormatException e)
			{
				displayInvalidOptionMessage();
				return false;
			}

			int translatedOption = 0;
			// Entered 0 selects the tenth slot; any other digit n selects index n - 1. Values
			// outside 0-9 are not executed and fall through to the invalid-option message.
			if (option == 0)
			{
				translatedOption = 9;
			}
			else
			{
				translatedOption = option - 1;
			}

			if (option >= 0 && option < MAX_OPTIONS)
			{
				// Slots left blank by resetItemList have an empty description and are not
				// executed.
				if (!_itemList.get(translatedOption).getOptionDescription().isEmpty())
				{
					executeOption(translatedOption);
				}
			}

			if(!_efOption.getText().isEmpty())
			{
				displayInvalidOptionMessage();
				return false;
			}

			return true;
		}

		private void displayInvalidOptionMessage()
		{
			display.beep();
			frmMain.displayMessage("errInvalidOption");
		}

		private void executeOption(int option) throws Exception
		{
			AFormLogic newFrm = null;
			String execName = _itemList.get(option).getForm();
			_efExecParm.setText(_itemList.get(option).getExecutionParameter());
			String groupDesc = _itemList.get(option).getOptionDescription();
			_efOptTyp.setText(_itemList.get(option).getOptionType());
			String optionName = _itemList.get(option).getOptionName();

			if (_efOptTyp.getText().equals(OTHER_FORM))
			{
				newFrm = display.createFormLogic(execName);
				newFrm.run();
			}
			else
			{
				if (_efOptTyp.getText().equals(PREVIOUS_MENU))
				{
					// Previous and Next only move the page start and keep the group stack. The
					// menu is then re-run to rebuild the slots.
					_menuStartOption = _prevStartOpt;
				}
				else if (_efOptTyp.getText().equals(NEXT_MENU))
				{
					_menuStartOption = _nextOptionLocation;
				}
				else
				{
					_menuGrpStackCounter += 1;

					// A submenu is pushed onto the front of the stack as "name^description", so
					// the back and timer handlers can pop it again.
					if (_menuGrpStack.isEmpty())
					{
						_menuGrpStack = optionName + "^" + groupDesc;
					}
					else
					{
						_menuGrpStack = optionName + "^" + groupDesc + "|" + _menuGrpStack;
						_menuStartOption = 1;
					}
				}

				// Re-run the menu now with the newly determined location
				newFrm = display.createFormLogic(frmMain.getIdentifier());
				newFrm.run();
			}
		}
	}

	/**
	 * Returns to the previous menu, or to the logout form from the top menu, once the timer has expired
	 *
	 */
	private class FormTimerActions extends ATimerAction
	{
		public FormTimerActions(int timeDurationInSeconds, boolean onlyOnInActivity)
		{
			super(timeDurationInSeconds, onlyOnInActivity);
		}

		/**
		 * After time has expired returns to the previous menu or the logout form
		 *
		 * @param frm The form from which call was made
		 * @throws Exception
		 */
		public void onTimer(IForm frm) throws Exception
		{
			AFormLogic newFrm = null;

			// Pops the top entry. For "B^x|A^y", the '|' is at index 3, and substring(4) leaves
			// "A^y". With no '|', this is the top menu, so the timer logs out instead.
			int seperatorPosition = _menuGrpStack.indexOf('|', 1) + 1;

			if (seperatorPosition == 0)
			{
				// This was the very top menu screen so go to the logout form
				newFrm = display.createFormLogic("LOGOUT_FORM");
				newFrm.run();
			}
			else
			{
				// Get previous menu group from stack
				seperatorPosition++;
				// Removes the current entry and its '|' separator.
				_menuGrpStack = _menuGrpStack.substring(seperatorPosition - 1);

				seperatorPosition = _menuGrpStack.indexOf('|', 1) + 1;
				if (seperatorPosition != 0)
				{
					if (seperatorPosition < _menuGrpStack.length())
					{
						seperatorPosition--;
						_efCurrentMenuGrp.setText(_menuGrpStack.substring(0, seperatorPosition));
					}
					else
					{
						_efCurrentMenuGrp.setText(_menuGrpStack);
					}
				}
				else
				{
					_efCurrentMenuGrp.setText(_menuGrpStack);
				}

				// New group menu so start with Menu option 1
				_menuStartOption = 1;
				_menuGrpStackCounter = _menuGrpStackCounter - 1;

				// Re-run the menu now with the newly determined menu group
				newFrm = display.createFormLogic(frmMain.getIdentifier());
				newFrm.run();
			}
		}
	}

	/**
	 * Return to the previous menu
	 *
	 */
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0L;

		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
		}

		public void execute(IContainer container) throws NullPointerException, ClassNotFoundException,
				XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
		{
			// Same pop as the timer handler. With no '|' the stack holds only the top menu.
			int seperatorPosition = _menuGrpStack.indexOf('|', 1) + 1;

			if (seperatorPosition == 0)
			{
				// The tools menu goes back to the form it was opened over
				if (frmMain.getIdentifier().equals("TOOLS_MENU"))
				{
					frmMain.formBack();
				}
				//This was the very top menu screen so go to the logout form
				AFormLogic newFrm = display.createFormLogic("LOGOUT_FORM");
				newFrm.run();
			}

			//Get previous menu group from stack
			seperatorPosition++;
			_menuGrpStack = _menuGrpStack.substring(seperatorPosition - 1);

			seperatorPosition = _menuGrpStack.indexOf('|', 1) + 1;
			if (seperatorPosition != 0)
			{
				if (seperatorPosition < _menuGrpStack.length())
				{
					seperatorPosition--;
					_efCurrentMenuGrp.setText(_menuGrpStack.substring(0, seperatorPosition));
				}
				else
				{
					_efCurrentMenuGrp.setText(_menuGrpStack);
				}
			}
			else
			{
				_efCurrentMenuGrp.setText(_menuGrpStack);
			}

			//New group menu so start with Menu option 1
			_menuStartOption = 1;
			_menuGrpStackCounter = _menuGrpStackCounter - 1;

			//Re-run the menu now with the newly determined menu group
			AFormLogic newFrm = display.createFormLogic(frmMain.getIdentifier());
			newFrm.run();
		}
	}

	/**
	 * Class that contains menu parameters.
	 *
	 */
	private class MenuItem
	{
		private IEntryField _efOptionLabel;
		private String _optNum;
		private String _optDsc;
		private String _optTyp;
		private String _optNam;
		private String _frm;
		private String _execParm;

		public MenuItem(String optionLabel) throws XInvalidArg, XFailedRequest
		{
			_efOptionLabel = _segDef.createEntryField(optionLabel);
			_efOptionLabel.setEnabled(false);
			_efOptionLabel.setEntryRequired(false);
			_optNum = "";
			_optDsc = "";
			_optTyp = "";
			_optNam = "";
			_frm = "";
			_execParm = "";
		}

		/**
		 * Sets the text of the option label
		 *
		 */
		private void setOptionText()
		{
			_efOptionLabel.setText(_optNum + " " + _optDsc);
		}

		/**
		 * Sets the option number
		 *
		 * @param optNum The option number to set
		 */
		private void setOptionNumber(String optNum)
		{
			_optNum = optNum;
		}

		/**
		 * Returns option description
		 *
		 */
		private String getOptionDescription()
		{
			return _optDsc;
		}

		/**
		 * Sets the option description
		 *
		 * @param optDsc The option description to set
		 */
		private void setOptionDescription(String optDsc)
		{
			_optDsc = optDsc;
		}

		/**
		 * Returns the option type
		 *
		 */
		private String getOptionType()
		{
			return _optTyp;
		}

		/**
		 * Sets the option type
		 *
		 * @param optTyp The option type to set
		 */
		private void setOptionType(String optTyp)
		{
			_optTyp = optTyp;
		}

		/**
		 * Returns the option name
		 *
		 */
		private String getOptionName()
		{
			return _optNam;
		}

		/**
		 * Sets the option name
		 *
		 * @param optNam The option name to set
		 */
		private void setOptionName(String optNam)
		{
			_optNam = optNam;
		}

		/**
		 * Returns the form name
		 *
		 */
		private String getForm()
		{
			return _frm;
		}

		/**
		 * Sets the form name
		 *
		 * @param frm The form name to set
		 */
		private void setForm(String frm)
		{
			_frm = frm;
		}

		/**
		 * Returns the execution parameter
		 *
		 */
		private String getExecutionParameter()
		{
			return _execParm;
		}

		/**
		 * Sets the execution parameter
		 *
		 * @param execParm The execution parameter to set
		 */
		private void setExecutionParameter(String execParm)
		{
			_execParm = execParm;
		}

		/**
		 * Resets all the values of the fields
		 *
		 */
		private void resetItem()
		{
			_optNum = "";
			_optDsc = "";
			_optTyp = "";
			_optNam = "";
			_frm = "";
			_execParm = "";
		}
	}
}

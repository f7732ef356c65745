package com.belberen.mtf.formlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.session.IFrameworkSession;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The return-code rules of the login, authentication and logout forms, run against a recording
 * display, form and session: what each form calls and where it flows for each code.
 */
public class FormLogicRulesTest
{
	/** Return codes the fake session hands out, by method name. */
	private final Map<String, Integer> codes = new HashMap<String, Integer>();
	/** Every session call, prompt and flow, in order, e.g. "doLogin usr1/old", "prompt errPswdMismatch". */
	private final List<String> calls = new ArrayList<String>();
	/** Entry fields by id: [0] text, [1] visible. */
	private final Map<String, Object[]> fields = new HashMap<String, Object[]>();

	private static Object defaultFor(final Class<?> type)
	{
		if (type == boolean.class) return Boolean.FALSE;
		if (type == int.class) return Integer.valueOf(0);
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T> T fake(final Class<T> type, final InvocationHandler handler)
	{
		return (T)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, handler);
	}

	private IEntryField field(final String id)
	{
		final Object[] state = new Object[] {"", Boolean.TRUE};
		fields.put(id, state);
		return fake(IEntryField.class, (p, m, a) -> {
			switch (m.getName())
			{
				case "getText": return state[0];
				case "setText": state[0] = a[0]; return null;
				case "clear": state[0] = ""; return null;
				case "isVisible": return state[1];
				case "setVisible": state[1] = a[0]; return null;
				case "getIdentifier": return id;
				default: return defaultFor(m.getReturnType());
			}
		});
	}

	private IDisplay display()
	{
		final IFrameworkSession session = fake(IFrameworkSession.class, (p, m, a) -> {
			switch (m.getName())
			{
				case "doLogin": case "doAuthenticate": case "changePassword": case "doLogout":
					final StringBuilder sb = new StringBuilder(m.getName());
					for (int i = 0; a != null && i < a.length; i++) sb.append(i == 0 ? " " : "/").append(a[i]);
					calls.add(sb.toString());
					return codes.getOrDefault(m.getName(), 0);
				case "getDaysToPasswordExpiration": return 5;
				default: return defaultFor(m.getReturnType());
			}
		});
		final IFormSegment segment = fake(IFormSegment.class, (p, m, a) ->
			m.getName().equals("createEntryField") ? field((String)a[0]) : defaultFor(m.getReturnType()));
		final IForm form = fake(IForm.class, (p, m, a) -> {
			if (m.getName().equals("createSegment")) return segment;
			if (m.getName().startsWith("prompt")) calls.add("prompt " + a[0] + (a.length > 1 ? " " + a[1] : ""));
			return defaultFor(m.getReturnType());
		});
		final IDisplay[] display = new IDisplay[1];
		display[0] = fake(IDisplay.class, (p, m, a) -> {
			switch (m.getName())
			{
				case "getSession": return session;
				case "createForm": return form;
				case "getVariable": return "global.usr_id".equals(a[0]) ? "USR1" : "";
				case "getPreviousFormOnStack":
					return fake(IForm.class, (p2, m2, a2) ->
						m2.getName().equals("getIdentifier") ? "UNDIR_MENU" : defaultFor(m2.getReturnType()));
				case "createFormLogic":
					calls.add("flow " + a[0]);
					return new AFormLogic(display[0]) { @Override public void run() { } };
				default: return defaultFor(m.getReturnType());
			}
		});
		return display[0];
	}

	private void type(final String id, final String text)
	{
		fields.get(id)[0] = text;
	}

	@Test(timeout = 10000)
	public void loginFlowsIntoPoliciesOnlyWhenLoggedIn() throws Exception
	{
		final LoginForm frm = new LoginForm(display());
		frm.actLoginForm.onFormEntry(null);
		assertFalse("new password hidden on entry", frm.efNewPswd.isVisible());

		// A failure shows its code and stays, with the password cleared.
		codes.put("doLogin", 523);
		type("usr_id", "usr1");
		type("usr_pswd", "bad");
		assertFalse(frm.actLoginForm.onFormExit(null));
		assertEquals("[doLogin usr1/bad, prompt errLoginFailed errcod=523]", calls.toString());
		assertEquals("", frm.efUsrPswd.getText());

		// The expiry warning is shown with the days left, and the login goes on.
		calls.clear();
		codes.put("doLogin", 1099);
		type("usr_pswd", "good");
		assertTrue(frm.actLoginForm.onFormExit(null));
		assertEquals("[doLogin usr1/good, prompt wrnPswdExpire days=5, flow INIT_POLICIES]", calls.toString());

		calls.clear();
		codes.put("doLogin", 0);
		assertTrue(frm.actLoginForm.onFormExit(null));
		assertEquals("[doLogin usr1/good, flow INIT_POLICIES]", calls.toString());
	}

	@Test(timeout = 10000)
	public void expiredPasswordIsChangedBeforePolicies() throws Exception
	{
		final LoginForm frm = new LoginForm(display());
		frm.actLoginForm.onFormEntry(null);
		codes.put("doLogin", 1014);
		type("usr_id", "usr1");
		type("usr_pswd", "old");
		assertFalse(frm.actLoginForm.onFormExit(null));
		assertTrue("new password shown", frm.efNewPswd.isVisible() && frm.efCnfPswd.isVisible());
		assertEquals("[doLogin usr1/old, prompt errPswdExpired]", calls.toString());

		// Two different entries are refused without asking the server.
		calls.clear();
		type("new_pswd", "new1");
		type("cnf_pswd", "new2");
		assertFalse(frm.actLoginForm.onFormExit(null));
		assertEquals("[prompt errPswdMismatch]", calls.toString());

		// A refused change stays on the form.
		calls.clear();
		codes.put("changePassword", 523);
		type("new_pswd", "new1");
		type("cnf_pswd", "new1");
		assertFalse(frm.actLoginForm.onFormExit(null));
		assertEquals("[changePassword usr1/old/new1, prompt errPswdChange errcod=523]", calls.toString());

		// The login is not repeated: the session is already logged in.
		calls.clear();
		codes.put("changePassword", 0);
		type("new_pswd", "new1");
		type("cnf_pswd", "new1");
		assertTrue(frm.actLoginForm.onFormExit(null));
		assertEquals("[changePassword usr1/old/new1, flow INIT_POLICIES]", calls.toString());
	}

	@Test(timeout = 10000)
	public void authenticateAndLogout() throws Exception
	{
		final AuthenticateForm frm = new AuthenticateForm(display());
		frm.actAuthenticateForm.onFormEntry(null);
		assertEquals("USR1", frm.efUsrId.getText());
		type("usr_pswd", "pw");
		assertTrue(frm.actAuthenticateForm.onFormExit(null));
		assertEquals("[doAuthenticate USR1/pw]", calls.toString());

		calls.clear();
		codes.put("doAuthenticate", 523);
		assertFalse(frm.actAuthenticateForm.onFormExit(null));
		assertEquals("[doAuthenticate USR1/pw, prompt errAuthenticate errcod=523]", calls.toString());

		// An expired password can only be changed at login.
		calls.clear();
		codes.put("doAuthenticate", 1014);
		type("usr_pswd", "pw");
		frm.actAuthenticateForm.onFormExit(null);
		assertEquals("[doAuthenticate USR1/pw, prompt errPswdExpired, doLogout, flow LOGIN_FORM]", calls.toString());

		// A failed logout still returns to the login form.
		calls.clear();
		codes.put("doLogout", 2);
		new LogoutForm(display()).actLogoutForm.onFormEntry(null);
		assertEquals("[doLogout, flow LOGIN_FORM]", calls.toString());
	}

	@Test(timeout = 10000)
	public void aboutDescribesTheFormBelowIt() throws Exception
	{
		final About frm = new About(display());
		// As the About command fills it in on the form below: kept.
		type("frm_id", "UNDIR_MENU");
		type("var_nam", "option");
		frm.actAbout.onFormEntry(null);
		assertEquals("USR1 UNDIR_MENU option", frm.efUsrId.getText() + " " + frm.efFrmId.getText() + " " + frm.efVarNam.getText());

		// Run from a menu with values of an earlier About: the form below replaces them.
		type("frm_id", "LOOKUP_FORM");
		frm.actAbout.onFormEntry(null);
		assertEquals("UNDIR_MENU", frm.efFrmId.getText() + frm.efVarNam.getText());
		frm.actAbout.onFormExit(null);
		assertEquals("[flow FORM_VARIABLES]", calls.toString());
	}

}

/*
 * Tests view-model proxies made by ProxyHelperEx for a class marked @AutoNotifyChange. Setters
 * should notify their property while @Transient ones should not. Command and global-command
 * methods should run and notify once each. A target exception should arrive wrapped in
 * UiException. The changes helper reads the notifications recorded by BindUtils, checks each
 * targets the original vm, and joins the property names with trailing spaces.
 */
package org.zkoss.zkmax.bind.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AutoNotifyChange;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.GlobalCommand;
import org.zkoss.bind.annotation.Transient;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zkmax.Host;
import org.zkoss.zkmax.bind.impl.AnnotateBinderEx;
import org.zkoss.zkmax.zul.Fragment;

public class ProxyHelperExTest {
	@AutoNotifyChange
	public static class Vm {
		private String _name;

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}

		@Transient
		public void setSecret(String secret) {
			_name = secret;
		}

		@Command
		public void shout() {
			setName("A");
		}

		@GlobalCommand
		public void whisper() {
			setName("a");
		}

		/**
		 * Throws so the test can check that the proxy wraps the failure in a UiException whose
		 * cause is this exception.
		 */
		public void fail() {
			throw new IllegalStateException("no");
		}
	}

	@Test
	public void testRecoverOfFragmentSetsAndNotifies() throws Exception {
		final Fragment fragment = new Fragment();
		// Binds the fragment's name property to vm.name, so a recover packet carrying a name
		// reaches the view model.
		fragment.addAnnotation("name", "bind", Collections.singletonMap("value", new String[] {"vm.name"}));
		final Vm vm = new Vm();
		new AnnotateBinderEx(null, null).init(fragment, vm);
		BindUtils.getNotifyChanges().clear();
		// The recovered JSON sets name to "x", giving exactly one "name " notification.
		new Host().attach(fragment).update(fragment, "onRecover", "data", "{\"name\":\"x\"}");
		assertEquals("x", vm.getName());
		assertEquals("name ", changes(vm));
	}

	@Test
	public void testTransientCommandsOtherMethodsAndErrors() {
		final Vm vm = new Vm();
		final Vm proxy = ProxyHelperEx.createViewModelProxy(vm);
		BindUtils.getNotifyChanges().clear();
		proxy.setSecret("s");
		assertEquals("s", proxy.getName());
		assertEquals("", changes(vm));
		proxy.shout();
		assertEquals("A", vm.getName());
		proxy.whisper();
		assertEquals("a", vm.getName());
		// shout and whisper each add one "name" notification, and the transient setter added none,
		// giving "name name ".
		assertEquals("name name ", changes(vm));
		try {
			proxy.fail();
			fail();
		} catch (UiException ex) {
			assertTrue(ex.getCause() instanceof IllegalStateException);
		}
	}

	/** Returns the properties notified, each on the view model. */
	private static String changes(Vm vm) {
		final StringBuilder sb = new StringBuilder();
		for (Object[] change : BindUtils.getNotifyChanges()) {
			assertSame(vm, change[0]);
			sb.append(change[1]).append(' ');
		}
		return sb.toString();
	}
}

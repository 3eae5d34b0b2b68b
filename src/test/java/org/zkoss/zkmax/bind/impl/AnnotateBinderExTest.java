/*
 * Tests the extended annotate binder. A command fired from a fragment's content should reach the
 * view model and report exactly one property change. The binder's lookup cache, allocator and
 * view-model proxying should behave as asserted. Each test builds a binder with null queue
 * arguments, calls init with a root component and a view model, then calls initAnnotatedBindings
 * before driving it.
 */
package org.zkoss.zkmax.bind.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.impl.AllocUtil;
import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkmax.Host;
import org.zkoss.zkmax.example.Main.ViewModel;
import org.zkoss.zkmax.zul.Fragment;

public class AnnotateBinderExTest {
	/**
	 * System property that, set to "true", makes the binder proxy even a plain object. The second
	 * test sets it and clears it in finally so later tests see the default.
	 */
	private static final String ENABLED = "org.zkoss.bind.viewModel.autoNotifyChange.enabled";

	@Test
	public void testCommandOfFragmentNotifiesChange() throws Exception {
		final Fragment fragment = new Fragment();
		fragment.setContent("<button @click=\"@command('shout')\">Shout</button>");
		final ViewModel vm = new ViewModel();
		final AnnotateBinderEx binder = new AnnotateBinderEx(null, null);
		binder.init(fragment, vm);
		binder.initAnnotatedBindings();
		// Cleared so the assertions below count only the change raised by the click.
		BindUtils.getNotifyChanges().clear();
		// Simulates a client onClick on the fragment carrying the command name shout. The view
		// model should then hold the name "ZK" and notify "name" once.
		new Host().attach(fragment).update(fragment, "onClick", "commandMethod", "shout");
		final List<Object[]> changes = BindUtils.getNotifyChanges();
		assertEquals("ZK", vm.getName());
		assertEquals(1, changes.size());
		assertSame(vm, changes.get(0)[0]);
		assertEquals("name", changes.get(0)[1]);
	}

	@Test
	public void testAllocCacheAndProxyIfEnabled() {
		final AnnotateBinderEx binder = new AnnotateBinderEx(null, null);
		assertTrue(AllocUtil.inst instanceof AllocUtilEx);
		binder.init(new AbstractComponent(), new Object());
		final Map<Component, Boolean> cache = binder.getLookupComponentCache();
		// Repeated calls return the same map until initAnnotatedBindings, after which a different
		// map is expected.
		assertSame(cache, binder.getLookupComponentCache());
		binder.initAnnotatedBindings();
		assertNotSame(cache, binder.getLookupComponentCache());
		final ViewModel vm = new ViewModel();
		final Object plain = new Object();
		final Object proxy = binder.createViewModelProxyIfEnabled(vm);
		assertTrue(proxy instanceof ViewModel && proxy != vm);
		// Without the property, a plain object comes back as is. The ViewModel above instead gets
		// a distinct instance of its own type.
		assertSame(plain, binder.createViewModelProxyIfEnabled(plain));
		System.setProperty(ENABLED, "true");
		try {
			assertNotSame(plain, binder.createViewModelProxyIfEnabled(plain));
		} finally {
			System.clearProperty(ENABLED);
		}
	}
}

/*
 * Extends the annotation binder with a component lookup cache and optional view-model proxying.
 * The cache is created lazily on first request and lives only while initAnnotatedBindings runs.
 */
package org.zkoss.zkmax.bind.impl;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.bind.AnnotateBinder;
import org.zkoss.bind.annotation.AutoNotifyChange;
import org.zkoss.bind.impl.AllocUtil;
import org.zkoss.lang.Library;
import org.zkoss.zk.ui.Component;
import org.zkoss.zkmax.bind.proxy.ProxyHelperEx;

public class AnnotateBinderEx extends AnnotateBinder {

	private static final long serialVersionUID = 4493950745207416594L;

	public AnnotateBinderEx(String qname, String qscope) {
		super(qname,qscope);
	}
	static { //install a customized alloc
		// Runs once when the class loads and replaces the shared static allocator, so it affects
		// every user of AllocUtil, not only this binder.
		AllocUtil.inst = new AllocUtilEx();
	}
	
	@Override
	public void initAnnotatedBindings() {
		// optimize lookup annotated component
		try { 
			super.initAnnotatedBindings();
		} finally {
			// In a finally block, so the cache is dropped even if binding setup throws.
			clearLookupComponentCache();
		}
	}
	
	private transient Map<Component, Boolean> _lookupCmpCache;
	public Map<Component, Boolean> getLookupComponentCache() {
		initLookupComponentCache();
		return _lookupCmpCache;
	}
	private void initLookupComponentCache() {
		if (_lookupCmpCache == null) {
			_lookupCmpCache = new HashMap<Component, Boolean>(32); //non-synchronized cache
		}
	}
	private void clearLookupComponentCache() {
		if (_lookupCmpCache != null) {
			_lookupCmpCache = null;
		}
	}
	
	public Object createViewModelProxyIfEnabled(Object vm) {
		String enabled = Library.getProperty("org.zkoss.bind.viewModel.autoNotifyChange.enabled", "false");
		// Boolean.valueOf ignores case, so "TRUE" enables proxying for every view model; any other
		// value, such as "yes", leaves only the class annotation check.
		if (Boolean.valueOf(enabled) || vm.getClass().getAnnotation(AutoNotifyChange.class) != null) {
			return ProxyHelperEx.createViewModelProxy(vm);
		}
		return vm;
	}
}

package org.zkoss.zkmax.bind.proxy;

import javassist.util.proxy.ProxyFactory;

import org.zkoss.zk.ui.UiException;

/**
 * Creates the proxies of view models.
 */
public class ProxyHelperEx {

	/**
	 * Creates a proxy of the view model: an instance of a subclass of the view model's class
	 * whose method calls are handled by a {@link ViewModelProxyHandler} of the view model.
	 * The view model's class needs a no-argument constructor.
	 * @param vm the view model to be proxied.
	 * @param <T> {@code <T>} the type of the view model.
	 * @return the proxy of the view model.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createViewModelProxy(T vm) {
		ProxyFactory factory = new ProxyFactory();
		factory.setSuperclass(vm.getClass());
		// Only methods that pass the filter reach the handler.
		factory.setFilter(ViewModelProxyHandler.VIEWMODEL_METHOD_FILTER);
		try {
			// The superclass is built with its no-argument constructor. Any failure, such as a
			// missing constructor, comes out as a UiException.
			return (T) factory.create(new Class[0], new Object[0], new ViewModelProxyHandler<T>(vm));
		} catch (Exception e) {
			throw UiException.Aide.wrap(e);
		}
	}
}

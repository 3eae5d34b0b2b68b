package org.zkoss.zkmax.bind.proxy;

import java.io.Serializable;
import java.lang.reflect.Method;

import javassist.util.proxy.MethodFilter;
import javassist.util.proxy.MethodHandler;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.GlobalCommand;
import org.zkoss.bind.annotation.Transient;
import org.zkoss.bind.proxy.ProxyHelper;
import org.zkoss.zk.ui.UiException;

/**
 * A delegate class which acts as a handler for proxied view models.
 * @param <T> {@code <T>} the type of the delegated view model.
 */
public class ViewModelProxyHandler<T> implements MethodHandler, Serializable
{
	/**
	 * Accepting every method routes all calls on the proxy through invoke, so the branches there
	 * decide how each one is handled.
	 */
	protected static MethodFilter VIEWMODEL_METHOD_FILTER = new MethodFilter(){
		@Override
		public boolean isHandled(Method m) {
			return true;
		}};

    /** The delegated view model instance. */
	protected T _origin;

    /**
     * Constructs a delegate for a view model instance.
     * @param origin The backing view model instance to be delegated by the proxy instance.
     */
	public ViewModelProxyHandler(T origin){
		_origin = origin;
	}

    /**
     * Intercepts methods invocations on the proxied view model instance.
     * <p/>
     * An <code>@Command</code> or <code>@GlobalCommand</code> annotated {@param method} will be delegated to the
     * {@param proceed} method on the proxy instance itself.
     * <p/>
     * All other methods will be delegated directly to the {@code _origin} view model instance;
     * for setters a change notification of the corresponding property is posted afterwards.
     * <p/>
     * For <code>@Transient</code> annotated methods, the call is delegated to the {@code _origin}
     * view model instance without posting any change notification.
     *
     * @param self The proxy instance.
     * @param method The implementation of the proxied method.
     * @param proceed The method to call first.
     * @param args The arguments of the method call.
     * @return Depending on the condition which method will be delegated and which value returned:
     * <dl>
     *     <dd><b>Regular methods:</b></dd>
     *     <dt>the return value of the delegate method call.</dt>
     *     <dd><b>&#064;Transient methods:</b></dd>
     *     <dt>the return value of the used delegate method call.</dt>
     *     <dd><b>&#064;Command &#064;GlobalCommand methods:</b></dd>
     *     <dt>null.</dt>
     * </dl>
     * @throws Exception If anything goes wrong.
     */
	public Object invoke(Object self, Method method, Method proceed, Object[] args) throws Exception 
	{
		Object result = null;
		try {
			String mname = method.getName();
			// Checked first, so a @Transient setter never posts a notification, even though its
			// name starts with "set".
			if(method.isAnnotationPresent(Transient.class)){
		        result = method.invoke(_origin, args);
			} else if(mname.equals("getOriginClass")){ 
				// Returns the class the proxy class extends, not the generated proxy class.
				result = self.getClass().getSuperclass();
			} else if(mname.equals("getOriginObject")){ 
				result = _origin;
			} else {
				if(method.isAnnotationPresent(Command.class)||method.isAnnotationPresent(GlobalCommand.class)){
					// Runs the command body on the proxy itself, so setters it calls on this pass
					// through the handler again and post notifications. The command's return value
					// is dropped and null is returned.
					proceed.invoke(self, args);
				}else{
					result = method.invoke(_origin, args);		
					// Any method whose name starts with "set" counts, whatever its arguments. The
					// notification names _origin and is posted only after the call returns.
					if (mname.startsWith("set")) {
						BindUtils.postNotifyChange(null, null, _origin, ProxyHelper.toAttrName(method));
					}
				}
			}
		} catch (Exception e) {
			// Every exception, including InvocationTargetException from the reflective calls, is
			// rethrown as a UiException.
			throw UiException.Aide.wrap(e);
		}
		return result;
	}
	
}

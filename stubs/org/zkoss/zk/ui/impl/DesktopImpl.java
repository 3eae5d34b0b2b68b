/* Stand-in for ZK's DesktopImpl: only the members this project calls. */
package org.zkoss.zk.ui.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.device.Device;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.Scheduler;
import org.zkoss.zk.ui.sys.ServerPush;
import org.zkoss.zk.ui.sys.Storage;
import org.zkoss.zk.ui.sys.WebAppCtrl;
import org.zkoss.zk.ui.util.ExecutionInit;

/** A desktop of a session; it is also the scheduler of its server-push tasks. */
public class DesktopImpl implements Desktop, DesktopCtrl, Scheduler<Event> {
	private static final AtomicInteger _nextId = new AtomicInteger();

	private final String _id = "z_dt" + _nextId.incrementAndGet();
	private final Session _sess;
	private final Device _device = new Device();
	private final Map<String, Object> _attrs = Collections.synchronizedMap(new HashMap<String, Object>());
	private final Map<String, Object> _items = Collections.synchronizedMap(new HashMap<String, Object>());
	private final List<Object> _listeners = new CopyOnWriteArrayList<Object>();
	private final List<Component> _roots = new CopyOnWriteArrayList<Component>();
	private final List<Object[]> _scheduled = Collections.synchronizedList(new ArrayList<Object[]>());
	private List<AuResponse> _piggy;
	private volatile ServerPush _spush;
	private volatile Execution _exec;

	/** Creates a desktop and adds it to the desktop cache of the session. */
	public DesktopImpl(Session sess) {
		_sess = sess;
		((WebAppCtrl) sess.getWebApp()).getDesktopCache(sess).addDesktop(this);
	}

	public String getId() {
		return _id;
	}

	public WebApp getWebApp() {
		return _sess.getWebApp();
	}

	public Session getSession() {
		return _sess;
	}

	public Execution getExecution() {
		return _exec;
	}

	public void setExecution(Execution exec) {
		_exec = exec;
		if (exec != null)
			for (Object l : _listeners)
				if (l instanceof ExecutionInit)
					try {
						((ExecutionInit) l).init(exec, null);
					} catch (Exception ex) {
						throw UiException.Aide.wrap(ex);
					}
	}

	public Device getDevice() {
		return _device;
	}

	public Storage getStorage() {
		return new Storage() {
			@SuppressWarnings("unchecked")
			public <T> T getItem(String key) {
				return (T) _items.get(key);
			}

			public <T> void setItem(String key, T value) {
				_items.put(key, value);
			}
		};
	}

	public Object getAttribute(String name) {
		return _attrs.get(name);
	}

	public Object setAttribute(String name, Object value) {
		return _attrs.put(name, value);
	}

	public boolean addListener(Object listener) {
		return _listeners.add(listener);
	}

	public boolean removeListener(Object listener) {
		return _listeners.remove(listener);
	}

	/**
	 * Always true in this stub, unlike ZK, where a desktop is no longer alive once it has been
	 * destroyed.
	 */
	public boolean isAlive() {
		return true;
	}

	public void addComponent(Component comp) {
		_roots.add(comp);
	}

	public Component getComponentByUuidIfAny(String uuid) {
		return find(_roots, uuid);
	}

	private static Component find(List<Component> comps, String uuid) {
		for (Component c : comps) {
			final Component found = uuid.equals(c.getUuid()) ? c : find(c.getChildren(), uuid);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Makes one of the device's server-push class and starts it, or stops the current one. */
	public boolean enableServerPush(boolean enable) {
		if (enable == (_spush != null))
			return false;
		try {
			return enableServerPush(enable ? (ServerPush) _device.getServerPushClass().newInstance() : null);
		} catch (ReflectiveOperationException ex) {
			throw UiException.Aide.wrap(ex);
		}
	}

	public boolean enableServerPush(ServerPush serverPush) {
		final ServerPush old = _spush;
		_spush = serverPush;
		if (old != null)
			old.stop();
		if (serverPush != null)
			serverPush.start(this);
		return true;
	}

	public ServerPush getServerPush() {
		return _spush;
	}

	public void schedule(EventListener<Event> listener, Event event) {
		_scheduled.add(new Object[] {listener, event});
	}

	public boolean scheduledServerPush() {
		return !_scheduled.isEmpty();
	}

	@SuppressWarnings("unchecked")
	public void onPiggyback() {
		while (!_scheduled.isEmpty()) {
			final Object[] task = _scheduled.remove(0);
			try {
				((EventListener<Event>) task[0]).onEvent((Event) task[1]);
			} catch (Exception ex) {
				throw UiException.Aide.wrap(ex);
			}
		}
		if (_spush != null)
			_spush.onPiggyback();
	}

	public synchronized List<AuResponse> piggyResponse(Collection<AuResponse> response, boolean reset) {
		if (response != null) {
			if (_piggy == null)
				_piggy = new ArrayList<AuResponse>();
			_piggy.addAll(response);
		}
		final List<AuResponse> l = _piggy;
		if (reset)
			_piggy = null;
		return l;
	}
}

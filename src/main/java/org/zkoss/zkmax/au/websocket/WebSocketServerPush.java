package org.zkoss.zkmax.au.websocket;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.DesktopUnavailableException;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.Scheduler;
import org.zkoss.zk.ui.sys.ServerPush;
import org.zkoss.zk.ui.sys.WebAppCtrl;
import org.zkoss.zkex.ui.comet.CometServerPush;

/**
 * The default implementation of {@link ServerPush} for performing server push
 * for the WebSocket version of ZK Server Push.
 */
public class WebSocketServerPush implements ServerPush {
	private static final Logger log = LoggerFactory.getLogger(WebSocketServerPush.class);

	/**
	 * Marks a waiter that already gave up by timeout or dead desktop, so setReady and wakePending
	 * skip it instead of notifying it.
	 */
	private static final int GIVEUP = -99;

	private Desktop _desktop;
	private ThreadInfo _active;
	private final List<ThreadInfo> _pending = new LinkedList<ThreadInfo>();
	private WebSocketEndPoint _webSocketEndpoint;
	private RequestWrapper _request;
	// whether the previous connection is ready to serve
	private boolean _ready;

	/**
	 * Sets whether the current connection is ready to serve {@link #activate}.
	 * 
	 * <p>
	 * It is invoked when calling {@link #setWebSocketConnectionInfos} to
	 * reconnect the WebSocket services in the client.
	 * 
	 * @param ready
	 *            if {@code true}, the first pending {@link #activate} is
	 *            allowed to proceed; if {@code false}, pending
	 *            {@link #activate} calls keep waiting.
	 */
	public void setReady(boolean ready) {
		_ready = ready;
		if (_ready) {
			// Hands the single ready slot to the first waiter still waiting. Clearing _ready means
			// only one thread is released per connection event.
			synchronized (_pending) {
				while (!_pending.isEmpty()) {
					final ThreadInfo info = _pending.remove(0);
					synchronized (info) {
						if (info._nActive == GIVEUP)
							continue;
						_ready = false;
						// Setting the count to 1 ends that waiter's wait, which loops while the
						// count is 0. The execution is attached later by activate.
						info.setActive(null);
						info.notify();
					}
					break;
				}
			}
		}
	}

	/**
	 * A method to set the WebSocket's endpoint and request for ServerPush to
	 * get and connect.
	 * 
	 * @param webSocketEndpoint
	 *            a WebSocket endpoint, or null if connection is closed
	 * @param request
	 *            the handshake request. It is wrapped in a new copy.
	 */
	protected void setWebSocketConnectionInfos(WebSocketEndPoint webSocketEndpoint, HttpServletRequest request) {
		_webSocketEndpoint = webSocketEndpoint;
		// A null endpoint only drops the request and leaves _ready unchanged, so queued
		// activations keep waiting for the next connection.
		if (webSocketEndpoint == null) { // connection error happened
			_request = null;
			return;
		}
		_request = new RequestWrapper(request);
		setReady(true);
		// Pushes an echo right away when work was already scheduled before this connection
		// existed.
		if (((DesktopCtrl) _desktop).scheduledServerPush()) {
			try {
				_webSocketEndpoint.sendText(Attributes.WS_ECHO);
			} catch (IOException e) {
				log.warn("Message not sent: ", e);
			}
		}
	}

	public boolean isActive() {
		return _active != null && _active._nActive > 0;
	}

	public void start(Desktop desktop) {
		//ZKEX only supports websocket for ie >= 10 .
		Double ieVersion = desktop.getExecution().getBrowser("ie");
		// Returns without setting _desktop, so this instance stays unstarted and stop only logs a
		// warning.
		if(ieVersion != null && ieVersion < 10){
			desktop.enableServerPush(false);
			((DesktopCtrl)desktop).enableServerPush(new CometServerPush());
			return;
		}
		
		_desktop = desktop;

		final WebSocketEndPoint wsep = (WebSocketEndPoint) desktop.getStorage()
				.getItem(Attributes.WS_EP);
		if (wsep != null) {
			// Reuses the endpoint kept in desktop storage, but only if this instance has none yet.
			if (_webSocketEndpoint == null) { // continue from previous
				setWebSocketConnectionInfos(wsep, (HttpServletRequest) desktop
						.getAttribute(Attributes.WS_HANDSHAKE_REQUEST));
			}
			wsep.setWebSocketServerPush(this);
		}
	}

	public void stop() {
		if (_desktop == null) {
			log.warn("Ignored: Sever-push not started");
			return;
		}
		wakePending();
	}

	public void resume() {
		if (_desktop == null)
			throw new IllegalStateException(
					"ServerPush cannot be resumed without desktop, or has been stopped!call #start(desktop)} instead");
	}

	public <T extends Event> void schedule(EventListener<T> listener, T event, Scheduler<T> scheduler) {
		scheduler.schedule(listener, event);
		if (_webSocketEndpoint != null) {
			try {
				_webSocketEndpoint.sendText(Attributes.WS_ECHO);
			} catch (IOException e) {
				log.warn("Message not sent: ", e);
			}
		}
	}

	// ServerPush
	public boolean activate(long timeout) throws InterruptedException, DesktopUnavailableException {
		final Thread curr = Thread.currentThread();
		// The same thread activating again only bumps the nesting count. Every activate needs a
		// matching deactivate.
		if (_active == null || !_active._thread.equals(curr)) {
			final ThreadInfo info = new ThreadInfo(curr);
			synchronized (_pending) {
				if (_desktop != null) { // skip pending if desktop is stopped
					// Takes the slot directly only with a live endpoint, an empty queue and a
					// ready connection. Otherwise it queues to keep FIFO order. With no desktop,
					// nothing is queued.
					if (_webSocketEndpoint == null || !_pending.isEmpty() || !_ready) {
						_pending.add(info);
					} else { // _webSocketEndpoint != null && _pending.isEmpty() && _ready
						_ready = false;
						info.setActive(null);
					}
				}
			}

			if (!checkConnectionReady(info, timeout))
				return false; // timeout or desktop is stopped

			// The desktop may have been stopped while this thread waited.
			if (_desktop == null)
				throw new DesktopUnavailableException("Stopped");

			// The wrapper is reused across activations, so attributes from the previous execution
			// are dropped first.
			_request.removeAllAttributes();
			final Execution exec = new ExecutionImpl(null, _request, null, _desktop, null);
			info.setActive(exec);

			org.zkoss.zkex.rt.Runtime.init(_desktop);

			_active = info;
			((WebAppCtrl) _desktop.getWebApp()).getUiEngine().beginUpdate(_active._exec);
		} else {
			++_active._nActive;
			if (log.isDebugEnabled())
				log.debug("Re-activate");
		}
		return true;
	}

	public boolean deactivate(boolean stop) {
		boolean stopped = false;

		if (_active != null && Thread.currentThread().equals(_active._thread)) {
			// Only the owning thread's last deactivate ends the UI update and releases _active.
			if (--_active._nActive <= 0) {
				final Execution exec = _active._exec;
				_active._exec = null;
				_active._nActive = 0;
				_active = null;
				if (exec != null) {
					try {
						((WebAppCtrl) _desktop.getWebApp()).getUiEngine().endUpdate(exec);
					} catch (Throwable ex) {
						log.warn("Ignored error", ex);
					}
				}
				if (_webSocketEndpoint == null) {
					log.warn("Websocket connection is closed");
				} else {
					try {
						_webSocketEndpoint.sendText(Attributes.WS_ECHO);
					} catch (IOException e) {
						log.warn("Message not sent: ", e);
					}
				}

				if (stop) {
					// Cleared before waking, so woken waiters see a dead desktop and throw rather
					// than proceed.
					_desktop = null;
					wakePending();
					stopped = true;
				}
			}
		}

		return stopped;
	}

	public void onPiggyback() {
	}

	protected void wakePending() {
		synchronized (_pending) {
			for (ThreadInfo info : _pending) {
				synchronized (info) {
					if (info._nActive == GIVEUP)
						continue;
					info.notify();
				}
			}
			_pending.clear();
		}
	}

	private static class ThreadInfo {
		private Thread _thread; // The thread of owning this ThreadInfo.
		private int _nActive; // If _nActive>0, Thread is activated
		private Execution _exec;

		private ThreadInfo(Thread thread) {
			_thread = thread;
		}

		private void setActive(Execution exec) {
			_nActive = 1;
			_exec = exec;
		}

		@Override
		public String toString() {
			return "[" + _thread + ',' + _nActive + ']';
		}
	}

	// Waits until the given thread may be activated (or a connection exists);
	// return true if it may proceed;
	// otherwise, return false e.g. on timeout.
	private boolean checkConnectionReady(ThreadInfo info, long timeout) throws InterruptedException {
		boolean connection = false; // whether to wait for a connection
		if (_webSocketEndpoint == null)
			connection = true;

		do {
			boolean loop = false;
			boolean bTimeout = false, bDead = false, interrupted = false;
			try {
				synchronized (info) {
					// With no endpoint at entry, this waits for any connection rather than for
					// this thread's turn.
					if (connection ? _webSocketEndpoint == null : info._nActive == 0)
						info.wait(timeout <= 0 ? 10 * 60 * 1000L : timeout);

					if (connection ? _webSocketEndpoint == null : info._nActive == 0) {
						bTimeout = timeout > 0;
						bDead = _desktop == null ? true : !_desktop.isAlive();
						if (!bTimeout && !bDead) {
							if (log.isDebugEnabled())
								log.debug("Executions.activate() took more than 10 minutes");
							loop = true;
						} else {
							info._nActive = GIVEUP; // Don't wake it up
							if (bDead)
								throw new DesktopUnavailableException("Stopped");
							return false;
						}
					}
				}
			} catch (InterruptedException e) {
				interrupted = true;
				throw e;
			} finally {
				if (bTimeout || bDead || interrupted)
					synchronized (_pending) {
						// A waiter that gives up leaves the queue so it cannot hold back later
						// threads.
						_pending.remove(info);
					}
			}

			if (!loop)
				break; //done
		} while (true);

		return true;
	}
}

package org.zkoss.zkmax.ui.comet;

import org.zkoss.zk.ui.DesktopUnavailableException;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.Scheduler;

/**
 * The server push of a desktop that {@link CometAsyncServlet} serves:
 * it holds one comet request of the client until the desktop has work, then completes it.
 */
public class CometServerPush extends org.zkoss.zkex.ui.comet.CometServerPush {
	private AsyncInfo _info; //the held comet request
	private boolean _busy;
	private int _nActivating; //threads in activate

	/**
	 * Returns whether a comet request is already held; if not, marks one held.
	 */
	public synchronized boolean setBusy() {
		// There is at most one held comet request. true means one is held already, and nothing
		// changes.
		if (_busy)
			return true;
		_busy = true;
		return false;
	}

	/**
	 * Holds the comet request until the desktop has work (a task scheduled, or a thread
	 * waiting in {@link #activate}), then completes it.
	 */
	public void processRequest(Execution exec, AsyncInfo info) {
		final boolean work;
		synchronized (this) {
			// The request is stored before checking for work, so a schedule or activate that comes
			// after this completes it.
			_info = info;
			work = _nActivating > 0;
		}
		// When work is already there, the request completes at once instead of waiting.
		if (work || ((DesktopCtrl) exec.getDesktop()).scheduledServerPush())
			completeRequest();
	}

	/** Completes the held comet request, if any, and frees the slot. */
	private void completeRequest() {
		final AsyncInfo info;
		synchronized (this) {
			// The request is taken and cleared under the lock, so only one caller completes it.
			// complete() runs outside the lock.
			info = _info;
			_info = null;
			_busy = false;
		}
		if (info != null)
			info.complete();
	}

	@Override
	public <T extends Event> void schedule(EventListener<T> listener, T event, Scheduler<T> scheduler) {
		super.schedule(listener, event, scheduler);
		// The held request is released so the client comes back for the scheduled task.
		completeRequest();
	}

	@Override
	public boolean activate(long timeout) throws InterruptedException, DesktopUnavailableException {
		synchronized (this) {
			// The count rises before completeRequest, so a comet request arriving while this waits
			// completes at once.
			++_nActivating;
		}
		try {
			completeRequest();
			return super.activate(timeout);
		} finally {
			synchronized (this) {
				// The count always drops, also on timeout or interrupt.
				--_nActivating;
			}
		}
	}
}

/* Stand-in for ZK PE's CometServerPush: only the members this project calls. */
package org.zkoss.zkex.ui.comet;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.DesktopUnavailableException;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.sys.Scheduler;
import org.zkoss.zk.ui.sys.ServerPush;
import org.zkoss.zk.ui.sys.WebAppCtrl;

/** A plain server push: activate makes an execution of the calling thread current until deactivate. */
public class CometServerPush implements ServerPush {
	protected volatile Desktop _desktop;
	private Execution _active;

	public void start(Desktop desktop) {
		_desktop = desktop;
	}

	public void stop() {
		_desktop = null;
	}

	public void resume() {
	}

	public boolean isActive() {
		return _active != null;
	}

	public boolean activate(long timeout) throws InterruptedException, DesktopUnavailableException {
		final Desktop desktop = _desktop;
		if (desktop == null)
			throw new DesktopUnavailableException("Stopped");
		// Never waits and ignores timeout; ZK's waits up to it and returns false when it expires.
		_active = new ExecutionImpl(null, null, null, desktop, null);
		((WebAppCtrl) desktop.getWebApp()).getUiEngine().beginUpdate(_active);
		return true;
	}

	public boolean deactivate(boolean stop) {
		if (_active != null) {
			((WebAppCtrl) _active.getDesktop().getWebApp()).getUiEngine().endUpdate(_active);
			_active = null;
		}
		if (stop)
			stop();
		return stop;
	}

	public void onPiggyback() {
	}

	public <T extends Event> void schedule(EventListener<T> listener, T event, Scheduler<T> scheduler) {
		scheduler.schedule(listener, event);
	}

	/** A held comet request. */
	public interface AsyncInfo {
		void complete();
	}
}

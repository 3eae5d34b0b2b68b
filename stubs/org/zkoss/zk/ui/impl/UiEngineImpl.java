/* Stand-in for ZK's UiEngineImpl: only the members this project calls. */
package org.zkoss.zk.ui.impl;

import java.io.IOException;
import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.au.AuWriter;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zk.ui.sys.SessionsCtrl;
import org.zkoss.zk.ui.sys.UiEngine;

/** Runs updates: services the requests, then writes the smart updates and responses. */
public class UiEngineImpl implements UiEngine {
	public void beginUpdate(Execution exec) {
		ExecutionsCtrl.setCurrent(exec);
		SessionsCtrl.setCurrent(exec.getDesktop().getSession());
		((DesktopCtrl) exec.getDesktop()).setExecution(exec);
	}

	public void endUpdate(Execution exec) {
		((DesktopCtrl) exec.getDesktop()).setExecution(null);
		ExecutionsCtrl.setCurrent(null);
		SessionsCtrl.setCurrent(null);
	}

	public void execUpdate(Execution exec, List<AuRequest> requests, AuWriter out) throws IOException {
		beginUpdate(exec);
		try {
			for (AuRequest request : requests) {
				final Component comp = request.getComponent();
				if (comp != null) //else for the desktop
					comp.service(request, false);
			}
			final DesktopCtrl desktopCtrl = (DesktopCtrl) exec.getDesktop();
			desktopCtrl.onPiggyback();
			final List<AuResponse> piggy = desktopCtrl.piggyResponse(null, true);
			if (piggy != null)
				out.write(piggy);
			out.write(((ExecutionImpl) exec).getResponses());
		} finally {
			endUpdate(exec);
		}
	}

	public void addSmartUpdate(Component comp, String attr, Object value, boolean append) {
		// append is ignored, so every call sends its own setAttr; ZK keeps only the last value per
		// attribute unless append is true.
		addResponse(comp, new AuResponse("setAttr", new Object[] {comp.getUuid(), attr, value}));
	}

	public void addInvalidate(Component comp) {
		addResponse(comp, new AuResponse("outer", comp.getUuid()));
	}

	/** Records the response for the current update of the component's desktop, if any. */
	private static void addResponse(Component comp, AuResponse response) {
		final Execution exec = Executions.getCurrent();
		if (exec instanceof ExecutionImpl && exec.getDesktop() == comp.getDesktop())
			((ExecutionImpl) exec).addAuResponse(response);
	}
}

/* Stand-in for ZK's Clients: only the members this project calls. */
package org.zkoss.zk.ui.util;

import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.http.ExecutionImpl;

public class Clients {
	/** Adds the response to the current execution's. */
	public static void response(AuResponse response) {
		((ExecutionImpl) Executions.getCurrent()).addAuResponse(response);
	}
}

/* Stand-in for ZK's AuAlert: only the members this project calls. */
package org.zkoss.zk.au.out;

import org.zkoss.zk.au.AuResponse;

public class AuAlert extends AuResponse {
	public AuAlert(String msg, boolean error) {
		super("alert", new Object[] {msg, error});
	}
}

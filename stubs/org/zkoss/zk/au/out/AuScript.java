/* Stand-in for ZK's AuScript: only the members this project calls. */
package org.zkoss.zk.au.out;

import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Component;

public class AuScript extends AuResponse {
	public AuScript(Component comp, String script) {
		super("script", script);
	}
}

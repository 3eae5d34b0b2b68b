/* Stand-in for ZK's UiEngine: only the members this project calls. */
package org.zkoss.zk.ui.sys;

import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.AuWriter;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;

public interface UiEngine {
	void beginUpdate(Execution exec);
	void endUpdate(Execution exec);
	void execUpdate(Execution exec, List<AuRequest> requests, AuWriter out) throws java.io.IOException;
	void addSmartUpdate(Component comp, String attr, Object value, boolean append);
	void addInvalidate(Component comp);
}

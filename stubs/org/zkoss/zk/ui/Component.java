/* Stand-in for ZK's Component: only the members this project calls. */
package org.zkoss.zk.ui;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.event.EventListener;

public interface Component {
	String getUuid();
	Component getParent();
	void setParent(Component parent);
	List<Component> getChildren();
	Component getFirstChild();
	Component getNextSibling();
	boolean insertBefore(Component newChild, Component refChild);
	boolean appendChild(Component child);
	Page getPage();
	void setPage(Page page);
	Desktop getDesktop();
	Object getAttribute(String name);
	Object getAttribute(String name, boolean recurse);
	Object setAttribute(String name, Object value);
	boolean addEventListener(String evtnm, EventListener<?> listener);
	boolean removeEventListener(String evtnm, EventListener<?> listener);
	boolean isVisible();
	void invalidate();
	void service(AuRequest request, boolean everError);
	void redraw(Writer out) throws IOException;
}

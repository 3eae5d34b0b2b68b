/* Stand-in for ZK's TrackerNode: only the members this project calls. */
package org.zkoss.bind.sys.tracker;

import java.util.Set;

import org.zkoss.bind.sys.Binding;

public interface TrackerNode {
	void addBinding(Binding binding);

	TrackerNode getDependent(Object script);

	void addDependent(Object script, TrackerNode node);

	/** Returns all the nodes below this one. */
	Set<TrackerNode> getDependents();

	Object getBean();

	void setBean(Object bean);

	Object getFieldScript();
}

/* Stand-in for ZK's ReferenceBinding: only the members this project calls. */
package org.zkoss.bind.sys;

public interface ReferenceBinding extends Binding {
}

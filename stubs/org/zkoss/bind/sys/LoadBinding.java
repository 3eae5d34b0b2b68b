/* Stand-in for ZK's LoadBinding: only the members this project calls. */
package org.zkoss.bind.sys;

public interface LoadBinding extends Binding {
}

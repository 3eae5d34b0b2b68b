/* Stand-in for ZK's MZul: only the members this project calls. */
package org.zkoss.zul.mesg;

/** Message codes: MessageFormat patterns here. */
public interface MZul {
	String DATE_REQUIRED = "{0} is not a time in the format {1}";
}

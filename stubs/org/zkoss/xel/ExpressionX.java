/* Stand-in for ZK's ExpressionX: only the members this project calls. */
package org.zkoss.xel;

/** A parsed expression. */
public interface ExpressionX {
	String getExpressionString();
}

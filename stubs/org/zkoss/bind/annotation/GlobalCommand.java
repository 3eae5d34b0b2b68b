/* Stand-in for ZK's GlobalCommand: only the members this project calls. */
package org.zkoss.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GlobalCommand {
	/** The command names; none means the method's name. */
	String[] value() default {};
}

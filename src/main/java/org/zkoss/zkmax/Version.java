/*
 * Holds this module's version string as a constant.
 */
package org.zkoss.zkmax;

/**
 * Version information
 */
public class Version {

    public static final String UID = "8.5.1.2";
}

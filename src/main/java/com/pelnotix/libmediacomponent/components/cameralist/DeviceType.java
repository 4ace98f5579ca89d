/*
 * Defines two int constants, TYPE_LOCAL as 0 and TYPE_REMOTE as 1.
 */
package com.pelnotix.libmediacomponent.components.cameralist;

public class DeviceType {
    public static final int TYPE_LOCAL=0;
    public static final int TYPE_REMOTE=1;
}

package com.pelnotix.libmediacomponent.components.cameralist;

/**
 * One camera of the camera list.
 */
public class DeviceItem {
}

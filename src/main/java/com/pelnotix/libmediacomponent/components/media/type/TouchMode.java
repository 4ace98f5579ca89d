/*
 * Lists four touch gesture states: moving, dragging, zooming, or none.
 */
package com.pelnotix.libmediacomponent.components.media.type;

public enum TouchMode {
    MOVE,
    DRAG,
    NONE,
    ZOOM
}

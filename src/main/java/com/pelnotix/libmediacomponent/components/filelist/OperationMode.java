/*
 * File list modes: browsing, or editing with selection checkboxes shown.
 */
package com.pelnotix.libmediacomponent.components.filelist;

public enum OperationMode {
    MODE_BROWSE,
    MODE_EDIT
}

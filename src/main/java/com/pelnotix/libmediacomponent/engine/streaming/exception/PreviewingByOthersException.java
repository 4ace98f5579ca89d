/*
 * Checked exception with an optional message and a fixed serialVersionUID for its serialized form.
 */
package com.pelnotix.libmediacomponent.engine.streaming.exception;

public class PreviewingByOthersException extends Exception {
    private static final long serialVersionUID = 1L;

    public PreviewingByOthersException() {
        super();
    }

    public PreviewingByOthersException(String msg) {
        super(msg);
    }
}

/*
 * Single no-argument callback that implementers run when notified of completion.
 */
package com.pelnotix.libmediacomponent.components.media.audio;

public interface OnPrepareCompletedListener {
    void onComplete();
}

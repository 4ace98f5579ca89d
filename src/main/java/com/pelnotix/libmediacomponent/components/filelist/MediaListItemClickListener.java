/*
 * Callbacks for per-row download and delete actions on a file item.
 */
package com.pelnotix.libmediacomponent.components.filelist;

public interface MediaListItemClickListener {

    public void download(FileItemInfo fileInfo, int position);
    public void delete(FileItemInfo fileInfo, int position);
}

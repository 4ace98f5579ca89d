/*
 * Callback that receives the selected file items together in one list.
 */
package com.pelnotix.libmediacomponent.components.filelist;

import java.util.List;

public interface MultipleSelectionListener {
    public void onItemsSelected(List<FileItemInfo> itemList);
}

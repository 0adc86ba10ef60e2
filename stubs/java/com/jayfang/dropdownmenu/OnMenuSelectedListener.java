// Stand-in for the library com.jayfang.dropdownmenu (OnMenuSelectedListener), written for this
// project from its callers.
package com.jayfang.dropdownmenu;

import android.view.View;

/**
 * Told when the user picks a row in the list of one DropDownMenu column.
 */
public interface OnMenuSelectedListener {

    /**
     * @param listview    the list the row was picked from
     * @param RowIndex    index of the row in the column's items
     * @param ColumnIndex index of the column (title) whose list was open
     */
    void onSelected(View listview, int RowIndex, int ColumnIndex);
}

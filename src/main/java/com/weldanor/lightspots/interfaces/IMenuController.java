/*
 * Menu contract: fill the items from a TypedArray with one preselected, and react to a selection
 * by index.
 */
package com.weldanor.lightspots.interfaces;

import android.content.res.TypedArray;

public interface IMenuController {

    void setMenuItems(TypedArray items, int selectedIndex);

    void onItemSelected(int index);
}

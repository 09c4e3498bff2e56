/*
 * Callback for a selected item, receiving its type and the selected value as strings.
 */
package com.rendatec.imobs.core.ui.ctrl;

interface ItemClickListner {
       void onItemClick(String type, String selectedValue);
}

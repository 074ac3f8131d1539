/*
 * Remove and delete callbacks that carry a list position and a number.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

public interface DataChangedModifyListener {
    void onRemove(int position, int number);
    void delete(int position, int number);
}

/*
 * Callback with remove and delete operations, each given a list position.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

public interface DataChangedListener {
    void onRemove(int position);
    void delete(int position);
}

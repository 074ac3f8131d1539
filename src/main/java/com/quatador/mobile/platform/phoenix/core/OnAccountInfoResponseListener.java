/*
 * Receives either the fetched NavEntry list or an integer error code.
 */
package com.quatador.mobile.platform.phoenix.core;

import java.util.List;

public interface OnAccountInfoResponseListener {
    void onSuccess(List<NavEntry> info);

    void onError(int errCode);
}

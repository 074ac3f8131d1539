package com.quatador.mobile.platform.phoenix.core;

/**
 * The tokens AuthHelper reads from an account for its token exchanges and revocation.
 */
interface IAuthHelperInfo {
    String getIdToken();

    String getPwToken();

    String getRefreshToken();
}

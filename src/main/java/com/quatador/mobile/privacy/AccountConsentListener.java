/*
 * Marker type with no methods, accepted by the traps manager's consent listener registration.
 */
package com.quatador.mobile.privacy;

public interface AccountConsentListener {
}

package tech.velreto.tpdirect.api;

/**
 * The enum Tpd server type.
 */
public enum TPDServerType {

    /**
     * Sandbox tpd server type.
     */
    Sandbox,

    /**
     * Production tpd server type.
     */
    Production;
}

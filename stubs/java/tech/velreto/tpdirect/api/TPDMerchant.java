package tech.velreto.tpdirect.api;

/**
 * Stand-in for the payment SDK's merchant settings.
 */
public class TPDMerchant {
    private TPDCard.CardType[] supportedNetworks = new TPDCard.CardType[0];
    private TPDCard.AuthMethod[] supportedAuthMethods = new TPDCard.AuthMethod[0];
    private String samsungMerchantId = "";
    private String merchantName = "";
    private String currencyCode = "";

    public TPDCard.CardType[] getSupportedNetworks() {
        return supportedNetworks;
    }

    public void setSupportedNetworks(TPDCard.CardType[] supportedNetworks) {
        this.supportedNetworks = supportedNetworks;
    }

    public void setSupportedAuthMethods(TPDCard.AuthMethod[] supportedAuthMethods) {
        this.supportedAuthMethods = supportedAuthMethods;
    }

    public String getSamsungMerchantId() {
        return samsungMerchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}

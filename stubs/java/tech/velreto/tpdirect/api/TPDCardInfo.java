package tech.velreto.tpdirect.api;

/**
 * Stand-in for the payment SDK's card details handed with a prime.
 */
public class TPDCardInfo {
    private final String binCode;
    private final String lastFour;
    private final String issuer;
    private final int funding;
    private final int cardType;
    private final String level;
    private final String country;
    private final String countryCode;

    public TPDCardInfo(String binCode, String lastFour, String issuer, int funding, int cardType, String level,
                       String country, String countryCode) {
        this.binCode = binCode;
        this.lastFour = lastFour;
        this.issuer = issuer;
        this.funding = funding;
        this.cardType = cardType;
        this.level = level;
        this.country = country;
        this.countryCode = countryCode;
    }
}

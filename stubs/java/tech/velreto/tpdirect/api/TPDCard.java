package tech.velreto.tpdirect.api;

/**
 * Stand-in for the payment SDK's card kinds: the networks (with their numeric values) and the
 * authentication methods the app and the tree name.
 */
public class TPDCard {

    public enum CardType {
        Unknown(0), JCB(1), Visa(2), MasterCard(3), AmericanExpress(4);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AuthMethod {
        PanOnly, Cryptogram3DS
    }
}

/*
 * Serializable order-submission model. The top level holds shipment, merchant and amount fields
 * plus buyer details, discounts and items. The nested BuyerInfo, Discount, OrderItem and
 * OrderLocation classes shape each part, and an OrderItem points to an OrderLocation for pickup.
 * BaseRequest's constructor runs first, so cookie and wssid are filled before any field here is
 * set.
 */
package com.yahoo.hkdeals.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * Request model for create order
 */
public class CreateOrderRequest extends BaseRequest implements Serializable {

    /**
     * The device that user is using
     */
    public String platform = "ANDROID";

    /**
     * The order's shipment ID
     */
    public String shipmentId ;

    /**
     * The order's shipment Type
     */
    public String shipmentType ;

    /**
     * The user's all information
     */
    public BuyerInfo buyerInfo ;

    /**
     * The list of discounts
     */
    public List<Discount> discounts ;

    /**
     * The list of cart items
     */
    public List<OrderItem> items ;
    /**
     * Merchant and money values are strings, so amounts are sent as given, with no numeric checks
     * here.
     */
    public String merchantId;
    public String shippingFee;
    public String paymentAmount;

    /**
     * False until set.
     */
    public boolean isSaveInfo;


    /**
     * An inner, not static, class: instances are made as request.new BuyerInfo(...), and each
     * keeps a reference to its enclosing request, which Java serialization writes along with it.
     */
    public class BuyerInfo implements Serializable {

        public String buyerFirstName ;
        public String buyerLastName ;
        public String buyerPhone ;

        public String receiverFirstName ;
        public String receiverLastName ;
        public String receiverPhone ;

        public String deliveryDistrict ;
        public String deliveryAddress1 ;
        public String deliveryAddress2 ;

        public BuyerInfo() {

        }

        /**
         * Buyer-only form, so receiver names and phone stay null; the phone argument comes before
         * the names.
         */
        public BuyerInfo(String buyerPhone, String buyerFirstName, String buyerLastName, String deliveryDistrict, String address1, String address2) {
            this.buyerPhone = buyerPhone ;
            this.buyerFirstName = buyerFirstName ;
            this.buyerLastName = buyerLastName ;


            this.deliveryDistrict = deliveryDistrict ;
            this.deliveryAddress1 = address1 ;
            this.deliveryAddress2 = address2 ;
        }

        /**
         * Argument order is buyer phone, buyer names, receiver names, receiver phone, then
         * address, which differs from the field order; swapped strings of the same type still
         * compile.
         */
        public BuyerInfo(String buyerPhone, String buyerFirstName, String buyerLastName, String receiverFirstName, String receiverLastName, String receiverPhone, String deliveryDistrict, String address1, String address2) {
            this.buyerPhone = buyerPhone ;
            this.buyerFirstName = buyerFirstName ;
            this.buyerLastName = buyerLastName ;

            this.receiverFirstName = receiverFirstName ;
            this.receiverLastName = receiverLastName ;
            this.receiverPhone = receiverPhone ;

            this.deliveryDistrict = deliveryDistrict ;
            this.deliveryAddress1 = address1 ;
            this.deliveryAddress2 = address2 ;
        }
    }

    public class Discount implements Serializable {
        public String name ;
        public String type ;
        public String code ;
        public String amount ;

        public Discount() {

        }

        /**
         * Leaves name and amount null.
         */
        public Discount(String type, String code) {
            this.type = type ;
            this.code = code ;
        }
    }

    public class OrderItem implements Serializable {

        public String id ;

        public String quantity ;
        public OrderLocation pickupLocation ;

        public OrderItem() {

        }

        /**
         * The count argument is stored as quantity, kept as a string.
         */
        public OrderItem(String id, String count, OrderLocation location) {
            this.id = id ;
            this.quantity = count ;
            this.pickupLocation = location ;
        }

    }

    public class OrderLocation implements Serializable {

        public String id ;

        public OrderLocation() {

        }

        public OrderLocation(String id) {
            this.id = id ;
        }

    }
}

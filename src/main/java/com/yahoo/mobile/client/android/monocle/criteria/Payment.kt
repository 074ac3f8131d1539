/*
 * Enumerates payment-method filters, each carrying the wire value sent in search criteria;
 * toString returns that value, so a constant can be dropped straight into a string.
 */
package com.yahoo.mobile.client.android.monocle.criteria

enum class Payment(override val value: String) : StringValue {
    Cash("pay_easy"),
    Card("pay_card"),
    Installment("pay_install"),
    FamilyMart("pay_fami"),
    SevenEleven("pay_711"),
    PostOffice("pay_post"),
    ZeroInterest("pay_zero"),
    Store("pay_store"),
    Pockii711("pockii_711"),
    Pockii("pockii"),
    Easy("easypay"),
    Account("pay_account"),
    Cup("pay_cup"),
    PayCash("pay_cash"),
    PayBank("pay_bank"),
    PayShip("pay_ship"),
    HiLife("pay_hilife"),
    ;

    override fun toString(): String = value
}

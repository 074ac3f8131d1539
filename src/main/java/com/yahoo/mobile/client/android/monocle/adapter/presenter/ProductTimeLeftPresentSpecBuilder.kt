/*
 * Turns a search condition and a product into a time-left display spec. Only the Auction property
 * gets a computed spec; every other property gets the all-default one. The nested builder checks
 * bid status and timestamps, then measures remaining time against the caller's clock.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData
import com.yahoo.mobile.client.android.monocle.uimodel.isTimeLeftAsc
import java.util.concurrent.TimeUnit

class ProductTimeLeftPresentSpecBuilder(private val property: MNCAppProperty) {

    fun build(conditionData: MNCSearchConditionData, product: MNCProduct, now: Long = System.currentTimeMillis()): ProductTimeLeftPresentSpec {
        return when (property) {
            MNCAppProperty.Auction -> AuctionSpecBuilder(conditionData, product).build(now)
            else                   -> ProductTimeLeftPresentSpec()
        }
    }

    class AuctionSpecBuilder(private val conditionData: MNCSearchConditionData, private val product: MNCProduct) {

        fun build(now: Long): ProductTimeLeftPresentSpec {
            // Only product in bid can show time left view.
            if (product.isBid()) {
                // Without a start or end time there is nothing to show
                if (product.startTime == 0L || product.endTime == 0L) {
                    return ProductTimeLeftPresentSpec()
                }
                // endTime is in seconds and now is in milliseconds, e.g. endTime 1000 with now
                // 400000 gives 1000000 - 400000 = 600000 ms; an ended auction gives a negative
                // value.
                val timeLeft = TimeUnit.SECONDS.toMillis(product.endTime) - now
                // Countdown runs only when results sort by ascending time left and under one day
                // (86400000 ms) remains, which includes negative values.
                val enableCountDown = conditionData.isTimeLeftAsc && timeLeft < TimeUnit.DAYS.toMillis(1)
                return ProductTimeLeftPresentSpec(true, enableCountDown, timeLeft)
            }

            return ProductTimeLeftPresentSpec()
        }
    }
}

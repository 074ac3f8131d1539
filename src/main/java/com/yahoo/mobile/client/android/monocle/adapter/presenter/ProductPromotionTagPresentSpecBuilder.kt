/*
 * Chooses the promotion tag for a product at a given moment. Only the HkShopping property can
 * produce a tag; every other property gets an empty spec. The inner builder converts the product's
 * start and end times from seconds to milliseconds and compares them with now. Both tags use the
 * same first two TagSpec arguments and differ only in colour and text.
 */
package com.yahoo.mobile.client.android.monocle.adapter.presenter

import android.graphics.Color
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.string
import com.yahoo.mobile.client.android.monocle.MNCAppProperty
import com.yahoo.mobile.client.android.monocle.R
import com.yahoo.mobile.client.android.monocle.model.MNCProduct
import com.yahoo.mobile.client.android.monocle.model.isHkShopping
import java.util.concurrent.TimeUnit

class ProductPromotionTagPresentSpecBuilder constructor(private val property: MNCAppProperty) {

    /**
     * now is a parameter with a clock default, so callers can pass a fixed time and get a
     * repeatable result.
     */
    fun build(product: MNCProduct, now: Long = System.currentTimeMillis()): ProductPromotionTagPresentSpec {
        return when(property) {
            MNCAppProperty.HkShopping -> HkShoppingSpecBuilder(product).build(now)
            else -> ProductPromotionTagPresentSpec()
        }
    }

    inner class HkShoppingSpecBuilder(private val product: MNCProduct) {
        private val oneDayMillis = TimeUnit.DAYS.toMillis(1)

        fun build(now: Long): ProductPromotionTagPresentSpec {
            // endTime is in seconds. For example, endTime 1000 and now 900000 leave 100000 ms,
            // which is under a day. A product that has already ended gives a negative value, which
            // also counts as under a day.
            val endTimeTillEnd = TimeUnit.SECONDS.toMillis(product.endTime) - now

            // The last-day case is tested before the not-yet-started case. A product that ends
            // within a day wins this branch even if its start time is still in the future.
            return if (product.isHkShopping() && (product.isTodayFinal() || endTimeTillEnd < oneDayMillis)) {
                val tagSpec = TagSpec(1, -1,
                        filledColor = Color.parseColor("#FFFF520D"),
                        text = string(R.string.ymnc_hk_shopping_last_day))
                ProductPromotionTagPresentSpec(tagSpec)
            } else if (TimeUnit.SECONDS.toMillis(product.startTime) > now) {
                val tagSpec = TagSpec(1, -1,
                        filledColor = Color.parseColor("#FF878C91"),
                        text = string(R.string.ymnc_hk_shopping_going_to_start))
                ProductPromotionTagPresentSpec(tagSpec)
            } else {
                ProductPromotionTagPresentSpec()
            }
        }
    }
}

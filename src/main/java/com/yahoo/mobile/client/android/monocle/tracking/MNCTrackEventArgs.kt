package com.yahoo.mobile.client.android.monocle.tracking

import com.yahoo.mobile.client.android.monocle.tracking.exception.FlurryParamOverflowException

/**
 * A Map<String, String> that limits the number of event parameters sent to Flurry.
 *
 * 1. Perform the count-check at the time adding a pair by "put".
 * 2. Refer a specified maximum parameter size for params map, e.g. [MAX_PARAMETERS_FOR_EVENT] for events
 *    and [MAX_PARAMETERS_FOR_SCREEN_VIEW] for the screenview event.
 * 3. If the parameters count has reached the specified maximum number, the parameter will be ignored,
 *    or an exception is thrown when throwIfParamsOverflow is set.
 */
class MNCTrackEventArgs(
    val paramMap: MutableMap<String, String> = mutableMapOf(),
    private val maxParameters: Int,
    private val throwIfParamsOverflow: Boolean = false
) : MutableMap<String, String> by paramMap {

    /**
     * With MAX_PARAMETERS_FOR_EVENT = 9, a tenth distinct key is dropped, or throws when
     * throwIfParamsOverflow is set.
     */
    companion object {
        const val MAX_PARAMETERS_FOR_EVENT = 9
        const val MAX_PARAMETERS_FOR_SCREEN_VIEW = 7
    }

    /**
     * Once size reaches maxParameters, even a key already present is not replaced, yet its old
     * value is still returned. Only this put checks the limit; putAll and writes to paramMap reach
     * the backing map directly.
     */
    override fun put(key: String, value: String): String? {
        val oldValue: String? = paramMap[key]
        // check params count
        if (paramMap.size >= maxParameters) {
            // if throwIfParamsOverflow is true, throw exception instead of ignoring the key
            if (throwIfParamsOverflow) {
                throw FlurryParamOverflowException(
                    """
                    Flurry does not accept more than $maxParameters parameters, and Monocle SDK limit and reduce the parameters.
                    Please check params [$key] : $paramMap"
                """.trimIndent()
                )
            }
        } else {
            // actually put the key into the Map.
            paramMap[key] = value
        }
        return oldValue
    }
}

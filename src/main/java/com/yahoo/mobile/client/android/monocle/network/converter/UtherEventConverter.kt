/*
 * Converts raw event records into MNCEvent models and decides which event is shown as activated.
 * Construction converts the given list once, indexes its event-tagging entries by filter value,
 * and picks a default event. The default is the first custom filter from the search conditions
 * that matches such an entry, or otherwise the first event-tagging entry. Later calls to
 * convertEvents mark only the default event as activated, or mark every event when there is no
 * default.
 */
package com.yahoo.mobile.client.android.monocle.network.converter

import com.yahoo.mobile.client.android.monocle.model.MNCEvent
import com.yahoo.mobile.client.android.monocle.model.uther.UtherEvent
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData

internal class UtherEventConverter(conditionData: MNCSearchConditionData, utherEvents: List<UtherEvent>) {

    /**
     * This runs while defaultEvent is still unset, so every event in this internal list gets
     * isActivated true. Only calls made after construction see the chosen default.
     */
    private val events: List<MNCEvent>? = convertEvents(utherEvents)
    /**
     * When several tagging events share a filter value, associateBy keeps the last of them.
     */
    private val eventsByFilterValue: Map<String, MNCEvent> =
        (events ?: emptyList()).filter { it.isEventTagging }.associateBy { it.filterValue }
    private val customEvents: List<MNCEvent> =
        conditionData.filterSet.customs.mapNotNull { eventsByFilterValue[it.value] }
    private val defaultEvent = customEvents.firstOrNull() ?: events?.firstOrNull { it.isEventTagging == true }

    fun convertEvents(utherEvents: List<UtherEvent>?): List<MNCEvent>? =
        utherEvents?.mapNotNull {
            // Coupon types also need a group id, event-tagging types need a tag, and any other
            // type needs neither. Times that are not numeric become 0.
            if (it.id != null &&
                it.title != null &&
                it.shortDescription != null &&
                it.type != null &&
                it.url != null &&
                it.startTime != null &&
                it.endTime != null &&
                (if (MNCEvent.isCoupon(it.type)) it.groupId != null else !MNCEvent.isEventTagging(it.type) || it.tag != null)
            ) {
                val isActivated = defaultEvent?.let { event -> it.id == event.id } ?: true
                MNCEvent.buildEvent {
                    setId(it.id)
                    setTitle(it.title)
                    setShortDescription(it.shortDescription)
                    setType(it.type)
                    setUrl(it.url)
                    setStartTime(it.startTime?.toLongOrNull() ?: 0L)
                    setEndTime(it.endTime?.toLongOrNull() ?: 0L)
                    setGroupId(it.groupId)
                    setTag(it.tag ?: "")
                    setIsActivated(isActivated)
                }
            } else {
                null
            }
        }
}

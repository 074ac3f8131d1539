/*
 * Holds questionnaire settings as nullable strings and reports whether all of them are filled.
 */
package com.yahoo.mobile.client.android.monocle.uimodel

data class MNCQuestionnaireConfig(
        var id: String? = null,
        var startTime: String? = null,
        var endTime: String? = null,
        var url: String? = null,
        var title: String? = null,
        var subTitle: String? = null) {

    /**
     * True only when all six fields are non-null and non-empty; whitespace-only values still pass.
     */
    fun isValid() = id.isNullOrEmpty().not() &&
            startTime.isNullOrEmpty().not() &&
            endTime.isNullOrEmpty().not() &&
            url.isNullOrEmpty().not() &&
            title.isNullOrEmpty().not() &&
            subTitle.isNullOrEmpty().not()
}

/*
 * An empty class with no fields or behavior, so only its type carries meaning.
 */
package com.yahoo.mobile.client.android.monocle.view

internal class UpdateCheckStatePayload

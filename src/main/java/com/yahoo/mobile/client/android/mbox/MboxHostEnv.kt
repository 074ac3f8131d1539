package com.yahoo.mobile.client.android.mbox

/**
 * Selectable backend hosts, each carrying its base endpoint URL.
 */
enum class MboxHostEnv(val endPoint: String) {
    Production("https://service.example"),
    Staging("https://sb-service.example"),
}

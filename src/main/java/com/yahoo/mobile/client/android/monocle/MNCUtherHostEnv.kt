package com.yahoo.mobile.client.android.monocle

/**
 * Search service hosts (product and merchant search, suggestions, smart-collection themes).
 * Each [endPoint] is a Retrofit base URL and ends with "/".
 *
 * A run points every host at another server, e.g. one on this machine, with the system property
 * or environment variable [MNCHostOverride.PROPERTY] (`monocle.host=http://127.0.0.1:8080/`).
 */
enum class MNCUtherHostEnv(private val host: String, private val assistHost: String, private val graphQLHost: String) {
    Production("https://search.api.example/", "https://assist.api.example/", "https://graphql.api.example/"),
    Staging("https://search-staging.api.example/", "https://assist-staging.api.example/", "https://graphql-staging.api.example/"),
    Trunk("https://search-trunk.api.example/", "https://assist-trunk.api.example/", "https://graphql-trunk.api.example/");

    val endPoint: String
        get() = MNCHostOverride.host ?: host

    val assistEndPoint: String
        get() = MNCHostOverride.host ?: assistHost

    val graphQLEndPoint: String
        get() = MNCHostOverride.host ?: graphQLHost
}

/**
 * Recommendation and image-search host. [endPoint] has no trailing "/": callers append
 * "/api/prism/v1/" and the like.
 */
enum class MNCPrismHostEnv(private val host: String) {
    Production("https://recommend.api.example");

    val endPoint: String
        get() = (MNCHostOverride.host ?: host).trimEnd('/')
}

/** The run-time setting that replaces every search host with one base URL. */
internal object MNCHostOverride {
    const val PROPERTY = "monocle.host"

    val host: String?
        get() = (System.getProperty(PROPERTY) ?: System.getenv("MONOCLE_HOST"))
            ?.takeIf { it.isNotBlank() }
            ?.let { if (it.endsWith("/")) it else "$it/" }
}

/*
 * Defines the runtime exception thrown when the host app's setup for this library is incomplete.
 * The message joins the failure type's enum name, a space, the repository link and a README anchor
 * naming the section that explains the setup. Both enums serve only as labels inside that message.
 */
package com.quatador.mobile.platform.phoenix.core

@OpenForTesting
open class PhoenixIntegrationException(exceptionType: PhoenixIntegrationExceptionTypes,
                                       readMeDocSection: ReadMeDocSections) : RuntimeException(exceptionType.toString() + " "+ REPO_LINK +
        readMeDocSection.toString()){

    enum class ReadMeDocSections{
        ACCOUNT_TYPE_FOR_YOUR_NAMESPACE_SECTION,
        AUTH_CONFIG_XML_SECTION,
        ANDROID_MANIFEST_SECTION,
        PHOENIX_INIT_SECTION,
        ATTESTATION_KEY_SECTION,
        YAK_MODULE_SECTION,
        OUT_OF_BAND_MODULE_SECTION,
        ACCOUNT_KEY_NOTIFICATION_ICON_SECTION;

        /**
         * Maps each section to the anchor fragment appended after the link; for example
         * ATTESTATION_KEY_SECTION ends the message with #device-attestation-service.
         */
        override fun toString(): String {
            return when(this){
                ACCOUNT_TYPE_FOR_YOUR_NAMESPACE_SECTION -> "#3-account-type-for-your-namespace"
                AUTH_CONFIG_XML_SECTION -> "#4-auth_configxml"
                ANDROID_MANIFEST_SECTION -> "#5-androidmanifestxml"
                PHOENIX_INIT_SECTION -> "#7-initialize-phoenixversion-700-and-above"
                ATTESTATION_KEY_SECTION -> "#device-attestation-service"
                YAK_MODULE_SECTION -> "#account-key-integration"
                OUT_OF_BAND_MODULE_SECTION -> "#outofband-authorization"
                ACCOUNT_KEY_NOTIFICATION_ICON_SECTION -> "#account-key-notification-icon"
            }
        }
    }

    /**
     * These use the default toString, so the message starts with the plain enum name, e.g.
     * CLIENT_ID_SHOULD_NOT_BE_EMPTY.
     */
    enum class PhoenixIntegrationExceptionTypes{
        ACCOUNT_TYPE_SHOULD_NOT_BE_EMPTY,
        ACCOUNT_AUTHENTICATOR_LABEL_SHOULD_NOT_BE_EMPTY,
        CLIENT_ID_SHOULD_NOT_BE_EMPTY,
        OATH_IDP_TOP_LEVEL_DOMAIN_SHOULD_NOT_BE_EMPTY,
        REDIRECT_URI_SHOULD_NOT_BE_EMPTY,
        NON_YAHOO_APP_SHOULD_REMOVE_YAHOO_INTER_APP_PERMISSION,
        PHOENIX_INIT_SHOULD_BE_CALLED_FIRST,
        ATTESTATION_KEY_SHOULD_NOT_BE_EMPTY,
        YAK_MODULE_MISSING,
        OUT_OF_BAND_MODULE_MISSING,
        ACCOUNT_KEY_NOTIFICATION_ICON_MISSING
    }

    companion object {
        /**
         * PhoenixPreconditions searches the app's declared permissions for this name.
         */
        const val PERMISSION_ASDK = "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP"
        private const val REPO_LINK = "https://git.example/mobile-platforms/phoenix-android"
    }
}

/*
 * Checks at runtime that the host app has configured this library, and throws
 * PhoenixIntegrationException at the first failed check. checkConditions runs the checks in a
 * fixed order: account strings, client strings, the inter-app permission, the init flag, then the
 * Yak notification setup. The init check reads the shared mutable isPhoenixInitialized flag.
 * Whether optional modules are present is decided by loading classes by name through loadClass.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.quatador.mobile.platform.phoenix.utils.R

@OpenForTesting
object PhoenixPreconditions{
    /**
     * checkConditions throws PHOENIX_INIT_SHOULD_BE_CALLED_FIRST while this is false, so it must
     * be set true before that call.
     */
    var isPhoenixInitialized = false

    /**
     * The account type is checked before the label, so when both strings are empty the error names
     * the account type. Both errors point to the same README section.
     */
    private fun checkAccountFields(context: Context){

        if (TextUtils.isEmpty(context.getString(R.string.account_type))) {
            throw PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.ACCOUNT_TYPE_SHOULD_NOT_BE_EMPTY,PhoenixIntegrationException.ReadMeDocSections.ACCOUNT_TYPE_FOR_YOUR_NAMESPACE_SECTION)
        }
        if (TextUtils.isEmpty(context.getString(R.string.account_authenticator_label))) {
            throw PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.ACCOUNT_AUTHENTICATOR_LABEL_SHOULD_NOT_BE_EMPTY, PhoenixIntegrationException.ReadMeDocSections.ACCOUNT_TYPE_FOR_YOUR_NAMESPACE_SECTION)
        }

    }

    /**
     * Checks client id, top-level domain and redirect URI in that order and stops at the first
     * empty one; TextUtils.isEmpty treats null and "" alike.
     */
    private fun checkClientFields(context: Context){

            val clientId = context.getString(R.string.client_id)
            if (TextUtils.isEmpty(clientId)) {
                throw PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.CLIENT_ID_SHOULD_NOT_BE_EMPTY, PhoenixIntegrationException.ReadMeDocSections.AUTH_CONFIG_XML_SECTION)
            }

            val oathTopLevelDomain = context.getString(R.string.oath_idp_top_level_domain)
            if (TextUtils.isEmpty(oathTopLevelDomain)) {
                throw PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.OATH_IDP_TOP_LEVEL_DOMAIN_SHOULD_NOT_BE_EMPTY, PhoenixIntegrationException.ReadMeDocSections.AUTH_CONFIG_XML_SECTION)
            }

            val redirectUri = context.getString(R.string.redirect_uri)
            if (TextUtils.isEmpty(redirectUri)) {
                throw PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.REDIRECT_URI_SHOULD_NOT_BE_EMPTY, PhoenixIntegrationException.ReadMeDocSections.AUTH_CONFIG_XML_SECTION)
            }

    }

    private fun checkNonYahooPermissions(context: Context){

        val packageManager = context.packageManager
        try {
            // GET_PERMISSIONS fills packageInfo.permissions with the permissions this app
            // declares. A null array means none are declared, so the check returns without error.
            val packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            val permissions = packageInfo.permissions ?: return
            for (permission in permissions) {
                if (permission.name == PhoenixIntegrationException.PERMISSION_ASDK) {
                    throw PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.NON_YAHOO_APP_SHOULD_REMOVE_YAHOO_INTER_APP_PERMISSION, PhoenixIntegrationException.ReadMeDocSections.ANDROID_MANIFEST_SECTION)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // A lookup failure is only printed, so the check passes instead of throwing.
            e.printStackTrace()
        }


    }

    private fun checkNotificationIcon(context: Context){

        val useYakPushNotificationDefaultIcon = context.resources.getBoolean(R.bool.use_yak_push_notification_default_icon)
        val notificationIconId = context.resources.getIdentifier("app_push_notification_icon", "drawable", context.packageName)
        // Throws only when no drawable named app_push_notification_icon exists (getIdentifier
        // returns 0) and the default-icon flag is false. Either condition alone lets the check
        // pass.
        if ((notificationIconId == 0) && !useYakPushNotificationDefaultIcon) {
            PhoenixUtils.PhoenixLogger.logInfo("Yak", "Yak Notification icon is not defined correctly, please make sure R.drawable.app_push_notification_icon is available")
            throw PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.ACCOUNT_KEY_NOTIFICATION_ICON_MISSING, PhoenixIntegrationException.ReadMeDocSections.ACCOUNT_KEY_NOTIFICATION_ICON_SECTION)
        }
    }

    private fun checkYakModule(context: Context){

        // The notification checks run only when the domain helper returns true or the
        // CurrentAccount class can be loaded. Otherwise the Yak setup is not checked at all.
        if (PhoenixUtils.isYahooDomain(context) || isCurrentAccountAvailable()) {
            checkNotificationManager()
            checkNotificationIcon(context)
        }

    }

    /**
     * checkConditions does not call this, so it has to be called on its own. It throws when the
     * ATTEST_API_KEY string is empty.
     */
    fun assertAttestationAPIKeyIncluded(applicationContext: Context) {
        if(TextUtils.isEmpty(applicationContext.getString(R.string.ATTEST_API_KEY))){
            throw PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.ATTESTATION_KEY_SHOULD_NOT_BE_EMPTY, PhoenixIntegrationException.ReadMeDocSections.ATTESTATION_KEY_SECTION)
        }
    }

    fun checkConditions(context: Context){

        val applicationContext = context.applicationContext

        checkAccountFields(applicationContext)
        checkClientFields(applicationContext)
        // The permission check applies only to apps whose account type differs from this fixed
        // value.
        if (applicationContext.getString(R.string.account_type) != "com.yahoo.mobile.client.share.account") {
            checkNonYahooPermissions(applicationContext)
        }
        // The init flag is checked after the configuration strings, so a missing string is
        // reported before a missing init.
        checkPhoenixInitialized()
        checkYakModule(context)

    }


    @Throws(ClassNotFoundException::class)
    @VisibleForTesting
    fun loadClass(className : String) {
        // Class.forName throws ClassNotFoundException when the class is absent, and the callers
        // use that as a presence test.
        Class.forName(className)
    }

    private fun checkPhoenixInitialized(){
        if(!isPhoenixInitialized){
            throw PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.PHOENIX_INIT_SHOULD_BE_CALLED_FIRST, PhoenixIntegrationException.ReadMeDocSections.PHOENIX_INIT_SECTION)
        }
    }

    /**
     * Returns true only if the CurrentAccount class can be loaded.
     */
    private fun isCurrentAccountAvailable() : Boolean {
        return try{
            loadClass("com.quatador.mobile.platform.phoenix.core.CurrentAccount")
            true
        } catch (exception: ClassNotFoundException){
            false
        }
    }

    /**
     * Passes if either notification manager class loads, trying MSDK first. It throws
     * YAK_MODULE_MISSING only when both are missing.
     */
    private fun checkNotificationManager(){
        try {
            loadClass("com.quatador.mobile.platform.phoenix.core.NotificationManagerMSDK")
        } catch (exceptionYak: ClassNotFoundException){
            try {
                loadClass("com.quatador.mobile.platform.phoenix.core.NotificationManagerShadowfax")
            } catch (exceptionShadowfax: ClassNotFoundException){
                throw PhoenixIntegrationException(PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.YAK_MODULE_MISSING, PhoenixIntegrationException.ReadMeDocSections.YAK_MODULE_SECTION)
            }
        }
    }

}

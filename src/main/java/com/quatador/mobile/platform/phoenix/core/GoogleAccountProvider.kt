package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.content.Intent
import androidx.annotation.VisibleForTesting
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * @hide
 * Helper to listen the GSI login event for the Google Account Sign-in Extension and handle the response.
 */
@OpenForTesting
open class GoogleAccountProvider(private val listener: OnTokenReceivedListener) : BaseAccountProvider("GPST", "GoogleAccountProvider") {

    companion object {
        /**
         * Request code the caller uses to match the sign-in activity result.
         */
        const val REQUEST_CODE_FOR_GPST = 4778
    }

    /**
     * @hide
     * Create scopes array based on received strings
     */
    open fun createScopes(scopes: Array<String>): Array<Scope> {
        val result = ArrayList<Scope>(scopes.size)
        for (scope in scopes) {
            result.add(Scope(scope))
        }
        return result.toTypedArray()
    }

    /**
     * @hide
     * Get GoogleSignInClient from resources
     */
    open fun createSignInClient(activity: Activity): GoogleSignInClient {
        val serverClientId = activity.resources.getString(R.string.GOOGLE_OAUTH_CLIENT_ID)
        val scopes = activity.resources.getStringArray(R.array.GPST_REQUEST_SCOPES)
        // Asks for a server auth code and an ID token, both for the same server client ID. The
        // second argument of requestServerAuthCode is true.
        val gsoBuilder = {
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(serverClientId, true)
                    .requestIdToken(serverClientId)
                    .requestEmail()
        }.invoke()
        // Adds each scope listed in the GPST_REQUEST_SCOPES resource on top of the default sign-in
        // scopes.
        for (scope in scopes) {
            gsoBuilder.requestScopes(Scope(scope))
        }

        return GoogleSignIn.getClient(activity, gsoBuilder.build())
    }

    /**
     * @hide
     * Initiate the Google Sign-In Intent.
     */
    open fun getGoogleSignInIntent(activity: Activity): Intent {
        return createSignInClient(activity).signInIntent
    }

    /**
     * @hide
     * Handle result from google single sign on server
     */
    private fun handleSignInResult(activity: Activity, task: Task<GoogleSignInAccount>) {
        try {
            val googleAccount = getSignInAccount(task)
            // A null account is reported as a failure, in the same way as an ApiException.
            if (googleAccount == null) {
                PhoenixUtils.PhoenixLogger.logError(tag, "Get token failed")
                listener.onFailure()
                return
            }
            notifyInfoReceived(googleAccount)
            PhoenixUtils.PhoenixLogger.logError(tag, "Get token successfully")
            // Sign-out happens only after the listener has received the token, and only on the
            // success path.
            signOutUser(activity)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            listener.onFailure()
            PhoenixUtils.PhoenixLogger.logDebug(tag, "Get token failed")
        }
    }

    /**
     * @hide
     * Get the signed-in account from the completed task.
     */
    open fun getSignInAccount(completedTask: Task<GoogleSignInAccount>): GoogleSignInAccount? {
        // getResult throws ApiException if the sign-in task failed; handleSignInResult catches it.
        return completedTask.getResult(ApiException::class.java)
    }

    /**
     * @hide
     * Get the result from google single sign-in server
     * @param activity the activity initialing the Google Sign-In.
     * @param data   the intent passed back from Google Sign-in server.
     */
    open fun handleGoogleSignActivityResult(activity: Activity, data: Intent) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        handleSignInResult(activity, task)
    }

    /**
     * @hide
     * Notify Extension about the valid Google sign-in information.
     * @param googleAccount   the Google account information returned by Google Sign-in server.
     */
    @VisibleForTesting
    open fun notifyInfoReceived(googleAccount: GoogleSignInAccount) {
        val idToken = googleAccount.idToken
        val optional: MutableMap<String, String> = HashMap()
        // The ID token is passed as a header, while the auth code and email go in as query
        // parameters (see AccountTokenResult).
        optional.put("x-google-id-token", idToken!!)

        val required: MutableMap<String, String> = HashMap()
        required.put("authCode", googleAccount.serverAuthCode!!)
        required.put("email", googleAccount.email!!)

        val tokenResult = AccountTokenResult(optional, required)
        listener.onTokenReceived(tokenResult)
    }

    /**
     * @hide
     * Clear the current authorized account through [GoogleSignInClient.signOut]
     * once the sign-in information has been received.
     *
     * @param activity the activity initalized the Google Sign-In.
     */
    private fun signOutUser(activity: Activity) {
        // Builds a new client with the same options so that signOut applies to the account that
        // just signed in.
        createSignInClient(activity)
                .signOut()
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    // onComplete also fires when sign-out fails, so this log does not confirm
                    // success.
                    override fun onComplete(task: Task<Void>) {
                        PhoenixUtils.PhoenixLogger.logError(tag, "Sign out user successfully")
                    }
                })
    }

    /**
     * onTokenReceived is called once on success; onFailure is called on a null account or an
     * ApiException.
     */
    interface OnTokenReceivedListener {
        fun onTokenReceived(result: AccountTokenResult)
        fun onFailure()
    }
}

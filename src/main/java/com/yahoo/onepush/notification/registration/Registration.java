package com.yahoo.onepush.notification.registration;

import android.content.Context;
import android.content.SharedPreferences;

import com.yahoo.onepush.notification.NotificationType;
import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.PrivateCometService;
import com.yahoo.onepush.notification.comet.client.Client;
import com.yahoo.onepush.notification.registration.credential.UserCredential;
import com.yahoo.onepush.notification.registration.credential.YahooGUIDCredential;
import com.yahoo.onepush.notification.registration.tag.GetTagsOperationContext;
import com.yahoo.onepush.notification.registration.tag.IGetTagsOperationListener;
import com.yahoo.onepush.notification.registration.tag.ISetTagsOperationListener;
import com.yahoo.onepush.notification.registration.tag.IUnsetTagsOperationListener;
import com.yahoo.onepush.notification.registration.tag.SetTagsOperationContext;
import com.yahoo.onepush.notification.registration.tag.UnsetTagsOperationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * One registration for a producer, user and notification type. It also stores the comet client id
 * under a key derived from those three.
 */
public class Registration implements Client.ClientIdStorage{
    private String clientIdKey;
    /**
     * Adds lock the list itself, but CometMessageListener iterates while holding the
     * registration's lock.
     */
    private final List<IRegistrationMessageListener> messageListeners =
            Collections.synchronizedList(new ArrayList<IRegistrationMessageListener>());

    private NotificationType notificationType;
    private PrivateCometService privateCometService;

    private UserCredential userCredential;
    private String producerId;
    private android.content.SharedPreferences preferences;
    Context context;

    public Registration(String producerId, UserCredential userCredential, Context context, NotificationType notificationType) {
        this.userCredential = userCredential;
        this.producerId = producerId;
        this.notificationType = notificationType;
        this.context = context;
        // Must run after producerId, userCredential and notificationType are set, because the key
        // is built from them.
        this.clientIdKey = createClientIdKey();
        preferences = context.getSharedPreferences("notification_service_preference", android.content.Context.MODE_PRIVATE);
        // Throws ClassCastException unless the credential is a YahooGUIDCredential. The service
        // uses this object as its client id storage.
        privateCometService = new PrivateCometService(((YahooGUIDCredential)userCredential).getYTCookie(), this, this.context);
    }

    private String createClientIdKey(){
        // Producer "p1" and user "u1" give "private_p1_u1_" followed by the type's toString(). The
        // key is fixed here and never recomputed.
        return "private_" + producerId + "_" + userCredential.getUserId() + "_" + notificationType.toString();
    }

    List<IRegistrationMessageListener> getMessageListeners(){
        // Returns the live list, not a copy. Callers must synchronize while iterating.
        return messageListeners;
    }

    public void addMessageListener(IRegistrationMessageListener listener) {
        synchronized (messageListeners) {
            messageListeners.add(listener);
        }
    }

    /**
     * @return the comet channel this device is listening to.
     */
    public String getCometChannel() {
        return "/nagging/" + producerId + "/" + context.getPackageName() + "/*";
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public CometService getPrivateCometSerivce() {
        return privateCometService;
    }

    public String getProducerId() {
        return producerId;
    }

    @Override
    public String getRecentClientId() {
        // Returns an empty string when nothing has been stored under this registration's key.
        return preferences.getString(clientIdKey, "");
    }

    /**
     * Get tags.
     * @param getTagsOperationListener a callback when tags are got.
     *                                 If error has occurred, the error code is set and result is null in {@link GetTagsOperationContext#getError()}.
     *
     */
    public void getTags(IGetTagsOperationListener getTagsOperationListener) {
        if(getTagsOperationListener != null){
            // Always reports ERR_NOT_IMPLEMENTED with null tags, synchronously on the caller's
            // thread.
            getTagsOperationListener.onComplete(new GetTagsOperationContext(OperationError.ERR_NOT_IMPLEMENTED, this), null);
        }
    }

    public UserCredential getUserCredential() {
        return userCredential;
    }

    /**
     * Get current user id of this registration.
     * @return current user id.
     */
    public String getUserId() {
        return userCredential.getUserId();
    }

    /**
     * Set tags.
     * @param tags a set of tags.
     * @param setTagsOperationListener a callback when set tags operation completes. If error has occurred, the error code is set to {@link SetTagsOperationContext#getError()}.
     * @exception IllegalArgumentException if tags is null or empty.
     */
    public void setTags(Set<String> tags, ISetTagsOperationListener setTagsOperationListener) {
        // Input is validated first, so null or empty tags throw even though nothing is set.
        if(tags == null || tags.isEmpty()){
            throw new IllegalArgumentException("tags can not be null or empty list");
        }

        if(setTagsOperationListener != null){
            // Always reports ERR_NOT_IMPLEMENTED, synchronously on the caller's thread.
            setTagsOperationListener.onComplete(new SetTagsOperationContext(OperationError.ERR_NOT_IMPLEMENTED, this, tags));
        }
    }

    /**
     * Remove tags.
     * @param tags a set of tags.
     * @param unsetTagsOperationListener a callback when remove tags operation completes. If error has occurred, the error code is set to {@link UnsetTagsOperationContext#getError()}.
     * @exception IllegalArgumentException if tags is null or empty.
     */
    public void unsetTags(Set<String> tags, IUnsetTagsOperationListener unsetTagsOperationListener) {
        if(tags == null || tags.isEmpty()){
            throw new IllegalArgumentException("tags can not be null or empty list");
        }

        if(unsetTagsOperationListener != null){
            // Always reports ERR_NOT_IMPLEMENTED, synchronously on the caller's thread.
            unsetTagsOperationListener.onComplete(new UnsetTagsOperationContext(OperationError.ERR_NOT_IMPLEMENTED, this, tags));
        }
    }

    /**
     * Update the user credential, including user id.
     * @param userCredential new user credential
     * @exception IllegalArgumentException if the new credential is null.
     */
    public void updateCredential(UserCredential userCredential) {
        if(userCredential == null) {
            throw new IllegalArgumentException("credential can not be null");
        }

        // Only the credential changes. clientIdKey and the comet service keep what was derived
        // from the old credential.
        this.userCredential = userCredential;
    }

    @Override
    public void updateRecentClientId(String recentClientId) {
        // apply() writes to disk asynchronously, but getRecentClientId sees the new value at once.
        preferences.edit().putString(this.clientIdKey, recentClientId).apply();
    }
}

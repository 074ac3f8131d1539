package com.yahoo.onepush.notification.registration.credential;

/**
 * The base class of credential which used to register push notification service.
 * It contains the user id.
 */
public abstract class UserCredential {
    private UserId userId;

    /**
     * This constructor is package-private, so only subclasses in this package can create
     * credentials.
     */
    UserCredential(UserId userId) {
        // Rejecting a null id means getUserId never dereferences null, though the id's value may
        // still be null.
        if (userId == null) {
            throw new IllegalArgumentException("id can not be null");
        }
        this.userId = userId;
    }

    /**
     * Get user id of this credential.
     * @return user id of this credential.
     */
    public String getUserId(){
        return userId.getValue();
    }
}

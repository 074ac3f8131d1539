package com.yahoo.onepush.notification.registration.credential;

/**
 * UserId, includes user id and user id type.
 */
public class UserId {
    private UserIdType type;
    private String value;

    /**
     * Neither argument is checked, so both type and value may be null.
     */
    public UserId(UserIdType type, String value){
        this.type = type;
        this.value = value;
    }

    public UserIdType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}

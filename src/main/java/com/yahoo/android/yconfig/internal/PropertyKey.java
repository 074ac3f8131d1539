/*
 * Immutable pair of domain and key, used as the key of property maps. Equality and hashing use
 * both strings, and toString renders "domain:key".
 */
package com.yahoo.android.yconfig.internal;

import android.text.TextUtils;

public class PropertyKey {
    private final String domain;
    private final String key;

    public PropertyKey(String domain, String key) {
        if ((domain == null) || (key == null)) {
            throw new NullPointerException("Domain or key is null");
        }
        this.domain = domain;
        this.key = key;
    }

    /**
     * Splits at the first ':', so "ads:a:b" gives domain "ads" and key "a:b". With no ':' or a
     * leading ':' the domain stays null, and the constructor then throws NullPointerException.
     */
    public static final PropertyKey parse(String property) {
        if (TextUtils.isEmpty(property)) {
            throw new IllegalArgumentException("Invalid property: " + property);
        }
        int i = property.indexOf(':');
        String domainId = null;
        if (i > 0) {
            domainId = property.substring(0, i);
        }
        String keyId = i >= 0 ? property.substring(i + 1) : property;
        return new PropertyKey(domainId, keyId);
    }

    public boolean equals(Object o) {
        if (!(o instanceof PropertyKey)) {
            return false;
        }
        PropertyKey other = (PropertyKey)o;
        if (!this.domain.equals(other.domain)) {
            return false;
        }
        if (!this.key.equals(other.key)) {
            return false;
        }
        return true;
    }

    public String getDomain() {
        return this.domain;
    }
    public String getKey() {
        return this.key;
    }

    /**
     * Both fields are non-null by construction, so this cannot fail and stays consistent with
     * equals.
     */
    public int hashCode() {
        return this.key.hashCode() + this.domain.hashCode();
    }
    public String toString() {
        StringBuilder s = new StringBuilder(domain.length() + key.length() + 1);
        s.append(domain).append(':').append(key);
        return s.toString();
    }
}

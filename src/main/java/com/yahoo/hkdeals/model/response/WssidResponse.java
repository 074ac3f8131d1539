/*
 * Holds a wssid token with its expiry time and reports whether that time has passed.
 */
package com.yahoo.hkdeals.model.response;

import androidx.annotation.NonNull;

import cn.pelsanex.core.net.http.ServiceResponse;

import com.yahoo.hkdeals.utils.TimerUtils;

public class WssidResponse extends ServiceResponse {

    public String expireDate;
    public String wssid;

    /**
     * Replacing "T" with a space keeps the length the same, so cutting at length minus one drops
     * the final character; expireDate must be non-null and non-empty.
     */
    private String getExpireDate() {
        return expireDate.replace("T", " ").substring(0, expireDate.length() - 1);
    }

    /**
     * True when the parsed expiry is at or before the current time.
     */
    public boolean needUpdate() {
        long time = TimerUtils.format(getExpireDate(), "yyyy-MM-dd HH:mm:ss");
        boolean needUpdate = time > System.currentTimeMillis() ? false : true;
        return needUpdate;
    }

    @NonNull
    @Override
    public String toString() {
        return "WssidResponse{" +
                "expireDate='" + expireDate + '\'' +
                ", wssid='" + wssid + '\'' +
                '}';
    }

}

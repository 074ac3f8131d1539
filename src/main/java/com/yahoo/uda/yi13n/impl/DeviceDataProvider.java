/*
 * On each updateData call, after the base class update, gathers OS, device, screen, platform,
 * country, orientation, locale and timezone values through Utils into a new DeviceData. That
 * record is stored in mData, and observers are notified afterwards.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.DeviceData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.Properties;

public class DeviceDataProvider extends ProviderBase
{
    public DeviceDataProvider(String name, QueueBase queue, Properties properties, Context context)
    {
        super(name, queue, properties, context);
    }

    @Override
    protected void updateData()
    {
        super.updateData();

        // Only the screen resolution and orientation lookups take the context.
        mData = new DeviceData(Utils.getOSVersionNum(), Utils.getSystemName(), Utils.getDeviceMake(), Utils.getDeviceModel(),
                Utils.getScreenResolution(this.mContext),Utils.getPlatform(), Utils.getCountryCode(),
                Utils.getDeviceOrientation(this.mContext), Utils.getLocale(), Utils.getTimezoneGMTOffset());

        notifyObservers();
    }
    @SuppressWarnings("UnusedDeclaration")
    protected static void wipe()
    {
        ;
    }
}

/*
 * Data provider whose snapshot is a ReachabilityData built through Utils from carrier, country
 * code, MCC/MNC, network type, connection type, and network and Wi-Fi reachability. Each update
 * replaces the whole snapshot and notifies observers. LogDirect reads its mIsNetworkReachable to
 * choose between sending over HTTP and falling back.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.Properties;

public class ReachabilityDataProvider extends ProviderBase {

	public ReachabilityDataProvider(final String tag, QueueBase thread, Properties props, Context context) {
		super(tag, thread, props, context);
	}

	/**
	 * Blocks the caller until the snapshot is rebuilt, unlike the inherited forceRefresh, and
	 * takes no callback.
	 */
	protected void forceRefreshSync() {
		runSync(new Runnable() {
			@Override
			public void run() {
				updateData();
			}
		});
	}

	@Override
	protected void updateData() {
		super.updateData();
		
		// getData returns null until this has run once, and LogDirect casts and dereferences that
		// result.
		mData = new ReachabilityData(
				Utils.getCarrier(mContext),
				Utils.getCountryCode(),
				Utils.getMCCMNC(mContext),
				Utils.getNetworkType(mContext),
				Utils.getConnectionType(mContext),
				Utils.isNetworkReachable(mContext),
				Utils.isWifiReachable(mContext));

		// Observers are notified on a later queue task, not inside this call.
		notifyObservers();
	}
}

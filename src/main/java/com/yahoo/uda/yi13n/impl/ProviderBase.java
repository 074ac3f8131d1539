/*
 * Base actor for data providers: it holds one current data snapshot and a list of observers, and
 * both are read and changed only inside tasks run on the provider's queue. Subclasses override
 * updateData to rebuild mData and then call notifyObservers. forceRefresh queues that rebuild and
 * always reports 0. getData and adding or removing observers block the caller through runSync
 * until the queue has run them.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class ProviderBase extends Actor {

	protected DataCapsuleBase mData;

	protected List<Observer.OnDataChangeObserver> mObservers = new ArrayList<Observer.OnDataChangeObserver>();

	protected final Properties mProperties;
	
	protected final Context mContext;

	public ProviderBase(final String tag, QueueBase thread, Properties props, Context context) {
		super(tag, thread);

		mProperties = props;
		mContext = context;
	}

	/**
	 * Null is ignored. Duplicates are not checked, so an observer added twice is notified twice,
	 * and each remove takes out only one copy.
	 */
	protected void addObserver(final Observer.OnDataChangeObserver observer) {
		if(observer == null) {
			return;
		}

		runSync(new Runnable() {
			@Override
			public void run() {
				mObservers.add(observer);
			}
		});
	}

	protected void forceRefresh(final Callback.ForceRefreshCallback refreshCallback) {
		runAsync(new Runnable() {
			@Override
			public void run() {
				updateData();

				if(refreshCallback != null) {
					refreshCallback.onCompleted(0);
				}
			}
		});
	}

	public DataCapsuleBase getData() {
		// A one-element array lets the inner Runnable hand back mData. The result is null until
		// the first updateData.
		final DataCapsuleBase[] result = new DataCapsuleBase[1];

		runSync(new Runnable() {
			@Override
			public void run() {
				result[0] = mData;
			}
		});

		return result[0];
	}

	protected void notifyObservers() {
		final ProviderBase self = this;
		// mData is read when the task runs, so observers may receive a newer snapshot than the one
		// that existed when notification was requested.
		runAsync(new Runnable() {
			@Override
			public void run() {
				for(Observer.OnDataChangeObserver observer : mObservers) {
					observer.onReceived(self, mData);
				}
			}
		});
	}

	protected void removeObserver(final Observer.OnDataChangeObserver observer) {
		if(observer == null) {
			return;
		}

		runSync(new Runnable() {
			@Override
			public void run() {
				mObservers.remove(observer);
			}
		});
	}

	/**
	 * The default does nothing, so forceRefresh on the base class only reports completion.
	 */
	protected void updateData() {}
}

package com.yahoo.hkdeals.rxjava;

import com.yahoo.hkdeals.utils.EnvironmentUtils;
import com.yahoo.hkdeals.utils.I13nUtil;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

public class DefaultErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable e) {
        if (e instanceof UndeliverableException) {
            // Undeliverable exceptions are ignored
            return;
        } else if (e instanceof OnErrorNotImplementedException) {
            OnErrorNotImplementedException notImplementedException = (OnErrorNotImplementedException) e;
            if (!EnvironmentUtils.isRelease())
                throw notImplementedException;
            else
                I13nUtil.logException(e);

        } else {
            // Outside release mode, throw a new RuntimeException
            // that wraps the real error
            if (!EnvironmentUtils.isRelease())
                throw new RuntimeException(e);
            else // Otherwise, merely send the error to i13n API
                I13nUtil.logException(e);
        }
    }
}

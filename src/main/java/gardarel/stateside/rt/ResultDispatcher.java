/*
 * Forwards command results, progress and exceptions to a ResultHandler by posting each call to a
 * Handler on the main looper. This means the handler always runs on the main thread, whichever
 * thread produced the value. Calls are posted to the same Handler, so they run in the order they
 * were dispatched.
 */
package gardarel.stateside.rt;

import android.os.Handler;
import android.os.Looper;

class ResultDispatcher<T> {
	
	final ResultHandler<T> resultHandler;
	private final Handler mainHandler;
	
	ResultDispatcher(ResultHandler<T> resultHandler) {
		// A dispatcher cannot exist without a handler; CommandTask instead checks for a null
		// dispatcher.
		if(resultHandler == null)
			throw new NullPointerException("ResultHandler is null");
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.resultHandler = resultHandler;
	}
	
	void dispatchResult(final T result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					resultHandler.handleResult(result);
				} catch(ClassCastException e) {
					// The ClassCastException is rethrown on the main thread after the message is
					// built.
					String message = "Result was of wrong type " + result.getClass().getName();
					throw e;
				}
			}
		});
	}
	
	void dispatchProgress(final float progressPercent) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				resultHandler.handleProgress(progressPercent);
			}
		});
	}
	
	void dispatchException(final Exception exception) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Anything handleException throws is swallowed, so a failing handler cannot crash
				// the main thread.
				try {
					resultHandler.handleException(exception);
				} catch (Exception e) {
					// ignore
				}
			}
		});
	}

}

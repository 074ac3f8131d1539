/*
 * Adapts a reflected activity method to ResultHandler: results are passed to it by reflection,
 * exceptions are rethrown and progress is ignored.
 */
package gardarel.stateside.rt;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hands a command's result to the activity's method annotated with HandleResultFrom.
 */
class ResultHandlerWrapper<T> implements ResultHandler<T> {
	private final Activity activity;
	private final Method method;

	ResultHandlerWrapper(Activity activity, Method method) {
		this.activity = activity;
		this.method = method;
		// Lets a private method be invoked.
		method.setAccessible(true);
	}

	@Override
	public void handleResult(T result) {
		try {
			// A method with no parameters is called without the result; otherwise the result is
			// its only argument.
			if(method.getParameterTypes().length == 0)
				method.invoke(activity);
			else
				method.invoke(activity, result);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// Unwraps what the method threw: a runtime exception is rethrown as is, and anything
			// checked is wrapped in IllegalStateException.
			Throwable cause = e.getCause();
			if(cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			throw new IllegalStateException(cause);
		}
	}

	@Override
	public void handleException(Exception exception) throws Exception {
		throw exception;
	}

	@Override
	public void handleProgress(float progressPercent) {
	}
}

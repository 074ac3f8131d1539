package gardarel.stateside.rt;

public interface ResultHandler<T> {
	
	/**
	 * Called when the result has been calculated, the type of which is identified
	 * by a parameter of the method.
	 * @param result The result of the command that was sent.
	 */
	public void handleResult(T result);
	
	/**
	 * Called when the execution of the command resulted in an exception having been thrown.
	 * @param exception
	 */
	public void handleException(Exception exception) throws Exception;
	
	/**
	 * Called whenever the command execution progress has changed.
	 * @param progressPercent
	 */
	public void handleProgress(float progressPercent);

}

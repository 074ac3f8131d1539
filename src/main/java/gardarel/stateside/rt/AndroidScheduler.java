/*
 * Entry points for changing the current state and delivering commands whose outcome goes to a
 * result handler. Registry redelivers the CONTINUED command with a null handler, so callers may
 * pass null.
 */
package gardarel.stateside.rt;

import gardarel.stateside.noandr.ControlState;

public interface AndroidScheduler {
	
	public void setState(ControlState newState);
	public void setState(Class<? extends ControlState> newState);
	public <T> void setStateDeliverCommand(ControlState newState, Object command, ResultHandler<T> resultHandler);
	public <T> void setStateDeliverCommand(Class<? extends ControlState> newState, Object command, ResultHandler<T> resultHandler);
	public <T> void deliverCommand(Object command, ResultHandler<T> resultHandler);

}

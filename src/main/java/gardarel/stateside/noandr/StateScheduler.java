/*
 * Lets a running command ask for a move to another state, given as an instance or class,
 * optionally carrying a command.
 */
package gardarel.stateside.noandr;

public interface StateScheduler {
	
	public void requestTransitionTo(ControlState state);
	public void requestTransitionTo(ControlState state, Object command);
	public void requestTransitionTo(Class<? extends ControlState> stateClass);
	public void requestTransitionTo(Class<? extends ControlState> stateClass, Object command);

}

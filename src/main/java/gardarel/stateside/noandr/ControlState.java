/*
 * A state reacts to each delivered command, and its return value becomes the command's result.
 */
package gardarel.stateside.noandr;

public interface ControlState {
	
	public Object onCommand(Object command, CommandExecution running);
	

}

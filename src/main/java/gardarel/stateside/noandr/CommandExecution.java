/*
 * Context handed to ControlState.onCommand for system access, progress reporting and transition
 * requests.
 */
package gardarel.stateside.noandr;

public interface CommandExecution extends StateScheduler {
	
	ASystem getSystem();
	
	void publishProgress(float percentCompleted);

}

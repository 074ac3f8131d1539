package gardarel.stateside.noandr;

/**
 * Provides convenience hooks for a {@link ControlState} to be notified when it is being activated and when it is being deactivated.
 */
public interface StateHooks {
	
	public void enter();
	
	public void exit();

}

/*
 * Command carrying the state a transition started from; CommandTask creates one when a transition
 * is requested without an explicit command.
 */
package gardarel.stateside.noandr;

public class TransitionCommand {
	
	private final ControlState origin;
	
	public TransitionCommand(final ControlState origin) {
		this.origin = origin;
	}
	
	public ControlState getOrigin() {
		return origin;
	}
	
	/**
	 * Equality is not overridden, so two instances are equal only when they are the same object.
	 */
	@Override
	public String toString() {
		return "Transition from " + origin;
	}

}

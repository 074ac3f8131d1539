/*
 * Declares read access to a state machine plus two shared sentinel states. START rejects every
 * command with IllegalArgumentException, while END accepts any command and returns null. The
 * managed overloads hand back state instances by class or by instance, and CommandTask uses them
 * to resolve transition targets given as classes.
 */
package gardarel.stateside.noandr;

public interface Machine {
	
	public final static ControlState START = new ControlState() {
		@Override
		public Object onCommand(Object command, CommandExecution running) {
			throw new IllegalArgumentException("START cannot receive any command");
		}
		public String toString() {
			return "START";
		};
	};
	public final static ControlState END = new ControlState() {
		@Override
		public Object onCommand(Object command, CommandExecution running) {
			return null;
		}
		public String toString() {
			return "END";
		};
	};
	
	public ControlState getCurrentState();
	public boolean isDifferentState(ControlState state);
	public <T extends ControlState> T managed(Class<T> stateClass);
	public <T extends ControlState> T managed(T state);

}

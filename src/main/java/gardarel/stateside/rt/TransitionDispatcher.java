/*
 * Receives state-to-state transition requests together with the command and optional result
 * dispatcher to deliver.
 */
package gardarel.stateside.rt;

import gardarel.stateside.noandr.ControlState;

interface TransitionDispatcher {
	
	public <T> void dispatchTransition(ControlState from, ControlState to, Object command, ResultDispatcher<T> resultDispatcher);

}

/*
 * Package-internal Machine that also lets tasks and the registry replace the current state.
 */
package gardarel.stateside.rt;

import gardarel.stateside.noandr.ControlState;
import gardarel.stateside.noandr.Machine;

interface MutableMachine extends Machine {
	
	public void setCurrentState(ControlState newState);

}

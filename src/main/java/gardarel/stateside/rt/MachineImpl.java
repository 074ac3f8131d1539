/*
 * Holds the current state and a registry with one instance per state class, either created on
 * demand or supplied by the caller. setCurrentState runs the exit hook of the old state before
 * switching and the enter hook of the new one after.
 */
package gardarel.stateside.rt;

import java.util.HashMap;
import java.util.Map;

import gardarel.stateside.noandr.ControlState;
import gardarel.stateside.noandr.StateHooks;

/**
 * The state machine: its current state (START at first) and one managed instance per state
 * class. A state with StateHooks is told when it is left and entered.
 */
class MachineImpl implements MutableMachine {
	private final Map<Class<?>, ControlState> states = new HashMap<Class<?>, ControlState>();
	/**
	 * Volatile, so getCurrentState and isDifferentState see the latest value without taking the
	 * lock.
	 */
	private volatile ControlState currentState = START;

	@Override
	public ControlState getCurrentState() {
		return currentState;
	}

	@Override
	public synchronized void setCurrentState(ControlState newState) {
		ControlState previous = currentState;
		if(previous == newState)
			return;
		if(previous instanceof StateHooks)
			((StateHooks) previous).exit();
		currentState = newState;
		if(newState instanceof StateHooks)
			((StateHooks) newState).enter();
	}

	@Override
	public boolean isDifferentState(ControlState state) {
		return currentState != state;
	}

	@Override
	public synchronized <T extends ControlState> T managed(Class<T> stateClass) {
		ControlState state = states.get(stateClass);
		if(state == null) {
			try {
				// Needs an accessible no-argument constructor; any failure becomes an
				// IllegalArgumentException naming the class.
				state = stateClass.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new IllegalArgumentException("Cannot create state " + stateClass.getName(), e);
			}
			states.put(stateClass, state);
		}
		return stateClass.cast(state);
	}

	@Override
	public synchronized <T extends ControlState> T managed(T state) {
		// Replaces any instance registered for the same runtime class, so later lookups by that
		// class return this one.
		states.put(state.getClass(), state);
		return state;
	}
}

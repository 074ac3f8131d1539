/*
 * Runs one command against a target state as a Callable and acts as that command's
 * CommandExecution. call first drops the work if the machine has left the expected origin state or
 * has no state at all. Otherwise it switches the machine to the target and wraps onCommand between
 * tracker.begin and tracker.end. The result, or any exception, goes to the optional
 * ResultDispatcher. Transition requests made during onCommand are forwarded to the
 * TransitionDispatcher with this task's target as their origin.
 */
package gardarel.stateside.rt;

import java.util.concurrent.Callable;

import gardarel.stateside.noandr.ASystem;
import gardarel.stateside.noandr.CommandExecution;
import gardarel.stateside.noandr.ControlState;
import gardarel.stateside.noandr.TransitionCommand;

class CommandTask<T> implements Callable<T>, CommandExecution {
	
	private final Object command;
	private final ControlState from;
	private final ControlState to;
	
	private final MutableMachine machine;
	private final AndroidSchedulerImpl.CommandTracker tracker;
	private final ASystem system;
	
	private TransitionDispatcher dispatcher;
	private final ResultDispatcher<T> resultDispatcher;
	
	/**
	 * Set when a transition forwards this same command, so the forwarded handling reports the
	 * result instead of this task.
	 */
	private boolean transitionRequested;

	CommandTask(
			MutableMachine machine,
			TransitionDispatcher dispatcher,
			AndroidSchedulerImpl.CommandTracker tracker,
			ASystem system,
			ControlState from,
			ControlState to,
			Object command,
			ResultDispatcher<T> resultDispatcher) {
		this.machine = machine;
		this.tracker = tracker;
		this.dispatcher = dispatcher;
		this.system = system;
		this.from = from;
		this.to = to;
		this.command = command;
		this.resultDispatcher = resultDispatcher;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public T call() throws Exception {
		// If another task already moved the machine away from the expected origin, nothing runs
		// and no handler is notified.
		if(from != null && machine.isDifferentState(from)) {
			String.format("Machine was already transitioned to control state [%s], cancelling transition from [%s] to [%s] and command [%s]",
				machine.getCurrentState(),
				from,
				to,
				command);
			return null;
		}
		if(machine.getCurrentState() == null) {
			String.format("Current control state is null, not delivering command [%s]", command);
			return null;
		}
		// The state switch happens before onCommand, so the target state sees itself as current
		// while it handles the command.
		if(machine.isDifferentState(to)) {
			ControlState previous = machine.getCurrentState();
			machine.setCurrentState(to);
			String.format("Machine was transitioned from control state [%s] to [%s]", previous, to);
		}
		// begin and end are paired through the finally block, so the tracker is released even when
		// onCommand throws.
		tracker.begin(this);
		try {
			Object result = null;
			try {
				result = to.onCommand(command, this);
			} catch (Exception exception) {
				if(exception instanceof ClassCastException) {
					String message = "ClassCastException, a possible cause is an unexpected command type, actual command type is " + command.getClass().getName();
				}
				// The exception goes to the handler and is also rethrown, so it reaches whoever
				// runs this Callable as well.
				if(resultDispatcher != null)
					resultDispatcher.dispatchException(exception);
				throw exception;
			}
			// Example: state A handles C and calls requestTransitionTo(B.class, C); the flag is
			// set, so A's return value is not dispatched and the handler receives B's outcome
			// instead.
			if(resultDispatcher != null && !transitionRequested) {
				resultDispatcher.dispatchResult((T)result);
			}
			return (T)result;
		} finally {
			tracker.end(this);
		}
	}

	@Override
	public ASystem getSystem() {
		return system;
	}

	@Override
	public void publishProgress(float progressPercent) {
		if(resultDispatcher != null)
			resultDispatcher.dispatchProgress(progressPercent);
	}

	@Override
	public void requestTransitionTo(Class<? extends ControlState> stateClass) {
		requestTransitionTo(machine.managed(stateClass));
	}

	@Override
	public void requestTransitionTo(ControlState state) {
		requestTransitionTo(state, null);
	}

	@Override
	public void requestTransitionTo(Class<? extends ControlState> stateClass, Object command) {
		requestTransitionTo(machine.managed(stateClass), command);
	}

	@Override
	public void requestTransitionTo(ControlState state, Object command) {
		// With no command, a TransitionCommand recording this task's target is sent without a
		// result dispatcher, so the original handler is not notified twice.
		Object actualCommand = command == null ? new TransitionCommand(to) : command;
		ResultDispatcher<T> actualResultDispatcher = command == null ? null : resultDispatcher;
		// A fresh TransitionCommand compares by identity, so only an explicit command equal to
		// this one sets the flag.
		if(actualCommand.equals(this.command)) {
			this.transitionRequested = true;
		}
		// The origin passed is this task's target state, which the follow-up task checks against
		// the machine before running.
		dispatcher.dispatchTransition(to, state, actualCommand, actualResultDispatcher);
	}

}

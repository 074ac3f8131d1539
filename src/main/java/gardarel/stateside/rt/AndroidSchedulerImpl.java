/*
 * Schedules commands for the state machine. Each entry point builds a CommandTask with a source
 * state, a target state and an optional result dispatcher, then hands it to the serial executor or
 * to the shared pool. Serial tasks stay recorded in a CommandTracker from submission until their
 * FutureTask finishes, and that record is what lets a later CancelPrevious command find and cancel
 * them. setState skips all of this and changes the current state directly on the caller's thread.
 */
package gardarel.stateside.rt;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import gardarel.stateside.noandr.ASystem;
import gardarel.stateside.noandr.CancelPrevious;
import gardarel.stateside.noandr.ControlState;
import gardarel.stateside.noandr.Parallel;

/**
 * Runs commands against the machine's states one after another, on the main thread or on a
 * background thread. A command whose class is marked Parallel runs at once on a pool and cannot
 * be cancelled; one marked CancelPrevious cancels the unfinished commands of its class first.
 */
class AndroidSchedulerImpl implements AndroidScheduler, TransitionDispatcher {
	/**
	 * Static, so every scheduler shares one cached pool, which creates threads as needed and
	 * reuses idle ones.
	 */
	private static final ExecutorService PARALLEL = Executors.newCachedThreadPool();

	private final MutableMachine machine;
	private final ASystem system;
	private final Executor serial;
	private final CommandTracker tracker = new CommandTracker();

	AndroidSchedulerImpl(MutableMachine machine, ASystem system, boolean mainThread) {
		this.machine = machine;
		this.system = system;
		// On the main thread, posts to the main looper run in submission order; otherwise a single
		// worker thread gives the same order.
		if(mainThread) {
			final Handler handler = new Handler(Looper.getMainLooper());
			this.serial = new Executor() {
				@Override
				public void execute(Runnable command) {
					handler.post(command);
				}
			};
		} else {
			this.serial = Executors.newSingleThreadExecutor();
		}
	}

	@Override
	public void setState(ControlState newState) {
		machine.setCurrentState(machine.managed(newState));
	}

	@Override
	public void setState(Class<? extends ControlState> newState) {
		machine.setCurrentState(machine.managed(newState));
	}

	@Override
	public <T> void setStateDeliverCommand(ControlState newState, Object command, ResultHandler<T> resultHandler) {
		// Only dispatchTransition passes a source state; the other entry points pass null.
		schedule(null, machine.managed(newState), command, dispatcherFor(resultHandler));
	}

	@Override
	public <T> void setStateDeliverCommand(Class<? extends ControlState> newState, Object command, ResultHandler<T> resultHandler) {
		schedule(null, machine.managed(newState), command, dispatcherFor(resultHandler));
	}

	@Override
	public <T> void deliverCommand(Object command, ResultHandler<T> resultHandler) {
		schedule(null, machine.getCurrentState(), command, dispatcherFor(resultHandler));
	}

	@Override
	public <T> void dispatchTransition(ControlState from, ControlState to, Object command, ResultDispatcher<T> resultDispatcher) {
		schedule(from, to, command, resultDispatcher);
	}

	private static <T> ResultDispatcher<T> dispatcherFor(ResultHandler<T> resultHandler) {
		return resultHandler == null ? null : new ResultDispatcher<T>(resultHandler);
	}

	private <T> void schedule(ControlState from, ControlState to, Object command, ResultDispatcher<T> resultDispatcher) {
		Events.requireCommand(command);
		final CommandTask<T> task = new CommandTask<T>(machine, this, tracker, system, from, to, command, resultDispatcher);
		Class<?> commandType = command.getClass();
		// Parallel tasks are never tracked, so a later CancelPrevious command cannot reach them.
		if(commandType.isAnnotationPresent(Parallel.class)) {
			PARALLEL.submit(task);
			return;
		}
		// Cancels tracked tasks whose command class equals this one exactly, not subclasses. This
		// happens before the new task is tracked, so a task never cancels itself.
		if(commandType.isAnnotationPresent(CancelPrevious.class))
			tracker.cancel(commandType);
		FutureTask<T> future = new FutureTask<T>(task) {
			@Override
			protected void done() {
				// Also covers a task that returns before it begins.
				tracker.end(task);
			}
		};
		// Tracking comes before execute. On the single worker thread a fast task could otherwise
		// finish and run done before track, leaving entries that are never removed.
		tracker.track(task, commandType, future);
		serial.execute(future);
	}

	/**
	 * The submitted commands not finished yet, by command class.
	 */
	static class CommandTracker {
		/**
		 * Both maps are keyed by task and always changed together. The methods are synchronized
		 * because track and cancel run on the submitting thread while done may run on another.
		 */
		private final Map<CommandTask<?>, Future<?>> futures = new HashMap<CommandTask<?>, Future<?>>();
		private final Map<CommandTask<?>, Class<?>> types = new HashMap<CommandTask<?>, Class<?>>();

		synchronized void track(CommandTask<?> task, Class<?> commandType, Future<?> future) {
			futures.put(task, future);
			types.put(task, commandType);
		}

		/**
		 * A task starts; it stays tracked, and cancellable, until it ends.
		 */
		synchronized void begin(CommandTask<?> task) {
		}

		synchronized void end(CommandTask<?> task) {
			futures.remove(task);
			types.remove(task);
		}

		synchronized void cancel(Class<?> commandType) {
			Iterator<Map.Entry<CommandTask<?>, Class<?>>> entries = types.entrySet().iterator();
			while(entries.hasNext()) {
				Map.Entry<CommandTask<?>, Class<?>> entry = entries.next();
				if(entry.getValue().equals(commandType)) {
					entries.remove();
					// cancel(true) interrupts a running task and runs done on this thread. The
					// monitor is reentrant, and end finds both entries already removed, so it
					// changes nothing.
					futures.remove(entry.getKey()).cancel(true);
				}
			}
		}
	}
}

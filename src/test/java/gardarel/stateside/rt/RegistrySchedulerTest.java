/*
 * Exercises Registry's AndroidScheduler using ControlState classes defined here. The first test
 * blocks the scheduler on a latch command and queues two Refresh commands marked @CancelPrevious.
 * It then releases the latch and checks that only the later command ran. The second test sends a
 * command to Fetching, which requests a transition to Handling. It idles the main looper until the
 * handler receives Handling's result, then checks that the machine ends in Handling. The static
 * refreshed list is shared between the scheduler's thread and the test thread.
 */
package gardarel.stateside.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import gardarel.stateside.noandr.CancelPrevious;
import gardarel.stateside.noandr.CommandExecution;
import gardarel.stateside.noandr.ControlState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * A command delivered through a context's Registry (as the config SDK does) runs in its state on
 * the background scheduler, follows the transition it requests, and its result reaches the
 * handler on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrySchedulerTest {

    public static class Fetching implements ControlState {
        @Override
        public Object onCommand(Object command, CommandExecution running) {
            // Forwards the same command to Handling and returns null. The test requires the first
            // result delivered to be Handling's, so this null must not reach the handler.
            running.requestTransitionTo(Handling.class, command);
            return null;
        }
    }

    public static class Handling implements ControlState {
        @Override
        public Object onCommand(Object command, CommandExecution running) {
            // For the command "config" this returns "handled config", the value the second test
            // expects.
            return "handled " + command;
        }
    }

    @CancelPrevious
    public static class Refresh {
        final String name;

        Refresh(String name) {
            this.name = name;
        }
    }

    /**
     * The list is static, so the scheduler's thread and the test share it. CopyOnWriteArrayList
     * lets that thread add while the test thread reads.
     */
    static final List<String> refreshed = new CopyOnWriteArrayList<>();

    /** Holds the scheduler's thread on a latch command until it is counted down; notes each Refresh run. */
    public static class Refreshing implements ControlState {
        @Override
        public Object onCommand(Object command, CommandExecution running) {
            if (command instanceof CountDownLatch) {
                try {
                    ((CountDownLatch) command).await();
                } catch (InterruptedException e) {
                    // An interrupt during the wait becomes an AssertionError, so the test sees it
                    // instead of losing it.
                    throw new AssertionError(e);
                }
            } else {
                // Any command that is not a latch is cast to Refresh; any other type would throw
                // ClassCastException here.
                refreshed.add(((Refresh) command).name);
            }
            return null;
        }
    }

    @Test
    public void cancelPreviousCommandReplacesQueuedOneOfItsClass() throws InterruptedException {
        AndroidScheduler scheduler = Registry.init(RuntimeEnvironment.getApplication(), false).getScheduler();
        CountDownLatch hold = new CountDownLatch(1);
        // The latch goes first. Refreshing blocks on it and holds the scheduler's thread, so the
        // next two commands stay queued.
        scheduler.setStateDeliverCommand(Refreshing.class, hold, null);
        scheduler.setStateDeliverCommand(Refreshing.class, new Refresh("first"), null);

        // Refresh carries @CancelPrevious, so this command is expected to replace "first" while
        // both wait behind the latch.
        scheduler.setStateDeliverCommand(Refreshing.class, new Refresh("second"), null);
        // The latch is released only after both commands are queued; the expected list is exactly
        // ["second"].
        hold.countDown();

        // The loop stops at the first noted name. If "first" had run, it would be noted before
        // "second" and fail the assertion.
        long deadline = System.currentTimeMillis() + 10000;
        while (refreshed.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("second"), refreshed);
    }

    @Test
    public void commandFollowsRequestedTransitionAndResultReachesHandler() throws InterruptedException {
        Registry registry = Registry.init(RuntimeEnvironment.getApplication(), false);
        // Plain lists are enough here: the handler is expected on the main thread, so they fill
        // during idle() below.
        List<Object> results = new ArrayList<>();
        List<Exception> failures = new ArrayList<>();

        registry.getScheduler().setStateDeliverCommand(Fetching.class, "config", new ResultHandler<Object>() {
            @Override
            public void handleResult(Object result) {
                results.add(result);
            }

            @Override
            public void handleException(Exception exception) {
                failures.add(exception);
            }

            @Override
            public void handleProgress(float progressPercent) {
            }
        });

        // Each round sleeps to let the background scheduler work, then idles the main looper so a
        // posted result reaches the handler. The loop gives up after 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        assertEquals("handled config", results.get(0));
        assertTrue(failures.isEmpty());
        // The machine must still be in the state the transition moved it to after the command has
        // finished.
        assertTrue(registry.getMachine().getCurrentState() instanceof Handling);
    }
}

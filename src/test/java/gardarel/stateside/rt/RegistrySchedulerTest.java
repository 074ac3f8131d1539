package gardarel.stateside.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import gardarel.stateside.noandr.CommandExecution;
import gardarel.stateside.noandr.ControlState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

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
            running.requestTransitionTo(Handling.class, command);
            return null;
        }
    }

    public static class Handling implements ControlState {
        @Override
        public Object onCommand(Object command, CommandExecution running) {
            return "handled " + command;
        }
    }

    @Test
    public void commandFollowsRequestedTransitionAndResultReachesHandler() throws InterruptedException {
        Registry registry = Registry.init(RuntimeEnvironment.getApplication(), false);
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

        long deadline = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        assertEquals("handled config", results.get(0));
        assertTrue(failures.isEmpty());
        assertTrue(registry.getMachine().getCurrentState() instanceof Handling);
    }
}

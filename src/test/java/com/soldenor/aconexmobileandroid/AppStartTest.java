/*
 * Runs the app's start under Robolectric against the local stub service: a plain launch stops at
 * the update prompt with no close icon, while AppRunner.login stores a dismissed-prompt state and
 * reaches the Tasks home.
 */
package com.soldenor.aconexmobileandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soldenor.aconexmobileandroid.view.AppUpdate;
import com.soldenor.aconexmobileandroid.view.LoginActivity;
import com.soldenor.aconexmobileandroid.view.TasksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The launcher shows the splash, which finishes; with the network date unknown the update prompt stays, not closable. */
    @Test
    public void launcherGoesThroughTheSplashToTheUpdatePrompt() throws Exception {
        AppRunner.startServer();
        AppRunner runner = new AppRunner();
        runner.launch();
        assertTrue(runner.top() instanceof AppUpdate);
        assertEquals(View.INVISIBLE, runner.top().findViewById(R.id.cross_icon).getVisibility());
        // The finished splash is gone, leaving the login screen under the prompt.
        assertEquals(2, runner.stack.size());
        assertTrue(runner.stack.get(0).get() instanceof LoginActivity);
    }

    @Test
    public void closedPromptLeadsThroughLoginToTasks() throws Exception {
        // No startServer call here: login restarts the stub itself.
        AppRunner runner = new AppRunner();
        assertTrue(runner.login("ann", "ann-pass") instanceof TasksActivity);
    }
}

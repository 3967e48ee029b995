package com.soldenor.aconexmobileandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * Plays the device for tests and the start command: starts the activities the app asks for
 * (task stack, finish, results), runs the main looper and waits for the app's background work,
 * and keeps the intents meant for other apps (browser, camera, store) in {@link #external}.
 */
public class AppRunner {
    /** The stub's port: 443 unless -Dstub.port says otherwise; the location the user types for it. */
    public static final int PORT = Integer.getInteger("stub.port", 443);
    public static final String LOCATION = PORT == 443 ? "localhost" : "localhost:" + PORT;
    public final Application app = RuntimeEnvironment.getApplication();

    {
        // a fresh device per test: FileProvider would keep the storage root of the previous test's device
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
    }
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> external = new ArrayList<>();
    /** The user's answer to the app's permission prompts. */
    public boolean allowPermissions = true;
    private final List<Object> answered = new ArrayList<>();
    private final List<Activity> neverStarted = new ArrayList<>();
    /** The intent each screen was started with (a screen may replace its own), to hand its result back. */
    private final java.util.Map<Activity, Intent> startedWith = new java.util.HashMap<>();
    /** Each screen that was started for a result, and the screen that asked for it. */
    private final java.util.Map<Activity, Activity> requester = new java.util.HashMap<>();

    /** Starts the local web service afresh from its seed data (stopping one that a test left). */
    public static void startServer() throws Exception {
        Object old = System.getProperties().get("stubserver");
        if (old != null) {
            old.getClass().getMethod("stop").invoke(old);
        }
        System.getProperties().put("stubserver", StubServer.start(PORT));
    }

    /**
     * The whole start as a user goes through it: the launcher, the splash, the update prompt in the
     * state of a user who dismissed it before the cutoff (closable), the location "other" typed as
     * the stub's host, and the user name / password login up to the Tasks home.
     */
    public Activity login(String user, String password) throws Exception {
        startServer();
        SoldenorApp soldenorApp = (SoldenorApp) app;
        soldenorApp.sharedPreferences.edit().putBoolean("DisableAlertClose", false)
                .putInt(app.getString(R.string.pref_select_location_position),
                        app.getResources().getStringArray(R.array.country_name).length - 1)
                .putString(app.getString(R.string.pref_select_location), LOCATION).commit();
        launch();
        top().findViewById(R.id.cross_icon).performClick();
        settle();
        com.soldenor.aconexmobileandroid.fragment.LoginFragment form = (com.soldenor.aconexmobileandroid.fragment.LoginFragment)
                top().getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment);
        form.etUserName.setText(user);
        form.etPassword.setText(password);
        top().findViewById(R.id.login_container_activity_btn_login).performClick();
        settle();
        return top();
    }

    /** Starts the manifest's launcher as the home screen would. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        open(intent);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs posted and delayed work and background tasks until the app is quiet. */
    public void settle() {
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            Object device = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            while ((next = ReflectionHelpers.callInstanceMethod(device, "getNextStartedActivityForResult")) != null) {
                shadowOf(app).getNextStartedActivity(); // the same start in the shadow's plain list
                started.add(0, next); // the shadow hands out the latest first; open them in the order started
            }
            for (ShadowActivity.IntentForResult start : started) {
                Activity asking = start.requestCode >= 0 ? top() : null;
                open(start.intent);
                if (asking != null && top() != asking) {
                    requester.put(top(), asking);
                }
                changed = true;
            }
            changed |= answerPermissionPrompt();
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (shadowOf(app).peekNextStartedActivity() != null) {
                    break; // as on a device, a screen started by a finishing one comes up before it goes
                }
                if (i < stack.size() && stack.get(i).get().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            if (changed || busy) {
                quiet = 0;
            } else {
                quiet++;
            }
            sleep(busy ? 50 : 20);
        }
    }

    private boolean answerPermissionPrompt() {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.contains(request)) {
            return false;
        }
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        if (allowPermissions) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private void open(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ActivityInfo info = resolve(intent);
            if (info == null) {
                external.add(intent);
                return;
            }
            component = new ComponentName(info.packageName, info.name);
        }
        if (!component.getPackageName().equals(app.getPackageName()) || resolveClass(component.getClassName()) == null) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> type = resolveClass(component.getClassName());
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // as on a device: the old task's top is paused, the new screen comes up, then the old ones stop
            List<ActivityController<? extends Activity>> cleared = new ArrayList<>(stack);
            stack.clear();
            ActivityController<? extends Activity> oldTop = cleared.isEmpty() ? null : cleared.remove(cleared.size() - 1);
            if (oldTop != null) {
                oldTop.pause();
            }
            intent.setComponent(component);
            stack.add(create(type, intent));
            if (oldTop != null) {
                try {
                    oldTop.stop().destroy();
                } catch (RuntimeException e) {
                    oldTop.destroy();
                }
            }
            for (int k = cleared.size() - 1; k >= 0; k--) {
                destroy(cleared.get(k));
            }
            return;
        } else {
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().getClass() == type && !c.get().isFinishing()
                        && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask(component))) {
                    // as on a device: the screens above are paused, the target comes up, then they stop
                    List<ActivityController<? extends Activity>> cleared = new ArrayList<>(stack.subList(i + 1, stack.size()));
                    stack.subList(i + 1, stack.size()).clear();
                    if (!cleared.isEmpty()) {
                        cleared.get(cleared.size() - 1).pause();
                    }
                    if (singleTask(component) || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        c.get().setIntent(intent);
                        c.newIntent(intent);
                        c.restart().resume();
                    } else {
                        // a standard activity under CLEAR_TOP is recreated
                        stack.remove(i);
                        intent.setComponent(component);
                        stack.add(create(type, intent));
                        cleared.add(0, c);
                    }
                    for (int k = cleared.size() - 1; k >= 0; k--) {
                        destroy(cleared.get(k));
                    }
                    return;
                }
            }
        }
        Activity previous = top();
        if (previous != null) {
            stack.get(stack.size() - 1).pause();
        }
        intent.setComponent(component);
        ActivityController<? extends Activity> controller = create(type, intent);
        stack.add(controller);
        if (previous != null && !previous.isFinishing() && !controller.get().isFinishing()) {
            stack.get(stack.size() - 2).stop();
        }
    }

    /** Creates and shows a screen; as on a device, one that finishes in onCreate is never started. */
    private ActivityController<? extends Activity> create(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        startedWith.put(c.get(), intent);
        c.create();
        if (c.get().isFinishing()) {
            neverStarted.add(c.get());
            return c;
        }
        return c.start().postCreate(null).resume().visible().topActivityResumed(true);
    }

    private void close(int index) {
        ActivityController<? extends Activity> c = stack.remove(index);
        Activity finished = c.get();
        boolean wasTop = index == stack.size();
        if (!wasTop || stack.isEmpty()) {
            destroy(c);
        } else {
            // as on a device: the finished screen pauses, the one below comes back, then it stops
            try {
                if (!neverStarted.contains(finished)) {
                    c.pause();
                }
            } catch (RuntimeException alreadyPaused) {
                // paused before
            }
            // the one below restarts, gets the result if it asked for one, then resumes
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            boolean restarts = !below.get().isFinishing();
            if (restarts) {
                below.restart();
            }
            if (requester.remove(finished) == below.get()) {
                shadowOf(below.get()).receiveResult(startedWith.getOrDefault(finished, finished.getIntent()), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            if (restarts) {
                below.resume();
            }
            try {
                if (neverStarted.remove(finished)) {
                    c.destroy();
                } else {
                    c.stop().destroy();
                }
            } catch (RuntimeException e) {
                c.destroy();
            }
        }
    }

    private void destroy(ActivityController<? extends Activity> c) {
        if (neverStarted.remove(c.get())) {
            c.destroy();
            return;
        }
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            c.destroy();
        }
    }

    private ActivityInfo resolve(Intent intent) {
        Intent copy = new Intent(intent).setPackage(app.getPackageName());
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(copy, 0);
        return info == null ? null : info.activityInfo;
    }

    private boolean singleTask(ComponentName component) {
        try {
            return app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolveClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The shown dialog on top, if any. */
    public static Dialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? latest : null;
    }

    /** The texts a person sees: the top activity's, then the dialog's on top of it. */
    public String screenTexts() {
        StringBuilder out = new StringBuilder();
        if (top() != null) {
            texts(top().getWindow().getDecorView(), out);
        }
        if (dialog() != null) {
            out.append("[dialog]");
            texts(dialog().getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(' ').append(((TextView) view).getText()).append(" |");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the top activity (and a dialog over it) into a PNG. */
    public void screenshot(File file) throws Exception {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        int width = 480;
        int height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, width, Math.max(1, root.getMeasuredHeight()));
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

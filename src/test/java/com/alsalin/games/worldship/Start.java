/*
 * Plays Android's part in the launcher flow. The start test can copy a given expansion file into
 * place, then runs a Flow that prints; SplashActivityTest uses the same Flow silently. Flow
 * launches the package's launch intent. It then loops: it advances the main looper's clock, notes
 * changes in the dialog message and progress, runs the services and activities the app started,
 * and drains AsyncTasks held in a paused executor. Each note goes to the seen list, which tests
 * compare against.
 */
package com.alsalin.games.worldship;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user does from the launcher, with Robolectric as Android, and prints what
 * the user sees. -Dobb=FILE first puts FILE where Google Play delivers the main expansion file:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dobb=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String obb = System.getProperty("obb");
        // Without -Dobb, the flow runs on whatever is already at the expansion path, possibly
        // nothing.
        if (obb != null && !obb.isEmpty()) {
            File target = obbFile();
            target.getParentFile().mkdirs();
            Files.copy(new File(obb).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new Flow(true).settle();
    }

    /** Where Google Play puts the main expansion file of version 35. */
    static File obbFile() {
        Application app = RuntimeEnvironment.getApplication();
        // true picks the main rather than the patch file name, and generateSaveFileName turns that
        // name into the full path the downloader library saves to.
        return new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 35)));
    }

    /**
     * Android's part: launches the launcher activity, runs the main looper and the background
     * tasks, starts the activities and services that the app asks for, and notes each dialog
     * message, progress and start that a user would see.
     */
    static class Flow {
        final Application app = RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<>();
        private final boolean print;
        /**
         * AsyncTasks queue here instead of running at once, so settle decides when background work
         * runs.
         */
        private final PausedExecutorService background = new PausedExecutorService();
        ActivityController<? extends Activity> top;
        private String message;
        /**
         * -1 makes the first real progress value count as a change, and the null message does the
         * same for the first message.
         */
        private int progress = -1;

        Flow(boolean print) throws Exception {
            this.print = print;
            // The override is set before the launcher activity is built, so tasks it starts during
            // creation already queue here.
            ShadowPausedAsyncTask.overrideExecutor(background);
            top = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        }

        private void see(String line) {
            seen.add(line);
            if (print) {
                System.out.println(line);
            }
        }

        private ActivityController<? extends Activity> start(Intent intent) throws Exception {
            // The class comes from the intent's component, so only explicit intents naming an
            // Activity subclass work; asSubclass throws for anything else.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            see("activity started: " + cls.getSimpleName());
            return Robolectric.buildActivity(cls, intent).setup();
        }

        /** Runs until nothing has changed for 5 s of the app's clock, 3 minutes at the most. */
        void settle() throws Exception {
            // Each step idles 50 ms of the app's clock. 100 quiet steps make 5 s without a new
            // line, and 3600 steps cap the run at 180 s.
            for (int quiet = 0, step = 0; quiet < 100 && step < 3600; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                int before = seen.size();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof ProgressDialog) {
                    // Only changes are noted, so a dialog that stays up adds lines only when its
                    // text or percentage moves.
                    String m = String.valueOf(shadowOf((ProgressDialog) dialog).getMessage());
                    if (!m.equals(message)) {
                        message = m;
                        see("dialog: " + m);
                    }
                    int p = ((ProgressDialog) dialog).getProgress();
                    if (p != progress) {
                        progress = p;
                        see("progress: " + p + "%");
                    }
                }
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null) {
                    see("service started: " + service.getComponent().getClassName());
                    Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    // startCommand passes flags 0 and start id 1. A service that stops itself
                    // during that call is destroyed at once.
                    ServiceController<? extends Service> controller = Robolectric.buildService(cls, service).create().startCommand(0, 1);
                    if (shadowOf(controller.get()).isStoppedBySelf()) {
                        controller.destroy();
                    }
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    // The old top is paused before the new activity is built. It is destroyed and
                    // noted as finished only if it had called finish; otherwise it stays behind.
                    ActivityController<? extends Activity> previous = top;
                    previous.pause();
                    top = start(next);
                    if (previous.get().isFinishing()) {
                        previous.stop().destroy();
                        see("activity finished: " + previous.get().getClass().getSimpleName());
                    }
                }
                if (background.hasQueuedTasks()) {
                    background.runAll();
                    // Running background tasks counts as activity even when no line is added, so
                    // -1 keeps quiet from rising on this step.
                    before = -1;
                }
                // quiet drops to 0 on any new line and otherwise counts up toward the 100 that
                // ends the loop.
                quiet = seen.size() == before ? quiet + 1 : 0;
            }
        }
    }
}

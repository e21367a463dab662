package com.normelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's part of running the app under Robolectric, for the start (Launcher) and the tests: it creates the
 * content providers that the manifest declares, starts the activity of the manifest's MAIN/LAUNCHER filter, lets the
 * main looper and the clock run, follows the activities that the app starts and finishes (handing results back),
 * and prints each screen, dialog, toast and outside intent it meets.
 */
public class Device {

    private static final long STEP_MILLIS = 100;

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrintStream out;

    /** Activities from the bottom of the task to its top. */
    private final List<Screen> screens = new ArrayList<>();

    /** Intents that the app sent to other apps (store, chooser, camera...), in order. */
    public final List<Intent> outsideIntents = new ArrayList<>();

    private Dialog lastDialog;
    private Object lastToast;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final boolean forResult;
        boolean started;
        boolean resumed;

        Screen(ActivityController<? extends Activity> controller, Intent intent, boolean forResult) {
            this.controller = controller;
            this.intent = intent;
            this.forResult = forResult;
        }

        void stop() {
            if (resumed) {
                controller.pause();
            }
            if (started) {
                controller.stop();
            }
            started = resumed = false;
        }
    }

    private Device(PrintStream out) {
        this.out = out;
    }

    /**
     * Does what a device does when the user taps the app's icon.
     */
    public static Device start(PrintStream out) throws Exception {
        Device device = new Device(out);
        // The app reads the device's clock, which starts at 1970 under Robolectric: set it to the date.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        device.createProviders();
        installWebEngineStatics();
        device.open(device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName()), false);
        return device;
    }

    @SuppressWarnings("unchecked")
    private void createProviders() throws Exception {
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /**
     * Robolectric's web view stands in for the web engine but leaves out the engine's statics, through which
     * WebChromeClient.FileChooserParams.parseResult reads a file chooser's result. This gives the plain rule: the
     * picked URI when the result is OK, else none.
     */
    private static void installWebEngineStatics() {
        ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.Statics.class}, (proxy, method, args) -> {
            if (!method.getName().equals("parseFileChooserResult")) {
                throw new UnsupportedOperationException(method.getName());
            }
            Intent data = (Intent) args[1];
            return (int) args[0] == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        });
        Object provider = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> {
            if (!method.getName().equals("getStatics")) {
                throw new UnsupportedOperationException(method.getName());
            }
            return statics;
        });
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", provider);
    }

    private void open(Intent intent, boolean forResult) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            top().stop();
        }
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent, forResult);
        screens.add(screen);
        // An activity that finishes in onCreate goes straight to onDestroy, as on a device.
        if (!screen.controller.create().get().isFinishing()) {
            screen.controller.start().postCreate(null).resume().visible();
            screen.started = screen.resumed = true;
        }
        print("screen " + type.getSimpleName() + ": " + describe(screen.controller.get().getWindow().getDecorView()));
    }

    private Screen top() {
        return screens.get(screens.size() - 1);
    }

    /**
     * The activity on top, or null once the app has closed.
     */
    public Activity activity() {
        return screens.isEmpty() ? null : top().controller.get();
    }

    /**
     * The dialog shown last, while it is showing.
     */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Lets the clock run for the given time, in small steps, no faster than real time, so that the background threads
     * (network, database) post their results to the main looper as they would on a device.
     */
    public void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += STEP_MILLIS) {
            Thread.sleep(STEP_MILLIS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            follow();
        }
    }

    /**
     * Runs until the condition holds, at most the given time on the clock.
     */
    public boolean runUntil(BooleanSupplier condition, long maxMillis) throws Exception {
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += STEP_MILLIS) {
            run(STEP_MILLIS);
        }
        return condition.getAsBoolean();
    }

    /**
     * Presses a button of the showing alert dialog: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public void press(int which) throws Exception {
        Button button = ((AlertDialog) dialog()).getButton(which);
        print("press [" + button.getText() + "]");
        button.performClick();
        run(STEP_MILLIS);
    }

    /**
     * Back, as the device's back key gives it to the activity on top.
     */
    public void back() throws Exception {
        activity().onBackPressed();
        run(STEP_MILLIS);
    }

    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                ShadowActivity.IntentForResult request = shadowOf(app).peekNextStartedActivityForResult();
                boolean forResult = request != null && request.intent.filterEquals(next);
                if (forResult) {
                    shadowOf(app).getNextStartedActivityForResult();
                }
                open(next, forResult);
            } else {
                outsideIntents.add(next);
                print("intent to another app: " + next.getAction() + " " + (next.getData() != null ? next.getDataString() + " " : "")
                        + (next.getExtras() != null ? next.getExtras() : ""));
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            if (!screen.controller.get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == screens.size() - 1;
            screen.stop();
            screen.controller.destroy();
            screens.remove(i);
            print("closed " + screen.controller.get().getClass().getSimpleName());
            if (wasTop && !screens.isEmpty()) {
                Screen back = top();
                if (screen.forResult) {
                    ShadowActivity finished = shadowOf(screen.controller.get());
                    shadowOf(back.controller.get()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
                }
                back.controller.restart().resume();
                back.started = back.resumed = true;
                print("back to " + back.controller.get().getClass().getSimpleName());
            }
        }
        Dialog dialog = dialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            print("dialog: " + describe(dialog.getWindow().getDecorView()));
        }
        Object toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void print(String line) {
        if (out != null) {
            out.println("[device] " + line);
        }
    }

    /**
     * The visible texts (buttons in brackets, * when selected) and web view URLs of a window.
     */
    private static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof WebView) {
            return " web:" + ((WebView) view).getUrl();
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                return "";
            }
            return view instanceof Button ? " [" + text + "]" + (view.isSelected() ? "*" : "") : " \"" + text + "\"";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }

}

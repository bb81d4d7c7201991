package com.fenrevex.zerodiners;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device's part for the app under Robolectric: an activity stack (a started activity comes to the
 * front, or its existing instance does as the intent's flags and its launch mode say; a finished one returns to
 * the one below with its result), the windows that activities, dialogs and popups show and draw at each frame,
 * the user's input, and time passing. Used by StartApp and by the tests.
 */
public final class Device {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Intent> startIntents = new IdentityHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Toast seenToast;
    private Bitmap frameBuffer;
    /** The pictures in the device's gallery (the media store that the photo pickers read), newest first. */
    public final List<File> gallery = new ArrayList<>();

    public Device() {
        // the user has granted what the app asks for
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        gallery.add(picture(1, 300, 200, 0xff8800));
        gallery.add(0, picture(2, 200, 300, 0x3366cc));
    }

    /** Puts a small one-colour JPEG into the media store, as the camera does; its file. */
    private File picture(int n, int width, int height, int rgb) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_000" + n + ".jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        image.clear();
        image.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - 60 + n);
        app.getContentResolver().update(uri, image, null, null);
        try (Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[width * height];
            Arrays.fill(pixels, rgb);
            img.setRGB(0, 0, width, height, pixels, 0, width);
            ImageIO.write(img, "jpg", file);
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the launcher activity, as tapping the app's icon does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(intent);
        settle(500);
        return top();
    }

    /** Starts an activity on top, as another app or a notification does. */
    public Activity start(Intent intent) {
        open(intent);
        settle(300);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("(no app on this device for " + intent + ")");
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("(no activity " + intent.getComponent().getClassName() + ")");
            return;
        }
        int existing = stack.size() - 1;
        while (existing >= 0 && (stack.get(existing).get().getClass() != cls || stack.get(existing).get().isFinishing())) {
            existing--;
        }
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException notDeclared) {
            // started in the standard mode
        }
        boolean reuse = mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK;
        if (existing >= 0 && (clearTop || reuse && existing == stack.size() - 1)) {
            // the activities above it are finished; it gets the intent, or a new one takes its place
            boolean wasTop = existing == stack.size() - 1;
            while (stack.size() - 1 > existing) {
                clear(stack.size() - 1);
            }
            ActivityController<? extends Activity> found = stack.get(existing);
            if (reuse) {
                if (wasTop) {
                    found.pause();
                }
                found.newIntent(intent);
                if (!wasTop) {
                    found.restart();
                }
                found.resume();
                return;
            }
            clear(existing);
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        startIntents.put(controller.get(), intent);
        stack.add(controller);
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    /** The system ends the app's process in the background (newProcess: what a new process starts from); the user comes back to the top activity, made anew from its saved state. */
    public void processEndsAndUserReturns(Runnable newProcess) {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        Bundle state = new Bundle();
        top.pause().saveInstanceState(state).stop().destroy();
        Intent intent = startIntents.remove(top.get());
        close();
        newProcess.run();
        ActivityController<? extends Activity> again = Robolectric.buildActivity(top.get().getClass(), intent).setup(state);
        startIntents.put(again.get(), intent);
        stack.add(again);
        settle(300);
    }

    /** Runs a service the app starts, and lets the app bind to it. */
    @SuppressWarnings("unchecked")
    private void run(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("(no service for " + intent + ")");
        }
    }

    /** Brings started activities to the front and removes finished ones; true when the stack changed. */
    private boolean navigate() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            run(next);
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            open(next);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            if (wasTop) {
                controller.pause();
            }
            stack.remove(i);
            if (wasTop && i > 0) {
                ActivityController<? extends Activity> below = stack.get(i - 1);
                try {
                    shadowOf(below.get()).receiveResult(startIntents.get(activity),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                } catch (NullPointerException e) {
                    if (!String.valueOf(e.getMessage()).startsWith("No intent matches")) {
                        throw e;
                    }
                    // started with startActivity: no result goes back
                }
                below.restart().resume();
            }
            controller.stop().destroy();
            startIntents.remove(activity);
            changed = true;
        }
        return changed;
    }

    /** Lets realMs of real time pass, with the app's clock following it, then brings navigation up to date. */
    public void settle(long realMs) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + realMs;
        long last = System.currentTimeMillis();
        do {
            looper.idle();
            navigate();
            looper.poll(20);
            long now = System.currentTimeMillis();
            looper.idleFor(now - last, TimeUnit.MILLISECONDS);
            last = now;
            frame();
        } while (System.currentTimeMillis() < end);
        looper.idle();
        while (navigate()) {
            looper.idle();
        }
    }

    /** Lets the app's clock run ms ahead (timers, delayed tasks). */
    public void idle(long ms) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (long step = 0; step < ms; step += 100) {
            looper.idleFor(Math.min(100, ms - step), TimeUnit.MILLISECONDS);
            navigate();
            frame();
        }
        settle(100);
    }

    /** Waits (real time, up to timeoutMs) until the condition holds; false when it never did. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(50);
        }
        return true;
    }

    private static Activity owner(View root) {
        Context c = root.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The windows the top activity shows, bottom to top: its own, then its dialogs and popups. */
    public List<View> windows() {
        List<View> shown = new ArrayList<>();
        Activity top = top();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE && owner(root) == top) {
                shown.add(root);
            }
        }
        if (shown.isEmpty() && top != null) {
            shown.add(top.getWindow().getDecorView());
        }
        return shown;
    }

    /** The window that takes the input: the top dialog or popup, else the activity. */
    public View screen() {
        List<View> shown = windows();
        return shown.get(shown.size() - 1);
    }

    public int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The view with that id name in the window that takes the input: a shown one (on the screen first), else a hidden one; or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(String idName) {
        int id = id(idName);
        View shown = id == 0 ? null : first(screen(), v -> v.getId() == id);
        return (T) (shown != null || id == 0 ? shown : screen().findViewById(id));
    }

    /** The view with that id name in the window that takes the input, else in the activity under it (a loading dialog shows). */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(String idName) {
        View v = find(idName);
        return (T) (v != null ? v : top().findViewById(id(idName)));
    }

    /** The text of the text view with that id name, read through a loading dialog. */
    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** The first shown view under root that passes the test: one on the screen, else one scrolled or paged out of it; or null. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        all(root, test, found);
        return (T) found.stream().filter(Device::onScreen).findFirst().orElse(found.isEmpty() ? null : found.get(0));
    }

    private static void all(View v, Predicate<View> test, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (test.test(v)) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), test, found);
        }
    }

    private static Predicate<View> showing(String text) {
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    /** Whether some of the view (null: none) shows within the screen: not hidden, not scrolled or paged out of it. */
    private static boolean onScreen(View v) {
        return v != null && v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** Whether the window that takes the input shows a view with that text. */
    public boolean shows(String text) {
        return first(screen(), showing(text)) != null;
    }

    /** Waits up to 5 s until the text shows; false when it never did. */
    public boolean waitShows(String text) {
        return waitFor(() -> shows(text), 5000);
    }

    /** The view with that id name that a finger reaches (see reach); else an IllegalArgumentException. */
    public <T extends View> T need(String idName) {
        int id = id(idName);
        T found = reach(v -> v.getId() == id);
        if (found == null) {
            throw new IllegalArgumentException("no view #" + idName + " on the screen");
        }
        return found;
    }

    /** The view that passes the test on the screen, as a finger scrolls to it: through the rows of the first list, then a scroll view to it; or null. */
    @SuppressWarnings("unchecked")
    private <T extends View> T reach(Predicate<View> test) {
        AbsListView list = first(screen(), v -> v instanceof AbsListView);
        for (int i = 0; list != null && !onScreen(first(screen(), test)) && i < list.getCount(); i++) {
            list.setSelection(i);
            settle(50);
        }
        View v = first(screen(), test);
        if (v != null && !onScreen(v)) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        }
        return onScreen(v) ? (T) v : null;
    }

    public void click(String idName) {
        press(need(idName));
    }

    /** A finger's tap on the view: the clickable view around it takes it (a list its row), and a disabled one ignores it. */
    private void press(View v) {
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isEnabled()) {
            System.out.println("(" + v.getClass().getSimpleName() + name(v) + " is disabled: the tap does nothing)");
        } else if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        settle(300);
    }

    public void type(String idName, String text) {
        View v = need(idName);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("#" + idName + " is not a text field");
        }
        v.requestFocus();
        ((EditText) v).setText(text);
        settle(100);
    }

    /** Taps the view with that text (or the clickable view around it); waits up to 5 s for it and scrolls a list to it. */
    public void tap(String text) {
        waitShows(text);
        View v = reach(showing(text));
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on this screen:\n" + tree());
        }
        press(v);
    }

    /** Clicks the row at that position (headers count) of the list with that id. */
    public void row(String idName, int position) {
        AdapterView<?> list = need(idName);
        list.performItemClick(shownRow(list, position), position, list.getItemIdAtPosition(position));
        settle(300);
    }

    /** Taps the view with that id name inside the given view (a list row), or the view itself when the id name is null. */
    public void tapIn(View row, String idName) {
        press(idName == null ? row : row.findViewById(id(idName)));
    }

    /** Taps the view with that id name (null: the row itself) in the row at position (headers count) of the list, once the list shows. */
    public void tapInRow(String listId, int position, String idName) {
        waitFor(() -> find(listId) != null, 5000);
        tapIn(shownRow(need(listId), position), idName);
    }

    /** The row at that position of the list (headers count), scrolled into view when it is not shown. */
    private View shownRow(AdapterView<?> list, int position) {
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : rowAt(list, position);
    }

    /** The row at that position of the list (headers count), scrolled into view. */
    public View rowAt(AdapterView<?> list, int position) {
        list.setSelection(position);
        settle(30);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts that the list's rows show, in order, one row a line, each row's texts joined with "|". */
    public String rows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int position = 0; position < list.getCount(); position++) {
            StringBuilder row = new StringBuilder();
            texts(rowAt(list, position), row);
            sb.append(row).append('\n');
        }
        return sb.toString();
    }

    /** The first row of the list whose texts hold that text, scrolled into view; waits up to 5 s for the list to show it. */
    public View rowWith(AdapterView<?> list, String text) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; settle(50)) {
            for (int position = 0; position < list.getCount(); position++) {
                View row = rowAt(list, position);
                StringBuilder texts = new StringBuilder();
                texts(row, texts);
                if (texts.indexOf(text) >= 0) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row with \"" + text + "\":\n" + tree());
    }

    /** Adds the texts that the view and the views in it show, "|" between them. */
    private static void texts(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** A finger dragged across the view with that id, towards the left (next page) or the right. */
    public void swipe(String idName, boolean towardsLeft) {
        View v = need(idName);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        float from = at[0] + v.getWidth() * (towardsLeft ? 0.8f : 0.2f);
        float to = at[0] + v.getWidth() * (towardsLeft ? 0.2f : 0.8f);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        settle(500);
    }

    /** A finger dragging the list inside that pull-to-refresh layout down (refresh) or up (load more), then letting go. */
    public void pull(View layout, boolean down) {
        stroke(layout, 0, (down ? 300 : -300) * layout.getResources().getDisplayMetrics().density, 10, 0);
        settle(100);
    }

    /** A finger put on the middle of the view, moved fast by dx, dy pixels and lifted while moving (a fling). */
    public void fling(View v, float dx, float dy) {
        stroke(v, dx, dy, 10, 0);
        idle(500);
    }

    /** Drags a finger slowly by dx, dy pixels (negative: left, up) across the middle of the view, and lets go without a fling. */
    public void drag(View v, float dx, float dy) {
        stroke(v, dx, dy, 100, 400);
        idle(500);
    }

    /** A finger put on the middle of the view, moved by dx, dy in 10 steps of stepMs, held still for holdMs, and lifted. */
    private static void stroke(View v, float dx, float dy, long stepMs, long holdMs) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis(), end = t + 10 * stepMs + holdMs;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMs, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        if (holdMs > 0) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, end + stepMs, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * The page of the shown web view as text, one block a line, each link as [link n: its text], its links' addresses added
     * to links in order: Robolectric's WebView runs no page, so the page is read from the address it loaded.
     */
    private String page(WebView web, List<String> links) {
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s)<head>.*</head>", "");
            Matcher a = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>([^<]*)</a>").matcher(html);
            StringBuffer sb = new StringBuffer();
            while (a.find()) {
                links.add(a.group(1).replace("&amp;", "&"));
                a.appendReplacement(sb, Matcher.quoteReplacement("[link " + (links.size() - 1) + ": " + a.group(2) + "]"));
            }
            return a.appendTail(sb).toString().replaceAll("<(li|p|h\\d|br|div|tr)\\b[^>]*>", "\n").replaceAll("<[^>]*>", "");
        } catch (IOException | RuntimeException e) {
            return "(no page: " + e + ")";
        }
    }

    /** The addresses of the links on the page of the shown web view, in page order. */
    public List<String> links() {
        List<String> links = new ArrayList<>();
        page(first(screen(), v -> v instanceof WebView), links);
        return links;
    }

    /** Taps the page's link to that address: the web view's client takes it (the JS bridge's yy://call/ links), else the web view loads it. */
    public void follow(String address) {
        WebView web = first(screen(), v -> v instanceof WebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, address)) {
            web.loadUrl(address);
        }
        settle(500);
    }

    /** The back key, to the window that takes the input. */
    public void back() {
        View root = screen();
        long t = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        settle(300);
    }

    /** Presses back until that screen is on top (5 presses at most), each once no dialog is up (a loading one would take it). */
    public void backTo(Class<? extends Activity> screen) {
        for (int i = 0; i < 5 && !screen.isInstance(top()); i++) {
            waitFor(() -> windows().size() == 1, 5000);
            back();
        }
    }

    /** A toast shown since the last call, or null. */
    public String newToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast == seenToast) {
            return null;
        }
        seenToast = toast;
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Draws the top activity and its dialogs and popups, where the device lays them out, as the display does at each
     * frame: scrolls and animations driven by drawing go on (a pager's page change).
     */
    private void frame() {
        View decor = top() == null ? null : top().getWindow().getDecorView();
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        if (frameBuffer == null || frameBuffer.getWidth() != decor.getWidth() || frameBuffer.getHeight() != decor.getHeight()) {
            frameBuffer = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(frameBuffer);
        canvas.drawColor(0xFFFFFFFF);
        for (View root : windows()) {
            int gravity = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).gravity : Gravity.CENTER;
            canvas.save();
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                    ? decor.getHeight() - root.getHeight() : root == decor ? 0 : (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
    }

    /** The screen's last frame into a PNG (needs native graphics), once pictures that the frames before asked for have arrived. */
    public void shot(String file) throws IOException {
        settle(500);
        frame();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frameBuffer.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The screen as text: each shown view with its class, id, text and state, one per line. */
    public String tree() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(top() == null ? "no activity" : top().getClass().getSimpleName()).append("]\n");
        dump(screen(), "", true, sb);
        return sb.toString();
    }

    private void dump(View v, String indent, boolean aboveOnScreen, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean onScreen = onScreen(v);
        sb.append(indent).append(v.getClass().getSimpleName()).append(name(v));
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
        } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
            sb.append(" hint \"").append(((TextView) v).getHint()).append('"');
        }
        if (v.isSelected()) {
            sb.append(" [selected]");
        }
        if (v instanceof Checkable && ((Checkable) v).isChecked()) {
            sb.append(" [checked]");
        }
        if (!v.isEnabled()) {
            sb.append(" [disabled]");
        }
        if (v instanceof RatingBar) {
            sb.append(" [").append(((RatingBar) v).getRating()).append(" stars]");
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            sb.append(" (").append(((AdapterView<?>) v).getAdapter().getCount()).append(" rows)");
        }
        if (aboveOnScreen && !onScreen && v.getWidth() > 0 && v.getHeight() > 0) {
            sb.append(" [off screen]");
        }
        sb.append('\n');
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            for (String line : page((WebView) v, new ArrayList<>()).split("\n")) {
                sb.append(line.trim().isEmpty() ? "" : indent + "  | " + line.trim() + "\n");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", onScreen, sb);
            }
        }
    }

    /** " #" and the view's id name, or "" when it has none. */
    private static String name(View v) {
        try {
            return v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException generatedId) {
            return ""; // ids made in code have no name
        }
    }

    /** Finishes every activity, top first, as the system does when the app is closed. */
    public void close() {
        while (!stack.isEmpty()) {
            clear(stack.size() - 1);
        }
    }

    /** Finishes the activity at that place of the stack and ends its life, as the system does when it clears it. */
    private void clear(int i) {
        ActivityController<? extends Activity> controller = stack.remove(i);
        controller.get().finish();
        controller.pause().stop().destroy();
        startIntents.remove(controller.get());
    }
}

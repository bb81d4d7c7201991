package com.fenrevex.zerodiners;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device's part for the app under Robolectric: an activity stack (a started activity comes to the
 * front, or its existing instance does as the intent's flags and its launch mode say; a finished one returns to
 * the one below with its result), the windows that activities, dialogs and popups show, the user's input, and
 * time passing. Used by StartApp and by the tests.
 */
public final class Device {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Intent> startIntents = new IdentityHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Toast seenToast;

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

    /** The view with that id name in the window that takes the input, or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(String idName) {
        int id = id(idName);
        return id == 0 ? null : (T) screen().findViewById(id);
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

    /** The first shown view of that type (with that text, when text is not null) under root, or null. */
    private static <T extends View> T first(View root, Class<T> type, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root) && (text == null || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the window that takes the input shows a view with that text. */
    public boolean shows(String text) {
        return first(screen(), TextView.class, text) != null;
    }

    /** Waits up to 5 s until the text shows; false when it never did. */
    public boolean waitShows(String text) {
        return waitFor(() -> shows(text), 5000);
    }

    private <T extends View> T need(String idName) {
        T v = find(idName);
        if (v == null) {
            throw new IllegalArgumentException("no view #" + idName + " on this screen");
        }
        return v;
    }

    public void click(String idName) {
        need(idName).performClick();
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
        AbsListView list = first(screen(), AbsListView.class, null);
        for (int i = 0; list != null && !shows(text) && i < list.getCount(); i++) {
            list.setSelection(i);
            settle(50);
        }
        View v = first(screen(), TextView.class, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on this screen:\n" + tree());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle(300);
    }

    /** Clicks the row at that position (headers count) of the list with that id. */
    public void row(String idName, int position) {
        AdapterView<?> list = need(idName);
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        if (child == null) {
            list.setSelection(position);
            settle(100);
            child = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        settle(300);
    }

    /** Taps the view with that id name inside the given view (a list row), or the view itself when the id name is null. */
    public void tapIn(View row, String idName) {
        (idName == null ? row : row.findViewById(id(idName))).performClick();
        settle(300);
    }

    /** Taps the view with that id name (null: the row itself) in the shown row at position (headers count) of the list, once it shows. */
    public void tapInRow(String listId, int position, String idName) {
        waitFor(() -> find(listId) != null, 5000);
        AdapterView<?> list = find(listId);
        tapIn(list.getChildAt(position - list.getFirstVisiblePosition()), idName);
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
        int[] at = new int[2];
        layout.getLocationInWindow(at);
        float x = at[0] + layout.getWidth() / 2f, from = at[1] + layout.getHeight() / 2f;
        float to = from + (down ? 300 : -300) * layout.getResources().getDisplayMetrics().density;
        View root = layout.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
        settle(100);
    }

    /** Drags a finger slowly by dy pixels (negative: up) across the middle of the view, and lets go without a fling. */
    public void drag(View v, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle(500);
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
     * Draws the top activity and its dialogs and popups, as the device lays them out, into a PNG (needs native
     * graphics). Drawn twice, so that pictures the first drawing asks for can arrive.
     */
    public void shot(String file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int pass = 0; pass < 2; pass++) {
            Canvas canvas = new Canvas(bitmap);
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
            settle(500);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The screen as text: each shown view with its class, id, text and state, one per line. */
    public String tree() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(top() == null ? "no activity" : top().getClass().getSimpleName()).append("]\n");
        dump(screen(), "", sb);
        return sb.toString();
    }

    private void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException generatedId) {
                // ids made in code have no name
            }
        }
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
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            sb.append(" (").append(((AdapterView<?>) v).getAdapter().getCount()).append(" rows)");
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", sb);
            }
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

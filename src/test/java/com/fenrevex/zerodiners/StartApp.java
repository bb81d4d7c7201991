/*
 * Runs the app by hand instead of as a test: main starts the backend server on a free port, stores
 * its URL in the system property the app reads for its base URL, and runs Launcher through JUnit
 * so that Robolectric hosts the app. Launcher opens the launcher activity and then reads one
 * command per line from standard input, calling the matching Device method. After each command it
 * waits, prints any new toast and prints the view tree again. The loop ends on "quit", at the end
 * of input, or when no activity is left on top. The JUnit result then sets the exit status.
 */
package com.fenrevex.zerodiners;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/**
 * The app's start (mvn -Pstart): starts the backend replacement on a free port, points the app's base URL at it,
 * launches the launcher activity under Robolectric and reads the user's commands on standard input.
 * Not a test: surefire does not run it.
 */
public final class StartApp {

    /**
     * Printed once at start and again for any unknown command; it should list every case the
     * switch below handles.
     */
    static final String HELP = "commands: tree | click <id> | tap <text> | type <id> <text> | row <list id> <position> [<id>]"
            + " | swipe <id> left|right | drag <id> <dx> <dy> | fling <id> <dx> <dy> | pull <id> down|up | link <n> | back"
            + " | idle <ms> | wait <ms> | shot <file.png> | quit";

    public static void main(String[] args) {
        // Port 0 lets the system choose a free port, so server.url() is the only way to learn the
        // address.
        BackendServer server = BackendServer.start(0);
        // This must be set before the Launcher class runs, because the app reads the property to
        // find its backend.
        System.setProperty("zerodiners.base.url", server.url());
        System.out.println("backend replacement on " + server.url());
        // Failures do not throw here: JUnitCore catches them in the Result, so the server is still
        // stopped below.
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        server.stop();
        // Status 1 when the interactive run ended with an assertion or exception that escaped the
        // loop.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers fix the locale to Simplified Chinese and the screen to 360x640 dp at xhdpi,
     * so the density used below is 2.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
    public static class Launcher {
        @Test
        public void run() throws Exception {
            // One Device serves the whole session, so every command acts on the screens that the
            // earlier commands left.
            Device device = new Device();
            device.launch();
            System.out.print(device.tree());
            System.out.println(HELP);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            // Only "quit", after trimming, ends the loop early; end of input (null) also ends it.
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                // The split keeps at most three parts, so cmd[2] holds all remaining text, for
                // example the text to type with its spaces. more splits that remainder again; with
                // no third part it is a one-element array holding null, so row, drag, fling and
                // pull without arguments fail in parsing and the catch reports it.
                String[] cmd = line.trim().split("\\s+", 3), more = cmd.length > 2 ? cmd[2].split("\\s+") : new String[1];
                try {
                    // Read on every pass because the top activity can change; drag and fling
                    // arguments are in dp and are scaled by this, so "drag x 10 -20" moves 20 and
                    // -40 pixels at density 2.
                    float dp = device.top().getResources().getDisplayMetrics().density;
                    switch (cmd[0]) {
                        case "tree": break;
                        case "click": device.click(cmd[1]); break;
                        // The text is taken from the raw line after the three letters of "tap", so
                        // a label with spaces is kept whole.
                        case "tap": device.tap(line.trim().substring(3).trim()); break;
                        case "type": device.type(cmd[1], cmd.length > 2 ? cmd[2] : ""); break;
                        case "row":
                            // Three words after "row" tap a view inside the row; two words tap the
                            // row itself.
                            if (more.length > 1) {
                                device.tapInRow(cmd[1], Integer.parseInt(more[0]), more[1]);
                            } else {
                                device.row(cmd[1], Integer.parseInt(more[0]));
                            }
                            break;
                        // Any direction other than "right", or none at all, swipes left.
                        case "swipe": device.swipe(cmd[1], !"right".equals(cmd.length > 2 ? cmd[2] : "left")); break;
                        case "drag": device.drag(device.need(cmd[1]), Float.parseFloat(more[0]) * dp, Float.parseFloat(more[1]) * dp); break;
                        case "fling": device.fling(device.need(cmd[1]), Float.parseFloat(more[0]) * dp, Float.parseFloat(more[1]) * dp); break;
                        // Any word other than "up" pulls down.
                        case "pull": device.pull(device.need(cmd[1]), !"up".equals(more[0])); break;
                        // The number is an index into the current result of device.links(); an
                        // index out of range is reported like any other error.
                        case "link": device.follow(device.links().get(Integer.parseInt(cmd[1]))); break;
                        case "back": device.back(); break;
                        case "idle": device.idle(Long.parseLong(cmd[1])); break;
                        case "wait": device.settle(Long.parseLong(cmd[1])); break;
                        case "shot": device.shot(cmd[1]); System.out.println("saved " + cmd[1]); break;
                        // Blank lines skip the wait and the tree printout.
                        case "": continue;
                        default: System.out.println(HELP); continue;
                    }
                } catch (RuntimeException | AssertionError e) {
                    System.out.println("! " + e);
                }
                // Gives the app 300 ms to react before the toast and tree are read, so they show
                // the effect of the command.
                device.settle(300);
                String toast = device.newToast();
                if (toast != null) {
                    System.out.println("toast: " + toast);
                }
                // No top activity means the last screen has finished, so there is nothing left to
                // control.
                if (device.top() == null) {
                    System.out.println("the app has closed");
                    break;
                }
                // The tree is not printed after "shot", since the screen did not change.
                if (!cmd[0].equals("shot")) {
                    System.out.print(device.tree());
                }
            }
            device.close();
        }
    }
}

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, as a phone starts it, and drives it:
 * keys go through the host, so they reach the canvas on the thread that paints it.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The screen states seen from the start until the main menu. */
    static final List<Integer> startStates = new ArrayList<Integer>();
    static ChristmasSnowdown midlet;
    static SnowdownCanvas game;
    static Display display;
    static DisplayAccess host;

    private Phone() {
    }

    static synchronized SnowdownCanvas start() throws Exception {
        if (game == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ChristmasSnowdown"});
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                int state = state();
                if (startStates.isEmpty() || startStates.get(startStates.size() - 1) != state) {
                    startStates.add(state);
                }
                if (state == 2) {
                    break;
                }
                Thread.sleep(5);
            }
            midlet = (ChristmasSnowdown) MIDletBridge.getCurrentMIDlet();
            game = midlet.canvas;
            display = midlet.display;
            host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            // dice that never spawn an elf, a flake or a star, so scenes hold still
            game.random = dice(0);
        }
        return game;
    }

    /** A Random whose every int is value, so randomBetween(min, max) gives min + (value / 2) % range. */
    static Random dice(final int value) {
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    static int state() throws Exception {
        return intOf("screenState");
    }

    static Object get(String field) throws Exception {
        Field f = SnowdownCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(game);
    }

    static int intOf(String field) throws Exception {
        return ((Number) get(field)).intValue();
    }

    static boolean isTrue(String field) throws Exception {
        return (Boolean) get(field);
    }

    static void set(String field, Object value) throws Exception {
        Field f = SnowdownCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(game, value);
    }

    /** Runs on the phone's event thread, between two paints, and returns what it returns. */
    static <T> T onPhone(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<T>(work);
        display.callSerially(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            host.keyPressed(key);
            onPhone(() -> null);
        }
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static void await(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    static void awaitState(final int state) throws Exception {
        await("screen state " + state, () -> state() == state);
    }

    static Displayable current() {
        return host.getCurrent();
    }

    /** Moves the menu selection down to item and selects it; the caller waits for what follows. */
    static void choose(int item) throws Exception {
        for (int i = 0; i < 8 && intOf("menuSelection") != item; i++) {
            press(DOWN);
        }
        host.keyPressed(LEFT_SOFT);
    }

    /** From the main menu: NEW GAME, then OK on the story, into level 1. */
    static void newGame() throws Exception {
        choose(1);
        awaitState(11);
        press(RIGHT_SOFT);
        awaitState(9);
    }

    /** From play: pause, then ABOUT and BACK, to the main menu. */
    static void leaveGame() throws Exception {
        press(RIGHT_SOFT);
        awaitState(10);
        choose(6);
        awaitState(5);
        press(RIGHT_SOFT);
        awaitState(2);
    }
}

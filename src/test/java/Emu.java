import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Runs the game in MicroEmulator inside this JVM, once, and reaches the live game classes (those
 * of the MIDlet's class loader) by reflection; keys are pressed on GameView.instance.
 */
final class Emu {
    static final int LEFT = '4', RIGHT = '6', UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static ClassLoader loader;
    private static boolean started;

    private Emu() {
    }

    /** Starts the emulator with the game on first use and waits for its menu to take keys. */
    static synchronized void boot() {
        if (!started) {
            started = true;
            Thread t = new Thread(() -> org.microemu.app.Main.main(new String[] {"--resizableDevice", "240", "320",
                    "--rms", "memory", "--appclasspath", "target/classes", "Main"}));
            t.setDaemon(true);
            t.start();
        }
        awaitMenu();
    }

    /** Waits until the running MIDlet shows a menu screen that takes keys, and returns that screen. */
    static int awaitMenu() {
        waitFor("a menu", () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m == null || !m.getClass().getName().equals("Main")) {
                return false;
            }
            loader = m.getClass().getClassLoader();
            return i("GameView", "state") == 1 && i("MenuScreen", "currentScreen") != 0 && idle();
        }, 30000);
        return i("MenuScreen", "currentScreen");
    }

    /** True when menus take keys: no window is sliding and the backdrop is not scrolling. */
    static boolean idle() {
        return !(Boolean) get("MenuScreen", "transitioning") && !(Boolean) call("GameView", "isScrolling");
    }

    static Class<?> cls(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object get(String cls, String field) {
        return member(null, cls(cls), field);
    }

    static int i(String cls, String field) {
        return (Integer) get(cls, field);
    }

    /** A field of a live object, such as a SpriteActor. */
    static Object get(Object obj, String field) {
        return member(obj, obj.getClass(), field);
    }

    static void set(String cls, String field, Object value) {
        set(null, cls(cls), field, value);
    }

    static void set(Object obj, String field, Object value) {
        set(obj, obj.getClass(), field, value);
    }

    private static Object member(Object obj, Class<?> cls, String field) {
        try {
            return findField(cls, field).get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object obj, Class<?> cls, String field, Object value) {
        try {
            findField(cls, field).set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field findField(Class<?> cls, String field) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a static method of a live class, found by name and argument count. */
    static Object call(String cls, String method, Object... args) {
        for (Method m : cls(cls).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no method " + cls + "." + method);
    }

    /** A press and a release between two frames, as a quick tap on the phone. */
    static void tap(int code) {
        key("keyPressed", code);
        key("keyReleased", code);
        frames(3);
    }

    static void hold(int code, int frames) {
        key("keyPressed", code);
        frames(frames);
        key("keyReleased", code);
        frames(2);
    }

    private static void key(String method, int code) {
        Object view = get("GameView", "instance");
        try {
            view.getClass().getMethod(method, int.class).invoke(view, code);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the game loop has run n more frames. */
    static void frames(int n) {
        int end = i("GameView", "frameCounter") + n;
        waitFor(n + " frames", () -> i("GameView", "frameCounter") >= end, 5000);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

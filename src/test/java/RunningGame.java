import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The packaged MIDlet started by MicroEmulator's headless mode. Its classes come from the
 * emulator's class loader, so the running game is read and driven by reflection.
 */
public class RunningGame {
    /**
     * Negative key codes as the canvas receives them, for arrows, fire and the right soft key.
     */
    public static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_RIGHT = -7;

    public final Object midlet;

    private RunningGame(Object midlet) {
        this.midlet = midlet;
    }

    /** Starts the MIDlet on a record store kept in memory, or in files when rms is "file". */
    public static RunningGame start(String rms) {
        // The build must set midlet.jar to the packaged MIDlet.
        return start(rms, System.getProperty("midlet.jar"));
    }

    /** Starts the MIDlet from a copy of its jar whose texts have the text from replaced by to. */
    public static RunningGame startWithTexts(String from, String to) throws IOException {
        File jar = File.createTempFile("HugoIceCave", ".jar");
        jar.deleteOnExit();
        try (ZipFile in = new ZipFile(System.getProperty("midlet.jar"));
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                byte[] bytes = new byte[(int) entry.getSize()];
                new DataInputStream(in.getInputStream(entry)).readFully(bytes);
                // Only this entry is rewritten, as UTF-16LE text. A from that is not found leaves
                // it unchanged.
                if (entry.getName().equals("res/language2.txt")) {
                    bytes = new String(bytes, StandardCharsets.UTF_16LE).replace(from, to).getBytes(StandardCharsets.UTF_16LE);
                }
                // A fresh entry holding only the name lets the stream work out size and CRC for
                // the changed bytes.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
            }
        }
        return start("memory", jar.getPath());
    }

    private static RunningGame start(String rms, String jar) {
        Headless.main(new String[] {"--rms", rms, "--appclasspath", jar, "HugoIceCave"});
        RunningGame game = new RunningGame(MIDletBridge.getCurrentMIDlet());
        // Every later read goes through gameCanvas, so it must exist and be initialized first.
        game.waitFor("the splash", () -> game.get("gameCanvas") != null && (Boolean) game.get("gameCanvas.initialized"));
        // Nothing takes keys in the splash, so it may run at a faster frame rate; the menu sets its own.
        game.setStatic("GameCanvas", "frameDelay", 5);
        return game;
    }

    /** Starts the MIDlet and waits for the main menu, welcome banner dismissed. */
    public static RunningGame atMainMenu(String rms) {
        RunningGame game = start(rms);
        game.waitForWelcome();
        game.tap(FIRE);
        game.waitForMenu(1);
        return game;
    }

    /** Starts the MIDlet and plays from the main menu into level 1, with no floe shaking and no item coming by chance. */
    public static RunningGame inLevel(String rms) {
        RunningGame game = atMainMenu(rms);
        game.tap(FIRE);
        game.waitFor("level 1", () -> game.state() == 2 && game.get("gameCanvas.gameScreen.stoneItem") != null);
        // Huge timers stop floes shaking and items spawning by chance during the test.
        game.set("gameCanvas.gameScreen.spawnCooldown", 1000000);
        game.set("gameCanvas.gameScreen.spawnTimer", 1000000);
        game.waitFor("the level to show", () -> !(Boolean) game.level("fading"));
        return game;
    }

    /** A field of the level being played. */
    public Object level(String path) {
        return get("gameCanvas.gameScreen." + path);
    }

    /** Walks Hugo one cell and waits until he stands again. */
    public void walk(int keyCode) {
        tap(keyCode);
        // Hugo stands only when he is neither moving nor turning.
        waitFor("Hugo to stand", () -> !(Boolean) level("moving") && !(Boolean) level("turning"));
    }

    /** Waits for the welcome banner on the menu, once the menu has faded in and takes keys. */
    public void waitForWelcome() {
        waitFor("the welcome banner", () -> state() == 1 && (Boolean) getStatic("IntroScreen", "bannerActive")
                && !(Boolean) get("gameCanvas.menu.fadeActive"));
    }

    public int state() {
        return (Integer) get("gameCanvas.state");
    }

    /** Waits until the menu box has opened on 1 the main menu, 2 the instructions, 3 the highscores or 4 the name entry. */
    public void waitForMenu(int menuState) {
        // IntroScreen state 3 is the open box. Keys are only taken once the menu fade has ended.
        waitFor("menu box " + menuState, () -> getStatic("IntroScreen", "boxContent").equals(menuState)
                && getStatic("IntroScreen", "state").equals(3) && !(Boolean) get("gameCanvas.menu.fadeActive"));
    }

    /** Presses and releases a key as the phone sends it, leaving the game a few frames for each. */
    public void tap(int keyCode) {
        Object canvas = get("gameCanvas");
        call(canvas, "keyPressed", keyCode);
        sleep(120);
        call(canvas, "keyReleased", keyCode);
        sleep(120);
    }

    public void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 30 s, then fails the test with the named wait.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public Class<?> type(String name) {
        try {
            // Classes must come from the MIDlet's loader; they are initialized on load.
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a dotted path of fields starting at the MIDlet, e.g. "gameCanvas.gameScreen.score". */
    public Object get(String path) {
        return get(midlet, path);
    }

    public Object get(Object target, String path) {
        for (String name : path.split("\\.")) {
            // A null anywhere on the path gives null rather than an exception. Fields are looked
            // up on the runtime class.
            target = target == null ? null : read(field(target.getClass(), name), target);
        }
        return target;
    }

    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        // A path without a dot sets a field of the MIDlet itself.
        Object target = dot < 0 ? midlet : get(path.substring(0, dot));
        try {
            field(target.getClass(), path.substring(dot + 1)).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public Object getStatic(String className, String name) {
        return read(field(type(className), name), null);
    }

    public void setStatic(String className, String name, Object value) {
        try {
            field(type(className), name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public Object call(Object target, String name, Object... args) {
        // Passing a Class calls a static method.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods match by name and argument count only; the first match from the runtime
                // class upward is called.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        // Exceptions thrown inside the game arrive here wrapped, and fail the
                        // test.
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Class<?> type, String name) {
        // Walks up the superclasses, so inherited private fields are found too.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + type);
    }

    private static Object read(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

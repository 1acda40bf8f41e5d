package dune.ui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;

import unnamed.GameCanvas2;
import unnamed.SceneHost;

/**
 * Starts the server stand-in and the MIDlet in the headless emulator (one per test JVM), and works
 * the MIDlet's screens as a user does: keys go to the current canvas, forms are filled and sent.
 */
final class Harness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int GAME_A = 49, GAME_B = 51, GAME_C = 55, GAME_D = 57;
    static int port;
    static Process server;
    static final StringBuffer serverLog = new StringBuffer();
    static DuneOnline midlet;

    static synchronized DuneOnline start() throws Exception {
        if (midlet != null) {
            return midlet;
        }
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder("java", "stubs/GameServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    serverLog.append(line).append('\n');
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        await("server listening", () -> serverLog.indexOf("listening") >= 0);
        System.setProperty("dune.server", "127.0.0.1:" + port);
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "dune.ui.DuneOnline"});
        await("MIDlet started", () -> MIDletBridge.getCurrentMIDlet() instanceof DuneOnline);
        midlet = (DuneOnline) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        await(what, condition, 30000);
    }

    static void await(String what, BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what + "\nserver log:\n" + serverLog);
            }
            Thread.sleep(20);
        }
    }

    static Displayable current() {
        return DuneOnline.getDisplay(midlet).getCurrent();
    }

    /** The menu screen on show, or null while another displayable is current. */
    static GameCanvas2 screen() {
        SceneHost host = DuneOnline.getMenuCanvas(midlet);
        return current() == host ? host.getScreen() : null;
    }

    /** Waits until the screen is on show and no display switch is still under way (a late one would undo the next). */
    static void awaitScreen(Class<?> type) throws InterruptedException {
        await(type.getSimpleName() + " on show", () -> type.isInstance(screen())
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DisplaySwitchThread));
    }

    static void press(int... keys) {
        for (int key : keys) {
            Displayable d = current();
            if (d instanceof SceneHost) {
                ((SceneHost) d).keyPressed(key);
            } else {
                ((GameMap) d).keyPressed(key);
            }
        }
    }

    /** Fills the current form's text fields in order and sends it. */
    static void submit(String... values) throws InterruptedException {
        await("a form", () -> current() instanceof Form);
        Form form = (Form) current();
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(i)).setString(values[i]);
        }
        midlet.commandAction(null, form);
    }

    /** From the main menu: item 0 logs in, item 1 registers. */
    static void account(int item, String login, String password) throws InterruptedException {
        awaitScreen(unnamed.MainMenuScreen.class);
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
        submit(login, password);
    }

    static boolean serverSaid(String text) {
        return serverLog.indexOf(text) >= 0;
    }

    /** Registers the login with password "pw" through a raw peer, then logs the MIDlet in with it up to the game list. */
    static void login(String login) throws Exception {
        start();
        new Peer(login, "pw");
        account(0, login, "pw");
        awaitScreen(unnamed.GameListScreen.class);
    }

    /** Reads a field that a screen keeps private (what it draws). */
    static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The WaitScreen's text while it is on show, else null. */
    static String status() {
        GameCanvas2 shown = screen();
        return shown instanceof unnamed.WaitScreen ? (String) field(shown, "message") : null;
    }

    /** The rows the ReadyMenu on show draws, as "name house team ready" per player (Peer.lobby's form), else null. */
    static String lobby() {
        GameCanvas2 menu = screen();
        if (!(menu instanceof unnamed.ReadyMenu) || !(Boolean) field(menu, "dataLoaded")) {
            return null;
        }
        synchronized (field(menu, "lock")) {
            String[] names = (String[]) field(menu, "itemNames");
            int[] houses = (int[]) field(menu, "itemIcons"), teams = (int[]) field(menu, "itemCounts");
            boolean[] ready = (boolean[]) field(menu, "itemMarked");
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                s.append(i > 0 ? ", " : "").append(names[i]).append(' ').append(houses[i]).append(' ').append(teams[i]).append(' ').append(ready[i]);
            }
            return s.toString();
        }
    }
}

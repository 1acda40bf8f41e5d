package dune.ui;

import static dune.ui.Harness.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import unnamed.CreateGameScreen;
import unnamed.GameListScreen;
import unnamed.GameObject;
import unnamed.ReadyMenu;
import unnamed.UnitList;

/** Match helpers on top of Harness: a raw protocol client, reaching a match through the UI, turns, reflection. */
final class MatchSupport {
    static final String PASSWORD = "pw";

    /** A client on a raw socket: packets are a 4-byte length, then big-endian ints and writeUTF strings. */
    static final class Raw {
        final Socket socket;
        final DataOutputStream out;
        final List<byte[]> received = new CopyOnWriteArrayList<>();

        Raw() throws IOException {
            socket = new Socket("127.0.0.1", Harness.port);
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        received.add(body);
                    }
                } catch (IOException closed) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        void send(int code, Object... values) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeInt(code);
            for (Object v : values) {
                if (v instanceof String) {
                    data.writeUTF((String) v);
                } else {
                    data.writeInt((Integer) v);
                }
            }
            synchronized (out) {
                out.writeInt(bytes.size());
                out.write(bytes.toByteArray());
                out.flush();
            }
        }

        /** Waits for a packet with this code; returns its body after the code. */
        DataInputStream await(int code) throws InterruptedException {
            byte[][] found = new byte[1][];
            Harness.await("packet " + code + " to the raw client", () -> {
                for (byte[] b : received) {
                    if (b.length >= 4 && b[0] == 0 && b[1] == 0 && b[2] == 0 && b[3] == code) {
                        found[0] = b;
                    }
                }
                return found[0] != null;
            });
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(found[0]));
            try {
                in.readInt();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return in;
        }
    }

    /** Registers an account over a raw socket (13 version, 10 login/password) and returns the socket. */
    static Raw register(String login) throws Exception {
        Raw raw = new Raw();
        raw.send(13, 100);
        raw.send(10, login, PASSWORD);
        raw.await(2);
        return raw;
    }

    /** Logs a registered raw client in (packet 1). */
    static Raw rawLogin(String login) throws Exception {
        Raw raw = register(login);
        raw.send(1, login, PASSWORD);
        raw.await(0);
        return raw;
    }

    /** Registers, logs in through the main menu and the form, and waits for the game list. */
    static void logIn(String login) throws Exception {
        register(login).socket.close();
        account(0, login, PASSWORD);
        awaitScreen(GameListScreen.class);
    }

    /** From the game list: creates a game of map 0 for the given number of players; waits for the lobby. */
    static void createGame(int players) throws Exception {
        press(SOFT_LEFT);
        awaitScreen(CreateGameScreen.class);
        press(DOWN);
        for (int i = 2; i > players; i--) {
            press(LEFT);
        }
        press(SOFT_LEFT);
        awaitScreen(ReadyMenu.class);
    }

    /** Ready in the lobby (-7); waits until the match view shows. */
    static GameMap ready() throws Exception {
        await("lobby listed", () -> {
            Object menu = screen();
            return menu instanceof ReadyMenu && !(Boolean) get(menu, "needsRedraw");
        });
        press(SOFT_RIGHT);
        await("match view on show", () -> current() instanceof GameMap && map().cursor != null);
        return map();
    }

    /** A single-player match on map 0, its view on show. */
    static GameMap soloMatch(String login) throws Exception {
        start();
        logIn(login);
        createGame(1);
        return ready();
    }

    static GameMap map() {
        return (GameMap) get(midlet, "gameMap");
    }

    /** The turn the client is in (DuneOnline.syncTurn). */
    static int turn() {
        return (Integer) get(midlet, "syncTurn");
    }

    /** Ends the turn with GAME_C and waits until the answer is applied and animated (the next turn state). */
    static void endTurn() throws Exception {
        int t = turn();
        press(GAME_C);
        awaitLong("turn " + t + " applied", () -> turn() == t + 1);
        awaitLong("turn " + t + " animated", () -> map().state == 2 && map().animationSteps == 0);
    }

    static void awaitLong(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what + "\nserver log:\n" + serverLog);
            }
            Thread.sleep(20);
        }
    }

    /** Moves the cursor with the arrow keys to the cell. */
    static void moveTo(int col, int row) {
        MapView c = map().cursor;
        while (c.cursorCol != col) {
            press(c.cursorCol < col ? RIGHT : LEFT);
        }
        while (c.cursorRow != row) {
            press(c.cursorRow < row ? DOWN : UP);
        }
    }

    /** Every world object: id, type, variant, cell, pixel position, health; and each player's credits. */
    static String digest(GameMap map) {
        StringBuilder s = new StringBuilder();
        UnitList objects = (UnitList) get(map.world, "objects");
        for (int i = 0; i < objects.count(); i++) {
            GameObject o = objects.get(i);
            s.append(o.getId()).append(':').append(o.getType()).append(',').append(o.getVariant())
                    .append(",c").append(o.getCell().getX()).append('/').append(o.getCell().getY())
                    .append(",p").append(o.getPosition().getX()).append('/').append(o.getPosition().getY())
                    .append(",h").append(o.getHealth()).append(' ');
        }
        for (int i = 0; i < ((unnamed.ObjectList) get(map.world, "players")).count(); i++) {
            s.append("$").append(map.world.getPlayer(i).getLimit()).append(' ');
        }
        return s.toString().trim();
    }

    static Object get(Object o, String name) {
        try {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return f.get(o);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }
}

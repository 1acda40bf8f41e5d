// Stand-in for the game server the client talks to. The real server is not part of this project;
// this is a plain local replacement for trying the client out. State lives in memory only.
// Start: java stubs/GameServer.java [port]   (or -Dport=N; default 16000; listens on 127.0.0.1)

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    static final int VERSION = 100;
    static final int MAX_PLAYERS = 100;
    static final int MAX_GAMES = 10;
    static final int[] MAP_MAX = {5, 3};
    static final int[][][] STARTS = {
        {{10, 10}, {53, 10}, {10, 53}, {53, 53}, {31, 31}},
        {{10, 10}, {53, 10}, {31, 53}},
    };

    static final Object LOCK = new Object();
    static final Map<String, String> accounts = new HashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<Integer, Game> games = new LinkedHashMap<>();
    static int nextGameId = 0;

    /** A logged-in player; outlives its connection while it holds a seat in a started match. */
    static class Session {
        final String login;
        Conn conn;
        boolean online;
        Game game;
        int house, team;
        boolean ready;
        Session(String login) { this.login = login; }
    }

    static class Game {
        final int id, mapId, maxPlayers;
        final String name;
        final List<Session> players = new ArrayList<>();
        boolean started;
        final Map<Integer, Turn> turns = new HashMap<>();
        byte[] lastTurnPacket;
        Game(int id, String name, int mapId, int maxPlayers) {
            this.id = id; this.name = name; this.mapId = mapId; this.maxPlayers = maxPlayers;
        }
    }

    static class Turn {
        final int[] counts;
        final byte[][] commands;
        boolean sent;
        Turn(int n) { counts = new int[n]; commands = new byte[n][]; }
    }

    static class Conn {
        final Socket socket;
        final DataOutputStream out;
        Session session;
        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }
        String who() {
            return session != null ? session.login : socket.getRemoteSocketAddress().toString();
        }
        void send(byte[] packet) {
            try {
                synchronized (out) {
                    out.writeInt(packet.length);
                    out.write(packet);
                    out.flush();
                }
            } catch (IOException e) {
                log("send to " + who() + " failed: " + e.getMessage());
            }
        }
        void close() {
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    /** Small packet builder: big-endian ints, writeUTF strings, one-byte booleans. */
    static class Packet {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(bytes);
        Packet(int code) { i(code); }
        Packet i(int v) { try { data.writeInt(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Packet s(String v) { try { data.writeUTF(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Packet b(boolean v) { try { data.writeBoolean(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Packet raw(byte[] v) { bytes.write(v, 0, v.length); return this; }
        byte[] build() { return bytes.toByteArray(); }
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "16000"));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        log("game server stand-in listening on 127.0.0.1:" + port);
        while (true) {
            Socket socket = server.accept();
            Thread t = new Thread(() -> serve(socket));
            t.setDaemon(true);
            t.start();
        }
    }

    static void serve(Socket socket) {
        Conn conn;
        try {
            conn = new Conn(socket);
        } catch (IOException e) {
            return;
        }
        log("connection from " + socket.getRemoteSocketAddress());
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                int length = in.readInt();
                if (length < 4 || length > 1 << 20) {
                    log("bad packet length " + length + " from " + conn.who());
                    break;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                DataInputStream p = new DataInputStream(new ByteArrayInputStream(body));
                int code = p.readInt();
                log("<- " + conn.who() + " packet " + code + " (" + length + " bytes)");
                synchronized (LOCK) {
                    try {
                        if (!handle(conn, code, p)) break;
                    } catch (IOException e) {
                        log("malformed packet " + code + " from " + conn.who() + " ignored");
                    }
                }
            }
        } catch (IOException e) {
            // closed socket or truncated packet: treated as leaving
        }
        synchronized (LOCK) {
            drop(conn);
        }
        conn.close();
    }

    /** Handles one packet under LOCK; returns false when the connection should end. */
    static boolean handle(Conn conn, int code, DataInputStream p) throws IOException {
        Session me = conn.session;
        switch (code) {
            case 13: {
                int version = p.readInt();
                conn.send(new Packet(version == VERSION ? 13 : 12).build());
                return true;
            }
            case 10: {
                String login = p.readUTF(), password = p.readUTF();
                if (login.isEmpty() || accounts.containsKey(login)) {
                    conn.send(new Packet(3).build());
                    log("registration refused for '" + login + "'");
                } else {
                    accounts.put(login, password);
                    conn.send(new Packet(2).build());
                    log("registered " + login);
                }
                return true;
            }
            case 1: {
                String login = p.readUTF(), password = p.readUTF();
                if (!password.equals(accounts.get(login))) {
                    conn.send(new Packet(1).build());
                    log("login failed for '" + login + "'");
                    return true;
                }
                Session s = attach(conn, login);
                conn.send(new Packet(0).build());
                log("login " + login);
                // a fresh login starts anew, out of any old match; quit sends the list
                if (s.game != null) quit(s);
                else conn.send(gameList());
                return true;
            }
            case 12:
            case 15: {
                String login = p.readUTF();
                if (!accounts.containsKey(login)) {
                    log("reconnect for unknown login '" + login + "' ignored");
                    return true;
                }
                Session s = attach(conn, login);
                log("reconnect " + login + " (packet " + code + ")");
                if (s.game != null && s.game.lastTurnPacket != null) {
                    conn.send(s.game.lastTurnPacket);
                    log("resent last turn packet to " + login);
                }
                return true;
            }
            case 0:
                if (me != null) quit(me);
                return false;
            case 14:
                log(conn.who() + " applied a turn");
                return true;
            case 11: {
                int online = 0;
                for (Session s : sessions.values()) if (s.online) online++;
                conn.send(new Packet(8).i(MAX_PLAYERS).i(online).build());
                return true;
            }
            default:
                break;
        }
        if (me == null) {
            log("packet " + code + " before login ignored");
            return true;
        }
        switch (code) {
            case 2: {
                String text = p.readUTF();
                int house = p.readInt();
                byte[] msg = new Packet(7).i(house).s(me.login + ": " + text).build();
                for (Session s : sessions.values()) {
                    if (s != me && s.online && s.conn != null) s.conn.send(msg);
                }
                return true;
            }
            case 4: {
                int mapId = p.readInt(), max = p.readInt();
                if (mapId < 0 || mapId >= MAP_MAX.length) {
                    log("unknown map " + mapId + " from " + me.login);
                    conn.send(gameList());
                    return true;
                }
                leaveGame(me);
                max = Math.max(1, Math.min(max, MAP_MAX[mapId]));
                Game g = new Game(nextGameId++, me.login, mapId, max);
                games.put(g.id, g);
                log("game created: #" + g.id + " by " + me.login + ", map " + mapId + ", " + max + " players");
                seat(me, g);
                sendLobby(g);
                sendLists();
                return true;
            }
            case 3: {
                int id = p.readInt();
                Game g = games.get(id);
                if (g == null || g.started || g.players.size() >= g.maxPlayers || g.players.contains(me)) {
                    conn.send(gameList());
                    return true;
                }
                leaveGame(me);
                seat(me, g);
                log(me.login + " joined game #" + g.id);
                sendLobby(g);
                sendLists();
                return true;
            }
            case 5:
                quit(me);
                return true;
            case 8:
            case 9: {
                int value = p.readInt();
                Game g = me.game;
                if (g == null || g.started) return true;
                if (code == 8) me.house = Math.max(0, Math.min(4, value));
                else me.team = Math.max(0, Math.min(3, value));
                sendLobby(g);
                return true;
            }
            case 6: {
                Game g = me.game;
                if (g == null || g.started) return true;
                me.ready = !me.ready;
                sendLobby(g);
                boolean allReady = g.players.size() == g.maxPlayers;
                for (Session s : g.players) allReady &= s.ready;
                if (allReady) startMatch(g);
                return true;
            }
            case 7: {
                int turn = p.readInt(), count = p.readInt();
                byte[] commands = p.readAllBytes();
                Game g = me.game;
                if (g == null || !g.started) {
                    log("turn from " + me.login + " outside a match ignored");
                    return true;
                }
                int seat = g.players.indexOf(me);
                Turn t = g.turns.computeIfAbsent(turn, k -> new Turn(g.players.size()));
                if (t.sent || t.commands[seat] != null) {
                    log("duplicate turn " + turn + " from " + me.login + " ignored");
                } else {
                    t.counts[seat] = count;
                    t.commands[seat] = commands;
                }
                conn.send(new Packet(14).build());
                sendIfComplete(g, turn, t);
                return true;
            }
            default:
                log("unknown packet " + code + " from " + me.login);
                return true;
        }
    }

    /** The player leaves its game for good (leave, exit or a fresh login). */
    static void quit(Session me) {
        Game g = me.game;
        leaveGame(me);
        if (g != null) {
            log(me.login + " left game #" + g.id);
            if (!g.started) sendLobby(g);
        }
        if (g != null && g.started) sendTo(me, gameList()); // the open games are the same: only the leaver needs the list
        else sendLists();
    }

    /** Binds a login's session (new or existing) to this connection, closing any older one quietly. */
    static Session attach(Conn conn, String login) {
        if (conn.session != null && !conn.session.login.equals(login)) drop(conn);
        Session s = sessions.computeIfAbsent(login, Session::new);
        Conn old = s.conn;
        s.conn = conn;
        s.online = true;
        conn.session = s;
        if (old != null && old != conn) {
            old.session = null;
            old.close();
            log("older connection of " + login + " closed");
        }
        return s;
    }

    /** Drops the player if this connection is still its session's current one. */
    static void drop(Conn conn) {
        Session s = conn.session;
        if (s == null || s.conn != conn) {
            log("connection closed (" + conn.who() + ")");
            return;
        }
        Game g = s.game;
        if (g != null && !g.started) {
            leaveGame(s);
            sendLobby(g);
            sendLists();
        }
        s.conn = null;
        s.online = false;
        conn.session = null;
        if (s.game == null) sessions.remove(s.login);
        log("dropped " + s.login);
    }

    static void seat(Session s, Game g) {
        int index = g.players.size();
        g.players.add(s);
        s.game = g;
        s.house = index % 5;
        s.team = index % 4;
        s.ready = false;
    }

    /**
     * Takes the player out of its game. A lobby seat is freed; a seat in a started match is kept
     * (seat indexes must not shift), the player is only detached from it.
     */
    static void leaveGame(Session s) {
        Game g = s.game;
        if (g == null) return;
        s.game = null;
        s.ready = false;
        if (!g.started) g.players.remove(s);
        boolean empty = true;
        for (Session other : g.players) empty &= other.game != g;
        if (empty) {
            games.remove(g.id);
            log("game #" + g.id + " deleted");
        } else if (g.started) {
            for (Map.Entry<Integer, Turn> e : g.turns.entrySet()) sendIfComplete(g, e.getKey(), e.getValue());
        }
    }

    static void startMatch(Game g) {
        g.started = true;
        int n = g.players.size();
        for (int i = 0; i < n; i++) {
            Packet p = new Packet(6).i(g.mapId).i(n).i(i);
            for (int j = 0; j < n; j++) {
                int[] start = STARTS[g.mapId][j];
                p.i(j).i(g.players.get(j).house).i(start[0]).i(start[1]);
            }
            sendTo(g.players.get(i), p.build());
        }
        log("start: game #" + g.id + " with " + n + " players");
        sendLists();
    }

    /** Sends the turn once every seat has sent its commands; a seat whose player left sends none. */
    static void sendIfComplete(Game g, int turn, Turn t) {
        if (t.sent) return;
        for (int i = 0; i < t.commands.length; i++) {
            if (t.commands[i] == null && g.players.get(i).game == g) return;
        }
        sendTurn(g, turn, t);
    }

    static void sendTurn(Game g, int turn, Turn t) {
        int n = g.players.size();
        Packet p = new Packet(10).i(turn).i(n);
        for (int i = 0; i < n; i++) p.i(t.counts[i]).i(i).raw(t.commands[i] != null ? t.commands[i] : new byte[0]);
        t.sent = true;
        g.lastTurnPacket = p.build();
        for (Session s : g.players) if (s.game == g) sendTo(s, g.lastTurnPacket);
        log("turn " + turn + " of game #" + g.id + " sent to " + n + " players");
    }

    static void sendLobby(Game g) {
        if (g.started) return;
        Packet p = new Packet(9).i(g.mapId).i(g.players.size());
        for (Session s : g.players) p.s(s.login).i(s.house).i(s.team).b(s.ready);
        byte[] packet = p.build();
        for (Session s : g.players) sendTo(s, packet);
    }

    static byte[] gameList() {
        List<Game> open = new ArrayList<>();
        for (Game g : games.values()) if (!g.started) open.add(g);
        Packet p = new Packet(4).i(open.size()).i(MAX_GAMES).i(open.size());
        for (Game g : open) p.i(g.id).s(g.name).i(g.players.size()).i(g.maxPlayers);
        return p.build();
    }

    /** The list to every logged-in player outside a game, whenever the open games change. */
    static void sendLists() {
        byte[] list = gameList();
        for (Session s : sessions.values()) if (s.game == null) sendTo(s, list);
    }

    static void sendTo(Session s, byte[] packet) {
        if (s.conn != null) s.conn.send(packet);
    }
}

package dune.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Another player on a raw socket to the stand-in, speaking the protocol; it keeps every packet it gets. */
final class Peer {
    final String login, password;
    private final DataOutputStream out;
    private final List<byte[]> received = new CopyOnWriteArrayList<>();

    /** Connects and registers the login (the stand-in keeps the account for the MIDlet too). */
    Peer(String login, String password) throws Exception {
        this.login = login;
        this.password = password;
        Socket socket = new Socket("127.0.0.1", Harness.port);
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
        send(13, DuneOnline.VERSION);
        send(10, login, password);
        Harness.await(login + " registered", () -> !packets(2).isEmpty());
    }

    Peer login() throws Exception {
        send(1, login, password);
        Harness.await(login + " logged in", () -> !packets(0).isEmpty());
        return this;
    }

    /** Sends one packet: the code, then each value as an int or a UTF string. */
    void send(int code, Object... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        body.writeInt(code);
        for (Object v : values) {
            if (v instanceof String) {
                body.writeUTF((String) v);
            } else {
                body.writeInt((Integer) v);
            }
        }
        out.writeInt(bytes.size());
        out.write(bytes.toByteArray());
        out.flush();
    }

    /** The bodies, after the code, of the packets of this code received so far. */
    List<DataInputStream> packets(int code) {
        List<DataInputStream> found = new ArrayList<>();
        try {
            for (byte[] b : received) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
                if (in.readInt() == code) {
                    found.add(in);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** Waits for a packet of this code; returns the last one's body after the code. */
    DataInputStream await(int code) throws InterruptedException {
        Harness.await("packet " + code + " to " + login, () -> !packets(code).isEmpty());
        List<DataInputStream> found = packets(code);
        return found.get(found.size() - 1);
    }

    /** The last lobby (packet 9) received, as "name house team ready" per player, or "" before any. */
    String lobby() {
        String last = "";
        try {
            for (DataInputStream in : packets(9)) {
                in.readInt();
                StringBuilder s = new StringBuilder();
                for (int n = in.readInt(); n > 0; n--) {
                    s.append(in.readUTF()).append(' ').append(in.readInt()).append(' ').append(in.readInt())
                            .append(' ').append(in.readBoolean()).append(n > 1 ? ", " : "");
                }
                last = s.toString();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return last;
    }
}

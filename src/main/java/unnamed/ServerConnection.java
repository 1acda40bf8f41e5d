/*
 * Opens one socket to the server on construction and exposes its input stream for reading. send
 * writes each PacketWriter as a four-byte big-endian length followed by its bytes. send is
 * synchronized, and the sending flag is set for each write and cleared in finally even when a
 * write throws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ServerConnection{
    private SocketConnection socket;
    private DataInputStream input;
    private DataOutputStream output;
    /**
     * The dune.server system property, when set, replaces the built-in host and port.
     */
    private String serverAddress = System.getProperty("dune.server") != null ? System.getProperty("dune.server") : "game-server.example:16000";
    private volatile boolean sending;

    public ServerConnection() throws IOException {
        socket = (SocketConnection)Connector.open("socket://" + serverAddress);

        input = socket.openDataInputStream();
        output = socket.openDataOutputStream();
    }

    public final synchronized void send(PacketWriter p)
            throws IOException {
        p.flush();

        if (sending) System.out.println("locked");
        // Waits in 1 ms sleeps while the flag is set; another caller waits for this method's lock.
        while (sending) {
            try {
                Thread.sleep(1L);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        sending = true;
        try {
            System.out.println("Send packet...");
            // The size prefix marks where this packet ends in the stream.
            output.writeInt(p.size());
            output.write(p.toByteArray());
            output.flush();
            System.out.println("Sended...");
        } finally {
            sending = false;
        }
    }

    public final DataInputStream getInput() {
        return input;
    }
}

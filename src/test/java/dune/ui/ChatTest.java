/*
 * Drives a chat between the emulated client, logged in as alice, and a raw peer bob: an empty
 * submit must not be sent, alice's text must reach bob as a packet 7, and bob's packet 2 must
 * appear in alice's chat lines.
 */
package dune.ui;

import static dune.ui.Harness.*;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import unnamed.ChatScreen;
import unnamed.ObjectList;

public class ChatTest {
    /** The chat lines the ChatScreen draws. */
    private static String lines() {
        // The first ObjectList in the screen's private messages array holds the drawn lines; each
        // item's text field is joined with newlines.
        ObjectList messages = ((ObjectList[]) field(screen(), "messages"))[0];
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < messages.count(); i++) {
            s.append(field(messages.get(i), "text")).append('\n');
        }
        return s.toString();
    }

    @Test
    public void messagesGoBothWaysAndAnEmptyOneIsNotSent() throws Exception {
        login("alice");
        Peer bob = new Peer("bob", "pw").login();
        press(SOFT_RIGHT);
        awaitScreen(ChatScreen.class);

        press(SOFT_RIGHT);
        await("the chat box", () -> current() instanceof TextBox);
        TextBox box = (TextBox) current();
        midlet.commandAction(null, box); // empty: not sent, the box stays for the text
        box.setString("hello bob");
        midlet.commandAction(null, box);
        awaitScreen(ChatScreen.class);
        await("bob gets the message", () -> !bob.packets(7).isEmpty());
        DataInputStream message = bob.packets(7).get(0);
        // The same int 5 that bob later passes with his own packet 2.
        assertEquals(5, message.readInt());
        assertEquals("alice: hello bob", message.readUTF());

        bob.send(2, "hi alice", 5);
        // Alice's own line is listed under "Вы:" and bob's under his name, each with the same
        // leading marks.
        await("alice sees both messages", () -> lines().equals("&9 &nВы:hello bob\n&9 &nbob: hi alice\n"));
        await("bob's message in the log", () -> serverSaid("<- bob packet 2 "));
        // Splitting the log with limit -1 gives one more part than there are matches, so this
        // counts alice's packet 2 lines: exactly one means the empty submit never reached the
        // server.
        assertEquals(1, serverLog.toString().split("<- alice packet 2 ", -1).length - 1);
        // Bob got only the one message.
        assertEquals(1, bob.packets(7).size());
    }
}

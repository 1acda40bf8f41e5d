/*
 * Registers the account alice from a freshly started MIDlet, then waits until the status line and
 * the server both report it.
 */
package dune.ui;

import org.junit.Test;

public class RegisterTest {
    @Test
    public void registersFromTheMainMenu() throws Exception {
        Harness.start();
        Harness.account(1, "alice", "secret");
        Harness.await("registered shown", () -> "Зарегистрировались...".equals(Harness.status()));
        Harness.await("server registered alice", () -> Harness.serverSaid("registered alice"));
    }
}

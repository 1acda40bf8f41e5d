/*
 * Registers alice with one password, then logs the MIDlet in with another. The refusal must bring
 * back the login form under its error title, and resubmitting the right password must reach the
 * game list.
 */
package dune.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LoginWrongPasswordTest {
    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        Harness.start();
        new Peer("alice", "secret");
        Harness.account(0, "alice", "wrong");
        Harness.await("server refused", () -> Harness.serverSaid("login failed for 'alice'"));
        Harness.await("the login form back", () -> Harness.current() instanceof Form);
        assertEquals("Ошибка входа...", Harness.current().getTitle());
        Harness.submit("alice", "secret");
        Harness.awaitScreen(unnamed.GameListScreen.class);
    }
}

/*
 * Registers with an empty login, and checks that the MIDlet shows the registration error and the
 * server logs the refusal.
 */
package dune.ui;


import org.junit.Test;

public class RegisterEmptyLoginTest {
    @Test
    public void emptyLoginShowsTheRegistrationError() throws Exception {
        Harness.start();
        Harness.account(1, "", "secret");
        Harness.await("error shown", () -> "Ошибка регистрации".equals(Harness.status()));
        Harness.await("server refused", () -> Harness.serverSaid("registration refused for ''"));
    }
}

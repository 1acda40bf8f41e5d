package dune.ui;


import org.junit.Test;

public class LoginWrongPasswordTest {
    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        Harness.start();
        new Peer("alice", "secret");
        Harness.account(0, "alice", "wrong");
        Harness.await("error shown", () -> "Ошибка входа...".equals(Harness.status()));
        Harness.await("server refused", () -> Harness.serverSaid("login failed for 'alice'"));
    }
}

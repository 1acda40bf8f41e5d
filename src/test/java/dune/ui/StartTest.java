package dune.ui;

import org.junit.Test;

import unnamed.MainMenuScreen;

public class StartTest {
    @Test
    public void midletStartsOnTheMainMenu() throws Exception {
        Harness.start();
        Harness.awaitScreen(MainMenuScreen.class);
    }
}

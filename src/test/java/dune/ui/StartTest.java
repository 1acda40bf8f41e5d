package dune.ui;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import unnamed.MainMenuScreen;

public class StartTest {
    @Test
    public void midletStartsOnTheMainMenu() throws Exception {
        Harness.start();
        Harness.awaitScreen(MainMenuScreen.class);
    }

    /** The platform calls startApp again on resume: the one network reader and the screens stay. */
    @Test
    public void resumeKeepsTheReaderAndTheScreens() throws Exception {
        DuneOnline midlet = Harness.start();
        Harness.awaitScreen(MainMenuScreen.class);
        Object reader = Harness.field(midlet, "thread"), map = Harness.field(midlet, "gameMap");
        midlet.startApp();
        assertSame(reader, Harness.field(midlet, "thread"));
        assertSame(map, Harness.field(midlet, "gameMap"));
    }
}

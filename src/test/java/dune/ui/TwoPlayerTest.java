/*
 * Plays a three-turn match between the client in this JVM and a second client started as a
 * separate java process (SecondPlayer), and checks that both compute the same world digest after
 * every turn. The first client logs in and creates a two-player game before the child is launched
 * with the port, login and turn count. A daemon thread copies the child's output into secondLog
 * and queues the text after each DIGEST prefix. Once both players are ready, each turn the first
 * player may order object 0 to a target, ends the turn and compares its digest with the child's.
 */
package dune.ui;

import static dune.ui.Harness.*;
import static dune.ui.MatchSupport.awaitLong;
import static dune.ui.MatchSupport.createGame;
import static dune.ui.MatchSupport.digest;
import static dune.ui.MatchSupport.endTurn;
import static dune.ui.MatchSupport.moveTo;
import static dune.ui.MatchSupport.ready;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Two players in one match: two MIDlets (the second in its own JVM, SecondPlayer) play one match and keep equal worlds. */
public class TwoPlayerTest {
    @Test
    public void bothWorldsStayInStep() throws Exception {
        start();
        login("first");
        createGame(2);
        Process second = new ProcessBuilder("java", "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "dune.ui.SecondPlayer", String.valueOf(port), "second", "3").redirectErrorStream(true).start();
        BlockingQueue<String> digests = new LinkedBlockingQueue<>();
        StringBuffer secondLog = new StringBuffer();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(second.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    secondLog.append(line).append('\n');
                    // substring(7) drops the seven-character prefix "DIGEST ", leaving "turn
                    // digest" in the same form as mine below.
                    if (line.startsWith("DIGEST ")) {
                        digests.add(line.substring(7));
                    }
                }
            } catch (Exception ignored) {
            }
        });
        // As a daemon thread, the reader cannot keep the JVM running if the child never closes its
        // output.
        reader.setDaemon(true);
        reader.start();
        try {
            awaitLong("second player seated", () -> serverSaid("second joined game"));
            GameMap map = ready();
            int[][] targets = {{30, 12}, {14, 20}};
            for (int t = 0; t < 3; t++) {
                // Only turns 0 and 1 carry a move order, so on turn 2 the worlds must also agree
                // after a turn with no command.
                if (t < targets.length) {
                    unnamed.GameObject mcv = map.world.getObject(0);
                    assertSame(map.localPlayer, mcv.getOwner());
                    moveTo(mcv.getCell().getX(), mcv.getCell().getY());
                    press(FIRE);
                    moveTo(targets[t][0], targets[t][1]);
                    press(FIRE, FIRE);
                }
                endTurn();
                String mine = t + " " + digest(map);
                // poll gives null after 60 seconds, and the assertion then prints the child's
                // whole output for diagnosis.
                String theirs = digests.poll(60, TimeUnit.SECONDS);
                assertNotNull("the second player's digest of turn " + t + "\n" + secondLog, theirs);
                assertEquals(mine, theirs);
            }
            assertTrue(second.waitFor(20, TimeUnit.SECONDS));
        } finally {
            // Runs in finally so that a failed assertion still ends the child process.
            second.destroy();
        }
    }
}

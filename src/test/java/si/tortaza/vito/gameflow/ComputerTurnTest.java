package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import si.tortaza.vito.rules.Move;

public class ComputerTurnTest extends AppTest {
    @Test
    public void theComputerAnswersFromTheBookWithArrows() throws Exception {
        start();
        // Its first turn takes a book line, often before the status can be read.
        play("e2e4");
        waitForUser();

        assertTrue(row(2), row(2).equals("2.  e5 d6") || row(2).equals("2.  d5 e6"));
        assertEquals(2, board.arrows.size());
        Move first = board.arrows.get(0);
        String from = "" + (char) ('a' + first.from_y) + (first.from_x + 1);
        assertEquals(0xFFFF0000, pixel(draw(), from));
        assertEquals("0 / 3", status());

        // The user's next move clears the arrows.
        play("g1f3");
        assertEquals(0, board.arrows.size());
    }

    @Test
    public void hardCountsItsThirtySecondsDown() throws Exception {
        start();
        newGame("Hard", "Black");
        // Its first move comes from the book at once; its second turn is searched.
        waitForUser();
        play("e7e6", "d7d6");
        for (String second : new String[] {"Calculating... (30)", "Calculating... (29)"}) {
            long end = System.currentTimeMillis() + 5000;
            while (!status().equals(second) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(second, status());
        }

        // A new game stops the search at once, and the countdown.
        Thread search = computer();
        newGame("Easy", "White");
        search.join(3000);
        assertFalse(search.isAlive());
        idle();
        assertEquals("0 / 1", status());
        assertEquals("1. ", row(1));
    }
}

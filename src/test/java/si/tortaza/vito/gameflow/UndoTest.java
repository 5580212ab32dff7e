package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class UndoTest extends AppTest {
    void undo() {
        activity.undoButton(null);
        idle();
        draw();
    }

    @Test
    public void againstTheComputerUndoGoesToTheUsersTurnStart() throws Exception {
        start();
        play("e2e4");
        waitForUser();
        play("g1f3");
        assertEquals("3.  Nf3", row(3));

        // Mid-turn: back to the start of this turn.
        undo();
        assertEquals("3. ", row(3));
        assertEquals("0 / 3", status());
        Bitmap picture = draw();
        assertEquals('w', pieceAt(picture, "g1"));
        assertEquals('.', pieceAt(picture, "f3"));

        // At a turn's start: back over the computer's turn to the user's turn before it.
        undo();
        assertEquals(1, notation().getChildCount());
        assertEquals("1. ", row(1));
        assertEquals("0 / 1", status());
        assertEquals('w', pieceAt(draw(), "e2"));

        // During the computer's search: it is stopped, and the user's last turn begins again.
        newGame("Black");
        waitForUser();
        play("e7e6", "d7d5");
        assertEquals("Calculating...", status());
        undo();
        assertEquals(2, notation().getChildCount());
        assertEquals("2. ", row(2));
        assertEquals("0 / 2", status());
        Thread.sleep(2500);
        idle();
        assertEquals(2, notation().getChildCount());
        assertEquals('b', pieceAt(draw(), "e7"));
    }

    @Test
    public void undoInATwoPlayerGameAndAfterItsEnd() throws Exception {
        mountStorage();
        start();
        newGame("Human");
        play("f2f3", "e7e5", "a7a6", "g2g4", "a2a3", "b2b3");
        // At a turn's start two players go back one turn.
        undo();
        assertEquals(3, notation().getChildCount());
        assertEquals("3. ", row(3));
        play("g2g4");
        undo();
        assertEquals("3. ", row(3));
        play("g2g4", "a2a3", "b2b3", "a6a5", "b7b6", "c7c6", "d8h4");
        assertEquals("Black won!", result());

        // Each position of the game is its own key in the hashed record too.
        List<String> hashed = recorded("History/PositionsHashed.txt");
        assertEquals(5, hashed.size());
        HashSet<String> keys = new HashSet<String>();
        for (String line : hashed) {
            assertTrue(line, line.endsWith(", 0, 1, 1"));
            keys.add(line.split(",")[0]);
        }
        assertEquals(5, keys.size());

        // After the end, Undo takes the end back.
        undo();
        assertEquals("", result());
        assertEquals("4. ", row(4));
        assertEquals("0 / 4", status());
        assertEquals('b', pieceAt(draw(), "d8"));
    }
}

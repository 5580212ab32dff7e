/*
 * The user picks Black against Easy. The computer's opening comes from the book, the board is
 * drawn turned around, and Black then moves by tapping.
 */
package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

public class PlayAsBlackTest extends AppTest {
    @Test
    public void theBoardTurnsAndTheComputerOpens() throws Exception {
        start();
        newGame("Easy", "Black");
        waitForUser();
        assertTrue(row(1), row(1).equals("1.  e4") || row(1).equals("1.  d4"));
        assertEquals("0 / 2", status());

        // White's rook from h1 stands in the top left corner, Black's from h8 in the bottom left.
        Bitmap picture = draw();
        // The offset is the board padding plus 5. Pixels 13 further in from the top-left and
        // bottom-left corners fall inside the corner squares h1 and h8 of the turned board.
        int corner = board.getWidth() / 20 + 5;
        assertEquals(0xFFFFFFFF, picture.getPixel(corner + 13, corner + 13));
        assertEquals(0xFF000000, picture.getPixel(corner + 13, board.getWidth() - corner - 13));

        play("e7e5");
        assertEquals("2.  e5", row(2));
        assertEquals("1 / 2", status());
        // pieceAt uses the turned coordinates, because newGame set flipped for Black against the
        // computer.
        assertEquals('b', pieceAt(draw(), "e5"));
    }
}

/*
 * Drives a two-player game by taps and checks what is drawn and recorded. After a piece is
 * selected, its target squares show DOT at their centres. The notation rows and the "moves played
 * / moves allowed" status are then followed through castling, a capture and the end of turn 4.
 */
package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import org.junit.Test;

public class MoveTest extends AppTest {
    static final int DOT = 0xFF00FF00;

    @Test
    public void tapsSelectAPieceAndPlayItsMove() {
        start();
        newGame("Human");

        // The other side's piece selects nothing.
        tap("e7");
        // e7 holds a Black piece while White is to move, so no target dots appear.
        assertNotEquals(DOT, pixel(draw(), "e6"));

        tap("e2");
        Bitmap picture = draw();
        assertEquals(DOT, pixel(picture, "e3"));
        assertEquals(DOT, pixel(picture, "e4"));
        // From e2 the pawn may reach only e3 or e4.
        assertNotEquals(DOT, pixel(picture, "e5"));

        // An illegal square plays nothing.
        tap("e5");
        assertEquals("1. ", row(1));
        assertEquals("0 / 1", status());

        // Nor does a tap beside the board, left of a4, with the a-pawn selected.
        tap("a2");
        int padding = board.getWidth() / 20;
        // x = padding / 2 lies in the margin, since the a-file starts at x = padding.
        tapAt(padding / 2f, centre("a4")[1]);
        assertEquals("1. ", row(1));
        assertEquals('w', pieceAt(draw(), "a2"));

        tap("e2");
        tap("e4");
        assertEquals("1.  e4", row(1));
        assertEquals('w', pieceAt(draw(), "e4"));
        // One move ends turn 1, and Black has two.
        assertEquals("0 / 2", status());

        play("d7d5");
        assertEquals("1 / 2", status());
        // g8f6 ends Black's turn 2. White's turn 3 is then Nf3, Be2 and castling, played as the
        // king's move from e1 to g1.
        play("g8f6", "g1f3", "f1e2", "e1g1");
        assertEquals("2.  d5 Nf6", row(2));
        assertEquals("3.  Nf3 Be2 O-O", row(3));
        picture = draw();
        assertEquals('w', pieceAt(picture, "f1"));
        // Castling also moved the rook from h1 to f1.
        assertEquals('.', pieceAt(picture, "h1"));

        play("d5e4", "a7a6", "a6a5");
        assertEquals("3 / 4", status());
        play("h7h6");
        assertEquals("4.  dxe4 a6 a5 h6", row(4));
        // h6 is Black's fourth move, which ends turn 4, so the status resets to 0 of 5.
        assertEquals("0 / 5", status());
    }
}

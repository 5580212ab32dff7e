/*
 * Walks pawns to the last rank in a two-player game and checks the promotion dialog. It checks
 * which of the four piece images show and in which colour, what cancelling and picking do, and
 * that recreating the activity drops both the dialog and the game. shown writes the visible pieces
 * in Q, R, B, N order and takes the colour from a visible image.
 */
package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import si.tortaza.vito.progressivechess.R;

public class PromotionTest extends AppTest {

    /** Which pieces the open promotion dialog shows, as "QRBN" letters, and in which colour. */
    static String shown(AlertDialog dialog) {
        String letters = "";
        // '?' remains when no image is visible.
        char colour = '?';
        int[] ids = {R.id.pieceQueen, R.id.pieceRook, R.id.pieceBishop, R.id.pieceKnight};
        for (int i = 0; i < 4; i++) {
            ImageView image = dialog.findViewById(ids[i]);
            if (image.getVisibility() == View.VISIBLE) {
                letters += "QRBN".charAt(i);
                Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                // Each visible image overwrites colour, so the last visible one decides, judged by
                // its centre pixel.
                colour = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == 0xFFFFFFFF ? 'w' : 'b';
            }
        }
        return letters + " " + colour;
    }

    @Test
    public void aPawnOnTheLastRankBecomesThePiecePicked() {
        start();
        newGame("Human");
        // After h4 (turn 1), a6 a5 (turn 2), h5 h6 hxg7 (turn 3) and b6 b5 b4 b3 (turn 4), White
        // begins turn 5 with five moves.
        play("h2h4", "a7a6", "a6a5", "h4h5", "h5h6", "h6g7", "b7b6", "b6b5", "b5b4", "b4b3");

        // A queen or rook on f8 would check the king before the turn's last move.
        play("g7f8");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only bishop and knight are offered, since a queen or rook would give check too early.
        assertEquals("BN w", shown(dialog));
        dialog.cancel();
        idle();
        // Cancelling plays nothing, so the pawn stays on g7 and row 5 is still empty.
        assertEquals("5. ", row(5));

        play("g7h8");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Capturing on h8 gives no check with any piece, so all four are offered in White's
        // colour.
        assertEquals("QRBN w", shown(dialog));
        dialog.findViewById(R.id.pieceKnight).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("5.  gxh8N", row(5));
        assertEquals("1 / 5", status());

        // Four pawn moves finish White's five-move turn 5. Black then takes on a2 and promotes by
        // taking on b1.
        play("d2d3", "d3d4", "e2e3", "e3e4", "b3a2", "a2b1");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("QRBN b", shown(dialog));
        dialog.findViewById(R.id.pieceQueen).performClick();
        idle();
        assertEquals("6.  bxa2 axb1Q", row(6));
        assertEquals('b', pieceAt(draw(), "b1"));
    }

    @Test
    public void aRecreatedActivityBeginsANewGameWithoutThePromotion() {
        start();
        newGame("Human");
        // The same moves up to the promotion on h8, leaving its dialog open.
        play("h2h4", "a7a6", "a6a5", "h4h5", "h5h6", "h6g7", "b7b6", "b6b5", "b5b4", "b4b3", "g7h8");
        assertEquals("QRBN w", shown(ShadowAlertDialog.getLatestAlertDialog()));
        recreate();
        // A single notation row shows the game started again at turn 1, unlike the New Game
        // dialog, which survives recreation.
        assertEquals(1, notation().getChildCount());
        assertEquals('w', pieceAt(draw(), "h2"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

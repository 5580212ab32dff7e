package si.tortaza.vito.gameflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import si.tortaza.vito.progressivechess.R;

/**
 * Starts MainActivity as Robolectric does and drives it as a user would: taps on squares, the
 * dialogs' buttons, New Game and Undo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ChessboardView board;
    boolean flipped;

    /** A two-player game that Black wins on turn 4: f3 / e5 a6 / g4 a3 b3 / a5 b6 c6 Qh4#. */
    static final String[] BLACK_MATES = {"f2f3", "e7e5", "a7a6", "g2g4", "a2a3", "b2b3", "a6a5",
            "b7b6", "c7c6", "d8h4"};

    /** Lets the app write its records, as a device with its storage mounted does. */
    static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The lines of a file under the app's external files folder. */
    List<String> recorded(String path) throws IOException {
        return Files.readAllLines(new File(activity.getExternalFilesDir(null), path).toPath());
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shown();
    }

    /** The system recreates the activity, as on a rotation, with its open dialogs. */
    void recreate() {
        controller.recreate();
        shown();
    }

    private void shown() {
        activity = controller.get();
        board = activity.findViewById(R.id.chessboardView);
        idle();
        draw();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Draws the board once, as a screen does, and returns the picture. */
    Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getWidth(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Screen centre of a square such as "e4", as the board is drawn. */
    float[] centre(String square) {
        int padding = board.getWidth() / 20;
        int field = (board.getWidth() - 2 * padding) / 8;
        int column = square.charAt(0) - 'a';
        int row = square.charAt(1) - '1';
        if (flipped) {
            column = 7 - column;
            row = 7 - row;
        }
        return new float[] {padding + (column + 0.5f) * field, padding + (7 - row + 0.5f) * field};
    }

    /** The colour drawn at the centre of a square. */
    int pixel(Bitmap picture, String square) {
        float[] c = centre(square);
        return picture.getPixel((int) c[0], (int) c[1]);
    }

    /** 'w' or 'b' for the colour at the centre of the square's picture, '.' for none. */
    char pieceAt(Bitmap bitmap, String square) {
        int pixel = pixel(bitmap, square);
        return pixel == 0xFFFFFFFF ? 'w' : pixel == 0xFF000000 ? 'b' : '.';
    }

    void tapAt(float x, float y) {
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
    }

    void tap(String square) {
        float[] c = centre(square);
        tapAt(c[0], c[1]);
    }

    /** Plays moves written as "e2e4", each as two taps. */
    void play(String... moves) {
        for (String move : moves) {
            tap(move.substring(0, 2));
            tap(move.substring(2, 4));
        }
    }

    String status() {
        return ((TextView) activity.findViewById(R.id.game_status)).getText().toString();
    }

    String result() {
        return ((TextView) activity.findViewById(R.id.game_result)).getText().toString();
    }

    LinearLayout notation() {
        return (LinearLayout) ((ScrollView) activity.findViewById(R.id.notationScroll)).getChildAt(0);
    }

    String row(int turn) {
        return ((TextView) notation().getChildAt(turn - 1)).getText().toString();
    }

    /** Opens the New Game dialog and returns it, shown. */
    AlertDialog openNewGame() {
        activity.newGameButton(null);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Checks the radio buttons with these texts and presses Start. */
    void newGame(String... choices) {
        AlertDialog dialog = openNewGame();
        for (String text : choices) {
            radio(dialog, text).performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        flipped = radio(dialog, "Black").isChecked() && !radio(dialog, "Human").isChecked();
        draw();
    }

    static RadioButton radio(AlertDialog dialog, String text) {
        View found = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no radio button " + text, found instanceof RadioButton);
        return (RadioButton) found;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits, up to a minute, until the computer's thread has played its turn. */
    void waitForUser() throws Exception {
        Thread computer = computer();
        computer.join(60000);
        assertFalse("the computer did not finish its turn", computer.isAlive());
        idle();
        draw();
    }

    /** The thread of the computer's last turn. */
    Thread computer() throws Exception {
        Field field = GameController.class.getDeclaredField("opponentThread");
        field.setAccessible(true);
        return (Thread) field.get(activity.controller);
    }
}

/*
 * Drives two status labels on the activity: one shows the user's remaining move count or a
 * countdown while the computer thinks, and the other shows the game's result. Every public update
 * first cancels any running countdown timer, so its ticks cannot overwrite the new text. All text
 * changes are posted to the views, so the timer thread can make them too.
 */
package si.tortaza.vito.notes;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import si.tortaza.vito.progressivechess.R;
import si.tortaza.vito.rules.Chessboard;

public class GameStatus {
    private boolean isPlayerWhite;
    private boolean isPlayerBlack;

    private Timer timer;
    private int timeLeft;

    private TextView gameStatus;

    private TextView gameResult;

    public GameStatus(Activity activity) {
        gameResult = activity.findViewById(R.id.game_result);
        gameStatus = activity.findViewById(R.id.game_status);
    }

    public void newGame(boolean isPlayerWhite, boolean isPlayerBlack) {
        stopTimer();

        this.isPlayerBlack = isPlayerBlack;
        this.isPlayerWhite = isPlayerWhite;

        // Clear the UI.
        changeText(gameStatus, "");
        changeText(gameResult, "");
    }

    public void error() {
        stopTimer();
        changeText(gameResult, "Something went wrong");
    }

    // Prints out the user's move count.
    public void updateMove(int moveCount, int maxDepth, int color) {
        stopTimer();
        if (isUserTurn(color)) {
            // Shows the moves left over the total; for example, moveCount 1 and maxDepth 3 give "2
            // / 3".
            changeText(gameStatus, (maxDepth - moveCount) + " / " + maxDepth);
        }
    }

    public void undoTurn() {
        stopTimer();
        changeText(gameResult, "");
    }

    public void endGame(int score) {
        stopTimer();

        changeText(gameStatus, "");

        // Other values leave the result blank.
        if (score == Chessboard.DRAW) {
            changeText(gameResult, "Draw!");
        }

        if (score == Chessboard.CHECKMATE) {
            // A positive checkmate score is a White win, and its negation is a Black win.
            changeText(gameResult, "White won!");
        }

        if (score == -Chessboard.CHECKMATE) {
            changeText(gameResult, "Black won!");
        }
    }

    // Prints out the calculation time.
    public void startTurn(int moveCount, int depth, int color, int time) {

        updateMove(moveCount, depth, color);
        // time is in milliseconds and is truncated to whole seconds, so 5500 gives 5.
        timeLeft = time / 1000;

        // For the computer, we start a new timer.
        if (!isUserTurn(color)) {

            changeText(gameStatus, "Calculating...");

            // Searches of three seconds or less get the plain text with no countdown.
            if (timeLeft > 3) {
                timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        changeText(gameStatus, "Calculating... (" + timeLeft + ")");
                        // Ticks start at once and repeat every second, so 5 shows 5 down to 0, and
                        // the task cancels itself after showing 0.
                        timeLeft--;

                        if (timeLeft < 0) {
                            this.cancel();
                        }
                    }
                }, 0, 1000);
            }
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // The field is not cleared, so later calls cancel the same stopped timer again, which
            // Timer allows.
            timer.cancel();
        }
    }

    ////////////////////////// Helpers

    private void changeText(final TextView textView, final String text) {
        if (textView != null) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(text);
                }
            });
        } else {
            Log.e("Debug", "");
        }
    }

    private boolean isUserTurn(int color) {
        // Any color value other than WHITE or BLACK is never the user's turn.
        return (color == Chessboard.WHITE && isPlayerWhite) ||
            (color == Chessboard.BLACK && isPlayerBlack);
    }

}

/*
 * Records a game turn by turn in parallel lists indexed by turn minus one: a position FEN, the
 * turn's moves, its text and a TextView in the notation list. newGame must run first, because it
 * creates the lists and opens turn 1. After that, pushMove appends moves to the current turn, and
 * newTurn stores the board's FEN and opens the next turn. endGame records the final position, and
 * undo rolls the lists back and returns the board to resume from.
 */
package si.tortaza.vito.notes;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import si.tortaza.vito.rules.Bitboard;
import si.tortaza.vito.rules.Chessboard;
import si.tortaza.vito.rules.Move;

public class GameHistory {

    private ArrayList<String> movesString;
    private ArrayList<String> FENs;
    private ArrayList<ArrayList<Move>> moves;
    private Chessboard board;
    private Bitboard bitboard;
    private int turn = 0;
    /**
     * Maps each recorded FEN to the bitboard hash, as a string, taken when that FEN was stored.
     */
    private HashMap<String, String> boardToHash;

    private ArrayList<TextView> views;
    private int score = 0;
    private LinearLayout window;
    private boolean ended;
    private Context c;

    public GameHistory(ScrollView scroll, Context c) {
        // The scroll view's first child must be a LinearLayout, because each turn's TextView is
        // added to it.
        window = (LinearLayout)scroll.getChildAt(0);

        setClipboardSaver();
        this.c=c;
    }

    private void setClipboardSaver() {
        window.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d("chesstest", "clicked");

                CharSequence text = "Game saved to clipboard!";
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(c, text, duration);
                toast.show();

                String game = "";
                // Position i is the board at the start of turn i+1, so the copied text alternates
                // a FEN line with that turn's moves. Turns that have no moves yet are skipped.
                for(int i = 0; i < getMoves().size(); i++) {

                    if(getMoves().get(i).length()>0) {
                        game = game + getPositions().get(i) + "\n";
                        game = game + getMoves().get(i) + "\n";

                    }
                }

                ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("game", game);
                clipboard.setPrimaryClip(clip);

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    public String hashPosition(String position) {
        if(boardToHash.containsKey(position)) {
            return boardToHash.get(position);
        } else {
            Log.d("chesstest","hashPosition: hash not found");
            // null means this position was not stored since the last newGame.
            return null;
        }
    }

    private void updateFEN(Chessboard board) {
        String FEN = board.getFullFEN();
        FENs.add(FEN);

        // The bitboard must already be in the same position as board, or the stored hash belongs
        // to another position.
        boardToHash.put(FEN,bitboard.getHash()+"");

    }

    public ArrayList<String> getPositions() {
        return FENs;
    }
    public ArrayList<String> getMoves() {
        return movesString;
    }
    public int getScore() {
        return score;
    }

    public void newGame(Chessboard board, Bitboard bitboard) {
        if(window != null) {
            window.removeAllViews();
        }
        this.board = board;
        this.bitboard = bitboard;
        ended = false;

        turn = 0;
        moves = new ArrayList<ArrayList<Move>>();
        movesString = new ArrayList<String>();
        FENs = new ArrayList<String>();
        views = new ArrayList<TextView>();

        boardToHash = new HashMap<>();

        newTurn();


    }

    public void setBoard(Chessboard board, Bitboard bitboard) {
        this.board = board;
        this.bitboard = bitboard;
    }


    public void newTurn() {
        updateFEN(board);
        turn++;

        moves.add(new ArrayList<Move>());
        movesString.add("");

        final TextView current = new TextView(c);
        views.add(current);

        setText(turn);

        addText(current);
    }

    private void addText(final TextView newLine) {
        // Views are added and texts are set through post, so these calls may come from a thread
        // other than the UI thread.
        window.post(new Runnable() {
            @Override
            public void run() {
                window.addView(newLine);
            }
        });
    }

    private void setText(final int turn) {
        final TextView textView = views.get(turn-1);

        textView.post(new Runnable () {
                    @Override
                    public void run() {
                        String number = turn + ". " + movesString.get(turn-1);
                        textView.setText(number);
                    }
                });
    }

    public void pushMove(Move move) {
        String moveText = move.toString();

        moves.get(moves.size()-1).add(move);
        // Each move is appended after a space, so turn 3 with moves A and B reads "3.  A B".
        movesString.set(moves.size()-1,movesString.get(moves.size()-1) + " " + moveText);

        setText(turn);
    }

    public void endGame(int score) {
        updateFEN(board);
        this.score = score;
        ended = true;
    }

    public Chessboard undo(int amount) {
        for(int i = 0; i < amount; i++) {
            // The starting position is never removed.
            if(FENs.size()>1) {
                FENs.remove(FENs.size()-1);

                // In an ended game the final pass drops only the position that endGame added and
                // keeps its turn row. In a game still running, each pass drops a whole turn: at
                // turn 4 with four FENs, amount 2 leaves turn 2 and two FENs.
                if(!ended || i < amount-1) {

                    turn--;


                    moves.remove(moves.size() - 1);
                    movesString.remove(movesString.size() - 1);
                    views.remove(views.size() - 1);
                    window.removeViewAt(window.getChildCount() - 1);
                }
            }
        }
        ended = false;

        // The turn that is now current keeps its row but loses its moves, and the board returned
        // is the position at its start.
        moves.get(moves.size() - 1).clear();
        movesString.set(movesString.size() - 1,"");
        setText(turn);

        return Chessboard.getChessboardFromFEN(FENs.get(FENs.size()-1));
    }

    public void printFENStack() {
        for(String FEN : FENs) {
            Log.d("chesstest",FEN);
        }
        Log.d("chesstest","------");
    }

}

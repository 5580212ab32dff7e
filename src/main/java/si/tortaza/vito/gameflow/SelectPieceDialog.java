package si.tortaza.vito.gameflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

import si.tortaza.vito.progressivechess.R;
import si.tortaza.vito.rules.Chessboard;
import si.tortaza.vito.rules.Move;

/**
 * Shows one image per promotion piece that has a matching move in moves. Tapping an image plays
 * that move and closes the dialog.
 */
public class SelectPieceDialog extends DialogFragment{
    Activity activity;

    ArrayList<Move> moves;

    public GameController controller;
    public ChessboardView chessboardView;

    private AlertDialog alert = null;

    /**
     * Each piece's listener is bound to its own move, so a tap plays exactly the promotion that
     * image shows.
     */
    public void activate (final ImageView imageView, final Move m) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                chessboardView.makeMove(m);

                imageView.postInvalidate();

                // alert stays null until onCreateDialog has built the dialog.
                if(alert!=null) {
                    alert.dismiss();
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, this dialog has lost its moves, and the recreated activity has
        // begun a new game, so it closes instead of being shown.
        if(moves == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView;

        if(controller.getColor() == Chessboard.WHITE) {
            dialogView = inflater.inflate(R.layout.select_promotion, null);
        } else {
            dialogView = inflater.inflate(R.layout.select_promotion_black, null);
        }

        final ImageView rook = dialogView.findViewById(R.id.pieceRook);
        final ImageView bishop = dialogView.findViewById(R.id.pieceBishop);
        final ImageView knight = dialogView.findViewById(R.id.pieceKnight);

        final ImageView queen = dialogView.findViewById(R.id.pieceQueen);
        // All four images start hidden, so only pieces with a legal promotion can be tapped.
        rook.setVisibility(View.GONE);
        bishop.setVisibility(View.GONE);
        knight.setVisibility(View.GONE);
        queen.setVisibility(View.GONE);

        for(Iterator<Move> i = moves.iterator(); i.hasNext(); ) { //iterate over moves
            final Move m = i.next();

            // Any other promotion value shows nothing.
            if(m.promotion == Chessboard.QUEEN) {
                activate(queen, m);
            }

            if(m.promotion == Chessboard.BISHOP) {
                activate(bishop, m);
            }
            if(m.promotion == Chessboard.KNIGHT) {
                activate(knight, m);
            }
            if(m.promotion == Chessboard.ROOK) {
                activate(rook, m);
            }

        }

        builder.setView(dialogView);

        alert = builder.create();
        // A transparent window background leaves only the piece images visible.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return alert;

    }
}

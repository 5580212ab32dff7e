/*
 * Draws the board, the piece images, move arrows, the selected square and dots on its legal
 * targets, and turns taps into moves that it hands to GameController. Board cells are
 * [row][column]. A Move keeps the row in from_x/to_x and the column in from_y/to_y. When the view
 * is flipped, both screen axes are mirrored with 7 - n. Taps select only pieces of the side
 * enabled by setWhiteTurn or setBlackTurn. Nothing is drawn until init runs, and newGame must
 * supply a board before the first draw after that.
 */
package si.tortaza.vito.gameflow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import si.tortaza.vito.progressivechess.R;
import si.tortaza.vito.rules.Chessboard;
import si.tortaza.vito.rules.Move;

public class ChessboardView extends View{
	private Paint paint;
	/**
	 * onDraw sets both values from the current width, and onTouchEvent uses the values from the
	 * last draw to map a tap to a square.
	 */
	private int fieldSize;
	private int padding = 10;
	/**
	 * Target squares of the selected piece, each as {row, column}.
	 */
	private ArrayList<int[]> legalMoves;
	/**
	 * {row, column} of the tapped own piece, or null when nothing is selected.
	 */
	private int[] selected = null;
	/**
	 * Which colour's pieces taps may select right now; when both are false, all input is blocked.
	 */
	private boolean isPlayerWhite;
	private boolean isPlayerBlack;
	private boolean boardFlipped = false;
	private GameController controller;
	private Chessboard board;
	Activity context;

	private Drawable pawn_b, bishop_b, knight_b, rook_b, queen_b, king_b;
	private Drawable pawn_w, bishop_w, knight_w, rook_w, queen_w, king_w;
	
	ArrayList<Move> arrows = new ArrayList<Move>();

	public ChessboardView(Context context) {
		super(context);
	}
	public ChessboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ChessboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	void setBoardFlipped(boolean b){
		boardFlipped = b;
	}
	/**
	 * Keeps the caller's list itself, so moves that GameController adds to it after this call show
	 * up on later redraws. makeMove clears that same list.
	 */
	void setArrows(ArrayList<Move> arrows){
		this.arrows = arrows;
	}
	void setWhiteTurn(){
		isPlayerWhite = true;
		isPlayerBlack = false;
	}
	void setBlackTurn(){
		isPlayerWhite = false;
		isPlayerBlack = true;
	}
	void setPlayerNone(){
		isPlayerWhite = false;
		isPlayerBlack = false;
	}
	/**
	 * Drops the selection, dots and arrows so nothing from the previous game is drawn.
	 */
	void newGame(Chessboard board){
		this.board = board;
		legalMoves = new ArrayList<int[]>();
		selected = null;
		legalMoves.clear();
		arrows.clear();
		invalidate();
	}

	/* Board is indexed [row][column]; row 0 is drawn at the bottom,
	 * positive values are white pieces, negative values black pieces.
	 */

	void init(Context context, GameController controller){
		this.controller = controller;
		setBackgroundColor(0xFFFFFFFF);

		paint = new Paint();

		pawn_b = context.getResources().getDrawable(R.drawable.pawn_b);
		bishop_b = context.getResources().getDrawable(R.drawable.bishop_b);
		knight_b = context.getResources().getDrawable(R.drawable.knight_b);
		rook_b = context.getResources().getDrawable(R.drawable.rook_b);
		queen_b = context.getResources().getDrawable(R.drawable.queen_b);
		king_b = context.getResources().getDrawable(R.drawable.king_b);

		pawn_w = context.getResources().getDrawable(R.drawable.pawn_w);
		bishop_w = context.getResources().getDrawable(R.drawable.bishop_w);
		knight_w = context.getResources().getDrawable(R.drawable.knight_w);
		rook_w = context.getResources().getDrawable(R.drawable.rook_w);
		queen_w = context.getResources().getDrawable(R.drawable.queen_w);
		king_w = context.getResources().getDrawable(R.drawable.king_w);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){

		float x = event.getX();
		float y = event.getY();

		// Rows are counted from the bottom of the screen. With width 1000, padding is 50 and
		// fieldSize is 112. So y = 60 gives 8 - 0.09 = 7.91, which is row 7 (the top), and y = 960
		// gives 8 - 8.13, which floors to -1, off the board.
		int positionX = (int)Math.floor((x - padding)/fieldSize);
		int positionY = (int)Math.floor(8 - (y - padding)/fieldSize);
		// Mirroring both axes makes the top-left square row 0, column 7.
		if(boardFlipped){
			positionX = 7 - positionX;
			positionY = 7 - positionY;
		}
		// An off-board tap is still consumed, but it never selects a piece or makes a move.
		boolean legit = true;
		if(positionX < 0 || positionX >= 8 || positionY < 0|| positionY >= 8)
			legit = false;

		boolean action = false;

		// Only ACTION_DOWN is handled, and the method returns true only for that action.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				action = true;
				if((isPlayerWhite || isPlayerBlack) && legit){
					ArrayList<Move> moves = board.getMoves();
					// Tapping a piece of the side to move (positive for white, negative for black)
					// replaces any earlier selection. It then collects the targets of every legal
					// move that starts on that square.
					if((board.getBoard()[positionY][positionX] > 0 && isPlayerWhite) || (board.getBoard()[positionY][positionX] < 0 && isPlayerBlack)){
						selected = new int[]{positionY, positionX};
						legalMoves = new ArrayList<int[]>();
						for(Move potential : moves){
							if(potential.from_x == selected[0] && potential.from_y == selected[1]){
								legalMoves.add(new int[]{potential.to_x, potential.to_y});
							}
						}
					}else if(selected != null){
						ArrayList<Move> matching = new ArrayList<Move>();
						for(Move potential : moves){
							if(potential.from_x == selected[0] && potential.from_y == selected[1] && potential.to_x == positionY && potential.to_y == positionX){
								matching.add(potential);
							}
						}
						// Several matches for one square are the promotion choices, and the dialog
						// receives all of them. A move without promotion is played directly from
						// the first match.
						if(matching.size() > 0){
							Move move = matching.get(0);
							if(move.promotion == 0){
								makeMove(move);
							}else{							
								SelectPieceDialog dialog = new SelectPieceDialog();
								dialog.chessboardView = this;
								dialog.controller = controller;
								dialog.moves = matching;
								dialog.activity = context;
								dialog.show(context.getFragmentManager(), "New Game");
							}
						}
					}
				}
				invalidate();
				break;
		}
		return action;
	}

	/**
	 * The controller checks the move against the board's legal moves. After that, the selection,
	 * dots and shared arrow list are cleared. invalidate works only on the UI thread, while
	 * postInvalidate also requests a redraw from other threads.
	 */
	public void makeMove(Move move){
		selected = null;
		controller.makeMove(move);
		legalMoves.clear();
		arrows.clear();
		invalidate();
		this.postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Width 1000 gives padding 50 and fieldSize (1000 - 100) / 8 = 112. Integer division
		// leaves 4 spare pixels at the right and bottom edges.
		padding = width / 20;
		fieldSize = (width - 2 * padding) / 8;

		if(paint != null) {
			// Arrows and the selection outline lie under the pieces, and the legal-move dots are
			// drawn over them.
			drawChessboard(canvas);
			drawArrows(canvas);
			drawSelected(canvas);
			drawBoard(canvas);
			drawLegal(canvas);
		}
	}

	private void drawChessboard(Canvas canvas){
		paint.setStyle(Paint.Style.FILL);
		for(int i = 0; i < 8; i++){
			for(int j = 0; j < 8; j++){
				// A square is light when column plus screen row is even, so the top-left square is
				// light. Mirroring both axes keeps each square's parity, so flipping needs no
				// change here.
				if((i + j) % 2 == 0){
					paint.setColor(0xFFCCCCCC);
				}else{
					paint.setColor(Color.argb(255, 100, 100, 100));
				}
				canvas.drawRect(padding + fieldSize * i, padding + fieldSize * j, padding + (i + 1) * fieldSize, padding + (j + 1) * fieldSize, paint);
			}
		}

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		canvas.drawRect(padding, padding, fieldSize * 8 + padding, fieldSize * 8 + padding, paint);
		// Only the width is reset. The style stays STROKE, which is why drawSelected draws an
		// outline rather than a filled square.
		paint.setStrokeWidth(1);
	}

	private void drawSelected(Canvas canvas){
		if(selected != null){
			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(2);
			// Board row r is screen row 7 - r. When flipped, the column is mirrored instead and
			// the row is used as is.
			if(!boardFlipped){
				canvas.drawRect(padding + selected[1] * fieldSize, padding + (7 - selected[0]) * fieldSize, padding + selected[1] * fieldSize + fieldSize, padding + (7 - selected[0]) * fieldSize + fieldSize, paint);
			}else{
				canvas.drawRect(padding + (7 - selected[1]) * fieldSize, padding + selected[0] * fieldSize, padding + (7 - selected[1]) * fieldSize + fieldSize, padding + selected[0] * fieldSize + fieldSize, paint);
			}
		}
	}

	private void drawLegal(Canvas canvas){
		paint.setColor(0xFF00FF00);
		paint.setStrokeWidth(2);
		// FILL must be set here because the earlier drawing steps leave the style at STROKE.
		paint.setStyle(Paint.Style.FILL);
		for(int[] move : legalMoves){
			if(!boardFlipped){
				// Each dot sits at the square's centre with a radius of a tenth of fieldSize, so
				// fieldSize 112 gives radius 11.
				canvas.drawCircle((int)(padding + (move[1] + 0.5) * fieldSize), (int)(padding + ((7 - move[0]) + 0.5) * fieldSize), (int)(fieldSize * 0.1), paint);
			}else{
				canvas.drawCircle((int)(padding + ((7 - move[1]) + 0.5) * fieldSize), (int)(padding + (move[0] + 0.5) * fieldSize), (int)(fieldSize * 0.1), paint);
			}
		}
	}
	
	private void drawArrows(Canvas canvas){
		Move move;
		
		if(arrows != null)
		for(int i = 0; i < arrows.size(); i++){
			move = arrows.get(i);
			paint.setColor(0xFFFF0000);
			paint.setStrokeWidth(4);
			if(!boardFlipped){
				// The line joins the centres of the two squares. A dot of radius fieldSize / 14 (8
				// for 112) marks the start, and both squares are outlined. The circle's row term 7
				// - (from_x - 0.5) equals (7 - from_x) + 0.5, the same centre as the line.
				canvas.drawLine((int)(padding + (move.from_y+ 0.5) * fieldSize), (int)(padding + ((7 - move.from_x) + 0.5) * fieldSize), (int)(padding + (move.to_y + 0.5) * fieldSize), (int)(padding + ((7 - move.to_x) + 0.5) * fieldSize), paint);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle((int)(padding + (move.from_y + 0.5) * fieldSize), (int)(padding +  (7. - (move.from_x - 0.5)) * fieldSize), fieldSize / 14, paint);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(padding + move.from_y * fieldSize, padding + (7 - move.from_x) * fieldSize, padding + (move.from_y + 1) * fieldSize, padding + (8 - move.from_x) * fieldSize, paint);
				canvas.drawRect(padding + move.to_y * fieldSize, padding + (7 - move.to_x) * fieldSize, padding + (move.to_y + 1) * fieldSize, padding + (8 - move.to_x) * fieldSize, paint);		
			}else{
				canvas.drawLine((int)(padding + ((7 - move.from_y) + 0.5) * fieldSize), (int)(padding + (move.from_x + 0.5) * fieldSize), (int)(padding + ((7 - move.to_y) + 0.5) * fieldSize), (int)(padding + (move.to_x + 0.5) * fieldSize), paint);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle((int)(padding + ((7 - move.from_y) + 0.5) * fieldSize), (int)(padding + (move.from_x + 0.5) * fieldSize), fieldSize / 14, paint);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(padding + (7 - move.from_y) * fieldSize, padding + move.from_x * fieldSize, padding + (8 - move.from_y) * fieldSize, padding + (move.from_x + 1) * fieldSize, paint);
				canvas.drawRect(padding + (7 - move.to_y) * fieldSize, padding + move.to_x * fieldSize, padding + (8 - move.to_y) * fieldSize, padding + (move.to_x + 1) * fieldSize, paint);
			}
		}
	}

	private void drawBoard(Canvas canvas){

		Drawable current;

		for(int i = 0; i < 8; i++){
			for(int j = 0; j < 8; j++){
				// Board row 7 - j is screen row j.
				switch(board.getBoard()[7 - j][i]){
					case Chessboard.KING_B: current = king_b; break;
					case Chessboard.QUEEN_B: current = queen_b; break;
					case Chessboard.ROOK_B: current = rook_b; break;
					case Chessboard.KNIGHT_B: current = knight_b; break;
					case Chessboard.BISHOP_B: current = bishop_b; break;
					case Chessboard.PAWN_B: current = pawn_b; break;
					case Chessboard.KING: current = king_w; break;
					case Chessboard.QUEEN: current = queen_w; break;
					case Chessboard.ROOK: current = rook_w; break;
					case Chessboard.KNIGHT: current = knight_w; break;
					case Chessboard.BISHOP: current = bishop_w; break;
					case Chessboard.PAWN: current = pawn_w; break;
					// Any other value, including an empty square, draws nothing.
					default: current = null; break;
				}
				if(current != null){
					if(!boardFlipped){
						Rect imageBounds = new Rect(padding + fieldSize * i, padding + fieldSize * j, padding + (i + 1) * fieldSize, padding + (j + 1) * fieldSize);
						current.setBounds(imageBounds);
						current.draw(canvas);
					}else{
						// When flipped, the same piece is drawn at screen column 7 - i and row 7 -
						// j.
						Rect imageBounds = new Rect(padding + (7 - i) * fieldSize, padding + (7 - j) * fieldSize, padding + (7 - i + 1) * fieldSize, padding + (7 - j + 1) * fieldSize);
						current.setBounds(imageBounds);
						current.draw(canvas);
					}

				}
			}
		}
	}
}

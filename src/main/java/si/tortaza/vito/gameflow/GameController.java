/*
 * Runs a game between any mix of human and computer sides, keeping a Chessboard, a Bitboard and
 * the game history in the same position. startTurn decides who moves. On a human turn it enables
 * ChessboardView. On a computer turn it starts a search thread, whose moves come back through
 * opponentTurnDone and makeMove. A turn can hold several moves. changeTurn runs only when the
 * board reports the turn over, then either records the finished game or starts the next turn.
 * boardView and notationView must be set before init, and init must run before newGame.
 */
package si.tortaza.vito.gameflow;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ScrollView;

import java.util.ArrayList;

import si.tortaza.vito.ai.AStar;
import si.tortaza.vito.ai.BitHeuristic;
import si.tortaza.vito.ai.OpeningBook;
import si.tortaza.vito.ai.Settings;
import si.tortaza.vito.ai.Statistics;
import si.tortaza.vito.notes.GameHistory;
import si.tortaza.vito.notes.GameStatus;
import si.tortaza.vito.notes.Notebook;
import si.tortaza.vito.rules.BitMove;
import si.tortaza.vito.rules.Bitboard;
import si.tortaza.vito.rules.Chessboard;
import si.tortaza.vito.rules.Move;

public class GameController {
	private Bitboard bitboard;
	private Chessboard board;
	private Thread opponentThread;
	private AIRunnable opponent;
	private int difficulty = MEDIUM;
	/**
	 * Search budget passed to AStar and shown by GameStatus; setDifficulty keeps it in step with
	 * difficulty.
	 */
	private int time = 2000;
	boolean playerWhite = true;
	boolean playerBlack = false;
	private GameHistory gameHistory;
	private Notebook notebook;
	private GameStatus gameStatus;
	private int gameMode = STANDARD;
	
	ChessboardView boardView;
	ScrollView notationView;

	final static int STANDARD = 0;
	final static int CHESS960 = 1;

	final static int EASY = 0;
	final static int MEDIUM = 1;
	final static int HARD = 2;

	private boolean PvP(){
		return playerWhite && playerBlack;
	}
	public boolean isPlayerWhite() {
		return playerWhite;
	}
	public boolean isPlayerBlack() {
		return playerBlack;
	}
	/**
	 * The board is flipped only when a lone human plays black; in two-player games it is never
	 * flipped.
	 */
	private boolean boardFlipped(){
		return playerBlack && !playerWhite;
	}

	int getColor(){
		return board.getColor();
	}
	
	public void setGameMode(int mode){
		gameMode = mode;
		Log.d("Debg", "" + mode);
	}

	/**
	 * Taps are enabled only when a human plays the colour to move.
	 */
	private void setPlayers(){
		boardView.setPlayerNone();
		if(board.getColor() == Chessboard.WHITE && playerWhite){
			boardView.setWhiteTurn();
		}
		if(board.getColor() == Chessboard.BLACK && playerBlack){
			boardView.setBlackTurn();
		}
	}

	/**
	 * Every new or restored Chessboard gets a Bitboard built from it, so the two start from the
	 * same position.
	 */
	private void setBoard(Chessboard board){
		this.board = board;
		boardView.newGame(board);
		bitboard = new Bitboard(board);
		gameHistory.setBoard(board, bitboard);
	}

	void init(Context context){
		OpeningBook.load("openings", context);
		gameStatus = new GameStatus((Activity)context);
		notebook = new Notebook(context, this);
		boardView.init(context, this);
		gameHistory = new GameHistory(notationView, context);
	}

	void newGame(){
		gameStatus.newGame(isPlayerWhite(), isPlayerBlack());
		boardView.setBoardFlipped(boardFlipped());
		if(gameMode == STANDARD){
			setBoard(Chessboard.getInitialBoard());
		}
		if(gameMode == CHESS960){
			setBoard(Chessboard.get960Board());
		}
		// Any search is stopped after the board is replaced. A thread already playing its moves
		// sees the new board in opponentTurnDone and stops.
		terminateAI();
		gameHistory.newGame(board, bitboard);
		startTurn();
	}

	/**
	 * An unknown level still changes difficulty but keeps the previous time.
	 */
	void setDifficulty(int difficulty){
		this.difficulty = difficulty;
		switch(difficulty){
			case EASY: time = 500; break;
			case MEDIUM: time = 2000; break;
			case HARD: time = 30000; break;
		}
	}

	/**
	 * Legality compares only the four coordinates, so the promotion piece is not checked. The
	 * history push and getBitMove both run while board still holds the position from before the
	 * move.
	 */
	void makeMove(Move move){
		move.board = board;
		if(legal(move)){
			gameHistory.pushMove(move);
			bitboard.makeMove(BitMove.getBitMove(move, board));
			board.makeMove(move, true);
			gameStatus.updateMove(board.getMovesLeft(), board.getMovesMax(), board.getColor());
			if(board.isTurnEnded()){
				changeTurn();
			}
		}else{
			Log.d("chesstest", "makeMove: Something went wrong");
		}
	}

	private boolean legal(Move move){
		boolean found = false;
		ArrayList<Move> moves = board.getMoves();
		for(Move potential : moves){
			if(potential.from_x == move.from_x && potential.from_y == move.from_y && potential.to_x == move.to_x && potential.to_y == move.to_y){
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * In the middle of a turn, undo(0) is used. At the start of a human turn, undo(1) is used in
	 * two-player games and undo(2) against the computer. During the computer's turn, the search is
	 * stopped first and undo(1) is used. startTurn then restarts the computer if it is the side to
	 * move.
	 */
	void undo(){
		Chessboard newBoard;
		if(userTurn()){
			if(board.getMovesLeft() != board.getMovesMax()){
				newBoard = gameHistory.undo(0);
			}else{
				if(PvP())
					newBoard = gameHistory.undo(1);
				else
					newBoard = gameHistory.undo(2);
			}
		}else{
			terminateAI();
			newBoard = gameHistory.undo(1);
		}
		setBoard(newBoard);
		gameStatus.undoTurn();
		startTurn();
	}

	private boolean userTurn(){
		return (playerWhite && board.getColor() == Chessboard.WHITE) || (playerBlack && board.getColor() == Chessboard.BLACK);
	}

	private void changeTurn(){
		board.nextTurn();
		bitboard.nextTurn();
		int score = checkResult();
		// checkResult returns GAME while the game goes on; 0 for DRAW, 1 for CHECKMATE and -1 for
		// -CHECKMATE.
		if(score != Chessboard.GAME){
			// A finished game is stored in the notebook, and no further turn starts.
			gameHistory.endGame(score);
			notebook.recordGame(gameHistory);			
		}else{
			gameHistory.newTurn();
			startTurn();
		}
	}

	private void startTurn(){
		setPlayers();
		gameStatus.startTurn(board.getMovesLeft(), board.getMovesMax(), board.getColor(), time);
		if(!userTurn())
			opponentTurn();
	}
	
	private int checkResult(){
		int score = Chessboard.GAME;
		if(board.getGameStatus() == Chessboard.DRAW){
			score = 0;
			gameStatus.endGame(board.getGameStatus());
		}
		if(board.getGameStatus() == Chessboard.CHECKMATE){
			score = 1;
			gameStatus.endGame(board.getGameStatus());
		}	
		if(board.getGameStatus() == -Chessboard.CHECKMATE){
			score = -1;
			gameStatus.endGame(board.getGameStatus());
		}
		return score;
	} 

	/**
	 * A new thread starts for each computer turn. The fields keep only the latest one, so
	 * terminateAI can reach it.
	 */
	private void opponentTurn(){
		opponent = new AIRunnable(); 
		opponentThread = new Thread(opponent);
		opponentThread.start();
	}

	/**
	 * The interrupt and the flag are both checked after the search, so a result that arrives late
	 * is dropped.
	 */
	private void terminateAI(){
		if(opponentThread != null){
			opponentThread.interrupt();
		}
		if(opponent != null){
			opponent.terminated = true;
		}
	}

	/**
	 * Runs on the search thread. Moves are played one at a time with a 350 ms pause and added to
	 * the arrow list that the view draws. postInvalidate is used because this is not the UI
	 * thread. The last move can end the turn and start the next one from this thread.
	 */
	private void opponentTurnDone(Statistics stats){
		terminateAI();
		ArrayList<Move> arrows = new ArrayList<Move>();
		boardView.setArrows(arrows);
		if(stats != null) {
			Chessboard playing = board;
			for(Move move : stats.moves){
				// Undo and New Game replace the board; the rest of this turn is then dropped.
				if(board != playing)
					break;
				makeMove(move);
				arrows.add(move);
				boardView.postInvalidate();
				SystemClock.sleep(350);
			}
			boardView.postInvalidate();
		}else{
			Log.d("chesstest", "OpponentTurnDone: something went wrong");
			gameStatus.error();

		}
	}

	private class AIRunnable implements Runnable{
		volatile boolean terminated;
		public void run(){
			// EASY uses algorithm 0 with MATE_BASELINE; other levels use algorithm 1 with MATE.
			int algorithm = 1, matingHeuristic = BitHeuristic.MATE;
			if(difficulty == EASY){ 
				algorithm = 0;
				matingHeuristic = BitHeuristic.MATE_BASELINE;
			}
			int variation = 0;
			Settings settings = new Settings(matingHeuristic, algorithm, variation);
			AStar star = new AStar();
			OpeningBook ob = new OpeningBook();
			// Chess960 games search without an opening book.
			if(gameMode == CHESS960){
				ob = null;
			}
			// The search gets a Bitboard built from the live one and the time budget set by
			// difficulty.
			final Statistics result = star.calculateMoves(new Bitboard(bitboard), time, notebook, settings, ob);
			// An interrupt or the terminated flag drops the result without playing it.
			// Thread.interrupted also clears the interrupt flag.
			if(terminated || Thread.interrupted()){
				System.out.println("THREAD TAG INTERRUPTED: "+Thread.currentThread().getId());
				return;
			}else{
		        opponentTurnDone(result);
			}
		}
	}
}

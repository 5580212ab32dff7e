package si.tortaza.vito.ai;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.PriorityQueue;

import si.tortaza.vito.notes.Notebook;
import si.tortaza.vito.rules.BitMove;
import si.tortaza.vito.rules.Bitboard;

/** The AStar class performs the search algorithm itself. The algorithm is a best-first search over board positions, limited by time and queue size.
 *
 **/

public class AStar
{
	/**
	 * Algorithm abort flag.
	 */
	public boolean terminated = false;

	/**
	 * Adds a board to the queue, dropping the head of the queue once it holds more than 10000 boards.
	 */
	public void addToQueue(PriorityQueue<Bitboard> q, Bitboard b)
	{
		q.add(b);
		if (q.size() > 10000)
		{
			q.poll();
		}
	}

	/**
	 * Adds a board to the list of best options. Makes sure the list does not grow too large by removing the least desireable options.
	 *
	 * @param limit - limit on list size
	 */
	private void addToSortedList(ArrayList<Bitboard> l, Bitboard b, int limit)
	{
		int index = Collections.binarySearch(l, b);
		if (index < 0)
		{
			// binarySearch returns -(insertion point) - 1 for a missing element, so inverting the
			// bits turns -3 into insertion point 2.
			index ^= -1; // bit inversion to get insertion point
		}
		l.add(index, b);
		if (l.size() > limit)
		{
			// The list is sorted best first, so the last element is the weakest.
			l.remove(l.size() - 1); // remove the least promising branch
		}
	}

	/**
	 * Algorithm inner loop
	 *
	 * @param write - if true, final boards are stored in the candidates list
	 */
	private ArrayList<BitMove> bestFirstSearch(Bitboard state, int timeLimit, boolean write, BitHeuristic bh, Notebook notebook, ArrayList<Bitboard> candidates)
	{
		PriorityQueue<BitRankedBoard> queue = new PriorityQueue<BitRankedBoard>();

		// Tracks the highest rank seen while the queue is under 10000; once it is full, only
		// boards ranked below this are added.
		int maxPriority = Integer.MIN_VALUE;
		int minPriority = Integer.MAX_VALUE;
		HashSet<Long> explored = new HashSet<Long>();

		long endTime = System.currentTimeMillis() + timeLimit;

		int movesExpanded = 0;

		queue.add(new BitRankedBoard(new Bitboard(state), bh.evaluate(state, state.side, notebook)));

		// Both start at rank Integer.MAX_VALUE, so the first real board always compares lower;
		// lower rank[0] means better throughout.
		BitRankedBoard best = new BitRankedBoard(null, new int[] {minPriority, 0, 0});
		BitRankedBoard unfinished = new BitRankedBoard(null, new int[] {minPriority, 0, 0});

		try
		{
			/* As long as we have the time and we need to find better boards, keep looking */
			while (queue.size() > 0 && System.currentTimeMillis() < endTime && !Thread.currentThread().isInterrupted() && terminated == false)
			{
				BitRankedBoard rb = queue.poll();
				movesExpanded++;

				/* If there are no more moves and a mate is found, this is the best outcome of this line of play */
				boolean finalBoard = true;

				/* If we have not reached the end of the search, create all possible branches from this move */
				if (rb.board.movesLeft > 0)
				{
					/* This board has moves to be made */
					finalBoard = false;

					ArrayList<BitMove> moves = rb.board.getMoves(rb.board.side);
					if (moves.size() == 0)
					{
						// A side with no legal moves gets a neutral rank and ends this line of
						// play.
						rb.rank = new int[] {0, 0, 0};
						finalBoard = true;
					}

					for (BitMove move: moves)
					{
						Bitboard newState = new Bitboard(rb.board);
						/* Try each possible move */
						newState.makeMove(move);

						/* Avoid position repetitions */
						Long key = newState.getHash();
						if (!explored.contains(key))
						{
							int[] rank = bh.evaluate(newState, newState.side, notebook);
							BitRankedBoard nrb = new BitRankedBoard(newState, rank);

							/* Store the worst priority found so far */
							if (queue.size() < 10000 && nrb.rank[0] > maxPriority)
							{
								maxPriority = nrb.rank[0];
							}

							/* If the queue is not full or if our option has a better priority than the worst option, add it */
							if (queue.size() < 10000 || nrb.rank[0] < maxPriority)
							{
								queue.add(nrb);
							}

							/* Beware of negative numbers */
							nrb.board.score = -rank[0];

							/* Prevent handling of the same position twice */
							explored.add(key);

							if (nrb.rank[0] < unfinished.rank[0])
							{
								unfinished = nrb;
							}
						}
					}
				}

				if (finalBoard == true)
				{
					if (write == true)
					{
						addToSortedList(candidates, rb.board, 500);
					}

					/* This is the best final board found so far */
					if (rb.rank[0] < best.rank[0] )
					{
						/* Set as new best option */
						best = rb;
						if (write == true)
						{
							Log.d("chesstest",  (-best.rank[0]) + " " + best.board.lastTurn());
						}
					}

					/* Stop if good enough */
					if (best.rank[0] <= bh.treshold)
					{
						/* Material not in danger, return best decision */
						return best.board.lastTurn();
					}
				}
			}
		}
		catch (Exception x)
		{
			x.printStackTrace();
		}
		catch (OutOfMemoryError x)
		{
			// Dropping both collections frees memory, after which the best or unfinished board
			// found so far is still returned below.
			queue.clear();
			explored.clear();

			Log.d("chesstest", "I see what is happening here");
		}

		queue.clear();

		// Without shouldFinish the search never returns moves after the loop; only the threshold
		// exit above can return them.
		if (bh.shouldFinish == true)
		{
			if (best.board != null)
			{
				/* Return a found mate */
				return best.board.lastTurn();
			}

			if (unfinished.board != null)
			{
				/* Direct play to first checkmate */
				while (unfinished.board.isOver() == false)
				{
					ArrayList<BitMove> moves = unfinished.board.getMoves(unfinished.board.side);
					for (BitMove m: moves)
					{
						unfinished.board.makeMove(m);

						m.score = -bh.evaluate(unfinished.board, unfinished.board.side, notebook)[0];
						unfinished.board.unmakeMove(m);
					}

					Collections.sort(moves);
					if (moves.size() > 0)
					{
						unfinished.board.makeMove(moves.get(0));
					}
					else
					{
						break;
					}

				}

				if (write == true)
				{
					addToSortedList(candidates, unfinished.board, 10000);
				}

				return unfinished.board.lastTurn();
			}

			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Move finding algorithm.
	 *
	 * @param time - time for calculation in milliseconds
	 *
	 * @param state - latest game state
	 *
	 * @return a list of moves that were found from the new state.
	 */
	public Statistics calculateMoves(Bitboard state, int time, Notebook notebook, Settings sett, OpeningBook openingBook)
	{
		// The time is split 25% mate search, 62.5% search, 12.5% mate prevention; 8000 ms gives
		// 2000, 5000 and 1000.
		int timeMate = (int) (time * 0.25);
		int timeSearch = (int) (time * 0.625);
		int timePrevent = (int) (time * 0.125);

		long timeSearchLimit = System.currentTimeMillis() + timeMate + timeSearch;
		long timePreventLimit = timeSearchLimit + timePrevent;

		Log.d("chesstest", "Calculation started");

		int bestAlgorithm = sett.algorithm;

		BitHeuristic bh = new BitHeuristic(sett.matingHeuristic, state);
		// A non-null result means a board within the mating threshold was reached inside the mate
		// budget.
		ArrayList<BitMove> moves = bestFirstSearch(state, timeMate, false, bh, notebook, new ArrayList<Bitboard>());
		if (moves != null)
		{
			/* A mate has been found fast enough, play it */
			return new Statistics(BitMove.getMoves(moves));
		}
		else if (state.movesLeft <= 2 && state.movesTotal == state.movesLeft && openingBook != null)
		{
			/* Start of the turn: play from the opening book */
			return new Statistics(openingBook.getMoves(state.chessboard()));
		}

		bh.setMode(BitHeuristic.GREED, state);
		bh.variation = sett.variation;

		ArrayList<Bitboard> candidates = new ArrayList<Bitboard>();

		switch (bestAlgorithm)
		{
			case 0: // One-tier tree search
				bestFirstSearch(state, timeSearch, true, bh, notebook, candidates);
				break;

			case 1: // One-tier tree search and anticipation
				bestFirstSearch(state, (int) (0.4 * timeSearch), true, bh, notebook, candidates);
				Log.d("chesstest", "Stage 1 resolved");

				candidates = anticipate(timeSearchLimit, bh, notebook, sett, candidates);
				Log.d("chesstest", "Stage 2 resolved");
				break;

			case 2: // Two-tier tree search
				int two_a = 50;
				// With timeSearch 5000: timeA 2500, and two_b is 50 ms for each of the 50 nodes.
				int timeA = timeSearch / 2;
				int two_b = timeA / two_a;

				candidates = tieredSearch(state, 1, new int[] {two_b, timeA}, new int[] {two_a}, notebook, sett);

				if (candidates != null && candidates.size() > 0)
				{
					candidates.get(0).lastTurn();
				}

				break;

			case 3: // Three-tier tree search
				int three_b = 40;
				int three_c = 15;

				// With timeSearch 6000: time_a 1000, time_b 1245, time_c 31, time_d 6.
				int time_a = timeSearch / 6;
				int time_b = (int) (timeSearch * 0.83 / 4.0);
				int time_c = time_b / three_b;
				int time_d = (int) (timeSearch * 0.83 * 0.75 / 600);

				candidates = tieredSearch(state, 2, new int[] {time_d, time_c, time_a}, new int[] {three_c, three_b}, notebook, sett);

				if (candidates != null && candidates.size() > 0)
				{
					candidates.get(0).lastTurn();
				}

				break;

			default:
				break;
		}

		moves = avoidMate(bh, timePreventLimit, sett, candidates);
		if (moves == null)
		{
			/* Something has gone wrong */
			Log.d("ChessTest", "Something went wrong: No moves found");
			return null;
		}

		Log.d("chesstest", "Returning");
		return new Statistics(BitMove.getMoves(moves));
	}

	/**
	 * Re-evaluates the candidates by letting the opponent play. Candidates that allow the opponent a mate are moved to the bad evaluation section.
	 *
	 * @return list of the re-evaluated options
	 */
	private ArrayList<Bitboard> anticipate(long timeLimit, BitHeuristic h, Notebook notebook, Settings sett, ArrayList<Bitboard> candidates)
	{
		Collections.sort(candidates);

		int size = 50;

		int matePrevented = 0;

		/* Time for every board translated to each of the bfs modes */
		long time = timeLimit - System.currentTimeMillis();

		ArrayList<Bitboard> reevaluated = new ArrayList<Bitboard>();

		for (int i = 0; System.currentTimeMillis() < timeLimit && i < candidates.size(); i++)
		{
			Bitboard b = candidates.get(i);

			// A candidate above 900 is kept at 1000 and ends the loop, so later candidates are not
			// re-evaluated.
			if (b.score > 900)
			{
				b.score = 1000;
				reevaluated.add(b);

				break;
			}

			/* Let the opponent move */
			Bitboard n = new Bitboard(b);
			n.nextTurn();

			BitHeuristic bh = new BitHeuristic(sett.matingHeuristic, n);
			// Each candidate gets time / 50: a third for the opponent's mate search and two thirds
			// for the main line, e.g. 33 and 66 ms of 5000.
			ArrayList<BitMove> mate = bestFirstSearch(n, (int) (time / size * 0.33), false, bh, notebook, null);
			if (mate == null)
			{
				/* See main line to get the game evaluation */
				ArrayList<BitMove> moves = bestFirstSearch(n, (int) (time / size * 0.66), false, h, notebook, null);

				if (moves != null)
				{
					for (BitMove m: moves)
					{
						n.makeMove(m);
					}

					b.score = h.evaluate(n, n.side, notebook)[0];
				}
				else
				{
					b.score = 0;
				}
			}
			else
			{
				// The opponent can force a mate from this candidate.
				matePrevented++;

				/* Possible mate, move it to bad eval section */
				b.score = -1000;
			}

			reevaluated.add(b);
		}

		Log.d("chesstest", "Anticipate mate prevented: " + matePrevented);

		return reevaluated;
	}

	public ArrayList<Bitboard> tieredSearch(Bitboard bb, int level, int[] times, int[] sizes, Notebook bitbook, Settings sett)
	{
		return null;
	}

	/**
	 * Reduces chance of losing. Makes sure there is at least one move without immediate danger of a mate.
	 */
	private ArrayList<BitMove> avoidMate(BitHeuristic bh, long timeLimit, Settings sett, ArrayList<Bitboard> candidates)
	{
		if (candidates != null && candidates.size() > 0)
		{
			Collections.sort(candidates);

			int count = 0;
			Bitboard first = candidates.get(0);

			while (System.currentTimeMillis() < timeLimit && candidates.size() > 0)
			{
				if (Thread.interrupted() || terminated)
				{
					// Once set, terminated stays true, so every later bestFirstSearch on this
					// instance exits its loop at once.
					terminated = true;
					return null;
				}

				Bitboard b =  candidates.get(0);

				/* Switches teams */
				b.nextTurn();

				bh.setMode(sett.matingHeuristic, b);
				// The candidate is searched from the opponent's side, then restored with undoTurn;
				// one that allows a mate is removed from the list.
				ArrayList<BitMove> matingMoves = bestFirstSearch(b, (int) (timeLimit - System.currentTimeMillis()), false, bh, null, null);
				if (matingMoves == null)
				{
					/* Undo the turn and play this move */
					b.undoTurn();
					break;
				}
				else
				{
					b.undoTurn();
					candidates.remove(0);
					count++;
				}
			}

			Log.d("chesstest", "Mates prevented: " + count);

			// If every candidate allowed a mate, the first of the sorted list is played anyway.
			return candidates.size() > 0 ? candidates.get(0).lastTurn() : first.lastTurn();
		}

		return null;
	}
}

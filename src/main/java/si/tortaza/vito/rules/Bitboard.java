/*
 * Holds a chess position as 64-bit sets, one per colour and piece type, with bit 0 at a1 and bit
 * 63 at h8, for a game where each side's turn allows a growing number of moves. A position is
 * built from the default setup, a Chessboard or another Bitboard, and chessboard() converts it
 * back. makeMove and unmakeMove flip bits with XOR and keep the hash, the move counters and the
 * history in step, so moves must be undone in reverse order; nextTurn passes play to the other
 * side once movesLeft reaches zero. getMoves builds candidate moves from the shift, fill and
 * attack helpers, then tries each one on the board and undoes it to filter them. The other helpers
 * measure pawn paths, king regions and distances between pieces.
 */
package si.tortaza.vito.rules;

import java.util.ArrayList;

import si.tortaza.vito.ai.BitHeuristic;

/**
 * Instances order by score, with higher scores first (see compareTo), so a sorted list puts the
 * best-scored position at the front.
 */
public class Bitboard implements Comparable<Bitboard>{

    /**
     * Set by makeMove from the last move's check value, negated when black moved, so its sign
     * tells which side gave the check; unmakeMove resets it to 0.
     */
    public int check;
    /**
     * Read only by compareTo here; the copy constructor does not copy it, so a copy starts at 0.
     */
    public double score;


    //Board masks
    private final long notAFile = 0xfefefefefefefefeL;
    /**
     * Clears the h file, the high bit of each byte, so westward shifts cannot wrap a square onto
     * the previous rank.
     */
    private final long notHFile = 0x7f7f7f7f7f7f7f7fL;
    /**
     * k1, k2 and k4 group bits in pairs, nibbles and bytes for the SWAR population count; kf adds
     * all bytes into the top byte when multiplied.
     */
    private final long k1 = 0x5555555555555555L;
    private final long k2 = 0x3333333333333333L;
    private final long k4 = 0x0f0f0f0f0f0f0f0fL;
    private final long kf = 0x0101010101010101L;
    /**
     * Lookup table for bitScanForward: the top six bits of the De Bruijn product index it to give
     * the position of the lowest set bit.
     */
    private final int[] index64 = {
            0,  47,  1, 56, 48, 27,  2, 60,
            57, 49, 41, 37, 28, 16,  3, 61,
            54, 58, 35, 52, 50, 42, 21, 44,
            38, 32, 29, 23, 17, 11,  4, 62,
            46, 55, 26, 59, 40, 36, 15, 53,
            34, 51, 20, 43, 31, 22, 10, 45,
            25, 39, 14, 33, 19, 30,  9, 24,
            13, 18,  8, 12,  7,  6,  5, 63 };

    /**
     * Indexed by piece type in the same order as pieces[color]: 1 pawn, 2 knight, 3 bishop, 4
     * rook, 5 queen, 6 king, with 0 as an unused slot; the king's value of 0 keeps it out of
     * material().
     */
    public int[] values = {0, 1, 3, 3, 5, 9, 0};   //Chessboard piece values
    /**
     * Every constructor overwrites these starting values; movesTotal is the number of moves in the
     * current turn and movesLeft is how many of them remain.
     */
    public int movesLeft = 1, movesTotal = 8, side = 0;
    /**
     * Moves in the order they were made; unmakeMove drops the last entry, and lastTurn reads the
     * tail that belongs to the current turn.
     */
    private ArrayList<BitMove> gameHistory = new ArrayList<BitMove>();
    /**
     * Each flag turns true once a piece leaves that corner or king square, or once castling moves
     * the rook; getCastles allows castling only while both the king's flag and the rook's flag are
     * false.
     */
    boolean a1 = false, a8 = false, h1 = false, h8 = false, e1 = false, e8 = false;
    /**
     * hash is changed only by XOR with keys from zh, so applying the same key twice removes it;
     * the copy constructor shares the same zh instance, so copies use the same keys.
     */
    ZobristHashing zh;
    long hash;

    /**
     * The named piece fields are read only while building pieces in a constructor; makeMove and
     * unmakeMove update pieces, color, full and empty but leave these fields as they were.
     */
    public long bishopB;
    public long knightB;
    public long rookB;
    public long queenB;
    public long kingB;
    public long pawnB;
    public long bishop;
    public long knight;
    public long rook;
    public long queen;
    public long king;
    public long pawn;
    public long white;
    public long black;
    public long full;
    public long empty;
    /**
     * color[0] is white and color[1] is black; update() and the constructors rebuild it from
     * pieces.
     */
    public long[] color;
    /**
     * pieces[color][type] uses the type order of values; slot 0 is always 0, which is why loops
     * over types start at 1.
     */
    public long[][] pieces;

    /**
     * Sets up the standard start position from fixed masks, with white to move and a first turn of
     * one move.
     */
    public Bitboard(){

        zh = new ZobristHashing();
        hash = zh.initial;
        movesLeft = 1;
        movesTotal = 1;
        side = 0;
        a1 = false;
        a8 = false;
        h1 = false;
        h8 = false;
        e1 = false;
        e8 = false;


        bishopB = 2594073385365405696L;
        knightB = 4755801206503243776L;
        rookB = -9151314442816847872L;
        queenB = 576460752303423488L;
        kingB = 1152921504606846976L;
        pawnB = 71776119061217280L;
        bishop = 36L;
        knight = 66L;
        rook = 129L;
        queen = 8L;
        king = 16L;
        pawn = 65280L;

        // The colour, occupancy and empty sets are derived from the piece sets, and every later
        // XOR update assumes they stay equal to these unions.
        white = bishop | rook | knight | king | queen | pawn;
        black = bishopB | rookB | knightB | kingB | queenB | pawnB;
        full = white | black;
        empty = ~full;
        color = new long[] {white, black};
        pieces = new long[][]{{0, pawn, knight, bishop, rook, queen, king}, {0, pawnB, knightB, bishopB, rookB, queenB, kingB}};
    }

    /**
     * Takes the piece sets from bb.pieces rather than bb's named fields, since only pieces follows
     * the moves made on bb.
     */
    public Bitboard(Bitboard bb){
        zh = bb.zh;
        hash = bb.hash;
        movesLeft = bb.movesLeft;
        movesTotal = bb.movesTotal;
        side = bb.side;
        // A new list holding the same BitMove objects, so undoing on the copy does not shorten
        // bb's history.
        gameHistory = new ArrayList<BitMove>(bb.gameHistory);

        bishopB = bb.pieces[1][3];
        knightB = bb.pieces[1][2];
        rookB = bb.pieces[1][4];
        queenB = bb.pieces[1][5];
        kingB = bb.pieces[1][6];
        pawnB = bb.pieces[1][1];
        bishop = bb.pieces[0][3];
        knight = bb.pieces[0][2];
        rook = bb.pieces[0][4];
        queen = bb.pieces[0][5];
        king = bb.pieces[0][6];
        pawn = bb.pieces[0][1];
        a1 = bb.a1;
        a8 = bb.a8;
        h1 = bb.h1;
        h8 = bb.h8;
        e1 = bb.e1;
        e8 = bb.e8;

        white = bishop | rook | knight | king | queen | pawn;
        black = bishopB | rookB | knightB | kingB | queenB | pawnB;

        full = white | black;
        empty = ~full;
        color = new long[] {white, black};
        pieces = new long[][]{{0, pawn, knight, bishop, rook, queen, king}, {0, pawnB, knightB, bishopB, rookB, queenB, kingB}};
    }

    /**
     * Maps board cell c[i][j] to bit i*8+j, so row 0 of the array becomes bits 0 to 7; the hash
     * starts at zh.initial whatever the pieces are.
     */
    public Bitboard(Chessboard cb){
        zh = new ZobristHashing();
        hash = zh.initial;

        movesLeft = cb.getMovesLeft();
        movesTotal = cb.getMovesMax();
        side = 0;
        // side follows the colour to move: 0 for white, 1 when the Chessboard says black.
        if(cb.getColor() == Chessboard.BLACK){
            side = 1;
        }
        gameHistory = new ArrayList<>();

        // The sets are cleared first because the loop below only ORs bits in.
        bishop = knight = rook = pawn = white = 0;
        queen = king = 0;
        bishopB = knightB = rookB = pawnB = black = 0;
        queenB = kingB = 0;

        int[][] c = cb.getBoard();
        for (int i = 0; i < 8; i++){
            for (int j = 0; j < 8; j++){
                if(c[i][j]==Chessboard.PAWN){pawn |= 1L << (i*8 + j);}
                if(c[i][j]==Chessboard.KING){king |= 1L << (i*8 + j);}
                if(c[i][j]==Chessboard.BISHOP){bishop |= 1L << (i*8 + j);}
                if(c[i][j]==Chessboard.KNIGHT){knight |= 1L << (i*8 + j);}
                if(c[i][j]==Chessboard.QUEEN){queen |= 1L << (i*8 + j);}
                if(c[i][j]==Chessboard.ROOK){rook |= 1L << (i*8 + j);}
                if(c[i][j]==Chessboard.PAWN_B){pawnB |= 1L << (i*8 + j);}
                if(c[i][j]==Chessboard.KING_B){kingB |= 1L << (i*8 + j);}
                if(c[i][j]==Chessboard.BISHOP_B){bishopB |= 1L << (i*8 + j);}
                if(c[i][j]==Chessboard.KNIGHT_B){knightB |= 1L << (i*8 + j);}
                if(c[i][j]==Chessboard.ROOK_B){rookB |= 1L << (i*8 + j);}
                if(c[i][j]==Chessboard.QUEEN_B){queenB |= 1L << (i*8 + j);}
            }
        }


        a1 = cb.a1; a8 = cb.a8; h1 = cb.h1; h8 = cb.h8; e1 = cb.e1; e8 = cb.e8;

        white = bishop | rook | knight | king | queen | pawn;
        black = bishopB | rookB | knightB | kingB | queenB | pawnB;

        full = white | black;
        empty = ~full;
        color = new long[] {white, black};
        pieces = new long[][]{{0, pawn, knight, bishop, rook, queen, king}, {0, pawnB, knightB, bishopB, rookB, queenB, kingB}};
    }

    public long getHash() {
        return hash;
    }

    /**
     * Prints a few sample sets, moves a white bishop set by hand and prints the squares it can
     * reach, then evaluates the start position with BitHeuristic.
     */
    public static void main(String[] args){
        Bitboard b  = new Bitboard();
        b.display(14L);
        b.display(1L);
        b.pieces[0][3] = 1152921504606846976L;
        b.display(b.bishopReaches(0));
        b.pieces[0][3] = 2305843009213693952L;
        b.display(b.pieces[0][3]);
        b.display(b.bishopReaches(0));
        Bitboard bb  = new Bitboard(Chessboard.getInitialBoard());
        BitHeuristic h = new BitHeuristic(BitHeuristic.GREED_END, bb);
        h.evaluate(bb, 0, null);
    }



    /**
     * Moves made so far in the current turn are movesTotal - movesLeft, taken from the end of the
     * history; for example with 10 entries, movesTotal 3 and movesLeft 1, it returns entries 8 and
     * 9.
     */
    public ArrayList<BitMove> lastTurn(){
        ArrayList<BitMove> last = new ArrayList<BitMove>();
        for(int i = gameHistory.size()-movesTotal + movesLeft; i < gameHistory.size(); i++){
            last.add(gameHistory.get(i));
        }
        return last;
    }






    /**
     * Starts from the initial Chessboard for its other fields, then replaces the board with a
     * fresh array and writes each piece by scanning its set, so squares with no piece keep the
     * array's default 0.
     */
    public Chessboard chessboard(){
        Chessboard cb = Chessboard.getInitialBoard();
        cb.movesMax = movesTotal;
        cb.movesLeft = movesLeft;
        cb.color = Chessboard.WHITE;
        if(side == 1){
            cb.color = Chessboard.BLACK;
        }
        cb.board = new int[8][8];
        int[][] piece = {{Chessboard.EMPTY, Chessboard.PAWN, Chessboard.KNIGHT, Chessboard.BISHOP, Chessboard.ROOK, Chessboard.QUEEN, Chessboard.KING},
                {Chessboard.EMPTY, Chessboard.PAWN_B, Chessboard.KNIGHT_B, Chessboard.BISHOP_B, Chessboard.ROOK_B, Chessboard.QUEEN_B, Chessboard.KING_B}};
        for(int i  = 0; i < 2; i++) {
            for (int j = 0; j < 7; j++) {
                long x = pieces[i][j];
                // Each pass takes the lowest set bit as a square, places the piece there and
                // clears that bit with x &= x-1.
                while(x != 0){
                    int idx = bitScanForward(x);
                    cb.board[idx/8][idx%8] = piece[i][j];
                    x &= x-1;
                }
            }
        }

        cb.a1 = this.a1; cb.a8 = this.a8; cb.h1 = this.h1; cb.h8 = this.h8; cb.e1 = this.e1; cb.e8 = this.e8;
        return cb;
    }

    //Basic reset
    public void newGame(){
        // Restores only the hash and counters; the piece sets, castling flags and history stay as
        // they are.
        hash = zh.initial;
        movesTotal = 1;
        movesLeft = 1;
        side = 0;
    }

    //Move from one side to the next
    public void nextTurn(){
        movesTotal++;
        movesLeft = movesTotal;
        side = (side + 1) % 2;

        hash ^= zh.getMovesValue(0);
        hash ^= zh.getMovesValue(movesLeft);
    }

    /**
     * Must follow a nextTurn that has not yet been followed by moves, since it XORs out the key
     * for the current movesLeft and restores the key for 0.
     */
    public void undoTurn(){
        // Reverses nextTurn's counters and hash, and sets movesLeft to 0, the state at the end
        // of the previous turn.
        hash ^= zh.getMovesValue(movesLeft);
        hash ^= zh.getMovesValue(0);
        movesTotal--;
        movesLeft = 0;
        side = (side + 1) % 2;
    }

    //Display chessboard
    public String toString(){
        return this.chessboard().toString();
    }

    /**
     * Recomputes colour, occupancy and empty sets from pieces; needed after pieces is changed
     * directly rather than through makeMove.
     */
    public void update(){
        white = pieces[0][1] | pieces[0][2] | pieces[0][3] | pieces[0][4] | pieces[0][5] | pieces[0][6];
        black = pieces[1][1] | pieces[1][2] | pieces[1][3] | pieces[1][4] | pieces[1][5] | pieces[1][6];

        full = white | black;
        empty = ~full;
        color = new long[] {white, black};
    }

    //Check if game is finished
    public boolean isOver(){
        boolean c = false;
        if( movesLeft <= 0){
            c = true;
        }
        return c;
    }

    //Promotion squares
    public int promotionSquares(int color){
        int num = 0;
        if(color == 0){
            num = popCount(pawnPathsWhite() >>> 56);
        } else {
            num = popCount(pawnPathsBlack() << 56);
        }
        return num;
    }

    /**
     * Uses the parameter, not the field, as the budget; the loop runs up to min(6, movesLeft)+1
     * steps and returns the first step count at which a pawn path touches rank 8, or 7 if none
     * does. For example a pawn on rank 7 with an empty square ahead returns 1.
     */
    public int pawnPathsLengthWhite(int movesLeft){
        long x = pieces[0][1];
        // no_king removes the squares diagonally south of the black king, the squares from which a
        // white pawn would attack that king, both from the start set and after each step.
        long no_king = ~(soWeOne(pieces[1][6]) | soEaOne(pieces[1][6]));
        x &= no_king;
        for(int i = 0; i <= Math.min(6, movesLeft); i++){
            long attack = noEaOne(x) | noWeOne(x);
            long move = nortOne(x);
            // One step adds pushes into currently empty squares and diagonal steps onto black
            // pieces; the occupancy is not changed between steps.
            x = (x | (empty & move )| ( color[1] & attack)) & no_king;
            if ((x & 0xff00000000000000L) != 0){
                return i+1;
            }
        }
        return 7;
    }


    //This goes WHITE ---------------------
    public long pawnPathsWhite(){
        long x = pieces[0][1];
        long no_king = ~(soWeOne(pieces[1][6]) | soEaOne(pieces[1][6]));
        x &= no_king;
        for(int i = 0; i < 6; i++){ //Promotion row is 6
            long attack = noEaOne(x) | noWeOne(x);
            long move = nortOne(x);
            x = (x | (empty & move )| ( color[1] & attack)) & no_king;
        }
        return x;
    }

    /**
     * Same as the white version, moving south; the mask 0b11111111 is rank 1, bits 0 to 7.
     */
    public int pawnPathsLengthBlack(int movesLeft){
        long x = pieces[1][1];
        // Excludes the squares diagonally north of the white king, the squares from which a black
        // pawn would attack it.
        long no_king = ~(noWeOne(pieces[0][6]) | noEaOne(pieces[0][6]));
        x &= no_king;
        for(int i = 0; i <= Math.min(6, movesLeft); i++){
            long attack = soEaOne(x) | soWeOne(x);
            long move = soutOne(x);
            x = (x | (empty & move )| ( color[0] & attack)) & no_king;
            if ((x & 0b11111111) != 0){
                return i+1;
            }
        }
        return 7;
    }

    //This is with BLACK --------------------------------------------
    public long pawnPathsBlack(){
        long x = pieces[1][1];
        long no_king = ~(noWeOne(pieces[0][6]) | noEaOne(pieces[0][6]));
        x &= no_king;
        for(int i = 0; i < 6; i++){
            long attack = soEaOne(x) | soWeOne(x);
            long move = soutOne(x);
            x = (x | (empty & move )| ( color[0] & attack)) & no_king;
        }
        return x;
    }

    /**
     * The six ifs set a castling flag the first time a piece leaves its square and mark the move
     * with moveReversed, so unmakeMove clears only the flags this move set.
     */
    public void makeMove(BitMove move){
        if(move.from == 0 && !a1){
            a1 = true;
            move.moveReversed = true;
        }
        if(move.from == 7 && !h1){
            h1 = true;
            move.moveReversed = true;
        }
        if(move.from == 56 && !a8){
            a8 = true;
            move.moveReversed = true;
        }
        if(move.from == 63 && !h8){
            h8 = true;
            move.moveReversed = true;
        }
        if(move.from == 4 && !e1){
            e1 = true;
            move.moveReversed = true;
        }
        if(move.from == 60 && !e8){
            e8 = true;
             move.moveReversed = true;
        }

        // captured is the victim's piece type, with 0 for none, so it also picks which update to
        // run.
        if(move.captured == 0){
            quietMove(move);
        } else {
            captureMove(move);
        }

        // castle 2 is the queenside castle, which moves the rook from the a corner to the d file;
        // castle 1 is kingside, from the h corner to the f file. The rook goes through quietMove,
        // so it changes the board and hash but not the counters or history.
        if(move.castle == 2) {
            if (move.from == 4) {
                a1 = true;
                quietMove(new BitMove(0, 3, 4, 0, 0));
            }
            if (move.from == 60) {
                a8 = true;
                quietMove(new BitMove(56, 59, 4, 1, 0));
            }
        }

        if(move.castle == 1) {
            if (move.from == 4) {
                h1 = true;
                quietMove(new BitMove(7, 5, 4, 0, 0));
            }
            if (move.from == 60) {
                h8 = true;
                quietMove(new BitMove(63, 61, 4, 1, 0));
            }
        }
        // Swaps the hash key for the old movesLeft for the key for the new one, keeping the
        // moves-left count part of the hash.
        hash ^= zh.getMovesValue(movesLeft);
        movesLeft--;
        hash ^= zh.getMovesValue(movesLeft);
        check = move.check;
        if(move.color == 1){
            check = -move.check;
        }
        gameHistory.add(move);
    }

    /**
     * Reverses makeMove for the same BitMove object, and only when it was the last move made,
     * since the history entry removed is the last one.
     */
    public void unmakeMove(BitMove move){
        if(move.from == 0 && move.moveReversed){
            a1 = false;
        }
        if(move.from == 7 && move.moveReversed){
            h1 = false;
        }
        if(move.from == 56 && move.moveReversed){
            a8 = false;
        }
        if(move.from == 63 && move.moveReversed){
            h8 = false;
        }
        if(move.from == 4 && move.moveReversed){
            e1 = false;
        }
        if(move.from == 60 && move.moveReversed){
            e8 = false;
        }

        // quietMove and captureMove only XOR, so calling them again with the same move restores
        // the board, including promotions: the promoted piece is removed and the pawn returns to
        // its from square.
        if(move.captured == 0){
            quietMove(move);
        } else {
            captureMove(move);
        }

        // The rook is moved back with a reversed BitMove, and the corner flag is cleared
        // unconditionally because makeMove set it for every castle.
        if(move.castle == 2) {
            if (move.from == 4) {
                a1 = false;
                quietMove(new BitMove(3, 0, 4, 0, 0));
            }
            if (move.from == 60) {
                a8 = false;
                quietMove(new BitMove(59, 56, 4, 1, 0));
            }
        }

        if(move.castle == 1) {
            if (move.from == 4) {
                h1 = false;
                quietMove(new BitMove(5, 7, 4, 0, 0));
            }
            if (move.from == 60) {
                h8 = false;
                quietMove(new BitMove(61, 63, 4, 1, 0));
            }
        }

        hash ^= zh.getMovesValue(movesLeft);
        movesLeft++;
        hash ^= zh.getMovesValue(movesLeft);
        check = 0;

        gameHistory.remove(gameHistory.size()-1);
    }

    /**
     * fromToBB has exactly two bits, so the same XOR clears the origin and fills the destination
     * in the piece, colour, full and empty sets at once.
     */
    private void quietMove(BitMove move){
        long fromBB = 1L << move.from;
        long toBB = 1L << move.to;
        long fromToBB = fromBB ^ toBB;
        pieces[move.color][move.piece] ^= fromToBB;
        color[move.color] ^= fromToBB;
        full ^= fromToBB;
        empty ^= fromToBB;
        hash ^= zh.getValue(move.from, move.piece, move.color);
        hash ^= zh.getValue(move.to, move.piece, move.color);
        // A promotion swaps the moved pawn at the destination for the promote type, in both the
        // piece sets and the hash.
        if(move.promote != 0){
            pieces[move.color][move.piece] ^= toBB;
            pieces[move.color][move.promote] ^= toBB;
            hash ^= zh.getValue(move.to, move.piece, move.color);
            hash ^= zh.getValue(move.to, move.promote, move.color);
        }
    }

    /**
     * The destination stays occupied, so full and empty toggle only the origin, while the victim's
     * bit is removed from its own piece and colour sets and its hash key is XORed out.
     */
    private void captureMove(BitMove move){
        int colorB = (move.color + 1) % 2;
        long fromBB = 1L << move.from;
        long toBB = 1L << move.to;
        long fromToBB = fromBB ^ toBB;
        pieces[move.color][move.piece] ^= fromToBB;
        color[move.color] ^= fromToBB;
        pieces[colorB][move.captured] ^= toBB;
        color[colorB] ^= toBB;
        full ^= fromBB;
        empty ^= fromBB;
        hash ^= zh.getValue(move.from, move.piece, move.color);
        hash ^= zh.getValue(move.to, move.piece, move.color);
        hash ^= zh.getValue(move.to, move.captured, colorB);
        if(move.promote != 0){
            pieces[move.color][move.piece] ^= toBB;
            pieces[move.color][move.promote] ^= toBB;
            hash ^= zh.getValue(move.to, move.piece, move.color);
            hash ^= zh.getValue(move.to, move.promote, move.color);
        }
    }

    //Get material value for a certain color
    public int material(int color){
        // Sums count times value per type; the start position gives 8 + 2*3 + 2*3 + 2*5 + 9 = 39
        // for each colour.
        int count = 0;
        for(int i = 1; i < pieces[color].length; i++){
            count += popCount(pieces[color][i]) * values[i];
        }
        return count;
    }

    //Count how many 1 are in a long
    public int popCount(long x){
        int count = 0;
        // Each pass clears the lowest set bit, so the loop runs once per set bit; for example 12
        // (binary 1100) gives 2.
        while (x != 0) {
            count++;
            x &= x - 1;
        }
        return count;
    }

    //Same function with SWAR algorithm
    private int popCountSWAR(long x) {
        x = x - ((x >>> 1) & k1); //put count of each 2 bits into those 2bits
        x = (x & k2) + ((x >>> 2) & k2); //put count of each 4 bits into those 4 bits
        x = (x + (x >>> 4)) & k4 ; //put count of each 8 bits into those 8 bits
        return (int)((kf * x) >>> 56);  //returns 8 most significant bits of x  + (x<<8) + (x<<16) + (x<<24) + ...
    }

    //Is the king on its back rank directly behind its own bishop?
    public boolean bishopDefence(int side){
        // True only when some king of that side is on its back rank on the square one rank behind
        // one of its bishops, toward its own side.
        boolean z = true;
        if(side == 0){
            if((pieces[side][6] & 0xffL & soutOne(pieces[side][3])) == 0){
                z = false;
            }
        } else {
            if((pieces[side][6] & 0xff00000000000000L & nortOne(pieces[side][3])) == 0){
                z = false;
            }
        }
        return z;
    }

    //What fields does a bishop reach?
    public long bishopReaches(int side){
        long bishop = pieces[side][3];
        long prev = 0;
        while(!(prev == bishop)){
            prev = bishop;
            bishop = bishop | bishopAttacksEmpty(bishop);
        }
        return bishop;
    }

    /**
     * Each fill includes the source squares and runs to the board edge, ignoring pieces.
     */
    public long bishopAttacksEmpty(long source) {
        return noEaFill(source) | noWeFill(source) | soWeFill(source) | soEaFill(source);
    }

    //What fields can a king reach?
    public long kingReaches(int side, long covered){
        long king = pieces[side][6];
        long prev = 0;
        while(!(prev == king)){
            prev = king;
            king = king | (kingAttacks(king) & ~(covered) & ~(color[side]));
        }
        return king;
    }

    //Where can a king land in x moves?
    public long kingLands(int side, long covered, int movesLeft){
        long king = pieces[side][6];
        for(int i = 0; i < movesLeft; i++){
            king = kingAttacks(king) & (0xffffffffffffffffL ^ covered) & (~color[side] |  pieces[side][6]);
        }
        return king;
    }

    /**
     * Checks the masks from center outward and returns 3, 2, 1 or 0 for the innermost ring that
     * path touches.
     */
    public int kingToBorder(int side, long path){
        int distance = 3;
        long second = 35538699412471296L;
        long third = 66125924401152L;
        long center = 103481868288L;
        if((path & center) == 0){
            if((path & third) == 0){
                if((path & second) == 0){
                    return distance - 3;
                } else {
                    return distance - 2;
                }
            } else {
                return distance - 1;
            }
        }
        return distance;
    }

    //Horizontal distance
    public int kingToHBorder(int side, long path){
        int distance = 3; //half of the largest
        long second = 4774451407313060418L;
        long third = 2604246222170760228L;
        long center = 1736164148113840152L;
        if((path & center) == 0){
            if((path & third) == 0){
                if((path & second) == 0){
                    return distance - 3;
                } else {
                    return distance - 2;
                }
            } else {
                return distance - 1;
            }
        }
        return distance;
    }


    //Vertical distance
    public int kingToVBorder(int side, long path){
        int distance = 3;
        long second = 71776119061282560L;
        long third = 280375481794560L;
        long center = 1099494850560L;
        if((path & center) == 0){
            if((path & third) == 0){
                if((path & second) == 0){
                    return distance - 3;
                } else {
                    return distance - 2;
                }
            } else {
                return distance - 1;
            }
        }
        return distance;
    }

    /**
     * Returns 3, 2 or 1 for the first of center, third and second that the set touches, and 0 in
     * every other case, including an empty set.
     */
    public int kingAtBorder(long piece){
        long outer = 0xff818181818181ffL;
        long second = 35538699412471296L;
        long third = 66125924401152L;
        long center = 103481868288L;
        if((piece & center) != 0){
            return 3;
        } else if ((piece & third) != 0){
            return 2;
        } else if ((piece & second) != 0){
            return 1;
        } else if ((piece & outer) != 0) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * bb ^ (bb-1) sets every bit up to and including the lowest set bit; multiplying by the De
     * Bruijn constant makes the top six bits unique for each bit position, and index64 maps them
     * back to the square.
     */
    public int bitScanForward(long bb) {
        // bb != 0
        final long debruijn64 = 285870213051386505L;
        return index64[(int)(((bb ^ (bb-1)) * debruijn64) >>> 58)];
    }

    /**
     * Prints rank 8 first; each row is built from its highest bit down and then reversed, so file
     * a is on the left.
     */
    public void display(long l){
        long mask = 0x8000000000000000L;
        for(int i = 0; i < 8; i++){
            String line = "";
            for(int j = 0; j < 8; j++){
                String s = (mask & l) + "";
                if(!s.equals("0")){
                    s = "1";
                }
                line += s+ " ";
                mask >>>= 1;
            }
            System.out.println(new StringBuilder(line).reverse().toString());
        }
        System.out.println();
    }

    //Pawn front and rear fills
    private long wFrontFill(long wpawns){
        return nortFill(wpawns);
    }

    private long wRearFill(long wpawns){
        return soutFill(wpawns);
    }

    private long bFrontFill(long bpawns){
        return soutFill(bpawns);
    }

    private long bRearFill(long bpawns){
        return nortFill(bpawns);
    }

    /**
     * A span is the fill shifted one square forward or back, so it leaves out the pawns' own
     * squares.
     */
    long wFrontSpans(long wpawns){
        return nortOne(nortFill(wpawns));
    }

    long bRearSpans(long bpawns){
        return nortOne(nortFill(bpawns));
    }

    long bFrontSpans(long bpawns){
        return soutOne(soutFill(bpawns));
    }

    long wRearSpans(long wpawns){
        return soutOne(soutFill(wpawns));
    }



    private long flipVertical(long x) {
        long k1 = 0x5555555555555555L;
        long k2 = 0x0000FFFF0000FFFFL;
        x = ((x >>>  8) & k1) | ((x & k1) <<  8);
        x = ((x >>> 16) & k2) | ((x & k2) << 16);
        x = (x >>> 32) | (x << 32);
        return x;
    }

    private long mirrorHorizontal(long x) {
        final long k1 = 0x5555555555555555L;
        final long k2 = 0x3333333333333333L;
        final long k4 = 0x0f0f0f0f0f0f0f0fL;
        x = ((x >>  1) & k1) +  2 * (x & k1);
        x = ((x >>  2) & k2) +  4 * (x & k2);
        x = ((x >>  4) & k4) + 16 * (x & k4);
        return x;
    }

    private long flipDiagA1H8(long x) {
        final long k1 = 0x5500550055005500L;
        final long k2 = 0x3333000033330000L;
        final long k4 = 0x0f0f0f0f00000000L;
        long t;
        t  = k4 & (x ^ (x << 28));
        x ^=       t ^ (t >>> 28) ;
        t  = k2 & (x ^ (x << 14));
        x ^=       t ^ (t >>> 14) ;
        t  = k1 & (x ^ (x <<  7));
        x ^=       t ^ (t >>>  7) ;
        return x;
    }

    private long flipDiagA8H1(long x) {
        final long k1 = 0xaa00aa00aa00aa00L;
        final long k2 = 0xcccc0000cccc0000L;
        final long k4 = 0xf0f0f0f00f0f0f0fL;
        long t;
        t  =       x ^ (x << 36) ;
        x ^= k4 & (t ^ (x >>> 36));
        t  = k2 & (x ^ (x << 18));
        x ^=       t ^ (t >>> 18) ;
        t  = k1 & (x ^ (x <<  9));
        x ^=       t ^ (t >>>  9);
        return x;
    }

    //Some bitsets
    private long upperBits(long square){
        return -2 << square;
    }

    private long lowerBits(long square) {
        return ((1 << square) - 1);
    }

    /**
     * Two's complement keeps only the lowest set bit, for example 12 gives 4; 0 gives 0.
     */
    private long lsb(long X){
        return ((-X) & X);
    }

    /**
     * Clears the lowest set bit: 12 gives 8.
     */
    private long resetLSB(long x){
        return ((x - 1) & x);
    }

    /**
     * Gives every bit above the lowest set bit: for 12 that is bits 3 and up.
     */
    private long aboveLSB(long X){
        return (-X ^ X);
    }

    /**
     * Gives the lowest set bit and everything below it: for 12 that is 7.
     */
    private long belowLSB_including(long X){
        return ((X - 1) ^ X);
    }

    /**
     * Gives the bits strictly below the lowest set bit: for 12 that is 3; 0 gives all 64 bits set.
     */
    private long belowLSB(long X){
        return (~X & (X - 1));
    }

    private long swapNBits(long b, int i, int j, int n) {
        long m = (1 << n) - 1;
        long x = ((b >>> i) ^ (b >>> j)) & m;
        return b ^ (x << i) ^ (x << j);
    }

    /**
     * Shifting by 1, 9 or 7 moves a square by a file, and the file mask drops bits that would wrap
     * to the opposite edge on another rank; north and south shifts by 8 need no mask because bits
     * leave the word.
     */
    public long eastOne (long l) {
        return (l << 1) & notAFile;
    }

    public long noEaOne (long l) {
        return (l << 9) & notAFile;
    }

    public long soEaOne (long l) {
        return (l >>> 7) & notAFile;
    }

    public long westOne (long l) {
        return (l >>> 1) & notHFile;
    }

    public long soWeOne (long l) {
        return (l >>> 9) & notHFile;
    }

    public long noWeOne (long l) {
        return (l << 7) & notHFile;
    }

    public long nortOne (long l) {return l << 8;
    }

    public long soutOne (long l) {
        return l >>> 8;
    }

    /**
     * A positive s shifts left by s, a negative one shifts right by -s without sign fill; s 0
     * returns l.
     */
    public long genShift(long l, int s){
        long gen;
        if(s > 0){
            gen = l << s;
        } else {
            gen = l >>> -s;
        }
        return gen;
    }

    /**
     * For each direction, keeps squares the flood from gen reaches through pro but not through
     * no_king, and that lie in no_king with the square one step back also in no_king.
     */
    public long rookPinned(long gen, long no_king, long pro){
        long north = nortOccl(gen, pro) & ~nortOccl(gen, no_king) & (nortOne(no_king) & no_king);
        long south = soutOccl(gen, pro) & ~soutOccl(gen, no_king) & (soutOne(no_king) & no_king);
        long east = eastOccl(gen, pro) & ~eastOccl(gen, no_king) & (eastOne(no_king) & no_king);
        long west = westOccl(gen, pro) & ~westOccl(gen, no_king) & (westOne(no_king) & no_king);
        return north | south | east | west;
    }

    /**
     * The diagonal counterpart of rookPinned, built the same way.
     */
    public long bishopPinned(long gen, long no_king, long pro){
        long noEa = noEaOccl(gen, pro) & ~noEaOccl(gen, no_king) & (noEaOne(no_king) & no_king);
        long soEa = soEaOccl(gen, pro) & ~soEaOccl(gen, no_king) & (soEaOne(no_king) & no_king);
        long noWe = noWeOccl(gen, pro) & ~noWeOccl(gen, no_king) & (noWeOne(no_king) & no_king);
        long soWe = soWeOccl(gen, pro) & ~soWeOccl(gen, no_king) & (soWeOne(no_king) & no_king);
        return noEa | soEa | noWe | soWe;
    }



    /**
     * Doubling shifts of 8, 16 and 32 copy each bit to every square below it in three steps; for
     * example bit 56 fills bits 0, 8, up to 56.
     */
    public long soutFill(long gen) {
        gen |= (gen >>> 8);
        gen |= (gen >>> 16);
        gen |= (gen >>> 32);
        return gen;
    }

    public long nortFill(long gen) {
        gen |= (gen << 8);
        gen |= (gen << 16);
        gen |= (gen << 32);
        return gen;
    }

    /**
     * pr0 blocks the a file, pr1 the a and b files and pr2 the a to d files, so each doubling
     * shift cannot carry a bit past the h file into the next rank.
     */
    public long eastFill(long gen) {
        long pr0, pr1, pr2;
        pr0 = 0xfefefefefefefefeL;
        pr1 = pr0 & (pr0 << 1);
        pr2 = pr1 & (pr1 << 2);

        gen |= ((gen << 1) & pr0);
        gen |= ((gen << 2) & pr1);
        gen |= ((gen << 4) & pr2);
        return gen;
    }

    /**
     * The masks are built by the same doubling as the shifts, so a jump of 2 or 4 squares is
     * allowed only where no intermediate step wrapped.
     */
    public long noEaFill(long gen) {
        long pr0 = 0xfefefefefefefefeL;
        long pr1 = pr0 & (pr0 << 9);
        long pr2 = pr1 & (pr1 << 18);

        gen |= ((gen << 9) & pr0);
        gen |= ((gen << 18) & pr1);
        gen |= ((gen << 36) & pr2);
        return gen;
    }

    public long soEaFill(long gen) {
        long pr0, pr1, pr2;
        pr0 = 0xfefefefefefefefeL;
        pr1 = pr0 & (pr0  >>> 7);
        pr2 = pr1 & (pr1  >>> 14);
        gen |= ((gen >>>  7) & pr0) ;
        gen |= ((gen >>> 14) & pr1)  ;
        gen |= ((gen >>> 28) & pr2)  ;
        return gen;
    }

    public long westFill(long gen) {
        long pr0 = 0x7f7f7f7f7f7f7f7fL;
        long pr1 = pr0 & (pr0  >>> 1);
        long pr2 = pr1 & (pr1  >>> 2);
        gen |= ((gen >>> 1) & pr0) ;
        gen |= ((gen >>> 2) & pr1)  ;
        gen |= ((gen >>> 4) & pr2)  ;
        return gen;
    }

    public long soWeFill(long gen) {
        long pr0 = 0x7f7f7f7f7f7f7f7fL;
        long pr1 = pr0 & (pr0  >>> 9);
        long pr2 = pr1 & (pr1  >>> 18);
        gen |= ((gen >>>  9) & pr0) ;
        gen |= ((gen >>> 18) & pr1)  ;
        gen |= ((gen >>> 36) & pr2)  ;
        return gen;
    }

    public long noWeFill(long gen) {
        long pr0, pr1, pr2;
        pr0 = 0x7f7f7f7f7f7f7f7fL;
        pr1 = pr0 & (pr0 << 7);
        pr2 = pr1 & (pr1 << 14);
        gen |= ((gen << 7) & pr0);
        gen |= ((gen << 14) & pr1);
        gen |= ((gen << 28) & pr2);
        return gen;
    }


    //Occluded fills spread from gen only through the squares in pro
    private long soutOccl(long gen, long pro) {
        gen |= (gen >>> 8) & pro;
        pro &=  (pro >>> 8);
        gen |= (gen >>> 16) & pro;
        pro &=  (pro >>> 16);
        gen |= (gen >>> 32) & pro;
        return gen;
    }

    private long nortOccl(long gen, long pro) {
        gen |= (gen <<  8) & pro;
        pro &=  (pro << 8);
        gen |= (gen << 16) & pro;
        pro &=  (pro << 16);
        gen |= (gen << 32) & pro;
        return gen;
    }

    private long eastOccl(long gen, long pro) {
        // Masking pro with the edge file first stops the fill from wrapping onto the next rank.
        pro &= 0xfefefefefefefefeL;
        gen |=  (gen<<1) & pro;
        pro &=  (pro<<1);
        gen |=  (gen<<2) & pro;
        pro &=  (pro<<2);
        gen |=  (gen<<4) & pro;
        return gen;
    }

    private long noEaOccl(long gen, long pro) {
        pro &= 0xfefefefefefefefeL;
        gen |=  (gen << 9) & pro;
        pro &=  (pro << 9);
        gen |=  (gen << 18) & pro;
        pro &=  (pro << 18);
        gen |=  (gen << 36) & pro;
        return gen;
    }

    private long soEaOccl(long gen, long pro) {
        pro &= 0xfefefefefefefefeL;
        gen |=  (gen >>> 7) & pro;
        pro &=  (pro >>> 7);
        gen |=  (gen >>> 14) & pro;
        pro &=  (pro >>> 14);
        gen |=  (gen >>> 28) & pro;
        return gen;
    }

    private long westOccl(long gen, long pro) {
        pro &= 0x7f7f7f7f7f7f7f7fL;
        gen |=  (gen>>>1) & pro;
        pro &=  (pro>>>1);
        gen |=  (gen>>>2) & pro;
        pro &=  (pro>>>2);
        gen |=  (gen>>>4) & pro;
        return gen;
    }

    private long soWeOccl(long gen, long pro) {
        pro &= 0x7f7f7f7f7f7f7f7fL;
        gen |=  (gen >>> 9) & pro;
        pro &=  (pro >>> 9);
        gen |=  (gen >>> 18) & pro;
        pro &=  (pro >>> 18);
        gen |=  (gen >>> 36) & pro;
        return gen;
    }

    private long noWeOccl(long gen, long pro) {
        pro &= 0x7f7f7f7f7f7f7f7fL;
        gen |=  (gen << 7) & pro;
        pro &=  (pro << 7);
        gen |=  (gen << 14) & pro;
        pro &=  (pro << 14);
        gen |=  (gen << 28) & pro;
        return gen;
    }

    /**
     * The fill through empty squares stops before the first blocker, and one more step adds that
     * blocker; for example a rook on a1 with a piece on a4 attacks a2, a3 and a4. Own pieces are
     * included, so callers mask them out.
     */
    private long soutAttacks(long rooks, long empty) {
        return soutOne (soutOccl (rooks, empty)); }

    private long nortAttacks(long rooks, long empty) {
        return nortOne (nortOccl (rooks, empty)); }

    private long eastAttacks(long rooks, long empty) {
        return eastOne (eastOccl (rooks, empty)); }

    private long noEaAttacks(long bishops, long empty) {
        return noEaOne (noEaOccl (bishops, empty)); }

    private long soEaAttacks(long bishops, long empty) {
        return soEaOne (soEaOccl (bishops, empty)); }

    private long westAttacks(long rooks, long empty) {
        return westOne (westOccl (rooks, empty)); }

    private long soWeAttacks(long bishops, long empty) {
        return soWeOne (soWeOccl (bishops, empty)); }

    private long noWeAttacks(long bishops, long empty) {
        return noWeOne (noWeOccl (bishops, empty)); }

    /**
     * Uses the current empty field, so the result depends on the occupancy at the time of the
     * call.
     */
    public long rookAttacks(long rooks) {
        return  soutAttacks(rooks, empty) | eastAttacks(rooks, empty)
                | nortAttacks(rooks, empty) | westAttacks(rooks, empty);
    }

    public long bishopAttacks(long bishops) {
        return  soEaAttacks(bishops, empty) | soWeAttacks(bishops, empty)
                | noWeAttacks(bishops, empty) | noEaAttacks(bishops, empty);
    }

    public long queenAttacks(long queen) {
        return rookAttacks(queen) | bishopAttacks(queen);
    }

    /**
     * Returns pushes at index 0 and captures at index 1; single pushes are not checked against
     * empty here, so getMoves masks them with empty.
     */
    long[] pawnAttacks(long pawn, int color){
        long move, attack;
        long[] ls;
        if(color == 0){
            move =  nortOne(pawn);
            // A double push lands on the rank-4 band, bits 24 to 31, and needs the square in
            // between empty; the landing square is checked by the caller's empty mask.
            move |= pawn << 16 & 0xFF000000L & nortOne(empty); // add Double push for P if on rank2
            attack = noEaOne(pawn) | noWeOne(pawn);
            ls = new long[] {move, attack};
        } else {
            move =  soutOne(pawn);
            move |= pawn >>> 16 & 0xFF00000000L & soutOne(empty); // add Double push for P if on rank7
            attack = soEaOne(pawn) | soWeOne(pawn);
            ls = new long[] {move, attack};
        }
        return ls;
    }

    /**
     * Shifts one or two files with masks that stop wrapping, then two or one ranks, giving all
     * eight knight jumps; the local h1 here is not the castling flag.
     */
    long knightAttacks(long bb){
        long l1 = (bb >>> 1) & 0x7f7f7f7f7f7f7f7fL;
        long l2 = (bb >>> 2) & 0x3f3f3f3f3f3f3f3fL;
        long r1 = (bb << 1) & 0xfefefefefefefefeL;
        long r2 = (bb << 2) & 0xfcfcfcfcfcfcfcfcL;
        long h1 = l1 | r1;
        long h2 = l2 | r2;
        return (h1 << 16) | (h1 >>> 16) | (h2 << 8) | (h2 >>> 8);
    }

    /**
     * Replaces the set with its knight jumps each round, so round d holds the squares exactly d
     * jumps away; it returns the first d that meets b2, and b2 must hold a square or the loop
     * never ends.
     */
    int calcKnightDistance(long b1, long b2){
        int d = 0;
        while((b1 & b2) == 0){
            b1 = knightAttacks(b1);
            d++;
        }
        return d;
    }

    /**
     * a and b are square numbers 0 to 63; for example 0 and 17 give 1.
     */
    int knightDistance(int a, int b){
        return calcKnightDistance(1L << a, 1L << b);
    }

    /**
     * East and west neighbours are found first and added to the set, so the north and south shifts
     * also cover the diagonals, giving all eight neighbours.
     */
    public long kingAttacks(long kingSet) {
        long attacks = eastOne(kingSet) | westOne(kingSet);
        kingSet    |= attacks;
        attacks |= nortOne(kingSet) | soutOne(kingSet);
        return attacks;
    }

    /**
     * Looks from the target outward with each piece's own pattern and checks whether a piece of
     * color sits there; the pawn test uses the other colour's capture pattern because pawns attack
     * forward. With several squares in piece it is true if any one is attacked.
     */
    public boolean isCovered(long piece, int color){
        boolean z = false;

        z = z | (kingAttacks(piece) & pieces[color][6])!=0;
        z = z | (knightAttacks(piece) & pieces[color][2])!=0;
        z = z | (pawnAttacks(piece, (color + 1) % 2)[1] & pieces[color][1])!=0;
        long rookAttacks = rookAttacks(piece);
        long bishopAttacks = bishopAttacks(piece);
        z = z | (pieces[color][4] & rookAttacks )!=0;
        z = z | (pieces[color][3] & bishopAttacks)!=0;
        z = z | ((rookAttacks | bishopAttacks) & pieces[color][5])!=0;
        return z;
    }

    /**
     * Counts attackers the same way isCovered finds them; a queen on a rook line and on a bishop
     * line is still counted once.
     */
    public int coveredNum(long piece, int color){
        int number = 0;

        number += popCount(kingAttacks(piece) & pieces[color][6]);
        number += popCount(knightAttacks(piece) & pieces[color][2]);
        number += popCount(pawnAttacks(piece, (color + 1) % 2)[1] & pieces[color][1]);
        long rookAttacks = rookAttacks(piece);
        long bishopAttacks = bishopAttacks(piece);
        number += popCount(pieces[color][4] & rookAttacks );
        number += popCount(pieces[color][3] & bishopAttacks);
        number += popCount((rookAttacks | bishopAttacks) & pieces[color][5]);
        return number;
    }

    //Get list of all moves
    public ArrayList<BitMove> getMoves(int color){
        ArrayList<BitMove> moves = new ArrayList<BitMove>();
        long x = pieces[color][6];
        while(x != 0){
            int idx = bitScanForward(x);
            // << binds tighter than &, so this is the single bit at idx.
            long attacks = kingAttacks(1L << idx & x);
            getIntersectMoves(idx, 6, color, attacks, empty, 0, false, moves);
            getCaptureMoves(idx, 6, color, attacks, false, moves);
            getCastles(idx, moves);
            x &= x-1;
        }
        x = pieces[color][2];
        while(x != 0){
            int idx = bitScanForward(x);
            long attacks = knightAttacks(1L << idx & x);
            getIntersectMoves(idx, 2, color, attacks, empty, 0, false, moves);
            getCaptureMoves(idx, 2, color, attacks, false, moves);
            x &= x-1;
        }
        x = pieces[color][4];
        while(x != 0){
            int idx = bitScanForward(x);
            long attacks = rookAttacks(1L << idx & x);
            getIntersectMoves(idx, 4, color, attacks, empty, 0, false, moves);
            getCaptureMoves(idx, 4, color, attacks, false, moves);
            x &= x-1;
        }
        x = pieces[color][3];
        while(x != 0){
            int idx = bitScanForward(x);
            long attacks = bishopAttacks(1L << idx & x);
            getIntersectMoves(idx, 3, color, attacks, empty, 0, false, moves);
            getCaptureMoves(idx, 3, color, attacks, false, moves);
            x &= x-1;
        }
        x = pieces[color][5];
        while(x != 0){
            int idx = bitScanForward(x);
            long attacks = queenAttacks(1L << idx & x);
            getIntersectMoves(idx, 5, color, attacks, empty, 0, false, moves);
            getCaptureMoves(idx, 5, color, attacks, false, moves);
            x &= x-1;
        }
        x = pieces[color][1];

        while(x != 0){
            int idx = bitScanForward(x);
            long[] attacks = pawnAttacks(1L << idx & x, color);
            boolean promotion = false;
            // A pawn one step from the last rank gets four moves per target square, one for each
            // promote type from knight to queen.
            if(color == 0 && idx >= 48 && idx<=55){
                promotion = true;
            }
            if(color ==  1 && idx >= 8 && idx<=15){
                promotion = true;
            }
            getIntersectMoves(idx, 1, color, attacks[0], empty, 0, promotion, moves);
            getCaptureMoves(idx, 1, color, attacks[1], promotion, moves);
            x &= x-1;
        }

        //Make sure that our king is not covered in all moves
        int colorB = (color + 1) % 2;
        // The own king may never be left attacked; checking the enemy king is kept only when it is
        // the last move of the turn, and then marked 1, or 2 when the opponent has no moves left.
        // After removing a move, i is stepped back so the next move is not skipped.
        for(int i = 0; i < moves.size() && i >= 0; i++){

            BitMove m = moves.get(i);
            makeMove(m);
            if (isCovered(pieces[color][6], colorB)){
                moves.remove(m);
                i--;
            } else if (isCovered(pieces[colorB][6], color)) {
                if(movesLeft != 0){
                    moves.remove(m);
                    i--;
                } else {
                    m.check = 1;
                    if(getMoves(colorB).size() == 0){
                        m.check = 2;
                    }
                }
            }
            unmakeMove(m);
        }

        return moves;
    }

    /**
     * The BitMove arguments are from, to, piece, color and captured, with promote and castle in
     * the longer form; promote values 2 to 5 match the piece type indices.
     */
    public void getIntersectMoves(int from, int piece, int color, long attacks, long mask, int captured, boolean promotion, ArrayList<BitMove> list){
        attacks &= mask;
        while(attacks != 0){
            int idx = bitScanForward(attacks);
            if(!promotion) {
                list.add(new BitMove(from, idx, piece, color, captured));
            } else {
                for(int i = 2; i<=5; i++){
                    list.add(new BitMove(from, idx, piece, color, captured, i, 0));
                }
            }
            attacks &= attacks-1;
        }
    }

    /**
     * Runs once per enemy type 1 to 5 with an attacked piece so each move records its victim type;
     * type 6 is not in the loop, so a king is never listed as captured.
     */
    public void getCaptureMoves(int from, int piece, int color, long attacks, boolean promotion, ArrayList<BitMove> list){
        int colorB = (color + 1) % 2;
        for(int i = 1; i < 6; i++){
            if((pieces[colorB][i] & attacks) != 0){
                getIntersectMoves(from, piece, color, attacks, pieces[colorB][i], i, promotion, list);
            }
        }
    }

    /**
     * Needs the king and rook flags unset, the rook still on its corner, the squares between them
     * empty and the king's start, crossing and landing squares not attacked by the opponent;
     * castle 1 is kingside, castle 2 queenside.
     */
    public void getCastles(int idx, ArrayList<BitMove> list){
        if(idx == 4){
            if(!e1 && !h1 && ((0x80L & pieces[0][4]) != 0L) && (full & 0x60L) == 0L && !isCovered(0x70L, 1)){
                list.add(new BitMove(4, 6, 6, 0, 0, 0, 1));
            }
            if(!e1 && !a1 && ((0x01L & pieces[0][4]) != 0L) && (full & 0x0eL) == 0L && !isCovered(0x1cL, 1)){
                list.add(new BitMove(4, 2, 6, 0, 0, 0, 2));
            }
        }
        if(idx == 60){
            if(!e8 && !h8 && ((0x8000000000000000L & pieces[1][4]) != 0L) && (full & 0x6000000000000000L) == 0L && !isCovered(0x7000000000000000L, 0)){
                list.add(new BitMove(60, 62, 6, 1, 0, 0, 1));
            }
            if(!e8 && !a8 && ((0x0100000000000000L & pieces[1][4]) != 0L) && (full & 0x0e00000000000000L) == 0L && !isCovered(0x1c00000000000000L, 0)){
                list.add(new BitMove(60, 58, 6, 1, 0, 0, 2));
            }
        }
    }

    //Fewest steps (at most 15) any piece of color needs to reach x
    public int getSquareDistance(int color, long x){
        // An empty target counts as distance 0.
        if(x == 0){return 0;}
        int distance = 15;

        long target = pieces[color][5];
        long from = queenAttacks(x);
        int steps = 0;
        while((from & target) == 0){
            if(steps >= distance){
                break;
            }
            from = queenAttacks(from);
            steps++;
        }
        distance = Math.min(distance, steps);

        target = pieces[color][4];
        from = rookAttacks(x);
        steps = 0;
        while((from & target) == 0){
            if(steps >= distance){
                break;
            }
            from = rookAttacks(from);
            steps++;
        }
        distance = Math.min(distance, steps);

        target = pieces[color][3];
        from = bishopAttacks(x);
        steps = 0;
        while((from & target) == 0){
            if(steps >= distance){
                break;
            }
            from = bishopAttacks(from);
            steps++;
        }
        distance = Math.min(distance, steps);

        target = pieces[color][6];
        from = kingAttacks(x);
        steps = 0;
        while((from & target) == 0){
            if(steps >= distance){
                break;
            }
            from = kingAttacks(from);
            steps++;
        }
        distance = Math.min(distance, steps);

        target = pieces[color][2];
        from = knightAttacks(x);
        steps = 0;
        while((from & target) == 0){
            if(steps >= distance){
                break;
            }
            from = knightAttacks(from);
            steps++;
        }
        distance = Math.min(distance, steps);

        target = pieces[color][1];
        // Pawns are searched with the opposite colour's pushes and captures from x, which trace
        // back toward pawns of color.
        long[] pfrom = pawnAttacks(x, (color + 1) % 2);
        from = pfrom[0] | pfrom[1];
        steps = 0;
        while((from & target) == 0){
            if(steps >= distance){
                break;
            }
            pfrom = pawnAttacks(from, (color + 1) % 2);
            from = pfrom[0] | pfrom[1];
            steps++;
        }
        distance = Math.min(distance, steps);
        return distance;
    }

    //Sum of the steps each non-pawn piece of color needs to reach target
    public int getGhostDistance(int color, long target) {
        int distance = 0;
        long x = pieces[color][6];
        while(x != 0) {
            int idx = bitScanForward(x);
            long from = kingAttacks(1L << idx);
            int steps = 0;
            while((from & target) == 0){
                from = kingAttacks(from);
                steps++;
            }
            distance += steps;
            x &= x-1;
        }
        x = pieces[color][2];
        while(x != 0){
            int idx = bitScanForward(x);
            long from = knightAttacks(  1L << idx);
            int steps = 0;
            while((from & target) == 0){
                from = knightAttacks(from);
                steps++;
            }
            distance += steps;
            x &= x-1;
        }
        x = pieces[color][4];
        while(x != 0){
            int idx = bitScanForward(x);
            long from = rookAttacks(1L << idx);
            int steps = 0;
            while((from & target) == 0){
                from = rookAttacks(from);
                steps++;
            }
            distance += steps;
            x &= x-1;
        }
        x = pieces[color][3];
        while(x != 0){
            int idx = bitScanForward(x);
            long from = bishopAttacks(1L << idx);
            int steps = 0;
            while((from & target) == 0){
                from = bishopAttacks(from);
                steps++;
            }
            distance += steps;
            x &= x-1;
        }
        x = pieces[color][5];
        while(x != 0){
            int idx = bitScanForward(x);
            long from = queenAttacks(1L << idx);
            int steps = 0;
            while((from & target) == 0){
                from = queenAttacks(from);
                steps++;
            }
            distance += steps;
            x &= x-1;
        }
        return distance;
    }

    /**
     * Every square attacked by color, with pawns adding only their capture squares.
     */
    public long allCovered(int color) {
        long covered = 0;
        // Marks the enemy king's square empty while the attacks are built so sliders see through
        // it; squares behind the king on a checking line then count as covered. The XOR at the end
        // restores empty.
        empty ^= pieces[(color+1)%2][6];
        long x = pieces[color][6];
        while(x != 0){
            int idx = bitScanForward(x);
            long from = kingAttacks(1L << idx);
            covered |= from;
            x &= x-1;
        }
        x = pieces[color][2];
        while(x != 0){
            int idx = bitScanForward(x);
            long from = knightAttacks(1L << idx);
            covered |= from;
            x &= x-1;
        }
        x = pieces[color][4];
        while(x != 0){
            int idx = bitScanForward(x);
            long from = rookAttacks( 1L << idx);
            covered |= from;
            x &= x-1;
        }
        x = pieces[color][3];
        while(x != 0){
            int idx = bitScanForward(x);
            long from = bishopAttacks(1L << idx);
            covered |= from;
            x &= x-1;
        }
        x = pieces[color][5];
        while(x != 0){
            int idx = bitScanForward(x);
            long from = queenAttacks(1L << idx);
            covered |= from;
            x &= x-1;
        }
        x = pieces[color][1];
        while(x != 0){
            int idx = bitScanForward(x);
            covered |= pawnAttacks(1L << idx& x, color)[1];
            x &= x-1;
        }
        empty ^= pieces[(color+1)%2][6];
        return covered;
    }

    @Override
    public int compareTo(Bitboard c) {
        return c.score - score == 0.0 ? 0 : (c.score - score > 0.0 ? 1: -1);
    }
}

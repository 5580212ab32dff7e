/*
 * Keeps two tables of win, loss and play counts for chess positions. One is keyed by the position
 * string itself and the other by the string GameHistory.hashPosition gives for it. Each table is
 * loaded from its own file in the app's external "History" folder when the Notebook is built.
 * recordGame adds a finished game's score to every position of that game in both tables, rewrites
 * both files whole, and writes the game itself to a timestamp-named file in a "Games" folder.
 * Lookups of positions never recorded return 0. Each table file holds one line per position in the
 * form "position, won, lost, played".
 */
package si.tortaza.vito.notes;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import si.tortaza.vito.gameflow.GameController;
import si.tortaza.vito.rules.Chessboard;

/**
 * Notebook class loads, updates and contains history of saved chess positions.
 */
public class Notebook {
    private GameController controller;
    private String name;
    private String bitName;
    private Context context;
    /**
     * Keyed by the position string exactly as GameHistory lists it; bitPositions below is keyed by
     * the hashed form of the same positions.
     */
    private HashMap<String , History> positions;
    private HashMap<String , History> bitPositions;

    private static String default_name = "Positions.txt";
    private static String default_bitName = "PositionsHashed.txt";


    // constructor is given a GameController and a Context needed to use Android's storage
    public Notebook(Context context, GameController controller) {
        this(default_name, default_bitName, context, controller);
    }

    // with optional filename
    public Notebook(String name, String bitName, Context context, GameController controller) {
        // The context must be assigned before the loadPositions calls below, because they use it
        // to find the storage folder.
        this.context = context;
        this.name = name;
        this.bitName = bitName;
        this.controller = controller;
        positions = new HashMap<>();
        bitPositions = new HashMap<>();
        loadPositions(positions, name);
        loadPositions(bitPositions, bitName);
    }


    // returns game correspondence of a position
    public int getGameNumber(String position) {
        // Returns 0 for an unknown position, which cannot be told apart from a position with no
        // counted games; hasPosition makes that distinction.
        if(positions.containsKey(position))
            return positions.get(position).returnGames();

        return 0;
    }

    // returns evaluation of a position
    public double getEvaluation(String position) {
        if(positions.containsKey(position))
            return positions.get(position).returnEvaluation();

        return 0;
    }

    // same for hashed positions
    public int getBitGameNumber(String position) {
        if(bitPositions.containsKey(position))
            return bitPositions.get(position).returnGames();

        return 0;
    }

    // same for hashed positions
    public double getBitEvaluation(String position) {
        if(bitPositions.containsKey(position))
            return bitPositions.get(position).returnEvaluation();

        return 0;
    }

    // true if a position was ever recorded
    public boolean hasPosition(String position) {
        return positions.containsKey(position);
    }

    public boolean hasBitPosition(String position) {
        return bitPositions.containsKey(position);
    }

    // update positions appeard in a game and then save them to storage
    public void recordGame(GameHistory gameHistory) {
        // Each position in the game updates both tables with the same score, so a position that
        // occurs twice in one game is counted twice.
        for(String position : gameHistory.getPositions())
            updatePosition(position, gameHistory.hashPosition(position), gameHistory.getScore());
        // save positions
        savePositions(positions, name);
        // Both files are overwritten with the full current contents of their tables, not just
        // appended to.
        savePositions(bitPositions, bitName);
        saveGame(gameHistory);
    }

    public File getStorageDir(Context context, String folderName, String fileName) {
        // new folder named folderName in program's external files storage
        File file = new File(context.getExternalFilesDir(null), folderName);

        // mkdirs also returns false when the folder already exists, so this message appears on
        // every call after the first and does not mean a failure.
        if (!file.mkdirs()) {
            Log.d("chesstest", "Directory not created");
        }

        // file inside
        return new File(file, fileName);
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a fully mounted medium counts as writable, so a read-only mount also returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private void saveGame(GameHistory gameHistory) {
        Calendar c = Calendar.getInstance();
        // The file name is the current time down to the second, so two games saved within the same
        // second go to the same file, and the second one truncates the first.
        SimpleDateFormat parserSDF = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = parserSDF.format(c.getTime());

        if(!isExternalStorageWritable()) {
            Log.d("chesstest", "Can't write");
            return;
        }

        File file = getStorageDir(context, "Games", date + ".txt");

        // if file doesnt exists, then create it
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);

            // The Date header uses a dotted year.month.day format instead of the file name's
            // compact timestamp.
            parserSDF = new SimpleDateFormat("yyyy.MM.dd");
            date = parserSDF.format(c.getTime());

            String white="Progressive Chess computer program v2.0";
            String black="Progressive Chess computer program v2.0";
            String gameScore = "1/2-1/2";

            // Both sides default to the program's name, and each side the controller reports as
            // human is relabelled "Player".
            if(controller.isPlayerWhite()) white = "Player";
            if(controller.isPlayerBlack()) black = "Player";

            // A score of 1 is a white win and -1 is a black win; any other value stays a draw.
            if(gameHistory.getScore() == 1) gameScore = "1-0";
            if(gameHistory.getScore() == -1) gameScore = "0-1";

            out.write("[Site \"www.ailab.si/progressive-chess\"]\n".getBytes());
            out.write(("[Date \"" + date + "\"]\n").getBytes());
            out.write(("[White \"" + white + "\"]\n").getBytes());
            out.write(("[Black \"" + black + "\"]\n").getBytes());
            out.write(("[Result \"" + gameScore + "\"]\n").getBytes());
            out.write("\n".getBytes());
            // Positions and moves are paired by index, with position i written just before move i.
            // Empty move strings are skipped together with their position, and the last position
            // is written separately after the loop.
            for(int i=0; i<gameHistory.getMoves().size(); i++) {
                if (gameHistory.getMoves().get(i).length() > 0) {
                    out.write((FENFormat(gameHistory.getPositions().get(i)) + "\n").getBytes());
                    out.write((gameHistory.getMoves().get(i) + "\n").getBytes());
                }
            }

            // getting final chessboard state
            out.write((FENFormat(gameHistory.getPositions().get(gameHistory.getPositions().size()-1)) + "\n").getBytes());

            // end and score of game
            out.write("\n".getBytes());
            out.write(gameScore.getBytes());
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                out.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Wraps a position in a FEN tag without quotes, e.g. "abc" becomes "[FEN abc]".
     */
    private String FENFormat(String FEN) {
        return "[FEN " + FEN + "]";
    }

    private void savePositions(HashMap<String, History> positions, String name) {
        if(!isExternalStorageWritable()) {
            Log.d("chesstest", "Can't write");
            return;
        }

        File file = getStorageDir(context, "History", name);

        // if file doesnt exists, then create it
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);

            for(String key: positions.keySet()) {
                History h = positions.get(key);
                // loadPositions reads these lines back by splitting on commas, so a key must
                // contain no comma to load back as one position.
                out.write((key + ", " + h.won + ", " + h.lost + ", " + h.played + "\n").getBytes());
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                out.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadPositions(HashMap<String, History> positions, String name) {
        FileInputStream in = null;

        try {
            if(!isExternalStorageWritable()) {
                Log.d("chesstest", "Can't write");
                return;
            }

            File file = getStorageDir(context, "History", name);

            // The whole file is read into one array of its length. If the file does not exist,
            // opening it throws, the exception is caught, and the table stays empty.
            int length = (int) file.length();

            byte[] bytes = new byte[length];

            in = new FileInputStream(file);
            in.read(bytes);

            String contents = new String(bytes);

            String[] lines = contents.split("\n");

            for(String line : lines) {
                String[] elements = line.split(",");

                // Lines with too few fields, such as blank lines, are skipped.
                if(elements.length < 3) continue;

                // The key is taken as written, before the first comma. Only the count fields have
                // the space after each comma stripped below.
                String position = elements[0];
                // store elements in HashMap and remove whitespaces
                int won = Integer.valueOf(elements[1].replaceAll("\\s+", ""));
                // The field order won, lost, played matches the order savePositions writes.
                int lost = Integer.valueOf(elements[2].replaceAll("\\s+", ""));
                int played = Integer.valueOf(elements[3].replaceAll("\\s+", ""));
                // If a key appears on several lines, the last line read wins.
                positions.put(position, new History(won, lost, played));
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                in.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * A position seen for the first time gets a History built from this game's score; a known one
     * has the score folded into its existing counts.
     */
    private void updatePosition(String position, String bitPosition, int score) {
        // if position was already evaluated - it's score must be updated
        if(positions.containsKey(position)) positions.get(position).update(score);
        // else it's added to HashMap
        else positions.put(position, new History(score));

        //same as above
        if(bitPositions.containsKey(bitPosition)) bitPositions.get(bitPosition).update(score);
        else bitPositions.put(bitPosition, new History(score));
    }

    /**
     * Empties only the in-memory tables. The files stay as they are until the next recordGame
     * rewrites them from the cleared tables plus that game.
     */
    public void clearNotebook() {
        positions.clear();
        bitPositions.clear();
    }


    public void displayPositons(int number) {
        for(String key: positions.keySet()) {
            History h = positions.get(key);

            // Only won plus lost is compared with number, so drawn games do not count toward the
            // threshold; a number of 0 prints every position.
            if(h.won + h.lost >= number) {
                System.out.println("Won: " + h.won);
                System.out.println("Lost: " + h.lost);
                System.out.println(Chessboard.getChessboardFromFEN(key));
                System.out.println();
            }
        }
    }
}

/*
 * Runs Bitboard's main method in a separate Java process, with the class path taken from where
 * Bitboard was loaded. It checks that the process exits with 0 and that the output is bitboards
 * printed as grids of 0 and 1.
 */
package si.tortaza.vito.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BitboardMainTest {
    @Test
    public void mainPrintsBitboardsAsGrids() throws Exception {
        String classes = new File(Bitboard.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        String java = System.getProperty("java.home") + "/bin/java";
        // Error output is merged into the same stream, so any error text shows up as lines that
        // fail the pattern check.
        Process process = new ProcessBuilder(java, "-cp", classes, "si.tortaza.vito.rules.Bitboard").redirectErrorStream(true).start();
        // All output is read before waitFor, so the child process cannot block on a full pipe.
        List<String> lines = Arrays.asList(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        assertEquals(0, process.waitFor());
        // Five grids of eight rows with an empty line after each. 14 is b1, c1 and d1.
        assertEquals(44, lines.size());
        assertEquals(" 0 0 0 0 0 0 0 0", lines.get(0));
        assertEquals(" 0 1 1 1 0 0 0 0", lines.get(7));
        assertEquals(" 1 0 0 0 0 0 0 0", lines.get(16));
        for (String line : lines) {
            // Every line is empty or holds exactly eight cells of a space and a 0 or 1.
            assertTrue(line, line.isEmpty() || line.matches("( [01]){8}"));
        }
    }
}

/*
 * Runs Game.main end to end by swapping standard input and output for byte buffers, feeding the
 * given lines and returning everything printed. Tests then read positions back from the summaries
 * each run command prints, with y picking one ghost's y from one summary. They cover start spots,
 * the house delay, restarting on contact, power, the eaten pause and trip home, the edge ghost's
 * exit and the usage line.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

// Each command typed into Game's main, as a person would.
class GameTest {
    /**
     * The originals are restored in finally so a failing run does not leave later tests writing
     * into the buffer; main returns once the joined lines run out.
     */
    private static String play(String... lines) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
            // Autoflush is on so every println reaches the buffer before it is read.
            System.setOut(new PrintStream(buffer, true));
            Game.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buffer.toString();
    }

    /**
     * summary counts run summaries from 0; the pattern needs a digit after "ghost ", so "edge
     * ghost:" and event lines never match, and too few matches make group throw.
     */
    private static int y(String output, int summary, int ghost) {
        Matcher m = Pattern.compile("ghost " + ghost + ": x -?\\d+, y (-?\\d+)").matcher(output);
        for (int i = 0; i <= summary; i++) m.find();
        return Integer.parseInt(m.group(1));
    }

    @Test
    void runMovesTheGhostsAndPrintsOneLineEach() throws Exception {
        // The player at 600 600 is never touched, so the output is only two summaries of four
        // lines.
        String out = play("player 600 600", "run 0", "run 1");
        assertTrue(out.startsWith("ghost 0: x 156, y 120, facing 2, sprite 8, state 0, powered false, returning false\n"
                + "ghost 1: x 144, y 144, facing 3, sprite 12, state 0, powered false, returning false\n"), out);
        assertEquals(8, out.lines().count());
        // Ghost 1 leaves the house at once; ghosts 2 and 3 are held inside.
        assertTrue(y(out, 1, 1) < 144, out);
        assertEquals(144, y(out, 1, 2));
        assertEquals(156, y(out, 1, 3));
    }

    @Test
    void levelShortensTheHouseDelay() throws Exception {
        // The first summary is from level 1 after 15 ticks, the second from level 5 after another
        // 15.
        String out = play("player 600 600", "run 15", "level 5", "run 15");
        assertEquals(144, y(out, 0, 2));
        assertTrue(y(out, 1, 2) < 144, out);
    }

    @Test
    void aGhostTouchingThePlayerRestartsTheLevel() throws Exception {
        // The player stands on ghost 0's start spot, so the first tick catches it and the restart
        // puts ghost 0 back at 156, 120.
        String out = play("level 2", "player 156 120", "run 1");
        assertTrue(out.startsWith("tick 1: ghost 0 caught the player, level 2 starts again\n"
                + "ghost 0: x 156, y 120, facing 2,"), out);
    }

    @Test
    void powerReversesAndPowerOffClears() throws Exception {
        // Power turns ghost 0 from facing 2 to facing 0 with state 1; power off brings state back
        // to 0 but leaves the facing reversed.
        String out = play("power", "run 0", "power off", "run 0");
        assertTrue(out.startsWith("ghost 0: x 156, y 120, facing 0, sprite 0, state 1, powered true, returning false\n"), out);
        assertTrue(out.contains("\nghost 0: x 156, y 120, facing 0, sprite 0, state 0, powered false, returning false\n"), out);
    }

    @Test
    void anEatenGhostPausesThenGoesHome() throws Exception {
        int pause = Game.EATEN_PAUSE;
        // The player on ghost 1's start spot is eaten on tick 1; summaries then follow ticks 1, 5,
        // 6 and 11, four lines each, so index 5, 9 and 13 are ghost 1 in the second, third and
        // fourth, and home arrives on the last tick, 11.
        String out = play("player 144 144", "power", "run 1", "player 600 600", "run " + (pause - 1), "run 1", "run 5");
        assertTrue(out.startsWith("tick 1: ghost 1 eaten\n"), out);
        List<String> lines = out.lines().filter(l -> l.startsWith("ghost ")).toList();
        // Frozen through the pause while ghost 1 shows eaten; then it heads home, and is put on its track at x 156.
        assertEquals(lines.subList(0, 4), lines.subList(4, 8));
        assertTrue(lines.get(5).endsWith("state 3, powered true, returning false"), out);
        assertTrue(lines.get(9).endsWith("state 2, powered true, returning true"), out);
        assertTrue(out.contains("tick " + (pause + 6) + ": ghost 1 is home\n"), out);
        assertEquals("ghost 1: x 156, y 156, facing 1, sprite 4, state 0, powered false, returning false", lines.get(13));
    }

    @Test
    void theEdgeGhostComesInAndLeavesAfterItsFortyTicks() throws Exception {
        // edge 2, then a 3000-tick run long enough for the edge ghost to leave; it must leave past
        // x -12 or 324 and after tick 440.
        String out = play("player 600 600", "edge 2", "run 0", "run 3000");
        assertTrue(out.matches("(?s).*edge ghost: x (0|322), y 96, draw y 96\n.*"), out);
        Matcher left = Pattern.compile("tick (\\d+): edge ghost left at x (-12|324), y \\d+").matcher(out);
        assertTrue(left.find(), out);
        assertTrue(Integer.parseInt(left.group(1)) > 40 * 11, out);
        // The last summary comes after the exit, so it has the four maze ghost lines and no edge
        // ghost line.
        assertEquals(4, out.substring(left.end()).lines().filter(l -> l.startsWith("ghost")).count());
        assertFalse(out.substring(left.end()).contains("edge ghost:"), out);
    }

    @Test
    void linesItDoesNotUnderstandPrintTheUsageAndItGoesOn() throws Exception {
        // Seven bad lines: too few words, a count below 0, a level below 1, a non-number, an edge
        // group above 3 and "on" for "off"; the final run 0 still prints a summary.
        String out = play("jump", "run", "run -1", "level 0", "player 1 x", "edge 4", "power on", "run 0");
        // The -1 limit keeps trailing empty pieces, so pieces minus one is the number of usage
        // lines.
        assertEquals(7, out.split(Pattern.quote(Game.USAGE + "\n"), -1).length - 1, out);
        assertTrue(out.endsWith("returning false\n"), out);
    }
}

/*
 * Drives single PacmanAgent objects with hand-made wall bits instead of the maze, pinning
 * collision codes, state order, when reversal is refused, the house delay, tunnel wrap with its
 * slowdown and the trip home. Each check sets up its own ghost, so none depends on another.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// The rules of one maze ghost that the game's jobs rest on. Wall bits: 1 left, 2 up, 4 right, 8 down.
class GhostRulesTest {
    private static PacmanAgent ghost(int personality, int x, int y, int dx, int dy) {
        PacmanAgent ghost = new PacmanAgent(personality);
        // Capped level 1 and level 1, as Game passes for the first level.
        ghost.reset(x, y, dx, dy, 1, 1);
        return ghost;
    }

    @Test
    void collisionCodesAndStatePrecedence() {
        PacmanAgent ghost = ghost(0, 60, 60, 1, 0);
        assertEquals(0, ghost.getState());
        assertEquals(3, ghost.checkCollision(70, 60));
        // (69, 51) is 9 off on each axis and counts as contact; (70, 60), 10 off in x, does not.
        assertEquals(1, ghost.checkCollision(69, 51));
        ghost.setPowered(true);
        assertEquals(1, ghost.getState());
        assertEquals(0, ghost.checkCollision(60, 60));
        // Eaten over powered, then heading home over powered.
        assertEquals(3, ghost.getState());
        ghost.snapToGrid();
        assertEquals(2, ghost.getState());
        assertTrue(ghost.isPowered());
        assertEquals(2, ghost.checkCollision(60, 60));

        PacmanAgent leaving = ghost(1, 144, 144, 0, -1);
        // All-zero walls at elapsed 0 start ghost 1 leaving the house, and it then reports 3 even
        // with the player on it.
        leaving.steer(0, 0, 0, 0, 0, 0, 0);
        assertEquals(3, leaving.checkCollision(144, 144));
    }

    @Test
    void noReversalWhileHeadingHomeOrLeavingTheHouse() {
        PacmanAgent roaming = ghost(0, 60, 60, 1, 0);
        roaming.reverseDirection();
        assertEquals(2, roaming.getFacingIndex());

        PacmanAgent returning = ghost(0, 60, 60, 1, 0);
        returning.snapToGrid();
        returning.reverseDirection();
        assertEquals(0, returning.getFacingIndex());

        PacmanAgent leaving = ghost(1, 144, 144, 0, -1);
        leaving.steer(0, 0, 0, 0, 0, 0, 0);
        leaving.reverseDirection();
        assertEquals(3, leaving.getFacingIndex());
    }

    @Test
    void houseDelayWithholdsUpAndDown() {
        // Only up and down are open: without a delay the ghost turns; with one it turns back.
        PacmanAgent free = ghost(0, 60, 60, 1, 0);
        // Masks 5, 4, 1, 4 wall the ghost's own cell left and right, leaving only up and down
        // open.
        free.steer(5, 4, 1, 4, 0, 0, 0);
        assertEquals(1, free.getFacingIndex() % 2);
        PacmanAgent held = ghost(2, 60, 60, 1, 0);
        held.steer(5, 4, 1, 4, 0, 0, 0);
        assertEquals(2, held.getFacingIndex());
    }

    // Moves a ghost that can only go on along x, steering at each grid center; returns x after each tick.
    private static int[] track(PacmanAgent ghost, int ticks) {
        int[] x = new int[ticks];
        for (int t = 0; t < ticks; t++) {
            // Masks 2, 2, 8, 8 wall the upper cells above and the lower cells below, so only x is
            // open.
            if (ghost.isAtGridCenter()) ghost.steer(2, 2, 8, 8, 0, 0, 0);
            ghost.move(false);
            x[t] = ghost.getPosX();
        }
        return x;
    }

    @Test
    void tunnelWrapAndItsSlowdown() {
        // Off the left edge of the top row: back in one step from 324, then five cells at speed 3 - 2.
        int[] x = track(ghost(0, 0, 0, -1, 0), 68);
        // Steps of 3 until the wrap, then steps of 1 from 312 for five cells, 60 pixels, until
        // steps of 3 resume at 252.
        assertEquals(-9, x[2]);
        assertEquals(321, x[3]);
        assertEquals(312, x[6]);
        assertEquals(311, x[7]);
        assertEquals(252, x[66]);
        assertEquals(249, x[67]);

        // Off the right edge of another row: back at two steps left of 0, then one slow cell.
        x = track(ghost(0, 312, 12, 1, 0), 19);
        // From 312 heading right it wraps to -6, reaches 0 two steps later, then moves 1 a tick
        // for one cell until steps of 3 resume at 12.
        assertEquals(-6, x[3]);
        assertEquals(0, x[5]);
        assertEquals(1, x[6]);
        assertEquals(12, x[17]);
        assertEquals(15, x[18]);
    }

    @Test
    void headingHomeDropsToY156AndIgnoresFrozen() {
        // Powered, eaten where it stands, then sent home by snapToGrid; y must rise 6 a tick from
        // 120 to 156 even with move(true), and the steer at 156 ends the trip with state 0 and
        // power off.
        PacmanAgent ghost = ghost(0, 156, 120, -1, 0);
        ghost.setPowered(true);
        ghost.checkCollision(156, 120);
        ghost.snapToGrid();
        for (int y = 120; y < 156; y += 6) {
            assertEquals(y, ghost.getPosY());
            if (ghost.isAtGridCenter()) ghost.steer(0, 0, 0, 0, 0, 0, 0);
            ghost.move(true);
        }
        ghost.steer(0, 0, 0, 0, 0, 0, 0);
        assertEquals(156, ghost.getPosY());
        assertEquals(0, ghost.getState());
        assertFalse(ghost.isPowered());
        assertFalse(ghost.isReturning());
    }
}

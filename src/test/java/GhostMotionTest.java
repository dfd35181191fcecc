/*
 * Drives GhostMotion on its own, without Game or the maze, to pin its frame cycle, the drawn
 * height that follows it and the rule that advance fails only at the screen edge.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// The rules of the ghost that enters from a screen edge.
class GhostMotionTest {
    @Test
    void framesCycleAndLiftTheDrawnSprite() {
        GhostMotion ghost = new GhostMotion();
        ghost.randomizeStart(2);
        int[] frames = new int[12];
        int[] drawY = new int[12];
        for (int i = 0; i < 12; i++) {
            // Frames count 1 to 10 and wrap to 0, while draw y dips to 94 mid-cycle below posY 96.
            frames[i] = ghost.nextFrame();
            drawY[i] = ghost.getDrawY();
        }
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 1}, frames);
        assertArrayEquals(new int[] {96, 95, 95, 94, 94, 94, 94, 94, 94, 95, 96, 96}, drawY);
    }

    @Test
    void advanceReturnsFalseOnlyWhenLeavingTheScreen() {
        GhostMotion ghost = new GhostMotion();
        ghost.randomizeStart(1);
        int steps = 1;
        while (ghost.advance()) {
            steps++;
            assertTrue(ghost.getPosX() > -12 && ghost.getPosX() < 324);
        }
        // steps includes the failing call; the expected count depends on which edge the ghost
        // leaves by.
        assertEquals(ghost.getPosX() == 324 ? 162 : 167, steps);
        assertTrue(ghost.getPosX() == 324 || ghost.getPosX() == -12);
    }
}

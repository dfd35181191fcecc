/*
 * Reads commands from standard input, one a line, and drives four PacmanAgent ghosts in the maze
 * plus an optional GhostMotion edge ghost through ticks, printing events and a summary per run.
 * main splits each line into words for command, which changes settings (level, player, power,
 * edge) or runs ticks then calls report. In each tick the edge ghost moves first; each maze ghost
 * at a grid center is steered with the wall bits that cells builds from the maze, then moves and
 * is checked against the player. elapsed restarts with each level, ticks never does, and pause
 * freezes every ghost after one is eaten. The constructor calls startLevel so ghosts is filled
 * before any tick.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

// The program's start: creates the four maze ghosts and the edge ghost, supplies their maze cells
// each tick and prints what they do. Commands come on standard input, one a line.
final class Game {
    // Ticks that every ghost stays frozen after one is eaten.
    static final int EATEN_PAUSE = 5;
    /**
     * Printed for any line that matches no command or carries a bad or out-of-range number; the
     * tests count its occurrences.
     */
    static final String USAGE = "usage: level N | player X Y | power | power off | run N | edge G (G 0 to 3)";

    // Read and written by the ghosts; Game leaves it alone.
    static int db;

    /**
     * One character a 12-pixel cell, '#' a wall. Columns wrap around at the screen edges; rows above
     * and below the maze are walls. The house (columns 12-14, rows 12-14) opens up onto the lane at
     * y 120 and down onto the lane at y 192. Closed below, it would trap the edge ghost, which nothing
     * forces out: with an exit target below and to the left, its steering circles inside for good.
     */
    private static final String[] maze = {
            "...........................",
            "...........................",
            "..#########..###..#..#####.",
            "..#########..###..#..#####.",
            "..#########..###..#..#####.",
            "..#########..###..#..#####.",
            "..#########..###..#..#####.",
            "..#########..###..#..#####.",
            "..#########..###..#..#####.",
            "..#########..###..#..#####.",
            "..#######.........#..#####.",
            "..#######.........#..#####.",
            "..#######..#...####..#####.",
            "...........#...####........",
            "...........#...####........",
            "..##########...###########.",
            "...............###########.",
            "...............###########.",
            "..########################.",
            "..########################.",
            "..########################.",
            "..########################.",
            "...........................",
            "...........................",
    };

    // x, y, dirX, dirY of each ghost's start spot: ghost 0 on the lane above the house, the others inside.
    private static final int[][] startSpots = {{156, 120, -1, 0}, {144, 144, 0, -1}, {156, 144, -1, 0}, {144, 156, 1, 0}};

    /**
     * Index p matches the row of startSpots and the personality given to PacmanAgent; every
     * startLevel replaces all four objects.
     */
    private final PacmanAgent[] ghosts = new PacmanAgent[startSpots.length];
    private final PrintStream out;
    /**
     * Null while no edge ghost is on screen; set by the edge command and cleared once advance
     * returns false.
     */
    private GhostMotion edgeGhost;
    private int level;
    // Ticks since the level started, which the ghosts steer by, and since the program started, which events print.
    private int elapsed;
    private int ticks;
    /**
     * Frozen ticks left; set to EATEN_PAUSE when a ghost is eaten and counted down at the end of
     * each frozen tick.
     */
    private int pause;
    private int playerX = 156;
    private int playerY = 264;

    Game(PrintStream out) {
        this.out = out;
        startLevel(1);
    }

    /**
     * The loop ends only when input closes; a blank line trims to one empty word, matches nothing
     * and prints the usage.
     */
    public static void main(String[] args) throws IOException {
        Game game = new Game(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            game.command(line.trim().split("\\s+"));
        }
    }

    private void command(String[] words) {
        try {
            if (words.length == 1 && words[0].equals("power")) {
                for (PacmanAgent ghost : ghosts) {
                    ghost.setPowered(true);
                    ghost.reverseDirection();
                }
            } else if (words.length == 2 && words[0].equals("power") && words[1].equals("off")) {
                for (PacmanAgent ghost : ghosts) {
                    ghost.setPowered(false);
                }
            } else if (words.length == 2 && words[0].equals("level")) {
                startLevel(number(words[1], 1, Integer.MAX_VALUE));
            } else if (words.length == 3 && words[0].equals("player")) {
                // X goes into a local and Y is parsed before either field changes, so a bad number
                // in either place leaves the player where it was; no range is checked, so 600 600
                // keeps the player away from every ghost.
                int x = Integer.parseInt(words[1]);
                playerY = Integer.parseInt(words[2]);
                playerX = x;
            } else if (words.length == 2 && words[0].equals("run")) {
                // run 0 only prints the summary; a negative count is rejected by number.
                for (int n = number(words[1], 0, Integer.MAX_VALUE); n > 0; n--) {
                    tick();
                }
                report();
            } else if (words.length == 2 && words[0].equals("edge")) {
                int group = number(words[1], 0, 3);
                // A new edge ghost replaces any current one.
                edgeGhost = new GhostMotion();
                edgeGhost.randomizeStart(group);
            } else {
                out.println(USAGE);
            }
        } catch (NumberFormatException e) {
            out.println(USAGE);
        }
    }

    /**
     * Bounds are inclusive; out-of-range values throw the same exception type as unparsable ones
     * so one catch handles both.
     */
    private static int number(String word, int min, int max) {
        int n = Integer.parseInt(word);
        if (n < min || n > max) throw new NumberFormatException(word);
        return n;
    }

    private void startLevel(int level) {
        this.level = level;
        for (int p = 0; p < ghosts.length; p++) {
            int[] spot = startSpots[p];
            ghosts[p] = new PacmanAgent(p);
            // Passes the level capped at 3 and the raw level; GameTest expects a higher level to
            // let ghost 2 out of the house sooner.
            ghosts[p].reset(spot[0], spot[1], spot[2], spot[3], Math.min(level, 3), level);
        }
        elapsed = 0;
        pause = 0;
    }

    private void tick() {
        elapsed++;
        ticks++;
        if (edgeGhost != null) {
            edgeGhost.nextFrame();
            // The edge ghost picks a direction only when both coordinates are multiples of 12,
            // e.g. x 96, y 96 is exactly cell column 8, row 8.
            if (edgeGhost.getPosX() % 12 == 0 && edgeGhost.getPosY() % 12 == 0) {
                int[] c = cells(edgeGhost.getPosX(), edgeGhost.getPosY());
                edgeGhost.chooseDirection(c[0], c[1], c[2], c[3]);
            }
            if (!edgeGhost.advance()) {
                out.println("tick " + ticks + ": edge ghost left at x " + edgeGhost.getPosX()
                        + ", y " + edgeGhost.getPosY());
                edgeGhost = null;
            }
        }
        // Read once before the loop, so a ghost eaten this tick does not freeze the ghosts after
        // it until the next tick, and this tick does not count down the new pause.
        boolean frozen = pause > 0;
        for (int i = 0; i < ghosts.length; i++) {
            PacmanAgent ghost = ghosts[i];
            // Taken before steer and move, so a change from heading home (2) to normal (0) during
            // this tick can be seen below.
            int state = ghost.getState();
            if (ghost.isAtGridCenter()) {
                int[] c = cells(ghost.getPosX(), ghost.getPosY());
                ghost.steer(c[0], c[1], c[2], c[3], elapsed, playerX, playerY);
            }
            ghost.move(frozen);
            // GameTest expects the ghost that reached home to be put back at x 156.
            if (state == 2 && ghost.getState() == 0) {
                out.println("tick " + ticks + ": ghost " + i + " is home");
                ghost.alignToTrack();
            }
            // While frozen, collisions are skipped with code 3, which neither branch handles; 0
            // means eaten, 1 caught, and GhostRulesTest expects 2 while heading home.
            int hit = frozen ? 3 : ghost.checkCollision(playerX, playerY);
            if (hit == 0) {
                out.println("tick " + ticks + ": ghost " + i + " eaten");
                pause = EATEN_PAUSE;
            } else if (hit == 1) {
                out.println("tick " + ticks + ": ghost " + i + " caught the player, level " + level + " starts again");
                // startLevel replaces every ghost and resets pause, so the return stops the loop
                // from handling the new objects and skips the countdown.
                startLevel(level);
                return;
            }
        }
        // With EATEN_PAUSE 5 the eating tick is followed by five frozen ticks; on the last, ghosts
        // still in state 3 get snapToGrid, which GhostRulesTest shows sets them heading home.
        if (frozen && --pause == 0) {
            for (PacmanAgent ghost : ghosts) {
                if (ghost.getState() == 3) ghost.snapToGrid();
            }
        }
    }

    private void report() {
        // One line per maze ghost in index order, then the edge ghost only while it is on screen.
        for (int i = 0; i < ghosts.length; i++) {
            PacmanAgent g = ghosts[i];
            out.printf("ghost %d: x %d, y %d, facing %d, sprite %d, state %d, powered %b, returning %b%n", i,
                    g.getPosX(), g.getPosY(), g.getFacingIndex(), g.getFacingSprite(), g.getState(),
                    g.isPowered(), g.isReturning());
        }
        if (edgeGhost != null) {
            out.printf("edge ghost: x %d, y %d, draw y %d%n", edgeGhost.getPosX(), edgeGhost.getPosY(),
                    edgeGhost.getDrawY());
        }
    }

    // The wall bits of the four cells under a ghost at pixel x, y: its own top-left cell, the one
    // right of it, the one below it and the one below-right.
    private static int[] cells(int x, int y) {
        // Integer division gives the top-left cell: x 156, y 120 gives column 13, row 10, so the
        // four masks are for (13,10), (14,10), (13,11) and (14,11).
        int col = x / 12, row = y / 12;
        return new int[] {walls(col, row), walls(col + 1, row), walls(col, row + 1), walls(col + 1, row + 1)};
    }

    // 1 left, 2 up, 4 right, 8 down: the sides where the neighbouring cell is a wall.
    private static int walls(int col, int row) {
        // For column 13, row 10 only the cell above is '#', so the mask is 2.
        return (wall(col - 1, row) ? 1 : 0) | (wall(col, row - 1) ? 2 : 0)
                | (wall(col + 1, row) ? 4 : 0) | (wall(col, row + 1) ? 8 : 0);
    }

    private static boolean wall(int col, int row) {
        // Rows off the maze count as walls, while columns wrap with floorMod over the 27-character
        // rows: column -1 reads column 26 and column 27 reads column 0.
        return row < 0 || row >= maze.length || maze[row].charAt(Math.floorMod(col, maze[row].length())) == '#';
    }
}

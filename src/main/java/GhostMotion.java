// A ghost that enters from a screen edge and steers toward a target position.
final class GhostMotion {
    /**
     * Vertical draw offsets, one per animation frame; getDrawY subtracts the current entry from
     * posY, so the sprite rises by up to 2 pixels and settles back over the 11-frame cycle.
     */
    private static final int[] frameOffsets = {0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 1};
    /**
     * Read in pairs by randomizeStart at indices 2*group and 2*group+1, so group must be 0 to 3;
     * each entry is multiplied by 12, e.g. group 1 gives a y of 0 or 264.
     */
    private static final int[] spawnTable = {16, 7, 0, 22, 8, 8, 12, 15};

    private int posX;
    private int posY;
    private int dirX;
    private int dirY;
    private int targetX;
    private int targetY;
    /**
     * Index into frameOffsets, kept in 0..10 by nextFrame.
     */
    private int frame;
    /**
     * Completed frame cycles; chooseDirection uses it to switch from the fixed point to the stored
     * target.
     */
    private int tick;
    /**
     * Scratch candidates rebuilt by each chooseDirection call, in the order -x, -y, +x, +y, so at
     * most 4 entries are filled.
     */
    private int[] candDirX = new int[4];
    private int[] candDirY = new int[4];

    public GhostMotion() {
    }

    /**
     * Starting x and target x are drawn independently, so the target may lie on the same side;
     * dirX always points away from the starting x (0 gives +1, 322 gives -1).
     */
    public void randomizeStart(int group) {
        posX = (int)(Math.random() * 2) == 0 ? 0 : 322;
        posY = spawnTable[2 * group + (int)(Math.random() * 2)] * 12;
        dirX = posX == 0 ? 1 : -1;
        dirY = 0;
        targetX = (int)(Math.random() * 2) == 0 ? -12 : 324;
        targetY = spawnTable[2 * group + (int)(Math.random() * 2)] * 12;
        frame = 0;
        tick = 0;
    }

    /**
     * Bit 1 of a wall mask blocks -x, bit 2 blocks -y, bit 4 blocks +x and bit 8 blocks +y; the
     * direction opposite the current heading is never a candidate, so a reversal only comes from
     * the count == 0 branch.
     */
    public void chooseDirection(int wallsTopLeft, int wallsTopRight, int wallsBottomLeft, int wallsBottomRight) {
        // Read once from the flag shared with PacmanAgent; while it is set, the early breaks below
        // are skipped and every later rule can overwrite the direction.
        boolean dry = PacmanAgent.dryRun;
        int count = 0;

        if ((wallsTopLeft & 1) == 0 && (wallsBottomLeft & 1) == 0 && dirX != 1) {
            candDirX[count] = -1;
            candDirY[count] = 0;
            count++;
        }
        if ((wallsTopLeft & 2) == 0 && (wallsTopRight & 2) == 0 && dirY != 1) {
            candDirX[count] = 0;
            candDirY[count] = -1;
            count++;
        }
        if ((wallsTopLeft & 4) == 0 && (wallsTopRight & 4) == 0 && (wallsBottomRight & 4) == 0 && dirX != -1) {
            candDirX[count] = 1;
            candDirY[count] = 0;
            count++;
        }
        if ((wallsTopLeft & 8) == 0 && (wallsBottomLeft & 8) == 0 && (wallsBottomRight & 8) == 0
                && dirY != -1 && (wallsBottomRight & 1) == 0) {
            candDirX[count] = 0;
            candDirY[count] = 1;
            count++;
        }

        // Each flag records whether that direction is among the candidates, so the steering rules
        // can test availability without rescanning.
        int hasPosX = 0, hasNegX = 0, hasPosY = 0, hasNegY = 0;
        int idx = 0;
        while (idx < count) {
            if (candDirX[idx] == 1) hasPosX = 1;
            if (candDirX[idx] == -1) hasNegX = 1;
            if (candDirY[idx] == 1) hasPosY = 1;
            if (candDirY[idx] == -1) hasNegY = 1;
            idx++;
            if (dry) break;
        }

        int tgtX, tgtY;
        // For the first 40 frame cycles the ghost heads for (156, 156), and only then for its own
        // target.
        if (tick < 40) {
            tgtX = 156;
            tgtY = 156;
            if (dry) {
                tgtX = targetX;
                tgtY = targetY;
            }
        } else {
            tgtX = targetX;
            tgtY = targetY;
        }
        steering: {
            if (count == 0) {
                // Walled in on every side: stop; otherwise turn back.
                if ((wallsTopLeft & 0xf) == 15 && (wallsTopRight & 0xf) == 15
                        && (wallsBottomLeft & 0xf) == 15 && (wallsBottomRight & 0xf) == 15) {
                    dirX = 0;
                    dirY = 0;
                    if (!dry) {
                        break steering;
                    }
                }
                dirX = -dirX;
                dirY = -dirY;
                if (!dry) {
                    break steering;
                }
            }
            // Rules run in order with vertical moves first, and the first match wins; e.g. posY
            // 100 with tgtY 156 and +y open gives dirY = 1 even if x is also off.
            if (posY < tgtY && hasPosY != 0) {
                dirY = 1;
                dirX = 0;
                if (!dry) {
                    break steering;
                }
            }
            if (posY > tgtY && hasNegY != 0) {
                dirY = -1;
                dirX = 0;
                if (!dry) {
                    break steering;
                }
            }
            if (posX < tgtX && hasPosX != 0) {
                dirX = 1;
                dirY = 0;
                if (!dry) {
                    break steering;
                }
            }
            if (posX > tgtX && hasNegX != 0) {
                dirX = -1;
                dirY = 0;
                if (!dry) {
                    break steering;
                }
            }
            // Reached only when no rule matched; the clamp keeps the index inside the 4-entry
            // arrays.
            int pick = (int)(Math.random() * count);
            if (pick > 3) pick = 3;
            dirX = candDirX[pick];
            dirY = candDirY[pick];
        }

        // Flipping the shared flag here changes how the next chooseDirection or PacmanAgent.steer
        // call behaves.
        if (Game.db != 0) {
            PacmanAgent.dryRun = !dry;
        }
    }

    /**
     * posX starts at 0 or 322 and moves in steps of 2, so it stays even and the exact -12 or 324
     * comparison can be met; false means the ghost has reached that x.
     */
    public boolean advance() {
        posX += dirX * 2;
        posY += dirY * 2;
        if (posX == -12 || posX == 324) {
            return false;
        }
        return true;
    }

    /**
     * Wraps at 11 frames and counts each wrap in tick, which chooseDirection reads.
     */
    public int nextFrame() {
        if (++frame == frameOffsets.length) {
            frame = 0;
            tick++;
        }
        return frame;
    }

    final int getPosX() {
        return posX;
    }

    final int getPosY() {
        return posY;
    }

    final int getDrawY() {
        return posY - frameOffsets[frame];
    }
}

// A single ghost: positions, movement, steering, and house/eaten transitions.
// The surrounding maze cell data is supplied per tick by the caller.
final class PacmanAgent {
    /**
     * reset indexes this with a random value in 0..speedLevel, so speedLevel must be 0 to 3;
     * speedLevel 1 always gives 3, speedLevel 3 gives 3 or 4.
     */
    private static final int[] speedTable = {3, 3, 4, 4};

    private int posX;
    private int posY;
    private int dirX;
    private int dirY;
    private int[] candDirX;
    private int[] candDirY;
    private int speed;
    /**
     * Pixels per move, set by steer from speed, frozenTicks and powered.
     */
    private int stepSize;
    /**
     * Upper bound for steer's random choice; larger values make chasing more likely than
     * wandering.
     */
    private int choiceRange;
    private boolean returning;
    private boolean powered;
    private boolean eaten;
    private boolean leavingHouse;
    /**
     * Number of coming steer calls that use the reduced step speed - 2; set by move on a wrap.
     */
    private int frozenTicks;
    /**
     * While nonzero, steer offers no vertical candidates and move counts it down by one per call.
     */
    private int houseDelay;
    private int personality;
    /**
     * Shared by every agent and by GhostMotion; steer reads it once per call, and
     * GhostMotion.chooseDirection flips it when Game.db is nonzero.
     */
    public static boolean dryRun;

    public PacmanAgent(int personality) {
        this.personality = personality;
    }

    /**
     * The candidate arrays are allocated only here, so reset must run before the first steer.
     * Personality 2 at level 3 waits 70 - 32 = 38 moves, while at level 6 the result of -10 is
     * clamped to 0; personality 3 at level 1 waits 140.
     */
    public void reset(int x, int y, int dx, int dy, int speedLevel, int level) {
        posX = x;
        posY = y;
        dirX = dx;
        dirY = dy;
        speed = speedTable[(int)(Math.random() * (speedLevel + 1))];
        eaten = false;
        returning = false;
        powered = false;
        leavingHouse = false;
        frozenTicks = 0;
        candDirX = new int[4];
        candDirY = new int[4];

        switch (personality) {
            case 0:
                choiceRange = level + 3;
                houseDelay = 0;
                break;
            case 1:
                choiceRange = level + 2;
                houseDelay = 0;
                break;
            case 2:
                choiceRange = level + 2;
                houseDelay = 70 - ((level - 1) * 16);
                if (houseDelay < 0) houseDelay = 0;
                break;
            case 3:
            default:
                choiceRange = level + 1;
                houseDelay = 140 - ((level - 1) * 16);
                if (houseDelay < 0) houseDelay = 0;
                break;
        }
        if (houseDelay < 0) houseDelay = 0;
    }

    final int getPosX() {
        return posX;
    }

    final int getPosY() {
        return posY;
    }

    /**
     * Right, down, left and up map to 0, 4, 8 and 12; a stopped agent (both directions 0) falls
     * through to 4, like down. getFacingIndex gives the same order as 0 to 3.
     */
    final int getFacingSprite() {
        if (dirX == -1) return 8;
        if (dirX == 1) return 0;
        if (dirY == -1) return 12;
        return 4;
    }

    final int getFacingIndex() {
        if (dirX == -1) return 2;
        if (dirX == 1) return 0;
        if (dirY == -1) return 3;
        return 1;
    }

    final boolean isReturning() {
        return returning;
    }

    final boolean isPowered() {
        return powered;
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }

    /**
     * Only the axis of motion is tested; a stopped agent has dirY 0, so its x is checked.
     */
    public boolean isAtGridCenter() {
        if (dirY == 0) {
            if (posX % 12 == 0) return true;
        } else {
            if (posY % 12 == 0) return true;
        }
        return false;
    }

    /**
     * Rounds each coordinate down to a multiple of 12 by integer division, e.g. 139 becomes 132,
     * so the 6-pixel returning steps in move can land exactly on the 144/156 checks in steer.
     */
    public void snapToGrid() {
        eaten = false;
        returning = true;
        if (posX % 12 != 0) posX = (posX / 12) * 12;
        if (posY % 12 != 0) posY = (posY / 12) * 12;
    }

    // Returns the hit result when this agent overlaps the pacman coordinates:
    // 0 = eaten, 2 = already returning, 1 = player touched, 3 = no hit.
    public int checkCollision(int pacX, int pacY) {
        // The hit box is a square where both coordinate differences are under 10. A returning
        // agent reports 2 even without overlap; overlapping while leaving the house and unpowered
        // reports 3.
        if (!returning) {
            if (pacX > posX - 10 && pacX < posX + 10 && pacY > posY - 10 && pacY < posY + 10) {
                if (powered) {
                    eaten = true;
                    return 0;
                }
                if (!leavingHouse) {
                    return 1;
                }
            }
            return 3;
        }
        return 2;
    }

    /**
     * x below 132 goes to 132, x from 132 to 155 goes to 156, e.g. 140 becomes 156; anything
     * larger rounds down to a multiple of 12, e.g. 170 becomes 168.
     */
    public void alignToTrack() {
        if (posX < 132) {
            posX = 132;
        } else if (posX < 156) {
            posX = 156;
        } else {
            posX = (posX / 12) * 12;
        }
    }

    // 0 = normal, 1 = powered, 2 = returning home, 3 = eaten.
    public int getState() {
        // eaten takes precedence over returning, and returning over powered.
        if (!eaten) {
            if (!returning) {
                return powered ? 1 : 0;
            }
            return 2;
        }
        return 3;
    }

    public void reverseDirection() {
        // Agents that are returning or leaving the house keep their heading.
        if (!returning & !leavingHouse) {
            dirX = -dirX;
            dirY = -dirY;
        }
    }

    public void steer(int wallsTopLeft, int wallsTopRight, int wallsBottomLeft, int wallsBottomRight,
            int elapsed, int targetX, int targetY) {
        boolean dry = dryRun;
        // Step size is chosen once per call: while frozenTicks is nonzero the agent moves at speed
        // - 2 and the counter drops by one; otherwise powered agents move 2 and the rest move at
        // speed. E.g. with speed 4 and frozenTicks 5 after a wrap, the next five calls use step 2.
        do {
            if (frozenTicks != 0) {
                stepSize = speed - 2;
                frozenTicks--;
                break;
            }
            if (powered) {
                stepSize = 2;
                if (!dry) {
                    break;
                }
                Game.db++;
            }
            stepSize = speed;
            if (dry) {
                stepSize = speed - 2;
                frozenTicks--;
            }
            break;
        } while (dry);

        int count = 0;
        if ((wallsTopLeft & 1) == 0 && (wallsBottomLeft & 1) == 0 && dirX != 1) {
            candDirX[count] = -1;
            candDirY[count] = 0;
            count++;
        }
        // A pending houseDelay removes the up and down candidates, so a waiting agent can only
        // shift sideways or reverse.
        if ((wallsTopLeft & 2) == 0 && (wallsTopRight & 2) == 0 && dirY != 1 && houseDelay == 0) {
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
                && dirY != -1 && houseDelay == 0 && (wallsBottomRight & 1) == 0) {
            candDirX[count] = 0;
            candDirY[count] = 1;
            count++;
        }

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

            // Before elapsed reaches 200, and when not powered, choice is 0, which leads to a
            // random pick among the candidates. Otherwise choice is uniform in 0..choiceRange-1,
            // so with choiceRange 4 the agent wanders with odds of 1 in 4.
            int choice = 0;
            if (elapsed >= 200 || powered) {
                choice = (int)(Math.random() * choiceRange);
            } else {
                choice = 0;
                if (dry) {
                    choice = (int)(Math.random() * choiceRange);
                }
            }

            pursuit: {
                // The flee result is kept only when choice is above 0; with choice 0 the random
                // pick below replaces it. The >= and <= tests mean an agent level with the target
                // still moves off that line.
                if (powered) {
                    // Flee from the target while powered.
                    if (posY >= targetY && hasPosY != 0) {
                        dirY = 1;
                        dirX = 0;
                        if (!dry) {
                            break pursuit;
                        }
                    }
                    if (posY <= targetY && hasNegY != 0) {
                        dirY = -1;
                        dirX = 0;
                        if (!dry) {
                            break pursuit;
                        }
                    }
                    if (posX >= targetX && hasPosX != 0) {
                        dirX = 1;
                        dirY = 0;
                        if (!dry) {
                            break pursuit;
                        }
                    }
                    if (posX <= targetX && hasNegX != 0) {
                        dirX = -1;
                        dirY = 0;
                        if (!dry) {
                            break pursuit;
                        }
                    }
                    choice = 0;
                    if (!dry) {
                        break pursuit;
                    }
                }
                // Chasing is skipped when the current heading already closes the gap and is still
                // open; choice then stays above 0, so neither the chase nor the random pick
                // changes the heading. E.g. moving +y with posY below targetY and +y open keeps
                // moving +y.
                if (choice > 0 && (dirY != 1 || posY >= targetY || hasPosY == 0)
                        && (dirY != -1 || posY <= targetY || hasNegY == 0)
                        && (dirX != 1 || posX >= targetX || hasPosX == 0)
                        && (dirX != -1 || posX <= targetX || hasNegX == 0 || dry)) {
                    if (posY < targetY && hasPosY != 0) {
                        dirY = 1;
                        dirX = 0;
                        if (!dry) {
                            break pursuit;
                        }
                    }
                    if (posY > targetY && hasNegY != 0) {
                        dirY = -1;
                        dirX = 0;
                        if (!dry) {
                            break pursuit;
                        }
                    }
                    if (posX < targetX && hasPosX != 0) {
                        dirX = 1;
                        dirY = 0;
                        if (!dry) {
                            break pursuit;
                        }
                    }
                    // When none of the four chase moves applies, choice is reset to 0 so the
                    // random pick below decides.
                    if (posX > targetX && hasNegX != 0) {
                        dirX = -1;
                        dirY = 0;
                        if (dry) {
                            choice = 0;
                        }
                    } else {
                        choice = 0;
                    }
                }
            }
            if (choice == 0) {
                int pick = (int)(Math.random() * count);
                if (pick > 3) pick = 3;
                dirX = candDirX[pick];
                dirY = candDirY[pick];
            }
        }

        // Returning overrides the steering above. On x 144 or 156 with y from 109 to 167, an agent
        // below 156 heads +y, one exactly at 156 stops and clears returning, powered and
        // leavingHouse, and one above 156 keeps its heading. Elsewhere it steers toward y 120,
        // then +x while x is under 192, then -x only while x is over 120.
        if (returning) {
            if ((posX == 144 || posX == 156) && posY > 108 && posY < 168) {
                if (posY < 156) {
                    dirY = 1;
                    dirX = 0;
                    if (!dry) {
                        return;
                    }
                }
                if (posY != 156) {
                    return;
                }
                returning = false;
                dirY = 0;
                dirX = 0;
                powered = false;
                leavingHouse = false;
                if (!dry) {
                    return;
                }
            }

            if (posY < 120 && hasPosY != 0) {
                dirY = 1;
                dirX = 0;
                if (!dry) {
                    return;
                }
            }
            if (posY > 120 && hasNegY != 0) {
                dirY = -1;
                dirX = 0;
                if (!dry) {
                    return;
                }
            }
            if (posX < 192 && hasPosX != 0) {
                dirX = 1;
                dirY = 0;
                if (!dry) {
                    return;
                }
            }
            if (posX <= 120 || hasNegX == 0) {
                return;
            }
            dirX = -1;
            dirY = 0;
            if (!dry) {
                return;
            }
        }

        // When not dry, a returning agent has already returned above, so this only runs for agents
        // not returning. Once houseDelay has expired, standing on x 144 or 156 at y 132 or 144
        // forces an upward exit; any other spot clears leavingHouse.
        if (houseDelay == 0) {
            do {
                if ((posX == 144 || posX == 156) && (posY == 132 || posY == 144)) {
                    leavingHouse = true;
                    dirY = -1;
                    dirX = 0;
                    break;
                }
                leavingHouse = false;
                break;
            } while (dry);
        }
    }

    /**
     * houseDelay counts down on every call, even while frozen. Returning agents move 6 pixels
     * regardless of frozen, and vertical steps while leaving the house use speed - 2.
     */
    public void move(boolean frozen) {
        if (houseDelay != 0) {
            houseDelay--;
        }
        if (returning) {
            posX += dirX * 6;
            posY += dirY * 6;
        } else if (!frozen) {
            posX += dirX * stepSize;
            posY += dirY * (leavingHouse ? speed - 2 : stepSize);
        }

        // Only an exact hit on -12 wraps the agent, to 324 - stepSize, e.g. 321 for step 3. The
        // following steer calls are slowed: 5 of them when posY is 0, otherwise 1. Returning
        // agents wrap to 318 with no slowdown.
        if (posX == -12) {
            if (!returning) {
                posX = 324 - stepSize;
                if (posY == 0) {
                    frozenTicks = 5;
                } else {
                    frozenTicks = 1;
                }
            } else {
                posX = 318;
            }
        }
        // The mirror wrap places the agent at -2 * stepSize, e.g. -6 for step 3, and applies the
        // same slowdown; returning agents go to 0.
        if (posX == 324) {
            if (!returning) {
                posX = -stepSize * 2;
                if (posY == 0) {
                    frozenTicks = 5;
                } else {
                    frozenTicks = 1;
                }
            } else {
                posX = 0;
            }
        }
    }
}

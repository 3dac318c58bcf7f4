package com.bribelia.trust.lovelab.utilities;

/**
 * Positions of MainActivity's screens and drawer rows: 0 and 6 profile, 1 search, 2 invites,
 * 3 share, 4 settings, 5 help, 7 chat.
 */
public class PositionUtils {

    public static boolean isValidPosition(int position) {
        return position >= 0 && position <= 7;
    }

    /**
     * Guests may open only search and invites.
     */
    public static boolean isValidPositionGuest(int position) {
        return position == 1 || position == 2;
    }
}

package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * The achievement leaderboards.
 */
public class Leaderboards {
    public LinkedList<Position> list;

    /** A user's place on the board, by achievement points. */
    public static class Position {
        /**
         * No pagination is mapped here, though requestLeaderboards sends a page option.
         */
        public int position;
        public String name;
        public int points;
        public String thumb_url;
    }
}

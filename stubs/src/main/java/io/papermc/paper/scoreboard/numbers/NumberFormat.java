// Stand-in for the Paper server API (not the real server): how a score's number is shown; blank hides it.
package io.papermc.paper.scoreboard.numbers;

public enum NumberFormat {
    BLANK;

    public static NumberFormat blank() { return BLANK; }
}

class GameData {
    static final String[] menuItems = {"CONTINUE", "NEW GAME", "LOAD GAME", "HIGH SCORE", "SETTINGS", "HELP", "ABOUT US", "EXIT"};
    static final String[] difficultyNames = {"Amateur", "Expert", "Pro"};

    public static String recordStoreName = "christmassnow";
    public static String okLabel = "Ok";
    public static String highScorePrompt = "New High Score\nEnter Your Name";
    public static String defaultPlayerName = "Player";

    static int frameDelay = 100;

    /**
     * Both tables hold ten entries; the thresholds rise strictly and the strength table ends on two
     * equal steps of 20.
     */
    static final byte[] levelStrength = {2, 4, 7, 9, 11, 13, 15, 18, 20, 20};

    static final int[] scoreThresholds = {450, 1200, 2250, 3750, 5400, 7300, 9500, 11900, 14600, 17500};
}

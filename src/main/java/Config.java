/**
 * Tuning tables of the game, indexed by difficulty (0 easy to 2 hard) unless noted. Heights and
 * distances are world units (256 per 15 pixels), times are milliseconds.
 */
public class Config
{
    /** Rows of a level (mode 0): the rows bar, the last block and the crane speed-up follow it. */
    public static final int[] levelRows = { 15, 20, 25 };
    /** Milestone rows: [0] the levels of mode 1, [1] the time bonuses of mode 2. */
    public static final int[][] milestones = { { 10, 25, 45, 70, 100 }, { 10, 20, 30, 45, 60, 80, 100 } };
    /** A block that lands closer than this to the centre of the row below is perfect. */
    public static final int[] perfectRanges = { 68, 51, 34 };
    /** Crane swing period by speed step; a level moves from [difficulty] to [difficulty + 2]. */
    public static final int[] periods = { 1600, 1450, 1300, 1150, 1000 };
    public static final int[] lastRowPeriods = { 1800, 1650, 1500, 1350, 1200 };
    /** Crane swing, sideways and up and down. */
    public static final int[] amplitudes = { 384, 448, 512 };
    public static final int[] secondaryAmplitudes = { 96, 112, 128 };
    public static final int[] lastRowAmplitudes = { 320, 384, 448 };
    public static final int[] lastRowSecondaryAmplitudes = { 80, 96, 112 };
    /** Board points per piece type; the scores are 2, 3 or 6 times these. */
    public static final int[] basePoints = { 50, 75, 100 };
}

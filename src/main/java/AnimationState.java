/** One cell of GameBoard: kind, tile pattern, sprite, rating and the nine slots of pieces. */
public class AnimationState {
    int kind;

    int selected;

    int state;

    int timer;

    int targetId;

    int phase;

    boolean active;

    boolean previouslyActive;

    int[] ids;

    int[] values;

    int[] weights;

    int count;

    FrameAnimator animation;
    private final GameBoard owner;

    /**
     * Starts as kind 4 with no sprite (selected -1) and no tile pattern (targetId -1). The nine
     * slots start empty, each with id -1 and a zero value and weight.
     */
    public AnimationState(GameBoard paramGameBoard) {
        this.owner = paramGameBoard;
        this.kind = 4;
        this.selected = -1;
        this.state = 0;
        this.timer = 0;
        this.targetId = -1;
        this.phase = 0;
        this.active = false;
        this.previouslyActive = false;
        this.ids = new int[9];
        this.values = new int[9];
        this.weights = new int[9];
        for (int b = 0; b < this.ids.length; b++) {
            this.ids[b] = -1;
        }
        for (int b = 0; b < this.values.length; b++) {
            this.values[b] = 0;
        }
        for (int b = 0; b < this.weights.length; b++) {
            this.weights[b] = 0;
        }
        this.count = 0;
        if (this.animation != null)
            this.animation.release();
        this.animation = null;
    }
}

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
    public AnimationState(GameBoard board) {
        this.owner = board;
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
        for (int i = 0; i < this.ids.length; i++) {
            this.ids[i] = -1;
        }
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = 0;
        }
        for (int i = 0; i < this.weights.length; i++) {
            this.weights[i] = 0;
        }
        this.count = 0;
        if (this.animation != null)
            this.animation.release();
        this.animation = null;
    }
}

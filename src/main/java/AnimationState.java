public class AnimationState {
    int mode;

    int selectedIndex;

    int startX;

    int startY;

    int elapsed;

    int targetIndex;

    int step;

    boolean enabled;

    boolean finished;

    int[] slotIds;

    int[] slotValues;

    int[] slotTimers;

    int currentSlot;

    int slotCount;

    FrameAnimator animation;
    private final GameBoard owner;

    /**
     * Starts in mode 4 with nothing selected or targeted (-1). The nine slots start empty, each
     * with id -1 and a zero value and timer. currentSlot -1 with slotCount 0 means no slot is in
     * use.
     */
    public AnimationState(GameBoard paramGameBoard) {
        this.owner = paramGameBoard;
        this.mode = 4;
        this.selectedIndex = -1;
        this.startX = 0;
        this.startY = 0;
        this.elapsed = 0;
        this.targetIndex = -1;
        this.step = 0;
        this.enabled = false;
        this.finished = false;
        this.slotIds = new int[9];
        this.slotValues = new int[9];
        this.slotTimers = new int[9];
        for (int b = 0; b < this.slotIds.length; b++) {
            this.slotIds[b] = -1;
        }
        for (int b = 0; b < this.slotValues.length; b++) {
            this.slotValues[b] = 0;
        }
        for (int b = 0; b < this.slotTimers.length; b++) {
            this.slotTimers[b] = 0;
        }
        this.currentSlot = -1;
        this.slotCount = 0;
        if (this.animation != null)
            this.animation.release();
        this.animation = null;
    }
}

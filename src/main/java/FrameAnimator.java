/*
 * Plays a frame-based animation from either one Frame2 or an array of Frame2 objects, tracking the
 * current frame index and the time inside it as fixed-point values. Time enters through advance or
 * seek, which walk forward or backward through frame durations and count down repeats. drawAt
 * reads the position they leave to sample the transform tracks and to choose between drawing
 * commands directly or rendering them into a bitmap first. Frames are reference-counted through
 * FrameUtil.addRef when assigned and released in release. Off-screen bitmaps come from a static
 * pool shared by all instances, and each is borrowed and handed back within one drawAt call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 帧动画播放器：管理单个 Frame2 或 Frame2[] 数组的播放进度、循环次数与绘制。
 *
 *   - 时间以 FIXED_SHIFT 位定点数累计
 *   - 存在颜色 / 旋转 / 缩放变换时，先渲染到缓冲图像再绘制
 */
public class FrameAnimator
{
    public static int FIXED_SHIFT = 10;
    public static int FIXED_1 = 1 << FIXED_SHIFT; // 1024
    /**
     * In array mode this holds the candidate Frame2 objects and setState copies one of them into
     * frame; it is null in single-frame mode.
     */
    private Frame2[] frames;
    private Frame2 frame;
    private int frameIndex;
    /**
     * Time already spent inside the current frame in FIXED_SHIFT fixed point, so 2560 means two
     * and a half ticks.
     */
    private int subFrameTime;
    // Looping state
    /** 为 true 时切换到下一帧后丢弃多余时间，从帧边界重新计时 */
    private boolean discardRemainder;
    /** 循环设置：-2 使用 Frame2 自身的循环属性，-1 无限循环，其余为循环次数 */
    private int loopMode;
    /** 剩余循环次数（>0 剩余次数，-1 无限循环，0 已完成） */
    private int remainingRepeats;
    /** 为 true 时倒序播放 */
    private boolean backwards;
    private static boolean cachingEnabled = true;
    /**
     * Laps completed since the last resetToFrame; drawAt adds this many total durations to the
     * time it draws with.
     */
    private int cycleCount;
    /**
     * Both vectors are created lazily by obtainBuffer: bufferActive holds buffers lent out during
     * a draw, and bufferPool holds those free for reuse.
     */
    private static Vector bufferActive;
    private static Vector bufferPool;

    public FrameAnimator(Frame2 frame)
    {
        // Loop mode -2 leaves the looping choice to the Frame2's own isLooping flag.
        this.setFrames(null, frame, -2);
    }

    public FrameAnimator(int spriteId)
    {
        this(FrameUtil.load(spriteId));
    }

    /**
     * A one-element array falls back to single-frame mode. loop true loops forever (-1) and false
     * plays one pass (1).
     */
    public FrameAnimator(Frame2 frames[], boolean loop)
    {
        if (frames.length == 1)
            this.setFrames(null, frames[0], loop ? -1 : 1);
        else
            this.setFrames(frames, null, loop ? -1 : 1);
    }

    public FrameAnimator(Frame2 frame, boolean loop)
    {
        this.setFrames(null, frame, loop ? -1 : 1);
    }

    public FrameAnimator(Frame2 frames[]) {
        if (frames.length == 1) {
            this.setFrames(null, frames[0], -2);
        } else {
            this.setFrames(frames, null, -2);
        }
    }

    public FrameAnimator(int[] spriteIds) {
        this(FrameUtil.loadAll(spriteIds));
    }

    public FrameAnimator() {
    }

    /**
     * Builds a new animator over the same frames, with its own references. Loop mode -2 is kept,
     * -1 becomes endless looping and any other count becomes a single pass. The play position is
     * not carried over.
     */
    public FrameAnimator copy()
    {
        return this.loopMode == -2 ? (this.frames == null ? new FrameAnimator(frame) : new FrameAnimator(frames))
                : this.frames == null ? new FrameAnimator(frame, this.loopMode == -1) : new FrameAnimator(frames, this.loopMode == -1);
    }

    private void setFrames(Frame2[] frames, Frame2 single, int   loopMode)
    {
        // Drops the references held on the previous frames before new ones are taken; release also
        // clears frames and frame.
        if (this.frames != null)
        {
            this.release();
        }
        else if (frame != null)
        {
            frame.release();
        }
        this.frames = frames;
        if (frames != null)
        {
            for (int  j = frames.length; --j >= 0; )
            {
                FrameUtil.addRef(frames[j], 1);
            }
        }
        else
        {
            FrameUtil.addRef(single, 1);
            this.frame = single;
        }
        // Every setFrames call turns discardRemainder on, and in array mode setState selects
        // frames[0] as the current frame.
        this.setState(0, loopMode, true);
    }

    public void copyTo(FrameAnimator target)
    {
        // The target takes its own references to the same Frame2 objects and restarts from its
        // first frame.
        target.setFrames(this.frames, this.frame, this.loopMode);
    }

    public int getFrameCount()
    {
        return frame.getFrameCount();
    }

    public int getTotalDuration()
    {
        return frame.getTotalDuration();
    }

    public int getPosition()
    {
        // Example: a frame starting at 300 with subFrameTime 2560 gives 302, because the
        // fractional part is dropped.
        return frame.getFrameStart(this.frameIndex) + (this.subFrameTime >> FIXED_SHIFT);
    }

    public Frame2 getFrame()
    {
        return frame;
    }

    public Frame[] getRegions()
    {
        return frame.getFrameData(this.frameIndex).getTiles();
    }

    public Frame getRegion(int tileIndex)
    {
        return frame.getFrameData(this.frameIndex).findTile(tileIndex);
    }

    /**
     * Jumps to tick by replaying from frame 0, which also restores the repeat count. While
     * isWrapping() is true, tick wraps by the total duration and the whole laps become the cycle
     * count; otherwise it stops at the end. A zero total duration throws ArithmeticException on
     * the wrapping path.
     */
    public void seek(int tick)
    {
        int pos = tick;
        int height = getTotalDuration();
        boolean wrapping = this.isWrapping();
        if (wrapping)
            pos %= height;
        else if (pos > height)
            pos = height;
        // Replaying from frame 0 with discardRemainder off and a step of exactly FIXED_1 lands
        // advance exactly on pos; the caller's step and discard settings are put back afterwards.
        resetToFrame(0);
        boolean savedDiscard = this.discardRemainder;
        int savedStepSize = this.stepSize;
        this.discardRemainder = false;
        this.stepSize = FIXED_1;
        this.advance(pos);
        this.stepSize = savedStepSize;
        this.discardRemainder = savedDiscard;
        // Example: with a total duration of 1000 and tick 2500 while wrapping, playback goes to
        // 500 and 2 laps are recorded; advance cannot finish a lap here because pos stays below
        // the duration.
        if (wrapping)
            this.cycleCount = tick / height;
    }

    public void advance(int ticks)
    {
        // 已播放完毕时直接返回
        if (this.remainingRepeats == 0)
            return;

        // Positive ticks are scaled by stepSize into fixed point, so at the default FIXED_1 three
        // ticks become 3072. Zero or negative ticks are used unscaled.
        if (ticks > 0) {
            ticks *= this.stepSize;
            // If a positive step produces zero, playback still moves forward by one fixed unit.
            if (ticks == 0 && this.stepSize > 0)
            {
                ticks = 1;
            }
        }

        int currentFrameLength;
        if (!backwards) {
            currentFrameLength = this.frame.getFrameDuration(this.frameIndex);
            this.subFrameTime += ticks;
            if (this.subFrameTime < 0)
            {
                this.subFrameTime -= Integer.MIN_VALUE;
            }
            while (true) {
                // Each pass consumes one whole frame while the time still reaches that frame's
                // end; a frame lasting 100 ends the loop once subFrameTime drops below 102400.
                if ((this.subFrameTime >> FIXED_SHIFT) < currentFrameLength)
                {
                    break;
                }
                int mod = currentFrameLength << FIXED_SHIFT;
                this.subFrameTime -= mod;
                // With discardRemainder set, time past the boundary is dropped, so a large step
                // lands at the start of the next frame instead of carrying into later ones.
                if (this.discardRemainder)
                    this.subFrameTime = 0;
                int frameCount = this.frame.getFrameCount();
                this.frameIndex++;
                // Past the last frame a lap ends. A positive repeat count drops by one and -1
                // stays endless. Reaching 0 parks playback one fixed unit before the end of the
                // last frame, so isFinished turns true.
                if (this.frameIndex >= frameCount) {
                    if (this.remainingRepeats > 0)
                    {
                        this.remainingRepeats--;
                    }
                    if (this.remainingRepeats == 0) {
                        this.frameIndex = frameCount - 1;
                        this.subFrameTime = mod - 1;
                        return;
                    }
                    this.frameIndex = 0;
                    this.cycleCount++;
                }
                currentFrameLength = this.frame.getFrameDuration(this.frameIndex);
                mod = currentFrameLength << FIXED_SHIFT;
            }
        } else {
            // Backwards play subtracts the time. While it is negative, playback steps to the
            // previous frame and adds that frame's full length. Leaving frame 0 ends a lap the
            // same way, and finishing parks playback at the start of frame 0.
            this.subFrameTime -= ticks;
            while (this.subFrameTime < 0) {
                this.frameIndex--;
                if (this.frameIndex == -1) {
                    if (this.remainingRepeats > 0)
                    {
                        this.remainingRepeats--;
                    }
                    if (this.remainingRepeats == 0) {
                        this.frameIndex = 0;
                        this.subFrameTime = 0;
                        return;
                    }
                    this.frameIndex = this.frame.getFrameCount() - 1;
                    this.cycleCount++;
                }
                currentFrameLength = this.frame.getFrameDuration(this.frameIndex);
                // A duration of Integer.MAX_VALUE is added unshifted, because shifting it would
                // overflow.
                if (currentFrameLength != Integer.MAX_VALUE)
                {
                    currentFrameLength <<= FIXED_SHIFT;
                }
                this.subFrameTime += currentFrameLength;
                if (this.discardRemainder)
                {
                    // Discarding here puts the time just before the end of the new frame, which is
                    // where backwards play starts.
                    this.subFrameTime = currentFrameLength - 1;
                }
            }
        }
    }

    public boolean isAnimated()
    {
        return frame.hasTransformTracks();
    }

    public int getOffsetX()
    {
        // Track 1 holds the x offset and track 2 the y offset, both sampled at the current
        // position with isWrapping passed along.
        return this.isAnimated() ? frame.getTrackValue(1, this.getPosition(), this.isWrapping()) : 0;
    }

    public int getOffsetY()
    {
        return this.isAnimated() ? frame.getTrackValue(2, this.getPosition(), this.isWrapping()) : 0;
    }

    /**
     * 在 (x, y) 绘制当前帧。
     *
     * 无颜色 / 旋转 / 缩放变换时直接由 Frame2 绘制；
     * 否则先渲染到缓冲图像（或使用单条图像命令的图像），再整体绘制到画布。
     */
    public void drawAt(int x, int y)
    {
        Frame2 f = this.frame;
        LevelData levelData = f.getFrameData(this.frameIndex);
        int[][] commands = levelData.getCommands();
        int k = commands.length;
        // A frame with no drawing commands draws nothing.
        if (k == 0)
            return;
        Canvas2D s = Screen.getCanvas();
        int tint = s.getTint();
        int angle = s.getRotation();
        int sx = s.getScaleX();
        int sy = s.getScaleY();
        int position = this.getPosition();
        boolean anim = this.isAnimated();
        // Apply animation transform from Frame2
        if (anim)
        {
            x += this.getOffsetX();
            y += this.getOffsetY();
            boolean wrap = this.isWrapping();
            int rotDelta = f.getTrackValue(5, position, wrap); // ROTATION
            // A canvas tint of exactly 0xFF808080 is treated as no tint, and only then does the
            // colour track replace it.
            if (tint == 0xFF808080)
            {
                tint = f.getTrackValue(0, position, wrap); // COLOR
            }
            int scaleXAnim = f.getTrackValue(3, position, wrap); // SCALE_X
            int scaleYAnim = f.getTrackValue(4, position, wrap); // SCALE_Y
            angle += rotDelta;
            // Track scales combine with the canvas scale as fixed-point products, so a track value
            // of 512 turns a canvas scale of 1024 into 512.
            sx = scaleXAnim * sx >> FIXED_SHIFT;
            sy = scaleYAnim * sy >> FIXED_SHIFT;
        }
        // A tint with zero alpha draws nothing. This return comes before save, so there is nothing
        // to restore.
        if ((tint & 0xFF000000) == 0)
            return;

        if (anim)
        {
            s.save();
            s.setTint(tint);
            s.setRotation(angle);
            s.setScale(sx, sy);
        }

        boolean drawAsBitmap = false;
        boolean singleImage = false;
        int originX = f.getPivotX();
        int originY = f.getPivotY();
        int flip = 0;
        Bitmap image = null;
        // A lone command of type 1 is drawn straight from its shared image. Fields 1 and 2 give
        // the negated origin, field 3 the image id, and bits 0 and 1 of field 4 the flip flags.
        if (k == 1)
        {
            int first[] = commands[0];
            int  cmdType = first[0];
            if (cmdType == 1)
            {
                drawAsBitmap = true;
                singleImage = true;
                originX = -first[1];
                originY = -first[2];
                image = FrameUtil.getShared(first[3]);
                int mirror = first[4];
                if ((mirror & 1) != 0)
                {
                    flip = 1;
                }
                if ((mirror & 2) != 0)
                {
                    flip |= 2;
                }
            }
        }
        if (!drawAsBitmap)
        {
            // With the neutral tint, blend and alpha modes of at most 1 and no effect, commands
            // are drawn directly unless the canvas is scaled or rotated and some command is of
            // type 1, 5, 7 or 9. Any other tint or mode always goes through a bitmap.
            if (tint == 0xFF808080 && s.getBlendMode() <= 1 && s.getAlphaMode() <= 1 && s.getEffect() == 0)
            {
                if (s.getScaleX() != FIXED_1 || s.getScaleY() != FIXED_1 || s.getRotation() != 0)
                {
                    for (int  m = 0; m < k; m++)
                    {
                        int cmdType = commands[m][0];
                        switch (cmdType)
                        {
                        case 1:
                        case 5:
                        case 7:
                        case 9:
                            drawAsBitmap = true;
                            // Setting m to k ends the scan at the first match.
                            m = k;
                            break;
                        }
                    }

                }
            }
            else
            {
                drawAsBitmap = true;
            }
        }
        // Time measured across laps: with a duration of 1000, position 200 in lap 3 passes 3200 to
        // Frame2.draw.
        int time = position + this.getCycles() * f.getTotalDuration();
        if (drawAsBitmap)
        {
            // A cacheable frame renders into the bitmap its LevelData owns and reuses it while the
            // canvas reports it valid and the frame has no special command. Other frames borrow a
            // pooled buffer.
            boolean cached = isCachingEnabled() && f.isCacheable();
            Bitmap bitmap;
            if (singleImage)
            {
                bitmap = image;
            }
            else
            {
                int w = f.getWidth();
                int h = f.getHeight();
                boolean bufferValid = false;
                if (cached)
                {
                    bitmap = levelData.getBounds();
                    if (!levelData.hasSpecialCommand())
                    {
                        bufferValid = s.isBufferValid(bitmap);
                    }
                }
                else
                {
                    levelData.clearBounds();
                    bitmap = obtainBuffer(w, h);
                }
                if (!bufferValid)
                {
                    // The buffer is rendered with the canvas state reset except for quality, with
                    // no translation and the buffer as target. restore then returns the caller's
                    // state, transform included.
                    s.save();
                    int quality = s.getQuality();
                    s.resetState();
                    s.setQuality(quality);
                    s.clearBuffer(bitmap, w, h);
                    s.setTranslation(0, 0);
                    s.setTarget(bitmap);
                    f.draw(originX, originY, time);
                    s.restore();
                }
            }
            int cx = s.getTranslateX();
            int cy = s.getTranslateY();
            // The bitmap is placed at (x, y), shifted by the negated origin, under a temporary
            // translation, and the previous translation is put back afterwards.
            s.setTranslation(x, y);
            s.drawImage(bitmap, -originX, -originY, flip, Graphics.TOP | Graphics.LEFT);
            s.setTranslation(cx, cy);
            // Only pooled buffers are handed back; cached bitmaps stay with their LevelData, and a
            // single image stays shared.
            if (!cached && !singleImage)
            {
                bufferActive.removeElement(bitmap);
                bufferPool.addElement(bitmap);
            }
        }
        else
        {
            f.draw(x, y, time);
        }
        if (anim)
        {
            // Undoes the save made when the track transforms were applied.
            s.restore();
        }
    }

    // Obtain a cached buffer or create a new one, with width/height adjusted
    private static Bitmap obtainBuffer(int width, int height) {
        // Takes the last pooled bitmap at least as large as the request, resetting the clip of
        // each one inspected. A new bitmap is 20% larger each way, so a 100 by 50 request creates
        // 120 by 60 and later slightly bigger requests can reuse it. A clip then narrows any
        // larger bitmap to the requested size.
        if (bufferActive == null) {
            bufferActive = new Vector();
            bufferPool = new Vector();
        }

        Bitmap buf = null;
        boolean hadPrev = false;
        int i = bufferPool.size();
        while (--i >= 0) {
            buf = (Bitmap)bufferPool.elementAt(i);
            buf.resetClip();
            if (width <= buf.getWidth() && height <= buf.getHeight()) {
                bufferPool.removeElementAt(i);
                hadPrev = true;
                break;
            }
        }

        if (!hadPrev) {
            int newW = width * 12 / 10;
            int newH = height * 12 / 10;
            buf = new Bitmap(newW, newH);
        }

        if (width != buf.getWidth() || height != buf.getHeight()) {
            buf.setClip(0, 0, width, height);
        }

        bufferActive.addElement(buf);

        return buf;
    }

    /**
     * 临时把画布的 Graphics 换成 g，调用 drawAt() 后再恢复。
     */
    public void paint(Graphics g, int x, int y)
    {
        Canvas2D s = Screen.getCanvas();
        Graphics prev = s.getGraphics();
        s.setGraphics(g);
        drawAt(x, y);
        s.setGraphics(prev);
    }

    /**
     * 切换帧与循环参数并从头开始播放。
     * - index: 数组模式下切换到的 Frame2 下标；单帧模式下不使用
     * - loopMode: 循环设置（-2 使用 Frame2 自身的循环属性）
     * - discardRemainder: 切换帧后是否丢弃多余时间
     */
    public void setState(int index, int loopMode, boolean discardRemainder)
    {
        // index is used only in array mode. Backwards play starts at the last frame and forwards
        // play at the first.
        if (frames != null)
            frame = frames[index];
        this.loopMode = loopMode;
        this.discardRemainder = discardRemainder;
        if (!backwards)
            resetToFrame(0);
        else
            resetToFrame(this.getFrameCount() - 1);
    }

    public int indexOfFrame()
    {
        if (frames == null)
            return 0;
        int  j;
        // Finds the current frame in the array by identity.
        for (j = 0; frame != frames[j]; j++);
        return j;
    }

    public int getFrameTotal()
    {
        if (frames == null)
            return frame == null ? 0 : 1;
        else
            return frames.length;
    }

    /**
     * Also resets the lap count and the repeats, so a finished animation can play again. index is not
     * range-checked.
     */
    public void resetToFrame(int index)
    {
        frameIndex = index;
        cycleCount = 0;
        // Initialize remainingRepeats depending on loop configuration
        if (loopMode == -2)
        {
            // For mode -2 the frame decides: a looping frame plays forever (-1), otherwise once.
            // Any other mode is taken as the repeat count itself.
            if (frame.isLooping())
                remainingRepeats = -1;
            else
                remainingRepeats = 1;
        }
        else
            remainingRepeats = loopMode;
        // 倒序播放时从该帧末尾开始计时
        if (!backwards)
            subFrameTime = 0;
        else
            subFrameTime = (frame.getFrameDuration(index) << FIXED_SHIFT) - 1;
    }

    public int getFrameIndex()
    {
        return frameIndex;
    }

    public boolean isFinished()
    {
        return remainingRepeats == 0;
    }

    public int getPivotX()
    {
        return frame.getPivotX();
    }

    public int getPivotY()
    {
        return frame.getPivotY();
    }

    public int getBoundsWidth()
    {
        return frame.getWidth();
    }

    public int getBoundsHeight()
    {
        return frame.getHeight();
    }

    public void release()
    {
        // In array mode frame points into frames, so releasing the array covers it.
        // FrameUtil.purge runs after the references are dropped, and frame is cleared in both
        // modes.
        if (frames != null)
        {
            for (int  j = frames.length; --j >= 0; )
            {
                frames[j].release();
            }
            FrameUtil.purge();
            frames = null;
        } else if (frame != null) {
            frame.release();
            FrameUtil.purge();
        }
        frame = null;
    }

    public boolean isWrapping()
    {
        // True for endless play or when more than one lap is left, so the final lap of a counted
        // run no longer wraps.
        return remainingRepeats == -1 || remainingRepeats > 1;
    }

    public static boolean isCachingEnabled()
    {
        return cachingEnabled;
    }

    public int getCycles()
    {
        return cycleCount;
    }

    /**
     * Multiplier that advance applies to positive tick counts; FIXED_1 maps one tick to one unit
     * of frame time, and seek sets it temporarily.
     */
    private int stepSize = FIXED_1;
}

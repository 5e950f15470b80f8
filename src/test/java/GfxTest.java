/*
 * Tests frame-animation playback, transform-track interpolation, level-data parsing and a
 * random-range helper. Most tests write a binary record with DataOutputStream, which is
 * big-endian, and read it back through ByteStream into Frame2, FrameAnimator or LevelData. The
 * first test instead builds its animator from a numeric id after FrameUtil.init has run. The
 * helper test samples MathUtil.randomRange many times.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class GfxTest
{
    @Test
    public void animationFromItsFilePlaysThroughAndStops()
    {
        // Called before the animator is built from a numeric id rather than from bytes written by
        // the test.
        FrameUtil.init();
        FrameAnimator fist = new FrameAnimator(0x10082); // 5 frames of 100 ms, not looping
        for (int i = 0; i < 5; i++) {
            assertEquals(i, fist.getFrameIndex());
            assertFalse(fist.isFinished());
            // After the fifth advance the index stays at 4 rather than wrapping back to 0, and
            // isFinished turns true; both are checked after the loop.
            fist.advance(100);
        }
        assertTrue(fist.isFinished());
        assertEquals(4, fist.getFrameIndex());
    }

    @Test
    public void loopingAnimationStartsOverAfterItsLastFrame() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2);                 // two frames
        out.writeByte(1);                 // looping
        out.write(new byte[8]);           // pivot and size
        // One int duration in ms per frame, written after the header and before the frames' data:
        // two frames here, so two ints.
        out.writeInt(50);
        out.writeInt(50);
        for (int f = 0; f < 2; f++) {
            out.write(new byte[5]);       // origin, no tiles
            out.writeShort(0);            // no commands
        }
        byte[] data = bytes.toByteArray();
        FrameAnimator a = new FrameAnimator(new Frame2(ByteStream.forReading(data, 0, data.length)));
        // Each 50 ms advance moves one frame, and the index wraps on the looping animation: 1, 0,
        // 1, 0. Four advances are two full passes, so getCycles is 2 and the animation never
        // finishes.
        for (int i = 1; i <= 4; i++) {
            a.advance(50);
            assertEquals(i % 2, a.getFrameIndex());
        }
        assertEquals(2, a.getCycles());
        assertFalse(a.isFinished());
    }

    @Test
    public void transformTrackBeforeItsFirstKeyHoldsTheFirstValue() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);                 // one frame
        out.writeByte(4);                 // with tracks
        out.write(new byte[8]);           // pivot and size
        out.writeInt(100);
        out.write(new byte[5]);           // origin, no tiles
        out.writeShort(0);                // no commands
        out.writeByte(0);                 // colour: no keys
        out.writeByte(2);                 // x: 7 at 50 ms, 9 at 80 ms, linear
        // Each key is an int time in ms, a byte mode and a short value.
        out.writeInt(50);
        out.writeByte(0);
        out.writeShort(7);
        out.writeInt(80);
        out.writeByte(0);
        out.writeShort(9);
        out.write(new byte[4]);           // y, scales and rotation: no keys
        byte[] data = bytes.toByteArray();
        FrameAnimator a = new FrameAnimator(new Frame2(ByteStream.forReading(data, 0, data.length)));
        // At time 0, before the first key at 50 ms, the offset holds that key's 7 rather than
        // extrapolating. At 80 ms it reaches the last key's 9.
        assertEquals(7, a.getOffsetX());
        a.advance(80);
        assertEquals(9, a.getOffsetX());
    }

    @Test
    public void levelDataReadsTilesAndCommands() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout read by load: two shorts of origin, a byte tile count, then for each tile a byte
        // id and four signed shorts. After that comes a short command count, and for each command
        // a byte opcode and its arguments.
        out.writeShort(3);                // origin
        out.writeShort(4);
        out.writeByte(2);                 // two tiles: id, x, y, w, h
        out.writeByte(7);
        out.writeShort(-5);
        out.writeShort(6);
        out.writeShort(20);
        out.writeShort(10);
        out.writeByte(1);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(2);
        out.writeShort(2);                // two commands
        out.writeByte(3);                 // fill rect: colour, x, y, w, h
        // As a signed int, 0xFF00FF00 is -16711936, the value the expected string shows.
        out.writeInt(0xFF00FF00);
        out.writeShort(1);
        out.writeShort(2);
        out.writeShort(30);
        out.writeShort(40);
        out.writeByte(7);                 // clip: x, y, w, h
        out.writeShort(-1);
        out.writeShort(-2);
        out.writeShort(50);
        out.writeShort(60);
        byte[] data = bytes.toByteArray();
        LevelData frame = new LevelData(false, null);
        frame.load(ByteStream.forReading(data, 0, data.length), false, false);
        Frame tile = frame.findTile(7);
        assertEquals(-5, tile.getX());
        assertEquals(6, tile.getY());
        assertEquals(20, tile.getWidth());
        assertEquals(10, tile.getHeight());
        assertEquals(2, frame.findTile(1).getHeight());
        // Only ids 7 and 1 were written, so an unknown id gives null.
        assertNull(frame.findTile(2));
        int[][] commands = frame.getCommands();
        assertEquals(2, commands.length);
        // Each command row holds its opcode first, then its arguments in order: six ints for the
        // fill, five for the clip.
        assertEquals("[3, -16711936, 1, 2, 30, 40]", java.util.Arrays.toString(commands[0]));
        assertEquals("[7, -1, -2, 50, 60]", java.util.Arrays.toString(commands[1]));
    }

    @Test
    public void randomRangeIncludesBothEndsAndNothingElse()
    {
        boolean low = false;
        boolean high = false;
        // With three possible values, missing an end over 10000 draws has odds of (2/3)^10000, so
        // a failure of low && high means an end is excluded.
        for (int i = 0; i < 10000; i++) {
            int r = MathUtil.randomRange(3, 5);
            assertTrue(r >= 3 && r <= 5);
            low |= r == 3;
            high |= r == 5;
        }
        assertTrue(low && high);
    }
}

/*
 * Writes two ints and two booleans to a ByteStream, reads them back from its bytes in the same
 * order, and expects an EOFException once all written bytes are used up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;

import org.junit.Test;

public class ByteStreamTest
{
    @Test
    public void writtenValuesReadBackInOrderThenEndOfStream() throws Exception
    {
        ByteStream out = ByteStream.create();
        out.writeInt(-5);
        out.writeBoolean(true);
        out.writeInt(123456789);
        out.writeBoolean(false);
        byte[] bytes = out.toByteArray();
        // 10 bytes come from two ints of four bytes and two booleans of one byte each.
        assertEquals(10, out.length());
        ByteStream in = ByteStream.forReading(bytes, 0, bytes.length);
        assertEquals(-5, in.readInt());
        assertTrue(in.readBoolean());
        assertEquals(123456789, in.readInt());
        assertFalse(in.readBoolean());
        try {
            // All 10 bytes are consumed by now, so one more int read must fail.
            in.readInt();
            fail("read past the end");
        } catch (EOFException expected) {
        }
    }
}

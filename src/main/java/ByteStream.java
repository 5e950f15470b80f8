/*
 * Reads or writes big-endian binary values through the standard Java data streams, and one
 * instance works in only one of two modes, set by its factory. forReading reads a slice of an
 * existing array through a DataInputStream. create collects writes in a growable in-memory buffer,
 * and toByteArray copies them out. Running out of data during a read is passed on as EOFException,
 * while any other I/O error becomes false or 0. Writes ignore such errors and do nothing on a
 * reading instance.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Byte stream utilities for reading/writing binary data.
 */

public final class ByteStream
{
    DataInputStream input;
    /**
     * Set by the factory; it decides which size length() reports and makes every write method
     * return at once.
     */
    boolean reading;
    private DataOutputStream output;
    ByteArrayOutputStream buffer;
    byte[] data;
    int offset;
    int length;

    private ByteStream()
    {
    }

    /**
     * Reads begin at offs and stop after length bytes, so a read past offs + length raises
     * EOFException even when the array is longer.
     */
    public static ByteStream forReading(byte[] data, int offs, int length)
    {
        ByteStream bs = new ByteStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(data, offs, length);
        bs.input = new DataInputStream(bis);
        bs.data = data;
        bs.length = length;
        bs.offset = offs;
        bs.reading = true;
        return bs;
    }

    public static ByteStream create()
    {
        ByteStream bs = new ByteStream();
        bs.buffer = new ByteArrayOutputStream();
        bs.output = new DataOutputStream(bs.buffer);
        bs.reading = false;
        return bs;
    }

    /**
     * In reading mode this is the slice size given at creation, not the bytes still unread; in
     * writing mode it is the count written so far, e.g. 5 after one writeInt and one writeByte.
     */
    public final int length()
    {
        if (reading) {
            return length;
        }
        return buffer.size();
    }

    /**
     * Every read method follows this pattern: EOFException from an exhausted slice is rethrown so
     * callers can stop, and any other IOException is reported as a default value.
     */
    public final boolean readBoolean() throws EOFException
    {
        try
        {
            return input.readBoolean();
        }
        catch (EOFException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public final byte readByte() throws EOFException
    {
        try
        {
            return input.readByte();
        }
        catch (EOFException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            return 0;
        }
    }

    /**
     * Returns 0 to 255, so a stored 0xFF gives 255 here where readByte gives -1.
     */
    public final int readUnsignedByte() throws EOFException
    {
        try
        {
            return input.readUnsignedByte();
        }
        catch (EOFException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            return 0;
        }
    }

    public final short readShort() throws EOFException
    {
        try
        {
            return input.readShort();
        }
        catch (EOFException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            return 0;
        }
    }

    public final int readInt() throws EOFException
    {
        try
        {
            return input.readInt();
        }
        catch (EOFException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            return 0;
        }
    }

    /**
     * Every write method returns without writing on an instance made by forReading, and drops any
     * IOException from the buffer.
     */
    public final void writeBoolean(boolean value)
    {
        if (reading)
        {
            return;
        }
        try
        {
            output.writeBoolean(value);
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Only the low 8 bits are stored, so 300 writes 44.
     */
    public final void writeByte(int value)
    {
        if (reading)
        {
            return;
        }
        try
        {
            output.writeByte(value);
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Stores four bytes, high byte first, matching readInt.
     */
    public final void writeInt(int value)
    {
        if (reading)
        {
            return;
        }
        try
        {
            output.writeInt(value);
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Returns a copy of all bytes written so far.
     */
    public final byte[] toByteArray()
    {
        return buffer.toByteArray();
    }
}

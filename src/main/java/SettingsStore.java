import java.io.EOFException;

public class SettingsStore
{
  //== Single instance of the store
  private static SettingsStore instance = null;
  //== List of persisted settings
  private int[] values = new int[26];

  //== Initialize the store and load defaults
  protected SettingsStore()
  {
    resetValues();
  }

  //== Access the unique store instance
  public static SettingsStore getInstance()
  {
    // Created on first use; resetValues only zeroes slots 0 and 1, and the rest start at 0 from
    // array creation.
    if (instance == null) 
      instance = new SettingsStore();
    return instance;
  }

  //== Reset the first two values
  public void resetValues()
  {
    values[0] = 0;
    values[1] = 0;
  }

  //== Save all values to the provided container
  public ByteStream save(ByteStream container)
  {
    // The length prefix comes first so that load can size the array.
    container.writeInt(values.length);
    for (int i = 0; i < values.length; i++) 
      container.writeInt(values[i]);
    return container;
  }

  //== Load values from the container
  public ByteStream load(ByteStream container) throws EOFException
  {
    // The array size comes from the stream and replaces the 26 slots; a later index past it
    // throws.
    values = new int[container.readInt()];
    for (int i = 0; i < values.length; i++) 
      values[i] = container.readInt();
    return container;
  }

  //== Store a value
  public void setValue(int index, int value)
  {
    values[index] = value;
  }

  //== Retrieve a stored value
  public int getValue(int index)
  {
    return values[index];
  }

  //== Populate several settings at once
  public void setConfig(int[] rowOffsets, int sway, int level, int totalOffset, int baseOffset)
  {
    // Row offsets start at slot 6, so at most 20 fit in the default 26 slots. level goes to slot 0
    // and sway to slot 1.
    for (int i = 0; i < rowOffsets.length; i++) 
      setValue(6 + i, rowOffsets[i]);
    setValue(0, level);
    setValue(1, sway);
    setValue(4, totalOffset);
    setValue(5, baseOffset);
  }
}

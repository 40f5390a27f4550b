/**
 * Plain mutable holder of public arrays and scalars, with no methods.
 */
public final class PacketState {
    public short[] shortValues;
    public byte[] byteValues;

    public int count;
    public byte mode;
    public long timestamp;
    /**
     * Starts at -1, while the other fields default to zero or null.
     */
    public short lastIndex = -1;
}

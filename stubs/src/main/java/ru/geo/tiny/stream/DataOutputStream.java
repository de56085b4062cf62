// Stand-in for ru.geo.tiny.stream.DataOutputStream (the maker's stream library, not served by any
// registry): writes ints, longs and doubles in big-endian order, or little-endian when asked.
package ru.geo.tiny.stream;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DataOutputStream extends FilterOutputStream {

    private final boolean littleEndian;

    public DataOutputStream(OutputStream out, boolean littleEndian) {
        super(new BufferedOutputStream(out));
        this.littleEndian = littleEndian;
    }

    public void writeInt(int value) throws IOException {
        writeBytes(value & 0xffffffffL, 4);
    }

    public void writeLong(long value) throws IOException {
        writeBytes(value, 8);
    }

    public void writeDouble(double value) throws IOException {
        writeLong(Double.doubleToLongBits(value));
    }

    private void writeBytes(long value, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            int shift = littleEndian ? 8 * i : 8 * (count - 1 - i);
            out.write((int) (value >>> shift) & 0xff);
        }
    }
}

/*
 * Stand-in for the app's backend server: the placeholder picture served at every image URL it
 * hands out, a solid-colour PNG built in code (java.util.zip for the deflate stream and CRCs).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    /** Soft colours; an image path always gets the same one. */
    private static final int[] PALETTE = {
            0xC9D6DF, 0xE3C9B5, 0xB8C5A6, 0xD8B4C8, 0xA9C1D9, 0xE0D5A8, 0xBFB1D6, 0xCFCFCF
    };

    private static final Map<String, byte[]> CACHE = new HashMap<>();

    private Png() {
    }

    /** The placeholder for an image path: its colour comes from the path. */
    static synchronized byte[] forPath(String path, int width, int height) {
        int rgb = PALETTE[(path.hashCode() & 0x7fffffff) % PALETTE.length];
        String key = width + "x" + height + "#" + rgb;
        byte[] png = CACHE.get(key);
        if (png == null) {
            png = solid(width, height, rgb);
            CACHE.put(key, png);
        }
        return png;
    }

    /** An 8-bit RGB PNG of one colour. */
    static byte[] solid(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
            deflater.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(8);  // bit depth
            header.write(2);  // colour type RGB
            header.write(0);  // compression
            header.write(0);  // filter
            header.write(0);  // no interlace
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}

package travelstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/** City pictures, airline logos and hotel photos: solid-colour PNGs of the asked size. */
final class ImageService {

    private static final int MAX_SIDE = 4000;
    private static final Pattern CITY = Pattern.compile("/static/cities/(\\d{1,6})x(\\d{1,6})/([A-Za-z]{3})\\.jpg");
    private static final Pattern LOGO = Pattern.compile("/(\\d{1,6})/(\\d{1,6})/([A-Za-z0-9]{2,3})\\.png");
    private static final Pattern PHOTO = Pattern.compile("/image_v2/crop/h(\\d+)_(\\d+)/(\\d{1,6})/(\\d{1,6})\\.jpg");

    /**
     * Each matching path gets a PNG of one solid colour, even paths ending in .jpg, whereas the
     * real image hosts serve actual photos and logos. The colour comes from a hash of the name in
     * the path, so the same path always gives the same colour.
     */
    Reply image(String host, String path) {
        Matcher m;
        if (host.equals("cdn.mphoto.hotellook.com") && (m = CITY.matcher(path)).matches()) {
            return png(m.group(1), m.group(2), "city:" + m.group(3).toLowerCase(Locale.ROOT));
        }
        if (host.equals("pics.avs.io") && (m = LOGO.matcher(path)).matches()) {
            return png(m.group(1), m.group(2), "airline:" + m.group(3).toUpperCase(Locale.ROOT));
        }
        if (host.equals("cdn.photo.hotellook.com") && (m = PHOTO.matcher(path)).matches()) {
            return png(m.group(3), m.group(4), "hotel:" + m.group(1) + "_" + m.group(2));
        }
        return Reply.notFound();
    }

    private static Reply png(String w, String h, String name) {
        int width = Math.min(Integer.parseInt(w), MAX_SIDE);
        int height = Math.min(Integer.parseInt(h), MAX_SIDE);
        if (width < 1 || height < 1) {
            return Reply.notFound();
        }
        int hash = StubData.hash(name);
        int r = 40 + (hash & 0xff) * 180 / 255;
        int g = 40 + ((hash >> 8) & 0xff) * 180 / 255;
        int b = 40 + ((hash >> 16) & 0xff) * 180 / 255;
        return new Reply(200, "image/png", png(width, height, r, g, b));
    }

    /** A truecolour PNG of one colour: signature, IHDR, one IDAT, IEND. */
    static byte[] png(int width, int height, int r, int g, int b) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());

            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) r;
                row[2 + x * 3] = (byte) g;
                row[3 + x * 3] = (byte) b;
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            DeflaterOutputStream z = new DeflaterOutputStream(idat, deflater);
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
            z.close();
            deflater.end();
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}

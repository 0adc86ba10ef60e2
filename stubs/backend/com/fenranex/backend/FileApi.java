/* Backend stand-in: what is asked for by path rather than by m= and a=: images, APKs and plain pages. */
package com.fenranex.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class FileApi {

    static final File FILES = new File(Backend.DIR, "files");

    /**
     * /img/... : a small placeholder PNG of one solid colour, picked from the file name (icons,
     * screenshots, banners, splash images). Other paths: the file of that name in stubs/backend/files
     * (/apk/game_<id>.apk, /apk/xyapp_update.apk: small APKs made by files/make_apks.sh), else 404.
     */
    static Object answer(Backend.Call call) throws Exception {
        String path = call.path;
        if (path.startsWith("/img/")) {
            return png(16, 16, 0xFF000000 | (path.hashCode() * 0x9E3779B9 >>> 8));
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        File file = new File(FILES, name);
        if (name.isEmpty() || name.endsWith(".sh") || name.endsWith(".keystore") || !file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }

    /** A width x height PNG (8-bit RGB) filled with one colour. */
    static byte[] png(int width, int height, int argb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                raw.write(argb >> 16 & 0xFF);
                raw.write(argb >> 8 & 0xFF);
                raw.write(argb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0}); // depth 8, colour type RGB, no interlace
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(body.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt((int) crc.getValue());
    }
}

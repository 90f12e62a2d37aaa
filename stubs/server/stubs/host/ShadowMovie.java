package stubs.host;

import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the device's GIF decoder behind android.graphics.Movie (native code that the host lacks,
 * so Movie.decodeStream answers null there). Reads a GIF's size from its header and its duration from
 * the frame delays; anything that is not a GIF gives null, as on a device. Drawing is not provided.
 * Use with @Config(shadows = ShadowMovie.class).
 */
@Implements(Movie.class)
public class ShadowMovie {

    private int width;
    private int height;
    private int duration;

    @Implementation
    protected static Movie nativeDecodeStream(InputStream is) {
        byte[] b;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            b = out.toByteArray();
        } catch (IOException e) {
            return null;
        }
        if (b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F') {
            return null;
        }
        int delay = 0;
        int p = 13 + ((b[10] & 0x80) != 0 ? 3 << ((b[10] & 7) + 1) : 0);
        while (p < b.length && b[p] != 0x3B) {
            if (b[p] == 0x21) {
                if ((b[p + 1] & 0xFF) == 0xF9) {
                    delay += (b[p + 4] & 0xFF) | (b[p + 5] & 0xFF) << 8;
                }
                p += 2;
            } else if (b[p] == 0x2C) {
                p += 10 + ((b[p + 9] & 0x80) != 0 ? 3 << ((b[p + 9] & 7) + 1) : 0) + 1;
            } else {
                return null;
            }
            while (p < b.length && b[p] != 0) {
                p += (b[p] & 0xFF) + 1;
            }
            p++;
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ShadowMovie shadow = Shadow.extract(movie);
        shadow.width = (b[6] & 0xFF) | (b[7] & 0xFF) << 8;
        shadow.height = (b[8] & 0xFF) | (b[9] & 0xFF) << 8;
        shadow.duration = delay * 10;
        return movie;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return duration;
    }
}

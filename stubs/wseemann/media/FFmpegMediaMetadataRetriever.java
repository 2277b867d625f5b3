// Stand-in for FFmpegMediaMetadataRetriever: grabs a frame with Debian's ffmpeg (ProcessBuilder) and decodes it with BitmapFactory.
package wseemann.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FFmpegMediaMetadataRetriever {
    public static final int OPTION_NEXT_SYNC = 1;
    public static final int OPTION_CLOSEST = 3;

    private String path;

    public FFmpegMediaMetadataRetriever() {
    }

    public void setDataSource(String path) throws IllegalArgumentException {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        this.path = path;
    }

    /**
     * The frame at timeUs (microseconds), or null if ffmpeg fails or gives no frame. The option is
     * ignored: ffmpeg's -ss before -i always seeks to the exact time.
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (path == null) {
            return null;
        }
        File frame = null;
        try {
            frame = File.createTempFile("frame", ".png");
            String seconds = String.format(Locale.US, "%.6f", timeUs / 1000000.0);
            // Runs an ffmpeg executable found on the PATH as a separate process and waits for it
            // to exit, while the library decodes in-process through its bundled native FFmpeg.
            Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-ss", seconds, "-i", path,
                    "-frames:v", "1", frame.getPath())
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            if (p.waitFor() != 0 || frame.length() == 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(frame.getPath(), options);
        } catch (IOException | InterruptedException e) {
            return null;
        } finally {
            if (frame != null) {
                frame.delete();
            }
        }
    }

    public void release() {
        path = null;
    }
}

// Stand-in for EpMedia's Jni.VideoUitls (the library is not served): the length of a video file,
// read through MediaMetadataRetriever.
package Jni;

import android.media.MediaMetadataRetriever;

public class VideoUitls {

    /**
     * @return length in milliseconds, 0 when the file can't be read
     */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

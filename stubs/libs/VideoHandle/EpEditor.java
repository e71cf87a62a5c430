// Stand-in for EpMedia's VideoHandle.EpEditor (the library, an FFmpeg engine, is not served). With
// no FFmpeg here it writes the whole input to the output: the clip range and the format are not
// applied. A missing or unreadable input fails.
package VideoHandle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class EpEditor {

    public enum Format {
        MP3, MP4
    }

    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(EpVideo video, OutputOption option, OnEditorListener listener) {
        copy(video.path, option.outPath, listener);
    }

    public static void demuxer(String videoPath, String outPath, Format format, OnEditorListener listener) {
        copy(videoPath, outPath, listener);
    }

    private static void copy(String in, String out, OnEditorListener listener) {
        try {
            File target = new File(out);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Files.copy(new File(in).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            listener.onProgress(1f);
            listener.onSuccess();
        } catch (Exception e) {
            listener.onFailure();
        }
    }
}

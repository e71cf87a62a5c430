// Stand-in for EpMedia's VideoHandle.EpVideo (the library is not served): a video to edit and the
// part of it to keep.
package VideoHandle;

public class EpVideo {
    final String path;
    float clipStart;
    float clipEnd = -1;

    public EpVideo(String path) {
        this.path = path;
    }

    public EpVideo clip(float start, float end) {
        clipStart = start;
        clipEnd = end;
        return this;
    }
}

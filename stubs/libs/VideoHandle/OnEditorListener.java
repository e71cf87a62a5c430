// Stand-in for EpMedia's VideoHandle.OnEditorListener (the library is not served): callback of an edit.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}

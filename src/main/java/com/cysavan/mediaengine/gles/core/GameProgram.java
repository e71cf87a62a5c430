package com.cysavan.mediaengine.gles.core;

import com.cysavan.mediaengine.vslam.MarkerInfo;
import com.drasarex.gameplaylib.Game;

/**
 * A 3D model drawn by the game engine for a mark. Each instance loads its model under its own id.
 */
public abstract class GameProgram {
    protected static int nextModelId = 1;

    protected int modelId;
    protected boolean loaded;
    private boolean shown;

    public abstract void loadModel(String modelAssets);

    public abstract void updateMarkInfo(MarkerInfo info, float[] viewMatrix, float[] projectionMatrix);

    public boolean isHasLoad() {
        return loaded;
    }

    public void showGame() {
        if (loaded && !shown) {
            Game.Instance().showModel(modelId, true);
            shown = true;
        }
    }

    public void hideGame() {
        if (shown) {
            Game.Instance().showModel(modelId, false);
            shown = false;
        }
    }

    public void playAnim() {
        if (shown) {
            Game.Instance().playAnim(modelId);
        }
    }

    public void release() {
        if (loaded) {
            Game.Instance().unloadModel(modelId);
            loaded = false;
            shown = false;
        }
    }
}

// Stand-in for the gameplay 3D engine (com.drasarex.gameplaylib.Game), a renderer no registry serves. It keeps
// the models loaded by id, which are shown, and the transform and colour each shown model was last given; a
// frame consumes the transforms queued since the one before, as a renderer draws them once.
package com.drasarex.gameplaylib;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Game {
    private static Game instance;

    private String rootPath;
    private boolean running;
    private int viewWidth;
    private int viewHeight;
    private long frames;
    private final float[] projection = new float[16];
    private final Map<Integer, String> models = new HashMap<>();
    private final Set<Integer> shown = new HashSet<>();
    private final Map<Integer, float[]> transforms = new HashMap<>();
    private final Map<Integer, float[]> drawn = new HashMap<>();
    private final Map<Integer, Integer> animations = new HashMap<>();

    public static synchronized Game Instance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    public synchronized void init(String rootPath, boolean debug) {
        this.rootPath = rootPath;
    }

    public synchronized void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public synchronized void run() {
        running = true;
    }

    /**
     * Nothing is drawn in this stub. A frame only counts itself and copies the transforms of shown
     * models into drawn, whereas the gameplay engine renders the scene each frame.
     */
    public synchronized void frame() {
        if (!running) {
            return;
        }
        frames++;
        drawn.clear();
        for (Map.Entry<Integer, float[]> e : transforms.entrySet()) {
            if (shown.contains(e.getKey())) {
                drawn.put(e.getKey(), e.getValue());
            }
        }
        transforms.clear();
    }

    public synchronized void setCameraProjectionMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, projection, 0, 16);
    }

    public synchronized void loadModel(String asset, String name, int modelId) {
        models.put(modelId, asset + "#" + name);
    }

    public synchronized void unloadModel(int modelId) {
        models.remove(modelId);
        shown.remove(modelId);
        transforms.remove(modelId);
        animations.remove(modelId);
    }

    public synchronized void showModel(int modelId, boolean visible) {
        if (visible && models.containsKey(modelId)) {
            shown.add(modelId);
        } else {
            shown.remove(modelId);
        }
    }

    public synchronized void playAnim(int modelId) {
        if (shown.contains(modelId)) {
            Integer step = animations.get(modelId);
            animations.put(modelId, step == null ? 1 : step + 1);
        }
    }

    public synchronized void addModelTransform(int modelId, float[] matrix, float[] color) {
        if (!models.containsKey(modelId)) {
            return;
        }
        float[] t = new float[20];
        System.arraycopy(matrix, 0, t, 0, 16);
        System.arraycopy(color, 0, t, 16, 4);
        transforms.put(modelId, t);
    }

    public synchronized void release() {
        running = false;
        models.clear();
        shown.clear();
        transforms.clear();
        drawn.clear();
        animations.clear();
    }
}

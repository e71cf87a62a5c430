package com.cysavan.publiclib.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the stack of created activities, most recent last, for the whole app.
 */
public class AppManager {

    /**
     * volatile, so double-checked creation never hands out a half-built instance.
     */
    private static volatile AppManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    /**
     * Number of started activities; CleanApplication counts it up and down to tell foreground
     * from background.
     */
    public int finalCount = 0;

    private int appStatus = 0;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * The activity on top of the stack, or null when none is alive.
     */
    public synchronized Activity currentActivity() {
        // lastElement is the activity added most recently.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Takes the activity off the stack and finishes it unless it is already finishing.
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) return;
        // Removed before finishing, so currentActivity no longer returns it while it closes.
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public synchronized int countActivity(Class<?> cls) {
        int count = 0;
        for (Activity activity : activityStack) {
            // Exact class match, so subclasses of cls are not counted.
            if (activity.getClass().equals(cls)) count++;
        }
        return count;
    }

    public synchronized void finishAllActivity() {
        // A copy is walked, so a call back into this class during finish cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) activity.finish();
        }
        activityStack.clear();
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}

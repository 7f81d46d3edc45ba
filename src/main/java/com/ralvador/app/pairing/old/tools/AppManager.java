/*
 * Tracks open activities in a static stack so that code outside a page can close pages. Pages push
 * themselves with addActivity when created and pop with removeActivity when destroyed. The finish
 * methods call finish() on the matching entries and drop them from the stack. findActivity
 * searches from the newest entry down. The stack is shared by all callers through the lazily
 * created singleton.
 */
package com.ralvador.app.pairing.old.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理：页面创建时 addActivity，销毁时 removeActivity（在 BaseActivity 里做），
 * 之后可按类关闭页面或全部关闭。
 */
public class AppManager {
    /**
     * The stack is static, so it is shared by every caller no matter which instance they hold.
     */
    private static final Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 关闭当前（最后加入的）页面
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            // lastElement is the most recently added activity, which is the current page if pages
            // register in creation order.
            finishActivity(activityStack.lastElement());
        }
    }

    private void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 关闭该类的所有页面
     */
    public void finishActivity(Class<?> cls) {
        // The loop iterates over a copy because finishActivity removes entries from the stack
        // during the walk.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 找到该类最后打开的页面，没有时返回 null
     */
    public Activity findActivity(Class<?> cls) {
        // Walking from the top returns the newest instance when several pages of the same class
        // are open.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public void finishAllActivity() {
        // All pages are finished from a copy, then the stack is cleared in one step rather than
        // waiting for each page's removeActivity.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}

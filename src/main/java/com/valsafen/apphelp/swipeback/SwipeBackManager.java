/*
 * Keeps a process-wide stack of live SwipeBackActivity instances, pushed in onCreate and removed
 * in onDestroy. A page uses it to find the activity that launched it, and the app can finish all
 * tracked pages at once. Entries are matched by identity, so two instances of the same class are
 * both kept.
 */
package com.valsafen.apphelp.swipeback;

import android.text.TextUtils;

import com.valsafen.apphelp.util.Logger;

import java.util.Stack;

/**
 * 管理滑动activity的类
 */
public class SwipeBackManager {

    /*页面启动Intent标签*/
    public static final String TAG_INTENT_CALLING_ACTIVITY = "TAG_INTENT_CALLING_ACTIVITY";

    /**
     * Index 0 holds the oldest registered page and the last element the newest; entries stay
     * referenced until removeActivity or finishAllActivities drops them.
     */
    private static final Stack<SwipeBackActivity> activityStack = new Stack<>();

    /**
     * 关闭所有activity
     */
    public static int finishAllActivities() {
        // Returns how many pages were asked to finish; because the stack is cleared here, their
        // later removeActivity calls from onDestroy find nothing and return early.
        int size = 0;
        if (activityStack != null && activityStack.size() > 0) {
            size = activityStack.size();
            for (SwipeBackActivity activity : activityStack) {
                activity.finish();
            }
            activityStack.clear();
        }
        return size;
    }

    static SwipeBackActivity findPreviousActivity(SwipeBackActivity activity, String callingActivityClazzName) {
        int index = activityStack.indexOf(activity);
        // An index of -1 (not tracked) or 0 (bottom page) means there is no earlier page.
        if (index > 0) {
            if (TextUtils.isEmpty(callingActivityClazzName)) {
                // 其他页面，不让返回
                return null;
            } else {
                // Searching downward returns the nearest match by class name: with stack [A, B,
                // A', C] and caller name A, C gets A' at index 2, not A.
                for (int i = index - 1; i >= 0; i--) {
                    SwipeBackActivity target = activityStack.get(i);
                    if (target.getClass().getName().equals(callingActivityClazzName)) {
                        return target;
                    }
                }
                // 调用页面当前不存在于页面栈中，那么不让返回
                return null;
            }
        }
        // 没有前置页面，不让返回
        return null;
    }

    public static <Ac extends SwipeBackActivity> Ac findActivity(Class<Ac> clazz) {
        if (activityStack != null && activityStack.size() != 0) {
            // Iteration starts at the bottom, so the oldest instance of the class or a subclass is
            // returned.
            for (SwipeBackActivity baseActivity : activityStack) {
                if (clazz.isInstance(baseActivity)) {
                    return (Ac) baseActivity;
                }
            }
        }
        return null;
    }

    public static void addActivity(SwipeBackActivity activity) {
        // The identity check stops the same instance from being pushed twice.
        if (containsActivity(activity) == null) {
            activityStack.push(activity);
        }

        Logger.log("SwipeBackManager", "addActivity:" + activity.getClass().getSimpleName() + ", ActivityStack.size:" + activityStack.size());
    }

    public static SwipeBackActivity getTopActivity() {
        if (activityStack == null || activityStack.size() == 0) {
            return null;
        }
        // The last element is the most recently added page.
        return activityStack.lastElement();
    }

    public static void removeActivity(SwipeBackActivity activity) {
        SwipeBackActivity contains = containsActivity(activity);
        if (contains == null) {
            return;
        }

        activityStack.remove(contains);

        Logger.log("SwipeBackManager", "removeActivity:" + activity.getClass().getSimpleName() + ", ActivityStack.size:" + activityStack.size());
    }

    private static SwipeBackActivity containsActivity(SwipeBackActivity activity) {
        for (SwipeBackActivity item : activityStack) {
            if (item == activity) {
                return item;
            }
        }
        return null;
    }
}

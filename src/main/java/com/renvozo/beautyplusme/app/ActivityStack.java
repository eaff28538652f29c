/*
 * Keeps a process-wide stack of open activities, pushed by addActivity with the newest last, so
 * callers can look up, finish or count them by instance or class. Finishing goes through
 * finishActivity, which drops the entry before calling finish, while finishAllActivities finishes
 * every entry and then clears the stack. exitApp builds on that to finish everything and then end
 * the process.
 */
package com.renvozo.beautyplusme.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityStack {
	/**
	 * Static and created lazily by addActivity, so it is shared by every caller and stays null
	 * until the first activity is added.
	 */
	private static Stack<Activity> activities;
	private static ActivityStack instance;

	private ActivityStack() {

	}

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public Activity findActivity(Class<?> clazz) {
		for (Activity activity : activities) {
			if (activity.getClass().equals(clazz)) {
				return activity;
			}
		}
		return null;
	}

	public void addActivity(Activity activity) {
		if (activities == null) {
			activities = new Stack<Activity>();
		}
		activities.add(activity);
	}

	public void exitApp(Context context) {
		try {
			finishAllActivities();
			ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.killBackgroundProcesses(context.getPackageName());
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			System.exit(0);
		}
	}

	public int getActivityCount() {
		return activities != null ? activities.size() : 0;
	}

	public void removeActivity(Activity activity) {
		if (activity == null || !activities.contains(activity)) return;
		activities.remove(activity);
	}

	public void finishActivitiesOf(Class<?> cls) {
		// iterate over a copy, finishActivity removes from the stack
		for (Activity act : new ArrayList<>(activities)) {
			if (act.getClass().equals(cls)) {
				finishActivity(act);
			}
		}
	}

	public Activity getTopActivity() {
		return activities != null && !activities.isEmpty() ? activities.lastElement() : null;
	}

	public void finishActivity(Activity activity) {
		if (activity == null || !activities.contains(activity)) return;
		// Removed first so the stack no longer lists the activity once finish runs.
		activities.remove(activity);
		activity.finish();
	}

	public void finishActivitiesExcept(Class<?> cls) {
		// iterate over a copy, finishActivity removes from the stack
		for (Activity act : new ArrayList<>(activities)) {
			if (!act.getClass().equals(cls)) {
				finishActivity(act);
			}
		}
	}

	public Activity getPreviousActivity() {
		// Returns the entry just below the top: with [A, B, C] it gives B, with only [A] it falls
		// back to A, and an empty or never-created stack gives null.
		return activities != null && !activities.isEmpty() ? (activities.size() >= 2 ? activities.get(activities.size() - 2) : activities.lastElement()) : null;
	}

	public void finishTopActivity() {
		finishActivity(activities.lastElement());
	}

	public void finishAllActivities() {
		for (int i = 0, size = activities.size(); i < size; i++) {
			if (activities.get(i) != null && activities.contains(activities.get(i)))
				activities.get(i).finish();
		}
		activities.clear();
	}

}

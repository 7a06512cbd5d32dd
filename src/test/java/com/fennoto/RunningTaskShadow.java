/*
 * Replaces ActivityManager.getRunningTasks under Robolectric. Tasks recorded on the base shadow
 * are returned unchanged. An empty list becomes one task whose top activity is the app's
 * StartActivity, so code that polls for the front task always finds this app.
 */
package com.fennoto;

import android.app.ActivityManager;
import android.content.ComponentName;

import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The device's part for the tests and the start runner (named in robolectric.properties): like a
 * device, every ActivityManager reports this app as the running task in front unless a test set
 * other tasks. BaseActivity's ticker watcher asks for it in a loop.
 */
@Implements(ActivityManager.class)
public class RunningTaskShadow extends ShadowActivityManager {

	@Implementation
	@Override
	protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
		List<ActivityManager.RunningTaskInfo> tasks = super.getRunningTasks(maxNum);
		// Tasks a test has set win. Only an empty list gets the made-up task.
		if (!tasks.isEmpty()) {
			return tasks;
		}
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only topActivity is filled. Its package comes from the application context, and the
		// other RunningTaskInfo fields keep their defaults.
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), "com.fennoto.common.market.StartActivity");
		return Collections.singletonList(task);
	}
}

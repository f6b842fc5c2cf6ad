/*
 * Runs on the looper of the thread that built its ScheduleUpdateTask. After normal dispatch, every
 * message makes the owner's ScheduleActivity refresh its view.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import renroro.guidejet.com.ScheduleActivity;

final class ScheduleHandler extends Handler {
	private ScheduleUpdateTask owner;

	ScheduleHandler(ScheduleUpdateTask ref) {
		this.owner = ref;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		ScheduleActivity.refreshView(this.owner.activity);
	}
}

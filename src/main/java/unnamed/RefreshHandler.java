package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * Calls clear() on the current callback after each message, re-checking for null because the
 * callback can be removed between posting and delivery.
 */
final class RefreshHandler extends Handler {
	private VehicleRefreshTask task;

	RefreshHandler(VehicleRefreshTask task) {
		this.task = task;
	}

	public final void dispatchMessage(Message message) {
		super.dispatchMessage(message);

		if (task.state.updateCallback != null) {
			this.task.state.updateCallback.clear();
		}
	}
}

package unnamed;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Precondition helpers plus view lookup inside a fragment's view.
 */
public final class FragmentHelper implements ViewFinder {
	private Fragment fragment;

	public FragmentHelper(Fragment fragment) {
		this.fragment = fragment;
	}

	public static Object checkNotNull(Object reference) {
		if (reference == null) {
			throw new NullPointerException("null reference");
		} else {
			return reference;
		}
	}

	public static Object checkNotNull(Object reference, Object errorMessage) {
		if (reference == null) {
			// String.valueOf turns a null message into the text "null" instead of failing.
			throw new NullPointerException(String.valueOf(errorMessage));
		} else {
			return reference;
		}
	}

	public static void checkState(boolean expression) {
		if (!expression) {
			throw new IllegalStateException();
		}
	}

	public static void checkState(boolean expression, Object errorMessage) {
		if (!expression) {
			throw new IllegalStateException(String.valueOf(errorMessage));
		}
	}

	public static void checkArgument(boolean expression, Object errorMessage) {
		if (!expression) {
			throw new IllegalArgumentException(String.valueOf(errorMessage));
		}
	}

	@Override
	public final View findViewById(int id) {
		// Views exist only between view creation and destruction; outside that the lookup fails
		// loudly.
		if (this.fragment.mView == null) {
			throw new IllegalStateException("Fragment does not have a view");
		} else {
			return this.fragment.mView.findViewById(id);
		}
	}
}

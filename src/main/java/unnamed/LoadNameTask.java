/*
 * Fetches a place name for the shared state's currentLocation on a worker thread and writes it
 * into that location's name field. The pre and post callbacks are empty, so the boolean result is
 * never used and callers see the outcome only through the shared field.
 */
package unnamed;

import android.os.AsyncTask;

import renroro.guidejet.com.ApplicationState;

import org.json.JSONObject;

public final class LoadNameTask extends AsyncTask {
	private ApplicationState state;

	public LoadNameTask(ApplicationState applicationState) {
		this.state = applicationState;
	}

	/**
	 * The byte argument is ignored.
	 */
	public LoadNameTask(ApplicationState applicationState, byte b) {
		this(applicationState);
	}

	private Boolean loadName() {
		Boolean ok = false;

		try {
			if (this.state.currentLocation != null) {
				String getPOIResponse = this.state.serverSync.fetchPlaceName(
						ApplicationState.cityName,
						this.state.currentLocation.longitude,
						this.state.currentLocation.latitude,
						this.state.languageIndex);

				if (getPOIResponse != null && getPOIResponse.length() > 0) {
					JSONObject poiBJO = new JSONObject(getPOIResponse);

					// A missing Nm key throws, leaving the old name in place.
					this.state.currentLocation.name = poiBJO.getString("Nm");

					ok = true;
				}
			}
		} catch (Exception ex) {
			ApplicationState.placeholder();
		}

		return ok;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.loadName();
	}

	@Override
	protected final void onPostExecute(Object result) {}

	@Override
	protected final void onPreExecute() {}
}

/*
 * Starts a stop search as the user types into the navigation search field and keeps the activity's
 * searchText in step with every change. StopSearchTask sets the ignore flag while it runs, so no
 * second search starts meanwhile.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import renroro.guidejet.com.NavigationActivity;

public final class RouteSearchTextWatcher implements TextWatcher {

    private NavigationActivity activity;

    public RouteSearchTextWatcher(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // search only when the text has grown to at least three characters
        if (s.length() >= 3) {
            // A search starts only when the text is longer than the stored text and no search is
            // running. Example: "ab" to "abc" searches, but "abcd" back to "abc" only stores the
            // text.
            if (s.length() > NavigationActivity.getSearchText(activity).length() && !NavigationActivity.isIgnoreTextChange(activity)) {
                NavigationActivity.setSearchText(activity, s.toString());
                new StopSearchTask(activity).execute(new String[]{NavigationActivity.getSearchText(activity)});
            } else {
                NavigationActivity.setSearchText(activity, s.toString());
            }
        } else NavigationActivity.setSearchText(activity, s.toString());
    }

}

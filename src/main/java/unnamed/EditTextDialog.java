/*
 * A non-cancelable dialog with a title, a text field and yes/no buttons. Callers chain setTitle
 * and the listener setters, then read the entered text through getText after a button is clicked.
 * The constructor loads the layout and caches the views, so the setters work only after
 * construction and expect each looked-up id to exist in that layout.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import renroro.guidejet.com.R;

public final class EditTextDialog extends Dialog {

	private TextView titleView;
	private Button yesButton;
	private Button noButton;
	private EditText editText;
	
	public EditTextDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither Back nor an outside tap closes the dialog, so a button listener has to dismiss
        // it.
        this.setCancelable(false);
        this.setContentView(R.layout.edittext_dialog);
        titleView = (TextView)findViewById(R.id.title); 
        findViewById(R.id.message); 
        yesButton = (Button)findViewById(R.id.yesBtn);
        noButton = (Button)findViewById(R.id.noBtn);
        editText = (EditText)findViewById(R.id.editText);
	}
	
	public final EditTextDialog setYesListener(View.OnClickListener listener) {
		this.yesButton.setOnClickListener(listener);
    	return this;
	}
	
	public final EditTextDialog setTitle(String title) {
		this.titleView.setText(title);
		return this;
	}
	
	public final String getText() {
		return editText.getText().toString();
	}
	
	public final void setText(String text) {
		this.editText.setText(text);
		// Moves the caret past the last character. The text must not be null, because its length
		// is read here.
		this.editText.setSelection(text.length());
	}
	
	public final EditTextDialog setNoListener(View.OnClickListener listener) {
		this.noButton.setOnClickListener(listener);
		return this;
	}
}

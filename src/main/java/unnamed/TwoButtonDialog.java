/*
 * A non-cancelable dialog with a title, a message and two buttons. It is set up through chained
 * setters after the constructor loads the layout and caches its views; setYes and setNo set a
 * caption and pass the listener on.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import renroro.guidejet.com.R;

public final class TwoButtonDialog extends Dialog {

	private TextView titleView;
	private TextView messageView;
	private Button yesButton;
	private Button noButton;
    
	public TwoButtonDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        this.setContentView(R.layout.dialog);
        titleView = (TextView)findViewById(R.id.title); 
        messageView = (TextView)findViewById(R.id.message); 
        yesButton = (Button)findViewById(R.id.yesBtn);
        noButton = (Button)findViewById(R.id.noBtn);
	}
    
	public final TwoButtonDialog setYesListener(View.OnClickListener listener) {
		
		// A null listener is skipped, so any listener set earlier stays attached.
		if (listener != null) {
			this.yesButton.setOnClickListener(listener);
		}
    	
    	return this;
	}
	
	public final TwoButtonDialog setMessage(CharSequence message) {
		this.messageView.setText(message);
		return this;
	}
	
	public final TwoButtonDialog setTitle(String title) {
		this.titleView.setText(title);
		return this;
	}
	
	public final TwoButtonDialog setYes(String caption, View.OnClickListener listener) {
		this.yesButton.setText(caption);
		return setYesListener(listener);
	}
	
	public final TwoButtonDialog setNo(String caption, View.OnClickListener listener) {
		this.noButton.setText(caption);
		// The no button is shown only when it has a listener, so setNo with null leaves a dialog
		// with a single button.
		if (listener != null) {
			this.noButton.setOnClickListener(listener);
			this.noButton.setVisibility(View.VISIBLE);
		} else {
			this.noButton.setVisibility(View.GONE);
		}
		return this;
	}
}

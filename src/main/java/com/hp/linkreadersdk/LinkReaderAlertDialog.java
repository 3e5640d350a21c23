package com.hp.linkreadersdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Simple alert dialog with a title, a message and an OK button.
 */
public class LinkReaderAlertDialog extends Dialog  {

    private String title;
    private String message;

	/**
	 * Constructor.
	 *  @param activity  owner of the dialog
	 * @param title     title of alert
	 * @param message   message of alert
	 */
	public LinkReaderAlertDialog(Activity activity, String title, String message) {
		super(activity);
        this.title = title;
        this.message = message;
	}

    public LinkReaderAlertDialog(Activity activity) {
        super(activity);
    }


    public void setAlertTitle(String title){
        this.title = title;
    }

    public void setAlertMessage(String message){
        this.message = message;
    }


	/**
	 * Builds the dialog content.
	 *
	 * @param savedInstanceState The state of an application to restore after recreation.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);

        findViewById(R.id.width_view);

        TextView tv = (TextView) findViewById(R.id.custom_alert_title_text);
        tv.setText(title);


        final ScrollView scroll = (ScrollView)findViewById(R.id.custom_alert_scroll);
        TextView tv2 = (TextView) findViewById(R.id.custom_alert_message_text);
        tv2.setText(message);

			TextView tv3 = (TextView) findViewById(R.id.custom_alert_ok_text);
            tv3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
    }
}

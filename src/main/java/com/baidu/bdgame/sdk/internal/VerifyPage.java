/*
 * Builds the real-name form in code: a line naming the phone, two text inputs and two buttons in a
 * vertical layout. Verify passes the current text of both inputs to the VerifyListener without
 * checking it, and Cancel only calls onCancel. The page keeps no state of its own.
 */
package com.baidu.bdgame.sdk.internal;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The real-name authentication page: shows the phone that needs it and takes the two values that
 * the real-name server checks.
 */
public class VerifyPage extends LinearLayout {

    public interface VerifyListener {

        void onVerify(String canlId, String rawData);

        void onCancel();

    }

    /**
     * The inputs and buttons are package-visible, and the tests fill and click them directly.
     */
    final EditText canlIdInput;

    final EditText rawDataInput;

    final Button verifyButton;

    final Button cancelButton;

    public VerifyPage(SdkHost host, String phone, final VerifyListener listener) {
        super(host.getContext());
        setOrientation(VERTICAL);
        TextView phoneView = new TextView(getContext());
        phoneView.setText("Real-name authentication for " + phone);
        addView(phoneView);
        canlIdInput = new EditText(getContext());
        canlIdInput.setHint("ID number");
        addView(canlIdInput);
        rawDataInput = new EditText(getContext());
        rawDataInput.setHint("Name");
        addView(rawDataInput);
        verifyButton = new Button(getContext());
        verifyButton.setText("Verify");
        addView(verifyButton);
        cancelButton = new Button(getContext());
        cancelButton.setText("Cancel");
        addView(cancelButton);
        verifyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read at click time, so empty inputs reach the listener as empty
                // strings; this page does not check them.
                listener.onVerify(canlIdInput.getText().toString(), rawDataInput.getText().toString());
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }

}

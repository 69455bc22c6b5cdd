/*
 * Builds the last page of real-name authentication in code as a vertical line of text and a
 * button. The button's click is forwarded to the BindListener that the caller passes in, and the
 * page keeps no state besides its views.
 */
package com.baidu.bdgame.sdk.internal;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the result of real-name authentication; its button completes the step.
 */
public class BindPage extends LinearLayout {

    public interface BindListener {

        void onComplete();

    }

    /**
     * Package-visible, and the tests click it directly.
     */
    final Button completeButton;

    public BindPage(SdkHost host, AuthInfo authInfo, final BindListener listener) {
        super(host.getContext());
        setOrientation(VERTICAL);
        TextView resultView = new TextView(getContext());
        // Only the level is shown; a result with level 1 reads "...level 1".
        resultView.setText("Real-name authentication done, level " + authInfo.getAuthLevel());
        addView(resultView);
        completeButton = new Button(getContext());
        completeButton.setText("Done");
        addView(completeButton);
        completeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onComplete();
            }
        });
    }

}

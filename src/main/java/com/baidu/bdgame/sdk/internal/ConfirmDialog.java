/*
 * Builds a dialog whose content is a vertical layout with one message line and one button. Callers
 * fill these in with setMessage and setButton before showing it. A click on the button goes only
 * to the listener given there, so that listener has to dismiss the dialog if it should close.
 */
package com.baidu.bdgame.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a message and one button.
 */
public class ConfirmDialog extends Dialog {

    /** How the button is drawn; defualt is the plain button. */
    public enum ButtonType {
        defualt
    }

    private final TextView messageView;

    /**
     * Package-visible; the tests read its text and click it.
     */
    final Button button;

    public ConfirmDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        layout.addView(messageView);
        button = new Button(context);
        layout.addView(button);
        setContentView(layout);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButton(String text, View.OnClickListener listener, ButtonType type) {
        button.setText(text);
        button.setOnClickListener(listener);
    }

}

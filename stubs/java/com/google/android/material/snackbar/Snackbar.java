// Stand-in for the Material Components Snackbar, which is served only as an AAR. show() puts the
// text and a button with the action's label at the bottom of the activity's content; the button
// runs the action's listener. It stays until its screen closes, as LENGTH_INDEFINITE asks.
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar extends BaseTransientBottomBar {

    private final View view;
    private final CharSequence text;
    private CharSequence actionText;
    private View.OnClickListener action;

    private Snackbar(View view, CharSequence text) {
        this.view = view;
        this.text = text;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text);
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        actionText = text;
        action = listener;
        return this;
    }

    public void show() {
        LinearLayout bar = new LinearLayout(view.getContext());
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView message = new TextView(view.getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (action != null) {
            Button button = new Button(view.getContext());
            button.setText(actionText);
            button.setOnClickListener(action);
            bar.addView(button);
        }
        ViewGroup content = view.getRootView().findViewById(android.R.id.content);
        content.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}

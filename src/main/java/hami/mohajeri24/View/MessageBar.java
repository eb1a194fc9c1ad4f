/*
 * Status bar for a loading screen, built in code as a progress bar, a message and an action button
 * stacked in the centre. hideMessageBar hides the bar but leaves the progress ready, so making the
 * bar visible on its own shows just the progress. showMessageBar swaps the progress for the
 * message and the button.
 */
package hami.mohajeri24.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A bar for loading and its errors: a progress while it is visible and shows no message, or a
 * message with a button.
 */
public class MessageBar extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView txtMessage;
    private final Button btnAction;

    public MessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        txtMessage = new TextView(context);
        txtMessage.setGravity(Gravity.CENTER);
        btnAction = new Button(context);
        addView(progressBar);
        addView(txtMessage);
        addView(btnAction);
        hideMessageBar();
    }

    /** Hides the bar and its message. */
    public void hideMessageBar() {
        setVisibility(GONE);
        // Resetting to the progress state here means the next plain setVisibility(VISIBLE) shows
        // loading, not an old message.
        progressBar.setVisibility(VISIBLE);
        txtMessage.setVisibility(GONE);
        btnAction.setVisibility(GONE);
    }

    public void showMessageBar(int message) {
        // Takes a string resource id.
        showMessageBar(getContext().getString(message));
    }

    public void showMessageBar(String message) {
        txtMessage.setText(message);
        progressBar.setVisibility(GONE);
        txtMessage.setVisibility(VISIBLE);
        btnAction.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void setTitleButton(int title) {
        btnAction.setText(title);
    }

    /**
     * The button runs whatever listener the caller sets, and setTitleButton supplies its text.
     */
    public void setCallbackButtonNewSearch(View.OnClickListener onClickListener) {
        btnAction.setOnClickListener(onClickListener);
    }
}

/*
 * A full-width button with a progress spinner overlaid at its start edge. setConfig stores the
 * text ids, and startProgress shows the spinner with the progress text. stopProgress hides the
 * spinner and shows the after text rather than the first one.
 */
package hami.mohajeri24.View.Progressbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A button that shows a progress and another text while its work runs. */
public class ButtonWithProgress extends FrameLayout {

    private final Button button;
    private final ProgressBar progressBar;
    /**
     * These hold resource ids and are 0 until setConfig, so setConfig must run before
     * startProgress or stopProgress.
     */
    private int textProgress;
    private int textAfter;

    public ButtonWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new Button(context);
        button.setTextColor(Color.WHITE);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added second, so the spinner draws over the button.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));
    }

    /** The button's text, its text while the progress shows, and its text after. */
    public void setConfig(int text, int textProgress, int textAfter) {
        button.setText(text);
        this.textProgress = textProgress;
        this.textAfter = textAfter;
    }

    public void setBackgroundButton(int drawable) {
        button.setBackgroundResource(drawable);
    }

    public void setCallBack(View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }

    /**
     * Only the inner button is disabled; the progress stays as it is.
     */
    public void setEnableButton(boolean enable) {
        button.setEnabled(enable);
    }

    public void startProgress() {
        progressBar.setVisibility(VISIBLE);
        button.setText(textProgress);
    }

    public void stopProgress() {
        progressBar.setVisibility(GONE);
        button.setText(textAfter);
    }
}

package fensavio.quiz.callbacks;

import android.view.View;

/**
 * A click listener whose work is done in onAction.
 */
public abstract class ClickAction implements View.OnClickListener {

    public abstract void onAction(View view);

    @Override
    public void onClick(View view) {
        onAction(view);
    }
}

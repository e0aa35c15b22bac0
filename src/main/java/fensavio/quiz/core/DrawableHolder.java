package fensavio.quiz.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * The placeholder an ImageView shows while its image loads; it remembers the loading task.
 */
public class DrawableHolder extends BitmapDrawable {
    private final WeakReference<DrawableTask> taskReference;

    public DrawableHolder(Resources res, Bitmap placeholder, DrawableTask task) {
        super(res, placeholder);
        taskReference = new WeakReference<>(task);
    }

    public DrawableTask getTask() {
        return taskReference.get();
    }
}

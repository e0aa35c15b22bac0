package fensavio.quiz.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import fensavio.quiz.BitmapLoader;
import fensavio.quiz.BitmapLruCache;

/**
 * Decodes one logo in the background at the given size, caches it and shows it on the view, if
 * the view still waits for this task.
 */
public class DrawableTask extends AsyncTask<Integer, Void, Bitmap> {
    private final WeakReference<ImageView> viewReference;
    private final int size;
    private final Resources resources;
    private final BitmapLruCache<Bitmap> cache;
    /**
     * The drawable id, known once the task has started; 0 before.
     */
    private volatile int position;

    public DrawableTask(ImageView imageView, int size, Context context, BitmapLruCache<Bitmap> cache) {
        this.viewReference = new WeakReference<>(imageView);
        this.size = size;
        this.resources = context.getResources();
        this.cache = cache;
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        position = params[0];
        Bitmap bitmap = BitmapLoader.decodeSampledBitmap(resources, position, size, size);
        cache.put(position, bitmap);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = viewReference.get();
        if (isCancelled() || imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof DrawableHolder && ((DrawableHolder) drawable).getTask() == this) {
            imageView.setImageBitmap(bitmap);
        }
    }
}

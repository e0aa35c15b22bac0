package fensavio.quiz;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Decodes the app's images at the size they are shown and puts them on views. Logos loaded with
 * loadBitmap are kept in a cache until they are recycled or the cache is cleared.
 */
public class BitmapLoader
{
   private static final BitmapLruCache<Bitmap> cache = new BitmapLruCache<>(20);

   /**
    * Decodes the image at least as large as the given size, halving it while it stays so.
    */
   public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight)
   {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(res, resId, options);
      int sampleSize = 1;
      while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
         sampleSize *= 2;
      }
      options.inSampleSize = sampleSize;
      options.inJustDecodeBounds = false;
      return BitmapFactory.decodeResource(res, resId, options);
   }

   public static int getSizeInBytes(Bitmap bitmap)
   {
      return bitmap.getByteCount();
   }

   public static void setBackground(Resources res, int resId, int width, int height, View view)
   {
      view.setBackground(new BitmapDrawable(res, decodeSampledBitmap(res, resId, width, height)));
   }

   /**
    * Like setBackground, but the image is scaled to exactly the given size.
    */
   public static void applyScaledDrawable(Resources res, int resId, int width, int height, View view)
   {
      Bitmap scaled = Bitmap.createScaledBitmap(decodeSampledBitmap(res, resId, width, height), width, height, true);
      view.setBackground(new BitmapDrawable(res, scaled));
   }

   /**
    * An ImageView shows the drawable as its image, any other view as its background.
    */
   public static void applyDrawable(Resources res, int resId, View view)
   {
      if (view instanceof ImageView) {
         ((ImageView)view).setImageDrawable(res.getDrawable(resId));
      } else {
         view.setBackground(res.getDrawable(resId));
      }
   }

   /**
    * The view's background shows the second drawable while pressed and the first otherwise.
    */
   public static void applyStateDrawables(Resources res, int normalId, int pressedId, View view)
   {
      StateListDrawable states = new StateListDrawable();
      states.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(pressedId));
      states.addState(new int[] {}, res.getDrawable(normalId));
      view.setBackground(states);
   }

   public static Bitmap loadBitmap(Resources res, int resId, Context context)
   {
      Bitmap bitmap = cache.get(resId);
      if (bitmap == null || bitmap.isRecycled()) {
         bitmap = BitmapFactory.decodeResource(res, resId);
         cache.put(resId, bitmap);
      }
      return bitmap;
   }

   public static void recycleBitmap(Bitmap bitmap, Context context)
   {
      bitmap.recycle();
   }

   public static void clearCache()
   {
      cache.evictAll();
   }
}

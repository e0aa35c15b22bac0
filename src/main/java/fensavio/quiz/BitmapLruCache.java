package fensavio.quiz;

import android.util.LruCache;

/**
 * Decoded images by drawable id, holding at most the given number of entries.
 */
public class BitmapLruCache<T> extends LruCache<Integer, T>
{
   public BitmapLruCache(int maxEntries)
   {
      super(maxEntries);
   }
}

package fensavio.quiz;

/**
 * Static helpers that read and write a store by PrefKey. Numbers default to 0 and flags to false
 * unless a default is given.
 */
public class Prefs
{
   public static int getInt(LocalPrefs store, PrefKey key)
   {
      return getInt(store, key, 0);
   }

   public static int getInt(LocalPrefs store, PrefKey key, int defaultValue)
   {
      return store.getInt(key.name(), defaultValue);
   }

   public static int getIntOrDefault(LocalPrefs store, PrefKey key, int defaultValue)
   {
      return getInt(store, key, defaultValue);
   }

   /**
    * Counts one more occurrence of what the key counts, and returns the new count. Callers that
    * read a counter only when the counted thing happens (a hint used, a logo of one category
    * solved) keep it up to date this way.
    */
   public static int getCounter(LocalPrefs store, PrefKey key)
   {
      return increment(store, key);
   }

   public static String getString(LocalPrefs store, PrefKey key, String defaultValue)
   {
      return store.getString(key.name(), defaultValue);
   }

   public static boolean getBoolean(LocalPrefs store, PrefKey key)
   {
      return getBoolean(store, key, false);
   }

   public static boolean getBoolean(LocalPrefs store, PrefKey key, boolean defaultValue)
   {
      return store.getBoolean(key.name(), defaultValue);
   }

   public static boolean getBooleanOrDefault(LocalPrefs store, PrefKey key, boolean defaultValue)
   {
      return getBoolean(store, key, defaultValue);
   }

   public static void putInt(LocalPrefs store, PrefKey key, int value)
   {
      putValue(store, key, value);
   }

   public static void putString(LocalPrefs store, PrefKey key, String value)
   {
      putValue(store, key, value);
   }

   public static void putBoolean(LocalPrefs store, PrefKey key, boolean value)
   {
      putValue(store, key, value);
   }

   /**
    * Stores an Integer, Boolean or String; null removes the value.
    */
   public static void putValue(LocalPrefs store, PrefKey key, Object value)
   {
      store.put(key.name(), value);
   }

   public static int add(LocalPrefs store, PrefKey key, int amount)
   {
      int value = getInt(store, key) + amount;
      putInt(store, key, value);
      return value;
   }

   public static int increment(LocalPrefs store, PrefKey key)
   {
      return add(store, key, 1);
   }

   public static int subtract(LocalPrefs store, PrefKey key, int amount, int defaultValue)
   {
      int value = getInt(store, key, defaultValue) - amount;
      putInt(store, key, value);
      return value;
   }
}

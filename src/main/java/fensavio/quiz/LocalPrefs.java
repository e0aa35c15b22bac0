package fensavio.quiz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device-local store: values that belong to this device rather than to the game, such as play
 * and bonus dates. Prefs reads and writes it by PrefKey.
 */
public class LocalPrefs
{
   private final SharedPreferences preferences;
   private final String prefix;

   public LocalPrefs(Context context)
   {
      this(context, "local", "");
   }

   LocalPrefs(Context context, String file, String prefix)
   {
      this.preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
      this.prefix = prefix;
   }

   int getInt(String name, int defaultValue)
   {
      return preferences.getInt(prefix + name, defaultValue);
   }

   boolean getBoolean(String name, boolean defaultValue)
   {
      return preferences.getBoolean(prefix + name, defaultValue);
   }

   String getString(String name, String defaultValue)
   {
      return preferences.getString(prefix + name, defaultValue);
   }

   /**
    * A null value removes the entry, so a later read gets the caller's default again.
    */
   void put(String name, Object value)
   {
      SharedPreferences.Editor editor = preferences.edit();
      if (value == null) {
         editor.remove(prefix + name);
      } else if (value instanceof Boolean) {
         editor.putBoolean(prefix + name, (Boolean)value);
      } else if (value instanceof Integer) {
         editor.putInt(prefix + name, (Integer)value);
      } else {
         editor.putString(prefix + name, value.toString());
      }
      editor.apply();
   }
}

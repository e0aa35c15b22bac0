/*
 * Manages a rate-the-app prompt that is tied to the player's hint count, and plays a floating "+N"
 * animation when hints are awarded. When a reward dialog is cancelled, attachCancelHandler may add
 * points and checks shouldShowRateUs. It then either flags a prompt to show once the hint
 * animation ends, or stores a target hint count in game prefs for checkRateUsPopup to compare
 * against later. Showing the dialog clears that target and sets the next threshold 60 hints
 * higher. The constructor looks up the activity's hint animation views at once, so the activity's
 * content view must already be set.
 */
package fensavio.quiz;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fifoqu.brand.logo.quiz.R;

import java.util.Calendar;

public class HintsRateUsManager
{
   /**
    * Set by scheduleRateUsPopup when no delay applies. The animation-end listener reads it once
    * and clears it, showing the dialog for pendingEvent.
    */
   private boolean pendingRateUs = false;
   private CheckpointType pendingEvent = CheckpointType.UNKNOWN;
   private LocalPrefs prefs;
   private GamePrefs gamePrefs;
   private boolean rateClicked = false;
   private Activity activity;
   /**
    * Built once in initAnimations and reused on every award. playHintAnimation only changes their
    * durations.
    */
   private Animation fadeAnimation;
   private TranslateAnimation slideAnimation;
   private AnimationSet hintAnimationSet; 
   
   public HintsRateUsManager(Activity activity)
   {
      this.activity = activity;
      prefs = new LocalPrefs(activity);
      gamePrefs = new GamePrefs(activity);
      initAnimations();
   }
   
   /**
    * Steps the calendar back one day at a time until it reaches Friday, staying put if it is
    * already Friday. It then packs the date as year*10000 + month*100 + day, where month is
    * Calendar's zero-based value. For example, day 8 of month index 2 in year Y gives Y*10000 +
    * 208. Keys grow with the date, so plain integer comparison works. The passed calendar is
    * mutated, which is why callers pass a clone.
    */
   public static int toFridayDateKey(Calendar calendar)
   {
      while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
         calendar.add(Calendar.DAY_OF_YEAR, -1); 
      }
      return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
   }
   
   private String rateActionKey(CheckpointType at, int hintsCount)
   {
      // Produces keys such as "rateAction_DAILY_BONUS_120" from the enum name and the count.
      return "rateAction_" + at.toString() + "_" + hintsCount;
   }
      
   private void playHintAnimation(int points, int duration)
   {
      // Both child animations get the new duration before the shared set starts, so the slide and
      // the fade end together.
      fadeAnimation.setDuration(duration);
      slideAnimation.setDuration(duration);

      TextView textAnimText = (TextView)activity.findViewById(R.id.adColony__hintAnimText);
      final LinearLayout hintLayout = (LinearLayout)activity.findViewById(R.id.adColony__hintAnimLayout);
      textAnimText.setText("+" + points);
      hintLayout.startAnimation(hintAnimationSet);
   }
   
   /**
    * FIRST_CHECKPOINT and POOR_MANS_BONUS wait 8 more hints, DAILY_BONUS waits 7, and every other
    * type waits 0. With no wait, the prompt is deferred until the hint animation ends. Otherwise
    * the target count, the event name and the wait are persisted for checkRateUsPopup. For
    * example, 55 hints at DAILY_BONUS stores a target of 62.
    */
   private void scheduleRateUsPopup(Dialog dialog, CheckpointType at, int hintsCount)
   {
      int hintDelay = 0;
      if (CheckpointType.FIRST_CHECKPOINT.equals(at) || CheckpointType.POOR_MANS_BONUS.equals(at)) {
         hintDelay = 8;
      } else if (CheckpointType.DAILY_BONUS.equals(at)) {
         hintDelay = 7;
      } else if (CheckpointType.HINTS_POPUP.equals(at)) {
      }
      if (hintDelay == 0) {
         pendingRateUs = true;
         pendingEvent = at;
      } else {
         Prefs.putInt(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_COUNT, hintsCount + hintDelay);
         Prefs.putString(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_EVENT_TYPE, at.toString());
         Prefs.putInt(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_COUNT_FROM_EVENT, hintDelay);
      }
   }
   
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   private void applyIntentFlags(Intent intent) 
   {
      // NO_HISTORY and MULTIPLE_TASK keep the store screen out of this app's back stack and in its
      // own task. NEW_DOCUMENT is only used from Lollipop on; older versions get
      // CLEAR_WHEN_TASK_RESET instead.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
         intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      } else {
         intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      }
   }
   
   /**
    * Resets the scheduling state before showing the dialog. The stored target goes back to -1 and
    * the event to null, and the next eligible count becomes hintCount + 60. For example, a dialog
    * shown at 70 hints keeps shouldShowRateUs false until 130.
    */
   private void showRateUsDialog(CheckpointType atCheckpoint, final int atHintCount, final int hintCount)
   {
      final Dialog dialog = new Dialog(activity, R.style.simpleFadeDialog);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      LinearLayout rateUsView = new LinearLayout(activity);  
      inflater.inflate(com.facebook.R.color.com_facebook_messenger_blue, rateUsView, true);

      TextView alertHeader = (TextView)rateUsView.findViewById(R.id.alert__rateUsHeader);
      alertHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.alert_title));

      TextView rateUsContent = (TextView)rateUsView.findViewById(R.id.alert__rateUsContent);
      rateUsContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.alert_content));
      rateUsContent.setText(activity.getString(com.facebook.R.id.up) + "");

      TextView thankYou = (TextView)rateUsView.findViewById(R.id.alert__thank_for_support);
      thankYou.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.alert_content_larger));
      thankYou.setText(activity.getString(com.aiming.mdt.R.id.useLogo) + "");

      Button rateItNow = (Button)rateUsView.findViewById(R.id.alert__rateUsButton);
      rateItNow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.alert_button));
      // Storing ASKED_TO_RATE_AT_THE_STORE in local prefs makes shouldShowRateUs return false from
      // then on, and only after that is the store opened.
      rateItNow.setOnClickListener(new View.OnClickListener() {     
         @Override
         public void onClick(View v) {
            rateClicked = true;
            dialog.cancel();
            Prefs.putBoolean(prefs, PrefKey.ASKED_TO_RATE_AT_THE_STORE, true);
            openStoreListing();
         }});
      
      Button noThanks = (Button)rateUsView.findViewById(R.id.alert__noThanksButton);
      noThanks.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.alert_button));
      noThanks.setOnClickListener(new View.OnClickListener() {     
         @Override
         public void onClick(View v) {
            dialog.cancel();
         }});
      // Both buttons close the dialog through cancel(), so this listener runs for either choice as
      // well as for the back key.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface arg0) {
            rateClicked = false;
         }});
      dialog.setContentView(rateUsView);
      // With outside touches ignored, the dialog closes only through its buttons or the back key.
      dialog.setCanceledOnTouchOutside(false);
      Prefs.putInt(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_COUNT, -1);
      Prefs.putString(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_EVENT_TYPE, null);
      Prefs.putInt(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_COUNT_FROM_EVENT, -1);
      Prefs.putInt(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_NEXT_COUNT, hintCount + 60);
      dialog.show(); 
   }
   
   /**
    * Returns false when the connectivity service or the active network info is absent, and
    * otherwise returns the network's connected state.
    */
   private boolean isNetworkConnected()
   {
      boolean result = false;
      final ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
      if (connectivityManager != null)
      {
         NetworkInfo info = connectivityManager.getActiveNetworkInfo();
         if (info != null) {
            result = info.isConnected();
         }
      }
      return result;
   }

   
   public static boolean isBeginnerHintsEnabled(GamePrefs gamePrefs)
   {
      // Beginner hints count as on until the preference has been written.
      return Prefs.getBoolean(gamePrefs, PrefKey.BEGINNER_HINTS, true);
   }
   
   /**
    * Returns true only from Friday to Sunday, and then only if no bonus date is stored (-1) or
    * this weekend's Friday key is greater than the stored one. This relies on
    * LAST_WEEKEND_BONUS_DATE holding a key in toFridayDateKey's format. The clone keeps the
    * caller's calendar unchanged.
    */
   public static boolean shouldShowWeekendBonus(GamePrefs gamePrefs, Calendar now)
   {
      boolean result = false;
      int dayofweek = now.get(Calendar.DAY_OF_WEEK);
      if (dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY) 
      {
         int lastCheckDate = Prefs.getInt(gamePrefs, PrefKey.LAST_WEEKEND_BONUS_DATE, -1);
         if (lastCheckDate == -1) {
            result = true;
         } else {
            int fridayDate = toFridayDateKey((Calendar)now.clone());
            if (fridayDate > lastCheckDate) {
               result = true;
            }
         }
      }
      return result;
   }
   
   /**
    * Tries the market scheme first, then the web listing. If neither can be handled, nothing
    * happens. The app's package name is used as the listing id.
    */
   private void openStoreListing()
   {
      Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
      Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
      applyIntentFlags(goToMarket);
      try {
         activity.startActivity(goToMarket);
      } catch (ActivityNotFoundException e) {
         try {
            Intent intent = new Intent(Intent.ACTION_VIEW, 
                                       Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
         } catch (ActivityNotFoundException e2) {}
      }
   }
   
   private void initAnimations()
   {
      float startTransparency = 1.0F;
      float endTransparency = 0.3F;

      fadeAnimation = new AlphaAnimation(startTransparency, endTransparency);
      fadeAnimation.setInterpolator(new AccelerateInterpolator());
      
      final TextView textAnimText = (TextView)activity.findViewById(R.id.adColony__hintAnimText);
      final LinearLayout hintLayout = (LinearLayout)activity.findViewById(R.id.adColony__hintAnimLayout);
      textAnimText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.gameActivity_hintsAnimText));

      // The slide distance scales with screen width at 60 px per 320 px. A 1080 px screen gives
      // 1080*60/320 = 202 px upward, since integer division drops the .5.
      int offset = GameData.getInstance().getScreenWidth() * 60 / 320;
      slideAnimation = new TranslateAnimation(0, 0, 0, -offset);
      slideAnimation.setFillAfter(false);
      
      hintAnimationSet = new AnimationSet(true);
      hintAnimationSet.addAnimation(slideAnimation);
      hintAnimationSet.addAnimation(fadeAnimation);
 
      // At the start the layout is made visible and raised above siblings. At the end it is
      // hidden, and GameData is reloaded so the rate dialog receives the current point total. Any
      // pending prompt is then shown exactly once.
      hintAnimationSet.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation arg0) {
            hintLayout.setVisibility(View.GONE);  
            GameData gameData = GameData.getInstance();
            gameData.load(activity);
            if (pendingRateUs) {
               pendingRateUs = false;
               showRateUsDialog(pendingEvent, 0, gameData.getPoints());
            }
         }
         @Override
         public void onAnimationRepeat(Animation arg0) {
         }
         @Override
         public void onAnimationStart(Animation arg0) {
            hintLayout.setVisibility(View.VISIBLE);  
            hintLayout.bringToFront();
         }});
   }
   
   public void showHintsPopup(int hintsCount)
   {
      // Opens the rate dialog straight away, without the shouldShowRateUs checks.
      showRateUsDialog(CheckpointType.HINTS_POPUP, 0, hintsCount);
   }
   
   /**
    * Replaces any cancel listener already on the dialog. On cancel it first adds pointsToAward to
    * the stored HINT_POINTS, treating an unset value as 50, but only when requested. It then reads
    * the count from GameData's in-memory state, may schedule a prompt, and plays a 1500 ms
    * animation. Scheduling comes before the animation so pendingRateUs is already set when
    * onAnimationEnd runs.
    */
   public void attachCancelHandler(final Dialog dialog, final CheckpointType at, final int pointsToAward, final boolean awardPointsOnCancel)
   {
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface arg0) {
            if (awardPointsOnCancel) {
               int prevPoints = Prefs.getInt(gamePrefs, PrefKey.HINT_POINTS, 50);
               Prefs.putInt(gamePrefs, PrefKey.HINT_POINTS, prevPoints + pointsToAward);
            }
            int hintsCount = GameData.getInstance().getPoints();
            if (shouldShowRateUs(hintsCount)) {
               scheduleRateUsPopup(dialog, at, hintsCount);
            }
            playHintAnimation(pointsToAward, 1500);
         }});
   }
   
   /**
    * Shows the dialog only at 50 or more hints, and only when a positive target is stored and the
    * count has reached it. For example, a target of 62 fires at 62 but not at 61. An unknown or
    * missing event name falls back to UNKNOWN instead of failing.
    */
   public void checkRateUsPopup(int hintsCount)
   {
      if (hintsCount >= 50) {
         int atHintCount = Prefs.getInt(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_COUNT, -1);
         if ((atHintCount > 0) && (hintsCount >= atHintCount)) {
            CheckpointType eventType = CheckpointType.UNKNOWN;
            String eventName = Prefs.getString(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_EVENT_TYPE, null);
            if (eventName != null) {
               try {
                  eventType = CheckpointType.valueOf(eventName);
               } catch (Exception e) {}
            }
            int atCheckpoint = Prefs.getInt(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_COUNT_FROM_EVENT, -1);
            showRateUsDialog(eventType, atCheckpoint, hintsCount);
         }
      }
   }
   
   /**
    * Every condition must hold: at least 50 hints, an active network, never having clicked rate,
    * no stored target pending, and a count at or above the next threshold. The threshold defaults
    * to -1, so the first check passes at 50. After a dialog at 70, the check is false at 100 and
    * true at 130.
    */
   public boolean shouldShowRateUs(int hintsCount)
   {
      boolean result = false;
      if (hintsCount >= 50) {
         if (isNetworkConnected()) {
            boolean askedToRate = Prefs.getBoolean(prefs, PrefKey.ASKED_TO_RATE_AT_THE_STORE, false);
            if (!askedToRate) {
               int atHintCount = Prefs.getInt(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_COUNT, -1);
               if (atHintCount <= 0) {
                  int nextAtHintCount = Prefs.getInt(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_NEXT_COUNT, -1);
                  if (hintsCount >= nextAtHintCount) {
                     result = true;
                  }
               }
            }
         }
      }
      return result;
   }
}

/*
 * Runs one logo-guessing page. onCreateView reads a level index and a company index from the
 * arguments and opens three preference storages: one per company, one global and one per level. It
 * then builds either the finished page (name, Next button and stats) or the playing page (guess
 * buttons from a GuessController, the hints dialog and the points button). Guess results come back
 * through a GuessListener to onGuessResult. A wrong guess lowers the points still to gain, and a
 * right one runs showCompletion, which credits points and hints, updates the perfect streak and
 * picks at most one of its own popups. Activity callbacks go through the GameCallback set in
 * onAttach, and onDestroyView releases the storages, the controller and the logo bitmap.
 */
package fensavio.quiz.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.R;
import com.tushu.ads.sdk.TSAdProxy;

import java.util.Locale;

import fensavio.quiz.Achievement;
import fensavio.quiz.BitmapLoader;
import fensavio.quiz.DimenUtils;
import fensavio.quiz.GameData;
import fensavio.quiz.GamePrefs;
import fensavio.quiz.HintsRateUsManager;
import fensavio.quiz.LocalPrefs;
import fensavio.quiz.PrefKey;
import fensavio.quiz.Prefs;
import fensavio.quiz.QuizUtils;
import fensavio.quiz.callbacks.ClickAction;
import fensavio.quiz.callbacks.GameCallback;
import fensavio.quiz.model.category.Category;
import fensavio.quiz.logic.guess.ButtonAction;
import fensavio.quiz.logic.guess.GuessController;
import fensavio.quiz.logic.guess.GuessListener;
import fensavio.quiz.model.level.Company;
import fensavio.quiz.model.level.Level;

public class GameFragment extends Fragment {

    /**
     * Taken from the container in onCreateView and cleared in onDestroyView. All resource, dialog
     * and bitmap calls below use it, so none of them may run outside that window.
     */
    private Context context;

    /**
     * companyStorage holds the shown logo's state: wrong guesses, points still to gain, hints
     * used, selection modes and completion flags. globalStorage holds totals, streaks and hint
     * points, and levelStorage holds level points and the hint flag. All three are created in
     * onCreateView and set to null in onDestroyView.
     */
    private GamePrefs companyStorage;
    private GamePrefs globalStorage;
    private GamePrefs levelStorage;

    /**
     * hintAnimSet, hintFadeAnim and hintMoveAnim are built by prepareHintAnim without a duration.
     * startHintAnim sets the duration on both parts each time before it starts the set. They exist
     * only when the page was built for an unsolved logo.
     */
    private AnimationSet hintAnimSet;
    private Animation hintFadeAnim;
    private TranslateAnimation hintMoveAnim;
    /**
     * Second floating label, used when a hint reward and a bonus are shown at once.
     * prepareHintBonusAnim builds it with a fixed 2000 ms duration.
     */
    private AnimationSet hintBonusAnimSet;
    /**
     * Built in animatePointsLoss and started by animateMinusPoints each time applyPointsDiscount
     * takes points away.
     */
    private AnimationSet pointsAnimSet;
    /**
     * First step of the stats bounce chain built in animateStats. setCompletedVisible starts it
     * when it is asked to animate.
     */
    private TranslateAnimation statsAnim;
    /**
     * Set in setupButtons. onGuessResult reads it on a wrong guess, and onDestroyView releases it.
     */
    private GuessController guessController;

    /**
     * Updated by setLogo and by showCompletion. Only the single-image branch of setLogo and the
     * completed-image swap store their bitmap in logoBitmap, which onDestroyView recycles.
     */
    private ImageView logoImage;
    private Bitmap logoBitmap;

    /**
     * Assigned in onAttach only when the activity implements GameCallback. Almost every flow here
     * calls through it, so the fragment needs such a host.
     */
    private GameCallback host;
    /**
     * Kept so that showTooltip and onResume, which run outside the view-building calls, can find
     * child views.
     */
    private ViewGroup rootView;

    /**
     * Set by setUserVisibleHint() and read in onCreateView, so a tooltip requested before the view exists is shown
     * once it is built.
     */
    private boolean tooltipPending = false;
    /**
     * Reset to false each time showHintsPopup opens.
     */
    private boolean hintBusy = false;

    /**
     * Takes no arguments. The level and company indices arrive through getArguments() and are read
     * in onCreateView, which lets the platform re-create the fragment through this constructor.
     */
    public GameFragment() {
        super();

    }

    /**
     * Joins four string resources with HTML line breaks. showCompletion shows the result in an
     * HTML dialog when every level is unlocked.
     */
    private String buildHintsText() {
        return getString(R.id.normal) + " " + getString(R.id.search_badge) + "<br><br>" + getString(R.id.page) + "<br><br>" + getString(R.id.none);
    }

    /**
     * Builds HTML for the level-complete section. The fixed text comes first, then a bold block
     * with "+bonus1" on one line and "+bonus2" on the next. showCompleteContent passes the hint
     * bonus as bonus1 and the bonus points as bonus2, so 14 and 170 print as "+14 …" and "+170 …".
     */
    private String buildBonusText(int bonus1, int bonus2) {
        return getString(com.tushu.ads.sdk.R.id.packed) + "<br><br><b>+" + bonus1 + " " + getString(R.id.shortcut) +
                "<br>+" + bonus2 + " " + getString(com.tushu.ads.sdk.R.id.order_content_re) + "</b>";
    }

    /**
     * Resolves a string resource by name at runtime: "category_" plus the category's toString(),
     * looked up in QuizUtils.packageName. A name with no matching resource gives id 0, and
     * getString then throws Resources.NotFoundException.
     */
    private String getCategoryLabel(Category category) {
        return getString(getResources().getIdentifier("category_" + category.toString(), "string", QuizUtils.packageName));
    }

    /**
     * Runs from onGuessResult after a right guess or the solve hint, so it always runs on a page
     * built in the playing branch. It marks the company done, credits points and hints, moves the
     * perfect streak, switches the page to its finished state and chooses a follow-up popup. The
     * order matters: extra points use the percent left by earlier solves before this solve
     * rewrites it.
     */
    private void showCompletion(final ViewGroup rootView, final Level currentLevel, final Company currentCompany, boolean solvedByHint) {
        final GameData gameData = GameData.getInstance();
        currentCompany.setCompleted(true);
        int unlockedLevel = gameData.getUnlockedLevel();
        // True only when GameData reports 25 as the unlocked level. The flag is only passed on to
        // host.onLevelSolved.
        final boolean showUnlockDialog = unlockedLevel == 25;
        int failedAttempts = Prefs.getInt(companyStorage, PrefKey.WRONG_GUESS);
        // Perfect means no hint was used on this company and its stored wrong-guess count is zero.
        // The solve hint calls useHint before this method, so a solved-by-hint logo is never
        // perfect.
        final boolean perfectSolve = !currentCompany.isHintsUsed() && failedAttempts == 0;

        Prefs.putBoolean(companyStorage, PrefKey.COMPANY_COMPLETED, true);
        int hintReward = 0;
        int hintBonus;
        // The difficulty's hint reward and the +1 perfect bonus are earned only by guessing. The
        // level bonus is added to hintBonus later in any case.
        if (!solvedByHint) {
            hintReward = currentCompany.getDifficulty().getHintReward();
            if (perfectSolve) {
                hintBonus = 1;   // +1 hint when completing perfectly
            } else {
                hintBonus = 0;
            }
        } else {
            hintBonus = 0;
        }

        // Hide the little arrow after completion
        ImageView arrowDown = (ImageView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__arrowDown);
        arrowDown.setVisibility(View.GONE);
        // Read once and reused for every popup threshold below, and captured by the dialog's
        // cancel listener.
        final int completedCount = gameData.getCompletedCount();
        int perfectCount = Prefs.getInt(globalStorage, PrefKey.CURRENT_PERFECT_COUNT);
        int totalPerfectCount = Prefs.getInt(globalStorage, PrefKey.TOTAL_PERFECT_COUNT);

        // The points still to gain, as discounts left them. With no stored value this falls back
        // to the difficulty's full points.
        int completedPoints = Prefs.getIntOrDefault(companyStorage, PrefKey.POINTS_TO_GET, currentCompany.getDifficulty().getPoints());

        // Extra points earned by the previous perfect solves
        int extraPoints = Math.round(Prefs.getInt(globalStorage, PrefKey.NEXT_LOGO_EXTRA_PERCENT) * completedPoints / 100f);
        // Worked example: a stored percent of 20 and 90 points give round(1800 / 100f) = 18. The
        // value is saved on the company only when it is positive, so the points popup and a later
        // visit can show it.
        if (extraPoints > 0) {
            Prefs.putInt(companyStorage, PrefKey.EXTRA_POINTS, extraPoints);
        }

        // The base and extra points go to both the global total and the level total.
        Prefs.add(globalStorage, PrefKey.POINTS, completedPoints + extraPoints);
        Prefs.add(levelStorage, PrefKey.LEVEL_POINTS, completedPoints + extraPoints);
        if (perfectSolve) {
            Prefs.putBoolean(companyStorage, PrefKey.SOLVED_PERFECTLY, true);
            // The streak grows first, and then sets the percent the next logo earns. Going from 2
            // to 3 stores extraPercentFor(3) = 30.
            perfectCount = Prefs.increment(globalStorage, PrefKey.CURRENT_PERFECT_COUNT);
            totalPerfectCount = Prefs.increment(globalStorage, PrefKey.TOTAL_PERFECT_COUNT);
            Prefs.putInt(globalStorage, PrefKey.NEXT_LOGO_EXTRA_PERCENT, extraPercentFor(perfectCount));
        } else {
            // A non-perfect solve clears the percent and ends the streak, which perfect solves of
            // other logos may have raised since this logo's hint or wrong guess.
            Prefs.putInt(globalStorage, PrefKey.NEXT_LOGO_EXTRA_PERCENT, 0);
            Prefs.putInt(globalStorage, PrefKey.CURRENT_PERFECT_COUNT, 0);
        }

        // The host gets the streak values after this solve's update.
        host.onLevelSolved(currentLevel, currentCompany, completedCount, failedAttempts, showUnlockDialog, perfectCount, totalPerfectCount);

        // Show 'Next'
        setAllButtonsVisible(rootView, false);
        setCompletedVisible(rootView, true, true);
        // setupNextButton calls setLogo, which now loads the completed image if the company has
        // one, since it was marked completed above.
        setupNextButton(currentLevel, currentCompany, rootView);

        // The real perfect count is passed here, not -1, so setupCompletedStats can show the
        // perfect label and its percent.
        setupCompletedStats(currentLevel, currentCompany, rootView, completedPoints, extraPoints, perfectCount, failedAttempts);
        Dialog dialog;

        // Becomes true once a popup is chosen. Each later popup check tests it, so only one of the
        // dialog, first checkpoint, bonus offer or checkpoint appears.
        boolean popupShown;

        // Always show unlock when all unlocked
        if (gameData.getUnlockedCount() >= gameData.getLevelCount()) {
            dialog = QuizUtils.createHtmlDialog("" + getString(R.id.notification_background), buildHintsText(), context);
            popupShown = true;
        } else if (currentLevel.isCompleted()) {
            int extraHints;
            int levelBonusPoints;
            if (currentLevel.isSpecial()) {
                extraHints = 10;
                levelBonusPoints = 100;
            } else {
                extraHints = Math.round(currentLevel.getNumber() * 0.5f) + 10;
                levelBonusPoints = currentLevel.getNumber() * 10 + 100;
            }

            // Added to hintBonus so that it is credited and animated with the other hint gains at
            // the end of the method.
            hintBonus += extraHints;
            // The level bonus points are credited right away to the global and level totals, apart
            // from completedPoints.
            Prefs.add(globalStorage, PrefKey.POINTS, levelBonusPoints);
            Prefs.add(levelStorage, PrefKey.LEVEL_POINTS, levelBonusPoints);

            // With a newly unlocked level, one dialog shows both the unlock section and the
            // completion section. Otherwise the unlock views are hidden and only the header and
            // completion section remain.
            if (unlockedLevel != 0) {
                LinearLayout unlockedLayout = new LinearLayout(context);
                dialog = QuizUtils.createDialog(null, context, R.color.bright_foreground_material_light, null, unlockedLayout);

                showUnlockedContent(unlockedLayout, unlockedLevel);

                // Padding between the unlocked level text and the completion content
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.unlocked_text).getLayoutParams();
                // The integer division runs first, so a 720 px wide screen gives 2 * 20 = 40 px,
                // and any width under 320 gives no margin.
                layoutParams.setMargins(0, 0, 0, (gameData.getScreenWidth() / 320) * 20);
                showCompleteContent(unlockedLayout, currentLevel.getNumber(), extraHints, levelBonusPoints);
            } else {
                LinearLayout unlockedLayout = new LinearLayout(context);
                dialog = QuizUtils.createDialog(null, context, R.color.bright_foreground_material_light, null, unlockedLayout);
                unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.unlocked_layout).setVisibility(View.GONE);
                unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.unlocked_text).setVisibility(View.GONE);
                TextView alertHeader = (TextView) unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.alert__header);
                alertHeader.setText("" + getString(R.id.normal));
                alertHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.alert_title));
                showCompleteContent(unlockedLayout, currentLevel.getNumber(), extraHints, levelBonusPoints);
            }
            popupShown = true;
        } else if (unlockedLevel != 0) {
            LinearLayout unlockedLayout = new LinearLayout(context);
            dialog = QuizUtils.createDialog(null, context, R.color.bright_foreground_material_light, null, unlockedLayout);
            showUnlockedContent(unlockedLayout, unlockedLevel);
            popupShown = true;
        } else {
            dialog = null;
            popupShown = false;
        }

        if (!popupShown) {
            // At 50 or more completions the first checkpoint is offered until FIRST_CHECKPOINT is
            // true in global storage. This method only reads that flag.
            if (completedCount >= 50) {
                if (!Prefs.getBooleanOrDefault(globalStorage, PrefKey.FIRST_CHECKPOINT, false)) {
                    host.showFirstCheckpoint(completedCount);
                    popupShown = true;
                }
            }
        }

        // The bonus offer needs all of these: more than 200 completions, no earlier giveaway or
        // more than 200 completions since it, fewer than 50 hint points, and a positive local
        // daily-bonus value. With an earlier giveaway at 250, a count of 451 qualifies and 450
        // does not. Unset hint points count as 50 and so do not qualify.
        if (!popupShown) {
            if (completedCount > 200) {
                QuizUtils.logMessage("GameActivity", "Poor mans popup: Completed count is good: " + completedCount);
                int previousGiveaway = Prefs.getIntOrDefault(globalStorage, PrefKey.POOR_MANS_LAST_GIVEAWAY, -1);
                if (previousGiveaway < 0 || completedCount > previousGiveaway + 200) {
                    QuizUtils.logMessage("GameActivity", "Poor mans popup: Last giveaway is ok: " + previousGiveaway);
                    int currentHintPoints = Prefs.getIntOrDefault(globalStorage, PrefKey.HINT_POINTS, 50);
                    if (currentHintPoints < 50) {
                        QuizUtils.logMessage("GameActivity", "Poor mans popup: Hint points are below the cap: " + currentHintPoints);
                        LocalPrefs localPrefs = new LocalPrefs(context);
                        int lastDailyBonus = Prefs.getIntOrDefault(localPrefs, PrefKey.LAST_DAILY_BONUS_DATE, -1);
                        if (lastDailyBonus > 0) {
                            QuizUtils.logMessage("GameActivity", "Poor mans popup: Last daily bonus: " + lastDailyBonus);
                            host.showPoorMansBonus(completedCount);
                            popupShown = true;
                        }

                    }
                }
            }
        }

        // The cancel listener is attached only when a dialog exists, the count is exactly 30 or at
        // least 65, and at least 14 completions have passed since the recorded value. With 70
        // recorded, 84 qualifies and 83 does not. The listener then decides when
        // host.onLevelsLoaded runs.
        boolean interstitialLoaded = false;
        if (dialog != null) {
            if (completedCount >= 65 || completedCount == 30) {
                int lastInterstitial = Prefs.getIntOrDefault(globalStorage, PrefKey.INTERSTITIAL_LAST_SHOWING, -1);
                // Keep at least 14 completed companies between interstitials
                if (lastInterstitial < 0 || completedCount >= lastInterstitial + 14) {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // On cancel, a share in progress records this count as the last
                            // showing and resets the share. Otherwise host.onLevelsLoaded runs
                            // now, after the dialog closes.
                            if (host.isSharing()) {
                                Prefs.putInt(globalStorage, PrefKey.INTERSTITIAL_LAST_SHOWING, completedCount);
                                host.resetShare();

                            } else {

                                host.onLevelsLoaded();

                            }
                        }
                    });
                    interstitialLoaded = true;
                }
            }

            dialog.show();
        }

        // With no cancel listener attached, host.onLevelsLoaded runs right away, even when a
        // dialog is open.
        if (!interstitialLoaded) {
            host.onLevelsLoaded();
        }

        // Unset hint points count as 50 before the gain is added. A reward goes on the main label
        // and any bonus on the second label. A bonus alone uses the main label. Worked example: a
        // reward of 3 plus a bonus of 15 stores 68 from an unset 50.
        if (hintReward > 0 || hintBonus > 0) {
            int newHintPoints = Prefs.getIntOrDefault(globalStorage, PrefKey.HINT_POINTS, 50);
            Prefs.putInt(globalStorage, PrefKey.HINT_POINTS, newHintPoints + hintReward + hintBonus);
            if (hintReward > 0) {
                animateHintGain(rootView, hintReward);
                if (hintBonus > 0) {
                    animateHintBonus(rootView, hintBonus);
                }
            } else if (hintBonus > 0) {
                animateHintGain(rootView, hintBonus);
            }
        }

        // Show the completed version of the logo
        if (currentCompany.hasCompletedImage()) {
            // Replaces the shown logo with the completed image. logoBitmap now points to the new
            // bitmap, which onDestroyView() recycles.
            logoImage = (ImageView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.logoImage);

            logoBitmap = BitmapLoader.loadBitmap(context.getResources(), currentCompany.getCompletedImage(), context);
            logoImage.setImageBitmap(logoBitmap);
        }
        // The checkpoint dialog is the fallback, shown only when no other popup was chosen above.
        if (!popupShown) {
            host.showCheckpointDialog(completedCount);
        }
    }

    /**
     * Extra percent of points for the next logo, based on the current perfect streak.
     */
    private int extraPercentFor(int perfectStreak) {
        // Maps the perfect streak to a percent: 0 gives 0, 1 gives 10, 2 gives 20, and 3 or more
        // gives 30. showCompletion stores the result in NEXT_LOGO_EXTRA_PERCENT, and the next
        // solved logo applies it to its points.
        return perfectStreak > 2 ? 30 : perfectStreak > 1 ? 20 : perfectStreak > 0 ? 10 : 0;
    }

    /**
     * Prepares the main floating "+N hints" label. It rises 95/320 of the screen width (320 px on
     * a 1080 px screen) while fading to 30 % alpha. The label's layout is visible only while the
     * animation runs, and when it ends host.registerListeners is called again.
     */
    private void prepareHintAnim(final ViewGroup rootView, GameData gameData) {
        hintFadeAnim = new AlphaAnimation(1.0f, 0.3f);
        hintFadeAnim.setInterpolator(new AccelerateInterpolator());

        final TextView txtHintValue = (TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintAnimText);
        final LinearLayout hintAnimWrappingLayout
                = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintAnimLayout);
        txtHintValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_hintsAnimText));
        int moveY = gameData.getScreenWidth() * 95 / 320;

        hintMoveAnim = new TranslateAnimation(0, 0, 0, -moveY);

        // Without fill-after, the label snaps back to its place when done, and the end listener
        // hides it.
        hintMoveAnim.setFillAfter(false);

        hintAnimSet = new AnimationSet(true);
        hintAnimSet.addAnimation(hintMoveAnim);
        hintAnimSet.addAnimation(hintFadeAnim);
        hintAnimSet.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hintAnimWrappingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hintAnimWrappingLayout.setVisibility(View.GONE);
                host.registerListeners();
            }
        });

    }

    /**
     * Same pattern as prepareHintAnim, for the bonus label. It travels farther, 115/320 of the
     * width (388 px on a 1080 px screen), so both labels can rise together. The duration is fixed
     * here, and the end listener only hides the layout.
     */
    private void prepareHintBonusAnim(final ViewGroup rootView, GameData gameData) {
        Animation fadeAnim = new AlphaAnimation(1.0f, 0.3f);
        fadeAnim.setInterpolator(new AccelerateInterpolator());
        fadeAnim.setDuration(2000);

        final TextView txtHintValue = (TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintBonusAnimText);
        final LinearLayout hintAnimWrappingLayout
                = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintBonusAnimLayout);
        txtHintValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_hintsAnimText));
        int moveY = gameData.getScreenWidth() * 115 / 320;

        TranslateAnimation moveAnim = new TranslateAnimation(0, 0, 0, -moveY);
        moveAnim.setDuration(2000);
        moveAnim.setFillAfter(false);

        hintBonusAnimSet = new AnimationSet(true);
        hintBonusAnimSet.addAnimation(moveAnim);
        hintBonusAnimSet.addAnimation(fadeAnim);
        hintBonusAnimSet.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hintAnimWrappingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hintAnimWrappingLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Shows or hides the guessing button area and the points button together. showCompletion hides
     * them when the logo is solved, and onCreateView hides them for a logo that is already solved.
     */
    public void setAllButtonsVisible(View rootView, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        LinearLayout allButtonsLayout
                = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__allButtonsLayout);
        allButtonsLayout.setVisibility(visibility);
        Button pointsButton = (Button) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__pointsButton);
        pointsButton.setVisibility(visibility);

    }

    /**
     * Hiding touches only the completed and name layouts. Showing with animate also slides the
     * stats in through statsAnim, which animateStats must have built. In this file only
     * showCompletion passes animate=true, and it runs only on pages built in the playing branch.
     */
    public void setCompletedVisible(View rootView, boolean visible, boolean animate) {
        LinearLayout completedLayout
                = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__CompletedLayout);
        LinearLayout logoTextLayout
                = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__logoTextLayout);
        LinearLayout statsLayout
                = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__statsLayout);
        if (visible) {
            if (animate) {
                completedLayout.setVisibility(View.VISIBLE);
                logoTextLayout.setVisibility(View.VISIBLE);
                statsLayout.startAnimation(statsAnim);
            } else {
                completedLayout.setVisibility(View.VISIBLE);
                logoTextLayout.setVisibility(View.VISIBLE);
            }
        } else {
            completedLayout.setVisibility(View.GONE);
            logoTextLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Takes a percent of the current points still to gain, not of the full points, and never lets
     * the value fall below 25 % of the full points. Worked example with 100 full points: 100 at 10
     * % becomes 90. 30 at 10 % would lose 3, but the limit is 30 - 25 = 5, so it becomes 27. At 25
     * the limit is 0, so nothing is stored or animated and 25 is returned.
     */
    public int applyPointsDiscount(Company currentCompany, int percent, ViewGroup rootView) {
        int basePoints = Prefs.getIntOrDefault(companyStorage, PrefKey.POINTS_TO_GET, currentCompany.getDifficulty().getPoints());
        int reducedPoints = basePoints * percent / 100;
        // Never go below 25 % of the full points
        int minPoints = currentCompany.getDifficulty().getPoints() * 25 / 100;
        int reductionLimit = basePoints - minPoints;
        if (reducedPoints > reductionLimit) {
            reducedPoints = reductionLimit;
        }

        // Apply actual reduction of points to get, when completing the logo
        if (reducedPoints > 0) {
            basePoints = basePoints - reducedPoints;
            Prefs.putInt(companyStorage, PrefKey.POINTS_TO_GET, basePoints);

            animateMinusPoints(rootView, reducedPoints);
        }

        return basePoints;
    }

    /**
     * Expects "level" and "company" ints in the arguments and a non-null container, whose context
     * is kept. It decides between the finished and playing layouts from the company's completion
     * flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int companyIndex;
        int levelIndex;
        Bundle bundle = getArguments();
        context = container.getContext();

        levelIndex = bundle.getInt("level");
        companyIndex = bundle.getInt("company");

        final GameData gameData = GameData.getInstance();
        final Level currentLevel = gameData.getLevel(levelIndex);
        final Company currentCompany = currentLevel.getCompanies().get(companyIndex);

        // A per-company, a global and a per-level storage. onDestroyView() clears all three.
        companyStorage = new GamePrefs(currentCompany, context);
        globalStorage = new GamePrefs(context);
        levelStorage = new GamePrefs(currentLevel, context);


        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.color.background_floating_material_light, container, false);
        // Kept in the field for showTooltip and onResume.
        this.rootView = rootView;
        ImageView arrowLeft = (ImageView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__arrorLeft);
        // The left arrow is hidden on the level's first company and the right arrow on its last.
        // Otherwise each arrow gets its drawable loaded.
        if (companyIndex == 0) {
            arrowLeft.setVisibility(View.GONE);
        } else {
            BitmapLoader.applyDrawable(context.getResources(),
                    com.tushu.ads.sdk.R.attr.layout_goneMarginRight, arrowLeft);
        }

        ImageView arrowRight = (ImageView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__arrorRight);
        if (companyIndex == currentLevel.getCompanies().size() - 1) {
            arrowRight.setVisibility(View.GONE);
        } else {
            BitmapLoader.applyDrawable(context.getResources(),
                    com.tushu.ads.sdk.R.attr.layout_goneMarginStart, arrowRight);
        }

        // A logo that is already solved shows the finished page without animations. The perfect
        // count is -1, so no streak label appears, and the points come from company storage.
        if (currentCompany.isCompleted()) {
            setAllButtonsVisible(rootView, false);
            setupNextButton(currentLevel, currentCompany, rootView);
            setupCompletedStats(currentLevel, currentCompany, rootView,
                    Prefs.getIntOrDefault(companyStorage, PrefKey.POINTS_TO_GET, currentCompany.getDifficulty().getPoints()),
                    Prefs.getInt(companyStorage, PrefKey.EXTRA_POINTS), -1,
                    Prefs.getInt(companyStorage, PrefKey.WRONG_GUESS));
        } else {

            // The animations are prepared before the buttons. Hint handlers and guess results
            // started from setupButtons use hintAnimSet, hintBonusAnimSet, pointsAnimSet and
            // statsAnim.
            prepareHintAnim(rootView, gameData);
            prepareHintBonusAnim(rootView, gameData);
            animatePointsLoss(gameData, rootView);
            animateStats(rootView);
            setCompletedVisible(rootView, false, false);
            setupButtons(currentLevel, currentCompany, rootView);
        }

        // Above an aspect of 62, the logo is 140 and the side panels 90. From 59 to 62, the logo is
        // 180 and the panels 70. At 58 or below, the layout sizes are kept. All sizes are in 1/320
        // of the screen width.
        int screenAspect = gameData.getScreenAspect();
        // Adjust the logo size to the screen
        if (screenAspect > 58) {
            // Worked example: a 1080 px wide screen above aspect 62 gives a 140-unit logo of 472
            // px square and 90-unit panels of 303 px wide. The panels' height stays as laid out.
            int screenWidth = gameData.getScreenWidth();
            if (screenAspect > 62) {
                resizeView(rootView, screenWidth, com.fifoqu.brand.logo.quiz.R.id.logoImage, 140, 140);
                resizeView(rootView, screenWidth, com.fifoqu.brand.logo.quiz.R.id.logoPanelLeft, 90, 0);
                resizeView(rootView, screenWidth, com.fifoqu.brand.logo.quiz.R.id.logoPanelRight, 90, 0);
            } else {
                resizeView(rootView, screenWidth, com.fifoqu.brand.logo.quiz.R.id.logoImage, 180, 180);
                resizeView(rootView, screenWidth, com.fifoqu.brand.logo.quiz.R.id.logoPanelLeft, 70, 0);
                resizeView(rootView, screenWidth, com.fifoqu.brand.logo.quiz.R.id.logoPanelRight, 70, 0);
            }
        }
        host.registerListeners();   // Initiate view
        if (tooltipPending) {

            showTooltip();
        }

        return rootView;
    }

    /**
     * Sizes are in 1/320 of the screen width, and a width or height of 0 keeps that dimension.
     * requestLayout is needed because the layout params are changed in place.
     */
    private void resizeView(ViewGroup rootView, int screenWidth, int viewResId, int width, int height) {
        View view = rootView.findViewById(viewResId);

        int widthPx = screenWidth * width / 320;
        int heightPx = screenWidth * height / 320;

        ViewGroup.LayoutParams viewLayout = view.getLayoutParams();
        if (width > 0) {
            viewLayout.width = widthPx;
        }
        if (height > 0) {
            viewLayout.height = heightPx;
        }
        view.requestLayout();
    }

    /**
     * Builds a four-step bounce for the stats panel, each step started by the previous step's end
     * listener. It slides up from moveY below to bottomGap above (175 ms), drops to topGap below
     * (75 ms), rises to oscGap above (75 ms) and settles at 0 (50 ms). On a 1080 px screen the
     * offsets are 573, 67, 33 and 16 px. Only the first step is stored in a field.
     */
    private void animateStats(final ViewGroup rootView) {
        final LinearLayout statsLayout = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__statsLayout);

        final GameData gameData = GameData.getInstance();
        int width = gameData.getScreenWidth();

        int moveY = width * 170 / 320;
        int bottomGap = width * 20 / 320;
        int topGap = width * 10 / 320;
        int oscGap = width * 5 / 320;

        statsAnim = new TranslateAnimation(0, 0, moveY, -bottomGap);
        statsAnim.setDuration(175);
        statsAnim.setFillAfter(false);

        // Each next step is created before the listener that starts it, so the anonymous listener
        // can capture it as a final local.
        final TranslateAnimation rebound = new TranslateAnimation(0, 0, -bottomGap, topGap);

        statsAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                statsLayout.startAnimation(rebound);
            }
        });
        rebound.setDuration(75);
        rebound.setFillAfter(false);
        final TranslateAnimation minorRebound2 = new TranslateAnimation(0, 0, topGap, -oscGap);
        rebound.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                statsLayout.startAnimation(minorRebound2);
            }
        });

        minorRebound2.setDuration(75);
        minorRebound2.setFillAfter(false);

        final TranslateAnimation minorRebound3 = new TranslateAnimation(0, 0, -oscGap, 0);
        minorRebound2.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                statsLayout.startAnimation(minorRebound3);
            }
        });

        minorRebound3.setDuration(50);
        minorRebound3.setFillAfter(false);
    }

    /**
     * Uses the completed image for a solved company that has one, and the regular image otherwise.
     * A solved company with dual images hides the single image and fills two image slots. The
     * first slot gets a caption of its start and end years joined by a dash, or only the start
     * year when the two are equal.
     */
    private void setLogo(Company currentCompany, View rootView) {
        logoImage = (ImageView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.logoImage);

        int logoId = (currentCompany.isCompleted() && currentCompany.hasCompletedImage()) ? currentCompany.getCompletedImage() : currentCompany.getImage();

        if (currentCompany.isCompleted() && currentCompany.hasDualImages()) {
            logoImage.setVisibility(View.GONE);
            logoImage.setImageDrawable(null);
            LinearLayout dualImageLayout = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__logoDualImageLayout);
            dualImageLayout.setVisibility(View.VISIBLE);
            ImageView logoImageOne = (ImageView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__logoImageOne);
            logoImageOne.setImageBitmap(BitmapLoader.loadBitmap(context.getResources(), logoId, context));
            TextView logoImageOneText = (TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__logoImageOneText);
            if (currentCompany.getEndYear() != currentCompany.getStartYear()) {
                logoImageOneText.setText(currentCompany.getStartYear() + "-" + currentCompany.getEndYear());
            } else {
                logoImageOneText.setText("" + currentCompany.getStartYear());
            }
            logoImageOneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_years_logoText));

            ImageView logoImageTwo = (ImageView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__logoImageTwo);
            logoImageTwo.setImageBitmap(BitmapLoader.loadBitmap(context.getResources(), currentCompany.getSecondImage(), context));
            ((TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__logoImageTwoText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_years_logoText));
        } else {
            logoBitmap = BitmapLoader.loadBitmap(context.getResources(), logoId, context);
            logoImage.setImageBitmap(logoBitmap);
        }
    }

    /**
     * Fills the finished page: logo, company name and Next button. The click asks the host to open
     * the next company and then asks the ad proxy to show an interstitial using
     * GameWrapperActivity.ctx.
     */
    private void setupNextButton(final Level currentLevel, final Company currentCompany, final ViewGroup rootView) {
        setLogo(currentCompany, rootView);

        TextView logoText = (TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity_logoText);
        logoText.setText(currentCompany.getName());
        logoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_complete_logoText));

        Button nextButton = (Button) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__nextButton);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_complete_next));

        BitmapLoader.applyStateDrawables(context.getResources(),
                R.attr.listPreferredItemPaddingLeft, R.attr.listPreferredItemHeightSmall, nextButton);

        ClickAction onClickListener = new ClickAction() {
            @Override
            public void onAction(View v) {
                host.openNextCompany(currentCompany);


                TSAdProxy.getInstance().showInterstitialAd(GameWrapperActivity.ctx);

            }
        };
        nextButton.setOnClickListener(onClickListener);
    }

    /**
     * Fills the stats panel. The points button shows base plus extra points. The message is chosen
     * by how well the logo was solved, and both the text and the button open the points popup.
     */
    private void setupCompletedStats(final Level currentLevel, final Company currentCompany, final ViewGroup rootView,
                                     int completedPoints, int extraPoints, int perfectSolves, int failedAttempts) {

        Button pointsButton = (Button) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__statsPointsButton);
        pointsButton.setText("" + (completedPoints + extraPoints));

        TextView pointsText = (TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__completedStatsPointsText);
        pointsText.setText(getString(R.id.progress_horizontal));
        pointsText.requestLayout();
        ClickAction pointsAction = new ClickAction() {
            @Override
            public void onAction(View view) {
                showPointsPopup(currentCompany);
            }
        };

        pointsText.setOnClickListener(pointsAction);
        pointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_complete_points));
        pointsButton.setOnClickListener(pointsAction);
        pointsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_complete_points));

        TextView completedText = (TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__completedText);

        // Spanish uses a smaller completed-text size.
        if (QuizUtils.isSpanish(context)) {
            completedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_complete_textSmall));
        } else {
            completedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_complete_text));
        }
        // Imperfect solves are ranked by the base points left, excluding extra points, against the
        // full points. With 100 full points, 80 or more gets the first message, 51 to 79 the
        // second and 50 or less the third. Each tier also gets its own stats background.
        if (currentCompany.isHintsUsed() || failedAttempts != 0) {
            if (completedPoints >= (currentCompany.getDifficulty().getPoints() * 80 / 100)) {
                completedText.setText(getString(R.id.notification_main_column));
                resizeStats(rootView, R.attr.navigationContentDescription);
            } else if (completedPoints > (currentCompany.getDifficulty().getPoints() * 50 / 100)) {
                completedText.setText(getString(R.id.parentPanel));
                resizeStats(rootView, R.attr.navigationMode);
            } else {
                completedText.setText(getString(com.tushu.ads.sdk.R.id.native_ad_title));
                resizeStats(rootView, R.attr.navigationIcon);
            }
        } else {
            if (perfectSolves > -1) {  // -1 when an already completed company is shown again
                TextView perfectText = (TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__perfectText);
                perfectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_complete_extra_points));
                perfectText.setVisibility(View.VISIBLE);
                // A streak above 1 shows "N x" before the text, and 1 shows the plain perfect
                // text.
                if (perfectSolves > 1) {
                    completedText.setText(perfectSolves + " x " + getString(R.id.progress_circular));
                } else {
                    completedText.setText(getString(R.id.progress_bar));
                }
                // These percent steps must match extraPercentFor.
                if (perfectSolves > 2) {
                    perfectText.setText(getString(com.tushu.ads.sdk.R.id.parent) + " +30%");
                } else if (perfectSolves > 1) {
                    perfectText.setText(getString(com.tushu.ads.sdk.R.id.parent) + " +20%");
                } else {
                    perfectText.setText(getString(com.tushu.ads.sdk.R.id.parent) + " +10%");
                }
            } else {
                completedText.setText(getString(R.id.progress_bar));
            }

            resizeStats(rootView, R.attr.navigationContentDescription);
        }
    }

    /**
     * Applies a background drawable scaled to the stats panel's layout-param width and height.
     */
    private void resizeStats(ViewGroup rootView, int backgroundId) {
        LinearLayout statsLayout
                = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__statsLayout);
        ViewGroup.LayoutParams layoutParams = statsLayout.getLayoutParams();

        BitmapLoader.applyScaledDrawable(context.getResources(), backgroundId, layoutParams.width, layoutParams.height, statsLayout);
    }

    /**
     * Changes the height in place without requestLayout. showPointsPopup calls it before
     * dialog.show(), so the first layout picks it up.
     */
    private void setLayoutHeight(LinearLayout rootView, int id, int height) {
        View v = rootView.findViewById(id);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = height;   // In pixels
    }

    private void setTextSizePx(LinearLayout rootView, int id, int sizePx) {
        TextView txt = (TextView) rootView.findViewById(id);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    private void setPointsLabelSize(TextView label) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_pointsPopup_labelText));
    }


    /**
     * Builds and shows the points breakdown for the company in a dialog. Some languages get taller
     * rows, with images at 45/320 and labels at 40/320 of the screen width (151 and 135 px at
     * 1080). Rows with nothing to report are hidden.
     */
    private void showPointsPopup(Company currentCompany) {
        LinearLayout pointsView = new LinearLayout(context);
        Dialog dialog = QuizUtils.createDialog(null, context, R.color.com_facebook_likeview_text_color,
                getString(R.id.search_voice_btn), pointsView);

        if (QuizUtils.isRussian(context) || QuizUtils.isUkrainian(context)) {
            GameData gameData = GameData.getInstance();
            int imageHeight = gameData.getScreenWidth() * 45 / 320;
            int labelHeight = gameData.getScreenWidth() * 40 / 320;
            if (currentCompany.isCompleted()) {
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsUsedLayout, imageHeight);
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsUsedLabel, labelHeight);
            } else {
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__pointsToGetLayout, imageHeight);
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsToGetLayout, imageHeight);
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__pointsToGetLabel, labelHeight);
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsToGetLabel, labelHeight);
            }
        } else if (QuizUtils.isCzech(context)) {
            GameData gameData = GameData.getInstance();
            int imageHeight = gameData.getScreenWidth() * 45 / 320;
            int labelHeight = gameData.getScreenWidth() * 40 / 320;
            if (!currentCompany.isCompleted()) {
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsToGetLayout, imageHeight);
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsToGetLabel, labelHeight);


            }
        } else if (QuizUtils.isBulgarian(context)) {
            GameData gameData = GameData.getInstance();
            int imageHeight = gameData.getScreenWidth() * 45 / 320;
            int labelHeight = gameData.getScreenWidth() * 40 / 320;
            if (currentCompany.isCompleted()) {
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsUsedLayout, imageHeight);
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsToGetLayout, imageHeight);
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsUsedLabel, labelHeight);
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsToGetLabel, labelHeight);
            } else {
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsToGetLayout, imageHeight);
                setLayoutHeight(pointsView, com.fifoqu.brand.logo.quiz.R.id.points__hintsToGetLabel, labelHeight);
            }
        }
        TextView pointsHeader = (TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__headerText);

        pointsHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_pointsPopup_headerText));
        setPointsLabelSize((TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__difficultyLabel));
        // The stars are hidden from the fifth down, so the visible count matches getStars(). Three
        // stars hide stars 5 and 4. One star hides stars 5 to 2. The first star is never hidden.
        if (currentCompany.getDifficulty().getStars() < 5) {
            hideImage(com.fifoqu.brand.logo.quiz.R.id.points_star5, pointsView);
            if (currentCompany.getDifficulty().getStars() < 4) {
                hideImage(com.fifoqu.brand.logo.quiz.R.id.points_star4, pointsView);
                if (currentCompany.getDifficulty().getStars() < 3) {
                    hideImage(com.fifoqu.brand.logo.quiz.R.id.points_star3, pointsView);
                    if (currentCompany.getDifficulty().getStars() < 2) {
                        hideImage(com.fifoqu.brand.logo.quiz.R.id.points_star2, pointsView);
                    }
                }
            }
        }

        int pointsToGet = Prefs.getIntOrDefault(companyStorage, PrefKey.POINTS_TO_GET, currentCompany.getDifficulty().getPoints());
        TextView pointsToGetLabel = (TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__pointsToGetLabel);
        if (currentCompany.isCompleted()) {
            pointsToGetLabel.setText(getString(R.id.uniform));
        }

        setPointsLabelSize(pointsToGetLabel);
        TextView pointsToGetValue = (TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__pointsToGetValue);
        // Shown as "current / full", for example "90 / 100" after one 10 % discount.
        pointsToGetValue.setText((pointsToGet) + " / " + currentCompany.getDifficulty().getPoints());

        setPointsLabelSize(pointsToGetValue);

        int extraPoints = Prefs.getInt(companyStorage, PrefKey.EXTRA_POINTS);
        TextView extraPointsLabel = (TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__extraPointsLabel);
        TextView extraPointsValue = (TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__extraPointsValue);
        if (extraPoints > 0) {
            extraPointsValue.setText("" + extraPoints);
            setPointsLabelSize(extraPointsLabel);
            setPointsLabelSize(extraPointsValue);
        } else {
            LinearLayout extraPointsLayout = (LinearLayout) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__extraPointsLayout);
            extraPointsLabel.setVisibility(View.GONE);
            extraPointsValue.setVisibility(View.GONE);
            extraPointsLayout.setVisibility(View.GONE);

        }

        boolean solveUsed = Prefs.getBoolean(companyStorage, PrefKey.COMPLETED_WITH_SOLVE);
        int wrongGuesses = Prefs.getInt(companyStorage, PrefKey.WRONG_GUESS);
        int hintsUsed = Prefs.getInt(companyStorage, PrefKey.HINTS_USED);

        // A logo finished with the solve hint earns no hint reward, so that row is hidden.
        // Otherwise the "+1" appears for a solved logo stored as perfect, or for an unsolved one
        // that still has no wrong guesses and no hints.
        if (!solveUsed) {
            String hintToGetValue = "" + currentCompany.getDifficulty().getHintReward();
            TextView hintsToGetLabel = (TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__hintsToGetLabel);
            if (currentCompany.isCompleted()) {
                hintsToGetLabel.setText(getString(R.id.titleDividerNoCustom));
                if (Prefs.getBooleanOrDefault(companyStorage, PrefKey.SOLVED_PERFECTLY, false)) {
                    hintToGetValue += " (+1 " + getString(com.aiming.mdt.R.id.never) + ")";
                }
            } else if (wrongGuesses == 0 && hintsUsed == 0) {
                hintToGetValue += " (+1 " + getString(com.aiming.mdt.R.id.never) + ")";
            }

            setPointsLabelSize(hintsToGetLabel);
            TextView hintsToGetValueText = (TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__hintsToGetValue);
            hintsToGetValueText.setText(hintToGetValue);
            setPointsLabelSize(hintsToGetValueText);
        } else {
            LinearLayout hintsToGetLayout = (LinearLayout) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__hintsToGetLayout);
            hintsToGetLayout.setVisibility(View.GONE);
        }

        TextView failedAttemptsLabel = (TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__failedAttemptsLabel);
        TextView failedAttemptsValue = (TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__failedAttemptsValue);

        // The wrong-guess and hints-used rows appear only when their counts are above zero.
        if (wrongGuesses > 0) {
            failedAttemptsValue.setText("" + wrongGuesses);
            setPointsLabelSize(failedAttemptsLabel);
            setPointsLabelSize(failedAttemptsValue);
        } else {
            LinearLayout failedAttemptsLayout = (LinearLayout) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__failedAttemptsLayout);
            failedAttemptsLabel.setVisibility(View.GONE);
            failedAttemptsValue.setVisibility(View.GONE);
            failedAttemptsLayout.setVisibility(View.GONE);
        }

        TextView hintsUsedLabel = (TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__hintsUsedLabel);
        TextView hintsUsedValue = (TextView) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__hintsUsedValue);

        if (hintsUsed > 0) {
            hintsUsedValue.setText("" + hintsUsed);
            setPointsLabelSize(hintsUsedLabel);
            setPointsLabelSize(hintsUsedValue);
        } else {
            LinearLayout hintsUsedLayout = (LinearLayout) pointsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.points__hintsUsedLayout);
            hintsUsedLabel.setVisibility(View.GONE);
            hintsUsedValue.setVisibility(View.GONE);
            hintsUsedLayout.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Creates the GuessController over the two button layouts with company storage, and sends both
     * guess outcomes to onGuessResult. It wires the back, clear, hints, points and share buttons.
     * Back, clear, hints and points also ask the ad proxy to show an ad after their action. A
     * selection mode still stored on the company is resumed at the end.
     */
    private void setupButtons(final Level currentLevel, final Company currentCompany, final ViewGroup rootView) {
        setLogo(currentCompany, rootView);

        final GuessListener guessResultListener = new GuessListener() {
            @Override
            public void onCorrect() {
                onGuessResult(currentLevel, currentCompany, true, false, rootView);
            }

            @Override
            public void onWrong() {
                onGuessResult(currentLevel, currentCompany, false, false, rootView);
            }
        };

        final LinearLayout quizButtonsLayout = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__quizButtonsLayout);
        final LinearLayout guessingButtonsLayout = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__guessingButtonsLayout);

        final GuessController controller = new GuessController(companyStorage, quizButtonsLayout,
                guessingButtonsLayout, context, currentCompany, guessResultListener);
        guessController = controller;

        ClickAction backClickAction = new ClickAction() {
            @Override
            public void onAction(View view) {
                controller.back();

                TSAdProxy.getInstance().showAD(GameWrapperActivity.ctx);

            }
        };

        // With more than two rows of letter buttons, the down arrow appears and nudges after a 5 s
        // delay. It moves twice by 17/320 of the width (57 px at 1080), 250 ms each, and each move
        // starts again from 0.
        if (controller.getRowCount() > 2) {
            final ImageView arrowDown = (ImageView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__arrowDown);
            arrowDown.setVisibility(View.VISIBLE);

            GameData gameData = GameData.getInstance();
            int moveY = gameData.getScreenWidth() * 17 / 320;

            final TranslateAnimation rebound = new TranslateAnimation(0, 0, 0, moveY);
            final TranslateAnimation minorRebound2 = new TranslateAnimation(0, 0, 0, moveY);

            rebound.setDuration(250);
            rebound.setStartOffset(5000);
            rebound.setFillAfter(false);

            rebound.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    arrowDown.startAnimation(minorRebound2);
                }
            });
            minorRebound2.setDuration(250);
            minorRebound2.setFillAfter(false);

            arrowDown.startAnimation(rebound);
        }

        ClickAction clearClickAction = new ClickAction() {
            @Override
            public void onAction(View view) {
                controller.clear();
                TSAdProxy.getInstance().showAD(GameWrapperActivity.ctx);

            }
        };

        // Runs when the controller finishes a letter or word selection. It undoes setHintText: the
        // hints, clear and back buttons return and the prompt text is hidden.
        final ButtonAction hintsButtonAction = new ButtonAction() {
            @Override
            public void onSelectionDone(Button button) {
                QuizUtils.setChildVisibility(rootView, com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintsButton, View.VISIBLE);
                QuizUtils.setChildVisibility(rootView, com.fifoqu.brand.logo.quiz.R.id.gameActivity__clearButton, View.VISIBLE);
                QuizUtils.setChildVisibility(rootView, com.fifoqu.brand.logo.quiz.R.id.gameActivity__backButton, View.VISIBLE);
                QuizUtils.setChildVisibility(rootView, com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintsText, View.GONE);
            }
        };

        ClickAction showHintsAction = new ClickAction() {
            @Override
            public void onAction(View view) {
                showHintsPopup(rootView, currentCompany, currentLevel, controller, hintsButtonAction);

                TSAdProxy.getInstance().showAD(GameWrapperActivity.ctx);

            }
        };

        Button pointsButton = (Button) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__pointsButton);
        pointsButton.setText("" + Prefs.getIntOrDefault(companyStorage, PrefKey.POINTS_TO_GET, currentCompany.getDifficulty().getPoints()));
        pointsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_pointsText));
        ClickAction showPointsAction = new ClickAction() {
            @Override
            public void onAction(View view) {
                showPointsPopup(currentCompany);
                TSAdProxy.getInstance().showAD(GameWrapperActivity.ctx);

            }
        };
        pointsButton.setOnClickListener(showPointsAction);

        Button facebookShareButton = (Button) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__facebookShare);
        facebookShareButton.setOnClickListener(new ClickAction() {
            @Override
            public void onAction(View v) {

                Log.e("TSSDK------------------","facebookShare点击---------------");
                host.shareLevel(currentCompany);

            }
        });

        Button hintsButton = (Button) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintsButton);
        if (QuizUtils.isRussian(context) || QuizUtils.isUkrainian(context) || QuizUtils.isIndonesian(context)) {
            hintsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_hintsTextSmall));
        } else {
            hintsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_hintsText));
        }
        hintsButton.setOnClickListener(showHintsAction);
        BitmapLoader.applyStateDrawables(context.getResources(),
                com.tushu.ads.sdk.R.attr.metaButtonBarStyle, com.tushu.ads.sdk.R.attr.metaButtonBarButtonStyle, hintsButton);
        ImageView backButton = ((ImageView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__backButton));
        backButton.setOnClickListener(backClickAction);
        BitmapLoader.applyStateDrawables(context.getResources(),
                com.tushu.ads.sdk.R.attr.layout_keyline, com.tushu.ads.sdk.R.attr.layout_insetEdge, backButton);

        ImageView clearButton = ((ImageView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__clearButton));
        clearButton.setOnClickListener(clearClickAction);
        BitmapLoader.applyStateDrawables(context.getResources(),
                R.attr.listMenuViewStyle, R.attr.listLayout, clearButton);

        // A selection hint paid for earlier is resumed when the page is rebuilt. Word mode is
        // checked first, so only one mode restarts.
        if (Prefs.getBoolean(companyStorage, PrefKey.WORD_SELECTION_MODE)) {
            setHintText(rootView, getString(R.id.right_side));
            controller.startWordSelection(hintsButtonAction);
        } else if (Prefs.getBoolean(companyStorage, PrefKey.LETTER_SELECTION_MODE)) {
            setHintText(rootView, getString(R.id.right_icon));
            controller.startLetterSelection(hintsButtonAction);
        }
    }

    private void hideImage(int imageId, LinearLayout rootView) {
        ImageView imageView = (ImageView) rootView.findViewById(imageId);
        imageView.setVisibility(View.GONE);
    }

    private void setCostTextSize(LinearLayout parentView, int textId) {

        TextView txt = (TextView) parentView.findViewById(textId);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.hintsPopup_costText));
    }

    private void hideRemoveLetterViews(LinearLayout hintsViews, Company currentCompany) {
        QuizUtils.hideViews(new int[]{com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersLayout,
                com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersText,
                com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersCostText,
                com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersBulb,
                com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersIcon}, hintsViews);
    }

    private void hideWordHintViews(LinearLayout hintsViews, Company currentCompany) {
        QuizUtils.hideViews(new int[]{com.fifoqu.brand.logo.quiz.R.id.hints__selectedWordLayout,
                com.fifoqu.brand.logo.quiz.R.id.hints__selectedWordBulb,
                com.fifoqu.brand.logo.quiz.R.id.hints__selectedWordCostText,
                com.fifoqu.brand.logo.quiz.R.id.hints__selectedWordText,
                com.fifoqu.brand.logo.quiz.R.id.hints__selectedWordIcon}, hintsViews);
    }

    /**
     * Opens the hints dialog. Costs and point discounts are: random letter 1 and 5 %, chosen
     * letter 2 and 10 %, chosen word 5 and 20 %, category 1 and 5 %, removing extra letters 3 and
     * 10 %, solve 9 and 40 %. Availability uses the hint points read once here, with unset
     * counting as 50. With 4 points the word and solve rows are disabled and the rest stay usable.
     */
    private void showHintsPopup(final ViewGroup rootView, final Company currentCompany, final Level currentLevel,
                                final GuessController controller, final ButtonAction buttonAction) {
        final LinearLayout hintsView = new LinearLayout(context);
        final Dialog dialog = QuizUtils.createDialog(null, context, R.color.com_facebook_button_background_color,
                getString(R.id.search_voice_btn), hintsView);

        // Every handler below checks this flag and sets it first. Only one hint can be used per
        // opening, even if a tap arrives while the dialog is closing.
        hintBusy = false;   // Ready for new hint
        final GameData gameData = GameData.getInstance();
        int hintPointsLeft = Prefs.getIntOrDefault(globalStorage, PrefKey.HINT_POINTS, 50);
        TextView txtHeader = (TextView) hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__hintsHeaderText);
        // Korean and Turkish place the hint count differently in the header. Other languages put
        // it between the label and the unit text.
        if (QuizUtils.isKorean(context)) {
            txtHeader.setText(getString(R.id.status_bar_latest_event_content) + " " + hintPointsLeft + " " + getString(com.tushu.ads.sdk.R.id.star_star2));
        } else if (QuizUtils.isTurkish(context)) {
            txtHeader.setText(hintPointsLeft + " " + getString(R.id.status_bar_latest_event_content));
        } else {
            txtHeader.setText(getString(R.id.status_bar_latest_event_content) + " " + hintPointsLeft + " " + getString(R.id.shortcut));
        }
        txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.alert_title));

        boolean languageGerman = false;
        boolean languageSpanish = false;
        boolean languageRussian = false;
        boolean languageNorwegian = false;
        boolean languageCzech = false;
        boolean languageJapanese = false;

        // Some size choices below use the locale's language code directly, and the rest use
        // QuizUtils checks. Norwegian matches any of "nb", "nn" or "no".
        String language = getResources().getConfiguration().locale.getLanguage();
        if (language.equals(Locale.GERMAN.getLanguage())) {
            languageGerman = true;
        } else if (language.equals("es")) {
            languageSpanish = true;
        } else if (language.equals("ru")) {
            languageRussian = true;
        } else if (language.equals("nb") || language.equals("nn") || language.equals("no")) {
            languageNorwegian = true;
        } else if (language.equals("cs")) {
            languageCzech = true;
        } else if (language.equals("ja")) {
            languageJapanese = true;
        }

        // Load foreground icons
        BitmapLoader.applyDrawable(context.getResources(), R.attr.preserveIconSpacing, hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__randomBulb));
        BitmapLoader.applyDrawable(context.getResources(), R.attr.preserveIconSpacing, hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__selectedLetterBulb));
        BitmapLoader.applyDrawable(context.getResources(), R.attr.preserveIconSpacing, hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__categoryBulb));
        BitmapLoader.applyDrawable(context.getResources(), R.attr.preserveIconSpacing, hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__selectedWordBulb));
        BitmapLoader.applyDrawable(context.getResources(), R.attr.preserveIconSpacing, hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersBulb));
        BitmapLoader.applyDrawable(context.getResources(), R.attr.preserveIconSpacing, hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__solveBulb));

        setCostTextSize(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__randomLetterCostText);
        setCostTextSize(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__categoryCostText);
        setCostTextSize(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__selectedLetterCostText);
        setCostTextSize(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersCostText);
        setCostTextSize(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__selectedWordCostText);
        setCostTextSize(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__solveCostText);

        // Text size for hint names
        int textSize = DimenUtils.getSize(DimenUtils.DimenKey.hintsPopup_nameText);
        setTextSizePx(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__randomLetterText, textSize);

        setTextSizePx(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__categoryText, textSize);
        TextView categoryValue = (TextView) hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__categoryRevealedText);

        // German, Belarusian, Ukrainian and Russian get a smaller size for the revealed category
        // name.
        if (languageGerman || QuizUtils.isBelarusian(context) ||
                QuizUtils.isUkrainian(context) || QuizUtils.isRussian(context)) {
            categoryValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.hintsPopup_categoryNameTextSmall));
        } else {
            categoryValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        setTextSizePx(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__selectedLetterText, textSize);
        if (languageJapanese) {  // Japanese needs a smaller size
            setTextSizePx(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__selectedWordText, DimenUtils.getSize(DimenUtils.DimenKey.hintsPopup_nameTextSmall));
        } else {
            setTextSizePx(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__selectedWordText, textSize);
        }

        setTextSizePx(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__solveText, textSize);
        // The remove-extra-letters label shrinks one step for German, Spanish, Russian and
        // Norwegian, and two steps for Czech, Ukrainian, Dutch, Slovak, Bulgarian and Belarusian.
        if (languageGerman || languageSpanish || languageRussian || languageNorwegian) {
            setTextSizePx(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersText, DimenUtils.getSize(DimenUtils.DimenKey.hintsPopup_nameTextSmall));
        } else if (languageCzech || QuizUtils.isUkrainian(context) || QuizUtils.isDutch(context) ||
                QuizUtils.isSlovak(context) || QuizUtils.isBulgarian(context) || QuizUtils.isBelarusian(context)) {
            setTextSizePx(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersText, DimenUtils.getSize(DimenUtils.DimenKey.hintsPopup_nameTextExtraSmall));
        } else {
            setTextSizePx(hintsView, com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersText, textSize);
        }

        final boolean randomAllowed = hintPointsLeft >= 1;
        final LinearLayout hintLayout = (LinearLayout) hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__randomLetterLayout);
        BitmapLoader.applyStateDrawables(context.getResources(),
                R.attr.panelMenuListTheme, R.attr.panelBackground, hintLayout);
        // A disabled row is dimmed and gets no click listener at all. Only allowed rows get
        // listeners, and those also recheck their allowed flag.
        if (!randomAllowed) {
            disableHint(hintLayout, com.fifoqu.brand.logo.quiz.R.id.hints__randomLetterCostText);
        } else {
            hintLayout.setOnClickListener(new ClickAction() {
                @Override
                public void onAction(View v) {
                    if (randomAllowed && !hintBusy) {
                        hintBusy = true;
                        dialog.dismiss();
                        controller.revealRandomLetter();
                        useHint(1, currentCompany, PrefKey.RANDOM_LETTER_USED,
                                Achievement.USE_RANDOM_LETTER_HINT_50_TIMES, gameData);
                        // Each handler dismisses the dialog, applies the hint, charges it, then
                        // updates the points button from the discounted value.
                        setPointsButtonText(rootView, applyPointsDiscount(currentCompany, 5, rootView));
                    }
                }
            });
        }
        final boolean selectAllowed = hintPointsLeft >= 2;
        final LinearLayout selectHintLayout = (LinearLayout) hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__selectedLetterLayout);
        BitmapLoader.applyStateDrawables(context.getResources(),
                R.attr.paddingStart, R.attr.paddingEnd, selectHintLayout);
        if (!selectAllowed) {
            disableHint(selectHintLayout, com.fifoqu.brand.logo.quiz.R.id.hints__selectedLetterCostText);
        } else {
            selectHintLayout.setOnClickListener(new ClickAction() {
                @Override
                public void onAction(View v) {
                    if (selectAllowed && !hintBusy) {
                        hintBusy = true;
                        dialog.dismiss();
                        // The prompt replaces the hints, clear and back buttons until the
                        // controller reports the selection done through buttonAction.
                        setHintText(rootView, getString(R.id.right_icon));

                        controller.startLetterSelection(buttonAction);
                        useHint(2, currentCompany, PrefKey.SELECTED_LETTER_USED,
                                Achievement.USE_SELECTED_LETTER_HINT_50_TIMES, gameData);
                        setPointsButtonText(rootView, applyPointsDiscount(currentCompany, 10, rootView));
                    }
                }
            });
        }

        // Word select hint
        final boolean isMultiWord = (currentCompany.getName().split(" ").length > 1);
        if (isMultiWord) {   // Selected word hint only for multi-word names
            final LinearLayout selectWordHintLayout = (LinearLayout) hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__selectedWordLayout);
            BitmapLoader.applyStateDrawables(context.getResources(),
                    R.attr.popupTheme, R.attr.popupMenuStyle, selectWordHintLayout);
            final boolean selectWordAllowed = hintPointsLeft >= 5;
            if (!selectWordAllowed) {
                disableHint(selectWordHintLayout, com.fifoqu.brand.logo.quiz.R.id.hints__selectedWordCostText);
            } else {
                selectWordHintLayout.setOnClickListener(new ClickAction() {
                    @Override
                    public void onAction(View v) {
                        if (selectWordAllowed && !hintBusy) {
                            hintBusy = true;
                            dialog.dismiss();
                            setHintText(rootView, getString(R.id.right_side));
                            controller.startWordSelection(buttonAction);
                            useHint(5, currentCompany, PrefKey.SELECTED_WORD_USED,
                                    Achievement.USE_SELECTED_WORD_HINT_50_TIMES, gameData);
                            setPointsButtonText(rootView, applyPointsDiscount(currentCompany, 20, rootView));
                        }
                    }
                });
            }
        } else {
            hideWordHintViews(hintsView, currentCompany);
        }

        // Show or enable category hint
        if (currentCompany.isCategoryShown()) {
            revealCategory(hintsView, currentCompany);
        } else {
            final LinearLayout categoryHintLayout = (LinearLayout) hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__categoryLayout);
            BitmapLoader.applyStateDrawables(context.getResources(),
                    R.attr.panelMenuListTheme, R.attr.panelBackground, categoryHintLayout);
            final boolean categoryAllowed = hintPointsLeft >= 1;
            if (!categoryAllowed) {
                disableHint(categoryHintLayout, com.fifoqu.brand.logo.quiz.R.id.hints__categoryCostText);
            } else {
                categoryHintLayout.setOnClickListener(new ClickAction() {
                    @Override
                    public void onAction(View v) {
                        // Rechecks isCategoryShown, so a second tap after the reveal does not
                        // charge again.
                        if (categoryAllowed && !currentCompany.isCategoryShown() && !hintBusy) {
                            hintBusy = true;
                            dialog.dismiss();
                            currentCompany.setCategoryShown(true);
                            Prefs.putBoolean(companyStorage, PrefKey.CATEGORY_SHOWN, true);
                            useHint(1, currentCompany, PrefKey.CATEGORY_USED,
                                    Achievement.USE_CATEGORY_HINT_50_TIMES, gameData);
                            setPointsButtonText(rootView, applyPointsDiscount(currentCompany, 5, rootView));
                            // Reopen the dialog
                            showHintsPopup(rootView, currentCompany, currentLevel, controller, buttonAction);

                            // This updates the hints view of the dismissed dialog. The reopened
                            // dialog reveals the category on its own view.
                            revealCategory(hintsView, currentCompany);
                        }
                    }
                });
            }
        }

        // Show or enable remove extra letters hint
        if (!controller.hasExtraLetters() || Prefs.getBooleanOrDefault(companyStorage, PrefKey.EXTRA_LETTERS_REMOVED, false)) {
            hideRemoveLetterViews(hintsView, currentCompany);
        } else {
            final LinearLayout removeExtraHintLayout = (LinearLayout) hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersLayout);
            BitmapLoader.applyStateDrawables(context.getResources(),
                    R.attr.paddingStart, R.attr.paddingEnd, removeExtraHintLayout);
            final boolean removeAllowed = hintPointsLeft >= 3;
            if (!removeAllowed) {
                disableHint(removeExtraHintLayout, com.fifoqu.brand.logo.quiz.R.id.hints__removeExtraLettersCostText);
            } else {
                removeExtraHintLayout.setOnClickListener(new ClickAction() {
                    @Override
                    public void onAction(View v) {
                        if (!hintBusy && removeAllowed && !Prefs.getBooleanOrDefault(companyStorage, PrefKey.EXTRA_LETTERS_REMOVED, false)) {
                            hintBusy = true;
                            dialog.dismiss();
                            controller.removeExtraLetters();
                            useHint(3, currentCompany, PrefKey.HIDE_EXTRA_LETTERS_USED,
                                    Achievement.USE_HIDE_EXTRA_LETTERS_HINT_50_TIMES, gameData);
                            setPointsButtonText(rootView, applyPointsDiscount(currentCompany, 10, rootView));
                        }
                    }
                });
            }
        }

        final boolean solveAllowed = hintPointsLeft >= 9;
        final LinearLayout solveHintLayout = (LinearLayout) hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__solveLayout);
        BitmapLoader.applyStateDrawables(context.getResources(),
                R.attr.popupTheme, R.attr.popupMenuStyle, solveHintLayout);
        if (!solveAllowed) {
            disableHint(solveHintLayout, com.fifoqu.brand.logo.quiz.R.id.hints__solveCostText);
        } else {
            solveHintLayout.setOnClickListener(new ClickAction() {
                @Override
                public void onAction(View v) {
                    if (solveAllowed && !hintBusy) {
                        hintBusy = true;
                        dialog.dismiss();
                        useHint(9, currentCompany, PrefKey.SOLVED_USED,
                                Achievement.USE_SOLVE_HINT_50_TIMES, gameData);
                        // COMPLETED_WITH_SOLVE is stored before completion so the points popup
                        // hides the hint reward row. The 40 % discount runs first so
                        // showCompletion credits the reduced value. Worked example: 100 full
                        // points drop to 60, and 60 is credited. The solve cost is still 9 points,
                        // so this flow needs at least 9.
                        Prefs.putBoolean(companyStorage, PrefKey.COMPLETED_WITH_SOLVE, true);
                        setPointsButtonText(rootView, applyPointsDiscount(currentCompany, 40, rootView));
                        onGuessResult(currentLevel, currentCompany, true, true, rootView);
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * Charges a hint. The company is marked as hinted, which rules out a perfect solve. Its hint
     * count rises, hint points are reduced by the cost, and the perfect streak resets. The level
     * is flagged as having used hints. The per-hint-type total is incremented and reported to the
     * host with the matching achievement, which receives the new count.
     */
    private void useHint(int hintCost, Company currentCompany, PrefKey key, Achievement achievement, GameData gameData) {
        currentCompany.setHintsUsed(true);

        Prefs.increment(companyStorage, PrefKey.HINTS_USED);

        Prefs.subtract(globalStorage, PrefKey.HINT_POINTS, hintCost, 50);
        // No perfect activation after use of hint
        Prefs.putInt(globalStorage, PrefKey.CURRENT_PERFECT_COUNT, 0);
        host.registerListeners();
        // Remember that hints were used in this level
        Prefs.putBoolean(levelStorage, PrefKey.USED_HINTS_IN_LEVEL, true);

        int useCount = Prefs.increment(globalStorage, key);
        host.onAchievement(achievement, useCount);

    }

    /**
     * Dims every direct child to 25 % alpha, colors the cost red and marks the row as not
     * clickable.
     */
    private void disableHint(LinearLayout hintLayout, int resId) {
        for (int x = 0; x < hintLayout.getChildCount(); x++) {
            View child = hintLayout.getChildAt(x);
            child.setAlpha(0.25f);
        }

        TextView costText = (TextView) hintLayout.findViewById(resId);
        costText.setTextColor(Color.RED);
        hintLayout.setClickable(false);
    }

    /**
     * Hides the hints, clear and back buttons and shows the given prompt in their place, at the
     * selection text size.
     */
    private void setHintText(View rootView, String chars) {
        QuizUtils.setChildVisibility(rootView, com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintsButton, View.GONE);
        QuizUtils.setChildVisibility(rootView, com.fifoqu.brand.logo.quiz.R.id.gameActivity__clearButton, View.GONE);
        QuizUtils.setChildVisibility(rootView, com.fifoqu.brand.logo.quiz.R.id.gameActivity__backButton, View.GONE);

        TextView hintsText = ((TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintsText));
        hintsText.setText(chars);
        hintsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_selectionText));
        hintsText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the category cost, name and bulb, shows the resolved category label in the row, and
     * marks the company as having its category shown. The row's background is also replaced.
     */
    private void revealCategory(LinearLayout hintsView, Company currentCompany) {
        QuizUtils.hideViews(new int[]{com.fifoqu.brand.logo.quiz.R.id.hints__categoryCostText,
                com.fifoqu.brand.logo.quiz.R.id.hints__categoryText,
                com.fifoqu.brand.logo.quiz.R.id.hints__categoryBulb}, hintsView);

        TextView categoryAnswerText = (TextView) hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__categoryRevealedText);
        categoryAnswerText.setText(getCategoryLabel(currentCompany.getCategory()));
        categoryAnswerText.setVisibility(View.VISIBLE);

        currentCompany.setCategoryShown(true);
        final LinearLayout categoryHintLayout = (LinearLayout) hintsView.findViewById(com.fifoqu.brand.logo.quiz.R.id.hints__categoryLayout);
        BitmapLoader.applyDrawable(context.getResources(),
                R.attr.panelBackground, categoryHintLayout);
    }

    /**
     * Both parts of the set get the duration because prepareHintAnim leaves it unset. The set's
     * listener shows the label layout at the start and hides it at the end.
     */
    private void startHintAnim(final ViewGroup rootView, int hintGain, int animDuration) {
        hintFadeAnim.setDuration(animDuration);
        hintMoveAnim.setDuration(animDuration);

        TextView txtHintValue = (TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintAnimText);
        LinearLayout hintAnimLayout = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintAnimLayout);

        txtHintValue.setText("+" + hintGain);

        hintAnimLayout.startAnimation(hintAnimSet);
    }

    /**
     * Every hint gain on the main label runs for 2000 ms.
     */
    private void animateHintGain(final ViewGroup rootView, int hintGain) {
        startHintAnim(rootView, hintGain, 2000);
    }

    /**
     * Uses the bonus label and its set, which has its own fixed timing from prepareHintBonusAnim.
     */
    private void animateHintBonus(final ViewGroup rootView, int hintBonus) {
        TextView txtHintValue = (TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintBonusAnimText);
        LinearLayout hintAnimLayout = (LinearLayout) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__hintBonusAnimLayout);

        txtHintValue.setText("+" + hintBonus);

        hintAnimLayout.startAnimation(hintBonusAnimSet);
    }

    /**
     * Prepares the floating "-N" points label: over 2000 ms it rises 25 dp and fades to fully
     * transparent. The translate listener keeps the label visible only while it runs.
     */
    private void animatePointsLoss(GameData gameData, final ViewGroup rootView) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(2000);

        final Button pointsButton = (Button) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__pointsButtonAnim);
        pointsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_pointsText));

        int moveY = gameData.dpToPx(25);
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -moveY);
        translate.setDuration(2000);
        translate.setFillAfter(false);
        translate.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pointsButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pointsButton.setVisibility(View.GONE);
            }
        });

        pointsAnimSet = new AnimationSet(true);

        pointsAnimSet.addAnimation(translate);
        pointsAnimSet.addAnimation(animation);

    }

    /**
     * Sets the text before starting the shared set. The guard skips a zero or negative amount.
     */
    private void animateMinusPoints(final ViewGroup rootView, int minusPoints) {
        if (minusPoints > 0) {
            Button pointsButton = (Button) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__pointsButtonAnim);
            pointsButton.setText("-" + minusPoints);
            pointsButton.startAnimation(pointsAnimSet);
        }
    }

    /**
     * Counts every guess globally. A wrong guess adds to the company and global wrong counts, ends
     * the perfect streak and discounts the points: 5 % for the first miss and 10 % after. With 100
     * full points that goes 100, 95, then 86 (95 * 10 / 100 = 9). A right guess hands off to
     * showCompletion.
     */
    private void onGuessResult(Level currentLevel, Company currentCompany, boolean success, boolean solvedByHint, ViewGroup rootView) {
        Prefs.increment(globalStorage, PrefKey.GUESS);

        if (!success) {
            int failedCount = Prefs.increment(companyStorage, PrefKey.WRONG_GUESS);
            int allFailedCount = Prefs.increment(globalStorage, PrefKey.WRONG_GUESS);

            Prefs.putInt(globalStorage, PrefKey.CURRENT_PERFECT_COUNT, 0);
            int newPointsToGet = applyPointsDiscount(currentCompany, (failedCount == 1 ? 5 : 10), rootView);
            setPointsButtonText(rootView, newPointsToGet);
            host.onWrongGuess(allFailedCount);
            // English, Portuguese, German and Polish players get a separate message when the
            // controller reports the entered text as a dictionary word.
            boolean popupLanguage = QuizUtils.isEnglish(context) || QuizUtils.isPortuguese(context) || QuizUtils.isGerman(context) || QuizUtils.isPolish(context);
            if (popupLanguage && guessController.isDictionaryWord()) {
                QuizUtils.showHtmlDialog("" + getText(R.id.scrollView), "" + getText(R.id.screen), context);
            } else {
                QuizUtils.showHtmlDialog("" + getText(R.id.notification_main_column_container), "" + getText(R.id.screen), context);
            }
        } else {
            showCompletion(rootView, currentLevel, currentCompany, solvedByHint);
        }
    }

    /**
     * Updates the visible points button. The stored value is written separately by
     * applyPointsDiscount.
     */
    private void setPointsButtonText(ViewGroup rootView, int val)

    {
        Button pointsButton = (Button) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__pointsButton);
        pointsButton.setText("" + val);
    }

    /**
     * A negative level is named through QuizUtils.getLevelName, and zero or a positive level
     * prints as its number, both placed between the same two strings.
     */
    private String buildUnlockText(int level) {
        if (level < 0) {
            return getString(R.id.open_graph) + " " + QuizUtils.getLevelName(context, level) + " " + getString(R.id.scrollIndicatorDown);

        } else {
            return getString(R.id.open_graph) + " " + level + " " + getString(R.id.scrollIndicatorDown);

        }
    }

    /**
     * A positive level gets the circle image with its number. A negative level gets its own image
     * from QuizUtils.getLevelAttr with the number hidden. Zero leaves the image as laid out.
     * showCompletion only calls this with a non-zero level.
     */
    private void showUnlockedContent(LinearLayout unlockedLayout, int largestLevel) {
        TextView alertHeader = (TextView) unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.alert__header);
        TextView unlockedText
                = (TextView) unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.unlocked_text);
        ImageView unlockedImage
                = (ImageView) unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.unlocked_image);
        TextView unlockedImageText
                = (TextView) unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.unlocked_image_text);

        alertHeader.setText("" + getString(R.id.normal));
        unlockedText.setText(Html.fromHtml(buildUnlockText(largestLevel)));

        if (largestLevel > 0) {

            unlockedImage.setImageResource(com.fifoqu.brand.logo.quiz.R.drawable.popup_blue_circle);
            unlockedImageText.setText("" + largestLevel);
            unlockedImageText.setVisibility(View.VISIBLE);
            unlockedImageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.alert_image_text));
        } else if (largestLevel < 0) {
            unlockedImageText.setVisibility(View.GONE);
            unlockedImage.setImageResource(QuizUtils.getLevelAttr(largestLevel));
        }
        unlockedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.alert_content));
        alertHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.alert_title));
    }

    /**
     * Shows the level-complete section with the bonus text. The level image follows the same sign
     * rule as showUnlockedContent, with its own text size.
     */
    private void showCompleteContent(LinearLayout unlockedLayout, int levelNumber, int hintBonus, int bonusPoints) {

        unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.complete_layout).setVisibility(View.VISIBLE);
        TextView completeText
                = (TextView) unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.complete_text);
        completeText.setVisibility(View.VISIBLE);

        TextView completeTextPercent
                = (TextView) unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.complete_percent_text);

        ImageView completeImage
                = (ImageView) unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.complete_image);
        TextView completeImageText
                = (TextView) unlockedLayout.findViewById(com.fifoqu.brand.logo.quiz.R.id.complete_image_text);

        completeText.setText(Html.fromHtml(buildBonusText(hintBonus, bonusPoints)));

        if (levelNumber > 0) {
            completeImage.setImageResource(com.fifoqu.brand.logo.quiz.R.drawable.popup_blue_circle);
            completeImageText.setVisibility(View.VISIBLE);
            completeImageText.setText("" + levelNumber);
            completeImageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.alert_complete_image_text));
        } else if (levelNumber < 0) {
            completeImage.setImageResource(QuizUtils.getLevelAttr(levelNumber));
            completeImageText.setVisibility(View.GONE);
        }
        completeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.alert_content));
        completeTextPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.alert_image_text));
    }

    /**
     * Shows the free-hints tooltip only when every check passes, logging the first one that fails:
     * at least 35 completions, storage present, beginner hints enabled and the free-hints icon
     * never clicked. It also needs either no earlier showing or at least 50 completions since the
     * last one; shown at 60, it waits until 110.
     */
    private void showTooltip() {
        int completedCount = GameData.getInstance().getCompletedCount();
        if (completedCount < 35) {
            QuizUtils.logMessage("hintsTooltip", "Not enough companies completed");
        } else if (globalStorage == null) {
            QuizUtils.logMessage("hintsTooltip", "No globalStorage");
        } else if (!HintsRateUsManager.isBeginnerHintsEnabled(globalStorage)) {
            QuizUtils.logMessage("hintsTooltip", "Beginner hints given");
        } else if (Prefs.getBooleanOrDefault(new LocalPrefs(context), PrefKey.FREE_HINTS_ICON_CLICKED, false)) {
            QuizUtils.logMessage("hintsTooltip", "Free hints icon clicked");
        } else {
            int lastShownCount = Prefs.getIntOrDefault(globalStorage, PrefKey.FREE_HINTS_REMINDER_SHOWN, 0);
            int showThreshold = lastShownCount + 50;
            if (lastShownCount > 0 && completedCount < showThreshold) {
                QuizUtils.logMessage("hintsTooltip", "Waiting for more completed companies " + showThreshold);
            } else {
                QuizUtils.logMessage("hintsTooltip", "SHOWING TOOLTIP AT " + completedCount);
                final TextView tooltipText = (TextView) rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__freeHintsTooltip);

                if (QuizUtils.isEnglish(context)) {
                    tooltipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_tooltipLarge));
                } else {
                    tooltipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getSize(DimenUtils.DimenKey.gameActivity_tooltip));
                }

                // Kept invisible until the pop-in starts. The pivot is set to the center of the
                // layout-param size, so the scale grows from the middle.
                tooltipText.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) tooltipText.getLayoutParams();
                tooltipText.setPivotX(parms.width / 2f);
                tooltipText.setPivotY(parms.height / 2f);
                // The sequence runs through listeners: after a 400 ms delay the tooltip pops in
                // for 300 ms, fading in and scaling from 0 to 1.1. scaleUpSet then settles it from
                // 1.2 to 1.0 in 300 ms. After a 2000 ms hold it fades out over 700 ms and is set
                // GONE.
                AnimatorSet fadeInSet = new AnimatorSet();
                fadeInSet.playTogether(
                        ObjectAnimator.ofFloat(tooltipText, "alpha", 0.0f, 1.0f),
                        ObjectAnimator.ofFloat(tooltipText, "scaleX", 0.0f, 1.1f),
                        ObjectAnimator.ofFloat(tooltipText, "scaleY", 0.0f, 1.1f));
                fadeInSet.setDuration(300);
                fadeInSet.setStartDelay(400);

                final AnimatorSet scaleUpSet = new AnimatorSet();
                final ObjectAnimator holdFadeOut = ObjectAnimator.ofFloat(tooltipText, "alpha", 1.0f, 0.0f);
                holdFadeOut.setDuration(700);
                holdFadeOut.setStartDelay(2000);
                holdFadeOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tooltipText.setVisibility(View.GONE);
                    }
                });

                scaleUpSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        holdFadeOut.start();
                    }
                });

                fadeInSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scaleUpSet.start();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        tooltipText.setVisibility(View.VISIBLE);
                    }
                });

                // Settle back to normal size after the pop-in
                ObjectAnimator myScaleUpX
                        = ObjectAnimator.ofFloat(tooltipText, "scaleX", 1.2f, 1.0f);
                ObjectAnimator myScaleUpY
                        = ObjectAnimator.ofFloat(tooltipText, "scaleY", 1.2f, 1.0f);
                scaleUpSet.setDuration(300);
                scaleUpSet.playTogether(
                        myScaleUpX, myScaleUpY
                );
                QuizUtils.logMessage("hintsTooltip", "Tooltip animation start");
                // The count is recorded before the animation starts, so the next page does not
                // show the tooltip again until 50 more completions.
                Prefs.putInt(globalStorage, PrefKey.FREE_HINTS_REMINDER_SHOWN, completedCount);
                fadeInSet.start();
            }
        }

    }

    /**
     * Called by the pager when this page becomes visible or hidden. A resumed page shows the
     * tooltip at once. Otherwise the flag is kept for onCreateView, and showTooltip's null check
     * on globalStorage covers calls that come before the view is built.
     */
    @Override
    public void setUserVisibleHint(boolean newValue) {
        super.setUserVisibleHint(newValue);

        tooltipPending = newValue;
        if (newValue && isResumed()) {
            showTooltip();
        }
    }

    /**
     * Keeps the activity as host only when it implements GameCallback.
     */
    @Override
    public void onAttach(final Activity hostActivity) {
        super.onAttach(hostActivity);
        if (hostActivity instanceof GameCallback) {
            host = (GameCallback) hostActivity;
        }
    }

    /**
     * Runs each time the page resumes. rootView is set in onCreateView, which runs earlier in the
     * lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Show the share button instead of its loader
        View fbLoader = rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__facebookShareLoader);
        rootView.findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__facebookShare).setVisibility(View.VISIBLE);
        fbLoader.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Release references so that the views and storages are not leaked
        this.levelStorage = null;
        this.globalStorage = null;
        this.companyStorage = null;
        this.hintAnimSet = null;
        this.pointsAnimSet = null;
        this.statsAnim = null;

        host = null;
        // The controller is released before its reference is dropped.
        if (guessController != null) {
            guessController.release();
        }
        guessController = null;

        // The image is cleared before the bitmap is recycled, so the view does not keep drawing a
        // recycled bitmap. context is set to null only after recycleBitmap, which takes it as an
        // argument.
        logoImage.setImageDrawable(null); // Unbind data properly
        if (logoBitmap != null) {
            BitmapLoader.recycleBitmap(this.logoBitmap, context);
        }
        this.context = null;
        this.logoBitmap = null;

        super.onDestroyView();
    }
}

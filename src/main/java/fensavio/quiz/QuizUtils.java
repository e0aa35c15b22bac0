/*
 * Static helpers for a quiz game's screens and state. They map special (negative) level numbers to
 * display names and attribute ids, build and show themed dialogs, derive image file names from a
 * SHA-1 hash, grant a once-per-day hint bonus, and read level and company numbers from the
 * launching Intent. The dialog helpers share one pattern: createDialog inflates a layout into a
 * container the caller supplies and wires the OK button. Callers such as buildLevelDialog and the
 * HTML dialog builders then fill the header and content views found in that same container and
 * size them through applyTextSize. checkDailyBonus relies on toDateInt so that days compare as
 * plain ints, and stores its results through Prefs in LocalPrefs and GamePrefs. The only shared
 * state is the lazily created analytics tracker.
 */
package fensavio.quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aiming.mdt.R;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import fensavio.quiz.model.level.Company;
import fensavio.quiz.model.level.Level;

public class QuizUtils {

    /**
     * Shared by every caller; only getTracker assigns it, and nothing here resets it.
     */
    private static Tracker analyticsTracker;

    /**
     * The analytics tracker, created on first use.
     */
    public static Tracker getTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = new Tracker();
        }
        return analyticsTracker;
    }

    /**
     * Maps the special level numbers -1 to -47 to attribute ids. Every number in that range has a
     * case, so any other value, including 0 and all positive numbers, reaches the throw. Levels
     * that getLevelName gives one base name share a case and so one id, for example -3, -10, -31
     * and -43. The Level overload uses the same numbers and grouping but a second set of ids, so
     * the two overloads are not interchangeable.
     */
    public static int getLevelAttr(int levelNr) {
        switch (levelNr) {
            case -44:
            case -45:
                return com.tushu.ads.sdk.R.attr.layout_constraintTop_toBottomOf;
            case -9:
                return R.attr.imageAspectRatioAdjust;
            case -7:
            case -40:
                return com.tushu.ads.sdk.R.attr.keylines;
            case -4:
            case -14:
            case -34:
            case -42:
                return com.tushu.ads.sdk.R.attr.layout_constraintGuide_end;
            case -3:
            case -10:
            case -31:
            case -43:
                return com.tushu.ads.sdk.R.attr.layout_constraintBottom_toTopOf;
            case -6:
                return com.tushu.ads.sdk.R.attr.layout_constraintHeight_min;
            case -8:
            case -12:
                return com.tushu.ads.sdk.R.attr.layout_constraintRight_toRightOf;
            case -5:
            case -39:
                return com.tushu.ads.sdk.R.attr.layout_constraintDimensionRatio;
            case -2:
            case -25:
            case -38:
                return com.tushu.ads.sdk.R.attr.layout_editor_absoluteX;
            case -1:
            case -11:
            case -30:
            case -37:
            case -41:
                return com.tushu.ads.sdk.R.attr.layout_goneMarginBottom;
            case -13:
            case -47:
                return R.attr.layoutManager;
            case -15:
                return com.facebook.R.attr.indeterminateProgressStyle;
            case -16:
                return com.tushu.ads.sdk.R.attr.layout_constraintRight_creator;
            case -17:
                return com.tushu.ads.sdk.R.attr.layout_constraintHorizontal_weight;
            case -18:
                return com.tushu.ads.sdk.R.attr.layout_constraintBottom_creator;
            case -19:
                return com.tushu.ads.sdk.R.attr.layout_anchorGravity;
            case -20:
                return com.tushu.ads.sdk.R.attr.layout_constraintHorizontal_bias;
            case -21:
                return com.facebook.R.attr.iconifiedByDefault;
            case -24:
                return com.tushu.ads.sdk.R.attr.layout_constraintLeft_toLeftOf;
            case -22:
                return com.tushu.ads.sdk.R.attr.layout_constraintVertical_weight;
            case -23:
                return com.tushu.ads.sdk.R.attr.layout_constraintWidth_max;
            case -26:
                return com.tushu.ads.sdk.R.attr.layout_constraintCircleAngle;
            case -28:
                return com.tushu.ads.sdk.R.attr.layout_constraintEnd_toStartOf;
            case -29:
                return com.facebook.R.attr.isLightTheme;
            case -27:
                return com.tushu.ads.sdk.R.attr.layout_constraintVertical_bias;
            case -32:
                return com.tushu.ads.sdk.R.attr.layout_constraintBaseline_creator;
            case -33:
                return com.tushu.ads.sdk.R.attr.layout_constrainedHeight;
            case -35:
                return com.tushu.ads.sdk.R.attr.layout_constraintWidth_percent;
            case -36:
                return com.tushu.ads.sdk.R.attr.layout_constraintHeight_default;
            case -46:
                return com.tushu.ads.sdk.R.attr.layout_constraintStart_toStartOf;
        }
        // Reached only for numbers without a case, since every case returns.
        throw new IllegalArgumentException("No flag for such a level number");
    }

    // date as a yyyymmdd number
    private static int toDateInt(Calendar cal) {
        // Calendar.MONTH counts from 0, hence the + 1. For month index 2 and day 5 the result is
        // year * 10000 + 305, so a later day gives a larger number and a plain < orders two days.
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Reads the number from the level and switches on it with the same cases and grouping as the
     * int overload, but it returns the second set of ids. A null level throws NullPointerException
     * at getNumber.
     */
    public static int getLevelAttr(Level level) {
        switch (level.getNumber()) {
            case -44:
            case -45:
                return com.tushu.ads.sdk.R.attr.layout_constraintTop_toTopOf;
            case -9:
                return com.facebook.R.attr.imageButtonStyle;
            case -7:
            case -40:
                return com.facebook.R.attr.layout;
            case -4:
            case -14:
            case -34:
            case -42:
                return com.tushu.ads.sdk.R.attr.layout_constraintGuide_percent;
            case -3:
            case -10:
            case -31:
            case -43:
                return com.tushu.ads.sdk.R.attr.layout_constraintCircle;
            case -6:
                return com.tushu.ads.sdk.R.attr.layout_constraintHeight_percent;
            case -8:
            case -12:
                return com.tushu.ads.sdk.R.attr.layout_constraintStart_toEndOf;
            case -5:
            case -39:
                return com.tushu.ads.sdk.R.attr.layout_constraintEnd_toEndOf;
            case -2:
            case -25:
            case -38:
                return com.tushu.ads.sdk.R.attr.layout_editor_absoluteY;
            case -1:
            case -11:
            case -30:
            case -37:
            case -41:
                return com.tushu.ads.sdk.R.attr.layout_goneMarginEnd;
            case -13:
            case -47:
                return com.tushu.ads.sdk.R.attr.layout_anchor;
            case -15:
                return com.facebook.R.attr.initialActivityCount;
            case -16:
                return com.tushu.ads.sdk.R.attr.layout_constraintRight_toLeftOf;
            case -17:
                return com.tushu.ads.sdk.R.attr.layout_constraintLeft_creator;
            case -18:
                return com.tushu.ads.sdk.R.attr.layout_constraintBottom_toBottomOf;
            case -19:
                return com.tushu.ads.sdk.R.attr.layout_behavior;
            case -20:
                return com.tushu.ads.sdk.R.attr.layout_constraintHorizontal_chainStyle;
            case -21:
                return R.attr.imageAspectRatio;
            case -24:
                return com.tushu.ads.sdk.R.attr.layout_constraintLeft_toRightOf;
            case -22:
                return com.tushu.ads.sdk.R.attr.layout_constraintWidth_default;
            case -23:
                return com.tushu.ads.sdk.R.attr.layout_constraintWidth_min;
            case -26:
                return com.tushu.ads.sdk.R.attr.layout_constraintCircleRadius;
            case -28:
                return com.tushu.ads.sdk.R.attr.layout_constraintGuide_begin;
            case -29:
                return com.facebook.R.attr.itemPadding;
            case -27:
                return com.tushu.ads.sdk.R.attr.layout_constraintVertical_chainStyle;
            case -32:
                return com.tushu.ads.sdk.R.attr.layout_constraintBaseline_toBaselineOf;
            case -33:
                return com.tushu.ads.sdk.R.attr.layout_constrainedWidth;
            case -35:
                return com.tushu.ads.sdk.R.attr.layout_dodgeInsetEdges;
            case -36:
                return com.tushu.ads.sdk.R.attr.layout_constraintHeight_max;
            case -46:
                return com.tushu.ads.sdk.R.attr.layout_constraintTop_creator;
        }
        throw new IllegalArgumentException("No flag for such a level number");
    }

    /**
     * Inflates layout into container through createDialog, then fills the header, the optional
     * content and the bonus views. These must exist in the layout under the alert__ ids, because a
     * missing id yields null and a NullPointerException. The dialog is returned unshown, so the
     * caller can attach handlers first, as checkDailyBonus does.
     */
    public static Dialog buildLevelDialog(int layout, String title, String content, int bonus, Activity context, LinearLayout container) {
        // custom dialog
        Dialog dialog = createDialog(null, context, layout, null, container);

        TextView header = container.findViewById(com.fifoqu.brand.logo.quiz.R.id.alert__header);
        TextView bonusText = container.findViewById(com.fifoqu.brand.logo.quiz.R.id.alert__bonusValueText);
        header.setText(title);
        TextView contentText = container.findViewById(com.fifoqu.brand.logo.quiz.R.id.alert__contentText);
        if (content != null) {
            // Content is parsed as HTML, so tags in the string are rendered as formatting.
            contentText.setText(Html.fromHtml(content));
            applyTextSize(contentText, DimenUtils.DimenKey.alert_content);
        } else {
            // GONE rather than INVISIBLE, so an absent content string takes no space in the
            // dialog.
            contentText.setVisibility(View.GONE);
        }

        // A bonus of 30 is shown as +30.
        bonusText.setText("+" + bonus);

        applyTextSize(header, DimenUtils.DimenKey.alert_title);
        applyTextSize(bonusText, DimenUtils.DimenKey.daily_bonus_value);
        return dialog;
    }

    /**
     * Builds a title-less dialog whose content view is container, after inflating layout into it.
     * The layout must hold a Button with id alert__okButton, and also an alert__text view when
     * text is non-null. A null buttonTitle keeps the label the layout gives the button. Callers
     * here pass a fresh LinearLayout each time.
     */
    public static Dialog createDialog(String text, Context context, int layout, String buttonTitle,
                                      ViewGroup container) {
        final Dialog dialog = new Dialog(context, com.fifoqu.brand.logo.quiz.R.style.simpleFadeDialog);
        // Must come before setContentView below, because Android refuses window features requested
        // after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of container, and the
        // findViewById calls below search them.
        inflater.inflate(layout, container, true);

        Button okButton = container.findViewById(com.fifoqu.brand.logo.quiz.R.id.alert__okButton);
        // The OK button is sized here, so callers only need to size their own text views.
        applyTextSize(okButton, DimenUtils.DimenKey.alert_button);
        if (buttonTitle != null) {
            okButton.setText(buttonTitle);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only cancels, so any cancel listener set on the dialog also runs when it is
                // tapped.
                dialog.cancel();
            }
        });

        if (text != null) {
            TextView contentTxt = container.findViewById(com.fifoqu.brand.logo.quiz.R.id.alert__text);
            contentTxt.setText(text);
        }
        // The container, not the layout id, becomes the content, so the views filled in above are
        // the ones displayed.
        dialog.setContentView(container);
        return dialog;
    }

    /**
     * Each call gets a new LinearLayout, which keeps the views of each dialog separate. The layout
     * id passed on is fixed, and the dialog is returned unshown.
     */
    public static Dialog createLevelDialog(String title, String content, int bonus, Activity context) {
        LinearLayout container = new LinearLayout(context);
        return buildLevelDialog(com.tushu.ads.sdk.R.color.cdts_ad_splash_back, title, content, bonus, context, container);
    }

    /**
     * Returns the display name of a special level from string resources. Repeated themes add a
     * counter to one base string: -3 gives the base alone, -10 the same base plus " 2", -31 plus "
     * 3" and -43 plus " 4". Every number from -1 to -47 has a case. Any other number throws
     * IllegalStateException, whereas getLevelAttr throws IllegalArgumentException.
     */
    public static String getLevelName(Context context, int level) {
        String levelAsText;
        switch (level) {
            case -1:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.native_ad_fb_choices_container);
                break;
            case -2:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.native_ad_close);
                break;
            case -3:
                levelAsText = context.getResources().getString(R.id.item_touch_helper_previous_elevation);
                break;
            case -4:
                levelAsText = context.getResources().getString(com.facebook.R.id.line1);
                break;
            case -5:
                levelAsText = context.getResources().getString(com.facebook.R.id.left);
                break;
            case -6:
                levelAsText = context.getResources().getString(com.facebook.R.id.listMode);
                break;
            case -7:
                levelAsText = context.getResources().getString(R.id.ifRoom);
                break;
            case -8:
                levelAsText = context.getResources().getString(com.facebook.R.id.message);
                break;
            case -9:
                levelAsText = context.getResources().getString(com.facebook.R.id.icon);
                break;
            case -10:
                levelAsText = context.getResources().getString(R.id.item_touch_helper_previous_elevation) + " 2";
                break;
            case -11:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.native_ad_fb_choices_container) + " 2";
                break;
            case -12:
                levelAsText = context.getResources().getString(com.facebook.R.id.message) + " 2";
                break;
            case -13:
                levelAsText = context.getResources().getString(com.facebook.R.id.image);
                break;
            case -14:
                levelAsText = context.getResources().getString(com.facebook.R.id.line1) + " 2";
                break;
            case -15:
                levelAsText = context.getResources().getString(com.facebook.R.id.icon_group);
                break;
            case -16:
                levelAsText = context.getResources().getString(com.facebook.R.id.media_actions);
                break;
            case -17:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.load_imageview1);
                break;
            case -18:
                levelAsText = context.getResources().getString(com.facebook.R.id.italic);
                break;
            case -19:
                levelAsText = context.getResources().getString(com.facebook.R.id.info);
                break;
            case -20:
                levelAsText = context.getResources().getString(com.facebook.R.id.list_item);
                break;
            case -21:
                levelAsText = context.getResources().getString(R.id.homeAsUp);
                break;
            case -22:
                levelAsText = context.getResources().getString(com.facebook.R.id.multiply);
                break;
            case -23:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.native_ad_body);
                break;
            case -24:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.load_imageview2);
                break;
            case -25:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.native_ad_close) + " 2";
                break;
            case -26:
                levelAsText = context.getResources().getString(com.facebook.R.id.large);
                break;
            case -27:
                levelAsText = context.getResources().getString(R.id.middle);
                break;
            case -28:
                levelAsText = context.getResources().getString(R.id.light);
                break;
            case -29:
                levelAsText = context.getResources().getString(R.id.icon_only);
                break;
            case -30:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.native_ad_fb_choices_container) + " 3";
                break;
            case -31:
                levelAsText = context.getResources().getString(R.id.item_touch_helper_previous_elevation) + " 3";
                break;
            case -32:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.invisible);
                break;
            case -33:
                levelAsText = context.getResources().getString(com.facebook.R.id.inline);
                break;
            case -34:
                levelAsText = context.getResources().getString(com.facebook.R.id.line1) + " 3";
                break;
            case -35:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.native_ad_call_to_action);
                break;
            case -36:
                levelAsText = context.getResources().getString(com.facebook.R.id.line3);
                break;
            case -37:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.native_ad_fb_choices_container) + " 4";
                break;
            case -38:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.native_ad_close) + " 3";
                break;
            case -39:
                levelAsText = context.getResources().getString(com.facebook.R.id.left) + " 2";
                break;
            case -40:
                levelAsText = context.getResources().getString(R.id.ifRoom) + " 2";
                break;
            case -41:
                levelAsText = context.getResources().getString(com.tushu.ads.sdk.R.id.native_ad_fb_choices_container) + " 5";
                break;
            case -42:
                levelAsText = context.getResources().getString(com.facebook.R.id.line1) + " 4";
                break;
            case -43:
                levelAsText = context.getResources().getString(R.id.item_touch_helper_previous_elevation) + " 4";
                break;
            case -44:
                levelAsText = context.getResources().getString(com.facebook.R.id.submenuarrow);
                break;
            case -45:
                levelAsText = context.getResources().getString(com.facebook.R.id.submenuarrow) + " 2";
                break;
            case -46:
                levelAsText = context.getResources().getString(com.facebook.R.id.messenger_send_button);
                break;
            case -47:
                levelAsText = context.getResources().getString(com.facebook.R.id.image) + " 2";
                break;
            default:
                throw new IllegalStateException("Unrecognized special level number");
        }
        return levelAsText;
    }

    /**
     * Hashes the ISO-8859-1 bytes of plaintext with SHA-1 and returns 40 lowercase hex characters.
     * That charset uses one byte per character, which is why the char count is passed as the byte
     * length. The checked exceptions come from the charset and algorithm lookups, and every Java
     * platform must support both of them.
     */
    public static String sha1Hex(String plaintext) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(plaintext.getBytes("iso-8859-1"), 0, plaintext.length());
        byte[] sha1hash = md.digest();
        return toHex(sha1hash);
    }

    /**
     * The file name is the image key plus .png: the key, such as m3c2n followed by 40 hex
     * characters, then .png.
     */
    public static String getImageFileName(Company c) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return getImageKey(c) + ".png";
    }

    // level number ("m" prefix for negative ones), index of the company in its level, then a hash of its name
    public static String getImageKey(Company company) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Negative level numbers get an m and lose their sign, so the key never holds a minus.
        // Level -3 with the company at index 2 gives m3c2, and level 5 with index 0 gives 5c0.
        // indexOf matches by equals and returns -1 for a company missing from its own level's
        // list, which gives c-1.
        String key = company.getLevel().getNumber() < 0
                ? "m" + (company.getLevel().getNumber()*-1) + "c" + company.getLevel().getCompanies().indexOf(company)
                : company.getLevel().getNumber() + "c" + company.getLevel().getCompanies().indexOf(company);
        // The name is wrapped in a fixed prefix and suffix before hashing. The same name therefore
        // always yields the same checksum, and renaming a company changes its image file name. The
        // n separates the checksum from the index digits.
        String checksum = "n" + sha1Hex("logo2image" + company.getName() + "sdo8gab4dutrg3");

        return key + checksum;
    }

    /**
     * Encodes each byte as two lowercase hex digits and keeps leading zeros, so 0x05 gives 05 and
     * a 20-byte SHA-1 digest becomes 40 characters.
     */
    private static String toHex(byte[] digestBytes) {
        StringBuilder buffer = new StringBuilder();
        for (byte b : digestBytes) {
            // high nibble first, then low nibble
            for (int i = 0, j = (b >>> 4) & 0xf; i < 2; j = b & 0xf, i++) {
                // The & 0xf masks keep j within 0..15 even for negative bytes, whose sign bits >>>
                // would otherwise carry in. Values 0..9 map to '0'..'9' and 10..15 to 'a'..'f', so
                // 0xA3 gives 'a' then '3'.
                buffer.append((char) ((j >= 0 && j <= 9) ? ('0' + j) : ('a' + j - 10)));
            }
        }
        return buffer.toString();
    }

    /**
     * Only the second view gets text, and the first keeps whatever the layout gave it. Both get
     * the same size so the pair lines up, and both ids must exist in container.
     */
    public static void setTextPair(int col1, int col2, String value, LinearLayout container, DimenUtils.DimenKey textSizeKey) {
        TextView col1View = container.findViewById(col1);
        TextView col2View = container.findViewById(col2);
        col2View.setText(value);

        applyTextSize(col1View, textSizeKey);
        applyTextSize(col2View, textSizeKey);
    }

    public static void onActivityEvent(Activity activity) {
    }

    /**
     * COMPLEX_UNIT_PX applies the DimenUtils value as raw pixels, with no density or font scaling,
     * so that value must already be in pixels.
     */
    private static void applyTextSize(TextView view, DimenUtils.DimenKey dimenKey) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(dimenKey));
    }

    /**
     * The negative button still appears, because showConfirm adds both buttons in every case.
     * Passing null as the cancel action makes that button only close the dialog.
     */
    public static void showAlert(String text, Context context, final DialogInterface.OnClickListener okAction) {
        showConfirm(text, context, okAction, null);
    }

    /**
     * Builds a platform AlertDialog and shows it at once. Both buttons cancel the dialog before
     * calling their optional listener, so a listener sees a dialog that is already cancelled, and
     * a null listener turns the button into a plain close. Button labels come from string
     * resources.
     */
    public static void showConfirm(String text, Context context, final DialogInterface.OnClickListener okAction, final DialogInterface.OnClickListener cancelAction) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(text);
        dialog.setPositiveButton(context.getString(com.tushu.ads.sdk.R.id.cdts_ad_mediaview),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (okAction != null) {
                            okAction.onClick(dialog, which);
                        }
                    }
                });
        dialog.setNegativeButton(context.getString(com.tushu.ads.sdk.R.id.cdts_ad_image), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (cancelAction != null) {
                    cancelAction.onClick(dialog, which);
                }
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Grants a daily hint bonus and shows its dialog. Dates are yyyymmdd ints from toDateInt, so a
     * plain < compares days. Play and bonus dates are kept in LocalPrefs; hint points and rate-us
     * state are kept in GamePrefs.
     */
    public static void checkDailyBonus(Activity context, GameData gameData, HintsRateUsManager hintsManager) {
        LocalPrefs prefs = new LocalPrefs(context);
        Calendar now = Calendar.getInstance();

        // Today is computed once, so every comparison and write below uses the same value even if
        // midnight passes during the call.
        int todayInt = toDateInt(now);
        int lastPlayedDate = Prefs.getInt(prefs, PrefKey.LAST_PLAYED_DATE, -1);
        // A bonus is due when an earlier day was recorded, or when no day was recorded yet but at
        // least 10 games were played. lastPlayedDate was read before the update at the end, so
        // this test sees the previous value. A first game with no recorded day and fewer than 10
        // plays gets no bonus, but the day is still recorded below.
        if ((lastPlayedDate > 0 && lastPlayedDate < todayInt)
                || (lastPlayedDate == -1 && gameData.getPlayedCount() >= 10) ) {
            int lastDailyBonus = Prefs.getInt(prefs, PrefKey.LAST_DAILY_BONUS_DATE, -1);
            // The default -1 is below any today value, so only a grant already made on this same
            // day stops this one.
            if (lastDailyBonus < todayInt) {
                GamePrefs gamePrefs = new GamePrefs(context);
                // Each grant clears the stored rate-us popup counters and event type in GamePrefs.
                Prefs.putValue(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_COUNT, -1);
                Prefs.putValue(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_EVENT_TYPE, null);
                Prefs.putValue(gamePrefs, PrefKey.SHOW_RATE_US_POPUP_COUNT_FROM_EVENT, -1);
                int bonus = 30;
                // Adds the bonus to the stored hint points, counting from 50 when none are stored,
                // so a first grant stores 80.
                Prefs.putValue(gamePrefs, PrefKey.HINT_POINTS, Prefs.getInt(gamePrefs, PrefKey.HINT_POINTS, 50) + bonus);
                String title = context.getResources().getString(com.facebook.R.id.src_in);
                String content = context.getResources().getString(R.id.showHome);
                // Built through createLevelDialog, so the dialog shows the bonus as +30.
                Dialog confirm = QuizUtils.createLevelDialog(title, content, bonus, context);
                // The handler is attached before show, so it is in place before the user can act
                // on the dialog.
                hintsManager.attachCancelHandler(confirm, CheckpointType.DAILY_BONUS, bonus, false);
                confirm.show();

                // Written after the points are added, so a second call on the same day fails the
                // check above and grants nothing.
                Prefs.putValue(prefs, PrefKey.LAST_DAILY_BONUS_DATE, todayInt);
            }
        }
        // Runs whether or not a bonus was granted. The default -1 is below today, so the first
        // call records today, and a stored value that already equals today is not rewritten.
        if (lastPlayedDate < todayInt) {
            Prefs.putValue(prefs, PrefKey.LAST_PLAYED_DATE, todayInt);
        }
    }

    public static void logMessage(String message, String details) {
    }

    public static void reportValue(String type, long value) {
    }

    /**
     * Loads state into the GameData instance only when needsLoad reports it is needed. init runs
     * before loadFrom, and save then writes the result back.
     */
    public static GameData initGameState(Activity context) {
        GameData gameData = GameData.getInstance();
        if (gameData.needsLoad(context)) {
            gameData.init(context);
            gameData.loadFrom(context);
            gameData.save();
        }
        return gameData;
    }

    /**
     * Shows the dialog at once, whereas createHtmlDialog builds the same dialog and returns it
     * unshown. The text is parsed as HTML.
     */
    public static void showHtmlDialog(String title, String text, Context context) {
        LinearLayout container = new LinearLayout(context);
        Dialog dialog = createDialog(null, context, com.facebook.R.color.button_material_dark, null, container);

        TextView header = container.findViewById(com.fifoqu.brand.logo.quiz.R.id.alert__header);
        TextView contentTxt = container.findViewById(com.fifoqu.brand.logo.quiz.R.id.alert__contentText);
        header.setText(title);
        contentTxt.setText(Html.fromHtml(text));
        applyTextSize(header, DimenUtils.DimenKey.alert_title);
        applyTextSize(contentTxt, DimenUtils.DimenKey.alert_content);
        dialog.show();
    }

    /**
     * Matches showHtmlDialog step for step up to show, so any change to the layout or text sizing
     * has to be made in both.
     */
    public static Dialog createHtmlDialog(String title, String text, Context context) {
        LinearLayout container = new LinearLayout(context);
        Dialog dialog = createDialog(null, context, com.facebook.R.color.button_material_dark, null, container);

        TextView header = container.findViewById(com.fifoqu.brand.logo.quiz.R.id.alert__header);
        TextView contentTxt = container.findViewById(com.fifoqu.brand.logo.quiz.R.id.alert__contentText);
        header.setText(title);
        contentTxt.setText(Html.fromHtml(text));
        applyTextSize(header, DimenUtils.DimenKey.alert_title);
        applyTextSize(contentTxt, DimenUtils.DimenKey.alert_content);
        return dialog;
    }

    /**
     * findViewById searches the view and its descendants. A missing id returns null, and
     * setVisibility then throws NullPointerException.
     */
    public static void setChildVisibility(View view, int id, int visibility) {
        View child = view.findViewById(id);
        child.setVisibility(visibility);
    }

    /**
     * GONE removes each view from the layout as well as hiding it. An empty array changes nothing.
     */
    public static void hideViews(int[] ids, View view) {
        for (int id : ids) {
            setChildVisibility(view, id, View.GONE);
        }
    }

    public static int getCompanyFromIntent(Activity context) {
        Intent intent = context.getIntent();
        // Falls back to 0 when the Intent carries no company extra.
        return intent.getIntExtra("company", 0);
    }

    public static Level getCurrentLevel(Activity context) {
        Intent intent = context.getIntent();
        // Falls back to level 1 when the Intent carries no level extra.
        int levelId = intent.getIntExtra("level", 1);
        GameData gameData = GameData.getInstance();
        return gameData.getLevel(levelId);
    }

    /**
     * Each isX check compares only the language part of the current configuration's locale, so
     * region variants match too: es-ES and es-MX both count as Spanish.
     */
    public static boolean isSpanish(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("es");
    }

    public static boolean isRussian(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("ru");
    }

    public static boolean isCzech(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("cs");
    }

    public static boolean isTurkish(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("tr");
    }

    public static boolean isPolish(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("pl");
    }

    public static boolean isGerman(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("de");
    }

    public static boolean isDutch(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("nl");
    }

    public static boolean isIndonesian(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Java's Locale reports Indonesian under the legacy code in rather than id, which is why
        // in is compared here.
        return configuration.locale.getLanguage().equals("in");
    }

    public static boolean isPortuguese(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("pt");
    }

    public static boolean isBulgarian(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("bg");
    }

    public static boolean isSlovak(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("sk");
    }

    public static boolean isJapanese(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("ja");
    }

    public static boolean isKorean(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("ko");
    }

    public static boolean isUkrainian(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("uk");
    }

    public static boolean isEnglish(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("en");
    }

    public static boolean isBelarusian(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.getLanguage().equals("be");
    }

    /**
     * This is a literal, so it keeps this value whatever package the running code is in.
     */
    public static final String packageName = "com.fifoqu.brand.logo.quiz";
}

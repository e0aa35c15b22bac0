/*
 * Shows the logos of the current level in a grid sized to the screen, and opens
 * GameWrapperActivity at the tapped logo. Images are decoded by DrawableTask behind a
 * DrawableHolder placeholder that carries the task, so a recycled cell can cancel an outdated
 * load; bitmaps sit in an LRU cache sized in initCache. onCreate must run computeLogoSize,
 * loadBitmaps and initCache in that order, because decode sizes depend on logoSize and the cache
 * size depends on the loading bitmap. Scroll position is saved on pause and restored on resume,
 * and a game result of 1000 closes this screen too.
 */
package fensavio.quiz.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fifoqu.brand.logo.quiz.R;
import com.tushu.ads.sdk.Utils.OtherUtil;

import java.util.HashSet;
import java.util.Set;

import fensavio.quiz.BitmapLoader;
import fensavio.quiz.BitmapLruCache;
import fensavio.quiz.GameData;
import fensavio.quiz.HintsRateUsManager;
import fensavio.quiz.QuizUtils;
import fensavio.quiz.core.DrawableHolder;
import fensavio.quiz.core.DrawableTask;

public class LevelActivity extends Activity implements
        LevelProvider {

    private int columns;

    private int logoSize;

    private LayoutInflater inflater;

    private GridView grid;

    private fensavio.quiz.model.level.Level level;

    private BitmapLruCache<Bitmap> bitmapCache;

    private HintsRateUsManager dialogs;

    private Bitmap loadingBitmap;

    private Bitmap guessedBadgeBitmap;

    /**
     * Every image view created by getLevelView is kept here, so onDestroy can detach drawables
     * before the shared bitmaps are recycled.
     */
    private Set<ImageView> loadedViews = new HashSet<>(20);

    public class LevelGridAdapter extends BaseAdapter {
        private fensavio.quiz.model.level.Level level;

        public LevelGridAdapter(fensavio.quiz.model.level.Level level) {
            this.level = level;
        }

        @Override
        public int getCount() {
            return level.getCompanies().size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Returns null for positions past the company count.
            return this.level.getCompanies().size() > i ? getLevelView(i,
                    (RelativeLayout) view) : null;
        }

    }


    /**
     * Recycled cells are reused as they are. New ones are inflated into a fresh RelativeLayout and
     * get the guessed badge only once, since every cell shares that one bitmap.
     */
    private View getLevelView(final int num, RelativeLayout convertView) {
        final fensavio.quiz.model.level.Company company = level
                .getCompanies().get(num);

        ImageView overlay = null;
        ImageView logo = null;
        if (convertView != null) {
            overlay = (ImageView) convertView
                    .findViewById(R.id.level__overlayImage);
            logo = (ImageView) convertView.findViewById(R.id.level__logoImage);
        } else {
            convertView = new RelativeLayout(this);
            inflater.inflate(com.facebook.R.color.com_facebook_button_background_color_disabled,
                    convertView, true);
            overlay = (ImageView) convertView
                    .findViewById(R.id.level__overlayImage);
            overlay.setImageBitmap(guessedBadgeBitmap);
            logo = (ImageView) convertView
                    .findViewById(R.id.level__logoImage);
            this.loadedViews.add(logo);
            this.loadedViews.add(overlay);

        }

        ViewGroup.LayoutParams layoutParams = logo
                .getLayoutParams();
        // The logo is drawn at twice logoSize and the badge overlay at logoSize.
        layoutParams.height = logoSize * 2;
        layoutParams.width = logoSize * 2;
        logo.requestLayout();
        // A completed company shows its completed image when it has one; otherwise its regular
        // image is loaded.
        if (company.isCompleted() && company.hasCompletedImage()) {
            this.loadBitmap(company.getCompletedImage(), logo,
                    getLogoDecodeSize());
        } else {
            this.loadBitmap(company.getImage(), logo,
                    getLogoDecodeSize());
        }
        // Both branches set visibility and alpha, because a recycled cell may still carry the
        // opposite state; solved logos are dimmed to 0.2 under the badge.
        if (company.isCompleted()) {
            overlay.setVisibility(View.VISIBLE);

            layoutParams = overlay.getLayoutParams();
            layoutParams.width = logoSize;
            layoutParams.height = logoSize;
            overlay.requestLayout();
            logo.setAlpha(0.2f);
        } else {
            overlay.setVisibility(View.GONE);
            logo.setAlpha(1f);

        }

        return convertView;
    }

    private static DrawableTask getDrawableTask(
            ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Only a DrawableHolder placeholder carries a task, so a plain bitmap set from the
            // cache yields null.
            if (drawable instanceof DrawableHolder) {
                return ((DrawableHolder) drawable).getTask();
            }
        }
        return null;
    }

    private void computeLogoSize(GameData gameModel) {
        // Screens wider than 425 dp get 4 columns with logoSize from getWidthPart(8); narrower
        // ones get 3 columns with getWidthPart(11).
        if (gameModel.getScreenWidthDp() > 425) {
            columns = 4;
            logoSize = gameModel.getWidthPart(8);
        } else {
            columns = 3;
            logoSize = gameModel.getWidthPart(11);
        }
    }

    // Returns false if the view is already loading this image; otherwise cancels any older load
    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final DrawableTask task = getDrawableTask(imageView);
        if (task != null) {
            int task_id = task.getPosition();
            // With data 7, a running task for 7 is kept and false is returned; a task for 3, or
            // one whose position is 0, is cancelled and true is returned.
            if (task_id == 0 || task_id != data) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private int getLogoDecodeSize() {
        // For example, logoSize 25 draws at 50 pixels and decodes at 45, while logoSize 40 draws
        // at 80 and decodes at 90.
        return logoSize * 2 < 60 ? 45 : 90;
    }

    private int getBadgeDecodeSize() {
        // The badge compares logoSize itself, because it is displayed undoubled.
        return logoSize < 60 ? 45 : 90;
    }


    private void setupGrid() {
        grid = (GridView) findViewById(R.id.companieslayout);
        grid.setNumColumns(this.columns);
        grid.setAdapter(new LevelGridAdapter(level));

        final Context activity = this;

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(activity, GameWrapperActivity.class);
                intent.putExtra("level", level.getNumber());
                intent.putExtra("company", position);
                // Request code 10000 is the one onActivityResult checks.
                startActivityForResult(intent, 10000);
            }
        });
    }

    private void loadBitmaps() {

        loadingBitmap = BitmapLoader.decodeSampledBitmap(getResources(),
                R.drawable.loading_icon, getLogoDecodeSize(),
                getLogoDecodeSize());

        guessedBadgeBitmap = BitmapLoader
                .decodeSampledBitmap(getResources(),
                        R.drawable.level_guessed_badge,
                        getBadgeDecodeSize(),
                        getBadgeDecodeSize());

    }

    private void initCache() {

        // Heap and bitmap sizes are in kilobytes. The cache gets 40, unless 40 loading-bitmap
        // sizes exceed the whole heap, in which case it gets heap divided by bitmap size; either
        // way it is capped at a fifth of the heap. A 65536 KB heap with a 31 KB bitmap gives 40. A
        // bitmap under 1 KB gives 0, so the comparison fails and 40 is used without dividing.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        final int cacheSize = maxMemory / 5;
        final int bitmapSize = BitmapLoader.getSizeInBytes(loadingBitmap) / 1024;
        int optimal = 40 * (bitmapSize) > maxMemory ? maxMemory / (bitmapSize)
                : 40;
        int fin = optimal <= cacheSize ? optimal : cacheSize;
        bitmapCache = new BitmapLruCache<Bitmap>(fin);
    }

    public Bitmap getCachedBitmap(Integer id) {
        return bitmapCache.get(id);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        QuizUtils.onActivityEvent(this);
        setContentView(com.facebook.R.color.background_material_light);
        OtherUtil.setInnerContext(this);

        GameData gameModel = QuizUtils.initGameState(this);

        level = QuizUtils.getCurrentLevel(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (level.isSpecial()) {
            String levelName = QuizUtils
                    .getLevelName(this,
                            level.getNumber());
            gameModel.initHeader(this, getString(com.facebook.R.id.small)
                    + " " + levelName);
        } else {
            gameModel.initHeader(this, getString(com.facebook.R.id.small)
                    + " " + level.getNumber());
        }
        this.computeLogoSize(gameModel);
        this.loadBitmaps();
        // initialize the cache
        initCache();
        setupGrid();
        this.dialogs = new HintsRateUsManager(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        inflater =null;
        level = null;
        bitmapCache = null;


        // Drawables are detached from every created view first, so no view still draws the bitmaps
        // recycled below.
        for (ImageView imageView : loadedViews) {
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
        loadedViews = null;

        guessedBadgeBitmap.recycle();
        guessedBadgeBitmap = null;
        loadingBitmap.recycle();
        loadingBitmap = null;
        grid.setAdapter(null);
        grid = null;
    }

    /**
     * -1 means nothing has been saved yet, so the first onResume skips the restore.
     */
    int savedPosition = -1;
    int savedOffset = 0;

    @Override
    protected void onPause() {
        OtherUtil.activityPause(this);
        super.onPause();
        // Saves the first visible item and its pixel offset from the top of the grid.
        savedPosition = grid.getFirstVisiblePosition();
        View v = grid.getChildAt(0);
        savedOffset = (v == null) ? 0 : v.getTop();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        OtherUtil.setInnerContext(this);
        OtherUtil.activityResume(this);
        super.onResume();
        if (savedPosition >= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A new adapter rebuilds every cell from the level's current state; before
                // Lollipop, only the item position is restored, without the pixel offset.
                grid.setAdapter(new LevelGridAdapter(level));
                grid.setSelectionFromTop(savedPosition, savedOffset);
            } else {
                grid.setAdapter(new LevelGridAdapter(level));
                grid.setSelection(savedPosition);
            }
        }

        GameData gameModel = GameData.getInstance();
        gameModel.registerListeners(this);
        gameModel.refreshProgress(this);
        QuizUtils.checkDailyBonus(this, gameModel, dialogs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            // BitmapLoader's cache is cleared after any return from the game; result 1000, which
            // GameWrapperActivity sets when no next company exists, finishes this screen as well.
            BitmapLoader.clearCache();

            if (resultCode == 1000) {
                finish();
            }
        }
    }

    @Override
    public HintsRateUsManager getDialogs() {
        return dialogs;
    }

    public void loadBitmap(int resId, ImageView imageView, int decodeSize) {
        // Nothing is done while the view is already loading this resId.
        if (cancelPotentialWork(resId, imageView)) {
            final Bitmap bitmap = getCachedBitmap(resId);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // The placeholder shows loadingBitmap and carries the task, which getDrawableTask
                // later finds; the task also gets the bitmap cache.
                final DrawableTask task = new DrawableTask(
                        imageView, decodeSize, this, this.bitmapCache);
                final DrawableHolder asyncDrawable = new DrawableHolder(
                        getResources(), loadingBitmap, task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute(resId);
            }
        }
    }
}

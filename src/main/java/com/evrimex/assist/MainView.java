/*
 * Builds a one-screen progress view in code and drives the copying of bundled expansion files into
 * the target directory. init first sums the sizes of the asset sources, then asks ComUtil to check
 * permissions. permissionCallback, or againPermission after a permission result, starts
 * CopyHelper. Its copyState callbacks update the description and percentage text and finally call
 * WelcomeActivity.startGame. preFileType must set mTotalSize and bSmallMain before any copy
 * starts, because startCopyFlow picks the file set from bSmallMain and onCopying divides by
 * mTotalSize.
 */
package com.evrimex.assist;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.InputStream;

import static com.evrimex.assist.ComUtil.makeDensity;

final class MainView {

    /**
     * Last constructed instance, set in the constructor. getInstance returns null until one is
     * built, and a newer instance replaces an older one.
     */
    private static MainView mView;
    private final WelcomeActivity mActivity;
    /**
     * Asset names. Index 0 is tried as a single asset, and indices 0 and 1 are both passed to
     * CopyHelper in the two-file case, so the array then needs at least two entries.
     */
    private final String[] mObbList;
    private final String mFileDir;

    private RelativeLayout mainLayout;
    private ImageView viewIcon, viewWhite;
    private TextView txtGameName, txtHint, txtDescription, txtProgress;

    private CopyHelper copyHelper;
    /**
     * Byte total of the chosen asset sources, summed by preFileType. It is the denominator for
     * percentages and the size shown in onCopyStart.
     */
    private long mTotalSize;
    /**
     * Highest percentage shown so far, so onCopying only redraws when the value rises.
     */
    private int tmpProgress = 0;
    /**
     * True when mObbList[0] opened as a top-level asset, false when the sizes came from the obbs
     * asset folder.
     */
    private boolean bSmallMain;

    protected MainView(WelcomeActivity activity, String[] list, String fileDir) {
        this.mActivity = activity;
        this.mObbList = list;
        this.mFileDir = fileDir;
        mView = this;
    }

    public static MainView getInstance() {
        return mView;
    }

    /**
     * initial layout
     */
    protected void init() {
        // Called first, before the layout and permission steps that also go through ComUtil.
        ComUtil.saveBase(mActivity);
        initLayout();
        // A total of zero means no asset source could be read, or the obbs folder was empty. The
        // failure text is then shown instead of starting the permission check, and no copy begins.
        if (preFileType() <= 0) {
            showBigHint("资源读取失败\n请检查文件名");
        } else {
            preCheckEnv();
        }
    }

    protected void againPermission() {
        // Re-checks after the user answered the permission prompt. On success the copy starts here
        // rather than through permissionCallback.
        boolean result = ComUtil.verifyPermissions();
        if (result) {
            startCopyFlow();
        } else {
            String msg = "检测到缺少释放资源的必要权限！\n" +
                    "请手动打开“存储权限”，然后重启游戏。\n" +
                    "或者重新进入游戏，同意权限。";
            showDesc(msg);
        }
    }

    private void initLayout() {
        // mainLayout must exist before the other init methods add to it. Each later view is placed
        // relative to the id of a view created before it, so this order is fixed.
        initMain();
        // Landscape picks the smaller sizes and margins in each init method, e.g. a 77 instead of
        // a 118 top bar.
        boolean bHeng = isHorizontal();
        initBackground(bHeng);
        initWhite(bHeng);
        initIcon();
        initGameName(bHeng);
        initHint(bHeng);
        initDescription(bHeng);
        initProgress(bHeng);
        setDefaultText();
    }

    private void preCheckEnv() {
        showDesc("正在检测安装环境及存储，请稍后...");
        // The result arrives in permissionCallback, which starts the copy only when both checks
        // pass.
        ComUtil.beginPermission(permissionCallback);
    }

    private void setDefaultText() {
        txtHint.setText("资源准备中，请稍候...\n（此过程不消耗流量）");
        // The large progress line holds a single space until onCopying writes the first
        // percentage.
        showBigHint(" ");

        // May return null, in which case the icon and game name stay empty.
        SerializableData serializableData = ComUtil.parseApkInfo(mActivity.getPackageName());
        if (serializableData != null) {
            viewIcon.setImageDrawable(serializableData.gameIcon);
            txtGameName.setText(serializableData.gameLabel);
        }
    }

    private void initMain() {
        mainLayout = new RelativeLayout(mActivity);
        mainLayout.setBackgroundColor(Color.WHITE);
        mActivity.setContentView(mainLayout);
    }

    private void initBackground(boolean hengPing) {
        ImageView imageViewD = new ImageView(mActivity);
        imageViewD.setId(View.generateViewId());
        imageViewD.setBackgroundColor(Color.parseColor("#464765"));

        int height = makeDensity(hengPing ? 77 : 118);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        mainLayout.addView(imageViewD, params);
    }

    private void initWhite(boolean hengPing) {
        viewWhite = new ImageView(mActivity);
        viewWhite.setId(View.generateViewId());

        LayoutParams params = new LayoutParams(
                makeDensity(111), makeDensity(111));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = makeDensity(hengPing ? 26 : 70);
        mainLayout.addView(viewWhite, params);
    }

    private void initIcon() {
        viewIcon = new ImageView(mActivity);
        viewIcon.setId(View.generateViewId());

        LayoutParams params = new LayoutParams(
                makeDensity(87), makeDensity(87));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Aligned to the top of the 111-square white view and pushed down 10, so the 87-square
        // icon sits inside that area.
        params.addRule(RelativeLayout.ALIGN_TOP, viewWhite.getId());
        params.topMargin = makeDensity(10);
        viewIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mainLayout.addView(viewIcon, params);
    }

    private void initGameName(boolean hengPing) {
        txtGameName = new TextView(mActivity);
        txtGameName.setId(View.generateViewId());

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, viewWhite.getId());
        params.topMargin = makeDensity(hengPing ? 0 : 10);

        txtGameName.setTextColor(Color.parseColor("#333333"));
        txtGameName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mainLayout.addView(txtGameName, params);
    }

    private void initHint(boolean hengPing) {
        txtHint = new TextView(mActivity);
        txtHint.setId(View.generateViewId());

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Each text view hangs below the previous one, so changing the height of one shifts every
        // view under it.
        params.addRule(RelativeLayout.BELOW, txtGameName.getId());
        params.topMargin = makeDensity(hengPing ? 6 : 13);

        txtHint.setTextColor(Color.parseColor("#006400"));
        txtHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mainLayout.addView(txtHint, params);
    }

    private void initDescription(boolean hengPing) {
        txtDescription = new TextView(mActivity);
        txtDescription.setId(View.generateViewId());

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, txtHint.getId());
        params.topMargin = makeDensity(hengPing ? 8 : 28);
        params.leftMargin = makeDensity(20);
        params.rightMargin = makeDensity(20);

        txtDescription.setGravity(Gravity.CENTER);
        txtDescription.setTextColor(Color.parseColor("#5e6d81"));
        txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mainLayout.addView(txtDescription, params);
    }

    private void initProgress(boolean hengPing) {
        txtProgress = new TextView(mActivity);
        txtProgress.setId(View.generateViewId());

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, txtDescription.getId());
        params.topMargin = makeDensity(hengPing ? 18 : 38);
        params.leftMargin = makeDensity(20);
        params.rightMargin = makeDensity(20);

        txtProgress.setGravity(Gravity.CENTER);
        txtProgress.setTextColor(Color.parseColor("#5e6d81"));
        txtProgress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
        mainLayout.addView(txtProgress, params);
    }

    private void showDesc(String desc) {
        if (TextUtils.isEmpty(desc)) {
            // INVISIBLE rather than GONE keeps the line's space, so txtProgress below it does not
            // move up.
            txtDescription.setVisibility(View.INVISIBLE);
        } else {
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setText(desc);
        }
    }

    private void showBigHint(String msg) {
        txtProgress.setText(msg);
    }

    private long preFileType() {
        InputStream inputStream = null;
        try {
            // Single-file case: the first name is opened directly from assets. Any exception here
            // sends control to the obbs folder scan.
            inputStream = mActivity.getAssets().open(mObbList[0]);
            // The stream's available() count is taken as the asset's size.
            mTotalSize += inputStream.available();
            bSmallMain = true;
            inputStream.close();
            return mTotalSize;
        } catch (Exception e1) {
            try {
                // Two-file case: sums every entry in the obbs asset folder. A null list returns 0,
                // and an empty folder leaves the total at 0, which init reports as a failure.
                String[] arrPath = mActivity.getAssets().list("obbs");
                if (arrPath == null) {
                    return 0;
                }
                for (String path : arrPath) {
                    inputStream = mActivity.getAssets().open("obbs/" + path);
                    mTotalSize += inputStream.available();
                    inputStream.close();
                }
                bSmallMain = false;
            } catch (Exception ignored) {}
        }
        return mTotalSize;
    }

    private void startCopyFlow() {
        copyHelper = new CopyHelper(mActivity, copyState, mFileDir);
        // bSmallMain, set by preFileType, chooses between copying one asset and copying the first
        // two names.
        if (bSmallMain) {
            copyHelper.setOneFile(mObbList[0]);
        } else {
            copyHelper.setTwoFile(mObbList[0], mObbList[1]);
        }
        copyHelper.execute();
    }

    /**
     * Storage access is checked before free space, so a missing permission is reported even when
     * space is also short.
     */
    private final ICheckPermission permissionCallback = new ICheckPermission() {
        @Override
        public void checkAllPermission(boolean hasSdCard, boolean hasRoom) {
            if (!hasSdCard) {
                showDesc("请开启文件读写权限，否则无法释放游戏资源。");
                return;
            }
            if (!hasRoom) {
                showDesc("当前存储空间不足，请先清理手机空间~");
                return;
            }
            startCopyFlow();
        }
    };

    private final ICopyState copyState = new ICopyState() {
        @Override
        public void onCopyStart() {
            String sizeText = ComUtil.humanSize(mTotalSize);
            String msg = "正在释放资源：" + sizeText;
            showDesc(msg);
        }

        @Override
        public void onCopying(long size) {
            // Converts bytes copied to a whole percentage using float arithmetic and truncation.
            // For example, 512 of 2048 bytes gives 25.
            int progress = (int) (size * 100f / mTotalSize);
            // Equal or lower values, including 0, are dropped, so the shown number only climbs and
            // 0% is never written.
            if (progress <= tmpProgress) {
                return;
            }
            tmpProgress = progress;
            showBigHint(progress + "%");
        }

        @Override
        public void onCopyFail(final String err) {
            // Cancels and drops the helper before reporting. clearTask does nothing if the helper
            // was already cleared.
            clearTask();
            // Called on the copy's background thread; only the main thread may touch the views.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBigHint("资源释放失败");
                    showDesc(err);
                }
            });
        }

        @Override
        public void onCopyEnd() {
            // After the helper is cleared the game is launched, and startGame finishes this
            // activity.
            clearTask();
            showBigHint("进入游戏中...");
            mActivity.startGame();
        }
    };

    private void clearTask() {
        if (copyHelper != null) {
            // Nulling the field makes a second call do nothing.
            copyHelper.cancel(false);
            copyHelper = null;
        }
    }

    // 是否横屏
    private boolean isHorizontal() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

/*
 * Robolectric tests of the welcome screen, which releases OBB data before starting FakerActivity.
 * A present OBB goes straight to the game. Otherwise the screen asks for storage permission and
 * copies every assets/obbs entry into the OBB folder, showing a size text, rising percentages and
 * a final text, or it shows a failure text. Each test gets fresh external storage in @Before.
 * OwnAssetsActivity swaps in assets from a ZIP that launchWithAssets builds, and
 * answerPermissionRequest plays the dialog's answer.
 */
package com.evrimex.assist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Looper;
import android.widget.ImageView;

import com.fakerandroid.boot.FakerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Name of the main OBB that must land in the OBB folder; a launch that finds it there starts
     * the game at once.
     */
    private static final String MAIN = "main.12.com.magicgames.jdqsdjb.vivo.obb";
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static int externalDirs;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File obbDir;

    @Before
    public void giveExternalStorage() {
        ShadowEnvironment.addExternalDir("external" + externalDirs++);
        obbDir = RuntimeEnvironment.getApplication().getObbDir();
    }

    @Test
    public void directLaunchStartsTheGameWhenTheObbIsThere() throws Exception {
        // Only the name matters: the file is empty, yet the launch finishes and starts the game.
        assertTrue(new File(obbDir, MAIN).createNewFile());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertGameStarted(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void screenShowsIconLabelAndHintInBothOrientations() {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The label and hint come first and more text follows them, so only the start is compared.
        assertTrue(Screen.texts(activity).startsWith("游戏 | 资源准备中，请稍候...\n（此过程不消耗流量） | "));
        assertNotNull(((ImageView) Screen.layout(activity).getChildAt(2)).getDrawable());
        assertEquals(ComUtil.makeDensity(118), Screen.layout(activity).getChildAt(0).getLayoutParams().height);

        // Qualifiers apply to activities built afterwards, so a new one is built for landscape.
        RuntimeEnvironment.setQualifiers("land");
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(Screen.texts(activity).startsWith("游戏 | "));
        assertEquals(ComUtil.makeDensity(77), Screen.layout(activity).getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void singleFileIsCopiedAfterPermissionIsGrantedThenTheGameStarts() throws Exception {
        // With the app's own assets the copy totals 8192 bytes, shown as "8.0K" (8192 / 1024 =
        // 8.0).
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        List<String> shown = Screen.watch(activity);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
        answerPermissionRequest(activity, true);

        assertReleasedThenGameStarted(activity, shown, "8.0K");
        assertEquals(8192, new File(obbDir, MAIN).length());
    }

    @Test
    public void twoFilesAreCopiedWithProgressOverTheirTotal() throws Exception {
        // Entries of 3000 and 5000 bytes make 8000, and 8000 / 1024 = 7.8125 shows as "7.8K", so
        // the size text is the total over all entries.
        Activity activity = launchWithAssets("assets/obbs/" + MAIN, 3000, "assets/obbs/patch.obb", 5000);
        List<String> shown = Screen.watch(activity);
        answerPermissionRequest(activity, true);

        assertReleasedThenGameStarted(activity, shown, "7.8K");
        assertEquals(3000, new File(obbDir, MAIN).length());
        assertEquals(5000, new File(obbDir, "patch.obb").length());
    }

    @Test
    public void noObbAssetsShowsReadFailureAndAsksNothing() throws Exception {
        // An entry outside assets/obbs does not count: the read failure shows and no permission is
        // asked for.
        Activity activity = launchWithAssets("assets/readme.txt", 10);

        assertTrue(Screen.texts(activity).endsWith(" | 资源读取失败\n请检查文件名"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(obbDir, MAIN).exists());
    }

    @Test
    public void refusedPermissionShowsTheMessageAndCopiesNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        answerPermissionRequest(activity, false);

        assertTrue(Screen.texts(activity).contains("检测到缺少释放资源的必要权限！"));
        assertFalse(new File(obbDir, MAIN).exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedCopyShowsTheExceptionAndDoesNotStartTheGame() throws Exception {
        // Granted before launch, so no answer is played; the copy from this ZIP is expected to
        // fail with FileNotFoundException.
        grantStorage();
        final Activity activity = launchWithAssets("assets/obbs/" + MAIN, 3000);

        assertTrue(Screen.idleUntil(() -> Screen.texts(activity).contains("资源释放失败")));
        Thread.sleep(300);    // the cancelled task ends
        // Idling again runs whatever the ended task posted; the text must still end with the
        // exception and the failure, with nothing after them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screen.texts(activity).endsWith(" | java.io.FileNotFoundException | 资源释放失败"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void humanSizeStepsThroughBytesKilobytesMegabytesGigabytes() {
        // 1023 stays in bytes, 1024 is the first kilobyte, 1572864 = 1.5 × 1024² and 2147483648 =
        // 2 × 1024³, a value past int range.
        assertEquals("1023B", ComUtil.humanSize(1023));
        assertEquals("1.0K", ComUtil.humanSize(1024));
        assertEquals("1.5M", ComUtil.humanSize(1572864));
        assertEquals("2.0G", ComUtil.humanSize(2147483648L));
    }

    // the size, percentages that only grow to 100, the last text, and the game started
    private static void assertReleasedThenGameStarted(Activity activity, List<String> shown, String size)
            throws InterruptedException {
        assertTrue(Screen.idleUntil(activity::isFinishing));
        assertEquals("正在释放资源：" + size, shown.get(0));
        assertEquals("进入游戏中...", shown.get(shown.size() - 1));
        assertGrowingPercentages(shown.subList(1, shown.size() - 1));
        assertGameStarted(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertGameStarted(Intent intent) {
        assertEquals(FakerActivity.class.getName(), intent.getComponent().getClassName());
    }

    private static void assertGrowingPercentages(List<String> shown) {
        // Needs at least two percentages, each strictly above the one before, from a start of 0
        // and ending at 100: "40%", "100%" passes, while a repeated "40%" or a "0%" fails.
        assertTrue(shown.toString(), shown.size() > 1);
        int last = 0;
        for (String text : shown) {
            int percent = Integer.parseInt(text.replace("%", ""));
            assertTrue(shown.toString(), percent > last);
            last = percent;
        }
        assertEquals(100, last);
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static void answerPermissionRequest(Activity activity, boolean allow) {
        // Both permissions get the same answer, and a refusal leaves the shadow application
        // without the grant.
        int answer = PackageManager.PERMISSION_DENIED;
        if (allow) {
            grantStorage();
            answer = PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(ComUtil.PERMISSION_CODE, STORAGE, new int[]{answer, answer});
    }

    // launches the screen with assets that hold only the given entries of these sizes
    private Activity launchWithAssets(Object... entries) throws Exception {
        File zip = temp.newFile("assets.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write(new byte[(Integer) entries[i + 1]]);
            }
        }
        // Robolectric builds the activity itself, so the ZIP's path reaches it through this static
        // field.
        OwnAssetsActivity.assetsZip = zip.getPath();
        return Robolectric.buildActivity(OwnAssetsActivity.class).setup().get();
    }

    /**
     * Serves assets from the given ZIP through AssetManager's hidden addAssetPath, which reads the
     * file as it would an APK; entry names therefore start with "assets/".
     */
    public static class OwnAssetsActivity extends WelcomeActivity {
        static String assetsZip;
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            if (assets == null) {
                try {
                    assets = AssetManager.class.newInstance();
                    AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, assetsZip);
                } catch (ReflectiveOperationException e) {
                    // getAssets declares no checked exception, so reflection failures are wrapped.
                    throw new IllegalStateException(e);
                }
            }
            return assets;
        }
    }
}

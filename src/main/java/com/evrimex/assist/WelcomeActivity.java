/*
 * Entry activity that ensures the main expansion file exists in the app's OBB directory, then
 * launches targetClazz. If the file exists, or its directory can't be found or made, it launches
 * at once. Otherwise MainView copies the files and calls startGame.
 */
package com.evrimex.assist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fakerandroid.boot.FakerActivity;

import java.io.File;

public class WelcomeActivity extends Activity {

    /**
     * Set in initAppInfo before any launch path runs.
     */
    private Class targetClazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAppInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getInstance is non-null only if chooseObbFlow built a MainView.
        if (requestCode == ComUtil.PERMISSION_CODE) {
            MainView.getInstance().againPermission();
        }
    }

    protected void startGame() {
        try {
            // Blocks the calling thread for 200 ms before launching. An interrupt just ends the
            // wait early.
            Thread.sleep(200);
        } catch (InterruptedException ignored) {}
        startActivity(new Intent(this, targetClazz));
        finish();
    }

    private void initAppInfo() {
        targetClazz = FakerActivity.class;

        // 主副 obb
        String[] obbList = {"main.12.com.magicgames.jdqsdjb.vivo.obb", "patch.obb"};

        //  获取原分区的obb路径
        String targetFileDir = getObbDir().getPath();
        chooseObbFlow(obbList, targetFileDir);
    }

    private void chooseObbFlow(String[] list, String fileDir) {
        // Only the first name is checked. If it is already present, copying is skipped.
        File file = new File(fileDir, list[0]);
        if (file.exists()) {
            startGame();
            return;
        }
        File parent = file.getParentFile();
        if (parent == null) {
            startGame();
            return;
        }
        if (!parent.exists()) {
            // If the directory can't be created, the game starts without copying.
            if (!parent.mkdirs()) {
                startGame();
                return;
            }
        }
        MainView mainView = new MainView(this, list, fileDir);
        mainView.init();
    }
}

package com.evrimex.assist;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * onCopyStart, onCopying and onCopyEnd run on the main thread. onCopyFail runs on the background
 * thread, so its receiver must hand view changes to the main thread.
 */
final class CopyHelper extends AsyncTask<Void, Long, Void> {
    private final Context mContext;
    private final ICopyState iCopyState;

    private String mainFileName;
    private String patchFileName;
    private boolean bTwoObb = false;

    private long mCurrentSize;    // store currently size
    private final String folderPath;

    public CopyHelper(final Context mContext, final ICopyState iCS, final String folderPath) {
        this.mContext = mContext;
        this.iCopyState = iCS;
        this.folderPath = folderPath;
    }

    /**
     * Call a setter before execute, because doInBackground reads these fields.
     */
    public void setOneFile(final String mainFileName) {
        this.bTwoObb = false;

        this.mainFileName = mainFileName;
        this.patchFileName = null;
    }

    public void setTwoFile(final String mainFileName, final String patchFileName) {
        this.bTwoObb = true;

        this.mainFileName = mainFileName;
        this.patchFileName = patchFileName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.mCurrentSize = 0;
        this.iCopyState.onCopyStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!bTwoObb) {
            // only copy one OBB File
            copyAssetFile(mainFileName, mainFileName);
            return null;
        }

        // copy main and patch obb
        final String prefix = "obbs" + File.separator;
        // The patch is still copied if the main copy failed. MainView cancels the task on a failure,
        // so onCancelled runs instead of onPostExecute and onCopyEnd does not follow.
        this.copyAssetFile(prefix + mainFileName, this.mainFileName);
        this.copyAssetFile(prefix + this.patchFileName, this.patchFileName);

        return null;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);

        iCopyState.onCopying(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        
        iCopyState.onCopyEnd();
    }

    private void copyAssetFile(final String sourceFilePath, final String destFileName) {
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        try {
            is = this.mContext.getAssets().open(sourceFilePath);
            File file = new File(this.folderPath, destFileName);
            fileOutputStream = new FileOutputStream(file);
            byte buffer[] = new byte[2048];
            int count = 0;
            // read returns -1 at the end. A 0 would also end the loop.
            while ((count = is.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, count);

                // The total spans both files, so onCopying reports the combined bytes.
                this.mCurrentSize += count;
                this.publishProgress(this.mCurrentSize);
            }

            is.close();
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception e) {
            try {
                if (is != null) {
                    is.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException ignored) {
            }
            final String exStr = e.getClass().getName();
            this.iCopyState.onCopyFail(exStr);
        }
    }
}

package com.evrimex.assist;

/**
 * onCopyFail can run off the main thread. MainView cancels the copy there, so onCopyEnd does not
 * follow it.
 */
interface ICopyState {
    /**
     * 文件复制开始
     */
    void onCopyStart();

    /**
     * Copying file
     *
     * @param currentSize in this size
     */
    void onCopying(final long currentSize);

    /**
     * Copy Finished
     */
    void onCopyEnd();

    /**
     * Copy Failed
     *
     * @param exClassName exception class name
     */
    void onCopyFail(final String exClassName);
}

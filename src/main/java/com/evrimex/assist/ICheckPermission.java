package com.evrimex.assist;

/**
 * ComUtil.beginPermission always passes the same value for both flags.
 */
interface ICheckPermission {
    /**
     * @param bSdCardValid whether storage access is available
     * @param bAllGranted    授权结果
     */
    void checkAllPermission(final boolean bSdCardValid, final boolean bAllGranted);
}

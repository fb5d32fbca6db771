/*
 * Plain holder for app details returned by ComUtil.parseApkInfo. MainView reads only the label and
 * icon.
 */
package com.evrimex.assist;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

final class SerializableData implements Serializable {
    public CharSequence gameLabel;
    public Drawable gameIcon;
    public String pkgName;
    public int verCode;
    public String verName;
    public long gameSize;
}

/*
 * Treats the first child of the activity's content view as the welcome layout, and its direct
 * TextView children as the screen's texts. Those texts can be read at once or, through listeners,
 * recorded as each new one arrives. idleUntil runs tasks queued on the main looper between checks
 * of a condition, so watch must be called before the work whose texts are wanted.
 */
package com.evrimex.assist;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads the welcome screen's texts and waits on the main looper, for the tests and StartApp.
 */
final class Screen {
    // the layout that MainView builds
    static ViewGroup layout(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }

    /**
     * Only direct children count, in child order; nested TextViews and children of other kinds,
     * such as images, are skipped.
     */
    static List<TextView> textViews(Activity activity) {
        ViewGroup layout = layout(activity);
        List<TextView> views = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof TextView) {
                views.add((TextView) view);
            }
        }
        return views;
    }

    // the texts of the screen, top to bottom, joined by " | "
    static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        for (TextView view : textViews(activity)) {
            // The separator depends on the builder's length, not on the index: "游戏" then "hint"
            // gives "游戏 | hint", but an empty first text lets the second follow with no " | ".
            texts.append(texts.length() == 0 ? "" : " | ").append(view.getText());
        }
        return texts.toString();
    }

    // from now on, each text that the screen's TextViews are given, in order
    static List<String> watch(Activity activity) {
        final List<String> shown = new ArrayList<>();
        for (TextView view : textViews(activity)) {
            // Listeners go only on the TextViews present now, so a view added later is not
            // watched; the list is unsynchronized and filled on whichever thread sets the text.
            view.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // afterTextChanged receives the whole new text, so each entry is a full text,
                    // not a change.
                    shown.add(s.toString());
                }
            });
        }
        return shown;
    }

    // idles the main looper until done, for 10 s at most; returns done
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked before each idle, so a condition that is already true idles nothing;
        // 1000 rounds of 10 ms make the 10 s, plus the time spent idling.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last check after the loop lets a condition met by the final idle still count.
        return done.getAsBoolean();
    }
}

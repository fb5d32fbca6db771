// Stand-in for the game that the welcome screen releases the OBB data for and then starts.
package com.fakerandroid.boot;

import android.app.Activity;

public class FakerActivity extends Activity {
}

/*
 * Stand-in for Qt for Android's activity, the host program that loads this app's Java side. Here it
 * is a plain Activity that shows one content view, as Qt's surface does.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class QtActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }
}

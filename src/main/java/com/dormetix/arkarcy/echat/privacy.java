/*
 * Inflates activity_privacy and does nothing more; the privacy test expects the layout's first
 * child to show the privacy_text string resource.
 */
package com.dormetix.arkarcy.echat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the app's privacy text.
 */
public class privacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}

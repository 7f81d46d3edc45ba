// Stand-in for AutoLayout (com.zhy:autolayout), which no registry serves: the activity base class.
// Layouts are not rescaled here; they are shown as written.
package com.zhy.autolayout;

import androidx.appcompat.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}

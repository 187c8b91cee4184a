// Stand-in for RxLifecycle 2 components (AndroidX build) (not served by any registry here): lifecycle-aware base activities/fragments; hands on to the served rxlifecycle-android.
package com.trello.rxlifecycle2.components.support;

public class RxAppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}

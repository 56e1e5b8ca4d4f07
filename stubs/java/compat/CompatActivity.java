// Stand-in: androidx.activity ComponentActivity (library code merged into the app; never run).
package compat;

import android.app.Activity;

public class CompatActivity extends Activity {}

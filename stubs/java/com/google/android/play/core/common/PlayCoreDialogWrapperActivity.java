// Stand-in: Play Core's PlayCoreDialogWrapperActivity, which shows the in-app review dialog. The
// stand-in never gets review info (no Play Store), so nothing starts it; if started, it reports a
// closed dialog and finishes.
package com.google.android.play.core.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class PlayCoreDialogWrapperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        if (receiver != null)
            receiver.send(0, null);
        finish();
    }
}

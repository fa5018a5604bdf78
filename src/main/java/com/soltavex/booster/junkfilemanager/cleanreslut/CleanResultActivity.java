/*
 * Result screen of the junk clean. newIntent packs the freed byte count and a push flag into
 * extras, and onCreate reads the byte count back and shows it formatted by NqFile.formatSize.
 */
package com.soltavex.booster.junkfilemanager.cleanreslut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.soltavex.booster.R;
import com.soltavex.booster.data.NqFile;
import com.soltavex.booster.ui.BaseActivity;

/**
 * Shows how much the junk clean freed.
 */
public class CleanResultActivity extends BaseActivity {

    public static Intent newIntent(Context context, long cleanedBytes, int fromPush) {
        Intent intent = new Intent(context, CleanResultActivity.class);
        intent.putExtra("cleaned_bytes", cleanedBytes);
        intent.putExtra("form_clean_push", fromPush);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_result);
        // Defaults to 0 when the extra is absent, so starting the screen without newIntent shows
        // zero freed.
        long cleanedBytes = getIntent().getLongExtra("cleaned_bytes", 0L);
        ((TextView) findViewById(R.id.clean_result_size)).setText(NqFile.formatSize(cleanedBytes));
    }
}

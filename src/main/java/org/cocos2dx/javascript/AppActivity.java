/*
 * Calls CommonStatusPrefManager.saveFirstVersionCode on every create. It shows the launch data
 * URI, then one "key = value" line per extra, as a single text.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.auto98.bdxxx.R;

import org.cocos2dx.javascript.utils.CommonStatusPrefManager;

/**
 * The app's main screen, entered from the splash with the launcher's arguments. Its engine scenes are not part
 * of this project, so its content is a plain placeholder that shows the arguments it was started with.
 */
public class AppActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        CommonStatusPrefManager.saveFirstVersionCode(this);
        StringBuilder args = new StringBuilder();
        if (getIntent().getData() != null) {
            args.append(getIntent().getData()).append('\n');
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // StringBuilder.append turns a null value into "null"; with no data and no extras the
            // text is empty after trim.
            for (String key : extras.keySet()) {
                args.append(key).append(" = ").append(extras.get(key)).append('\n');
            }
        }
        ((TextView) findViewById(R.id.launch_args)).setText(args.toString().trim());
    }
}

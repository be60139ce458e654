/* Stand-in for the JPush (jcore) Android SDK's JCommonService, the service the app extends for the SDK to run in. */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

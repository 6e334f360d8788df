package helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Reports the app's first launch to its server. The parameter is the app's name, sent as the body
 * of a POST to "first_launch/" and the package name.
 */
public class FirstLaunchTask extends AsyncTask<String, Void, Void> {
    public final Context context;

    public FirstLaunchTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... appName) {
        ApiClient.request(appName[0], "first_launch/" + context.getPackageName(), true, new ApiClient.Callback() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                Log.d("FirstLaunchTask", "reported: " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                Log.e("FirstLaunchTask", "not reported: " + statusCode + " " + error);
            }
        });
        return null;
    }
}

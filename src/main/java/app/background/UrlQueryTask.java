package app.background;

import android.content.Context;
import android.os.AsyncTask;

import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.HttpTextClient;
import com.syvotec.woreply.utils.ResultCallback;

import java.util.Arrays;

public class UrlQueryTask extends AsyncTask {
    private static HttpTextClient client = new HttpTextClient();
    private final ResultCallback callback;
    Exception error;
    private final Context context;

    public UrlQueryTask(Context context, ResultCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Only the first URL is used. An empty array throws inside the try and is stored as error,
     * giving a null result.
     */
    protected String queryUrl(String... strUrl) {
        try {
            AppLog.logDebug("start query url:" + strUrl[0]);
            return client.getText(context, strUrl[0]);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    /**
     * On success the callback gets the trimmed text. A null result reports the stored error, and a
     * null result with no error reaches neither callback.
     */
    protected void deliverResult(String result) {
        if (result != null) {
            if (callback != null) {
                callback.onMessage(context, result.trim());
            }
        } else {
            if (error != null) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryUrl(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onSuccess fires on the UI thread before the request starts, so it marks the start of the
        // query, not its outcome.
        if (callback != null) {
            callback.onSuccess();
        }
    }
}

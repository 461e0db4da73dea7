package app.background;

import android.content.Context;
import android.os.AsyncTask;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.utils.HttpTextClient;

import java.util.Arrays;

public class FeedbackTask extends AsyncTask {
    private static HttpTextClient client = new HttpTextClient();
    Exception error;
    private Context context;

    public FeedbackTask(Context context) {
        this.context = context;
    }

    /**
     * params[0] is the URL and params[1] the posted body. Fewer than two params throws inside the
     * try and yields a null result.
     */
    protected String sendFeedback(String... params) {
        try {
            return client.postText(context, params[0], params[1]);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    protected void onFeedbackSent(String result) {
        if (result != null && result.length() > 0) {
            // Only an exact trimmed "ok" clears the stored feedback. Any other reply, or a
            // failure, leaves it stored.
            if (result.trim().equals("ok")) {
                KeyValueStore.getInstance(context).putValue("feedback", "");
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendFeedback(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        onFeedbackSent((String) result);
    }
}

package tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;

/**
 * Sends a test message through the server's Telegram bot relay and shows whether it went out.
 * Nothing is marked sent or queued.
 */
public class TelegramTestTask extends AsyncTask<String, Void, Boolean> {
    private final Context context;
    private final WzBotTasks task;

    public TelegramTestTask(Context context, WzBotTasks task) {
        this.context = context;
        this.task = task;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            return TelegramSendTask.post(context, task);
        } catch (Exception e) {
            AppLog.logException("telebot test failed", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        Toast.makeText(context, sent ? R.string.telegram_test_sent : R.string.telegram_test_failed,
                Toast.LENGTH_LONG).show();
    }
}

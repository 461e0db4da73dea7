/*
 * Shows one SMS thread and sends new messages to it. onCreate reads the conversation id from the
 * launch intent, where 0 means a new conversation, then binds the views, asks for SMS permissions
 * and opens a ThreadStore. For an existing id, onResume runs ConversationLoadTask, which loads the
 * thread and marks it read in the background and then rebuilds the adapter and title. The send
 * button checks the recipient, resolves a thread id the first time, sends through SmsManager,
 * saves the message with MessageSaver and appends it to the shared messages list. The send path
 * and the load task share that list and the adapter, and the load task replaces both.
 */
package com.syvotec.woreply.ui.defaultsms;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.ContactUtils;
import com.syvotec.woreply.domain.SMS;
import com.syvotec.woreply.utils.TimeUtils;
import com.syvotec.woreplycn.R;

import java.util.ArrayList;
import java.util.List;

import smsstorage.MessageSaver;
import smsstorage.ThreadStore;

public class ConversationActivity extends BaseSubActivity implements View.OnClickListener {

    /**
     * Backs the adapter. onPostExecute swaps in the store's list and builds a new adapter over it,
     * and each send appends to whichever list is current at that moment.
     */
    private List<SMS> messages = new ArrayList<>();

    SmsManager smsManager;
    /**
     * Stays null until ConversationLoadTask finishes or the first send of a new conversation
     * creates it.
     */
    public ConversationAdapter adapter;
    ThreadStore conversationStore;

    // views
    private ProgressBar progressBar;

    //new conversation view
    LinearLayout newConversationLayout;
    EditText phoneInput;
    EditText messageInput;
    Button addContactButton;
    Button sendButton;

    private RecyclerView messageList;

    Intent launchIntent;
    /**
     * Starts from the intent extra and becomes the store's thread id after the first send. Once it
     * is nonzero, resumes reload from the store and sends use the existing-thread branch.
     */
    int conversationId;

    /**
     * cancelAll removes every notification this app has posted, not only the ones for this thread.
     */
    private void cancelNotifications() {
        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Yes deletes the whole thread from the store and then leaves the screen. No only closes the
     * dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm_delete));
        builder.setMessage(getString(R.string.are_you_sure));

        String positiveText = getString(R.string.yes);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        conversationStore.deleteConversation(conversationId);
                        onBackPressed();
                        dialog.dismiss();
                    }
                });

        String negativeText = getString(R.string.no);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onClick(View v) {
        // Branches that break fall through to the shared toast at the end; the default case and an
        // empty message return without one.
        int toastRes = 0;
        switch (v.getId()) {
            case R.id.btn_conversation_send:
                String recipient;
                boolean isNewConversation = false;

                // An id of 0 means no conversation exists yet: the typed number is the recipient.
                if (conversationId == 0) {
                    isNewConversation = true;
                    recipient = phoneInput.getText().toString();
                }
                else {
                    recipient = conversationStore.getPhoneNumber(conversationId);
                }
                // The pattern admits only digits and '+'. For example "+123" passes, while
                // "123-45" or a typed name shows the invalid-number toast.
                if (recipient == null || recipient.equals("") || !recipient.matches("[0-9\\+]+")) {
                    toastRes = R.string.enter_valid_number;
                    break;
                }
                // This runs after the recipient check, so a bad number is reported even when the
                // body is empty, while an empty body alone is ignored silently.
                if (messageInput.getText().toString().isEmpty()) {
                    return;
                }
                // Conversation doesn't exist yet. The store resolves or creates an id for the
                // accepted number, and keeping it in the field makes later sends take the
                // existing-thread branch.
                if (isNewConversation) {
                    conversationId = conversationStore.getThreadId(recipient);
                }

                // divideMessage splits a long body into SMS-sized parts. No sent or delivery
                // intents are passed, so the outcome is not tracked and the "sent" toast shows
                // regardless.
                ArrayList<String> parts = smsManager.divideMessage(messageInput.getText().toString());
                smsManager.sendMultipartTextMessage(recipient, null, parts, null, null);

                // The message is stored with the current time and the conversationId resolved
                // above, so it lands in the same thread the store will load later.
                SMS message = new SMS(recipient, messageInput.getText().toString(),
                        1, TimeUtils.nowDateTimeString(), conversationId, 2);
                MessageSaver.save(this, message);
                messages.add(message);

                // A new conversation has no adapter yet, so one is built over the list that now
                // holds this first message. The number form is hidden and the title changes from
                // "new conversation" to the contact name or number.
                if (isNewConversation) {
                    adapter = new ConversationAdapter(messages);
                    messageList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    newConversationLayout.setVisibility(View.INVISIBLE);

                    setTitle(titleFor(recipient));
                } else {
                    adapter.notifyDataSetChanged();
                }
                messageInput.setText("");

                // messages.size() is one past the last index; the view clamps it, so the list
                // scrolls to the newest message.
                messageList.smoothScrollToPosition(messages.size());

                toastRes = R.string.sms_sent;
                break;

            case R.id.btn_conversation_add_contact:
                toastRes = R.string.coming_soon;
                break;

            default:
                return;
        }
        Toast.makeText(this, getString(toastRes), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_conversation);
        super.onCreate(savedInstanceState);
        launchIntent = getIntent();
        // A missing extra gives 0 and opens the empty new-conversation form; the placeholder title
        // stays until a load or the first send replaces it.
        conversationId = launchIntent.getIntExtra(getString(R.string.intent_conversation_id), 0);
        String title = getString(R.string.new_conversation);
        setTitle(title);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_conversation);
        messageList = findViewById(R.id.rv_conversation);
        newConversationLayout = findViewById(R.id.ll_new_conversation);
        phoneInput = (EditText) findViewById(R.id.et_conversation_phone);
        messageInput = (EditText) findViewById(R.id.et_conversation_message);
        addContactButton = findViewById(R.id.btn_conversation_add_contact);
        sendButton = (Button) findViewById(R.id.btn_conversation_send);
        sendButton.setOnClickListener(this);
        addContactButton.setOnClickListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        messageList.setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        messageList.setItemAnimator(itemAnimator);

        // The request runs on every create. requestSmsPermissions prompts only while either
        // permission is still missing.
        smsManager = SmsManager.getDefault();
        requestSmsPermissions();
        conversationStore = new ThreadStore(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_conversation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home and delete count as handled here; any other item goes to the base class.
        boolean handled = true;

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_delete_conversation:
                confirmDelete();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the request made in requestSmsPermissions. A cancelled or denied result
            // asks again while the system still allows asking.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS))) {
                    // Sends the same request code again, so the answer comes back to this method
                    // until the user grants access or the system stops allowing the prompt.
                    requestSmsPermissions();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so an existing thread is reloaded and marked read each
        // time the screen returns to the front.
        if (conversationId != 0) {
            // Don't run the task if we're opening a new conversation
            newConversationLayout.setVisibility(View.INVISIBLE);
            (new ConversationLoadTask()).execute();
        }

        // Clears notifications whether or not a thread was loaded.
        cancelNotifications();
    }

    /**
     * Request code 1 is the value that onRequestPermissionsResult matches, and the index order
     * SEND_SMS then RECEIVE_SMS is the order it reads.
     */
    public void requestSmsPermissions() {
        if (   ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS) !=
				PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS,
                        Manifest.permission.RECEIVE_SMS}, 1);
        }
    }

    /**
     * Expects at least one loaded message.
     */
    public void updateTitle() {
        // All messages in a thread share one address, so the first message's address names the
        // conversation.
        setTitle(titleFor(messages.get(0).get_address()));
    }

    /**
     * The contact name saved for the address as it stands, or the address itself when no contact
     * matches.
     */
    private String titleFor(String address) {
        String contactName = ContactUtils.findContactName(getApplicationContext(), address);
        return contactName == null ? address : contactName;
    }

    /**
     * Shows the progress bar, loads the thread and marks it read off the UI thread, then installs
     * the result on the UI thread.
     */
    class ConversationLoadTask extends AsyncTask<Void, Void, Void> {
        private List<SMS> loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The store's list is kept here; onPostExecute replaces the field with it and builds
            // a new adapter over it.
            loaded = conversationStore.loadMessages(conversationId);
            // Marking read happens after loading, so the messages just read are included.
            conversationStore.markAsRead(conversationId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The old list is emptied before the field points to the loaded one, so the previous
            // adapter no longer holds the old items.
            messages.clear();
            messages = loaded;
            adapter = new ConversationAdapter(messages);
            messageList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.INVISIBLE);
            // Jumps to the newest message. The index is size-1 because the adapter keeps messages
            // in list order.
            messageList.scrollToPosition(messages.size() - 1);
            updateTitle();
        }
    }
}

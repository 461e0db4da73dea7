package models;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The reply action of another app's notification (a messenger's "Reply", a dialer's quick
 * response). send fills the action's text inputs with the reply and fires its PendingIntent, as
 * the notification shade does when the user types a reply.
 */
public class ReplyTarget {
    private final PendingIntent actionIntent;
    private final RemoteInput[] remoteInputs;

    public ReplyTarget(Notification.Action action) {
        this(action.actionIntent, action.getRemoteInputs());
    }

    public ReplyTarget(PendingIntent actionIntent, RemoteInput[] remoteInputs) {
        this.actionIntent = actionIntent;
        this.remoteInputs = remoteInputs == null ? new RemoteInput[0] : remoteInputs;
    }

    /**
     * Every text input of the action gets the same reply. Throws CanceledException when the other
     * app has withdrawn the action.
     */
    public void send(Context context, String text) throws PendingIntent.CanceledException {
        Intent fillIn = new Intent();
        Bundle results = new Bundle();
        for (RemoteInput input : remoteInputs) {
            results.putCharSequence(input.getResultKey(), text);
        }
        RemoteInput.addResultsToIntent(remoteInputs, fillIn, results);
        actionIntent.send(context, 0, fillIn);
    }
}

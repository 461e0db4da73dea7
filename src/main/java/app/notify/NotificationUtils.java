package app.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;

import models.ReplyTarget;

/**
 * Finds the reply action in another app's notification, the one the notification shade offers
 * for typing an answer.
 */
public final class NotificationUtils {

    private NotificationUtils() {
    }

    /**
     * The first action that takes free-form text, or null when there is none. An action that
     * ownPackage created (a notification of this app) is never answered.
     */
    public static ReplyTarget findReply(Notification notification, String ownPackage) {
        if (notification == null || notification.actions == null) {
            return null;
        }
        for (Notification.Action action : notification.actions) {
            if (action == null || action.actionIntent == null) {
                continue;
            }
            PendingIntent intent = action.actionIntent;
            if (ownPackage != null && ownPackage.equals(intent.getCreatorPackage())) {
                continue;
            }
            RemoteInput[] inputs = action.getRemoteInputs();
            if (inputs == null) {
                continue;
            }
            for (RemoteInput input : inputs) {
                if (input.getAllowFreeFormInput()) {
                    return new ReplyTarget(action);
                }
            }
        }
        return null;
    }
}

package intake;

import android.content.Context;

import com.syvotec.woreply.intake.IntakeDatabase;

/**
 * Intake-only mode: a trusted client hands SMS over through the intake provider (its
 * "delegateMode" setting), so the app leaves the phone's SMS store alone.
 */
public final class IntakeMode {

    private IntakeMode() {
    }

    /**
     * Off until the intake provider's configure call turns delegate mode on.
     */
    public static boolean isIntakeOnly(Context context) {
        return Boolean.parseBoolean(IntakeDatabase.getInstance(context).getConfig("delegate_mode"));
    }
}

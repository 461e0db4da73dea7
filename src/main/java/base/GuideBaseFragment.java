package base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.syvotec.woreply.ui.guide.NewGuideActivity;

import ui.sub.SubFragment;

/**
 * One step of the setup guide. Each step knows its position in NewGuideActivity's sequence (1 to
 * 4); "previous" shows the step before it, "skip" the step after it, and skipping the last step
 * ends the guide.
 */
public abstract class GuideBaseFragment extends SubFragment {
    private static final String ARG_GUIDE_ID = "guide_id";
    private static final String ARG_LAST_STEP = "guide_last_step";

    private int guideId = 1;
    private boolean lastStep;

    public static SubFragment newInstance(Class<? extends GuideBaseFragment> stepClass, int guideId) {
        return newInstanceWithFlag(stepClass, guideId, false);
    }

    /**
     * The flag marks the last step of the guide.
     */
    public static SubFragment newInstanceWithFlag(Class<? extends GuideBaseFragment> stepClass, int guideId, boolean lastStep) {
        GuideBaseFragment fragment;
        try {
            fragment = stepClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create guide step " + stepClass.getName(), e);
        }
        fragment.guideId = guideId;
        fragment.lastStep = lastStep;
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(ARG_GUIDE_ID, guideId);
        args.putBoolean(ARG_LAST_STEP, lastStep);
        fragment.setArguments(args);
        return fragment;
    }

    private void readStepArguments() {
        Bundle args = getArguments();
        if (args != null) {
            guideId = args.getInt(ARG_GUIDE_ID, guideId);
            lastStep = args.getBoolean(ARG_LAST_STEP, lastStep);
        }
    }

    /**
     * Null while the step is not shown in the guide activity.
     */
    private NewGuideActivity getGuideActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NewGuideActivity) {
            return (NewGuideActivity) activity;
        }
        return null;
    }

    /**
     * Shows the step before this one; the first step stays.
     */
    protected void goPrevious() {
        readStepArguments();
        NewGuideActivity activity = getGuideActivity();
        if (activity != null && guideId > 1) {
            activity.showGuidePage(guideId - 1);
        }
    }

    /**
     * Shows the step after this one, or leaves the guide from the last step.
     */
    protected void goSkip() {
        readStepArguments();
        NewGuideActivity activity = getGuideActivity();
        if (activity == null) {
            return;
        }
        if (lastStep) {
            activity.navigateNext();
        } else {
            activity.showGuidePage(guideId + 1);
        }
    }
}

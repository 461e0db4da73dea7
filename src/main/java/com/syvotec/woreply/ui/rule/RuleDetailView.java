/*
 * A compound LinearLayout that inflates a rule-detail layout into itself and exposes its title
 * image and three text views through getters for callers to fill. On a state save it stores the
 * title image resource id and the three texts in its own SavedState parcel, and on restore it
 * writes them back. The dispatch overrides stop the child views from saving and restoring their
 * own state by id, so this view's parcel is the only state source.
 */
package com.syvotec.woreply.ui.rule;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotec.woreply.R;

public class RuleDetailView extends LinearLayout {
    /**
     * Only setIvTitleImageResId updates this value; it stays 0 when the image was never set
     * through that setter.
     */
    private int ivTitleImageResId;
    ImageView ivTitleImage;
    TextView tvRuleDesc;//规则描述区域
    TextView tvRuleFromTo;//规则发送源和接收源
    TextView tvRuleImageText;//规则图片文字区域

    public RuleDetailView(Context context) {
        super(context);
        initViews(context);
    }

    public RuleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RuleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Each constructor calls this, so every instance inflates the layout exactly once.
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become direct children of this
        // LinearLayout and can be found with findViewById below.
        inflater.inflate(R.layout.view_rule_detail, this, true);
        tvRuleDesc=findViewById(R.id.tv_rule_desc);
        tvRuleFromTo=findViewById(R.id.tv_rule_from_to);
        tvRuleImageText=findViewById(R.id.tv_rule_image_text);
        ivTitleImage=findViewById(R.id.ivTitleImage);
        // Runs after the child lookups; the method body is currently empty.
        initExtras();
    }

    private void initExtras() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public ImageView getIvTitleImage() {
        return ivTitleImage;
    }

    public TextView getTvRuleDesc() {
        return tvRuleDesc;
    }

    public TextView getTvRuleFromTo() {
        return tvRuleFromTo;
    }

    public TextView getTvRuleImageText() {
        return tvRuleImageText;
    }

    public void setIvTitleImageResId(int ivTitleImageResId) {
        this.ivTitleImageResId = ivTitleImageResId;
        // The id is recorded so onSaveInstanceState can carry it; setting the image directly on
        // the ImageView would skip this.
        this.ivTitleImage.setImageResource(ivTitleImageResId);
    }

    /**
     * Thaws only this view, so the children do not restore their own state by id; this keeps
     * several instances with the same child ids from restoring over each other.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray container) {
        super.dispatchThawSelfOnly(container);
    }

    /**
     * Freezes only this view; the children's state is captured solely through the texts and id in
     * SavedState.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray container) {
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState=super.onSaveInstanceState();
        return new SavedState(
                superState,
                ivTitleImageResId,
                tvRuleDesc.getText().toString(),
                tvRuleImageText.getText().toString(),
                tvRuleFromTo.getText().toString()
        );
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above; any other Parcelable would throw
        // ClassCastException.
        SavedState savedState=(SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        ivTitleImage.setImageResource(savedState.getIvTitleImageResId());
        tvRuleDesc.setText(savedState.getRuleDesc());
        tvRuleImageText.setText(savedState.getRuleImageText());
        tvRuleFromTo.setText(savedState.getRuleFromTo());
    }

    /**
     * Parcelable carrier for the superclass state plus the image id and three texts, written and
     * read in one fixed order.
     */
    protected static class SavedState extends BaseSavedState {
        private final int ivTitleImageResId;
        private final String ruleDesc;
        private final String ruleImageText;
        private final String ruleFromTo;

        public int getIvTitleImageResId() {
            return ivTitleImageResId;
        }

        public String getRuleDesc() {
            return ruleDesc;
        }

        public String getRuleFromTo() {
            return ruleFromTo;
        }

        public String getRuleImageText() {
            return ruleImageText;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest,flags);
            dest.writeInt(this.ivTitleImageResId);
            dest.writeString(this.ruleDesc);
            dest.writeString(this.ruleImageText);
            dest.writeString(this.ruleFromTo);
        }

        private SavedState(Parcelable superState, int ivTitleImageResId, String ruleDesc, String ruleImageText, String ruleFromTo) {
            super(superState);
            this.ivTitleImageResId=ivTitleImageResId;
            this.ruleDesc=ruleDesc;
            this.ruleImageText=ruleImageText;
            this.ruleFromTo=ruleFromTo;
        }

        /**
         * Reads the values in the same order writeToParcel wrote them after the superclass state.
         */
        private SavedState(Parcel in) {
            super(in);
            this.ivTitleImageResId=in.readInt();
            this.ruleDesc=in.readString();
            this.ruleImageText=in.readString();
            this.ruleFromTo=in.readString();
        }

        /**
         * Android builds SavedState from a parcel through this static CREATOR field when
         * restoring.
         */
        public static final Creator<SavedState> CREATOR=new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

/*
 * A compound LinearLayout that inflates the reply rule detail layout into itself and gives callers
 * access to its child views. It saves and restores its displayed texts and title image resource id
 * as a single ReplyRuleDetailState. Children are kept from saving or restoring their own state.
 * The image resource id is kept in a field because it cannot be read back from the ImageView, and
 * only setIvTitleImageResId updates that field.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvotec.woreply.R;

public class ReplyRuleDetailView extends LinearLayout {
    private TextView btnDel;
    private TextView btnManage;
    ImageView ivTitleImage;
    RelativeLayout llRuleMetaFromTo;
    TextView tvRuleReplyContent;
    TextView tvRuleOtherInfo;
    TextView tvRuleDesc;
    /**
     * Defaults to 0. If the image is changed through getIvTitleImage instead of the setter, 0 is
     * saved, and restoring then calls setImageResource(0), which leaves the image empty.
     */
    private int ivTitleImageResId;
    TextView tvRuleImageText;

    public ReplyRuleDetailView(Context context) {
        super(context);
        initViews(context);
    }

    public ReplyRuleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReplyRuleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void afterInflate() {

    }

    /**
     * attachToRoot is true, so the layout's views become children of this view. The findViewById
     * lookups only work after the inflate.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_replyrule_detail_layout, this, true);
        tvRuleDesc = (TextView) findViewById(R.id.tvRuleDesc);
        tvRuleImageText = (TextView) findViewById(R.id.tvRuleImageText);
        tvRuleReplyContent = (TextView) findViewById(R.id.tvRuleReplyContent);
        tvRuleOtherInfo = (TextView) findViewById(R.id.tvRuleOtherInfo);
        llRuleMetaFromTo = (RelativeLayout) findViewById(R.id.llRuleMetaFromTo);
        ivTitleImage = (ImageView) findViewById(R.id.ivTitleImage);

        btnManage = (TextView) findViewById(R.id.btnManage);
        btnDel = (TextView) findViewById(R.id.btnDel);
        afterInflate();
    }

    public TextView getBtnDel() {
        return btnDel;
    }

    public TextView getBtnManage() {
        return btnManage;
    }

    public ImageView getIvTitleImage() {
        return ivTitleImage;
    }

    public RelativeLayout getLlRuleMetaFromTo() {
        return llRuleMetaFromTo;
    }

    public TextView getTvRuleDesc() {
        return tvRuleDesc;
    }

    public TextView getTvRuleImageText() {
        return tvRuleImageText;
    }

    public TextView getTvRuleOtherInfo() {
        return tvRuleOtherInfo;
    }

    public TextView getTvRuleReplyContent() {
        return tvRuleReplyContent;
    }

    /**
     * Only this view's own state is restored, not each child's. When several of these views sit in
     * one hierarchy, their children share ids, and per-child entries in the container would
     * overwrite each other.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    /**
     * This matches the restore path: one entry is saved for this view, holding all the child
     * values.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The cast assumes the state came from onSaveInstanceState below. The super state is restored
     * first, then each saved value is written back to its child.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        ReplyRuleDetailState savedState = (ReplyRuleDetailState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        ivTitleImage.setImageResource(savedState.getImageResId());
        tvRuleDesc.setText(savedState.getRuleDesc());
        tvRuleImageText.setText(savedState.getImageText());
        tvRuleReplyContent.setText(savedState.getReplyContent());
        tvRuleOtherInfo.setText(savedState.getOtherInfo());
    }

    /**
     * toString stores plain text, so any spans or styling set on these TextViews are not kept
     * across a save and restore.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new ReplyRuleDetailState(superState,
                ivTitleImageResId,
                tvRuleDesc.getText().toString(),
                tvRuleImageText.getText().toString(),
                tvRuleReplyContent.getText().toString(),
                tvRuleOtherInfo.getText().toString());
    }

    /**
     * The setters below only replace the field reference. They do not add the given view to this
     * layout, and later saves read from the new reference.
     */
    public void setBtnDel(TextView btnDel) {
        this.btnDel = btnDel;
    }

    public void setBtnManage(TextView btnManage) {
        this.btnManage = btnManage;
    }

    /**
     * The id is stored so that onSaveInstanceState can record it, and it is applied to the image
     * straight away.
     */
    public void setIvTitleImageResId(int ivTitleImageResId) {
        this.ivTitleImageResId = ivTitleImageResId;
        ivTitleImage.setImageResource(ivTitleImageResId);
    }

    public void setLlRuleMetaFromTo(RelativeLayout llRuleMetaFromTo) {
        this.llRuleMetaFromTo = llRuleMetaFromTo;
    }

    public void setTvRuleOtherInfo(TextView tvRuleOtherInfo) {
        this.tvRuleOtherInfo = tvRuleOtherInfo;
    }

    public void setTvRuleReplyContent(TextView tvRuleReplyContent) {
        this.tvRuleReplyContent = tvRuleReplyContent;
    }

    /**
     * Carries the super state plus one int and four strings through a Parcel.
     */
    protected static class ReplyRuleDetailState extends BaseSavedState {
        private final int imageResId;
        private final String ruleDesc;
        private final String imageText;
        private final String replyContent;
        private final String otherInfo;

        private ReplyRuleDetailState(Parcelable superState, int imageResId, String ruleDesc,
                                     String imageText, String replyContent, String otherInfo) {
            super(superState);
            this.imageResId = imageResId;
            this.ruleDesc = ruleDesc;
            this.imageText = imageText;
            this.replyContent = replyContent;
            this.otherInfo = otherInfo;
        }

        /**
         * The read order must match writeToParcel exactly: the superclass part, then the int, then
         * ruleDesc, imageText, replyContent and otherInfo.
         */
        private ReplyRuleDetailState(Parcel in) {
            super(in);
            imageResId = in.readInt();
            ruleDesc = in.readString();
            imageText = in.readString();
            replyContent = in.readString();
            otherInfo = in.readString();
        }

        /**
         * Used by the framework to rebuild this state from a Parcel, through the Parcel
         * constructor above.
         */
        public static final Parcelable.Creator<ReplyRuleDetailState> CREATOR
                = new Parcelable.Creator<ReplyRuleDetailState>() {
            @Override
            public ReplyRuleDetailState createFromParcel(Parcel in) {
                return new ReplyRuleDetailState(in);
            }

            @Override
            public ReplyRuleDetailState[] newArray(int size) {
                return new ReplyRuleDetailState[size];
            }
        };

        public int getImageResId() {
            return imageResId;
        }

        public String getRuleDesc() {
            return ruleDesc;
        }

        public String getImageText() {
            return imageText;
        }

        public String getOtherInfo() {
            return otherInfo;
        }

        public String getReplyContent() {
            return replyContent;
        }

        /**
         * Changing the order or the types here requires the same change in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(imageResId);
            out.writeString(ruleDesc);
            out.writeString(imageText);
            out.writeString(replyContent);
            out.writeString(otherInfo);
        }
    }
}

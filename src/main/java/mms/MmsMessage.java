/*
 * Holds one MMS entry read from the conversations provider. The constructor fills the listing
 * fields, while textContent and fromAddress stay null until MmsReader.getLatestMessage looks them
 * up.
 */
package mms;

import android.graphics.drawable.Drawable;

public class MmsMessage {
    public String messageId;
    /**
     * 发件人名称（联系）
     */
    public String contactName;
    /**
     * 是否已读
     */
    public String read;
    /**
     * 会话池ID
     */
    public String threadId;
    /**
     * 缩略信息文本
     */
    public String snippet;
    /**
     * 时间
     */
    public String date;
    /**
     * Milliseconds: MmsReader multiplies the provider's date column by 1000 before storing it
     * here.
     */
    public long recvTime;
    /**
     * 照片类型的彩信
     */
    public Drawable photo;

    /**
     * Text parts joined by commas, filled in by MmsReader.getTextContent; it stays null for
     * messages built only by the conversation query.
     */
    public String textContent;
    /**
     * 内容:发件人号码
     */
    public String fromAddress;


    public MmsMessage(String messageId, String contactName, String read, String threadId,
                      String snippet, long recvTime, String date, Drawable photo) {
        this.messageId = messageId;
        this.contactName = contactName;
        this.read = read;
        this.threadId = threadId;
        this.snippet = snippet;
        this.date = date;
        this.photo = photo;
        this.recvTime = recvTime;
    }

    /**
     * Lists every field, including the two lookup fields, so a log line shows whether they have
     * been filled yet.
     */
    @Override
    public String toString() {
        return "MMSMessage{" +
                "id='" + messageId + '\'' +
                ", name='" + contactName + '\'' +
                ", read='" + read + '\'' +
                ", threadId='" + threadId + '\'' +
                ", snippet='" + snippet + '\'' +
                ", date='" + date + '\'' +
                ", recvTime=" + recvTime +
                ", photo=" + photo +
                ", textContent='" + textContent + '\'' +
                ", fromAddress='" + fromAddress + '\'' +
                '}';
    }
}

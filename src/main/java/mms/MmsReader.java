/*
 * Reads MMS messages from the Android telephony content providers. queryConversations walks the
 * combined conversation list newest first, keeps only rows whose ct_t marks a multipart MMS, and
 * turns them into MmsMessage objects. getLatestMessage takes the first such message, then fills
 * its sender with getAddress and its text with getTextContent, which reads file-backed text parts
 * through readTextPart. Every cursor and stream is closed in a finally block, and the query
 * methods return null rather than an empty list when nothing is found.
 */
package mms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final public class MmsReader {

    private static Uri conversationsUri = Uri.parse("content://mms-sms/conversations");

    private static String readTextPart(Context context, String id) {
        Uri mPartUri = Uri.parse("content://mms/part/" + id);
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        try {
            is = context.getContentResolver().openInputStream(mPartUri);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                String temp = reader.readLine();
                while (temp != null) {
                    sb.append(temp);
                    temp = reader.readLine();
                }
            }
        } catch (IOException e) {
            return sb.toString();
        } finally {
            if (is != null) {
                try {
                    // A failure on close is ignored so that it cannot replace the text already
                    // read.
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Queries the address rows of this message and returns the first non-null address column, or
     * null if no row has one. The finally block still closes the cursor when the loop returns
     * early.
     */
    public static String getAddress(Context context, MmsMessage mms) {
        String address = null;
        String id = mms.messageId;
        //查询发件人所有信息
        String selectionAdd = new String("msg_id=" + id);
        String uriStr = MessageFormat.format("content://mms/{0}/addr", id);
        Uri uriAddress = Uri.parse(uriStr);
        Cursor cAdd = null;
        try {
            cAdd = context.getContentResolver().query(uriAddress, null,
                    selectionAdd, null, null);
            if (cAdd.moveToFirst()) {
                do { // 查询发件人信息
                    String number = cAdd.getString(cAdd.getColumnIndex("address"));
                    if (number != null) {
                        return number;
                    }
                } while (cAdd.moveToNext());
            }
        } finally {
            if (cAdd != null) {
                cAdd.close();
            }
        }
        return address;
    }

    /**
     * Requests only the first matching row, so the list holds at most one message: the newest
     * multipart MMS by date. The two extra lookups run only for that message. Null comes back when
     * the query fails or finds nothing.
     */
    public static MmsMessage getLatestMessage(Context context) {
        List<MmsMessage> list = queryAllConversations(context, true);
        MmsMessage result = null;
        if (list != null) {
            if (list.size() > 0) {
                result = list.get(0);
                if (result != null) {
                    result.fromAddress = getAddress(context, result);
                    result.textContent = getTextContent(context, result);
                }
                return result;
            }
        }

        return null;
    }

    /**
     * Returns null for an empty cursor or for any exception, which is caught and logged. Otherwise
     * it returns a list, which is empty if no row is a multipart MMS.
     */
    public static List<MmsMessage> queryConversations(Context context, String[] arrProjection, boolean requestFirstItem) {
        ContentResolver cr = context.getContentResolver();
        Cursor thread = null;
        try {
            // Sorting by date DESC puts the newest conversation first, and requestFirstItem relies
            // on that order.
            thread = cr.query(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, arrProjection, null, null, "date DESC");

            DateFormat dFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            if (!thread.moveToFirst()) {
                Log.e("Error", "Cursor is null or empty");
                return null;
            }
            // Column indexes are resolved once and reused for every row.
            int count = thread.getCount();
            int id = thread.getColumnIndex("_id");
            int thradId = thread.getColumnIndex("thread_id");
            int sms_body = thread.getColumnIndex("body");
            int address = thread.getColumnIndex("address");
            int tDate = thread.getColumnIndex("date");
            int isRead = thread.getColumnIndex("read");
            int contentTypeColumn = thread.getColumnIndex("ct_t");

            List result = new ArrayList();
            for (int i = 0; i < count; i++) {
                thread.moveToPosition(i);
                String contentType = thread.getString(contentTypeColumn);
                // Only multipart/related rows are kept, and rows with any other or missing ct_t
                // are logged and skipped.
                if (contentType != null && "application/vnd.wap.multipart.related".equals(contentType)) {

                    String number = thread.getString(address);
                    String messageId = thread.getString(id);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(thread.getLong(tDate) * 1000L);
                    // recvTime is the date column times 1000, so 1700000000 becomes 1700000000000.
                    // The formatted date uses the same scaled value.
                    result.add(new MmsMessage(
                            messageId,
                            ContactUtils.getContactName(context, number),
                            thread.getString(isRead),
                            thread.getString(thradId),
                            thread.getString(sms_body),
                            thread.getLong(tDate) * 1000L,
                            dFormat.format(calendar.getTime()),
                            null
                    ));

                    Log.d("Base", "added new MMS " + result.get(result.size() - 1));

                    // With requestFirstItem the loop stops at the first kept row, not at the first
                    // row overall.
                    if (requestFirstItem) {
                        break;
                    }
                } else {
                    Log.w("Base", "bad contentType " + contentType);
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Base", e.getMessage());
        } finally {
            if (thread != null) {
                thread.close();
            }
        }
        return null;
    }

    public static List<MmsMessage> queryAllConversations(Context context, boolean requestFirstItem) {
        // The single "*" projection asks the provider for all columns, which the column lookups in
        // queryConversations need.
        return queryConversations(context, new String[]{"*"}, requestFirstItem);
    }

    /**
     * 获取指定彩信的文本内容
     *
     * @param context 上下文对象
     * @return 彩信的文本内容
     */
    public static String getTextContent(Context context, MmsMessage mms) {
        // Reads every part of the message whose ct is text/plain, in cursor order, and joins them
        // with commas, so parts "Hi" and "there" give "Hi,there". A message with no text parts
        // gives an empty string.
        String body = null;
        Cursor cPart = null;
        String selectionPart = "mid=" + mms.messageId;
        Uri uriPart = Uri.parse("content://mms/part");
        StringBuffer stringBuffer = new StringBuffer();

        try {
            cPart = context.getContentResolver().query(uriPart, null,
                    selectionPart, null, null);
            if (cPart.moveToFirst()) {
                do {
                    String partId = cPart.getString(cPart.getColumnIndex("_id"));
                    String type = cPart.getString(cPart.getColumnIndex("ct"));
                    // A non-null _data column means the text lives in a stored file and is read
                    // through readTextPart. Otherwise the text is taken from the part's text
                    // column.
                    if ("text/plain".equals(type)) {
                        String data = cPart.getString(cPart.getColumnIndex("_data"));
                        if (data != null) {
                            body = readTextPart(context, partId);
                        } else {
                            body = cPart.getString(cPart.getColumnIndex("text"));
                        }

                        stringBuffer.append(body + ",");
                    }
                } while (cPart.moveToNext());
            }
        } finally {
            if (cPart != null) {
                cPart.close();
            }
        }

        String result = stringBuffer.toString();

        // Drops the trailing comma added after the last part, and an empty result is left
        // untouched.
        if (StringUtils.isNotEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }
}

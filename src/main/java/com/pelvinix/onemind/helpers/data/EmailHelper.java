/*
 * Defines the parameter names and numeric email-type codes expected by the "sendEmailsToUsers"
 * Parse Cloud function. It uses them to send a refund notice to each attender of a deleted
 * session. Each notice is a separate background cloud call, whose outcome is only printed.
 */
package com.pelvinix.onemind.helpers.data;

import android.content.Context;
import android.util.Log;

import com.pelvinix.onemind.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.List;

public class EmailHelper {


    /* SENDING EMAIL */
    public static final String TAG = EmailHelper.class.getCanonicalName();

    public static final String toEmail = "toEmail";
    public static final String toName = "toName";
    public static final String toId = "toId";
    public static final String fromEmail = "fromEmail";
    public static final String fromName = "fromName";
    public static final String mailTag = "tag";
    public static final String emailType = "emailType";
    public static final String emailSubject = "emailSubject";
    public static final String studentEmail = "studentEmail";
    /**
     * The leading space is part of the token.
     */
    public static final String currencyToReplace = " price_currency";


    /**
     * The number sent as emailType is getValue(), not ordinal(). The codes jump from 17 to 21 and
     * then 24, so from ATTENDER_TRIES_TO_JOIN on the two differ: ordinal 18 maps to code 21.
     */
    public enum EMAIL_TYPE {

        INVITE_FRIENDS(0),
        REGISTER_SELLER(1),
        PAID(2),
        PAYMENT_RECEIVED(3),
        REQUEST_REFUND(4),
        REFUNDED(5),

        INVITE_SESSION(6),
        SESSION_NEW_ATTENDER(7),
        USER_WON_CAMPAIGN(8),
        ADVANCED_PAID(9),

        TEACHER_PAYMENT_RECEIVED(10),

        PURCHASED_PUNCHING_TICKET(11),
        PURCHASED_FROM_YOU_PUNCHING_TICKET(12),
        PURCHASED_MEMBERSHIP(13),
        PURCHASED_FROM_YOU_MEMBERSHIP(14),

        USER_MESSAGE_REMINDER(15),

        TEACHER_ADDED_USER(16),
        STUDIO_ADDED_TEACHER(17),

        ATTENDER_TRIES_TO_JOIN(21),
        ATTENDER_LEFT(24),
        ;


        private final int mValue;

        EMAIL_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Makes one independent cloud call per attender, so one failed send does not stop the others.
     * An empty list sends nothing.
     */
    public static void sendSessionDeletedAttendersRefundedEmail(final Context context, final ParseObject session, List<ParseUser> attendersToRefund) {

        Log.d(TAG , "sendSessionDeletedAttendersRefundedEmail");

        for (int i=0; i<attendersToRefund.size(); i++) {

            // A null username marks a user pointer whose data isn't loaded. fetch() blocks the
            // calling thread until it returns. If it fails, the email is still requested with null
            // toEmail and toName.
            if (attendersToRefund.get(i).getUsername() == null) {
                try {
                    attendersToRefund.get(i).fetch();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            HashMap<String, Object> paramsOut = new HashMap<>();
            // Each request carries REFUNDED's code 5, the deleted flag, and the session's
            // objectId.
            paramsOut.put(emailType, EMAIL_TYPE.REFUNDED.getValue());
            paramsOut.put(toEmail, attendersToRefund.get(i).getUsername());
            paramsOut.put(toName, attendersToRefund.get(i).get("name"));
            paramsOut.put(fromName, context.getString(R.string.app_name));
            paramsOut.put(emailSubject, context.getString(R.string.email_refunded_title));
            paramsOut.put("deleted", true);
            paramsOut.put("sessionId", session.getObjectId());

            ParseCloud.callFunctionInBackground("sendEmailsToUsers", paramsOut, new FunctionCallback<String>() {
                @Override
                public void done(String response, ParseException e) {
                    if (e == null) {
                        // A successful response is only printed.
                        System.out.println("Email Sent!\n" + response);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}

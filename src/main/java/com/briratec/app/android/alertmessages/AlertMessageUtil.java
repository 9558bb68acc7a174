package com.briratec.app.android.alertmessages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.briratec.app.android.dialogs.BriratecAlertMessageDialog;
import com.briratec.app.model.database.table.AlertMessageTable;
import com.briratec.app.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses alert messages from the server, stores them, shows them as dialogs and deletes them. All
 * state is static and shared by every caller.
 */
public class AlertMessageUtil {

    private static final String TAG = "AlertMessageUtil";

    /**
     * 0 means idle, 1 means a save or delete is running, and 2 means a retry is already scheduled.
     * A value of 2 makes new calls return without doing anything, so only one delayed retry is
     * pending at a time.
     */
    private static int alertsBusy = 0;

    // keeps track of alert messages that are currently being displayed
    private static final ArrayList<String> activeMessageIds = new ArrayList<>();

    /* Keys for messages received from server */
    private static final String MESSAGES = "messages";
    private static final String MESSAGE_ID = "message_id";
    private static final String TYPE = "type";
    private static final String TITLE = "title";
    private static final String EXPIRATION = "expiration";
    private static final String TEXT = "text";
    private static final String URL = "url";
    private static final String URL_TEXT = "url_text";
    private static final String GRAPHIC_URL = "graphic_url";

    /**
     * Creates an AlertMessage object using the data in a JSONObject representing the message.
     *
     * @param messageJSON A JSONObject representing an AlertMessage.
     * @param type        An integer representing one of the AlertMessage type codes.
     * @return A corresponding AlertMessage object.
     * @throws JSONException
     * @throws ParseException
     */
    private static AlertMessage getAlertMessageFromJSONObject(
            JSONObject messageJSON,
            int type) throws JSONException, ParseException {
        AlertMessage alertMessage = new AlertMessage();
        alertMessage.setType(type);
        // MESSAGE_ID, TITLE, EXPIRATION and TEXT are required; getString throws if any is missing
        // and the whole message is skipped. The URL fields are optional.
        alertMessage.setMessageId(messageJSON.getString(MESSAGE_ID));
        alertMessage.setTitle(messageJSON.getString(TITLE));
        alertMessage.setExpiration(DateUtil.getLocalDateTimeFromString(
                messageJSON.getString(EXPIRATION)).getTime());
        alertMessage.setText(messageJSON.getString(TEXT));
        if (messageJSON.has(URL)) {
            alertMessage.setUrl(messageJSON.getString(URL));
        }
        if (messageJSON.has(URL_TEXT)) {
            alertMessage.setUrlText(messageJSON.getString(URL_TEXT));
        }
        if (messageJSON.has(GRAPHIC_URL)) {
            alertMessage.setGraphicUrl(messageJSON.getString(GRAPHIC_URL));
        }

        return alertMessage;
    }

    /**
     * Checks the JSON array returned with the alert messages. If the JSON array is empty,
     * it will be of length 0 and we know we have no messages to display.
     *
     * @param jsonString A JSON formatted string with the alert messages.
     * @return True if there were no messages in the JSON formatted string
     * and false otherwise, also when the string could not be parsed.
     */
    public static boolean isEmpty(String jsonString) {
        // Unparseable input returns false, so callers treat it as non-empty.
        boolean empty = false;
        try {
            JSONObject response = new JSONObject(jsonString);
            JSONArray messagesJSON = response.getJSONArray(MESSAGES);
            if (messagesJSON.length() == 0) {
                empty = true;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception in getAlertMessagesFromJSONArray()");
            Crashlytics.getInstance().core.logException(e);
        }
        return empty;
    }

    /**
     * Checks to see if an alert is past its expiration date.
     *
     * @param alertMessage An AlertMessage object to be checked.
     * @return True if the message is past its expiration date and false otherwise.
     */
    public static boolean isExpired(AlertMessage alertMessage) {
        Date expirationDate = new Date(alertMessage.getExpiration());
        Date now = new Date();
        return (expirationDate.before(now));
    }

    /**
     * Saves a string containing JSON data on the alert messages into a JSON array of JSON
     * objects. Pulls data from them and creates AlertMessage objects, which then get saved
     * into the database using AlertMessageTable.
     *
     * @param messagesJSONString A String containing a JSON array of alerts.
     * @param type               An integer representing the type of alert.
     */
    public static void savePulledMessages(
            final Context context,
            String messagesJSONString,
            final int type) {
        // Set before parsing so that display and delete calls arriving meanwhile are postponed;
        // every path below resets it to 0.
        alertsBusy = 1;
        JSONArray messages = null;
        try {
            JSONObject response = new JSONObject(messagesJSONString);
            messages = response.getJSONArray(MESSAGES);
        } catch (JSONException e) {
            Log.e(TAG, "Exception in getAlertMessagesFromJSONArray()");
            Crashlytics.getInstance().core.logException(e);
        }
        if (messages != null && messages.length() > 0) {
            // Slots whose message fails to parse stay null.
            final AlertMessage[] alertMessages = new AlertMessage[messages.length()];
            for (int i = 0; i < messages.length(); i++) {
                try {
                    JSONObject messageJSON = messages.getJSONObject(i);
                    alertMessages[i] = getAlertMessageFromJSONObject(messageJSON, type);
                } catch (JSONException | ParseException e) {
                    Log.e(TAG, "Exception in getAlertMessagesFromJSONArray()");
                    Crashlytics.getInstance().core.logException(e);
                }
            }
            AsyncTask<Void, Void, Void> getAndAddMessagesToDatabase = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for (AlertMessage alertMessage : alertMessages) {
                        // messages that failed to parse are left out
                        if (alertMessage != null && !isExpired(alertMessage)) {
                            AlertMessageTable.addNewAlertMessage(context, alertMessage);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    alertsBusy = 0;
                }

            };
            // The flag is cleared only in onPostExecute, after all inserts have finished.
            getAndAddMessagesToDatabase.execute();
        } else {
            alertsBusy = 0;
        }
    }

    /**
     * Retrieves all of the unexpired AlertMessages stored in the local database on a background
     * thread and displays each one that is not already shown in a dialog. While messages are
     * being saved, the call is retried after a delay.
     */
    public static void getUnexpiredAlertMessagesAndDisplayDialogs(final Context context) {
        // Flag 1 means a save is running: schedule one retry after 5 s and mark 2 so that further
        // calls are dropped until then.
        if (alertsBusy == 1) {
            alertsBusy = 2;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Go back to 1 before retrying so the recursive call reschedules if the save
                    // is still running; if the save finished (flag is 0), the retry runs
                    // immediately.
                    if (alertsBusy == 2) {
                        alertsBusy = 1;
                    }
                    getUnexpiredAlertMessagesAndDisplayDialogs(context);
                }
            }, 5000);
        } else if (alertsBusy != 2) {
            // Reached only when the flag is 0. This path never sets the flag to 1, so it does not
            // block deletes.
            AsyncTask<Void, Void, List<AlertMessage>> getLocalAlertMessages =
                new AsyncTask<Void, Void, List<AlertMessage>>() {

                @Override
                protected List<AlertMessage> doInBackground(Void... params) {
                    return AlertMessageTable.getUnexpiredMessagesAndRemoveExpired(context);
                }

                @Override
                protected void onPostExecute(List<AlertMessage> alertMessages) {
                    for (int i = 0; i < alertMessages.size(); i++) {
                        AlertMessage alertMessage = alertMessages.get(i);
                        // Ids already on screen are skipped so the same alert is not opened twice.
                        if (!activeMessageIds.contains(alertMessage.getMessageId())) {
                            activeMessageIds.add(alertMessage.getMessageId());
                            BriratecAlertMessageDialog dialog =
                                    new BriratecAlertMessageDialog(
                                            context, alertMessages.get(i));
                            dialog.show();
                        }
                    }
                    // A running delete sets the flag to 1; this write resets it to 0 even if that
                    // delete is still in progress.
                    alertsBusy = 0;
                }
            };
            getLocalAlertMessages.execute();
        }
    }

    /**
     * Deletes the alert message with a particular message id from the local database on a
     * background thread. While messages are being saved, the call is retried after a delay.
     *
     * @param messageId The id of the message to be deleted. Used to look up the
     *                  AlertMessage in the database.
     */
    public static void deleteMessage(final Context context, final String messageId) {
        if (alertsBusy == 1) {
            alertsBusy = 2;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (alertsBusy == 2) {
                        alertsBusy = 1;
                    }
                    deleteMessage(context, messageId);
                }
            }, 5000);
        } else if (alertsBusy != 2) {
            // Marks busy so that display calls wait until the row is gone.
            alertsBusy = 1;
            AsyncTask<Void, Void, Void> deleteMessage = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    AlertMessageTable.removeAlertMessages(context, new String[]{messageId});
                    // Remove alert message from alerts list, so that it can be shown again
                    activeMessageIds.remove(messageId);
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    alertsBusy = 0;
                }

            };

            deleteMessage.execute();
        }
    }

}

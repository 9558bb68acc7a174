package com.briratec.app.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.briratec.app.android.alarm.Alarm;
import com.briratec.app.android.alertmessages.AlertMessage;
import com.briratec.app.android.notifications.GeneralNotificationSettings;
import com.briratec.app.model.database.table.AlarmTable;
import com.briratec.app.model.database.table.AlertMessageTable;
import com.briratec.app.model.database.table.GeneralNotificationSettingsTable;
import com.briratec.app.model.database.table.ReceiptTable;
import com.briratec.app.model.database.table.row.ReceiptRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTablesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() throws Exception {
        DatabaseHelper.getInstance(context).close();
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void alarmsAreAddedUpdatedAndKeptUntilTheirDeletionIsSynced() {
        Alarm alarm = new Alarm();
        alarm.setHour(7);
        alarm.setMinute(30);
        AlarmTable.addNewAlarm(context, alarm);
        assertTrue(alarm.getId() > 0);
        assertTrue(AlarmTable.needsSyncToServer(context));

        alarm.setHour(8);
        AlarmTable.updateAlarm(context, alarm);
        List<Alarm> alarms = AlarmTable.getAllAlarms(context);
        assertEquals(1, alarms.size());
        assertEquals(8, alarms.get(0).getHour());
        assertEquals(alarm.getId(), alarms.get(0).getId());

        // a deleted alarm stays listed until the device has it, and is removed once both sides do
        alarm.setDeleted(true);
        AlarmTable.updateAlarm(context, alarm);
        assertEquals(1, AlarmTable.getAlarmsToShow(context).size());
        alarm.setSyncedToDevice(true);
        AlarmTable.setAlarmSyncedToDevice(context, alarm);
        assertTrue(AlarmTable.getAlarmsToShow(context).isEmpty());
        AlarmTable.clean(context);
        assertEquals(1, AlarmTable.getAllAlarms(context).size());
        alarm.setSyncedToServer(true);
        AlarmTable.setAlarmSyncedToServer(context, alarm);
        AlarmTable.clean(context);
        assertTrue(AlarmTable.getAllAlarms(context).isEmpty());
    }

    @Test
    public void anExistingReceiptIsKeptAndOnlyUnsyncedOnesNeedSync() {
        ReceiptTable.insertOrUpdateReceipt(context, "weather", "data", "sig", 7, true);
        ReceiptRow kept = ReceiptTable.insertIfNecessary(context, "weather", "other", "other", 7);
        assertEquals("data", kept.getPurchaseData());
        ReceiptTable.insertIfNecessary(context, "music", "data2", "sig2", 7);

        ReceiptRow[] pending = ReceiptTable.getReceiptsNeedingSync(context, 7);
        assertEquals(1, pending.length);
        assertEquals("music", pending[0].getProductId());
        assertEquals(0, ReceiptTable.getReceiptsNeedingSync(context, 8).length);

        ReceiptTable.removeReceiptIfFound(context, "music", 7);
        assertEquals(0, ReceiptTable.getReceiptsNeedingSync(context, 7).length);
    }

    @Test
    public void notificationSettingsKeepTheUsersChoiceWhenAnAppIsSeenAgain() {
        GeneralNotificationSettings mail = new GeneralNotificationSettings();
        mail.setPackageId("com.example.mail");
        mail.setAppName("Mail");
        mail.setToggleState(1);
        GeneralNotificationSettingsTable.addOrUpdateGeneralNotificationSettings(context, mail);
        GeneralNotificationSettingsTable.setLocallyInstalled(context, "com.example.mail", false);

        GeneralNotificationSettings seenAgain = new GeneralNotificationSettings();
        seenAgain.setPackageId("com.example.mail");
        seenAgain.setAppName("Renamed");
        GeneralNotificationSettingsTable.addOrUpdateGeneralNotificationSettings(context, seenAgain);

        GeneralNotificationSettings stored = GeneralNotificationSettingsTable.getSettingsFromPackageId(context, "com.example.mail");
        assertEquals("Mail", stored.getAppName());
        assertEquals(1, stored.getToggleState());
        assertTrue(stored.isLocallyInstalled());
        assertEquals(1, GeneralNotificationSettingsTable.getEnabledGeneralNotificationSettings(context).size());
    }

    @Test
    public void aDuplicateAlertMessageIsRefusedAndExpiredOnesAreRemoved() {
        AlertMessageTable.addNewAlertMessage(context, alert("m1", "first", 60_000));
        AlertMessageTable.addNewAlertMessage(context, alert("m1", "second", 60_000));
        AlertMessageTable.addNewAlertMessage(context, alert("old", "expired", -60_000));

        List<AlertMessage> unexpired = AlertMessageTable.getUnexpiredMessagesAndRemoveExpired(context);
        assertEquals(1, unexpired.size());
        assertEquals("first", unexpired.get(0).getTitle());
        assertEquals("", unexpired.get(0).getUrl());

        AlertMessageTable.removeAlertMessage(context, "m1");
        assertTrue(AlertMessageTable.getUnexpiredMessagesAndRemoveExpired(context).isEmpty());
    }

    private static AlertMessage alert(String id, String title, long expiresIn) {
        AlertMessage message = new AlertMessage();
        message.setMessageId(id);
        message.setTitle(title);
        message.setText("text");
        message.setExpiration(System.currentTimeMillis() + expiresIn);
        return message;
    }
}

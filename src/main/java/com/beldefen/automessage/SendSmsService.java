/*
 * Sends one stored message when its alarm fires. onHandleIntent takes the message id from the
 * intent and starts SendSMSAsync. That task loads the message and its contacts, marks the message
 * sent, picks an SmsManager from the SIM saved in AppSharedPref, and sends the text to each
 * contact. onPostExecute then posts a notification on the main thread, using the fields that were
 * filled in the background.
 */
package com.beldefen.automessage;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.SmsManager;
import android.util.Log;

import com.beldefen.automessage.activities.MainActivity;
import com.beldefen.automessage.databaseModel.Contact;
import com.beldefen.automessage.databaseModel.Database;
import com.beldefen.automessage.databaseModel.SmsModel;

import java.util.List;

public class SendSmsService extends IntentService {
    int id;
    NotificationManagerCompat managerCompat;
    Notification notification;
    AppSharedPref sharedPref;
    SmsManager smsManager;

    public SendSmsService()
    {
        super("SendSms");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPref=AppSharedPref.getInstance(this);
        // A missing extra gives 0.
        id=intent.getIntExtra("id",0);
        new SendSMSAsync().execute();
        Log.e("id",""+id);
    }

    class SendSMSAsync extends AsyncTask<Void,Void,Void>
    {
        Database database ;
        // Each task keeps the id it was started for, since the next alarm's intent can reset the
        // service's id before this task runs or finishes.
        int id = SendSmsService.this.id;
        SmsModel smsModel;
        List<Contact> contactArrayList;
        @Override
        protected Void doInBackground(Void... voids) {

            database= Database.getDatabase(SendSmsService.this);
            smsModel =database.smsDao().getSmsWithId(id);
            contactArrayList = database.contactDao().getAllContactWithSmsId(id);

            // update sms sent status or sms task

            smsModel.setSent(true);
            // The message is marked sent before any sending, so a later UpdateAlarmAsyncTask run
            // skips it and sets no alarm for it.
            database.smsDao().updateSms(smsModel);

            // send message  to contacts with selected sim also check android version

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1)
            {

                // A choice of 2 uses SIM 2's subscription id, and 1 or any other value uses SIM
                // 1's.
                if(sharedPref.getSim()==1)
                {
                    smsManager= SmsManager.getSmsManagerForSubscriptionId(sharedPref.getSim1SubsId());

                }
                else if(sharedPref.getSim()==2)
                {
                    smsManager= SmsManager.getSmsManagerForSubscriptionId(sharedPref.getSim2SubsId());
                }
                else
                {
                    smsManager= SmsManager.getSmsManagerForSubscriptionId(sharedPref.getSim1SubsId());

                }


            }
            else
            {
                // Per-subscription managers exist only from API 22, so older devices send through
                // the default SIM.
                smsManager= SmsManager.getDefault();
            }

            for(Contact contact:contactArrayList)
            {
                // One message per contact, divided into parts when longer than one SMS; no sent or
                // delivery intents, so failures are not reported.
                smsManager.sendMultipartTextMessage(contact.getNumber(),null, smsManager.divideMessage(smsModel.getMessage()),null,null);

            }
            return null;
        }


        // notification create after sms sent

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Notification.Builder builder= new Notification.Builder(SendSmsService.this);
            // The title shows only the first contact's number, followed by an ellipsis.
            builder.setContentTitle("Contact Number: "+contactArrayList.get(0).getNumber()+"...");
            builder.setContentText("Message: "+smsModel.getMessage());
            builder.setTicker("Message Sent");
            builder.setSmallIcon(R.drawable.ic_stat_message);
            Intent i=new Intent(SendSmsService.this, MainActivity.class);
           // Request code 2 with FLAG_UPDATE_CURRENT makes every message's notification share one
           // PendingIntent that opens MainActivity.
           PendingIntent pendingIntent= PendingIntent.getActivity(SendSmsService.this,2,i,PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            notification=builder.build();

             managerCompat= NotificationManagerCompat.from(SendSmsService.this);

            // Using the message id as the notification id gives each message its own notification,
            // and a resend of the same message replaces it.
            managerCompat.notify(id,notification);

        }
    }

}

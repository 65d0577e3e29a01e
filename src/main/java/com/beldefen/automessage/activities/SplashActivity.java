/*
 * Startup screen that starts crash reporting and moves messages from the old database into the new
 * one in the background. It makes sure the phone state, SMS and contacts permissions are held,
 * saves the subscription ids of the first two SIMs, and after two seconds opens MainActivity. The
 * migration runs alongside the permission flow, and the timer does not wait for it. Each path
 * through onCreate and onRequestPermissionsResult ends by starting a SplashTimer, granted or not.
 */
package com.beldefen.automessage.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.beldefen.automessage.AppSharedPref;
import com.beldefen.automessage.R;
import com.beldefen.automessage.UpdateAlarmAsyncTask;
import com.beldefen.automessage.databaseModel.Contact;
import com.beldefen.automessage.databaseModel.DataBaseHelper;
import com.beldefen.automessage.databaseModel.Database;
import com.beldefen.automessage.databaseModel.OldSmsModel;
import com.beldefen.automessage.databaseModel.SmsModel;
import com.beldefen.automessage.databaseModel.TaskModel;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    AppSharedPref appSharedPref;
    /**
     * Request code shared by the permission request and its check in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        appSharedPref=AppSharedPref.getInstance(this);

        // move data from the old database into the new one


        CopyDataAsyncTask copyDataAsyncTask=new CopyDataAsyncTask();
        // Runs in the background, so MainActivity can open before the migration has finished.
        copyDataAsyncTask.execute();



        //request permission

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int pPhoneState = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE);
            int pSendSMS = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.SEND_SMS);
            int pReadContact = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_CONTACTS);


            // All three must be granted to skip the request, and any one missing asks for all
            // three again.
            if (pPhoneState == PackageManager.PERMISSION_GRANTED && pSendSMS == PackageManager.PERMISSION_GRANTED && pReadContact == PackageManager.PERMISSION_GRANTED) {
                List<SubscriptionInfo> subscription = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
                // With no active SIM the list is null or empty, and both ids keep their old or
                // default values.
                if (subscription != null && !subscription.isEmpty()) {
                    appSharedPref.setSim1SubsId(subscription.get(0).getSubscriptionId());
                    try
                    {
                        // A single SIM makes get(1) throw IndexOutOfBoundsException, which is
                        // logged, and SIM 2's id keeps its earlier or default value.
                        appSharedPref.setSim2SubsId(subscription.get(1).getSubscriptionId());
                    }catch (IndexOutOfBoundsException error)
                    {
                        error.printStackTrace();
                    }
                }
                // Runs 2000 ms with a 100 ms tick, and only onFinish does anything.
                new SplashTimer(2000,100).start();
            } else {
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE
                                , Manifest.permission.SEND_SMS
                                , Manifest.permission.READ_CONTACTS},
                        REQUEST_PERMISSION);
            }

        } else {
            // pre-M, permissions are granted at install time: handled as a granted request, so the
            // SIM ids are saved where they exist (API 22) before going ahead
            onRequestPermissionsResult(REQUEST_PERMISSION, new String[0], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION) {

               try {
                   // Results follow the request order: phone state, SMS, contacts. A denial skips
                   // saving the ids, and an empty or short array throws into the outer catch; the
                   // finally block starts the timer in every case.
                   if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                   // Subscription info is read only on API 22 and up, where SubscriptionManager
                   // exists.
                   if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1)
                   {
                       // A null or empty list throws here and is absorbed by the outer catch, so
                       // no id is saved.
                       List<SubscriptionInfo> subscription = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
                       //sim 1
                       appSharedPref.setSim1SubsId(subscription.get(0).getSubscriptionId());
                       // SIM 1's id is already saved by this point, so a missing second entry,
                       // caught here or by the outer catch, leaves it in place.
                       try
                       {
                           //sim2
                           appSharedPref.setSim2SubsId(subscription.get(1).getSubscriptionId());
                       }
                       catch (ArrayIndexOutOfBoundsException error)
                       {
                          error.printStackTrace();
                       }
                   }
                   }
               }catch (Exception e)
               {
                   e.printStackTrace();
               }

               finally {
                    new SplashTimer(2000,200).start();
                }
        }
        else
        {
            // Other request codes go on to MainActivity as well.
            new SplashTimer(2000,200).start();
        }

    }

    // time out for show splash screen

    class SplashTimer extends CountDownTimer
    {
        public SplashTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // finish removes the splash screen from the back stack, so Back in MainActivity does
            // not return here.
            Intent intent = new Intent(SplashActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

   // async task for old data move to new sqlite database

    class CopyDataAsyncTask     extends AsyncTask<Void,Void,Void>
    {
        Database newDataBase;
        DataBaseHelper oldDatabase;

        @Override
        protected Void doInBackground(Void... voids) {

            newDataBase= Database.getDatabase(SplashActivity.this);
            oldDatabase= new DataBaseHelper(SplashActivity.this);

            // An empty old list skips the migration, and the old database is then left as it is.
            ArrayList<OldSmsModel> oldSms = oldDatabase.getList();
            if (oldSms.size()!=0)
            {

                for(OldSmsModel oldSmsModel : oldSms)
                {
                    TaskModel taskModel = new TaskModel();

                    SmsModel smsModel = new SmsModel();

                    // Migrated messages start unsent and without a signature, so
                    // UpdateAlarmAsyncTask schedules them.
                    smsModel.setAddSignature(false);

                    smsModel.setSent(false);

                    smsModel.setTitle(oldSmsModel.getTitle());

                    smsModel.setMessage(oldSmsModel.getMessage());

                    // old date is dd/MM/yyyy, new date is dd-MM-yyyy, as the add and edit screens write it
                    String []dateArr=oldSmsModel.getDate().split("/");
                    // Spaces around the parts are removed, e.g. "05 /03/ 2020" becomes
                    // "05-03-2020", matching the pattern UpdateAlarmAsyncTask parses.
                    smsModel.setDate(dateArr[0].replace(" ","")+"-"+dateArr[1].replace(" ","")+"-"+dateArr[2].replace(" ",""));

                    smsModel.setTime(oldSmsModel.getTime());

                    taskModel.setSmsModel(smsModel);
                    Log.e("Date2",smsModel.getDate());
                    Log.e("Time",smsModel.getTime());
                    newDataBase.smsDao().insertSms(taskModel.getSmsModel());
                    // The inserted row's generated id is taken from the last row getSmsModel
                    // returns, which the reverse moves to the front, and it is given to the
                    // contact below.
                    List<SmsModel> list = newDataBase.smsDao().getSmsModel();
                    Collections.reverse(list);
                    taskModel.setSmsModel(list.get(0));

                    Contact contact = new Contact();
                    // Each old message had one number, so it becomes one contact row.
                    contact.setNumber(oldSmsModel.getContactNumber());
                    contact.setSmsID(taskModel.getSmsModel().getId());
                    newDataBase.contactDao().insertContact(contact);

                    // One alarm update runs per migrated message. Each run schedules all unsent
                    // messages, and the per-id request codes make repeats replace earlier alarms.
                    UpdateAlarmAsyncTask updateAlarmAsyncTask = new UpdateAlarmAsyncTask(SplashActivity.this);
                    updateAlarmAsyncTask.execute();

                }
                // Cleared only after every row is copied, so the next start finds nothing to move.
                oldDatabase.deleteAll();
            }
            return null;
        }
    }

}

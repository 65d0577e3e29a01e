/*
 * Sets an exact wake-up alarm for every stored message not yet sent. For each one it joins the
 * saved date and time, parses them to epoch milliseconds, and registers a broadcast to
 * TriggerReceiver carrying the message id. The PendingIntent's request code is the message id, so
 * running the task again replaces a message's alarm instead of adding a second one.
 */
package com.beldefen.automessage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.beldefen.automessage.databaseModel.Database;
import com.beldefen.automessage.databaseModel.SmsModel;
import com.beldefen.automessage.databaseModel.TaskModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class UpdateAlarmAsyncTask extends AsyncTask {

    Database database ;

    Context context;

    public UpdateAlarmAsyncTask(Context context)
    {
        // The database handle is opened in the constructor, on the calling thread, while the
        // queries run later in doInBackground.
        database = Database.getDatabase(context);
        this.context = context;
    }
    @Override
    protected Object doInBackground(Object[] objects) {

        for(SmsModel smsModel : database.smsDao().getSmsModel())
        {

            if (smsModel.isSent())
            {
                continue;
            }

            TaskModel taskModel = new TaskModel();
            taskModel.setSmsModel(smsModel);

            taskModel.setContactArrayList((ArrayList) database.contactDao().getAllContactWithSmsId(taskModel.getSmsModel().getId()));

            Log.e("Contacts_size",""+database.contactDao().getAllContactWithSmsId(taskModel.getSmsModel().getId()).size());

            String dateTime = taskModel.getSmsModel().getDate() +" " + taskModel.getSmsModel().getTime();
              // Stored date and time combine as e.g. "05-03-2020 09:30 PM"; the English locale
              // makes AM/PM parse on any device locale.
              SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aaa", Locale.ENGLISH);

              // If parsing fails, time stays 0, a moment in the past, and AlarmManager fires such
              // an alarm right away.
              long time = 0;
              try {
                  Date date = simpleDateFormat.parse(dateTime);
                  time = date.getTime();

                  Log.e("Millies","--->"+time);
              }
              catch (ParseException e)
              {
                  e.printStackTrace();
              }

            Intent intent = new Intent(context, TriggerReceiver.class);
            Log.e("id",""+taskModel.getSmsModel().getId());
            intent.putExtra("id",taskModel.getSmsModel().getId());
            // FLAG_UPDATE_CURRENT keeps one alarm per message id and refreshes its extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,taskModel.getSmsModel().getId(),intent,PendingIntent.FLAG_UPDATE_CURRENT);

            // A null AlarmManager skips the alarm without any message.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // From API 19 set() may defer the alarm, so setExact keeps the chosen time.
            if (alarmManager!=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,time,pendingIntent);
            else if (alarmManager!=null)
                alarmManager.set(AlarmManager.RTC_WAKEUP,time,pendingIntent);

        }

        return null;
    }
}

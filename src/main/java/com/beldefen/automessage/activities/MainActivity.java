/*
 * Home screen listing every stored message as a two-line row, with routes to the add, edit and
 * settings screens. Each onResume starts LoadSmsAsyncTask, which reads the messages and each one's
 * contacts on a worker thread. Back on the main thread it swaps in a new taskModels list and an
 * adapter built from that list. The click handler indexes taskModels by row position, so the list
 * and the adapter must come from the same load in the same order.
 */
package com.beldefen.automessage.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.beldefen.automessage.R;
import com.beldefen.automessage.databaseModel.Database;
import com.beldefen.automessage.databaseModel.SmsModel;
import com.beldefen.automessage.databaseModel.TaskModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen: lists the scheduled messages and leads to adding, editing and the settings.
 */
public class MainActivity extends AppCompatActivity {
    ListView messageListView;
    Button addButton;
    /**
     * Holds one TaskModel per visible row, in row order, and stays empty until the first load
     * finishes.
     */
    private List<TaskModel> taskModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        messageListView = findViewById(R.id.main_message_listview);
        addButton = findViewById(R.id.main_add_button);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddMessageActivity.class));
            }
        });

        // A tapped message opens in update mode, as AddMessageActivity.onResume reads it.
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, AddMessageActivity.class);
                // TaskModel is Serializable, so the message and its contacts travel together in
                // the intent.
                intent.putExtra("data", taskModels.get(position));
                intent.putExtra("from", "update");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so messages added or edited meanwhile show.
        new LoadSmsAsyncTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item falls through to the default
        // handling.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads every message with its contacts in the background.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadSmsAsyncTask extends AsyncTask<Void, Void, List<TaskModel>> {
        @Override
        protected List<TaskModel> doInBackground(Void... voids) {
            // Gets the shared database instance; this runs on the task's worker thread, which Room
            // requires.
            Database database = Database.getDatabase(MainActivity.this);
            List<TaskModel> list = new ArrayList<>();
            // Messages arrive oldest first, by id, so rows keep a stable order across reloads.
            for (SmsModel smsModel : database.smsDao().getSmsModel()) {
                TaskModel taskModel = new TaskModel();
                taskModel.setSmsModel(smsModel);
                // Makes one contact query per message; the DAO's List is copied into an ArrayList
                // because that is the type TaskModel stores.
                taskModel.setContactArrayList(new ArrayList<>(database.contactDao().getAllContactWithSmsId(smsModel.getId())));
                list.add(taskModel);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<TaskModel> list) {
            // The list is replaced before the adapter is set, and both happen on the main thread,
            // so a tap always indexes the list the rows were built from.
            taskModels = list;
            List<Map<String, String>> rows = new ArrayList<>();
            for (TaskModel taskModel : list) {
                SmsModel smsModel = taskModel.getSmsModel();
                Map<String, String> row = new HashMap<>();
                row.put("title", smsModel.getTitle());
                // For a pending message stored as 07-09-2030 and 09:30 PM, the second line reads
                // "07-09-2030 09:30 PM - " followed by the pending label.
                row.put("when", smsModel.getDate() + " " + smsModel.getTime() + " - "
                        + getString(smsModel.isSent() ? R.string.sent : R.string.pending));
                rows.add(row);
            }
            // Uses the platform's two-line row layout: the title goes to text1 and the date line
            // to text2.
            messageListView.setAdapter(new SimpleAdapter(MainActivity.this, rows, android.R.layout.simple_list_item_2,
                    new String[]{"title", "when"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }
}

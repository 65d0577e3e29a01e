/*
 * Walks the main screen: a stored message shows as one list row with its date, time and status,
 * and tapping it opens the add screen in update mode carrying the message and its contacts. The
 * add button opens the same screen with no data, and the settings menu item opens
 * SettingsActivity.
 */
package com.beldefen.automessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldefen.automessage.activities.AddMessageActivity;
import com.beldefen.automessage.activities.MainActivity;
import com.beldefen.automessage.activities.SettingsActivity;
import com.beldefen.automessage.databaseModel.TaskModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void listsMessagesAndOpensTheOtherScreens() throws Exception {
        storeMessage("Rent", "07-09-2030", "09:30 PM", false, "5550001111", "5550002222");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.main_message_listview);
        // The adapter is set only after the messages load in the background, so the test waits for
        // it to exist.
        waitFor(() -> list.getAdapter() != null);

        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rent", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The second line joins date, time and status; an unsent message reads Pending.
        assertEquals("07-09-2030 09:30 PM - Pending", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AddMessageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("update", edit.getStringExtra("from"));
        // The message and both of its contacts reach the edit screen as one Serializable TaskModel
        // under "data", with "from" set to "update".
        TaskModel task = (TaskModel) edit.getSerializableExtra("data");
        assertEquals("Rent", task.getSmsModel().getTitle());
        assertEquals(2, task.getContactArrayList().size());

        main.findViewById(R.id.main_add_button).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddMessageActivity.class.getName(), add.getComponent().getClassName());
        // A missing "data" extra is what separates adding a new message from editing one.
        assertFalse(add.hasExtra("data"));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks the one-to-one note screen in both directions. Two users log in, and the later one acts
 * as the screen's own user. A note from the partner to that user is seeded straight into the
 * store, and the screen, opened on the partner's conversation, must show it. Typing and sending a
 * reply must add a stored note addressed to the partner and show the reply in the same list.
 */
package io.bluemoon.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.daltator.fandomMainLibrary.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.db.dto.UserInfoDTO;

/** 1:1 notes: the conversation shows the partner's note, and a note written here reaches the partner. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void noteReceivedShowsAndNoteSentArrives() throws Exception {
        UserInfoDTO partner = support.login("partner");
        // Logged in last; the seeded note is addressed to this user, and the screen sends as this
        // user.
        UserInfoDTO me = support.login("me");
        JsonObject hello = new JsonObject();
        hello.addProperty("artistID", 366928);
        hello.addProperty("senderDBID", partner.userIndex);
        hello.addProperty("receiverDBID", me.userIndex);
        hello.addProperty("content", "hello from partner");
        hello.addProperty("sendTime", "2024-01-01 10:00:00.0");
        hello.addProperty("status", 2);
        // Seeded directly into the store, so receiving does not depend on the send path tested
        // below.
        support.server.store.add("notes", "noteID", hello);

        // The conversation is picked by the partner as sender together with the artist ID; it
        // reaches the activity as the NoteDTO extra.
        NoteDTO conversation = new NoteDTO();
        conversation.senderDBID = partner.userIndex;
        conversation.senderName = partner.name;
        conversation.artistID = 366928;
        final NoteActivity note = Robolectric.buildActivity(NoteActivity.class,
                new Intent(support.app, NoteActivity.class).putExtra("NoteDTO", conversation)).setup().get();
        final RecyclerView lvNote = (RecyclerView) note.findViewById(R.id.lvNote);
        MainScreenSupport.waitFor(() -> ScreenSteps.shows(lvNote, "hello from partner"));

        ((EditText) note.findViewById(R.id.etNote)).setText("hello back");
        note.findViewById(R.id.butSend).performClick();
        // Polls the store for notes addressed to the partner; returning null while there are none
        // keeps the wait going, and the reply is the only such note.
        List<JsonObject> sent = MainScreenSupport.waitFor(() -> {
            List<JsonObject> notes = support.server.store.where("notes", n -> n.get("receiverDBID").getAsLong() == partner.userIndex);
            return notes.isEmpty() ? null : notes;
        });
        assertEquals("hello back", sent.get(0).get("content").getAsString());
        // The sent reply must also appear in the conversation list.
        MainScreenSupport.waitFor(() -> ScreenSteps.shows(lvNote, "hello back"));
    }
}

/*
 * Tests the live chat screen with two logged-in users, the later one sending from the screen. say
 * sends a message over a real HTTP connection with the other user's session, and the open screen
 * must pick it up by polling. The user then sends 15 messages, each awaited in the store, and a
 * 16th must be refused with a spam timestamp saved in preferences. A second test drives
 * CommunicateAdapter.mergeAll directly with messages that carry only an ID.
 */
package io.bluemoon.activity.communicate;

import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.CommunicateDTO;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.LocaleUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live chat: messages arrive by polling, one's own are sent, and a flood is stopped. */
@RunWith(RobolectricTestRunner.class)
public class CommunicateTest {
    private MainScreenSupport s;
    private UserInfoDTO other, me;

    @Before
    public void setUp() throws Exception {
        s = new MainScreenSupport();
        other = s.login("chatter");
        // Logged in last, so the chat screen sends as this user; "hi all" already exists before
        // any screen opens.
        me = s.login("listener");
        say("hi all");
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** Another user's message, sent with that user's session. */
    private void say(String text) throws Exception {
        CommunicateDTO dto = new CommunicateDTO();
        dto.content = text;
        // The message travels inside the URL built by InitUrlHelper; the request is only sent when
        // the response stream is opened, and closing it releases the connection.
        HttpURLConnection c = (HttpURLConnection) new URL(InitUrlHelper.communicate(366928, LocaleUtil.getLanguageCode().name(), dto)).openConnection();
        // Sends as the other user by passing that user's session ID as a header.
        c.setRequestProperty("sessionID", other.sessionID);
        c.getInputStream().close();
    }

    private int sentByMe() {
        // Counts the stored chat rows sent by the screen's own user.
        return s.server.store.where("chat", c -> c.get("senderDBID").getAsLong() == me.userIndex).size();
    }

    @Test
    public void messagesArriveAndAreSentUntilTheSpamLimit() throws Exception {
        CommunicateActivity chat = MainScreenSupport.startFromGrid(s.openMain(new Intent()), R.string.communicate, CommunicateActivity.class)
                .setup().visible().get();
        View list = chat.findViewById(R.id.lvCommunicate);
        waitFor(() -> ScreenSteps.shows(list, "hi all"));

        say("second message");
        waitFor(() -> ScreenSteps.shows(list, "second message"));

        EditText input = (EditText) chat.findViewById(R.id.etCommunicate);
        // Each send is awaited before the next one, so the count rises by exactly one per click,
        // up to 15.
        for (int i = 1; i <= 15; i++) {
            input.setText("mine " + i);
            chat.findViewById(R.id.butCommunicate).performClick();
            final int sent = i;
            waitFor(() -> sentByMe() == sent);
        }
        CommunicateAdapter rows = (CommunicateAdapter) ((android.support.v7.widget.RecyclerView) list).getAdapter();
        // the last row is the confirmed message: the server's id replaced the pending one
        waitFor(() -> "mine 15".equals(rows.getItem(rows.getItemCount() - 1).content)
                && rows.getItem(rows.getItemCount() - 1).communicateID < Long.MAX_VALUE - 100000);

        input.setText("one too many");
        chat.findViewById(R.id.butCommunicate).performClick();
        // The 16th click must store a positive spam timestamp under SPAM_COMMUNICATE instead of
        // sending.
        waitFor(() -> CommonUtil.getSharedPreferences(chat, "SPAM_COMMUNICATE", 0L) > 0);
        // A short pause gives a send that got through time to reach the store before the count.
        Thread.sleep(300);
        assertEquals(15, sentByMe());
        assertTrue(s.server.store.where("chat", c -> c.get("content").getAsString().equals("one too many")).isEmpty());
    }

    /**
     * Builds messages that carry only an ID, which is all the merge compares.
     */
    private static ArrayList<CommunicateDTO> chat(long... ids) {
        ArrayList<CommunicateDTO> list = new ArrayList<>();
        for (long id : ids) {
            CommunicateDTO dto = new CommunicateDTO();
            dto.communicateID = id;
            list.add(dto);
        }
        return list;
    }

    @Test
    public void aPolledPageIsMergedInOrderAroundTheShownMessages() {
        // No context is passed; only the adapter's list logic is used.
        CommunicateAdapter rows = new CommunicateAdapter(null);
        rows.arrBody.addAll(chat(10, 20));
        // 15 and 25 are both new, so 2 are added: 15 goes between 10 and 20, and 25 goes after 20.
        assertEquals(2, rows.mergeAll(chat(15, 25)));
        // 10 is already shown, so only 5 is added, at the front.
        assertEquals(1, rows.mergeAll(chat(5, 10)));
        StringBuilder ids = new StringBuilder();
        for (CommunicateDTO dto : rows.arrBody)
            ids.append(dto.communicateID).append(' ');
        // The merged list is in ascending order with no duplicate IDs.
        assertEquals("5 10 15 20 25 ", ids.toString());
    }
}

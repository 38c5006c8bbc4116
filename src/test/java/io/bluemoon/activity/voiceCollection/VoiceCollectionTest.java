/*
 * Checks the voice-clip flow under Robolectric, from upload to playback. The voice tab is reached
 * from the main screen's grid, and its upload button's intent is replayed into a built
 * VoiceCollectionUploadActivity. That screen is fed a temporary MP3 through a faked picker result,
 * then given a member and a caption and confirmed. The stored row in the server's voices table
 * supplies the audio link, which is registered with ShadowMediaPlayer, so that a reopened tab
 * lists the clip and a click plays it in RepeatDlg.
 */
package io.bluemoon.activity.voiceCollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.daltator.fandomMainLibrary.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.eachStar.Fm_HomeData;
import io.bluemoon.activity.eachStar.MainScreenSupport;

/** Voice clips: one uploaded from the voice tab, then listed there and played. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCollectionTest {
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        // Mounted before any screen opens, so code that checks the storage state sees it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Loaded before any screen opens; it is the only artist row in the store.
        support.server.store.load("{\"artists\":[{\"artistID\":366928,\"artistPersonalID\":3,\"tagPresetID\":7,\"name\":\"Member A\"}]}");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** The voice tab of the data page, opened from the main screen's navigation grid. */
    private Fm_VoiceCollectionMain openVoiceTab() throws Exception {
        // Every call opens a new main screen, so the second call in the test sees the server's
        // state after the upload.
        final EachStarActivity main = support.openMain(new Intent());
        MainScreenSupport.openFromGrid(main, R.string.homeData);
        // openFromGrid leaves Fm_HomeData as the current step, so this cast holds only after it
        // returns.
        Fm_HomeData data = (Fm_HomeData) main.getCurrMainStepFragment();
        MainScreenSupport.<View>waitFor(() -> main.findViewById(R.id.rbVoice)).performClick();
        return (Fm_VoiceCollectionMain) data.getDataLineFm(Fm_HomeData.DATA_FILTER.VOICE);
    }

    @Test
    public void clipUploadedIsListedAndPlays() throws Exception {
        support.login("singer");
        final Fm_VoiceCollectionMain tab = openVoiceTab();
        MainScreenSupport.waitFor(() -> tab.getView() != null);
        tab.getView().findViewById(R.id.butVoiceUpload).performClick();
        // Robolectric records but does not start the activity, so the intent the tab fired is
        // taken and built into the upload screen by hand.
        Intent toUpload = shadowOf(tab.getActivity()).getNextStartedActivity();
        final VoiceCollectionUploadActivity upload = Robolectric.buildActivity(VoiceCollectionUploadActivity.class, toUpload).setup().get();

        upload.findViewById(R.id.butChooseVoice).performClick();
        // The chooser's request is captured so that its intent can be answered below.
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        // The temporary file starts with an ID3 tag marker followed by 2048 zero bytes.
        File mp3 = File.createTempFile("hello", ".mp3");
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            out.write("ID3".getBytes("ISO-8859-1"));
            out.write(new byte[2048]);
        }
        // Answers the captured request with RESULT_OK and the file's URI as data, as a picker
        // would.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3)));
        final GridView gvMembers = (GridView) upload.findViewById(R.id.gvMembers);
        // the members show once the app has the upload's answer, with the clip's link
        MainScreenSupport.waitFor(() -> gvMembers.getAdapter() != null && gvMembers.getAdapter().getCount() > 0
                && gvMembers.getVisibility() == View.VISIBLE);
        // Selects the first member; a member and a caption are both filled in before confirm.
        gvMembers.performItemClick(gvMembers.getChildAt(0), 0, 0);
        ((EditText) upload.findViewById(R.id.etVoiceContent)).setText("good morning");
        upload.findViewById(R.id.butVoiceConfirm).performClick();
        // The screen finishing marks the upload as done; the first voices row is then read back.
        MainScreenSupport.waitFor(() -> upload.isFinishing());
        JsonObject voice = support.server.store.table("voices").get(0);
        assertEquals("good morning", voice.get("content").getAsString());

        String audioLink = voice.get("audioLink").getAsString();
        // Gives the clip's link a 3000 ms duration and no preparation delay, so ShadowMediaPlayer
        // can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioLink), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final Fm_VoiceCollectionMain list = openVoiceTab();
        final RecyclerView rvVoice = MainScreenSupport.waitFor(() -> list.getRecyclerView() != null
                && ScreenSteps.shows(list.getRecyclerView(), "good morning") ? list.getRecyclerView() : null);
        rvVoice.getChildAt(0).performClick();
        // Needs the dialog shown and the helper singleton's player actually playing; only then is
        // the caption looked for in RepeatView.
        MainScreenSupport.waitFor(() -> list.RepeatDlg != null && list.RepeatDlg.isShowing()
                && VoiceCollectionHelper.getInstance().getAudioPlayer() != null
                && VoiceCollectionHelper.getInstance().getAudioPlayer().isPlaying());
        assertTrue(ScreenSteps.shows(list.RepeatView, "good morning"));
    }
}

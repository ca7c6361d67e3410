/*
 * Tests the glossary dialogs of the audio player on the installed episode S1E01. Each test builds
 * and resumes an AudioTSActivity and tears it down afterwards. One test reads its expected word,
 * definition and example from the episode JSON on disk, then goes from a selected tapescript line
 * to the word button and its popup. The other stores a glossary row that has neither a definition
 * nor an example, then builds GlossaryCustomDialog directly.
 */
package com.bc.avm.series.episodes;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.avm.AppTestSupport;
import com.bc.avm.R;
import com.bc.avm.database.dao.GlossaryDao;
import com.bc.avm.model.databse.Glossary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlossaryTest {

    /**
     * Kept so tearDown can destroy the player that setUp built.
     */
    private ActivityController<AudioTSActivity> controller;
    private AudioTSActivity player;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        InstalledEpisode.install("S1", "S1E01", true);
        controller = Robolectric.buildActivity(AudioTSActivity.class,
                InstalledEpisode.playIntent("S1", "S1E01", "audio")).setup();
        player = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void wordButtonsOfTheLineOpenTheirDefinitionAndExample() throws Exception {
        // This is the JSON file the install parses, so the expected text comes from the data and
        // is not written out in the test.
        JSONObject episode = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/content/episodes/S1E01/datalocalised.json").toPath()), StandardCharsets.UTF_8));
        // The id of the first glossary word attached to tapescript line index 1.
        String id = episode.getJSONArray("tapescript").getJSONObject(1).getJSONArray("glossary").getString(0);
        JSONObject entry = null;
        // A linear search through the episode's glossary array; if the id is missing, entry stays
        // null and the next line throws.
        for (int i = 0; i < episode.getJSONArray("glossary").length(); i++) {
            if (episode.getJSONArray("glossary").getJSONObject(i).getString("id").equals(id)) {
                entry = episode.getJSONArray("glossary").getJSONObject(i);
            }
        }
        String word = entry.getJSONObject("word").getString("english");

        ((ListView) player.findViewById(R.id.mytapescriptlist)).performItemClick(null, 1, 1);
        // The glossary button lists the words of the selected line; the test expects that line to
        // carry exactly one.
        player.findViewById(R.id.glossary).performClick();
        Dialog words = ShadowDialog.getLatestDialog();
        LinearLayout buttons = (LinearLayout) words.findViewById(R.id.glossary_words);
        assertEquals(1, buttons.getChildCount());
        TextView button = (TextView) buttons.getChildAt(0);
        assertEquals(word, button.getText().toString());

        button.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(word, text(popup, R.id.glossary_title));
        assertEquals(entry.getJSONObject("def").getString("english"), text(popup, R.id.definition_value));
        assertEquals(entry.getJSONObject("example").getString("english"), text(popup, R.id.example_value));
        // The coming-soon view stays hidden when the entry has a definition and an example.
        assertEquals(View.GONE, popup.findViewById(R.id.glossary_comming_soon).getVisibility());
    }

    @Test
    public void aWordWithNeitherDefinitionNorExampleIsComingSoon() throws Exception {
        Glossary bare = new Glossary();
        bare.setId("g9");
        bare.setEpisodeId("S1E01");
        // The word is stored as JSON with an "english" key, the same shape the episode file uses.
        bare.setWord("{\"english\":\"street\"}");
        // Definition and example are set to the text "null", which the test expects to produce the
        // coming-soon state.
        bare.setDef("null");
        bare.setExample("null");
        ArrayList<Glossary> rows = new ArrayList<>();
        rows.add(bare);
        new GlossaryDao(player).insertGlossaryList(rows);

        Dialog popup = new Dialog(player);
        // The constructor fills the Dialog it is given, so the views can be read without the
        // dialog being shown.
        new GlossaryCustomDialog(new TextView(player), popup, player, player, "g9", "street", 0, "S1E01");
        assertEquals(View.VISIBLE, popup.findViewById(R.id.glossary_comming_soon).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.definition_label).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.example_label).getVisibility());
    }
}

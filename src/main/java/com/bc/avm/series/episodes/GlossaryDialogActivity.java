/*
 * A Dialog with the light panel theme that fills the tapescript dialog layout with one glossary
 * entry loaded by id and eid. It shows the title, the word in the device language when the word's
 * JSON has that language, and the definition and example, hiding each field that is absent. Unlike
 * GlossaryCustomDialog it sets no dismiss handling and does not show itself, so the caller must
 * call show(). A load or parse failure is printed and leaves the layout as filled so far.
 */
package com.bc.avm.series.episodes;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bc.avm.R;
import com.bc.avm.database.dao.GlossaryDao;
import com.bc.avm.model.databse.Glossary;

import java.util.Locale;

import org.json.JSONObject;

public class GlossaryDialogActivity extends Dialog
{

    private static final String TAG = GlossaryDialogActivity.class.getSimpleName();
    private Context _context;
    String locale = null;

    public GlossaryDialogActivity(Context context, String glossaryId, String glossaryName, int episodeId, String eid)
    {
        // Theme_Light_Panel is passed to the Dialog constructor, so it styles this dialog's
        // window.
        super(context, android.R.style.Theme_Light_Panel);

        _context = context;

        setContentView(R.layout.video_player_tapescript_dialog);


        String mdlan = Locale.getDefault().getISO3Language();


        // eng, spa and jpn map to the JSON keys "english", "spanish" and "japanese"; any other
        // language stays "english".
        locale = "english";
        if(mdlan.equalsIgnoreCase("eng"))
        {
            locale = "english";
        }
        else if(mdlan.equalsIgnoreCase("spa"))
        {
            locale = "spanish";
        }
        else if(mdlan.equalsIgnoreCase("jpn"))
        {
            locale = "japanese";
        }

        getWindow().getAttributes().windowAnimations = R.style.Animations_GlossaryDialog;
        try
        {
            GlossaryDao glossaryDao = new GlossaryDao(_context);

            Glossary glossary_obj = null;

            // A null result makes getDef throw; the catch then leaves only the title set.
            glossary_obj = glossaryDao.getGlossaryList(glossaryId, eid);
            TextView glossary_title_tv = (TextView) findViewById(R.id.glossary_title);

            glossary_title_tv.setText(glossaryName);

            String definition = glossary_obj.getDef();
            String example = glossary_obj.getExample();

            TextView glossaryComingSoonTextView = (TextView) findViewById(R.id.glossary_comming_soon);

            // Word is JSON keyed by language name; the current locale's word is shown when the word
            // has one.
            JSONObject jb = new JSONObject(glossary_obj.getWord());
            if(!locale.equalsIgnoreCase("english") && jb.has(locale))
            {

                String locale_word = jb.getString(locale);

                TextView glossary_locale_title_tv = (TextView) findViewById(R.id.glossary_title_locale);
                glossary_locale_title_tv.setVisibility(View.VISIBLE);
                glossary_locale_title_tv.setText(locale_word);
            }

            Log.i(TAG, "GlossaryDialogActivity def=" + definition + " , examp=" + example);

            // Both absent (null or the stored text "null") keeps the "coming soon" label.
            if ((definition == null || definition.equalsIgnoreCase("null")) && (example == null || example.equalsIgnoreCase("null")))
            {
                Log.i(TAG, "GlossaryDialogActivity both definition and example are null");
                TextView definition_label_tv = (TextView) findViewById(R.id.definition_label);
                definition_label_tv.setVisibility(View.GONE);
                TextView definition_tv = (TextView) findViewById(R.id.definition_value);
                definition_tv.setVisibility(View.GONE);
                TextView example_label_tv = (TextView) findViewById(R.id.example_label);
                example_label_tv.setVisibility(View.GONE);
                TextView example_tv = (TextView) findViewById(R.id.example_value);
                example_tv.setVisibility(View.GONE);
            }
            else
            {
                // Each field is checked on its own: a present example with a missing definition
                // hides only the definition's label and value.
                if (definition != null && !definition.equalsIgnoreCase("null"))
                {
                    TextView definition_tv = (TextView) findViewById(R.id.definition_value);
                    definition_tv.setText(definition);
                }
                else
                {
                    TextView definition_label_tv = (TextView) findViewById(R.id.definition_label);
                    definition_label_tv.setVisibility(View.GONE);
                    TextView definition_tv = (TextView) findViewById(R.id.definition_value);
                    definition_tv.setVisibility(View.GONE);

                }

                if (example != null && !example.equalsIgnoreCase("null"))
                {
                    TextView example_tv = (TextView) findViewById(R.id.example_value);
                    example_tv.setText(example);
                }
                else
                {
                    TextView example_label_tv = (TextView) findViewById(R.id.example_label);
                    example_label_tv.setVisibility(View.GONE);
                    TextView example_tv = (TextView) findViewById(R.id.example_value);
                    example_tv.setVisibility(View.GONE);
                }

                // Reached only when at least one of the two fields is shown.
                glossaryComingSoonTextView.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Fills a Dialog supplied by the caller with the glossary popup, shows it, then fills it with one
 * glossary entry loaded by id and eid. The entry's title, its word in the device language when the
 * word's JSON has that language, and its definition and example are set, and each field that is
 * absent is hidden. This View subclass listens for clicks on the close button, and it sets a
 * dismiss listener that restores the passed glossary TextView's button styling. A load or parse
 * failure is only printed, and the already shown popup keeps whatever was set before the failure.
 */
package com.bc.avm.series.episodes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.avm.R;
import com.bc.avm.database.dao.GlossaryDao;
import com.bc.avm.model.databse.Glossary;

import java.util.Locale;

import org.json.JSONObject;

public class GlossaryCustomDialog extends View implements View.OnClickListener
{

    private static final String TAG       = GlossaryCustomDialog.class.getSimpleName();
    private Context             _context;
    private Dialog              _dialog   = null;
    TextView                    _glossaryTextView = null;
    String                      locale    = null;

    /**
     * Only the constructor does any work; it shows the dialog before loading the entry, so it
     * stays open even if the loading below fails.
     */
    public GlossaryCustomDialog(final TextView glossaryTextView, final Dialog dialog, final Activity activity, Context context, String glossaryId,
            String glossaryName, int episodeId, final String eid)
    {
        super(context);

        _context = context;
        _dialog = dialog;

        _glossaryTextView = glossaryTextView;

        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup = inflater.inflate(R.layout.glossary_dialog_view, null);
        // The popup is inflated without a parent, so the dialog window sizes it.
        dialog.setContentView(popup);

        ImageView dialogCloseButton = (ImageView) popup.findViewById(R.id.dialog_close);
        dialogCloseButton.setOnClickListener(this);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Sets the dialog's window animation here, and the host activity's window gets the same
        // style further down.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_GlossaryDialog;
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(null);
        dialog.setCancelable(true);
        dialog.show();

        String mdlan = Locale.getDefault().getISO3Language();

        // The device language becomes a JSON key: eng gives "english", spa "spanish", jpn
        // "japanese", and any other code stays "english".
        locale = "english";
        if (mdlan.equalsIgnoreCase("eng"))
        {
            locale = "english";
        }
        else if (mdlan.equalsIgnoreCase("spa"))
        {
            locale = "spanish";
        }
        else if (mdlan.equalsIgnoreCase("jpn"))
        {
            locale = "japanese";
        }

        activity.getWindow().getAttributes().windowAnimations = R.style.Animations_GlossaryDialog;
        try
        {
            GlossaryDao glossaryDao = new GlossaryDao(_context);

            Glossary glossary_obj = null;

            // If this returns null, the next getDef call throws and the catch leaves only the
            // title set.
            glossary_obj = glossaryDao.getGlossaryList(glossaryId, eid);
            TextView glossary_title_tv = (TextView) popup.findViewById(R.id.glossary_title);

            glossary_title_tv.setText(glossaryName);

            String definition = glossary_obj.getDef();
            String example = glossary_obj.getExample();

            TextView glossaryComingSoonTextView = (TextView) popup.findViewById(R.id.glossary_comming_soon);

            // The word field is JSON keyed by language name. Non-English locales show their own
            // key's word, when the word has one.
            JSONObject jb = new JSONObject(glossary_obj.getWord());
            if (!locale.equalsIgnoreCase("english") && jb.has(locale))
            {

                String locale_word = jb.getString(locale);

                TextView glossary_locale_title_tv = (TextView) popup.findViewById(R.id.glossary_title_locale);
                glossary_locale_title_tv.setVisibility(View.VISIBLE);
                glossary_locale_title_tv.setText(locale_word);
            }

            Log.i(TAG, "GlossaryDialogActivity def=" + definition + " , examp=" + example);

            // With both fields absent (null or the stored text "null"), the "coming soon" text
            // stays visible.
            if ((definition == null || definition.equalsIgnoreCase("null")) && (example == null || example.equalsIgnoreCase("null")))
            {
                Log.i(TAG, "GlossaryDialogActivity both definition and example are null");
                // Hides both labels and both values so only the title and the coming-soon text
                // remain.
                TextView definition_label_tv = (TextView) popup.findViewById(R.id.definition_label);
                definition_label_tv.setVisibility(View.GONE);
                TextView definition_tv = (TextView) popup.findViewById(R.id.definition_value);
                definition_tv.setVisibility(View.GONE);
                TextView example_label_tv = (TextView) popup.findViewById(R.id.example_label);
                example_label_tv.setVisibility(View.GONE);
                TextView example_tv = (TextView) popup.findViewById(R.id.example_value);
                example_tv.setVisibility(View.GONE);
            }
            else
            {
                // Each field is checked on its own, so a present definition with a missing example
                // shows the definition and hides the example's label and value.
                if (definition != null && !definition.equalsIgnoreCase("null"))
                {
                    TextView definition_tv = (TextView) popup.findViewById(R.id.definition_value);
                    definition_tv.setText(definition);
                }
                else
                {
                    TextView definition_label_tv = (TextView) popup.findViewById(R.id.definition_label);
                    definition_label_tv.setVisibility(View.GONE);
                    TextView definition_tv = (TextView) popup.findViewById(R.id.definition_value);
                    definition_tv.setVisibility(View.GONE);

                }

                if (example != null && !example.equalsIgnoreCase("null"))
                {
                    TextView example_tv = (TextView) popup.findViewById(R.id.example_value);
                    example_tv.setText(example);
                }
                else
                {
                    TextView example_label_tv = (TextView) popup.findViewById(R.id.example_label);
                    example_label_tv.setVisibility(View.GONE);
                    TextView example_tv = (TextView) popup.findViewById(R.id.example_value);
                    example_tv.setVisibility(View.GONE);
                }

                // Reached only when at least one of the two fields is shown.
                glossaryComingSoonTextView.setVisibility(View.GONE);
            }
            // On dismiss, the TextView passed in gets its button look back: 10 px side margins,
            // left gravity in its LinearLayout, centred text, a minimum width of 150, 20 px side
            // padding and vertical padding from resources.
            _dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(10, 0, 10, 0);
                    layoutParams.gravity = Gravity.LEFT;
                    _glossaryTextView.setLayoutParams(layoutParams);
                    _glossaryTextView.setGravity(Gravity.CENTER);
                    _glossaryTextView.setTextSize(getResources().getInteger(R.dimen.glossary_buttons_text_size));
                    _glossaryTextView.setTextColor(getResources().getColor(R.color.CLR_TAPESCRIPT_CHILD_TEXT));
                    _glossaryTextView.setMinWidth(150);
                    _glossaryTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.glossary_btn));
                    _glossaryTextView.setPadding(20, getResources().getInteger(R.dimen.glossary_buttons_margin), 20, getResources().getInteger(R.dimen.glossary_buttons_margin));
                    _dialog.dismiss();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only the close button is handled; dismissing here also runs the dismiss listener set in the
     * constructor.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.dialog_close:
                _dialog.dismiss();
                break;

            default:
                break;
        }

    }
}

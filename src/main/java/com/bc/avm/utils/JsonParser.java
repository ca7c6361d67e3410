/*
 * Parses two server JSON payloads into the app's models. One call turns an episode's content
 * document into an Episode plus its questions, transcript segments and glossary, then writes them
 * all through the DAOs. The other turns a catalogue response into Series objects, each carrying
 * its Episode list, without touching storage. Blank text fields mostly become the literal string
 * "null". A blank episode id or media file, a missing required key or a wrongly typed value throws
 * and aborts the whole parse. All parsing finishes before the first DAO call, so a failure or
 * interrupt stops before anything is written.
 */
package com.bc.avm.utils;

import android.content.Context;
import android.util.Log;

import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.GlossaryDao;
import com.bc.avm.database.dao.QuestionsDao;
import com.bc.avm.database.dao.TapeScriptDao;
import com.bc.avm.interfaces.ProgressDialogListener;
import com.bc.avm.model.Series;
import com.bc.avm.model.databse.Episode;
import com.bc.avm.model.databse.Glossary;
import com.bc.avm.model.databse.Questions;
import com.bc.avm.model.databse.TapeScript;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    private static final String TAG = "JsonParser";

    private static final String EPISODE_ID = "eid";
    private static final String EPISODE_DESCRIPTION = "description";
    private static final String EPISODE_MEDIAFILE = "mediafile";
    private static final String EPISODE_GLOSSARY = "glossary";
    private static final String EPISODE_TAPESCRIPT = "tapescript";

    private static final String EPISODE_TAPESCRIPT_MEDIA_START = "mediastart";
    private static final String EPISODE_TAPESCRIPT_MEDIA_STOP = "mediastop";
    private static final String EPISODE_TAPESCRIPT_TEXT = "text";
    private static final String EPISODE_TAPESCRIPT_GLOSSARY = "glossary";

    private static final String GLOSSARY_ID = "id";
    private static final String GLOSSARY_DEF = "def";
    private static final String GLOSSARY_EXAMPLE = "example";
    private static final String GLOSSARY_IMAGE = "image";
    private static final String GLOSSARY_TRANS = "trans";
    private static final String GLOSSARY_POS = "pos";
    private static final String GLOSSARY_WORD = "word";

    /**
     * Fills the passed-in episode in place, then persists the questions, the updated episode, the
     * transcript rows and, when present, the glossary entries, in that order. It throws a plain
     * Exception for a blank id or media file and JSONException for missing or mistyped keys.
     */
    public static void parseEpisodeAndQuestion(String result, Context context, ProgressDialogListener progressDialogListener, Episode episode) throws Exception {
        Log.i(TAG, "parseEpisodeAndQuestion()");

        JSONObject contentmeta = new JSONObject(result);

        // The trimmed "eid" is what every question, transcript row and glossary entry is keyed to
        // later, so it must be set before the loops below run.
        if (contentmeta.getString(EPISODE_ID).trim().length() > 0)
            episode.setEpisodeId(contentmeta.getString(EPISODE_ID).trim());
        else
            throw new Exception();

        // A blank description is stored as the text "null", the placeholder this class uses for an
        // absent value.
        if (contentmeta.getString(EPISODE_DESCRIPTION).trim().length() > 0)
            episode.setEpisodeDescription(contentmeta.getString(EPISODE_DESCRIPTION).trim());
        else
            episode.setEpisodeDescription("null");

        if (contentmeta.getString(EPISODE_MEDIAFILE).trim().length() > 0)
            episode.setEpisodeMediaFile(contentmeta.getString(EPISODE_MEDIAFILE).trim());
        else
            throw new Exception();

        ArrayList<Glossary> glossarieList = new ArrayList<>();
        // optJSONArray gives null when the key is missing or is not an array, so the episode
        // glossary is optional.
        JSONArray glossaries = contentmeta.optJSONArray(EPISODE_GLOSSARY);
        if (glossaries != null) {
            int glossariesLength = glossaries.length();
            for (int i = 0; i < glossariesLength; i++) {
                JSONObject glossaryJsonObj = glossaries.getJSONObject(i);
                Glossary glossary = new Glossary();
                // Each glossary entry must have an id, because getString throws without it; def,
                // example and word fall back to "null".
                glossary.setId(glossaryJsonObj.getString(GLOSSARY_ID));
                glossary.setDef(glossaryJsonObj.optString(GLOSSARY_DEF, "null").toString());
                glossary.setExample(glossaryJsonObj.optString(GLOSSARY_EXAMPLE, "null").toString());
                glossary.setEpisodeId(episode.getEpisodeId());
                glossary.setWord(glossaryJsonObj.optString(GLOSSARY_WORD, "null").toString());
                glossarieList.add(glossary);
            }
        } else {
            // Null, not an empty list, marks a missing glossary so the final insert is skipped; an
            // empty array still yields an empty list that is passed to the DAO.
            glossarieList = null;
        }

        ArrayList<TapeScript> tapeScriptList = new ArrayList<>();
        // getString returns the array's JSON text, which is parsed again here, so the tapescript
        // key is required and must hold a JSON array.
        JSONArray tapescript = new JSONArray(contentmeta.getString(EPISODE_TAPESCRIPT));
        int length = tapescript.length();
        for (int i = 0; i < length; i++) {
            // Checked once per segment so that an interrupted worker thread abandons a long
            // transcript; since all writes come after the loops, nothing is stored.
            if (Thread.currentThread().isInterrupted())
                throw new Exception();

            TapeScript tapeScript = new TapeScript();
            JSONObject jsonObject = tapescript.getJSONObject(i);

            // Reads the top-level eid again; it already passed the blank check, so every segment
            // gets the same trimmed episode id.
            if (contentmeta.getString(EPISODE_ID).trim().length() > 0)
                tapeScript.setEpisodeId(contentmeta.getString(EPISODE_ID).trim());
            else
                throw new Exception();

            // mediastart and mediastop must be present and convertible to int, or getInt throws.
            tapeScript.setStartTime(jsonObject.getInt(EPISODE_TAPESCRIPT_MEDIA_START));
            tapeScript.setEndTime(jsonObject.getInt(EPISODE_TAPESCRIPT_MEDIA_STOP));
            JSONObject texts = jsonObject.getJSONObject(EPISODE_TAPESCRIPT_TEXT);
            // The text object is stored as its serialized JSON rather than as separate fields; for
            // example, an empty object is stored as "{}".
            if (texts.toString().trim().length() > 0)
                tapeScript.setEpisodeTranscript(texts.toString().trim());
            else
                throw new Exception();

            //  Tape script glossaries are optional

            JSONArray tapeScriptGlossaries = jsonObject.optJSONArray(EPISODE_TAPESCRIPT_GLOSSARY);
            // The segment's glossary array is kept as JSON text, or as "null" when absent.
            if (tapeScriptGlossaries != null) {
                tapeScript.setGlossary(tapeScriptGlossaries.toString());
            } else {
                tapeScript.setGlossary("null");
            }

            tapeScriptList.add(tapeScript);
        }

        ArrayList<Questions> questionsList = new ArrayList<>();
        JSONArray questions = contentmeta.getJSONArray("questions");
        int questionsLength = questions.length();
        for (int i = 0; i < questionsLength; i++) {
            if (Thread.currentThread().isInterrupted())
                throw new Exception();
            // The loop index starts at 0, so for episode "E7" the first question's id is "E7_0".
            // Ids therefore depend on array order: reordering the server list changes which id
            // each question gets.
            Questions question = new Questions();

            JSONObject jsonObject = questions.getJSONObject(i);

            // Id is episode id and index joined by "_", e.g. episode "E7" gives "E7_1", "E7_2", so
            // "E7" question 11 ("E7_11") and "E71" question 1 ("E71_1") stay apart.
            question.setId(episode.getEpisodeId() + "_" + i);

            // The answers, options and questionBody fields follow one rule. An absent key leaves
            // the field unset, an empty array becomes "null", and a non-empty array is stored as
            // its JSON text. A value that is not an array makes getJSONArray throw.
            if (jsonObject.has("answers")) {
                if (jsonObject.getJSONArray("answers").length() > 0)
                    question.setAnswers(jsonObject.getString("answers").trim());
                else
                    question.setAnswers("null");
            }

            if (jsonObject.has("options")) {
                if (jsonObject.getJSONArray("options").length() > 0)
                    question.setOptions(jsonObject.getString("options").trim());
                else
                    question.setOptions("null");
            }

            // optionsLayout and the text keys after it are required, since getString throws on a
            // missing key; only a blank value falls back to "null".
            if (jsonObject.getString("optionsLayout").trim().length() > 0)
                question.setOptionLayout((jsonObject.getString("optionsLayout")).trim());
            else
                question.setOptionLayout("null");

            if (jsonObject.has("questionBody")) {
                if (jsonObject.getJSONArray("questionBody").length() > 0)
                    question.setQuestionBody(jsonObject.getString("questionBody").trim());
                else
                    question.setQuestionBody("null");
            }

            if (jsonObject.getString("questionLayout").trim().length() > 0)
                question.setQuestionLayout(jsonObject.getString("questionLayout").trim());
            else
                question.setQuestionLayout("null");

            if (jsonObject.getString("responseType").trim().length() > 0)
                question.setResponseType(jsonObject.getString("responseType").trim());
            else
                question.setResponseType("null");

            if (jsonObject.getString("rubric").trim().length() > 0)
                question.setQuestionRubric(jsonObject.getString("rubric").trim());
            else
                question.setQuestionRubric("null");

            if (jsonObject.getString("type").trim().length() > 0)
                question.setQuestionType(jsonObject.getString("type").trim());
            else
                question.setQuestionType("null");

            if (jsonObject.getString("modelParagraph").trim().length() > 0)
                question.setModelParagraph(jsonObject.getString("modelParagraph").trim());
            else
                question.setModelParagraph("null");

            episode.setSessionTime(0);
            question.setEpisodeId(episode.getEpisodeId());
            questionsList.add(question);
        }

        // DAO writes start only here. Questions go first and the glossary last, and the glossary
        // insert is skipped when the episode had no glossary key.
        new QuestionsDao(context).insertQuestionList(questionsList);
        new EpisodeDao(context).updateEpisodes(episode);
        new TapeScriptDao(context).insertTapeScriptList(tapeScriptList);
        if (glossarieList != null)
            new GlossaryDao(context).insertGlossaryList(glossarieList);

    }


    /**
     * Builds the series list from a catalogue whose "series" array holds entries that each have an
     * "episodes" array. Nothing is stored. Every key read with getString must be present, or
     * JSONException aborts the whole call.
     */
    public static ArrayList<Series> parseSearchResult(String result, Context context)
            throws JSONException, Exception {

        JSONObject contentmeta = new JSONObject(result);
        JSONArray series = contentmeta.getJSONArray("series");

        ArrayList<Series> seriesList = new ArrayList<>();
        int length = series.length();
        for (int i = 0; i < length; i++) {
            Series serie = new Series();
            JSONObject jsonObject;
            jsonObject = series.getJSONObject(i);

            // Trimming runs before each blank check, so a value of only spaces also becomes
            // "null".
            if (jsonObject.getString("guid").trim().length() > 0)
                serie.setSeriesId(jsonObject.getString("guid").trim());
            else
                serie.setSeriesId("null");

            if (jsonObject.getString("title").trim().length() > 0)
                serie.setSeriesTitle(jsonObject.getString("title").trim());
            else
                serie.setSeriesTitle("null");

            if (jsonObject.getString("description").trim().length() > 0)
                serie.setSeriesDescription(jsonObject.getString("description").trim());
            else
                serie.setSeriesDescription("null");

            if (jsonObject.getString("cost").trim().length() > 0)
                serie.setSeriesCost(jsonObject.getString("cost").trim());
            else
                serie.setSeriesCost("null");

            if (jsonObject.getString("level").trim().length() > 0)
                serie.setSeriesLevel(jsonObject.getString("level").trim());
            else
                serie.setSeriesLevel("null");

            // version is parsed as a float: "1.5" gives 1.5f, a blank value gives 0.0 and a
            // non-numeric value throws NumberFormatException.
            if (jsonObject.getString("version").trim().length() > 0)
                serie.setSeriesVersion(Float.parseFloat(jsonObject.getString("version").trim()));
            else
                serie.setSeriesVersion((float) 0.00);

            if (jsonObject.getString("media").trim().length() > 0)
                serie.setSeriesMediaType(jsonObject.getString("media").trim());
            else
                serie.setSeriesMediaType("null");

            if (jsonObject.getString("icon").trim().length() > 0)
                serie.setSeriesIcon(jsonObject.getString("icon").trim());
            else
                serie.setSeriesIcon("null");

            if (jsonObject.getString("length").trim().length() > 0)
                serie.setSeriesLength(jsonObject.getString("length").trim());
            else
                serie.setSeriesLength("null");

            if (jsonObject.getString("noofepisodes").trim().length() > 0)
                serie.setSeriesNumberOfepisode(jsonObject.getString("noofepisodes").trim());
            else
                serie.setSeriesNumberOfepisode("null");

            ArrayList<Episode> episodes = new ArrayList<>();
            JSONArray episode = jsonObject.getJSONArray("episodes");

            int episodesLength = episode.length();
            for (int j = 0; j < episodesLength; j++) {
                Episode episodeObj = new Episode();
                JSONObject jsonEpisode = episode.getJSONObject(j);

                if (jsonEpisode.getString("id").trim().length() > 0)
                    episodeObj.setEpisodeId(jsonEpisode.getString("id").trim());
                else
                    episodeObj.setEpisodeId("null");

                if (jsonEpisode.getString("name").trim().length() > 0)
                    episodeObj.setEpisodeName(jsonEpisode.getString("name").trim());
                else
                    episodeObj.setEpisodeName("null");

                if (jsonEpisode.getString("media").trim().length() > 0)
                    episodeObj.setEpisodeMediaType(jsonEpisode.getString("media").trim());
                else
                    episodeObj.setEpisodeMediaType("null");

                if (jsonEpisode.getString("size").trim().length() > 0)
                    episodeObj.setEpisodeSize(jsonEpisode.getString("size").trim());
                else
                    episodeObj.setEpisodeSize("null");

                if (jsonEpisode.getString("version").trim().length() > 0)
                    episodeObj.setEpisodeVersion(jsonEpisode.getString("version").trim());
                else
                    episodeObj.setEpisodeVersion("null");

                // contenturl is the one optional episode key. When it is absent the setter is not
                // called; when present, even a blank value is stored, as an empty string.
                if (jsonEpisode.has("contenturl"))
                    episodeObj.setContentUrl(jsonEpisode.getString("contenturl").trim());

                if (jsonEpisode.getString("description").trim().length() > 0)
                    episodeObj.setEpisodeDescription((jsonEpisode.getString("description")).trim());
                else
                    episodeObj.setEpisodeDescription("null");

                episodes.add(episodeObj);
            }

            serie.setSeriesEpisodeList(episodes);
            seriesList.add(serie);
        }
        return seriesList;
    }

}

/*
 * Grades each question type end to end. load writes a Questions row from a JSON string built by
 * question and items, then reads it back from QuestionsDao. show sets the question view as the
 * host activity's content. Taps, typing or drags answer the question, check fires the check event,
 * and stored reads back the saved UserResponse. setUp gives the static TSBaseActivity widgets
 * fresh views and disables the check button, so a test can see answering enable it. Each test
 * loads one question under the single id EID plus "_0".
 */
package com.bc.avm.questions;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.avm.AppTestSupport;
import com.bc.avm.R;
import com.bc.avm.customlayout.FlowLayout;
import com.bc.avm.database.dao.QuestionsDao;
import com.bc.avm.database.dao.UserResponseDao;
import com.bc.avm.event.notifier.EventNotifier;
import com.bc.avm.model.databse.Questions;
import com.bc.avm.model.databse.UserResponse;
import com.bc.avm.questions.activities.FIBActivity;
import com.bc.avm.questions.activities.MatchSortTemplate;
import com.bc.avm.questions.activities.McqActivity;
import com.bc.avm.questions.activities.ReorderingActivity;
import com.bc.avm.questions.activities.ReorderingHorizontalActivity;
import com.bc.avm.questions.activities.UserResult;
import com.bc.avm.series.episodes.TSBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Grading rules of each question type: each view is built as the exercise panel builds it,
 * answered by taps, typing or drags, checked, and the stored response is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionGradingTest {

    /**
     * Episode id shared by the question, its stored row and its response.
     */
    private static final String EID = "S1E01";
    /**
     * Total question count passed to every view.
     */
    private static final int TOTAL = 8;

    /**
     * Activity that hosts each question view and gives the DAOs their context.
     */
    private TSBaseActivity host;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // These statics keep their values between tests in the same class loader, so each test
        // clears the listener and replaces the shared widgets.
        EventNotifier.lisner = null;
        host = Robolectric.buildActivity(TSBaseActivity.class).setup().get();
        TSBaseActivity.answer = new ImageView(host);
        TSBaseActivity.answerText = new TextView(host);
        TSBaseActivity.checkQuestion = new ImageView(host);
        // The check button starts disabled, so isEnabled shows whether the current answer lets the
        // question be checked.
        TSBaseActivity.checkQuestion.setEnabled(false);
    }

    /** Stores one question the way JsonParser does and loads it back as the panel does. */
    private Questions load(String json) throws Exception {
        // Copies the type, rubric, body, options, answers and layouts from the JSON into a
        // Questions row; the row is then inserted and read back so the view receives the stored
        // form.
        JSONObject o = new JSONObject(json);
        Questions q = new Questions();
        q.setId(EID + "_0");
        q.setEpisodeId(EID);
        q.setQuestionType(o.getString("type"));
        q.setQuestionRubric(o.getJSONObject("rubric").toString());
        q.setQuestionBody(text(o.getJSONArray("questionBody")));
        q.setOptions(text(o.getJSONArray("options")));
        q.setAnswers(text(o.getJSONArray("answers")));
        // A missing optionsLayout or questionLayout becomes the string "null", not a Java null.
        q.setOptionLayout(o.optString("optionsLayout", "null"));
        q.setQuestionLayout(o.optString("questionLayout", "null"));
        // The response type and model paragraph are stored as the string "null".
        q.setResponseType("null");
        q.setModelParagraph("null");
        new QuestionsDao(host).insertQuestionList(new ArrayList<>(Arrays.asList(q)));
        return reload();
    }

    private Questions reload() throws Exception {
        return new QuestionsDao(host).getQuestionList(EID).get(0);
    }

    private static String text(JSONArray a) {
        // An empty JSON array is stored as the string "null"; any other array is stored as its
        // JSON text.
        return a.length() > 0 ? a.toString() : "null";
    }

    /**
     * Builds a JSON array of text items; items("a", "b") gives
     * [{"type":"text","data":"a"},{"type":"text","data":"b"}].
     */
    private static String items(String... data) {
        StringBuilder sb = new StringBuilder("[");
        for (String d : data) {
            // A comma goes before every entry except the first, which is the one added while the
            // builder still holds only "[".
            sb.append(sb.length() > 1 ? "," : "").append("{\"type\":\"text\",\"data\":\"").append(d).append("\"}");
        }
        return sb.append("]").toString();
    }

    /**
     * Every question gets the rubric "Answer." and optionsLayout "1col"; only the question layout
     * changes between tests.
     */
    private static String question(String type, String body, String options, String answers, String qlayout) {
        return "{\"type\":\"" + type + "\",\"rubric\":{\"english\":\"Answer.\"},\"questionBody\":" + body
                + ",\"options\":" + options + ",\"answers\":" + answers
                + ",\"optionsLayout\":\"1col\",\"questionLayout\":\"" + qlayout + "\"}";
    }

    private <T extends View> T show(T view) {
        host.setContentView(view);
        // Idling lets layout and posted work finish before the test taps or reads the view.
        shadowOf(getMainLooper()).idle();
        return view;
    }

    private UserResponse stored() throws Exception {
        // Returns the response saved for the single question, or null once it has been reset.
        return new UserResponseDao(host).getUserResponse(EID + "_0");
    }

    private void check() {
        // Fires the check event and idles, so grading, saving and the result dialog have finished
        // before any assert runs.
        new EventNotifier().notifyEventCheck();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void mcqSingleAnswerIsGradedStoredAndShown() throws Exception {
        Questions q = load(question("mcq", items("Who is Anna?"), items("A teacher", "A neighbour", "A doctor"),
                "[\"2\"]", ""));
        McqActivity view = show(new McqActivity(host, q, 1, TOTAL, EID, 320, null, true, "english"));
        view.findViewById(1).performClick();
        assertTrue(TSBaseActivity.checkQuestion.isEnabled());

        check();
        assertEquals("1|", stored().getResponseData());
        assertTrue(stored().getIsCorrect());
        assertTrue(q.isAttempted() && q.isCorrect());
        // Checking also opens the UserResult dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserResult);
    }

    @Test
    public void mcqSeveralAnswersNeedEachListedOption() throws Exception {
        Questions q = load(question("mcq", items("Which words does Anna say?"),
                items("Hello", "Goodbye", "Welcome", "Sorry", "Thanks"), "[\"1\",\"3\"]", ""));
        McqActivity view = show(new McqActivity(host, q, 2, TOTAL, EID, 320, null, true, "english"));
        view.findViewById(0).performClick();
        assertFalse(TSBaseActivity.checkQuestion.isEnabled());
        view.findViewById(1).performClick();
        assertTrue(TSBaseActivity.checkQuestion.isEnabled());
        check();
        // Taps 0 and 1 mean options 1 and 2, which does not match answers 1 and 3, so the response
        // is wrong.
        assertEquals("0|1|", stored().getResponseData());
        assertFalse(stored().getIsCorrect());

        new EventNotifier().notifyEventReset();
        // A reset deletes the stored response.
        assertEquals(null, stored());
        view.findViewById(0).performClick();
        view.findViewById(2).performClick();
        check();
        // Taps 0 and 2 mean options 1 and 3, which matches both answers, so the response is
        // correct.
        assertEquals("0|2|", stored().getResponseData());
        assertTrue(stored().getIsCorrect());
    }

    @Test
    public void mcqNestedAnswersCheckEachGroup() throws Exception {
        Questions q = load(question("mcq", items("Which words does Anna say?"),
                items("Hello", "Goodbye", "Welcome"), "[[\"1\"],[\"3\"]]", ""));
        McqActivity view = show(new McqActivity(host, q, 1, TOTAL, EID, 320, null, true, "english"));
        view.findViewById(0).performClick();
        view.findViewById(1).performClick();
        check();
        // Taps 0 and 1 cover option 1 but not option 3, so the question is graded wrong.
        assertFalse(q.isCorrect());
    }

    @Test
    public void fibTypedAnswersAreStoredAsCorrect() throws Exception {
        // Each "GAP" in the body becomes a typed field; the first gap is id 200 and the second is
        // id 201.
        Questions q = load(question("fib", "[\"Hello, I'm\",\"GAP\",\". I live next\",\"GAP\"]", "[]",
                "[[\"Anna\"],[\"door\"]]", ""));
        FIBActivity view = show(new FIBActivity(host, q, 3, TOTAL, EID, 320, null, true, "english"));
        ((EditText) view.findViewById(200)).setText("anna");
        // Text in any one gap is enough to enable the check button.
        assertTrue(TSBaseActivity.checkQuestion.isEnabled());
        ((EditText) view.findViewById(201)).setText("DOOR");
        check();
        // The stored response joins the gaps with "|"; "anna" and "DOOR" are graded correct
        // against "Anna" and "door", so case is ignored.
        assertEquals("anna|DOOR", stored().getResponseData());
        assertTrue(q.isCorrect());
        assertTrue(stored().getIsCorrect());
        // The correct flag is also written back to the stored question, as reload shows.
        assertTrue(reload().isCorrect());
    }

    @Test
    public void fibTypedReopensWithEachSavedAnswerInItsOwnGap() throws Exception {
        load(question("fib", "[\"Hello, I'm\",\"GAP\",\". I live next\",\"GAP\"]", "[]",
                "[[\"Anna\"],[\"door\"]]", ""));
        FIBActivity view = show(new FIBActivity(host, reload(), 3, TOTAL, EID, 320, null, true, "english"));
        ((EditText) view.findViewById(201)).setText("door");
        check();
        // An empty first gap is stored as an empty entry, giving "|door".
        assertEquals("|door", stored().getResponseData());

        FIBActivity reopened = show(new FIBActivity(host, reload(), 3, TOTAL, EID, 320, null, true, "english"));
        assertEquals("", ((EditText) reopened.findViewById(200)).getText().toString());
        // Reopening the question puts each saved part back into its own gap and disables the gap
        // that was filled.
        assertEquals("door", ((EditText) reopened.findViewById(201)).getText().toString());
        assertFalse(reopened.findViewById(201).isEnabled());
    }

    @Test
    public void fibTypedDeletingKeepsCheckWhileTextRemainsAndNextSavesIt() throws Exception {
        load(question("fib", "[\"Hello, I'm\",\"GAP\",\". I live next\",\"GAP\"]", "[]",
                "[[\"Anna\"],[\"door\"]]", ""));
        FIBActivity view = show(new FIBActivity(host, reload(), 3, TOTAL, EID, 320, null, true, "english"));
        EditText first = (EditText) view.findViewById(200);
        EditText second = (EditText) view.findViewById(201);
        first.setText("Annas");
        // Removing the last character turns "Annas" into "Anna", and the check button stays
        // enabled while any gap still holds text.
        first.getText().delete(4, 5);
        assertTrue(TSBaseActivity.checkQuestion.isEnabled());
        second.setText("d");
        // Clearing the second gap also leaves the check button enabled, because the first gap
        // still holds "Anna".
        second.getText().clear();
        assertTrue(TSBaseActivity.checkQuestion.isEnabled());

        // The next event saves the typed answers without a check, giving "Anna|" with the second
        // gap empty.
        new EventNotifier().notifyEventNext();
        assertEquals("Anna|", stored().getResponseData());
    }

    @Test
    public void fibOptionButtonFillsTheGapAndIsGraded() throws Exception {
        Questions q = load(question("fib", items("Nice to", "GAP", "you!"), items("meet", "see", "know"),
                "[[\"1\"]]", ""));
        FIBActivity view = show(new FIBActivity(host, q, 4, TOTAL, EID, 320, null, true, "english"));
        // Tapping an option button writes its text into the gap field, id 200.
        view.findViewById(0).performClick();
        assertEquals("meet", ((EditText) view.findViewById(200)).getText().toString());
        check();
        assertEquals("meet", stored().getResponseData());
        assertTrue(stored().getIsCorrect());
    }

    /** Taps the odd-id right-column buttons of a match question until they read in order. */
    @Test
    public void matchSortSwapsIntoTheRightOrder() throws Exception {
        // Expected right-column order, which matches the row order of the left column.
        List<String> right = Arrays.asList("Hi!", "Thanks.", "Fine.");
        Questions q = load(question("matchsort", items("Hello!", "Thank you.", "How are you?"),
                items("Hi!", "Thanks.", "Fine."), "[]", ""));
        MatchSortTemplate view = show(new MatchSortTemplate(host, q, 5, TOTAL, EID, 320, null, true, "english"));
        // One unconditional first swap makes at least one pair of taps happen, whatever order the
        // shuffled buttons start in.
        swap(view, 1, 3);
        for (int row = 0; row < 3; row++) {
            for (int other = row + 1; other < 3; other++) {
                // Right-column buttons have the odd ids row × 2 + 1, so row 2 is id 5; each later
                // row holding the wanted text is swapped into the current row.
                if (((Button) view.findViewById(other * 2 + 1)).getText().toString().equals(right.get(row))) {
                    swap(view, row * 2 + 1, other * 2 + 1);
                }
            }
        }
        assertTrue(TSBaseActivity.checkQuestion.isEnabled());
        check();
        // The right-column texts are stored in row order, each followed by "|".
        assertEquals("Hi!|Thanks.|Fine.|", stored().getResponseData());
        assertTrue(stored().getIsCorrect());
    }

    private static void swap(View view, int first, int second) {
        // Tapping one button and then another swaps or moves them.
        view.findViewById(first).performClick();
        view.findViewById(second).performClick();
    }

    /** Taps pairs of items until they stand in the given order. */
    private void putInOrder(ReorderingActivity view, List<String> order) {
        // A selection sort done through taps: for each slot, any later button holding the wanted
        // text is swapped into that slot.
        for (int slot = 0; slot < order.size(); slot++) {
            for (int i = slot + 1; i < order.size(); i++) {
                if (((Button) view.findViewById(i)).getText().toString().equals(order.get(slot))) {
                    swap(view, i, slot);
                }
            }
        }
    }

    @Test
    public void reorderingVerticalMovesTheTappedItemToTheTappedSlot() throws Exception {
        Questions q = load(question("reordering", "[]", items("Wake up", "Have breakfast", "Go to work"), "[]",
                "vertical"));
        ReorderingActivity view = show(new ReorderingActivity(host, q, 6, TOTAL, 320, EID, null, true, "english"));
        List<String> order = Arrays.asList("Wake up", "Have breakfast", "Go to work");
        String first = ((Button) view.findViewById(0)).getText().toString();
        swap(view, 0, 2);
        // In the vertical layout only the tapped item's new place is checked: the first item ends
        // up in slot 2.
        assertEquals(first, ((Button) view.findViewById(2)).getText().toString());
        putInOrder(view, order);
        check();
        assertEquals("Wake up|Have breakfast|Go to work|", stored().getResponseData());
        assertTrue(stored().getIsCorrect());
    }

    @Test
    public void reorderingRowSwapsTwoTappedWords() throws Exception {
        Questions q = load(question("reordering", "[]", items("I", "live", "here"), "[]", "row"));
        ReorderingActivity view = show(new ReorderingActivity(host, q, 7, TOTAL, 320, EID, null, true, "english"));
        List<String> order = Arrays.asList("I", "live", "here");
        String first = ((Button) view.findViewById(0)).getText().toString();
        String third = ((Button) view.findViewById(2)).getText().toString();
        // In the row layout the two tapped words trade places.
        swap(view, 0, 2);
        assertEquals(third, ((Button) view.findViewById(0)).getText().toString());
        assertEquals(first, ((Button) view.findViewById(2)).getText().toString());
        putInOrder(view, order);
        check();
        assertEquals("I|live|here|", stored().getResponseData());
        assertTrue(stored().getIsCorrect());
    }

    @Test
    public void reorderingHorizontalDragsWordsIntoPlace() throws Exception {
        Questions q = load(question("reordering", "[]", items("Welcome", "to", "the", "street"), "[]",
                "horizontal"));
        ReorderingHorizontalActivity view = show(new ReorderingHorizontalActivity(host, q, 8, TOTAL, 320, EID, null,
                true, "english"));
        FlowLayout flow = (FlowLayout) view.findViewById(R.id.horizontalLayout);
        List<String> order = Arrays.asList("Welcome", "to", "the", "street");
        // A first drag moves word 0 onto slot 3, and it also enables the check button.
        drag(flow, 0, 3);
        assertTrue(TSBaseActivity.checkQuestion.isEnabled());
        for (int slot = 0; slot < 4; slot++) {
            for (int i = slot + 1; i < 4; i++) {
                if (((TextView) flow.getChildAt(i)).getText().toString().equals(order.get(slot))) {
                    drag(flow, i, slot);
                }
            }
        }
        // Dragging reorders the words without adding or dropping any, so the layout still holds
        // four.
        assertEquals(4, flow.getChildCount());
        check();
        assertEquals("Welcome|to|the|street|", stored().getResponseData());
        assertTrue(stored().getIsCorrect());
    }

    /** Drags child from onto child to, and checks the dragged word took that place. */
    private void drag(FlowLayout flow, int from, int to) {
        // Both positions are read before any event is sent, since the drag reorders the children.
        View dragged = flow.getChildAt(from);
        View target = flow.getChildAt(to);
        // The drop point is the target's center, in the FlowLayout's own coordinates.
        float x = target.getLeft() + target.getWidth() / 2f;
        float y = target.getTop() + target.getHeight() / 2f;
        // The press starts 2 px inside the dragged view's top-left corner so that the touch falls
        // on it; the event times 0, 10 and 20 keep down, move and up in order.
        flow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                dragged.getLeft() + 2, dragged.getTop() + 2, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the drop posted before the new order is checked.
        shadowOf(getMainLooper()).idle();
        // The dragged view itself must now be the child at the target index.
        assertEquals(dragged, flow.getChildAt(to));
    }
}

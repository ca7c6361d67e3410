/*
 * Robolectric tests of the exercise panel that AudioTSActivity opens over the eight questions of
 * the installed sample episode S1E01, plus the standalone QuestionPlayerActivity. Each test first
 * installs the episode with its files, then openExercises builds the player and taps play and
 * rightbutton to bring the panel up. The helpers read the question view being shown, its progress
 * label and the resource id each background was inflated from. Every helper that taps idles the
 * main looper afterwards, so work posted by the tap runs before the next assertion. Every
 * controller a test builds is added to screens, and tearDown shuts each one down.
 */
package com.bc.avm.series.episodes;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bc.avm.AppTestSupport;
import com.bc.avm.R;
import com.bc.avm.database.dao.UserResponseDao;
import com.bc.avm.model.databse.UserResponse;
import com.bc.avm.questions.activities.FIBActivity;
import com.bc.avm.questions.activities.InstructionImageHolder;
import com.bc.avm.questions.activities.MatchSortTemplate;
import com.bc.avm.questions.activities.McqActivity;
import com.bc.avm.questions.activities.ReorderingActivity;
import com.bc.avm.questions.activities.ReorderingHorizontalActivity;
import com.bc.avm.questions.activities.UserResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The players' exercise panel over S1E01's eight questions, and QuestionPlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class ExercisePanelTest {

    /**
     * Holds each activity controller a test builds, so tearDown can take every one of them through
     * pause, stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The audio player built by openExercises; it stays null in a test until that helper runs.
     */
    private AudioTSActivity player;

    @Before
    public void setUp() throws Exception {
        // The shared setup has to run before the install, because the install writes through
        // AppTestSupport.app() and AppTestSupport.storage.
        AppTestSupport.setUp();
        InstalledEpisode.install("S1", "S1E01", true);
    }

    @After
    public void tearDown() {
        // Runs in the order the screens were opened.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** Opens the audio player, paused so that the track's end brings no dialog, and its exercises. */
    private void openExercises() {
        // Robolectric's setup() takes the activity through create, start and resume, so its views
        // exist and can be clicked.
        ActivityController<AudioTSActivity> controller = Robolectric.buildActivity(AudioTSActivity.class,
                InstalledEpisode.playIntent("S1", "S1E01", "audio")).setup();
        screens.add(controller);
        player = controller.get();
        // The tap on play toggles playback; backClosesThePanel... taps it a second time to set the
        // track going again.
        click(R.id.play);
        // rightbutton is the control that opens the question panel, as isQuestionPlayerLaunched
        // confirms in the first test.
        click(R.id.rightbutton);
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // Idling runs the handlers the click posted, so views updated through the looper are
        // current when the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private View question() {
        // In the panel the shown question is child 0 of questionView; QuestionPlayerActivity's
        // layout puts it at child 1, as the last test reads.
        return ((RelativeLayout) player.findViewById(R.id.questionView)).getChildAt(0);
    }

    private String progress() {
        // The label includes a leading space, for example " 1/8".
        return text(question(), R.id.qplayer_progress);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int backgroundId(View view) {
        // The drawable's shadow records the resource it was inflated from, so tests can compare it
        // with R.drawable constants instead of pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void swipe(float fromX, float toX) {
        // The scroll view is looked up inside the shown question, so a swipe needs that question
        // to contain mcq_scrollview; the tests only swipe on the first two questions, both
        // McqActivity.
        View scroll = question().findViewById(R.id.mcq_scrollview);
        // Down, a move to the midpoint and up, 20 ms apart and all at y 100; swipe(300, 20) moves
        // 280 px left through x 160.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void exercisesOpenOnQuestionOneAndNextPreviousAndSwipesMoveThroughEveryType() {
        openExercises();
        // Opening the panel hides the tapescript list, starts on question 1 and disables previous,
        // since no question comes before the first.
        assertTrue(player.isQuestionPlayerLaunched());
        assertEquals(View.GONE, player.findViewById(R.id.mytapescriptlistview).getVisibility());
        assertEquals(" 1/8", progress());
        assertFalse(player.findViewById(R.id.previous_question).isEnabled());

        // A leftward swipe goes to the next question and a rightward one goes back.
        swipe(300, 20);
        assertEquals(" 2/8", progress());
        swipe(20, 300);
        assertEquals(" 1/8", progress());

        List<Class<?>> types = new ArrayList<>();
        types.add(question().getClass());
        // Seven taps on next after the first question give eight classes, one per question.
        for (int i = 1; i < 8; i++) {
            click(R.id.next_question);
            types.add(question().getClass());
        }
        assertEquals(Arrays.asList(McqActivity.class, McqActivity.class, FIBActivity.class, FIBActivity.class,
                MatchSortTemplate.class, ReorderingActivity.class, ReorderingActivity.class,
                ReorderingHorizontalActivity.class), types);
        assertEquals(" 8/8", progress());
        // next is disabled on the last question and comes back once previous has moved off it.
        assertFalse(player.findViewById(R.id.next_question).isEnabled());
        click(R.id.previous_question);
        assertEquals(" 7/8", progress());
        assertTrue(player.findViewById(R.id.next_question).isEnabled());
    }

    @Test
    public void footerButtonsReachTheShownQuestion() throws Exception {
        openExercises();
        // check stays disabled until an option is chosen.
        assertFalse(player.findViewById(R.id.check_question).isEnabled());
        // Options are found by small integer view ids; option 1 is the right answer to question 1,
        // as the stored row below shows.
        question().findViewById(1).performClick();
        assertTrue(player.findViewById(R.id.check_question).isEnabled());

        click(R.id.check_question);
        // Responses are keyed by episode id and the zero-based question index, so "S1E01_0"
        // belongs to question 1.
        UserResponse stored = new UserResponseDao(player).getUserResponse("S1E01_0");
        // The stored answer is the chosen option id followed by "|".
        assertEquals("1|", stored.getResponseData());
        assertTrue(stored.getIsCorrect());
        Dialog tick = ShadowDialog.getLatestDialog();
        assertTrue(tick instanceof UserResult);
        assertEquals(R.drawable.ic_correct_answer, backgroundId(tick.findViewById(R.id.user_result_image)));

        click(R.id.answer_question);
        // Each tap on the answer button flips the label between YourAnswer and Answer; the label
        // is searched from the window's decor view.
        assertEquals(player.getString(R.string.YourAnswer), text(player.getWindow().getDecorView(), R.id.answer_text));
        click(R.id.answer_question);
        assertEquals(player.getString(R.string.Answer), text(player.getWindow().getDecorView(), R.id.answer_text));

        click(R.id.reset_question);
        // Reset deletes the stored row and disables answer and reset, which return the question to
        // its unanswered state.
        assertNull(new UserResponseDao(player).getUserResponse("S1E01_0"));
        assertFalse(player.findViewById(R.id.answer_question).isEnabled());
        assertFalse(player.findViewById(R.id.reset_question).isEnabled());
    }

    /** Question 1 right, the match question checked and reset, the rest left: one square each. */
    @Test
    public void doneShowsOneSquarePerQuestionAndItsCloseEnablesDone() {
        openExercises();
        question().findViewById(1).performClick();
        // Four taps move from index 0 to index 4, the MatchSortTemplate question in the order the
        // first test asserts.
        for (int i = 1; i < 5; i++) {
            click(R.id.next_question);
        }
        question().findViewById(1).performClick();
        // Two picks on the match question, checked and then reset, so its square must come out
        // unattempted.
        question().findViewById(3).performClick();
        click(R.id.check_question);
        click(R.id.reset_question);

        click(R.id.done_question);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("1/8", text(result.getWindow().getDecorView(), R.id.score));
        // The result dialog finds each square by the question's zero-based index as its view id.
        assertEquals(R.drawable.result_correct, backgroundId(result.findViewById(0)));
        assertEquals(R.drawable.result_unattempted, backgroundId(result.findViewById(1)));
        assertEquals(R.drawable.result_unattempted, backgroundId(result.findViewById(4)));
        // done stays disabled while the result dialog is open, and closing the dialog enables it
        // again.
        assertFalse(player.findViewById(R.id.done_question).isEnabled());
        result.findViewById(R.id.dialog_close).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(result.isShowing());
        assertTrue(player.findViewById(R.id.done_question).isEnabled());
    }

    @Test
    public void infoIconShowsTheInstructionImageAndALongRubricExpands() {
        openExercises();
        question().findViewById(R.id.id_infoimage).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof InstructionImageHolder);
        assertEquals(R.drawable.mcq_instruction, backgroundId(info.findViewById(R.id.instruction_image)));

        // Legacy graphics measures one pixel per character: a narrow screen makes the rubric too long.
        shadowOf(player.getWindowManager().getDefaultDisplay()).setWidth(80);
        // Five taps reach index 5, the first ReorderingActivity, whose rubric is the one shown in
        // the table at this width.
        for (int i = 1; i < 6; i++) {
            click(R.id.next_question);
        }
        TextView rubric = (TextView) question().findViewById(R.id.qplayer_rubric);
        assertEquals(View.VISIBLE, question().findViewById(R.id.rubrictable).getVisibility());
        question().findViewById(R.id.rubricrow).performClick();
        // Each tap on the row toggles the rubric between a single line and more than one.
        assertEquals(1, rubric.getMaxLines());
        question().findViewById(R.id.rubricrow).performClick();
        assertTrue(rubric.getMaxLines() > 1);
    }

    @Test
    public void backClosesThePanelThePlayerGoesOnAndReopeningShowsTheSavedAnswerLocked() {
        openExercises();
        // The second tap on play resumes the track before the panel closes, so the later check can
        // find it playing.
        click(R.id.play);
        question().findViewById(1).performClick();
        click(R.id.check_question);

        // Back closes only the panel; the activity stays and the tapescript list comes back.
        player.onBackPressed();
        assertFalse(player.isQuestionPlayerLaunched());
        assertFalse(player.isFinishing());
        assertEquals(View.GONE, player.findViewById(R.id.question_panel).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.mytapescriptlistview).getVisibility());
        assertTrue(player.audioTrack.isPlaying() && !player.audioTrack.isPaused());

        click(R.id.rightbutton);
        // Reopening loads the saved answer: the chosen option gets the attempted background, the
        // options stop taking taps, check is disabled and reset stays available.
        assertEquals(R.drawable.qplayer_option_attempted_selected, backgroundId(question().findViewById(1)));
        assertFalse(question().findViewById(0).isClickable());
        assertFalse(player.findViewById(R.id.check_question).isEnabled());
        assertTrue(player.findViewById(R.id.reset_question).isEnabled());
    }

    @Test
    public void answeringTheLastQuestionShowsTheRatePromptOnce() throws Exception {
        for (int i = 1; i < 8; i++) {
            // Questions 2 to 8 are stored as answered before the panel opens, so answering
            // question 1 completes all eight.
            new UserResponseDao(AppTestSupport.app()).insertUserResponse(new UserResponse("S1E01_" + i, "S1E01", "0|", 0));
        }
        openExercises();
        // Answering, checking and resetting twice completes the set twice, yet only one rate
        // prompt may be counted.
        for (int round = 0; round < 2; round++) {
            question().findViewById(0).performClick();
            click(R.id.check_question);
            click(R.id.reset_question);
        }
        int prompts = 0;
        // Counts over every dialog shown during the test, not only the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            prompts += dialog instanceof ApplicationRateDialog ? 1 : 0;
        }
        assertEquals(1, prompts);
    }

    @Test
    public void questionPlayerShowsQuestionOneOfNAndItsButtonsAndBackWork() throws Exception {
        Intent intent = new Intent(AppTestSupport.app(), QuestionPlayerActivity.class).putExtra("seriesId", "S1")
                .putExtra("episodeId", "S1E01").putExtra("mediaType", "audio");
        ActivityController<QuestionPlayerActivity> controller = Robolectric.buildActivity(QuestionPlayerActivity.class,
                intent).setup();
        screens.add(controller);
        QuestionPlayerActivity screen = controller.get();
        RelativeLayout questions = (RelativeLayout) screen.findViewById(R.id.questionView);
        // Here the question view is child 1 of questionView.
        assertEquals(" 1/8", text(questions.getChildAt(1), R.id.qplayer_progress));
        questions.getChildAt(1).findViewById(1).performClick();
        screen.findViewById(R.id.check_question).performClick();
        screen.findViewById(R.id.next_question).performClick();
        assertEquals(" 2/8", text(questions.getChildAt(1), R.id.qplayer_progress));

        // rightIcon plays the part of the panel's done button: it opens the result dialog and is
        // disabled until that dialog is closed.
        screen.findViewById(R.id.rightIcon).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("1/8", text(result.getWindow().getDecorView(), R.id.score));
        assertFalse(screen.findViewById(R.id.rightIcon).isEnabled());
        result.findViewById(R.id.dialog_close).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.rightIcon).isEnabled());

        // leftbutton finishes this screen and starts AudioTSActivity for the same episode.
        screen.findViewById(R.id.leftbutton).performClick();
        assertTrue(screen.isFinishing());
        Intent back = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(AudioTSActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("S1E01", back.getStringExtra("episodeId"));
    }
}

/*
 * Checks the native Mpg123Decoder on a two-second stereo tone at 44100 Hz: opening, reading format
 * and length, seeking, reading samples in chunks until the end, and reading all samples at once.
 * It also covers a file that cannot be opened, where the handle stays 0 and the read and seek
 * calls return -1. Every decoder that was opened is disposed.
 */
package com.bc.avm.audio.speed.rate.changer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The JNI glue over libmpg123, on a 2-second 44.1 kHz stereo tone. */
@RunWith(RobolectricTestRunner.class)
public class Mpg123DecoderTest {

    private static final String TONE = new File("src/test/resources/com/bc/avm/audio/tone.mp3").getAbsolutePath();

    @Before
    public void loadGlue() throws Exception {
        // The player's device class loads the glue library.
        Class.forName("com.bc.avm.series.episodes.AudioTrackDevice");
    }

    @Test
    public void decodesSeeksAndReadsToTheEnd() {
        Mpg123Decoder decoder = new Mpg123Decoder(TONE);
        assertNotEquals(0, decoder.handle);
        assertEquals(2, decoder.getChannels());
        assertEquals(44100, decoder.getRate());
        assertEquals(2.0f, decoder.getLength(), 0.01f);

        // Seeking to frame 44100 lands at the one-second mark of the two-second tone.
        assertEquals(44100, decoder.seek(44100, 0));
        short[] buffer = new short[1024];
        int shorts = 0;
        int read;
        while ((read = decoder.readSamples(buffer, 0, buffer.length)) > 0) {
            shorts += read;
        }
        // The end of the data is signalled by 0, unlike the -1 that an unopened decoder returns.
        assertEquals(0, read);
        // The remaining second has 44100 frames of 2 channels, so 88200 shorts are read.
        assertEquals(44100 * 2, shorts);
        decoder.dispose();

        Mpg123Decoder again = new Mpg123Decoder(TONE);
        // The whole tone is 2 channels × 44100 frames per second × 2 seconds = 176400 shorts.
        assertEquals(2 * 44100 * 2, again.readAllSamples().length);
        again.dispose();
    }

    @Test
    public void aFileThatCannotBeOpenedGivesNoHandleAndNoSamples() {
        Mpg123Decoder decoder = new Mpg123Decoder(TONE + ".missing");
        assertEquals(0, decoder.handle);
        assertEquals(0, decoder.getChannels());
        assertEquals(0f, decoder.getLength(), 0f);
        assertEquals(-1, decoder.readSamples(new short[16], 0, 16));
        assertEquals(-1, decoder.seek(10, 0));
    }
}

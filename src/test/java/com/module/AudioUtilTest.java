/*
 * Drives AudioUtil's play thread under Robolectric. setUp records the live threads so that
 * newThread can pick out the one startPlay creates. play queues a frame and waits until the thread
 * is idle again. Each test then checks that the thread has ended within five seconds of stopPlay.
 */
package com.module;

import android.app.Activity;

import com.quatetec.decoder.AudioObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static com.normelor.module.PreviewUtilTest.newThread;
import static com.normelor.receive.LiveCamera.waitFor;
import static org.junit.Assert.assertFalse;

/** The play thread behind the live sound (J5): the track's release, stop and pause. */
@RunWith(RobolectricTestRunner.class)
public class AudioUtilTest {
    Activity activity;
    Set<Thread> before;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The snapshot is taken before any AudioUtil exists, so the play thread shows up as the
        // only new thread.
        before = new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** Queues one audio32 frame and waits until the thread has played it and waits again. */
    static void play(AudioUtil audio, Thread thread) throws InterruptedException {
        audio.putAudioData(new AudioObject(new byte[64], 0), (byte) AudioUtil.WD_TYPE_AUDIO32);
        // Waiting for an empty queue and a WAITING thread means the frame was consumed, so the
        // next step cannot overlap with its playback.
        waitFor(() -> audio.getQueueSize() == 0 && thread.getState() == Thread.State.WAITING);
    }

    @Test
    public void releasedTrackLeavesThePlayThreadRunningUntilStop() throws Exception {
        // Releasing a track that was never set up must not throw.
        new AudioUtil(activity).releaseAudioTrack();
        AudioUtil audio = new AudioUtil(activity);
        audio.setupAudioTrack(16000, 2);
        audio.startPlay();
        Thread thread = newThread("AudioPlayThread", before);
        // Releasing twice in a row must be harmless, and the two frames below must still be
        // consumed afterwards.
        audio.releaseAudioTrack();
        audio.releaseAudioTrack();
        play(audio, thread);
        play(audio, thread);
        audio.stopPlay();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void stopWhilePausedEndsThePlayThread() throws Exception {
        AudioUtil audio = new AudioUtil(activity);
        audio.setupAudioTrack(16000, 2);
        audio.startPlay();
        Thread thread = newThread("AudioPlayThread", before);
        // The thread is paused before the frame is queued, yet play still expects the queue to
        // empty.
        audio.onPause();
        play(audio, thread);
        audio.stopPlay();
        // Starting and resuming after stopPlay must not keep the old thread alive, as the join
        // below checks.
        audio.startPlay();
        audio.onResume();
        thread.join(5000);
        assertFalse(thread.isAlive());
        // Cleanup after the assertion; the new start above is stopped and the track released.
        audio.stopPlay();
        audio.releaseAudioTrack();
    }
}

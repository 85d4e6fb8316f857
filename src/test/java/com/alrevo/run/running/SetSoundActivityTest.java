/*
 * Drives the sound settings screen under Robolectric and reads results back from
 * PreferenceManager's user setting. One test picks a voice on the voice list screen the settings
 * screen starts. It then checks the stored voice type and the label shown after the settings
 * screen resumes. The other test sets the prompt frequency with the two-wheel picker dialog and
 * confirms it twice, checking the label and the stored rate.
 */
package com.alrevo.run.running;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.widget.SoundFrequencyPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The voice of the run prompts is chosen on the sound screen and kept in the user setting. */
@RunWith(RobolectricTestRunner.class)
public class SetSoundActivityTest {
    @Test
    public void theChosenVoiceIsKeptAndShown() throws Exception {
        TestBackend.signIn("13900000034");
        // Keeps the controller rather than just the activity, so the screen can be paused and
        // resumed later.
        ActivityController<SetSoundActivity> sound = Robolectric.buildActivity(SetSoundActivity.class).setup();
        TestBackend.tap(sound.get().findViewById(R.id.select_sound_type));
        // Tapping the voice row only records a started activity, so the voice list is built from
        // that intent.
        Intent pick = shadowOf(sound.get()).getNextStartedActivity();
        assertEquals(SwitchSoundResourceActivity.class.getName(), pick.getComponent().getClassName());

        SwitchSoundResourceActivity voices = Robolectric.buildActivity(SwitchSoundResourceActivity.class, pick).setup().get();
        voices.findViewById(R.id.txt_sound_male).performClick();
        // The male voice is stored as voice type 1 as soon as it is clicked.
        assertEquals(1, PreferenceManager.INSTANCE.getUserSetting().getVoice_type());
        // Pausing and resuming stands for returning from the voice list; the label is checked only
        // after it.
        sound.pause().resume();
        assertEquals("普通话男声", ((TextView) sound.get().findViewById(R.id.select_sound_type_txt)).getText().toString());
    }

    /** A prompt every 20 minutes, once chosen, stays chosen when the frequency is opened and confirmed again. */
    @Test
    public void aTwentyMinuteFrequencyStaysWhenConfirmedAgain() throws Exception {
        TestBackend.signIn("13961015001");
        SetSoundActivity sound = Robolectric.buildActivity(SetSoundActivity.class).setup().get();
        TestBackend.tap(sound.findViewById(R.id.select_sound_frequence));
        // Lets the picker dialog show before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        SoundFrequencyPickerDialog picker = (SoundFrequencyPickerDialog) ShadowDialog.getLatestDialog();
        picker.getFirstWheel().setCurrentItem(1);
        // A short idle after the first wheel moves lets anything it posted run before the second
        // wheel is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        picker.getSecondWheel().setCurrentItem(3);
        TestBackend.tap(picker.findViewById(R.id.dialog_sound_picker_done));
        assertEquals("每20分钟 播报", ((TextView) sound.findViewById(R.id.select_sound_frequence_txt)).getText().toString());

        TestBackend.tap(sound.findViewById(R.id.select_sound_frequence));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirmed again with no wheel moved, the picker must keep the earlier choice.
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sound_picker_done));
        assertEquals("每20分钟 播报", ((TextView) sound.findViewById(R.id.select_sound_frequence_txt)).getText().toString());
        // Item 3 of the second wheel is stored as rate 3.
        assertEquals(3, PreferenceManager.INSTANCE.getUserSetting().getVoice_rate());
    }
}

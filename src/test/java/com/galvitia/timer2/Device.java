/*
 * Helpers shared by AppStart and the tests. They move simulated time, click views, read back the
 * text on screen, and register sound lengths for the media player. pass is how every caller lets
 * time go by, and press and AppStart both call it after each click, so the app's polling thread
 * and main looper catch up before the next step.
 */
package com.galvitia.timer2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in device's part, shared by the start and the tests: time passing and the lengths of
 * the sounds that its media player plays.
 */
public class Device {

   /**
    * Lets ms pass in 100 ms steps on Robolectric's clock and in real time together, so that the
    * app's polling thread sees each step, and runs what the app posts to the main thread.
    */
   public static void pass(long ms) throws InterruptedException {
      // Time moves in whole 100 ms steps, so other amounts round up. For example, pass(150) runs
      // two steps, which is 200 ms.
      for (long passed = 0; passed < ms; passed += 100) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         // The real sleep is a little longer than the simulated step, which gives the real-time
         // polling thread its turn.
         Thread.sleep(120);
         // Runs whatever the polling thread posted during the sleep, without moving the clock.
         shadowOf(Looper.getMainLooper()).idle();
      }
   }

   /** Clicks each view in turn, as a finger would, letting 100 ms pass after each. */
   public static void press(Activity activity, int... ids) throws InterruptedException {
      for (int id : ids) {
         // An id that is not in the layout makes findViewById return null, and the click then
         // throws NullPointerException.
         activity.findViewById(id).performClick();
         pass(100);
      }
   }

   /** All the text that a view shows, e.g. 00H:01M:30S for the time display. */
   public static String shown(View view) {
      StringBuilder text = new StringBuilder();
      // Walks the view tree depth first and joins the texts of the children in order. A view that
      // is neither a TextView nor a ViewGroup adds nothing.
      if (view instanceof TextView) text.append(((TextView) view).getText());
      else if (view instanceof ViewGroup)
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            text.append(shown(((ViewGroup) view).getChildAt(i)));
      return text.toString();
   }

   /** Robolectric decodes no audio: it is told the length of each res/raw sound, read off the file. */
   public static void knowSounds(Context context) throws Exception {
      for (Field field : R.raw.class.getFields()) {
         if (field.getType() != int.class) continue;   // Robolectric's own field in an instrumented class
         int id = field.getInt(null);
         // AudioSystem needs a stream that supports mark and reset, which BufferedInputStream
         // provides.
         try (InputStream in = new BufferedInputStream(context.getResources().openRawResource(id))) {
            AudioFileFormat sound = AudioSystem.getAudioFileFormat(in);
            // Length is frames divided by frames per second, truncated. For example, 44100 frames
            // at 44100 Hz gives 1000 ms.
            int ms = (int) (sound.getFrameLength() * 1000 / sound.getFormat().getFrameRate());
            // The length is keyed by the android.resource URI with the numeric id. It applies only
            // where the app opens the sound by that same URI.
            ShadowMediaPlayer.addMediaInfo(
                  DataSource.toDataSource(context, Uri.parse("android.resource://com.galvitia.timer2/" + id)),
                  new ShadowMediaPlayer.MediaInfo(ms, 0));
         }
      }
   }
}

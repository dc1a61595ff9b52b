/*
 * Shows a countdown as hours, minutes and seconds sections separated by two colons, and can flash
 * all five parts between their normal text colour and a brightness-inverted one. startFlashing
 * schedules a ScheduleFlash task on a daemon Timer every 400 ms; scheduleFlash posts a Flash to a
 * Handler made on the constructing thread, and flash swaps the colours. stopFlashing replaces the
 * Timer, drops queued flashes and restores the normal colour. Whether it is flashing is saved to
 * and reloaded from shared preferences under "flashing".
 */
package com.galvitia.timer2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;

import junit.framework.Assert;

public class RemainingTimeDisplay extends LinearLayout implements Flashable, IntervalManager.OnIntervalChangeListener {
   
   private TimeDisplaySection hoursSection, minutesSection, secondsSection;
   private TextView colon1, colon2;
   private int defaultColour;
   private int flashColour;
   
   /**
    * Created with the view, so posted flashes run on the view's thread rather than the Timer
    * thread.
    */
   private Handler handler;
   
   /**
    * Milliseconds between colour swaps, so a full flash-and-back cycle takes 800 ms.
    */
   private final int FLASH_INTERVAL = 400;
   /**
    * True while the flash colour is showing; stopFlashing reads it to put the normal colour back.
    */
   private boolean flashState = false;
   private boolean isFlashing = false;
   /**
    * Daemon timer driving the flashes; it is replaced after every cancel because a cancelled Timer
    * cannot schedule again.
    */
   private Timer timer;
   

   public RemainingTimeDisplay(Context context) {
      super(context);
      construct( null );
   }
   
   public RemainingTimeDisplay(Context context, AttributeSet attr) {
      super(context,attr);
      construct( attr );
   }
   
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public RemainingTimeDisplay(Context context, AttributeSet attr, int defStyleAttr) {
      super(context,attr,defStyleAttr);
      construct( attr );
   }
   
   // builds the hours, minutes and seconds sections separated by colons
   private void construct( AttributeSet attrs )
   {
      timer = new Timer( true );
      handler = new Handler();
      
      float timeTextSize = TimeDisplaySection.DEFAULT_TEXT_SIZE;
      
      if( attrs != null ) {
         final TypedArray values = getContext().obtainStyledAttributes(attrs, R.styleable.RemainingTimeDisplay);
         // Only attributes set on the view are visited, so without custom_text_size the default
         // size stays.
         int N = values.getIndexCount();
         for( int i = 0; i < N; i++ ) {
            int attribute = values.getIndex(i);
            switch( attribute ) {
            case R.styleable.RemainingTimeDisplay_custom_text_size:
               timeTextSize = values.getDimension(i, -1);
               // -1 marks a dimension that did not resolve; fall back to the default size.
               if( timeTextSize == -1 ) timeTextSize = TimeDisplaySection.DEFAULT_TEXT_SIZE;
               break;
            }
         }
         values.recycle();
      }
      
      hoursSection = new TimeDisplaySection(getContext(), 'H', timeTextSize);
      minutesSection = new TimeDisplaySection(getContext(), 'M', timeTextSize);
      secondsSection = new TimeDisplaySection(getContext(), 'S', timeTextSize);
      
      colon1 = new TextView(getContext());
      colon2 = new TextView(getContext());
      
      // flash colour is the default colour with its brightness inverted
      defaultColour = colon1.getTextColors().getDefaultColor();
      float[] hsvColour = new float[3];
      Color.colorToHSV(defaultColour, hsvColour);
      // Hue and saturation are kept and only the value flips, e.g. value 0.8 becomes 0.2, and
      // black (value 0) flashes white.
      hsvColour[2] = 1f - hsvColour[2];
      flashColour = Color.HSVToColor( hsvColour );
            
      colon1.setText(":");
      colon1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, timeTextSize);
      colon2.setText(":");
      colon2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, timeTextSize);
      
      addView( hoursSection );
      
      // The hours section is added without these parameters; the colons, minutes and seconds use
      // wrap_content.
      final LayoutParams colonParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
      
      setGravity( Gravity.BOTTOM );
      addView( colon1, colonParams );
      addView( minutesSection, colonParams );
      addView( colon2, colonParams );
      addView( secondsSection, colonParams );
   }
   
   /**
    * Used directly and through onIntervalChange; each section of the interval goes to its own
    * display section.
    */
   public void setRemainingTime( HMSinterval time ) {
      hoursSection.setValue( time.getHoursSection() );
      minutesSection.setValue( time.getMinutesSection() );
      secondsSection.setValue( time.getSecondsSection() );
   }
   
   public void startFlashing() {
      if( isFlashing() ) return;
      isFlashing = true;
      // First flash is immediate, then every FLASH_INTERVAL ms. A second call while
      // flashing is ignored.
      timer.schedule( new ScheduleFlash( this ), 0, FLASH_INTERVAL);
   }
   
   public void stopFlashing() {
      if( isFlashing() ) {
         // Drops the pending ScheduleFlash task; the new Timer is ready for the next
         // startFlashing.
         timer.cancel();
         timer.purge();
         timer = new Timer( true );
         // A flash that the old Timer already posted must not run after flashing stops.
         handler.removeCallbacksAndMessages( null );
         
         // Restores the normal colour with one more flash, while isFlashing is still true so the
         // assertion in flash holds.
         if( flashState ) flash();
         isFlashing = false;
         Assert.assertFalse( isFlashing() );
         Assert.assertFalse( flashState );
      }
   }
   
   public boolean isFlashing() {
      return isFlashing;
   }
   
   @Override
   public void scheduleFlash() {
      handler.post( new Flash( this ) );
   }
   
   @Override
   public void flash() {
      // Only valid while flashing, which is why stopFlashing clears queued Flash posts before
      // clearing isFlashing.
      Assert.assertTrue(isFlashing());
      final int newColour;
      if( flashState ) newColour = defaultColour;
      else newColour = flashColour;
      flashState = ! flashState;
      hoursSection.setTextColour( newColour );
      minutesSection.setTextColour( newColour );
      secondsSection.setTextColour( newColour );
      colon1.setTextColor(newColour);
      colon2.setTextColor(newColour);
   }

   @Override
   public void onIntervalChange(HMSinterval newInterval) {
      setRemainingTime( newInterval );
   }

   /**
    * MainActivity.onPause calls this; only the flashing flag is stored, committed synchronously
    * before the activity goes.
    */
   public void saveState( SharedPreferences pref ) {
      final SharedPreferences.Editor editor = pref.edit();
      editor.putBoolean("flashing", isFlashing());
      editor.commit();
   }
   
   public void loadFromPref( SharedPreferences pref ) {
      // A missing key counts as not flashing; stopFlashing then does nothing unless flashing is
      // already on.
      if( pref.getBoolean("flashing", false) ) {
         startFlashing();
      } else {
         stopFlashing();
      }
   }
   
}

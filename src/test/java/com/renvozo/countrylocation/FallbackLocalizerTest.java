/*
 * Runs FallbackLocalizer under Robolectric with a chosen SIM country and JVM default time zone,
 * and turns the first listener callback into a string such as "SIM FR", "TIMEZONE JP", "failed" or
 * "timeout". locate sets up the telephony shadow and the time zone, starts the localizer, pumps
 * the main looper and blocks on a one-shot latch until a callback arrives. Because the default
 * time zone belongs to the whole JVM, tearDown puts back the zone that was captured when the test
 * instance was made. The tests cover a SIM hit, an empty SIM, a SIM with no result, and a case
 * where neither lookup answers.
 */
package com.renvozo.countrylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FallbackLocalizerTest {

  /**
   * Captured when JUnit builds the instance for each test, so tearDown can restore the zone that
   * locate replaces.
   */
  private final TimeZone zone = TimeZone.getDefault();
  /**
   * The count of one lets the first callback to fire, whichever it is, release locate.
   */
  private final CountDownLatch latch = new CountDownLatch(1);
  /**
   * Written inside the listener callbacks and read by the test thread once the latch opens.
   */
  private volatile String result;

  @After
  public void tearDown() {
    TimeZone.setDefault(zone);
  }

  /**
   * Runs the app's chain with the SIM country and time zone given, letting the whole search time out
   * when asked; the server URL is a closed local port.
   */
  private String locate(String simCountry, String timeZone, boolean timeOut) throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
    TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
    // The idleFor below moves the looper clock forward by the same 3000 that is passed here.
    FallbackLocalizer localizer = new FallbackLocalizer(context,
        new LocalizerConfig("http://127.0.0.1:1/location", null, 104, null, "test", 3000, 0),
        new Localizer.Type[]{Localizer.Type.SIM, Localizer.Type.GPS, Localizer.Type.IP, Localizer.Type.TIMEZONE});
    localizer.setListener(new LocationListener() {
      @Override
      public void onLocationChanged(double longitude, double latitude) {
      }

      @Override
      public void onSuccessed(Localizer.Type type, String json, LocationBean location) {
        result = type + " " + location.getCountry_code();
        latch.countDown();
      }

      @Override
      public void onFailed() {
        result = "failed";
        latch.countDown();
      }

      @Override
      public void onTimeOut() {
        result = "timeout";
        latch.countDown();
      }
    });
    localizer.start();
    // idle runs only the tasks that are already due, without moving the clock, so an immediate
    // answer such as a SIM hit arrives with no timeout firing.
    shadowOf(Looper.getMainLooper()).idle();
    if (timeOut) {
      // Moves the fake clock forward so that delayed main-looper tasks become due, which lets
      // later lookups or the timeout run.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }
    // If no callback arrives within 10 s, the test fails here instead of hanging.
    assertTrue(latch.await(10, TimeUnit.SECONDS));
    return result;
  }

  @Test
  public void simCountryGivesItsLocation() throws Exception {
    // The time zone is Tokyo, yet the SIM answers first and gives FR.
    assertEquals("SIM FR", locate("fr", "Asia/Tokyo", false));
  }

  @Test
  public void withoutSimTheTimeZoneGivesTheLocation() throws Exception {
    // With an empty SIM country, Asia/Tokyo produces JP.
    assertEquals("TIMEZONE JP", locate("", "Asia/Tokyo", true));
  }

  @Test
  public void simCountryWithoutEntryFallsBackToTheTimeZone() throws Exception {
    // SIM "de" gives no result, so Europe/London answers with GB.
    assertEquals("TIMEZONE GB", locate("de", "Europe/London", true));
  }

  @Test
  public void noEntryForSimNorTimeZoneTimesOut() throws Exception {
    // Neither "de" nor Pacific/Fiji answers, so after 3000 ms the timeout callback fires instead
    // of onFailed.
    assertEquals("timeout", locate("de", "Pacific/Fiji", true));
  }
}

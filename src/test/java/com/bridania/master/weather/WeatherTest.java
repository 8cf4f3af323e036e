/*
 * Robolectric test that opens app 101's Weather screen from the landing screen once per
 * temperature unit and compares the visible texts for today and the next two days.
 */
package com.bridania.master.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.SampleData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pointAppAtStubServer();
        AppHost.putSetting("global", "ActiveAppId", "101");
        SampleData.load(101);
    }

    /**
     * Stores the unit before starting the landing screen, so each call starts a fresh screen with
     * that setting.
     */
    private static List<String> openWeather(String celsius) {
        AppHost.putSetting("global", "WeatherCelsius", celsius);
        AppHost.start(LandingActivity.createIntent(AppHost.app()));
        assertTrue(AppHost.tap("Weather"));
        AppHost.follow();
        assertEquals(WeatherActivity.class, AppHost.current().getClass());
        return AppHost.visibleTexts(AppHost.current());
    }

    @Test
    public void showsTodayAndTheNextDaysInTheChosenUnit() {
        assertEquals(List.of("Bridania", "FRIDAY", "July 10", "22", "C", "Sunny", "10%", "25oC", "15oC",
                "Saturday", "July 11", "Partly cloudy", "23°C", "14°C", "Sunday", "July 12", "Showers", "19°C", "12°C"),
                openWeather("true").subList(0, 19));
        // Same forecast in Fahrenheit from index 3, the temperature: 22°C gives 22 × 9/5 + 32 =
        // 71.6, shown as 72; 14°C gives 57.2, shown as 57.
        assertEquals(List.of("72", "F", "Sunny", "10%", "77oF", "59oF", "Saturday", "July 11", "Partly cloudy", "73°F", "57°F"),
                openWeather("false").subList(3, 14));
    }
}

/*
 * Feeds getMessageShowTime string timestamps in milliseconds for 00:05 today, yesterday and a year
 * before that.
 */
package com.fenrevex.zerodiners.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/** The time a message, notice or order row shows (PersonMsgListAdapter, FriendNotifyAdapter, OrderListAdapter). */
public class DateUtilTest {

    private static String at(Calendar c) {
        return String.valueOf(c.getTimeInMillis());
    }

    @Test
    public void messageTimeShowsClockTodayYesterdayThenDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 5);
        // Today shows only the clock, with a leading space.
        assertEquals(" 00:05", DateUtil.getMessageShowTime(at(c)));

        c.add(Calendar.DATE, -1);
        // Yesterday shows 昨天, two spaces and the clock.
        assertEquals("昨天  00:05", DateUtil.getMessageShowTime(at(c)));

        c.add(Calendar.YEAR, -1);
        // Older times show only the date in yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), DateUtil.getMessageShowTime(at(c)));
    }
}

/*
 * Static helpers that parse, format, shift and compare java.util.Date values with Calendar and a
 * set of shared SimpleDateFormat instances, and put day or month ranges on a Parse query's "date"
 * key. The formatters are static and shared, and any method given a non-null TimeZone calls
 * setTimeZone on one of them, so that zone stays in place for every later call that uses the same
 * formatter, including calls from other methods. The string parsers try patterns in a fixed order
 * and fall back to the next one when a pattern fails. Most arithmetic methods catch any exception,
 * print it and return null. The now-minus-an-hour cutoff from filterQueryByDateTime is built by
 * formatting the current time and parsing it back through getDateFromString, getTimeFromString and
 * combineTimeDate. Some methods take months from zero, as Calendar.MONTH does, and the week-view
 * methods take them from one.
 */
package com.pelvinix.onemind.helpers.dates;

import android.text.format.DateUtils;
import android.util.Log;

import com.pelvinix.onemind.helpers.dates.stores.TimeZoneListStore;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHelper {

    private final static String TAG = DateTimeHelper.class.getName();

    /**
     * Day-first date pattern, shared by getDateFromString, getStringFromDate and their callers;
     * its time zone is whatever the last caller with a non-null zone set.
     */
    public final static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    public final static SimpleDateFormat splashDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Third parsing fallback in both string parsers, and the default pattern in
     * getStringAndFormatFromDateAndTime when no formatter is passed; combineTimeDate and
     * combineTimeParamsDate also set its zone.
     */
    private final static SimpleDateFormat extendedDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    public final static SimpleDateFormat cardDateFormat = new SimpleDateFormat("MM/yy");
    /**
     * Fixed to Locale.UK, so digits and the colon do not depend on the device locale; a string
     * parsed with it has no date part, so its Date falls on 1 January 1970 in the formatter's
     * zone.
     */
    private final static SimpleDateFormat hoursDateFormat = new SimpleDateFormat("HH:mm", Locale.UK);
    /**
     * Second parsing fallback; the month is a short name, so which text parses depends on the
     * default locale.
     */
    public final static SimpleDateFormat monthDayYearFormat = new SimpleDateFormat("MMM dd, yyyy");
    public final static SimpleDateFormat monthDayYearFormatExtended = new SimpleDateFormat("MMM dd, yyyy HH:mm");

    /**
     * Returns the date it is given, unchanged, and does not read the time zone, so each formatting
     * method that wraps its input in this call prints the same instant as its NoDST twin.
     */
    public static Date manageDSTIfNeeded (Date date, TimeZone selectedTimeZone) {
        return date;
    }

    /**
     * Parses a time string and returns null when none of the three patterns fits. A plain "14:30"
     * gives 14:30 on 1 January 1970 in the hours formatter's zone, so callers such as
     * combineTimeDate use only its hour and minute.
     */
    public static Date getTimeFromString (String timeStringParam, TimeZone timeZone) {

        Date timeDate = null;
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        try {
            if(timeZone != null) {
                // Only the hours formatter gets the zone; the two fallback formatters parse in
                // whatever zone they already hold.
                hoursDateFormat.setTimeZone(timeZone);
            }
            try {
                // A failed first pattern moves on to the month-name pattern and then to the
                // day-first pattern with a time; a failure of the last one escapes to the outer
                // catch.
                calendar.setTime(hoursDateFormat.parse(timeStringParam));
            } catch (ParseException e) {
                try {
                    calendar.setTime(monthDayYearFormat.parse(timeStringParam));
                } catch (ParseException e2) {
                    calendar.setTime(extendedDateFormat.parse(timeStringParam));
                }
            }
            timeDate = new Date(calendar.getTimeInMillis());
            // The Date was already built from the millis, so clearing the calendar does not change
            // the returned value; the same order is kept throughout the class.
            calendar.clear();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeDate;
    }

    /**
     * Same fallback chain as getTimeFromString, but starting with the day-first date pattern, and
     * returning null when all three fail. parse reads only the leading part of the text, so
     * "05-03-2024 10:00" already matches the first pattern and comes back as 05-03-2024 at
     * midnight.
     */
    public static Date getDateFromString (String dateStringParam, TimeZone timeZone) {

        Date dateDate = null;
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        try {
            if(timeZone != null) {
                simpleDateFormat.setTimeZone(timeZone);
            }
            try {
                calendar.setTime(simpleDateFormat.parse(dateStringParam));
            } catch (ParseException e) {
                try {
                    calendar.setTime(monthDayYearFormat.parse(dateStringParam));
                } catch (ParseException e2) {
                    calendar.setTime(extendedDateFormat.parse(dateStringParam));
                }
            }
            dateDate = new Date(calendar.getTimeInMillis());
            calendar.clear();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateDate;
    }

    /**
     * Takes the hour and minute of timeDate and puts them on the day of dateParam, reading both in
     * timeZone, or in the default zone when it is null. For example, dateParam 05-03-2024 00:00
     * with timeDate 14:30 gives 05-03-2024 14:30. The seconds and milliseconds come from
     * dateParam.
     */
    public static Date combineTimeDate (Date dateParam, Date timeDate, TimeZone timeZone) {

        Calendar calendarTime = Calendar.getInstance(Locale.getDefault());
        if(timeZone != null) {
            calendarTime.setTimeZone(timeZone);
        }
        calendarTime.setTime(timeDate);
        final int hours = calendarTime.get(Calendar.HOUR_OF_DAY);
        final int minutes = calendarTime.get(Calendar.MINUTE);
        // Only the two ints are kept from this calendar, so it can be cleared before the second
        // calendar is built.
        calendarTime.clear();

        Calendar calendarDate = Calendar.getInstance(Locale.getDefault());
        if(timeZone != null) {
            calendarDate.setTimeZone(timeZone);
        }
        calendarDate.setTime(dateParam);
        calendarDate.set(Calendar.HOUR_OF_DAY, hours);
        calendarDate.set(Calendar.MINUTE, minutes);
        Date date = new Date(calendarDate.getTimeInMillis());

        if (timeZone != null) {
            // Sets the zone on the shared extended formatter, so later formatting with it uses
            // this zone even though this method does not format anything.
            extendedDateFormat.setTimeZone(timeZone);
        }
        calendarDate.clear();
        return date;
    }

    /**
     * Same as combineTimeDate but with the hour and minute passed as ints; seconds and
     * milliseconds still come from dateParam, which getSpecificDateMonthQuery relies on.
     */
    public static Date combineTimeParamsDate (Date dateParam, int hours, int minutes, TimeZone timeZone) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        if(timeZone != null) {
            calendar.setTimeZone(timeZone);
        }
        calendar.setTime(dateParam);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);

        Date date = new Date(calendar.getTimeInMillis());
        if(timeZone != null) {
            extendedDateFormat.setTimeZone(timeZone);
        }
        calendar.clear();
        return date;
    }

    /**
     * Moves today back by ageInt years and keeps the current time of day, so an age of 30 on
     * 10-06-2024 gives 10-06-1994. Returns null if the calendar throws.
     */
    public static Date getDateFromAge (int ageInt) {

        Date date = null;
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int ageNegative = -ageInt;
        try {
            calendar.add(Calendar.YEAR, ageNegative);
            date = new Date(calendar.getTimeInMillis());
            calendar.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static int[] getCurrentDate () {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH counts from zero, so March is returned as 2 while the day of month counts
        // from one.
        int [] date = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
        calendar.clear();
        return date;
    }

    public static int[] getCurrentTime () {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Hour on a 24-hour clock, from 0 to 23.
        int [] time = {calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
        calendar.clear();
        return time;
    }

    /**
     * Returns the current time minus one hour, to the minute, with seconds zeroed. At 14:37:12 it
     * gives today 13:37:00, and at 00:20 yesterday 23:20. If anything throws, it returns the
     * current time instead.
     */
    public static Date filterQueryByDateTime () {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        try {

            // The date is the one of an hour ago, so the wrap of the time past midnight stays on it.
            String dateString = simpleDateFormat.format(new Date(System.currentTimeMillis() - 60 * 60 * 1000));
            // The time is taken from now and the hour is subtracted below, while the date string
            // above already uses the instant one hour back.
            String timeString = hoursDateFormat.format(new Date());
            String timeStringMinusAnHour = DateTimeHelper.addHoursToStringTime(hoursDateFormat, timeString, -1);
            // Null zones make each formatter use the zone it currently holds. The date is parsed
            // from a day-only string, so it sits at midnight, and its zero seconds carry through
            // combineTimeDate into the result.
            Date actualCompareDate = combineTimeDate(getDateFromString(dateString, null), getTimeFromString(timeStringMinusAnHour, null), null);
            calendar.clear();
            return actualCompareDate;

        } catch (Exception e) {

            e.printStackTrace();
            // The calendar was never moved, so it still holds the instant getInstance read, which
            // is the current time.
            return new Date(calendar.getTimeInMillis());

        }
    }

    /**
     * Shifts an "HH:mm"-style time string by whole hours and returns the result in the hours
     * format; only the time part is kept, so "00:20" shifted by -1 gives "23:20". If parsing or
     * formatting throws, the input string is returned unchanged.
     */
    private static String addHoursToStringTime (SimpleDateFormat formatToUse, String scheduledTime, int hours) {

        String newString = scheduledTime;
        try {

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            try {
                Date dateTime = formatToUse.parse(scheduledTime);
                calendar.setTime(dateTime);
            } catch (ParseException e) {
                // Second try with the month-name pattern; its failure is caught by the outer
                // handler.
                calendar.setTime(monthDayYearFormat.parse(scheduledTime));
            }
            calendar.add(Calendar.HOUR, hours);

            // A null zone leaves the hours formatter in the zone it already holds.
            newString = getStringFromTime(new Date(calendar.getTimeInMillis()), null);
            calendar.clear();

        } catch (Exception e) {

            e.printStackTrace();

        }

        return newString;
    }

    /**
     * Adds minutesInt minutes, which may be negative, and returns null if the calendar throws, for
     * example when dateParam is null.
     */
    public static Date addMinutesToDateTime (Date dateParam, int minutesInt) {

        Date newDate = null;
        try {

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(dateParam);
            calendar.add(Calendar.MINUTE, minutesInt);
            newDate = new Date(calendar.getTimeInMillis());
            calendar.clear();

        } catch (Exception e) {

            e.printStackTrace();
        }
        return newDate;
    }

    public static Date addHoursToCurrentDateTime (int hoursInt) {

        Date newDate = null;
        try {

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(new Date(System.currentTimeMillis()));
            // Calendar.HOUR shifts by hours and carries over into the date, so at 23:30 adding 1
            // gives 00:30 the next day.
            calendar.add(Calendar.HOUR, hoursInt);
            newDate = new Date(calendar.getTimeInMillis());
            calendar.clear();

        } catch (Exception e) {

            e.printStackTrace();

        }
        return newDate;
    }

    public static Date addHoursToDateTime (Date date, int hoursInt) {

        Date newDate = null;
        try {

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(date);
            calendar.add(Calendar.HOUR, hoursInt);
            newDate = new Date(calendar.getTimeInMillis());
            calendar.clear();

        } catch (Exception e) {

            e.printStackTrace();

        }
        return newDate;
    }

    /**
     * Moves date forward by its whole-day distance from now plus one day. A date three days in the
     * past gets 4 days added and lands on the day after today at its own time of day. The distance
     * is an absolute value, so a date three days ahead also gets 4 days and ends seven days ahead.
     */
    public static Date addDayTime (Date date) {

        Date newDate = null;
        try {

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            Date currentLocalDate = new Date(calendar.getTimeInMillis());
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, daysBetweenDates(date, currentLocalDate) + 1);
            newDate = new Date(calendar.getTimeInMillis());
            calendar.clear();

        } catch (Exception e) {

            e.printStackTrace();

        }
        return newDate;
    }

    public static Date addWeeks (Date date, int weeksInt) {

        Date newDate = null;
        try {

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(date);
            // A negative weeksInt moves the date back; the time of day stays the same.
            calendar.add(Calendar.WEEK_OF_YEAR, weeksInt);
            newDate = new Date(calendar.getTimeInMillis());
            calendar.clear();

        } catch (Exception e) {

            e.printStackTrace();

        }
        return newDate;
    }

    public static Date addWeekTime (Date date) {

        Date newDate = null;
        try {

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(date);
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
            newDate = new Date(calendar.getTimeInMillis());
            calendar.clear();

        } catch (Exception e) {

            e.printStackTrace();

        }
        return newDate;
    }

    public static Date addDaysToDate (Date date, int days) {

        Date newDate = null;
        try {

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(date);
            // DAY_OF_YEAR addition carries over into month and year, so adding 1 to 31-12-2024
            // gives 01-01-2025.
            calendar.add(Calendar.DAY_OF_YEAR, days);
            newDate = new Date(calendar.getTimeInMillis());
            calendar.clear();

        } catch (Exception e) {

            e.printStackTrace();

        }
        return newDate;
    }

    public static Date addMonths (Date date, int months) {

        Date newDate = null;
        try {

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(date);
            // Month addition keeps the day where it can and clamps it otherwise, so 31-01-2024
            // plus one month gives 29-02-2024.
            calendar.add(Calendar.MONTH, months);
            newDate = new Date(calendar.getTimeInMillis());
            calendar.clear();

        } catch (Exception e) {

            e.printStackTrace();

        }
        return newDate;
    }

    public static Date addMonthTime (Date date) {

        Date newDate = null;
        try {

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(date);
            calendar.add(Calendar.MONTH, 1);
            newDate = new Date(calendar.getTimeInMillis());
            calendar.clear();

        } catch (Exception e) {

            e.printStackTrace();

        }
        return newDate;
    }

    /**
     * Returns 0 when the date falls on today in the device's zone and 1 otherwise, whether the
     * date is in the past or the future.
     */
    public static int compareDate (Date date) {

        boolean today = false;
        if(DateUtils.isToday(date.getTime())) {
            today = true;
        }

        if (today) {
            return 0;
        } else {
            return 1;
        }
    }

    public static boolean compareDates (Date date, Date date2) {

        boolean areSameDate = false;
        // True only for the same millisecond; two times a second apart on the same day give false.
        if (date.getTime() == date2.getTime()) {
            areSameDate = true;
        }
        return areSameDate;
    }

    /**
     * Counts calendar months from date to date2 and ignores the days, so 31 January to 1 February
     * is 1 and December 2023 to January 2024 is also 1; it is negative when date2 is earlier.
     */
    public static int getMonthDifference (Date date, Date date2) {

        Calendar mCalendar1 = Calendar.getInstance();
        mCalendar1.setTime(date);
        Calendar mCalendar2 = Calendar.getInstance();
        mCalendar2.setTime(date2);
        int difference = (mCalendar2.get(Calendar.YEAR) - mCalendar1.get(Calendar.YEAR)) * 12 +
                mCalendar2.get(Calendar.MONTH) - mCalendar1.get(Calendar.MONTH);
        return difference;
    }

    /**
     * The cutoff from filterQueryByDateTime is rounded down to the minute, so with a cutoff of
     * 13:37:00 a date at 13:37:30 is not before it.
     */
    public static boolean isDateBeforeNowMinusHour (Date dateToCompare) {

        Log.i(TAG, "isDateBeforeNowMinusHour - " + (dateToCompare.getTime() < DateTimeHelper.filterQueryByDateTime().getTime()));
        return dateToCompare.getTime() < DateTimeHelper.filterQueryByDateTime().getTime();
    }

    public static boolean isDateAfterNowMinusHour (Date dateToCompare) {

        Log.i(TAG, "isDateAfterNowMinusHour - " + (dateToCompare.getTime() > DateTimeHelper.filterQueryByDateTime().getTime()));
        return dateToCompare.getTime() > DateTimeHelper.filterQueryByDateTime().getTime();
    }

    public static boolean isDateAfterToday (Date date) {
        return date.getTime() > System.currentTimeMillis();
    }

    /**
     * True when date2 is strictly later than date1.
     */
    public static boolean isDateAfterDate (Date date1, Date date2) {
        return date2.getTime() > date1.getTime();
    }

    public static boolean isDateAfterMinuteToMidnightToday (Date dateParam) {
        // Builds 23:59 today but keeps the current second and millisecond, so the cutoff lies
        // between 23:59:00 and 23:59:59.999; any date on a later day gives true.
        Calendar calendarLasMinuteToday = Calendar.getInstance(Locale.getDefault());
        calendarLasMinuteToday.setTime(new Date(System.currentTimeMillis()));
        calendarLasMinuteToday.set(Calendar.HOUR_OF_DAY, 23);
        calendarLasMinuteToday.set(Calendar.MINUTE, 59);
        return dateParam.after(new Date(calendarLasMinuteToday.getTimeInMillis()));
    }

    public static int getYearIntFromDate (Date date) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        calendar.clear();
        return year;
    }

    public static int getMonthIntFromDate (Date date) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        calendar.clear();
        return month;
    }

    public static int getDayIntFromDate (Date date) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        // DAY_OF_WEEK gives a weekday number from Calendar.SUNDAY (1) to Calendar.SATURDAY (7),
        // not the day of month.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.clear();
        return day;
    }

    public static int getFirstDayIntFromDate (Date date) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        // The smallest day of the month the calendar allows, 1 for the Gregorian calendar.
        int firstDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        return firstDay;
    }

    public static int getDaysCountFromDate (Date date) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        // Length of the date's month, so any date in February 2024 gives 29.
        int daysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return daysCount;
    }

    public static int getHourTimeFromDate (Date date) {

        // A new formatter on each call reads the hour in the default zone on a 24-hour clock; the
        // catch keeps the result at 0 if parsing fails.
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
        String hourString = hourFormat.format(date);
        int hourInt = 0;
        try {
            hourInt = Integer.parseInt(hourString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourInt;
    }

    public static int getMinuteTimeFromDate (Date date) {

        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        String minuteString = minuteFormat.format(date);
        int minuteInt = 0;
        try {
            minuteInt = Integer.parseInt(minuteString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minuteInt;
    }

    public static int daysBetweenDates (Date date1, Date date2) {
        int DAY_IN_MILIS = 24 * 60 * 60 * 1000;
        // Counts whole UTC days since the epoch for each date and subtracts them, so 23:59 and
        // 00:01 UTC on the next day are 1 day apart, while 00:01 and 23:59 of the same UTC day are
        // 0.
        return Math.abs((int) (date1.getTime() / DAY_IN_MILIS) - (int) (date2.getTime() / DAY_IN_MILIS));
    }

    public static boolean isDateBetweenDates (Date dateToCheck, Date beginDate, Date endDate) {
        // Half-open range: a date equal to beginDate counts, one equal to endDate does not.
        return dateToCheck.getTime() >= beginDate.getTime() && dateToCheck.getTime() < endDate.getTime();
    }

    public static int hoursDifference (Date date1, Date date2) {
        int HOURS_IN_MILIS = 60 * 60 * 1000;
        // The difference is cut toward zero before the sign is dropped, so 90 minutes in either
        // order gives 1.
        return Math.abs((int) ((date1.getTime() - date2.getTime()) / HOURS_IN_MILIS));
    }

    public static int minutesDifference (Date date1, Date date2) {
        int MINUTES_IN_MILIS = 60 * 1000;
        return Math.abs((int) ((date1.getTime() - date2.getTime()) / MINUTES_IN_MILIS));
    }

    public static long msDifference (Date date1, Date date2) {
        long ms = 0;
        try {
            ms = Math.abs(date1.getTime() - date2.getTime());
        } catch (Exception ignore) {}
        return ms;
    }

    /**
     * All three zero returns the current instant. Otherwise the fields are set on a calendar that
     * holds now, so the time of day stays the current one, and month is raised by one before being
     * stored in the zero-based Calendar.MONTH field.
     */
    public static Date getDateFromDateParams (int year, int month, int day) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        if(year == 0 && month == 0 && day == 0 ){
            calendar.setTime(new Date(System.currentTimeMillis()));
        }else {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month+1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
        Date date = new Date (calendar.getTimeInMillis());
        Log.i(TAG, "getDateFromDateParams - " + simpleDateFormat.format(date));
        calendar.clear();
        return date;
    }

    /**
     * Reads billing_day from the plan object. When it is positive and greater than dayInt,
     * monthInt is moved on by one, and the year is rolled when monthInt equals 12. dayInt comes
     * from getDayIntFromDate, a weekday number from 1 to 7. When billing_day is zero or below,
     * dayInt itself is used as the day. Each branch passes monthInt - 1 on to
     * getDateFromDateParams.
     */
    public static Date getDateBySubscriptionChargeDate (ParseObject planClient) {

        int yearInt = DateTimeHelper.getYearIntFromDate(new Date(System.currentTimeMillis()));
        // Calendar.MONTH, so this counts from zero.
        int monthInt = DateTimeHelper.getMonthIntFromDate(new Date(System.currentTimeMillis()));
        int dayInt = DateTimeHelper.getDayIntFromDate(new Date(System.currentTimeMillis()));
        Date nextPayDate = null;

        if (planClient.getInt("billing_day") > 0) {
            if (planClient.getInt("billing_day") > dayInt) {
                if (monthInt == 12) {
                    yearInt += 1;
                    monthInt = 1;
                } else {
                    monthInt += 1;
                }
                nextPayDate = DateTimeHelper.getDateFromDateParams(yearInt, monthInt -1, planClient.getInt("billing_day"));
            } else {
                nextPayDate = DateTimeHelper.getDateFromDateParams(yearInt, monthInt -1, planClient.getInt("billing_day"));
            }
        } else {
            nextPayDate = DateTimeHelper.getDateFromDateParams(yearInt, monthInt -1, dayInt);
        }

        return nextPayDate;
    }

    public static boolean checkPlanDateStillValid (ParseObject plan) {
        // The plan stays valid only while expiration_date is later than today's 23:59 cutoff; an
        // expiration earlier today or at that minute counts as expired.
        if(DateTimeHelper.isDateAfterMinuteToMidnightToday(plan.getDate("expiration_date")) == false){
            Log.d(TAG, "Plan is Expired");
        }
        return DateTimeHelper.isDateAfterMinuteToMidnightToday(plan.getDate("expiration_date"));
    }

    public static String getDayStringFromDate (Date date) {

        // Full weekday name in the default locale and zone.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        String dayString = dayFormat.format(date);
        return dayString;
    }

    /**
     * Builds "HH:mm" by hand; passing -1 for both hours and minutes uses the current time, and -1
     * for only one of them is printed as it stands.
     */
    public static String getTimeStringFromDateParams (int hours, int minutes) {

        String resultString = "";
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        if(hours == -1 && minutes == -1 ){
            hours = calendar.get(Calendar.HOUR_OF_DAY);
            minutes = calendar.get(Calendar.MINUTE);
        }

        // Pads a single digit with a zero, so 9 and 5 give "09:05"; values with more digits are
        // not cut.
        resultString = String.valueOf(hours).length() == 1 ?
                "0" + String.valueOf(hours) :
                String.valueOf(hours);
        resultString += ":";
        resultString += String.valueOf(minutes).length() == 1 ?
                "0" + String.valueOf(minutes) :
                String.valueOf(minutes);
        calendar.clear();
        return resultString;
    }

    /**
     * Takes a zero-based month and writes "dd-MM-yyyy", so (2024, 0, 7) gives "07-01-2024"; all
     * three zero use today.
     */
    public static String getDateStringFromDateParams (int year, int month, int day) {

        String resultString = "";
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        if(year == 0 && month == 0 && day == 0 ){
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        resultString = String.valueOf(day).length() == 1 ?
                "0" + String.valueOf(day) :
                String.valueOf(day);
        resultString += "-";
        // The stored month counts from zero, so one is added before it is written out.
        month = month+1;
        resultString += String.valueOf(month).length() == 1 ?
                "0" + String.valueOf(month) :
                String.valueOf(month);
        resultString += "-";
        resultString += String.valueOf(year);
        calendar.clear();
        return resultString;
    }

    /**
     * Builds the same "dd-MM-yyyy" string as getDateStringFromDateParams, parses it back at
     * midnight and formats that with the formatter passed in, which shadows the static field of
     * the same name here; (2024, 2, 5) with monthDayYearFormat gives "Mar 05, 2024" under an
     * English default locale.
     */
    public static String getDateAndFormatStringFromDateParams(int year, int month, int day, SimpleDateFormat simpleDateFormat) {
        String resultString = "";
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        if(year == 0 && month == 0 && day == 0 ){
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        resultString = String.valueOf(day).length() == 1 ?
                "0" + String.valueOf(day) :
                String.valueOf(day);
        resultString += "-";
        month = month+1;
        resultString += String.valueOf(month).length() == 1 ?
                "0" + String.valueOf(month) :
                String.valueOf(month);
        resultString += "-";
        resultString += String.valueOf(year);
        calendar.clear();
        return getStringAndFormatFromDate(getDateFromString(resultString, null), null, simpleDateFormat);
    }

    /**
     * With a null zone the hours formatter keeps the zone an earlier caller gave it.
     */
    public static String getStringFromTime (Date date, TimeZone timeZone) {
        if(timeZone != null) {
            hoursDateFormat.setTimeZone(timeZone);
        }
        return hoursDateFormat.format(manageDSTIfNeeded(date, timeZone));
    }

    public static String getStringFromTimeNoDST (Date date, TimeZone timeZone) {
        if(timeZone != null) {
            hoursDateFormat.setTimeZone(timeZone);
        }
        return hoursDateFormat.format(date);
    }

    /**
     * Setting a zone here changes simpleDateFormat for later parsing in getDateFromString as well.
     */
    public static String getStringFromDate (Date date, TimeZone timeZone) {
        if(timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat.format(manageDSTIfNeeded(date, timeZone));
    }

    public static String getStringFromDateNoDST (Date date, TimeZone timeZone) {
        if(timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat.format(date);
    }

    public static String getStringFromDateAndTime (Date date, TimeZone timeZone) {
        if(timeZone != null) {
            extendedDateFormat.setTimeZone(timeZone);
        }
        return extendedDateFormat.format(manageDSTIfNeeded(date, timeZone));
    }

    /**
     * The zone is set on the caller's formatter and stays on it after the call.
     */
    public static String getStringAndFormatFromTime (Date inputDate, TimeZone timeZone, SimpleDateFormat simpleDateFormat) {
        if(timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat.format(manageDSTIfNeeded(inputDate, timeZone));
    }

    public static String getStringAndFormatFromDate (Date inputDate, TimeZone timeZone, SimpleDateFormat simpleDateFormat) {
        if(timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat.format(manageDSTIfNeeded(inputDate, timeZone));
    }

    /**
     * Parses the string in the given zone, trying the three patterns, then formats it with the
     * caller's formatter.
     */
    public static String getStringAndFormatFromDateString (String inputDate, TimeZone timeZone, SimpleDateFormat simpleDateFormat) {
        if(timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat.format(manageDSTIfNeeded(getDateFromString(inputDate, timeZone), timeZone));
    }

    public static String getStringAndFormatFromDateAndTime (Date inputDate, TimeZone timeZone, SimpleDateFormat simpleDateFormat) {
        // A null formatter falls back to the shared "dd-MM-yyyy HH:mm" pattern.
        SimpleDateFormat formatToUse = simpleDateFormat == null ? extendedDateFormat: simpleDateFormat;
        if(timeZone != null) {
            formatToUse.setTimeZone(timeZone);
        }
        return formatToUse.format(manageDSTIfNeeded(inputDate, timeZone));
    }

    public static String getStringAndFormatFromDateAndTimeNoDST (Date inputDate, TimeZone timeZone, SimpleDateFormat simpleDateFormat) {
        SimpleDateFormat formatToUse = simpleDateFormat == null ? extendedDateFormat: simpleDateFormat;
        if(timeZone != null) {
            formatToUse.setTimeZone(timeZone);
        }
        return formatToUse.format(inputDate);
    }

    /**
     * Returns the elapsed time as text, such as "250ms" for 1000 and 1250; an end time of zero or
     * below returns an empty string and logs nothing.
     */
    public static String formatLengthMilliSeconds (long milliStart, long milliEnd) {
        if(milliEnd > 0 ){
            String logString = String.valueOf(milliEnd - milliStart)+"ms";
            Log.d(TAG, logString);
            return logString;
        }
        return "";
    }

    public static Date addDSTHoursToDateTime (Date date, TimeZone timeZone) {

        Date newDate = null;
        try {

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(date);
            // getDSTSavings is in milliseconds, so a zone with a one-hour saving gives 3600
            // seconds and a zone without one gives 0. The amount is added whether or not the date
            // falls in daylight time. A null zone throws here and the method returns null.
            int offset = timeZone.getDSTSavings();
            offset = offset / 1000;
            Log.d(TAG, "timeZone offset seconds - " + offset);
            calendar.add(Calendar.SECOND, offset);
            newDate = new Date(calendar.getTimeInMillis());
            calendar.clear();

        } catch (Exception e) {

            e.printStackTrace();

        }
        return newDate;
    }

    public static TimeZone getTimeZoneFromObject (ParseObject parseObject) {
        // Takes the "location" geo point from the object and returns what getTimeZone of the
        // TimeZoneListStore gives for its latitude and longitude.
        TimeZone timeZone = Converter.getInstance(TimeZoneListStore.class).getTimeZone(
                parseObject.getParseGeoPoint("location").getLatitude(),
                parseObject.getParseGeoPoint("location").getLongitude()
        );
        return timeZone;
    }

    public static TimeZone getTimeZoneFromLocation (ParseGeoPoint parseGeoPoint) {
        TimeZone timeZone = Converter.getInstance(TimeZoneListStore.class).getTimeZone(
                parseGeoPoint.getLatitude(),
                parseGeoPoint.getLongitude()
        );
        return timeZone;
    }

    /**
     * Returns the date it is given, unchanged.
     */
    public static Date reverseDSTIfNeeded (Date date, TimeZone timeZone) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (timeZone != null) {
            timeZone.inDaylightTime(date);
        }

        return date;
    }

    /**
     * Takes a month counted from one and returns the first day of that month at the current time
     * of day, so (2024, 3) gives 1 March 2024.
     */
    public static Date getWeekViewCurrentDate (int year, int month) {

        Log.d(TAG, "getWeekViewCurrentDate");
        Log.d(TAG, "year - " + year);
        Log.d(TAG, "month - " + month);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date startDate = new Date(calendar.getTimeInMillis());
        calendar.clear();

        Log.d(TAG, "current: " + startDate);

        return startDate;
    }

    public static Date getWeekViewStartDate (int year, int month, boolean fromMonthView) {

        Log.d(TAG, "getWeekViewStartDate");
        Log.d(TAG, "year - " + year);
        Log.d(TAG, "month - " + month);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.YEAR, year);
        // From the month view the start moves back one more month; month 1 becomes -1, which the
        // lenient calendar rolls into December of the year before.
        calendar.set(Calendar.MONTH, fromMonthView ? month - 2 : month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Only the hour and minute of this parsed time are used, so the start lands at 00:01 on
        // the first day, for example 1 February 2024 00:01 for (2024, 3, true).
        Date startDate = getTimeFromString("00:01", null);
        startDate = combineTimeDate(new Date(calendar.getTimeInMillis()), startDate, null);
        calendar.clear();

        Log.d(TAG, "start: " + startDate);

        return startDate;
    }

    public static Date getWeekViewEndDate (int year, int month, boolean fromMonthView) {

        Log.d(TAG, "getWeekViewEndDate");
        Log.d(TAG, "year - " + year);
        Log.d(TAG, "month - " + month);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.YEAR, year);
        // From the month view the end moves to the following month; month 12 becomes 12, which
        // rolls into January of the next year.
        calendar.set(Calendar.MONTH, fromMonthView ? month : month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date endDate = new Date(calendar.getTimeInMillis());
        calendar.clear();
        // The month length is read before the calendar is refilled, because clear() dropped its
        // fields and leaves the time of day at midnight.
        int daysCount = DateTimeHelper.getDaysCountFromDate(endDate);
        calendar.set(Calendar.YEAR, DateTimeHelper.getYearIntFromDate(endDate));
        calendar.set(Calendar.MONTH, DateTimeHelper.getMonthIntFromDate(endDate));
        calendar.set(Calendar.DAY_OF_MONTH, daysCount);
        endDate = getTimeFromString("23:59", null);
        // Puts 23:59 with zero seconds on the last day of the month, so (2024, 3, true) gives 30
        // April 2024 23:59.
        endDate = combineTimeDate(new Date(calendar.getTimeInMillis()), endDate, null);
        calendar.clear();

        Log.d(TAG, "end: " + endDate);

        return endDate;
    }

    /**
     * Limits the query to the whole month holding specificDate, or the current month when it is
     * null, with both bounds inclusive.
     */
    public static ParseQuery<ParseObject> getSpecificDateMonthQuery(ParseQuery<ParseObject> query, Date specificDate) {
        Date dateFilter = specificDate != null ? specificDate : new Date(System.currentTimeMillis());
        int firstDay = DateTimeHelper.getFirstDayIntFromDate(dateFilter);
        int daysCount = DateTimeHelper.getDaysCountFromDate(dateFilter);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Each clone starts at the current instant, and setTime then replaces it with the filter
        // date before the day and seconds are changed.
        Calendar cal1 = (Calendar) calendar.clone();
        cal1.setTime(dateFilter);
        cal1.set(Calendar.DAY_OF_MONTH, firstDay);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        Date firstDate = cal1.getTime();
        Calendar cal2 = (Calendar) calendar.clone();
        cal2.setTime(dateFilter);
        cal2.set(Calendar.DAY_OF_MONTH, daysCount);
        cal2.set(Calendar.SECOND, 59);
        cal2.set(Calendar.MILLISECOND, 999);
        Date lastDate = cal2.getTime();
        // combineTimeParamsDate keeps the seconds set above: 00:00:00.000 and 23:59:59.999.
        Date firstCompareDate = combineTimeParamsDate(firstDate, 0, 0, null);
        Date lastCompareDate = combineTimeParamsDate(lastDate, 23, 59, null);
        // Adds both bounds to the same query object and returns it, so a caller can keep chaining
        // on it.
        query.whereGreaterThanOrEqualTo("date", firstCompareDate);
        query.whereLessThanOrEqualTo("date", lastCompareDate);

        return query;
    }

    /**
     * Limits the query to the day of specificDate, or today when it is null, from 00:00 to 23:59
     * in the default zone, with both bounds inclusive.
     */
    public static ParseQuery<ParseObject> getSpecificDateDayQuery(ParseQuery<ParseObject> query, Date specificDate) {
        Date dateFilter = specificDate != null ? specificDate : new Date(System.currentTimeMillis());
        Date firstCompareDate = combineTimeParamsDate(dateFilter, 0, 0, null);
        Date lastCompareDate = combineTimeParamsDate(dateFilter, 23, 59, null);
        query.whereGreaterThanOrEqualTo("date", firstCompareDate);
        query.whereLessThanOrEqualTo("date", lastCompareDate);
        return query;
    }


}

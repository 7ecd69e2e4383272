/*
 * Supplies the calendar facts that the month grid needs: whether a year is a leap year, how many
 * days a month has, and the weekday of a month's first day.
 */
package com.valsavik.businessfastcircle.widget.calendar;

import java.util.Calendar;

public class SpecialCalendar {

    private int daysOfMonth = 0; //某月的天数
    private int dayOfWeek = 0; //具体某一天是星期几

    /**
     * 判断是否为闰年
     * @param year
     */
    public boolean isLeapYear(int year){
        // A century year is a leap year only when divisible by 400; any other year is one when
        // divisible by 4.
        return year%100 ==0 ? year%400 ==0 : year%4 ==0;
    }

    /**
     * 获取某月的天数
     * @param isLeapyear
     * @param month
     */
    public int getDaysOfMonth(boolean isLeapyear, int month) {
        // A month outside 1 to 12 matches no case and returns whatever the field last held, 0
        // before any call.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            case 2:
                if (isLeapyear) {
                    daysOfMonth = 29;
                } else {
                    daysOfMonth = 28;
                }
                break;
        }
        return daysOfMonth;
    }
    /**
     * 判断某月第一天是星期几【0-6】
     *
     * @param year:当月的年份
     * @param month:当月的月份
     */
    public int getWeekdayOfMonth(int year, int month) {
        //Calendar为抽象类，不能直接实例化。
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1; DAY_OF_WEEK runs from Sunday 1 to Saturday
        // 7, so the result is Sunday 0 to Saturday 6.
        calendar.set(year, month - 1, 1);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; //返回结果为0-6
        return dayOfWeek;
    }
}

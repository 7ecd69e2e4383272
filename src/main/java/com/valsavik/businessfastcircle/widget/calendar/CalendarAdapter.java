/*
 * Builds a 42-cell month grid for a sign-in calendar and styles each cell from a list of signed
 * dates. getCalendar asks SpecialCalendar for the month length and the weekday of the first day.
 * getWeek then fills dayNumber with the end of the previous month, the month itself and the start
 * of the next, and records today's cell in currentFlag. getView reads dayNumber and currentFlag to
 * give each cell the signed, missed, today, future or other-month look. addMonth and lessMonth
 * only move jumpMonth; the grid changes when upDataMonth rebuilds it from the starting year and
 * month.
 */
package com.valsavik.businessfastcircle.widget.calendar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.ArraySet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CalendarAdapter extends BaseAdapter { //日历
    private static String TAG = "CalendarAdapter";
    private Context context;
    private boolean isLeapyear = false;  //是否为闰年
    private int daysOfMonth = 0;      //某月的天数
    private int dayOfWeek = 0;        //具体某一天是星期几
    private int lastDaysOfMonth = 0;  //上一个月的总天数
    private String[] dayNumber = new String[42];  //一个gridview中的日期存入此数组中
    private SpecialCalendar sc = null;
    private int currentYear = 0;
    private int currentMonth = 0;
    /**
     * Stays -1 when today is not in the shown month, so in getView no cell counts as past or
     * today.
     */
    private int currentFlag = -1;     //用于标记当天
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    /**
     * Holds cell indexes, not day numbers, and getWeek rebuilds it from mSet as mSet is at that
     * call.
     */
    private Set<Integer> schDateTagFlag = new ArraySet<Integer>();	 //存储当月所有的日程日期
    private String showYear = "";   //用于在头部显示的年份
    private String showMonth = "";  //用于在头部显示的月份
    private String animalsYear = "";
    private String leapMonth = "";   //闰哪一个月
    private Set<String> mSet = null;  //Calendar界面外部的日程数据集合

    private int jumpMonth = 0;      //每次滑动，增加或减去一个月,默认为0（即显示当前月）
    /**
     * Compared with dates built as year-MM-dd with month and day padded to two digits, so today is
     * found only if this string has that form.
     */
    private String currentDayStr;
    private List<String> mSignedDateList = new ArrayList<>(); // 已经签到日期


    /**
     * month runs 1 to 12. The grid is built here at once, so a set passed later to setSet only
     * shows after upDataMonth runs.
     */
    public CalendarAdapter(Context ctx, int year, int month, String now, List<String> signedDateList) {
        this.context = ctx;
        sc = new SpecialCalendar();
        currentYear = year;
        currentMonth = month;
        currentDayStr = now;
        mSignedDateList = signedDateList;
        getCalendar(currentYear, currentMonth);
    }

    @Override
    public int getCount() {
        // Six rows of seven: a 31-day month whose first day falls in the last weekday slot ends at
        // cell 36, so 42 cells always hold it.
        return dayNumber.length; //42
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_select_time,null);
            holder = new ViewHolder(view);
        } else {
            holder = new ViewHolder(view);
        }
        // A recycled view can carry any earlier state, so the background, badges and colour are
        // reset before this cell's case is applied.
        holder.mDayTV.setBackgroundResource(0);
        holder.mTodaySignTV.setVisibility(View.INVISIBLE);
        holder.mMissSignTV.setVisibility(View.INVISIBLE);
        holder.mSignedIV.setVisibility(View.INVISIBLE);
        holder.mDayTV.setText(dayNumber[position]);
        holder.mDayTV.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark6));
        // dayNumber holds digits only, so the split keeps the whole string; a single digit is
        // padded, e.g. 5 becomes 05, to match the day part of a signed date.
        String[] splitStr = getDateByClickItem(position).split("\\.");
        String dayStr = splitStr[0];
        if (dayStr.length() == 1) {
            dayStr ="0" + dayStr;
        }
        // Cells dayOfWeek to dayOfWeek + daysOfMonth - 1 belong to the shown month; e.g. dayOfWeek
        // 3 and 30 days give cells 3 to 32.
        if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek) {
            // When currentFlag is -1, no position is below or equal to it, so every day of the
            // month gets the future style.
            if (position < currentFlag) { // 过去的日期
                if (inSignedDataList(dayStr)) { // 已签到
                    holder.mDayTV.setBackgroundResource(0);
                    holder.mDayTV.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark3));
                    holder.mSignedIV.setVisibility(View.VISIBLE);
                } else { // 漏签
                    holder.mDayTV.setBackgroundResource(R.drawable.bg_miss);
                    holder.mDayTV.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.mMissSignTV.setVisibility(View.VISIBLE);
                }
            } else if (position == currentFlag){ // 今日
                holder.mTodaySignTV.setVisibility(View.VISIBLE);
                if (inSignedDataList(dayStr)) { // 已签到
                    holder.mDayTV.setBackgroundResource(R.drawable.bg_today);
                    holder.mDayTV.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                } else { //今天还未签到
                    holder.mDayTV.setBackgroundResource(0);
                    holder.mDayTV.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark3));
                }
            } else { // 未来的日期
                holder.mDayTV.setBackgroundResource(0);
                holder.mDayTV.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark3));
            }
        } else { // 非当月的日期
            holder.mDayTV.setBackgroundResource(0);
            holder.mDayTV.setTextColor(ContextCompat.getColor(context, R.color.colorFontDark14));
        }
        return view;
    }

    /**
     * 某天是否已签到
     */
    private boolean inSignedDataList(String day) {
        // Each entry is split on '-' and only its third field is compared, so an entry matches on
        // the day alone, whatever its year and month; an entry with fewer than three fields
        // throws.
        for (int itemPosition = 0; itemPosition < mSignedDateList.size(); itemPosition ++) {
            String signedDay = mSignedDateList.get(itemPosition).split("-")[2];
            if (signedDay.equals(day)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Looks up the four child views of one grid item; getView builds a new one on every call, so
     * nothing is cached between calls.
     */
    static class ViewHolder {
        TextView mDayTV;
        ImageView mSignedIV;
        TextView mMissSignTV;
        TextView mTodaySignTV;
        ViewHolder (View view) {
            mDayTV = (TextView) view.findViewById(R.id.tv_item_select_time_day);
            mSignedIV = (ImageView) view.findViewById(R.id.item_select_time_signed);
            mMissSignTV = (TextView) view.findViewById(R.id.item_select_time_miss);
            mTodaySignTV = (TextView) view.findViewById(R.id.item_select_time_today_sign);
        }
    }
    //点击每一个item时返回item中的日期
    public String getDateByClickItem(int position) {
        return dayNumber[position];
    }

    //在点击gridView时得到这个月中第一天的位置
    public int getStartPositon() {
        // The position returned is seven more than the dayNumber index of the month's first day.
        return dayOfWeek+7;
    }

    //在点击gridView时得到这个月中最后一天的位置
    public int getEndPosition() {
        // Gives the last day's dayNumber index plus seven; e.g. dayOfWeek 3 and 30 days give 39.
        return  (dayOfWeek+daysOfMonth+7)-1;
    }

    public String getShowYear() {
        return showYear;
    }

    public void setShowYear(String showYear) {
        this.showYear = showYear;
    }

    public String getShowMonth() {
        return showMonth;
    }

    public void setShowMonth(String showMonth) {
        this.showMonth = showMonth;
    }

    public String getAnimalsYear() {
        return animalsYear;
    }

    public void setAnimalsYear(String animalsYear) {
        this.animalsYear = animalsYear;
    }

    public String getLeapMonth() {
        return leapMonth;
    }

    public void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }

    //点击下一个月
    public void addMonth() {
        jumpMonth = jumpMonth + 1;
    }

    //点击上一个月
    public void lessMonth() {
        jumpMonth = jumpMonth - 1;
    }

    //根据跳转的月数更新日历
    public void upDataMonth() {
        // Turns currentMonth + jumpMonth into a year and a month from 1 to 12. A positive multiple
        // of 12 becomes December, e.g. 24 gives currentYear + 1 and month 12. A value of zero or
        // less goes back a year, e.g. -1 gives currentYear - 1 and month 11, and 0 gives month 12.
        int month = currentMonth + jumpMonth;
        int year;
        if (month > 0) {
            if (month % 12 == 0) {
                year = currentYear + month / 12 - 1;
                month = 12;
            } else {
                year = currentYear + month / 12;
                month = month % 12;
            }
        } else {
            year = currentYear - 1 + month / 12;
            month = 12 + month % 12;
        }
        getCalendar(year, month);
    }

    private void getCalendar(int year, int month){
        // 某月的总天数
        isLeapyear = sc.isLeapYear(year); //是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); //某月的天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month); //某天为星期几
        // 上一个月的总天数
        lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1);

        // getWeek reads dayOfWeek, daysOfMonth and lastDaysOfMonth, so this call must come last.
        // For January, month - 1 is 0, which matches no case in getDaysOfMonth, so lastDaysOfMonth
        // is the value just computed for January, 31.
        getWeek(year, month);
    }
    //将一个月中的日期填入日期数组中 42
    private void getWeek(int year, int month){
        int j = 1; // 下一个月的日期
        //清空原有日期数据
        schDateTagFlag.clear();
        currentFlag = -1;
        for (int i = 0; i < dayNumber.length; i++) {
            if (i < dayOfWeek) { //不属于当前月的
                // Leading cells count up to the previous month's last day; e.g. 30 days and
                // dayOfWeek 3 give 28, 29, 30.
                int temp = lastDaysOfMonth - dayOfWeek + 1;
                dayNumber[i] = (temp + i) + "";
            } else if (i < daysOfMonth + dayOfWeek) {
                int day = i - dayOfWeek + 1;
                dayNumber[i] = i - dayOfWeek + 1 + "";
                //对于当前月才去标记当前日期
                String dateStr = year +"-" +getStr(String.valueOf(month),2)+"-" + getStr(String.valueOf(day),2);
                // Month and day are padded to two digits, so today is marked only when
                // currentDayStr matches this form exactly.
                if (dateStr.equals(currentDayStr)) {
                    currentFlag = i;
                }
                //绘制日程标记数据
                if (mSet != null && mSet.size() > 0) {
                    for (String item: mSet) {
                        if (dateStr.equals(item)) {
                            schDateTagFlag.add(i);
                        }
                    }
                }
                // Every month has at least 28 days, so these run on each rebuild and hold the
                // shown year and month.
                setShowYear(year + "");
                setShowMonth(month + "");
            } else {
                dayNumber[i] = j + "";
                j++;
            }
        }
    }

    /**
     * Joins the shown year with a two-digit month and day, e.g. month 3 and cell 7 give the year
     * followed by 0307; cells from a neighbouring month still get the shown month.
     */
    public String getItemTime(int clickPosition) {
        String clickMonth = getStr(getShowMonth(), 2);
        String clickDay = getStr(getDateByClickItem(clickPosition), 2);
        return getShowYear() + clickMonth + clickDay;
    }
    //双位数：若获取的是个位数，则需要在前面补个0 如6->06
    public static String getStr(String str, int strLength) {
        // Adds zeros on the left until the length is reached; longer strings come back unchanged,
        // e.g. 6 with length 2 gives 06 and 12 stays 12.
        int strLen = str.length();
        String strReal = str;
        while (strLen < strLength) {
            strReal = "0" + strReal;
            strLen = strReal.length();
        }
        return strReal;
    }
    public Set<String> getSet() {
        return mSet;
    }

    public void setSet(Set<String> mSet) {
        this.mSet = mSet;
    }
    public void setSignedDateList(List<String> signedDateList) {
        this.mSignedDateList = signedDateList;
    }
    public List<String> getSignedDateList() {
        return mSignedDateList;
    }
}

/*
 * Builds one week of a month calendar as seven day cells for a grid, with column 0 labelled 日 and
 * column 6 labelled 六. The full constructor first captures today, then refreshMonth caches the
 * month's length, its first weekday and its neighbours' lengths, and fillCells turns those into
 * the seven day numbers of the requested week; both must run in that order before the grid asks
 * for views. getView maps each cell back to a real date through getYearOf and getMonthOf, disables
 * cells before today and marks the cell at selectedIndex as selected.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 以一周为单位显示日期的日历Adapter
 * */
public class CalendarAdapter extends BaseAdapter {
    private static String TAG = "CalendarAdapter";

    private Context context;

    /**
     * 记录行数
     */
    private int rowCount;

    /**
     * 是否闰年
     */
    private boolean isLeapYear = false;

    /**
     * 当月天数
     */
    private int daysOfMonth = 0;

    /**
     * 这个月第一天的星期
     */
    private int firstWeekday = 0;

    /**
     * 当前月后一个月天数
     */
    private int nextMonthLength = 0;

    /**
     * 当月最后一天的星期
     */
    private int lastDayWeekday = 0;

    /**
     * 当前月前一个月的天数
     */
    private int prevMonthLength = 0;

    private int cellCount = 0;

    /**
     * 日历操作function
     */
    private CalendarUtils calendarUtils = null;

    /**
     * 获取资源
     */
    private Resources resources = null;

    /**
     * 日历控件背景
     */
    private Drawable background = null;

    /**
     * 保存日历每个日期控件的数组,在当前周
     */
    private String[] cellTexts = new String[7];

    /**
     * 日期格式
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");

    private int pendingIndex = -1;

    /**
     * 今天
     */
    private String todayDate = "";

    /**
     * 今天的年份
     */
    private String todayYear = "";

    /**
     * 今天的月份
     */
    private String todayMonth = "";

    /**
     * 今天的号码
     */
    private String todayDay = "";

    /**
     * 活动日历的年
     */
    private String yearText = "";

    /**
     * 活动日历的月
     */
    private String monthText = "";

    /**
     * 活动日历的周
     */
    private String weekText = "";

    /**
     * 活动日历的号
     */
    private String dayText = "";

    /**
     * 选中日期
     */
    private int selectedIndex = -1;

    private int monthOffset = 0;

    /**
     * 周次
     */
    private int weekNumber = 0;

    /**
     * 当前月
     */
    private int currentMonth = 0;

    private int yearOffset = 0;

    private int startIndex = 0;

    private int endIndex = 0;

    private int anchorIndex = 0;

    /**
     * 日历实例
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * 当前时间（精确到日）的毫秒数
     */
    private long todayMillis;

    private int jumpYear;

    /**
     * 日期开头空格是否填充前一个月的日期
     */
    private boolean fillPrevMonth;

    /**
     * 构造方法，初始化当前时间
     */
    public CalendarAdapter() {
        // Formats today as year-month-day without leading zeros; the three parts are split out
        // below and kept as strings.
        this.todayDate = this.dateFormat.format(new Date());// 获得当前时间
        // 获得时间的年、月、日
        this.todayYear = this.todayDate.split("-")[0];
        this.todayMonth = this.todayDate.split("-")[1];
        this.todayDay = this.todayDate.split("-")[2];
        // 当前月
        this.currentMonth = Integer.parseInt(this.todayMonth);

        // 该实例历法的当前年月日
        this.calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0,
                0);
        // 当前时间相当于1970年1月1日0点0分0秒之后的毫秒数
        this.todayMillis = calendar.getTimeInMillis();
    }

    /**
     * @param context  上下文信息（Activity名称）
     * @param res      取自资源的信息
     * @param year_c   年份
     * @param month_c  月份
     * @param week_c   周次
     * @param fillPrev 是否显示前一个月的日期
     */
    public CalendarAdapter(Context context, Resources res, int year_c,
                           int month_c, int week_c, int jumpMonth, int jumpYear, boolean fillPrev) {
        // Runs the no-argument constructor first so todayDay and todayMillis exist before dayText
        // and getView use them.
        this();
        this.context = context;
        this.resources = res;
        this.jumpYear = jumpYear;
        this.weekNumber = week_c;
        this.fillPrevMonth = fillPrev;
        // CalendarUtils must exist before any of the date calculations below, which all go through
        // it.
        this.calendarUtils = new CalendarUtils();
        // Weekday of the month's last day, found by asking for the weekday of the date equal to
        // the month's length.
        this.lastDayWeekday = this.calendarUtils.getWeekdayOfDate(
                year_c,
                month_c,
                this.calendarUtils.getDaysOfMonth(this.calendarUtils.isLeapYear(year_c),
                        month_c));
        Log.i(TAG, "week_c:" + week_c);

        // 获取指定日期
        this.yearText = String.valueOf(year_c);
        this.monthText = String.valueOf(month_c);
        this.dayText = String.valueOf(this.todayDay);
        // 计算天数
        this.refreshMonth(Integer.parseInt(this.yearText),
                Integer.parseInt(this.monthText));
        // 填充天数
        this.weekText = String.valueOf(week_c);// 根据当选中的周
        // fillCells reads firstWeekday and prevMonthLength, so it has to follow refreshMonth.
        this.fillCells(Integer.parseInt(this.yearText),
                Integer.parseInt(this.monthText),
                Integer.parseInt(this.weekText));
    }

    /**
     * 设置选中日期的位置
     * @param selectedIndex
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 计算今天在一周中的位置并设为选中
     * @return 选中位置
     */
    public int computeSelectedIndex() {
        int selectedIndex = 0;
        int year = Integer.parseInt(this.todayYear);
        int month = Integer.parseInt(this.todayMonth);
        int day = Integer.parseInt(this.todayDay);
        int dayOfWeek = this.calendarUtils.getWeekdayOfDate(year, month, day);
        // A weekday value of 7 goes to column 0, as in fillCells and getRowCount; values 1 to 6
        // keep their own column.
        if (dayOfWeek == 7) {
            selectedIndex = 0;
        } else {
            selectedIndex = dayOfWeek;
        }
        this.selectedIndex = selectedIndex;
        return selectedIndex;
    }

    /**
     * 真实月份的获取方法
     * @param index
     * @return
     */
    public int getMonthOf(int index) {
        int realMonth = 0;

        // Column of the month's first day; 7 means it falls in column 0, so no cell belongs to the
        // previous month.
        int startIndex = this.calendarUtils.getWeekdayOfMonth(
                Integer.parseInt(this.yearText),
                Integer.parseInt(this.monthText));
        if (this.fillPrevMonth) {
            if (startIndex != 7) {
                // With fillPrevMonth set, a column before the first day holds a previous-month
                // date, and month 1 wraps to 12. Example: month 3 starting in column 4 gives month
                // 2 for indexes 0 to 3 and month 3 from index 4 on.
                if (index < startIndex) {
                    realMonth = (Integer.parseInt(this.monthText) - 1 == 0 ? 12
                            : Integer.parseInt(this.monthText) - 1);
                } else {
                    realMonth = Integer.parseInt(this.monthText);
                }
            } else {
                realMonth = Integer.parseInt(this.monthText);
            }
        } else {
            realMonth = Integer.parseInt(this.monthText);
        }

        return realMonth;
    }

    /**
     * 真实年份的获取方法
     *
     * @param index
     * @return
     */
    public int getYearOf(int index) {
        int realYear = 0;

        int startIndex = this.calendarUtils.getWeekdayOfMonth(
                Integer.parseInt(this.yearText),
                Integer.parseInt(this.monthText));
        if (this.fillPrevMonth) {
            if (startIndex != 7) {
                // Only January's leading cells move back a year, matching the wrap to 12 in
                // getMonthOf.
                if (index < startIndex) {
                    realYear = (Integer.parseInt(this.monthText) - 1 == 0 ? Integer
                            .parseInt(this.yearText) - 1 : Integer
                            .parseInt(this.yearText));
                } else {
                    realYear = Integer.parseInt(this.yearText);
                }
            } else {
                realYear = Integer.parseInt(this.yearText);
            }
        } else {
            realYear = Integer.parseInt(this.yearText);
        }

        return realYear;
    }

    /**
     * 获取每月的天数
     *
     * @param year
     * @param month
     */
    public void refreshMonth(int year, int month) {
        // The same leap-year flag is used for this month's length and for both neighbours'
        // lengths.
        this.isLeapYear = this.calendarUtils.isLeapYear(year);// 是否闰年
        this.daysOfMonth = this.calendarUtils.getDaysOfMonth(this.isLeapYear, month);// 当月天数
        this.firstWeekday = this.calendarUtils.getWeekdayOfMonth(year, month);// 这个月第一天是什么星期
        this.prevMonthLength = this.calendarUtils.getDaysOfMonth(this.isLeapYear, month - 1);// 上一个月的日子
        this.nextMonthLength = this.calendarUtils.getDaysOfMonth(this.isLeapYear, month + 1);// 下一个月的日子
    }

    /**
     * 填充日期文本信息
     *
     * @param year
     * @param month
     * @param week
     */
    public void fillCells(int year, int month, int week) {
        // Example for week 1 with firstWeekday 3 and a 30-day previous month: columns 0 to 2 get
        // 28, 29, 30 from 30 - (3 - (i + 1)), and columns 3 to 6 get 1 to 4; week 2 then starts at
        // 7 - 3 + 1 = 5, giving 5 to 11.
        for (int i = 0; i < this.cellTexts.length; i++) {
            // A value of 7 puts day 1 in column 0, so week n simply holds days 7(n-1)+1 to 7n.
            if (this.firstWeekday == 7) {
                // 值为7,为正常月份的第一周
                this.cellTexts[i] = String.valueOf(i + 1 + (week - 1) * 7);
            } else {
                // 值为0-6时,为每月第一周，可能存在上月的日期添加操作
                if (week == 1) {
                    // 日期小于本月第一周日期，为上个月的日期
                    if (i < this.firstWeekday) {
                        this.cellTexts[i] = String.valueOf(this.prevMonthLength
                                - (this.firstWeekday - (i + 1)));
                    } else {
                        this.cellTexts[i] = String.valueOf(i - this.firstWeekday
                                + 1);
                    }
                } else {
                    // Weeks after the first continue from the first week's last day, 7 -
                    // firstWeekday, plus one.
                    this.cellTexts[i] = String.valueOf(7 - this.firstWeekday + 1
                            + i + (week - 2) * 7);
                }
            }
        }
    }

    /***
     *
     * @return 每个日期控件的文本信息
     */
    public String[] getCellTexts() {
        // Returns the live array, so a later fillCells changes what callers already hold.
        return this.cellTexts;
    }

    /**
     * 返回月历行数
     *
     * @return
     */
    public int getRowCount() {
        // Rows are the ceiling of (leading cells + days) / 7, with no leading cells when the first
        // weekday is 7. Example: firstWeekday 3 and 31 days give 34, which is 4 remainder 6, so 5
        // rows.
        if (this.firstWeekday == 7) {
            this.rowCount = (0 + this.daysOfMonth) % 7 == 0 ? (0 + this.daysOfMonth)
                    / 7
                    : (0 + this.daysOfMonth) / 7 + 1;
        } else {
            this.rowCount = (this.firstWeekday + this.daysOfMonth) % 7 == 0 ? (this.firstWeekday + this.daysOfMonth)
                    / 7
                    : (this.firstWeekday + this.daysOfMonth) / 7 + 1;
        }

        return this.rowCount;
    }

    public void onMonthChanged(int year, int month) {

    }

    @Override
    public int getCount() {
        // Always seven cells, one per column of the week.
        return this.cellTexts.length;
    }

    @Override
    public Object getItem(int position) {
        return this.cellTexts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Views are reused when offered but not cached with a holder, so both TextViews are looked
        // up on each bind.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(
                    R.layout.item_calendar, null);
        }
        TextView numView = (TextView) view.findViewById(R.id.tv_num);
        TextView dayInWeekView = (TextView) view.findViewById(R.id.tv_day_in_week);

        dayInWeekView.setText(getWeekdayName(position));
        numView.setText(cellTexts[position]);

        // The shared calendar is cleared first so no field, milliseconds included, carries over
        // from a previous bind; Calendar months are zero-based, hence the - 1.
        calendar.clear();
        calendar.set(getYearOf(position), getMonthOf(position) - 1, Integer.parseInt(cellTexts[position]), 0, 0, 0);
        // The one-minute margin lets today's cell count as today: the constructor's set() kept the
        // current milliseconds in todayMillis, while this value has them cleared. Anything earlier
        // is disabled and unselected.
        long timeInMillis = calendar.getTimeInMillis();
        Logger.log(TAG, " time millis : " + timeInMillis + " curTimeInMillis : " + todayMillis + " time : " + (todayMillis - timeInMillis));
        // 早于今天的日期不可选
        if (timeInMillis < todayMillis - 60 * 1000) {
            numView.setSelected(false);
            numView.setEnabled(false);
        } else {
            numView.setEnabled(true);
            // A cell is selected only when it is both enabled and at selectedIndex.
            if (selectedIndex == position) {
                numView.setSelected(true);
            }else{
                numView.setSelected(false);
            }
        }
        return view;
    }

    /**
     * Maps column 0 to 日 through column 6 to 六; any other position also yields 日.
     */
    private String getWeekdayName(int position) {
        String weekday = "日";
        if (position == 0) {
            weekday = "日";
        } else if (position == 1) {
            weekday = "一";
        } else if (position == 2) {
            weekday = "二";
        } else if (position == 3) {
            weekday = "三";
        } else if (position == 4) {
            weekday = "四";
        } else if (position == 5) {
            weekday = "五";
        } else if (position == 6) {
            weekday = "六";
        }
        return weekday;
    }
}

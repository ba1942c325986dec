/*
 * Stand-in written for this project for a customised copy of compact-calendar-view
 * (com.github.sundeepk.compactcalendarview), which can't be had: a plain View that draws the month
 * of the current date as a grid (a row of day column names, then six weeks), with today and the
 * selected day in filled circles and a small dot of its colour under a day for each of its
 * events. A tap selects a day; a horizontal swipe moves one month on or back.
 */
package com.github.sundeepk.compactcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CompactCalendarView extends View {

    /**
     * SMALL_INDICATOR is the only style constant here; the library also defines
     * FILL_LARGE_INDICATOR and NO_FILL_LARGE_INDICATOR.
     */
    public static final int SMALL_INDICATOR = 3;

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final int CELLS = 42;
    private static final int ROWS = 7;

    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);
        void onMonthScroll(Date firstDayOfNewMonth);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Event> events = new ArrayList<>();
    private final int[] dotCount = new int[CELLS];
    private final int[] dotsDrawn = new int[CELLS];
    private final float density;
    private final int touchSlop;

    private TimeZone timeZone = TimeZone.getDefault();
    private Locale locale = Locale.getDefault();
    private Calendar calendar = Calendar.getInstance(timeZone, locale);
    private int firstDayOfWeek = calendar.getFirstDayOfWeek();
    private String[] dayColumnNames;
    /** Midnight of the first day of the month shown. */
    private long monthStart;
    private Date selectedDate;
    private CompactCalendarViewListener listener;
    private float downX;
    private float downY;

    private int indicatorStyle = SMALL_INDICATOR;
    private boolean drawIndicatorsBelowSelectedDays;
    private boolean selectFirstDayOfMonthOnScroll = true;
    private boolean showOtherMonthDays;
    private int otherMonthDaysTextColor = Color.LTGRAY;
    private int headerTextColor = Color.BLACK;
    private int weekendsTextColor = Color.BLACK;
    private int daysTextColor = Color.BLACK;
    private int selectedDayTextColor = Color.WHITE;
    private int selectedDayBackgroundColor = Color.GRAY;
    private int currentDayTextColor = Color.WHITE;
    private int currentDayBackgroundColor = Color.DKGRAY;
    private Typeface font = Typeface.DEFAULT;
    private Typeface fontBold = Typeface.DEFAULT_BOLD;

    public CompactCalendarView(Context context) {
        this(context, null);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompactCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        setCurrentDate(new Date());
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    /** Shows the month of the date and selects the date. */
    public void setCurrentDate(Date date) {
        selectedDate = date;
        monthStart = firstOfMonth(date.getTime());
        invalidate();
    }

    public void addEvent(Event event) {
        events.add(event);
        invalidate();
    }

    public void clearAllEvents() {
        events.clear();
        invalidate();
    }

    /** Names shown over the columns, in column order (the first one over firstDayOfWeek). */
    public void setDayColumnNames(String[] dayColumnNames) {
        // Any length is accepted here: extra names are not drawn, and missing columns stay blank.
        // A null array fails on clone(). The library instead throws IllegalArgumentException
        // unless it gets exactly seven names.
        this.dayColumnNames = dayColumnNames.clone();
        invalidate();
    }

    public void setFirstDayOfWeek(int dayOfWeek) {
        firstDayOfWeek = dayOfWeek;
        invalidate();
    }

    /** Days are counted in the time zone; without column names, the locale's short day names show. */
    public void setLocale(TimeZone timeZone, Locale locale) {
        calendar.setTimeInMillis(monthStart);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        this.timeZone = timeZone;
        this.locale = locale;
        calendar = Calendar.getInstance(timeZone, locale);
        calendar.clear();
        calendar.set(year, month, 1);
        monthStart = calendar.getTimeInMillis();
        invalidate();
    }

    /**
     * Only the dot size follows the style in this stub: SMALL_INDICATOR gives 2 dp dots and any
     * other value gives 3 dp dots. The library's large styles instead mark the day itself with a
     * filled or unfilled circle.
     */
    public void setEventIndicatorStyle(int style) {
        indicatorStyle = style;
        invalidate();
    }

    public void shouldDrawIndicatorsBelowSelectedDays(boolean draw) {
        drawIndicatorsBelowSelectedDays = draw;
        invalidate();
    }

    public void shouldSelectFirstDayOfMonthOnScroll(boolean select) {
        selectFirstDayOfMonthOnScroll = select;
    }

    public void displayOtherMonthDays(boolean display) {
        showOtherMonthDays = display;
        invalidate();
    }

    public void setCalendarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setOtherMonthDaysTextColor(int color) {
        otherMonthDaysTextColor = color;
        invalidate();
    }

    public void setHeaderTextColor(int color) {
        headerTextColor = color;
        invalidate();
    }

    public void setWeekendsTextColor(int color) {
        weekendsTextColor = color;
        invalidate();
    }

    public void setDaysTextColor(int color) {
        daysTextColor = color;
        invalidate();
    }

    public void setCurrentSelectedDayTextColor(int color) {
        selectedDayTextColor = color;
        invalidate();
    }

    public void setCurrentSelectedDayBackgroundColor(int color) {
        selectedDayBackgroundColor = color;
        invalidate();
    }

    public void setCurrentDayTextColor(int color) {
        currentDayTextColor = color;
        invalidate();
    }

    public void setCurrentDayBackgroundColor(int color) {
        currentDayBackgroundColor = color;
        invalidate();
    }

    /** Typeface of the day numbers. */
    public void setFont(Typeface typeface) {
        font = typeface;
        invalidate();
    }

    /** Typeface of the column names and of the highlighted days. */
    public void setFontBold(Typeface typeface) {
        fontBold = typeface;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (ROWS * 40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / (float) ROWS;
        float radius = Math.min(cellW, cellH) * 0.36f;
        float dotRadius = (indicatorStyle == SMALL_INDICATOR ? 2f : 3f) * density;
        textPaint.setTextSize(radius);
        float textShift = -(textPaint.ascent() + textPaint.descent()) / 2f;

        String[] names = dayColumnNames;
        if (names == null) {
            String[] shortWeekdays = DateFormatSymbols.getInstance(locale).getShortWeekdays();
            names = new String[7];
            for (int col = 0; col < 7; col++) {
                names[col] = shortWeekdays[(firstDayOfWeek - 1 + col) % 7 + 1];
            }
        }
        textPaint.setTypeface(fontBold);
        textPaint.setColor(headerTextColor);
        for (int col = 0; col < 7 && col < names.length; col++) {
            canvas.drawText(names[col], cellW * (col + 0.5f), cellH * 0.5f + textShift, textPaint);
        }

        int offset = gridOffset();
        int days = daysInMonth();
        long firstCellDay = epochDay(monthStart) - offset;
        long today = epochDay(System.currentTimeMillis());
        long selected = selectedDate == null ? Long.MIN_VALUE : epochDay(selectedDate.getTime());
        calendar.setTimeInMillis(monthStart);
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        for (int cell = 0; cell < CELLS; cell++, calendar.add(Calendar.DAY_OF_MONTH, 1)) {
            boolean inMonth = cell >= offset && cell < offset + days;
            if (!inMonth && !showOtherMonthDays) {
                continue;
            }
            long day = firstCellDay + cell;
            float cx = cellW * (cell % 7 + 0.5f);
            float cy = cellH * (cell / 7 + 1.5f);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            textPaint.setTypeface(font);
            if (day == selected || day == today) {
                fillPaint.setColor(day == selected ? selectedDayBackgroundColor : currentDayBackgroundColor);
                canvas.drawCircle(cx, cy, radius, fillPaint);
                textPaint.setColor(day == selected ? selectedDayTextColor : currentDayTextColor);
                textPaint.setTypeface(fontBold);
            } else if (!inMonth) {
                textPaint.setColor(otherMonthDaysTextColor);
            } else if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                textPaint.setColor(weekendsTextColor);
            } else {
                textPaint.setColor(daysTextColor);
            }
            canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), cx, cy + textShift, textPaint);
        }

        // Dots: one per event, side by side and centred under the circle, as many as the cell holds.
        float spacing = dotRadius * 3f;
        int maxDots = Math.max(1, (int) (cellW / spacing) - 1);
        Arrays.fill(dotCount, 0);
        Arrays.fill(dotsDrawn, 0);
        for (int pass = 0; pass < 2; pass++) {
            for (Event event : events) {
                long day = epochDay(event.getTimeInMillis());
                int cell = (int) (day - firstCellDay);
                if (day - firstCellDay < 0 || day - firstCellDay >= CELLS
                        || (!showOtherMonthDays && (cell < offset || cell >= offset + days))
                        || (!drawIndicatorsBelowSelectedDays && day == selected)) {
                    continue;
                }
                if (pass == 0) {
                    dotCount[cell]++;
                    continue;
                }
                int shown = Math.min(dotCount[cell], maxDots);
                if (dotsDrawn[cell] >= shown) {
                    continue;
                }
                float x = cellW * (cell % 7 + 0.5f) + (dotsDrawn[cell] - (shown - 1) / 2f) * spacing;
                float y = cellH * (cell / 7 + 1.5f) + radius + dotRadius * 1.5f;
                fillPaint.setColor(event.getColor());
                canvas.drawCircle(x, y, dotRadius, fillPaint);
                dotsDrawn[cell]++;
            }
        }
    }

    /**
     * Unlike the library, whose month pages follow the finger as it scrolls, this stub changes the
     * month all at once when the finger lifts, and it does no animation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(dx) > Math.max(2 * touchSlop, getWidth() / 6f) && Math.abs(dx) > Math.abs(dy)) {
                    scrollMonth(dx < 0 ? 1 : -1);
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    performClick();
                    selectDayAt(ev.getX(), ev.getY());
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void selectDayAt(float x, float y) {
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) (y / (getHeight() / (float) ROWS)) - 1;
        if (row < 0 || row >= ROWS - 1 || col < 0 || col > 6) {
            return;
        }
        int cell = row * 7 + col;
        int offset = gridOffset();
        if (!showOtherMonthDays && (cell < offset || cell >= offset + daysInMonth())) {
            return;
        }
        calendar.setTimeInMillis(monthStart);
        calendar.add(Calendar.DAY_OF_MONTH, cell - offset);
        selectedDate = calendar.getTime();
        invalidate();
        if (listener != null) {
            listener.onDayClick(new Date(selectedDate.getTime()));
        }
    }

    private void scrollMonth(int months) {
        calendar.setTimeInMillis(monthStart);
        calendar.add(Calendar.MONTH, months);
        monthStart = calendar.getTimeInMillis();
        if (selectFirstDayOfMonthOnScroll) {
            selectedDate = new Date(monthStart);
        }
        invalidate();
        if (listener != null) {
            listener.onMonthScroll(new Date(monthStart));
        }
    }

    private long firstOfMonth(long time) {
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getTimeInMillis();
    }

    /** Number of days of the previous month that come before the first day in its week row. */
    private int gridOffset() {
        calendar.setTimeInMillis(monthStart);
        return (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
    }

    private int daysInMonth() {
        calendar.setTimeInMillis(monthStart);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Days since 1 January 1970 in the calendar's time zone, so that one number stands for one day. */
    private long epochDay(long time) {
        return Math.floorDiv(time + timeZone.getOffset(time), DAY_MS);
    }
}

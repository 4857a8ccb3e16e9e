package dd.solverio.common.watchface.watchdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.parceler.Parcel;

/**
 * A face as read from its data.json (Gson). "objects" holds the raw entries; convertWatchObject
 * turns them into watch objects and functions by their "type". Positions are in face units, the
 * face being "width" units wide, and are scaled to the drawn bounds.
 */
@Parcel
public class WatchData {
    public enum Option {only_ambient, update_realtime}

    String title;
    public int width;
    ArrayList<Option> options = new ArrayList<>();
    ArrayList<HashMap<String, String>> objects = new ArrayList<>();
    public ArrayList<Custom> customs = new ArrayList<>();
    public String hotwordGravity;
    public String statusBarGravity;
    public String viewProtection;

    String widgetPath;
    transient Context context;
    transient ArrayList<BaseWatchObject> objectList;
    public transient ArrayList<Function> functions = new ArrayList<>();

    // Live values the face's expressions read.
    public transient int eventX;
    public transient int eventY;
    public transient long eventTime;
    public transient int eventCount;
    public transient int tapCount;
    public transient long timeScreenOn;
    public transient int timeScreenOnCount;

    private transient Calendar calendar;
    private transient HashMap<String, Bitmap> images = new HashMap<>();
    private transient Rect bounds;
    private transient float scale = 1f;
    private transient boolean lowBitAmbient;
    transient Paint paint = new Paint();

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setWidgetPath(String widgetPath) {
        this.widgetPath = widgetPath;
    }

    public ArrayList<BaseWatchObject> getObjectList() {
        return objectList;
    }

    public boolean hasOption(Option option) {
        return options != null && options.contains(option);
    }

    /**
     * Entries of type "function" become functions; "text" and "text_image" become text objects;
     * any other entry is an image object.
     */
    public void convertWatchObject() {
        objectList = new ArrayList<>();
        functions = new ArrayList<>();
        Gson gson = new Gson();
        for (HashMap<String, String> entry : objects) {
            String type = entry.get("type");
            if ("function".equals(type)) {
                functions.add(Function.create(entry));
            } else if ("text".equals(type)) {
                objectList.add(gson.fromJson(gson.toJsonTree(entry), TextWatchObject.class));
            } else if ("text_image".equals(type)) {
                objectList.add(gson.fromJson(gson.toJsonTree(entry), TextImageWatchObject.class));
            } else {
                objectList.add(gson.fromJson(gson.toJsonTree(entry), BaseWatchObject.class));
            }
        }
    }

    public Calendar getCalendar() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    /**
     * The same moment as getCalendar(), in another time zone.
     */
    public Calendar getCalendar(String timezone) {
        Calendar zoned = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        zoned.setTimeInMillis(getCalendar().getTimeInMillis());
        return zoned;
    }

    public boolean needBattery() {
        return hasTag("battery_phone") || hasTag("battery_status_phone");
    }

    public boolean needCurrentWeahter() {
        return hasTag("current_weather") || hasTag("weather_celfah");
    }

    public boolean needForecaseWeahter() {
        return hasTag("forecast_weather");
    }

    private boolean hasTag(String tag) {
        for (HashMap<String, String> entry : objects) {
            for (String value : entry.values()) {
                if (value != null && value.contains(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateBoundIfNecessary(Rect bounds) {
        if (!bounds.equals(this.bounds)) {
            this.bounds = new Rect(bounds);
            scale = (float) bounds.width() / width;
        }
    }

    public void onPropertiesChanged(boolean lowBitAmbient, boolean burnInProtection) {
        this.lowBitAmbient = lowBitAmbient;
    }

    /**
     * Turning the screen on counts it and restarts the tap count.
     */
    public void setActive(boolean active) {
        InstantData.getInstance().globalActive = active ? 1 : 0;
        if (active) {
            timeScreenOn = System.currentTimeMillis();
            timeScreenOnCount++;
            tapCount = 0;
        }
    }

    /**
     * x and y are in face units.
     */
    public void onSingleTap(int x, int y, long time) {
        eventX = x;
        eventY = y;
        eventTime = time;
        eventCount++;
        tapCount++;
    }

    /**
     * Clears the canvas, then draws the visible objects that belong to the current screen status
     * and shape, in file order. Function values are worked out again for each frame.
     */
    public void draw(Canvas canvas, boolean isRoundScreen) {
        getCalendar().setTimeInMillis(System.currentTimeMillis());
        for (Function function : functions) {
            function.initFormularValue();
        }

        InstantData.ScreenStatus status = InstantData.getInstance().getCurrentScreenStatus();
        boolean smooth = !(lowBitAmbient && status != InstantData.ScreenStatus.normal);
        paint.setAntiAlias(smooth);
        paint.setFilterBitmap(smooth);
        if (status == InstantData.ScreenStatus.amb_gray) {
            ColorMatrix gray = new ColorMatrix();
            gray.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(gray));
        } else {
            paint.setColorFilter(null);
        }

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.save();
        if (isRoundScreen) {
            Path circle = new Path();
            circle.addCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, Math.min(canvas.getWidth(), canvas.getHeight()) / 2f, Path.Direction.CW);
            canvas.clipPath(circle);
        }
        canvas.scale(scale, scale);
        for (BaseWatchObject object : objectList) {
            if (object.isShown(status)) {
                object.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * An image of the face folder, decoded once; null when the file is missing.
     */
    Bitmap getImage(String name) {
        Bitmap bitmap = images.get(name);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(new File(widgetPath, name).getAbsolutePath());
            if (bitmap != null) {
                images.put(name, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Forgets the decoded images, so the next draw reads them from the face folder again.
     */
    public void drawCacheInit() {
        images.clear();
    }

    public void ClearData() {
        for (Bitmap bitmap : images.values()) {
            bitmap.recycle();
        }
        images.clear();
    }
}

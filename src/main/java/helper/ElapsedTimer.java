package helper;

import android.graphics.Point;

public class ElapsedTimer {
    private boolean active = false;
    private Point screenSize = new Point();

    public void start() {
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    public void setScreenSize(Point size) {
        screenSize = new Point(size);
    }
}

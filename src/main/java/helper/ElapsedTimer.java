package helper;

import android.graphics.Point;

// Only whether it runs is read here
public class ElapsedTimer {
    private boolean active = false;

    public void start() {
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    public void setScreenSize(Point size) {
    }
}

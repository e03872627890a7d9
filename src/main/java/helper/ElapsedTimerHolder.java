package helper;

public class ElapsedTimerHolder {
    public static boolean debugEnabled = false;
}

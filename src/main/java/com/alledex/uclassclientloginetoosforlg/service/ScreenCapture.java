package com.alledex.uclassclientloginetoosforlg.service;

import android.media.Image;

public class ScreenCapture {
    public interface ScreenCaptureListener {
        void onCaptureStopped();

        void onImageCaptured(Image image);
    }
}

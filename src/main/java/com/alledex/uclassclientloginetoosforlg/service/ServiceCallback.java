package com.alledex.uclassclientloginetoosforlg.service;

// The session asks its service to close the app through this
public interface ServiceCallback {
    void onCloseApp();
}

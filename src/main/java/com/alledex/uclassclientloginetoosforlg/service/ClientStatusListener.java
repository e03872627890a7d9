package com.alledex.uclassclientloginetoosforlg.service;

// Connection and device state that ClientComm reports to the session
public interface ClientStatusListener {
    void onConnected();

    void onPreConnected();

    void onConnectionFailed();

    void onDisconnected();

    void onServerDisconnected();

    void onRsResult();

    void setRsKey(String key);

    void onTeacherAddressReceived();

    void onConnectionInfoReceived();

    void onError(int errorCode, boolean flag);

    void onWebCodeReceived(String code);

    void onScreenOffEvent();

    void onScreenOnEvent();

    void onUserPresent();

    void onScreenLock();

    void onScreenUnlock();

    void onPermissionChanged();

    void onPermissionStateChanged();

    void onExitStateChanged();

    void notifyStatusSync();

    void writeLog(String message, boolean forceOutput);
}

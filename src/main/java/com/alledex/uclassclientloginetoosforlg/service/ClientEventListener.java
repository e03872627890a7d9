package com.alledex.uclassclientloginetoosforlg.service;

// The teacher's commands that ClientComm hands to the session
public interface ClientEventListener extends ClientStatusListener {
    int getCaptureResult(boolean flag);

    int getRefreshDelay();

    void cancelRestart();

    void notifyFrameUpdated();

    void notifyIdle();

    void onAnswerStart();

    void onAnswerStop();

    void onAppRun();

    void onCanvasStart();

    void onCanvasStop();

    void onCaptureRequested();

    void onControlStart();

    void onEmptySlotRequested();

    void onFileSendResult();

    void onFlushRequested();

    void onHeartbeatRequest();

    void onImageSizeUpdated();

    void onMessageReceived();

    void onMvScreenInfo();

    void onNextDayRetry();

    void onNoopEvent();

    void onNotice();

    void onQuizRequested();

    void onQuizStart();

    void onQuizStop();

    void onRefreshCanceled();

    void onRefreshRequested();

    void onRestartDelayed();

    void onRestartSoon();

    void onServiceEvent(ServiceMessages.ServiceEvent event);

    void onShareStartRequested();

    void onShareStopRequested();

    void onShutdownRequested();

    void onSlotChanged();

    void onTimerEvent();

    void onTimerReset();

    void onTimerUpdate();

    void onUrlOpen();

    void prepareFileDir();

    void setCanvasSize(int width, int height);

    void updateImageSize();

    void updateJpegQuality();

    void updateRefreshDelay();
}

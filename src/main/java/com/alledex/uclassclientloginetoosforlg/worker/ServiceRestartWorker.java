package com.alledex.uclassclientloginetoosforlg.worker;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.alledex.uclassclientloginetoosforlg.jobservice.AutoStartAndroid14JobService;

// Schedules the job that brings the auto start service back
public class ServiceRestartWorker {
    public static final int JOB_ID = 1400;

    public static void schedule(Context context) {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, AutoStartAndroid14JobService.class))
                .setPeriodic(15 * 60 * 1000L)
                .setPersisted(true)
                .build();

        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null)
            jobScheduler.schedule(job);
    }
}

/*
 * Runs Knox app installs one at a time on a single background thread. enqueueInstall adds a
 * package name under the lock, rejects a name already waiting, and starts an InstallWorker only
 * when none exists. The worker takes names from the front of the list and installs each outside
 * the lock, then clears its own reference once the list is empty, so the next enqueue starts a new
 * worker. stop makes later enqueues fail and ends the worker after its current install.
 */
package com.alledex.uclassclientloginetoosforlg.knox;

import android.content.Context;

import java.util.ArrayList;

public class KnoxInstallQueue {
    private final String TAG = KnoxInstallQueue.class.getSimpleName();

    private Context context;
    private volatile boolean stopped = false;
    private ArrayList<String> pendingPackages = new ArrayList<String>();
    private Object lock = new Object();
    private InstallWorker worker = null;

    public KnoxInstallQueue(Context context) {
        this.context = context;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * The duplicate check covers only names still waiting, not one the worker has already taken,
     * so that name can be queued again.
     */
    public boolean enqueueInstall(String code) {
        if(stopped == true)
            return false;

        synchronized (lock) {
            int count = pendingPackages.size();
            for(int i = 0;i < count;i++) {
                if(pendingPackages.get(i).equals(code) == true)
                    return false;
            }

            pendingPackages.add(code);

            if(worker != null)
                return true;

            worker = new InstallWorker();
            worker.start();
        }

        return true;
    }

    class InstallWorker extends Thread {
        @Override
        public void run() {
            while(stopped == false) {
                String code;

                synchronized (lock) {
                    // The worker clears itself under the same lock the enqueuer uses, so a name
                    // added after this point always starts a fresh worker.
                    if (pendingPackages.size() == 0) {
                        if(worker == this)
                            worker = null;

                        break;
                    }

                    code = pendingPackages.get(0);
                    pendingPackages.remove(0);
                }

                KnoxDeviceHelper knoxDeviceHelper = new KnoxDeviceHelper(context);
                knoxDeviceHelper.installApp(code);
            }
        }
    }
}

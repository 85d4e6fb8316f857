/*
 * Runs submitted tasks on a fixed pool of three worker threads shared through one lazily created
 * instance.
 */
package com.alrevo.run.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static ExecutorService executor;
    private ThreadPoolManager(){
        // Extra tasks wait in the pool's unbounded queue until a thread is free; nothing here
        // shuts the pool down.
        executor= Executors.newFixedThreadPool(3);
    }
    /**
     * The holder class is loaded only on the first getInstance call, which creates the instance
     * once under class-initialisation locking.
     */
    private static class InstanceHolder{
        private static ThreadPoolManager instance=new ThreadPoolManager();
    }
    public static ThreadPoolManager getInstance(){
        return InstanceHolder.instance;
    }
    public void execute(Runnable runnable){
        executor.execute(runnable);
    }


}

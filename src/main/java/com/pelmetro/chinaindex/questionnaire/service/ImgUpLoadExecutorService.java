/*
 * Runs submitted Runnables on a fixed thread pool sized at five threads per available processor
 * and records each one in a list. over() removes the oldest recorded entry rather than a specific
 * one, so the list length only reflects finished work if over() is called once per completed task.
 */
package com.pelmetro.chinaindex.questionnaire.service;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImgUpLoadExecutorService {

    /**
     * 创建线程池  线程数：CPU数*5
     */
   private ExecutorService mExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()*5);

   /**
     * 存放被启动线程
    */
   private ArrayList<Runnable> mRunnables = new ArrayList<>();

    /**
     * 启动线程
     * @param runnable
     */
    public void execute(Runnable runnable) {
        mRunnables.add(runnable);
        mExecutorService.execute(runnable);
    }

    /**
     * 完成线程
     */
    public void over() {
        // Throws IndexOutOfBoundsException if called more times than execute().
        mRunnables.remove(0);
    }

    public ArrayList<Runnable> getRunnables() {
        return mRunnables;
    }

    public void shutdown() {
        mExecutorService.shutdown();
    }
    public boolean isTerminated() {
        return mExecutorService.isTerminated();
    }
}

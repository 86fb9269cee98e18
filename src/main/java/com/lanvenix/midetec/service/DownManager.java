package com.lanvenix.midetec.service;

import com.lanvenix.midetec.domain.DownLoadingFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of active downloads, keyed by id.
 */
public class DownManager {
    private static DownManager manager=null;

    /**
     * A plain HashMap. Only creation is synchronized, so add, remove and lookup from several
     * threads need outside locking.
     */
    private static Map<String,DownLoadingFile> downTasks;

    private DownManager(){}

    /**
     * The check is repeated inside the lock so that only one instance and one map are ever made.
     */
    public static DownManager getInstance(){
        if(manager==null){
            synchronized (DownManager.class){
                if(manager==null){
                    manager=new DownManager();
                    // The map is set after manager, so a thread that skips the lock may see a
                    // manager whose map is still null.
                    downTasks=new HashMap<>();
                }
            }
        }
        return manager;
    }

    public void addTask(String id,DownLoadingFile downFiel){
        downTasks.put(id,downFiel);
    }

    public boolean contains(String id){
        return downTasks.containsKey(id);
    }

    public DownLoadingFile getListener(String id){
        return downTasks.get(id);
    }

    public void remove(String id){
        downTasks.remove(id);
    }
}

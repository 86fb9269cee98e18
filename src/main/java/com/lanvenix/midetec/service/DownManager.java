package com.lanvenix.midetec.service;

import com.lanvenix.midetec.domain.DownLoadingFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of active downloads, keyed by id.
 */
public class DownManager {
    private static volatile DownManager manager=null;

    /**
     * A plain HashMap. Only creation is synchronized, so add, remove and lookup from several
     * threads need outside locking.
     */
    private static Map<String,DownLoadingFile> downTasks;

    private DownManager(){}

    /**
     * The check is repeated inside the lock so that only one instance and one map are ever made.
     * The map is set before the volatile manager, so a thread that sees the manager sees the map.
     */
    public static DownManager getInstance(){
        if(manager==null){
            synchronized (DownManager.class){
                if(manager==null){
                    downTasks=new HashMap<>();
                    manager=new DownManager();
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

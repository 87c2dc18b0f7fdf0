/*
 * Lazily created singleton that forwards Android connectivity-change broadcasts to registered
 * ConnectionListeners. register() installs a BroadcastReceiver for CONNECTIVITY_ACTION. On each
 * broadcast, the receiver asks DeviceUtils whether the device is connected and whether the network
 * type equals 1, then passes both values to every listener. The listener list is guarded by
 * synchronizing on the list itself, and the receiver iterates over a snapshot of it.
 */
package com.zaltavik.analysis.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zaltavik.analysis.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态监听器
 */
public class NetworkStateMonitor {
    
    private static NetworkStateMonitor instance;
    
    private BroadcastReceiver receiver;
    /**
     * Set only after registerReceiver succeeds, and cleared only by a successful unregister().
     */
    private boolean registered;
    private List<ConnectionListener> listeners = new ArrayList<>();
    
    /**
     * 获取单例实例
     */
    public static NetworkStateMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkStateMonitor.class) {
                if (instance == null) {
                    instance = new NetworkStateMonitor();
                }
            }
        }
        return instance;
    }
    
    /**
     * 注册广播接收器
     */
    public void register(Context context) {
        // Repeated calls are ignored while a registration is in force, so only one receiver at a
        // time is registered through this instance.
        if (registered) {
            return;
        }
        
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    boolean connected = DeviceUtils.isNetworkConnected(context);
                    // The wifi flag is true exactly when DeviceUtils.getNetworkType reports 1.
                    boolean wifi = DeviceUtils.getNetworkType(context) == 1;
                    
                    if (listeners != null) {
                        // The list is copied under the lock and the listeners are called outside
                        // it. This way a listener that adds or removes listeners during its
                        // callback does not alter the list being iterated.
                        List<ConnectionListener> listenersCopy = new ArrayList<>();
                        synchronized (listeners) {
                            listenersCopy.addAll(listeners);
                        }
                        
                        for (ConnectionListener listener : listenersCopy) {
                            // Each listener is isolated: an exception from one is printed and the
                            // remaining listeners are still called.
                            try {
                                listener.onConnectionChanged(connected, wifi);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        
        try {
            // If registration throws, registered stays false, so a later register() call tries
            // again.
            context.registerReceiver(receiver, filter);
            registered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 注销广播接收器
     */
    public void unregister(Context context) {
        try {
            // If the platform rejects the call, the exception is printed and registered keeps its
            // current value.
            context.unregisterReceiver(receiver);
            registered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 添加连接变化监听器
     */
    public void addListener(ConnectionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        synchronized (listeners) {
            // Duplicates, as judged by equals(), are ignored, so each listener is called once per
            // broadcast.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
    
    /**
     * 移除连接变化监听器
     */
    public void removeListener(ConnectionListener listener) {
        // Removing a listener that is not in the list does nothing.
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }
    
    /**
     * 检查是否已注册
     */
    public boolean isRegistered() {
        return registered;
    }
}

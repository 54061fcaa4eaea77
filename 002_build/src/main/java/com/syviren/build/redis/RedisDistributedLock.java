/*
 * Provides mutual exclusion across service instances by storing an owner id under a prefixed Redis
 * key with setIfAbsent, so the key expires on its own. The owner id joins the application name,
 * the instance id and the current thread id. Because of this, unlock only releases a lock when it
 * runs on the same thread of the same instance that called lock.
 */
package com.syviren.build.redis;

import com.syviren.build.config.InstanceIdConfig;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RedisDistributedLock {

    @Autowired
    private InheRedisTemplate inheRedisTemplate;

    /**
     * The prefix is joined with no separator, so key a is stored as LOCK_REDISa.
     */
    private static final String LOCK_REDIS = "LOCK_REDIS";

    /**
     * 默认锁住10分钟
     * 超时后会自动释放
     */
    private long lockTime = 10*60*1000;


    /**
     * 服务名
     */
    @Value("${spring.application.name}")
    private String name;

    @Autowired
    InstanceIdConfig instanceIdConfig;

    /**
     * 使用redis分布式锁锁住key
     * @param key
     * @return
     */
    public boolean lock(String key){
        String lockKey = LOCK_REDIS + key;
        String currId = name + "_" + instanceIdConfig.getInstanceId() + "_" + Thread.currentThread().getId();
        // false means some owner already holds the key; the call neither waits nor retries.
        if(inheRedisTemplate.setIfAbsent(lockKey, currId, lockTime, TimeUnit.MILLISECONDS)){
            return true;
        }
        return false;
    }
    /**
     * 使用redis分布式锁锁住key,锁定时间(毫秒)由调用方指定
     * @param key
     * @return
     */
    public boolean lockByLockTime(String key, Long lockTime){
        String lockKey = LOCK_REDIS + key;
        String currId = name + "_" + instanceIdConfig.getInstanceId() + "_" + Thread.currentThread().getId();
        // lockTime is read as milliseconds, e.g. 5000 holds the lock for five seconds unless it is
        // unlocked earlier.
        if(inheRedisTemplate.setIfAbsent(lockKey, currId, lockTime, TimeUnit.MILLISECONDS)){
            return true;
        }
        return false;
    }

    /**
     * 使用redis分布式锁解锁
     * @param key
     */
    public void unlock(String key){
        String lockKey = LOCK_REDIS + key;
        String currId = name + "_" + instanceIdConfig.getInstanceId() + "_" + Thread.currentThread().getId();
        /**
         * redis没有锁或者不是当前线程无权解锁
         */
        if(!currId.equals(inheRedisTemplate.getValue(lockKey))){
            return;
        }
        inheRedisTemplate.delete(lockKey);
    }
}

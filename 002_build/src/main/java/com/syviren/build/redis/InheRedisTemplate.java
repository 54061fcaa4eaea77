/*
 * Wraps Spring Data Redis templates into single calls for string values, sets and sorted sets,
 * each write also setting the key's expiry. String reads and writes go through the injected
 * ValueOperations, set and sorted-set work through RedisTemplate, and prefix key lookups through
 * StringRedisTemplate. Values are plain strings, so callers serialize objects first.
 * RedisDistributedLock builds its lock on setIfAbsent, getValue and delete.
 */
package com.syviren.build.redis;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Component;

@Component
public class InheRedisTemplate {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Autowired
    private ValueOperations<String, String> opsForValue;

    /**
     * 仅在key 不存在的时候插入,插入与过期时间一次设置
     * @param key
     * @param value
     * @param timeOut
     * @param timeUnit
     * @return
     */
    public boolean setIfAbsent(String key, String value, long timeOut, TimeUnit timeUnit){
        // Value and expiry go out in one SET with NX, so the key never exists without an expiry;
        // true means this call created the key, false that it already existed.
        if(opsForValue.setIfAbsent(key, value, timeOut, timeUnit)){
            return true;
        }
        return false;
    }

    /**
     * 设置key
     * @param key
     * @param value  如果value是对象,建议在外层先转换为jsonString再放入
     * @param timeOut
     * @param timeUnit
     */
    public void set(String key, String value, long timeOut, TimeUnit timeUnit){
        opsForValue.set(key, value, timeOut, timeUnit);
    }

    /**
     * 设置一个key但保留过期时间
     * @param key
     * @param value
     */
    public void setKeepTime(String key, String value){
        set(key, value, redisTemplate.getExpire(key, TimeUnit.SECONDS), TimeUnit.SECONDS);
    }

    /**
     * 获取key value
     * @param key
     * @return
     */
    public String getValue(String key){
        return opsForValue.get(key);
    }

    /**
     * 根据key的前缀获取key
     * @param keysTop
     * @return
     */
    public Set<String> getStringKeys(String keysTop){
        // keys matches a glob pattern over the whole keyspace, so prefix user: finds every key
        // that starts with it; a * or ? inside the prefix also acts as a wildcard.
        return stringRedisTemplate.keys(keysTop+"*");
    }

    /**
     * 向指定集合添加元素
     * @param key
     * @param value
     */
    public void sadd(String key, String value, long timeOut, TimeUnit timeUnit){
        // The member add and the expiry are two separate commands, and the expiry is reset on
        // every add, so the set lives timeOut past its latest addition.
        redisTemplate.opsForSet().add(key, value);
        redisTemplate.expire(key, timeOut, timeUnit);
    }

    /**
     * 删除集合中的某个元素
     * @param key
     * @param value
     */
    public void remove(String key, String value){
        redisTemplate.opsForSet().remove(key, value);
    }
    /**
     * 获取指定集合
     * @param key
     */
    public Set<String> sgetValues(String key){
        return redisTemplate.opsForSet().members(key);
    }

    /**
     * 设置key过期时间
     * @param key
     * @param timeOut
     * @param timeUnit
     * @return
     */
    public Boolean expire(String key, long timeOut, TimeUnit timeUnit){
        return redisTemplate.expire(key, timeOut, timeUnit);
    }


    /**
     * 检查key是否存在
     * @param key
     */
    public Boolean hasKey(String key){
        return redisTemplate.hasKey(key);
    }

    public void delete(String key){
        redisTemplate.delete(key);
    }


    /**
     * 根据前缀清空redis
     */
    public void clear(String keysTop){
        // Matching keys are collected first and then removed in a single delete call.
        Set<String> keys=stringRedisTemplate.keys(keysTop+"*");
        redisTemplate.delete(keys);
    }

    public void zset(String key, String value, double score, long timeOut, TimeUnit timeUnit){
        // 用当前时间戳生成小数偏移,分数相同时先插入的排在前面
        Double c = Double.parseDouble("0."+new Date().getTime());
        // 1.0 - c lies between 0 and 1, so the whole part of the score is kept: score 5 with c =
        // 0.1234 becomes 5.8766. A later insert has a larger c and so a lower score, which puts
        // the earlier member first in zgetRev.
        score = score + (1.0-c);
        redisTemplate.opsForZSet().add(key, value, score);
        Long expire=redisTemplate.getExpire(key,timeUnit);
        // The expiry is only ever extended: a remaining TTL shorter than timeOut, including
        // Redis's -1 for no expiry, is reset, and a longer one is left alone.
        if(expire<timeOut){
            redisTemplate.expire(key,timeOut, timeUnit);
        }
    }

    public Set<String> zget(String key, long num){
        // Returns up to num members from offset 0, lowest score first.
        return redisTemplate.opsForZSet().rangeByScore(key, -Double.MAX_VALUE, Double.MAX_VALUE,
                0, num);
    }
    public Long zsize(String key){
        return redisTemplate.opsForZSet().size(key);
    }

    public Set<String> zgetRev(String key, long num){
        // Same window as zget, but highest score first.
        return redisTemplate.opsForZSet().reverseRangeByScore(key, -Double.MAX_VALUE, Double.MAX_VALUE,
                0, num);
    }
    public void zdelete(String key, String value){
        redisTemplate.opsForZSet().remove(key, value);
    }





}

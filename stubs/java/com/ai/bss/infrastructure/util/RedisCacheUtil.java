// Stand-in for the platform framework library (com.ai.bss.infrastructure): plain-string Redis access (resource-id sequence and key/value cache).
package com.ai.bss.infrastructure.util;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 缓存工具
 */
@Component("redisCacheUtil")
public class RedisCacheUtil {

    private static final String RESOURCE_ID_SEQ_KEY = "resourceIdSeq";

    private final StringRedisTemplate redisTemplate;

    public RedisCacheUtil(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public String getResourceIdSeq() {
        return String.valueOf(redisTemplate.opsForValue().increment(RESOURCE_ID_SEQ_KEY));
    }

    public Object getValueByKey(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public void setValueByKey(String key, Object value) {
        if (value == null) {
            redisTemplate.delete(key);
        } else {
            redisTemplate.opsForValue().set(key, String.valueOf(value));
        }
    }
}

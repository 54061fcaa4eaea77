/*
 * Tests RedisDistributedLock and the InheRedisTemplate helpers in a small Spring context on Redis
 * database 2. The lock keeps its state under LOCK_REDIS plus the lock name, and only the owner
 * that took it can release it. The sorted-set queue returns the highest score first and, among
 * equal scores, the earlier entry.
 */
package com.syviren.build.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syviren.build.config.InstanceIdConfig;
import com.syviren.build.config.RedisConfig;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;

/** The lock and the Redis helpers that the centre's jobs rest on, on a Redis database of their own. */
@SpringBootTest(classes = { RedisAutoConfiguration.class, RedisConfig.class, InheRedisTemplate.class, RedisDistributedLock.class,
		InstanceIdConfig.class }, properties = { "spring.application.name=lock-test", "spring.redis.database=2" })
class RedisDistributedLockTest {

	@Autowired
	RedisDistributedLock lock;

	@Autowired
	InheRedisTemplate redis;

	@Test
	void lockHeldByAnotherOwnerIsNeitherTakenNorReleased() throws Exception {
		String key = "T" + System.nanoTime();
		// The lock is taken on a pool thread, so the test thread counts as another owner: it
		// cannot take the lock, and its unlock leaves the key in place.
		assertTrue(CompletableFuture.supplyAsync(() -> lock.lock(key)).get());
		assertFalse(lock.lock(key));
		lock.unlock(key);
		assertTrue(redis.hasKey("LOCK_REDIS" + key));

		// Deleting the key frees the lock, so the test thread can take it with lockByLockTime, and
		// its own unlock then removes the key.
		CompletableFuture.runAsync(() -> redis.delete("LOCK_REDIS" + key)).get();
		assertTrue(lock.lockByLockTime(key, 60000L));
		lock.unlock(key);
		assertFalse(redis.hasKey("LOCK_REDIS" + key));
	}

	@Test
	void queueGivesHigherScoresFirstThenEarlierEntries() throws Exception {
		String key = "Q" + System.nanoTime();
		redis.zset(key, "first", 9, 1, TimeUnit.MINUTES);
		// first and second share score 9 and are added apart in time. zgetRev puts urgent (score
		// 10) first, then the earlier of the tied pair.
		Thread.sleep(5);
		redis.zset(key, "second", 9, 1, TimeUnit.MINUTES);
		redis.zset(key, "urgent", 10, 1, TimeUnit.MINUTES);
		assertEquals(List.of("urgent", "first", "second"), List.copyOf(redis.zgetRev(key, 10)));
		redis.zdelete(key, "urgent");
		assertEquals(2L, redis.zsize(key));

		redis.set(key + "V", "a", 100, TimeUnit.SECONDS);
		// setKeepTime replaces the value with b. expire returning true shows the key still exists
		// afterwards.
		redis.setKeepTime(key + "V", "b");
		assertEquals("b", redis.getValue(key + "V"));
		assertTrue(redis.expire(key + "V", 100, TimeUnit.SECONDS));
	}
}

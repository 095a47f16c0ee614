package snitch.utils;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;

/**
 * Hands out tasks in FIFO order. A task added with trigger keys becomes available only once
 * trigger has been called for every one of its keys; triggers fired before a task is added are not
 * remembered. Triggering never runs a task, it only makes it available to getTask.
 * @param <T> The type of the tasks.
 * @param <K> The type of the trigger keys.
 */
public class MultiTriggerTaskScheduler<T, K> {
  private final Queue<T> available = new ArrayDeque<>();
  private final Map<T, Set<K>> pending = new LinkedHashMap<>();

  public MultiTriggerTaskScheduler() {
  }

  /**
   * Adds each task, in iteration order, waiting for the keys triggersOf gives for it.
   */
  public MultiTriggerTaskScheduler(Collection<T> tasks, Function<T, Set<K>> triggersOf) {
    for (T task : tasks) {
      addTask(task, triggersOf.apply(task));
    }
  }

  /**
   * Adds a task that is available at once.
   */
  public void addTask(T task) {
    available.add(task);
  }

  /**
   * Adds a task that waits for every key in triggers; with no keys it is available at once.
   */
  public void addTask(T task, Set<K> triggers) {
    if (triggers.isEmpty()) {
      addTask(task);
    } else {
      pending.put(task, new HashSet<>(triggers));
    }
  }

  /**
   * Marks key as fired for every waiting task, releasing those with no key left.
   */
  public void trigger(K key) {
    Iterator<Map.Entry<T, Set<K>>> it = pending.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<T, Set<K>> e = it.next();
      e.getValue().remove(key);
      if (e.getValue().isEmpty()) {
        it.remove();
        available.add(e.getKey());
      }
    }
  }

  public boolean hasAvailableTasks() {
    return !available.isEmpty();
  }

  /**
   * Tells whether some task still waits for a trigger.
   */
  public boolean hasPendingTasks() {
    return !pending.isEmpty();
  }

  /**
   * Removes and returns the oldest available task; throws NoSuchElementException if none is.
   */
  public T getTask() {
    return available.remove();
  }
}

/*
 * Checks that the scheduler holds each task until all of its triggers have fired, and releases
 * tasks with no triggers at once, in the order they were added. A trigger that fires again adds
 * nothing.
 */
package snitch.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MultiTriggerTaskSchedulerTest {
  @Test
  void taskIsReleasedOnceAllItsTriggersFired() {
    var s = new MultiTriggerTaskScheduler<String, Integer>();
    s.addTask("a", Set.of(1, 2));
    s.addTask("b");
    s.addTask("c", Set.of(2));
    s.addTask("d", Set.of());
    assertEquals("b", s.getTask());
    assertEquals("d", s.getTask());
    assertFalse(s.hasAvailableTasks());

    s.trigger(1);
    // Firing 1 twice still leaves a waiting for 2, so a repeated trigger does not count twice.
    s.trigger(1);
    assertFalse(s.hasAvailableTasks());
    assertTrue(s.hasPendingTasks());

    // Trigger 2 completes both a and c; they are released in the order they were added.
    s.trigger(2);
    assertEquals("a", s.getTask());
    assertEquals("c", s.getTask());
    assertFalse(s.hasAvailableTasks());
    assertFalse(s.hasPendingTasks());
  }

  @Test
  void constructorWaitsForTheTriggersOfEachTask() {
    var triggers = Map.of("root", Set.<String>of(), "child", Set.of("root"));
    // The constructor takes the tasks and a function giving each task's triggers. Root comes out
    // first although it is listed second.
    var s = new MultiTriggerTaskScheduler<>(List.of("child", "root"), triggers::get);
    assertEquals("root", s.getTask());
    assertFalse(s.hasAvailableTasks());
    s.trigger("root");
    assertEquals("child", s.getTask());
  }
}

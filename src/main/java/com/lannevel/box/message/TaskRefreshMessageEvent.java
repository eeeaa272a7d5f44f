package com.lannevel.box.message;

/** Asks the task page to reload its lists. */
public class TaskRefreshMessageEvent {
}

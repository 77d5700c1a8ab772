/*
 * Queues waiting items in a LinkedList and counts running tasks. The cap is maxTask, which
 * defaults to 5, and callers compare it with getTaskNum.
 */
package com.ObleVel.biyontterpro.Util;

import java.util.LinkedList;

/** 待ち行列と実行中タスク数。同時実行はmaxTaskまで */
public class ActionQueue<E> extends LinkedList<E> {

	private static final long serialVersionUID = 4625110235932734551L;

	private final int maxTask;
	private int taskNum = 0;

	public ActionQueue() {
		this(5);
	}

	public ActionQueue(int max) {
		maxTask = max;
	}

	public synchronized int getTaskNum() {
		return taskNum;
	}

	public int getMaxTask() {
		return maxTask;
	}

	public synchronized void addTaskNum() {
		taskNum++;
	}

	/** 減らした後の実行中タスク数を返す */
	public synchronized int minusTaskNum() {
		// Pre-decrement, so after one addTaskNum this call returns 0.
		return --taskNum;
	}

	/**
	 * offerItem, pollItem and getSize lock this queue. The inherited LinkedList methods take no
	 * lock.
	 */
	public synchronized void offerItem(E item) {
		offer(item);
	}

	public synchronized E pollItem() {
		return poll();
	}

	public synchronized int getSize() {
		return size();
	}
}

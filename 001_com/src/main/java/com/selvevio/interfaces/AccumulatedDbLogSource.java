package com.selvevio.interfaces;

/**
 * A source of events that are accumulated into one database message while they repeat (such as a
 * device or a channel that stays in alarm): it keeps the id of that message (-1 while there is
 * none) and the time of the first event.
 */
public interface AccumulatedDbLogSource {

	/**
	 * -1 while no accumulated message exists, otherwise the database id of that message.
	 */
	long getAccumulatedMessageId();

	void setAccumulatedMessageId(long accumulatedMessageId);

	long getInitialAccumulatedMessageTimestamp();
}

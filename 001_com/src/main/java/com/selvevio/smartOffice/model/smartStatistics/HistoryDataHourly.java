package com.selvevio.smartOffice.model.smartStatistics;

import java.util.List;

/**
 * The samples of a history over one hour: lowest and highest value, the sum of the values and the
 * number of one-minute samples, so sum / count is the average.
 */
public class HistoryDataHourly {

	private static final int MINUTES_PER_SAMPLE_15 = 15;

	private float min;
	private float max;
	private float sum;
	private int count;

	public HistoryDataHourly() {
	}

	public HistoryDataHourly(float min, float max, float sum, int count) {
		this.min = min;
		this.max = max;
		this.sum = sum;
		this.count = count;
	}

	/**
	 * Takes the samples of the hour: one value a minute, so the count is the number of minutes
	 * with a value.
	 */
	public void proccessValues(List<Float> values) {
		// The reset comes first, so each call describes only the given values. An empty or
		// all-null list leaves all four at 0.
		min = 0;
		max = 0;
		sum = 0;
		count = 0;
		for (Float value : values) {
			if (value == null)
				continue;
			// count == 0 marks the first non-null value, so min and max are not compared with the
			// reset 0.
			if (count == 0 || value < min)
				min = value;
			if (count == 0 || value > max)
				max = value;
			sum += value;
			count++;
		}
	}

	/**
	 * For samples taken every 15 minutes: each one stands for 15 minute samples, so sum and count
	 * are scaled to minutes and the average stays the same.
	 */
	public void normalization() {
		// Call once only. For example, 4 samples summing 80 become sum 1200 over count 60, keeping
		// the average at 20.
		sum *= MINUTES_PER_SAMPLE_15;
		count *= MINUTES_PER_SAMPLE_15;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	public float getSum() {
		return sum;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		return String.format("min=%.1f max=%.1f sum=%.1f count=%d", min, max, sum, count);
	}
}

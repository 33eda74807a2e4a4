package com.selvevio.smartOffice.model.smartStatistics;

import java.util.List;

/**
 * The samples of a history over one day: lowest and highest value, the sum of the values and the
 * number of one-minute samples, so sum / count is the average.
 */
public class HistoryDataDaily {

	private float min;
	private float max;
	private float sum;
	private int count;

	public HistoryDataDaily() {
	}

	public HistoryDataDaily(float min, float max, float sum, int count) {
		this.min = min;
		this.max = max;
		this.sum = sum;
		this.count = count;
	}

	/**
	 * Sums up the hours of the day: lowest minimum, highest maximum, total sum and count. Hours
	 * without samples are left out.
	 */
	public void proccessHourlyToDaily(List<HistoryDataHourly> hourlyData) {
		// The reset comes first, so a second call does not add to earlier totals. If no hour has
		// samples, all four stay 0.
		min = 0;
		max = 0;
		sum = 0;
		count = 0;
		for (HistoryDataHourly hourly : hourlyData) {
			if (hourly == null || hourly.getCount() <= 0)
				continue;
			// count == 0 marks the first hour with samples; it sets min and max rather than
			// comparing them with the 0 set above.
			if (count == 0 || hourly.getMin() < min)
				min = hourly.getMin();
			if (count == 0 || hourly.getMax() > max)
				max = hourly.getMax();
			sum += hourly.getSum();
			count += hourly.getCount();
		}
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

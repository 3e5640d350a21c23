/*
 * Computes the mean and standard deviation of gray level over an inclusive bin range of a
 * histogram. Each bin index is reduced modulo the shade count, so bins past the first n map back
 * onto levels 0..n-1. getStdDev takes the mean from getAvg as input.
 */
package com.hp.linkreadersdk.camera;

public class HistogramStats {
	public static float getAvg(int[] histogram, int fromIndex, int toIndex, int shadesOfGray) {
		long numerator = 0;
		long denominator = 0;
		int n = shadesOfGray;
		for(int i = fromIndex; i <= toIndex; i++) {
			denominator += histogram[i];
			// Example with n = 256 and bins 0..2 holding {0, 2, 2}: numerator = 2*1 + 2*2 = 6 and
			// denominator = 4, so the mean is 1.5.
			numerator += histogram[i] * (i % n);
		}
		// An all-zero range divides 0 by 0, which float division turns into NaN.
		return (float)numerator / denominator;
	}
	public static float getStdDev(int[] histogram, int fromIndex, int toIndex, float avg, int shadesOfGray) {
		float numerator = 0;
		float denominator = 0;
		int n = shadesOfGray;
		for(int i = fromIndex; i <= toIndex; i++) {
			denominator += histogram[i];
			numerator += Math.pow(i % n - avg, 2) * histogram[i];
		}
		return (float)Math.sqrt(numerator / denominator);
	}
}

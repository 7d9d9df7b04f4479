/*
 * Pairs a ResolveInfo with a float weight so that a list can be sorted by weight, largest first.
 * Equality and the hash code look only at the weight, so entries for different apps with the same
 * weight count as equal.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

	final AppListAdapter adapter;
	
	public final ResolveInfo resolveInfo;
	public float weight;
	
	public WeightedResolveInfo(AppListAdapter adapter, ResolveInfo resolveInfo) {
		this.adapter = adapter;
		this.resolveInfo = resolveInfo;
	}
	
	// for sorting purposes, the class just compares the score
	@Override
	public final int compareTo(Object another) {
		// Subtracting this weight's raw bits from the other's puts larger non-negative weights
		// first; for example, 2.0 sorts before 1.0 because its bit pattern is larger.
		return Float.floatToIntBits(((WeightedResolveInfo)another).weight) - Float.floatToIntBits(this.weight);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		WeightedResolveInfo other = (WeightedResolveInfo)obj;
		
		// Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0, which keeps
		// equals consistent with hashCode.
		if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
			return false;
		
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(this.weight);
		return result;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");

		builder.append("resolveInfo:").append(this.resolveInfo.toString());
		// BigDecimal prints the float's exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(this.weight));
		
		builder.append("]");
		return builder.toString();
	}

}

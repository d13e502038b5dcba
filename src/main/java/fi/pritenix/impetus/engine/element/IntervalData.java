/*
 * Immutable value describing one interval: its category, a description text, and its round number
 * out of a total round count. The constructor fixes all four fields, and the getters return them
 * unchanged, with no validation.
 */
package fi.pritenix.impetus.engine.element;

public class IntervalData {
	
	private final IntervalType type;
	private final String desc;
	private final int round;
	private final int totalRound;

	public IntervalData(IntervalType type, String desc, int round, int totalRound) {
		this.type = type;
		this.desc = desc;
		this.round = round;
		this.totalRound = totalRound;
		
	}

	public IntervalType getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	public int getRound() {
		return round;
	}

	public int getTotalRound() {
		return totalRound;
	}
	

}

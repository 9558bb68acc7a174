/*
 * Pairs a goal kind with a double target value, and exposes the kind's enum position as an int.
 */
package com.briratec.sdk;

public class BriratecActivityGoal {
	/**
	 * getTypeIndex returns the ordinal, so declaration order sets the numbers: steps is 0,
	 * calories 6 and none 7.
	 */
	public enum GoalType{
		BRIRATEC_GOAL_TYPE_STEPS,
		BRIRATEC_GOAL_TYPE_WALKING,
		BRIRATEC_GOAL_TYPE_RUNNING,
		BRIRATEC_GOAL_TYPE_STAIRS,
		BRIRATEC_GOAL_TYPE_ACTIVITY_MIN,
		BRIRATEC_GOAL_TYPE_DISTANCE,
		BRIRATEC_GOAL_TYPE_CALORIES,
		BRIRATEC_GOAL_TYPE_NONE
	}
	
	private BriratecActivityGoal(){}
	
	public BriratecActivityGoal(GoalType type, double goal) {
		this.type = type;
		this.goal = goal;
	}

	/**
	 * The public constructor overwrites this default, even with null, and a null type makes
	 * getTypeIndex throw NullPointerException.
	 */
	private GoalType type = GoalType.BRIRATEC_GOAL_TYPE_NONE;
	private double goal;
	
	public GoalType getType() {
		return type;
	}
	
	public double getGoal() {
		return goal;
	}
	
	public int getTypeIndex(){
		return type.ordinal();
	}
}

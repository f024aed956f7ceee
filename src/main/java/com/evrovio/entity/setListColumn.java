/*
 * Plain holder pairing a column text with a number and an activity name, each read and written
 * through its own getter and setter.
 */
package com.evrovio.entity;

public class setListColumn {
	private String column;
    private int  number;
    private String activityName; 
	
	public void setColumn(String column){
		this.column=column;
	}
	public String getColumn(){
		return column;
	}
	
	public void setNumber(int number){
		this.number=number;
	}
	public int getNumber(){
		return number;
	}
	
	
	public void setActivityName(String activityName){
		this.activityName=activityName;
	}
	public String getActivityName(){
		return activityName;
	}
	

}

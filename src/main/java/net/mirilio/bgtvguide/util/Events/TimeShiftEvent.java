/*
 * Carries one Date, set at construction and returned by its getter.
 */
package net.mirilio.bgtvguide.util.Events;

import java.util.Date;

public class TimeShiftEvent {
	
	Date timeShift;
	
	public TimeShiftEvent(Date timeShift){
		this.timeShift = timeShift;
	}
	
	public Date getTimeShift(){
		return timeShift;
	}

}

/*
 * Carries a single Date, given at construction and read back through its getter.
 */
package net.mirilio.bgtvguide.util.Events;

import java.util.Date;

public class ApplyFilterEvent {
	
	private Date nowDateTime;

	public ApplyFilterEvent(Date nowDateTime) {
		this.nowDateTime = nowDateTime;
	}
	
	public Date getNowDateTime(){
		return this.nowDateTime;
	}
	
}

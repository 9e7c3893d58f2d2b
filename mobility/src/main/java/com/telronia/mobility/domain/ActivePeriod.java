package com.telronia.mobility.domain;

import java.util.Date;

/**
 * The earliest and latest point time seen for a user.
 */
public class ActivePeriod
{
	private Date startTime;
	private Date endTime;

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}
}

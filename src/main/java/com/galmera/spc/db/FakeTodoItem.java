package com.galmera.spc.db;

/**
 * One row of the decoy to-do list (table faketodo).
 */
public class FakeTodoItem
{
	private long _id;
	private String _subject = "";
	private boolean _isFinished;

	public FakeTodoItem()
	{
	}

	public FakeTodoItem(long id, String subject, boolean isFinished)
	{
		_id = id;
		_subject = subject;
		_isFinished = isFinished;
	}

	public long getId()
	{
		return _id;
	}

	public void setId(long id)
	{
		_id = id;
	}

	public String getSubject()
	{
		return _subject;
	}

	public void setSubject(String subject)
	{
		_subject = subject;
	}

	public boolean isFinished()
	{
		return _isFinished;
	}

	public void setIsFinished(boolean isFinished)
	{
		_isFinished = isFinished;
	}
}

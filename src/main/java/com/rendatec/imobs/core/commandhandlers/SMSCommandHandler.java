/*
 * Splits SMS command text into command ids and passes each to ExecuteCommand, through one lazily
 * created shared handler.
 */
package com.rendatec.imobs.core.commandhandlers;

import com.rendatec.imobs.core.Enums.CommandType;

public class SMSCommandHandler extends BaseCommandHandler
{
	private static SMSCommandHandler mSMSCommandHandler;

	private SMSCommandHandler()
	{

	}

	/**
	 * Id 14 maps to UnlockGPS; anything else, including non-numeric text, stays Default.
	 */
	private CommandType GetCommand(String commandId)
	{
		CommandType command = CommandType.Default;
		try
		{
			int comid = Integer.parseInt(commandId);
			if (comid == 14)
			{
				command = CommandType.UnlockGPS;
			}

		}
		catch (Exception e)
		{

		}
		return command;
	}

	public static SMSCommandHandler GetInstance()
	{
		if (mSMSCommandHandler == null)
		{
			mSMSCommandHandler = new SMSCommandHandler();
		}
		return mSMSCommandHandler;
	}

	@Override
	public void HandleCommand(String message)
	{
		try
		{
			// Text before the first colon is skipped; e.g. "X:[14,a]:[3]" runs UnlockGPS with
			// [14,a], then Default with [3].
			String[] stArray = message.split(":");
			if (stArray.length > 1)
			{
				for (int i = 1; i < stArray.length; i++)
				{
					String[] command = stArray[i].replace("[", "").replace("]", "").split(",");
					if (command.length > 0)
					{
						ExecuteCommand(GetCommand(command[0]), command);
					}
				}
			}

		}
		catch (Exception ex)
		{

		}
	}

}

package com.ixnovia.player;

/**
 * Hands PlayerControl its player core; PlayerEngine serves every mode.
 */
public class PlayerFactory
{
	public static AbstractPlayer get_player_core(int mode)
	{
		return new PlayerEngine();
	}
}

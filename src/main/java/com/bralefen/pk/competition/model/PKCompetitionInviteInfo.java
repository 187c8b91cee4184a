package com.bralefen.pk.competition.model;

/**
 * The PK settings the host confirms before inviting: theme, punishment, length and bonus share,
 * each with its type. They go out with the PK start and invite requests.
 */
public class PKCompetitionInviteInfo {
    public String pkTheme = "";
    public int pkThemeType;
    public String punishTheme = "";
    public int punishThemeType;
    public int pkTime;
    public int pkBonus;
    public int pkType;
}

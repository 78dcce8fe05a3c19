/*
 * Holds attribute resource ids as public static int fields that are not final, so they are read at
 * run time rather than inlined, any code can reassign them, and they cannot serve as switch case
 * labels.
 */
package app.resources;

public final class AttrIds {
	/**
	 * From attr1 to attr26 the values rise, from 2130969344 to 2130969668, so field numbers follow
	 * value order only within such runs.
	 */
	public static int attr1 = 2130969344;

	public static int attr2 = 2130969356;

	public static int attr3 = 2130969391;

	public static int attr4 = 2130969394;

	public static int attr5 = 2130969395;

	public static int attr6 = 2130969397;

	public static int attr7 = 2130969399;

	public static int attr8 = 2130969400;

	public static int attr9 = 2130969401;

	public static int attr10 = 2130969405;

	public static int attr11 = 2130969406;

	public static int attr12 = 2130969407;

	public static int attr13 = 2130969409;

	public static int attr14 = 2130969413;

	public static int attr15 = 2130969440;

	public static int attr16 = 2130969500;

	public static int attr17 = 2130969572;

	public static int attr18 = 2130969596;

	/**
	 * attr18 to attr24 hold consecutive values, 2130969596 through 2130969602.
	 */
	public static int attr19 = 2130969597;

	public static int attr20 = 2130969598;

	public static int attr21 = 2130969599;

	public static int attr22 = 2130969600;

	public static int attr23 = 2130969601;

	public static int attr24 = 2130969602;

	public static int attr25 = 2130969654;

	public static int attr26 = 2130969668;

	/**
	 * From attr27 to attr36 the odd fields belong to a lower run (attr27 = 2130968630, attr29 =
	 * 2130968637) while the even ones continue above attr26 (attr28 = 2130969686), so sorting by
	 * name and sorting by value disagree.
	 */
	public static int attr27 = 2130968630;

	public static int attr28 = 2130969686;

	public static int attr29 = 2130968637;

	public static int attr30 = 2130969699;

	public static int attr31 = 2130968661;

	public static int attr32 = 2130969716;

	public static int attr33 = 2130968695;

	public static int attr34 = 2130969727;

	public static int attr35 = 2130968697;

	public static int attr36 = 2130969770;

	/**
	 * attr37 continues the lower run at 2130968758 and rises through attr57 = 2130969336, still
	 * below attr1.
	 */
	public static int attr37 = 2130968758;

	public static int attr38 = 2130968788;

	public static int attr39 = 2130968828;

	public static int attr40 = 2130968829;

	public static int attr41 = 2130968831;

	public static int attr42 = 2130968847;

	public static int attr43 = 2130968849;

	public static int attr44 = 2130968856;

	public static int attr45 = 2130968863;

	public static int attr46 = 2130968870;

	public static int attr47 = 2130968990;

	public static int attr48 = 2130968992;

	public static int attr49 = 2130968993;

	public static int attr50 = 2130968994;

	public static int attr51 = 2130968996;

	public static int attr52 = 2130969064;

	public static int attr53 = 2130969161;

	public static int attr54 = 2130969162;

	public static int attr55 = 2130969322;

	public static int attr56 = 2130969323;

	public static int attr57 = 2130969336;

}

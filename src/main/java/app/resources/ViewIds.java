/*
 * Holds view ids as public static int fields that are not final, so callers read the current value
 * at run time, any code can change it, and the fields cannot serve as switch case labels.
 */
package app.resources;

public final class ViewIds {
	/**
	 * id1 to id23 rise from 2131296653 to 2131296940.
	 */
	public static int id1 = 2131296653;

	public static int id2 = 2131296654;

	public static int id3 = 2131296655;

	public static int id4 = 2131296658;

	public static int id5 = 2131296660;

	public static int id6 = 2131296661;

	public static int id7 = 2131296665;

	public static int id8 = 2131296667;

	public static int id9 = 2131296671;

	public static int id10 = 2131296789;

	public static int id11 = 2131296828;

	public static int id12 = 2131296842;

	public static int id13 = 2131296843;

	public static int id14 = 2131296898;

	public static int id15 = 2131296899;

	/**
	 * id16 to id21 hold consecutive values 2131296901 through 2131296906.
	 */
	public static int id16 = 2131296901;

	public static int id17 = 2131296902;

	public static int id18 = 2131296903;

	public static int id19 = 2131296904;

	public static int id20 = 2131296905;

	public static int id21 = 2131296906;

	public static int id22 = 2131296926;

	public static int id23 = 2131296940;

	/**
	 * id24 drops back to 2131296391 and values rise again through id49 = 2131296652, one below
	 * id1, so sorting by value moves id24 to id49 ahead of id1 to id23.
	 */
	public static int id24 = 2131296391;

	public static int id25 = 2131296408;

	public static int id26 = 2131296412;

	public static int id27 = 2131296428;

	public static int id28 = 2131296437;

	public static int id29 = 2131296461;

	public static int id30 = 2131296463;

	public static int id31 = 2131296464;

	public static int id32 = 2131296532;

	public static int id33 = 2131296563;

	public static int id34 = 2131296616;

	public static int id35 = 2131296617;

	public static int id36 = 2131296618;

	public static int id37 = 2131296621;

	public static int id38 = 2131296623;

	public static int id39 = 2131296624;

	public static int id40 = 2131296626;

	public static int id41 = 2131296633;

	public static int id42 = 2131296643;

	public static int id43 = 2131296645;

	public static int id44 = 2131296646;

	public static int id45 = 2131296647;

	public static int id46 = 2131296648;

	public static int id47 = 2131296650;

	public static int id48 = 2131296651;

	public static int id49 = 2131296652;

}

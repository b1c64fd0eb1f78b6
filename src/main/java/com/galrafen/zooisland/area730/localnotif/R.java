package com.galrafen.zooisland.area730.localnotif;

public final class R {

	public final static class drawable {

		public final static int ic_stat_large2  = 2130837644;
		public final static int ic_stat_large  = 2130837643;
		public final static int ic_stat_small = 2130837645;
		public final static int android = 2130837579;
		public final static int default_icon = 2130837627;
		public final static int icon_512 = 2130837646;

	}
}

package com.mingle.listviewfilter;

public final class R {
    public static final class color {
		public static final int color_white = 2131755227;
        }
    public static final class layout {
    	public static final int row_with_sub_text_view = 2130903313;
        }
    public static final class id{
		public static final int row_sub_text = 2131821241;
		public static final int row_title = 2131821240;

    }
}

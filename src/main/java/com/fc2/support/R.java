package com.fc2.support;

public final class R
{

	public static final class string
	{
		public static final int key_anti_virus = 2131165191;
		public static final int key_browser = 2131165190;
		public static final int key_country = 2131165187;
		public static final int key_device = 2131165188;
		public static final int key_fc2_id = 2131165186;
		public static final int key_mail_address = 2131165185;
		public static final int key_name = 2131165184;
		public static final int key_os = 2131165189;
		public static final int key_service = 2131165193;
		public static final int key_submit = 2131165195;
		public static final int key_text_body = 2131165194;
		public static final int key_url = 2131165192;
		public static final int value_os = 2131165197;
		public static final int value_submit = 2131165196;
		public static final int form_url = 2131165198;
	}
}

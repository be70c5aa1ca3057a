package androidx.core.telecom;

public final class R {
	private R() {}

	public static final class string {
		public static int callendpoint_name_earpiece = 2131296265;
		public static int callendpoint_name_speaker = 2131296266;
		public static int callendpoint_name_wiredheadset = 2131296267;

		private string() {}
	}
}

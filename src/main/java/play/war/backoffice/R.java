package play.war.backoffice;

public final class R {

    public static final class string {

        public static final int app_name = 2131034170;

        public static final int common_google_play_services_unknown_issue = 2131034156;

    }

    public static final class integer {

        public static final int google_play_services_version = 2131296260;

    }

}

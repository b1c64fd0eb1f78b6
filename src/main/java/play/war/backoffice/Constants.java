/*
 * Shared fixed values: log tags, the two event endpoints, a size cap for the event file, parameter
 * key names and type labels, resend delay bounds, the platform id, and session timing values with
 * their storage keys.
 */
package play.war.backoffice;

public class Constants
{
    public static final String TAG = "backOffice";
    public static final String INTERNAL_TAG = "backOfficeDebug";

    public static final String HOST_NAME = "https://events.example/HandleEvent.php";
    public static final String HOST_NAME_POST = "https://events.example/Event.php";

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    public static final int MAX_EVENT_FILE_SIZE = 10 * 1024 * 1024;
    public static final char PARAMETER_PREFIX = 'p';
    public static final String PARAMETER_NAME = "name";
    public static final String PARAMETER_TYPE = "type";
    public static final String PARAMETER_TYPE_INTEGER = "Integer";
    public static final String PARAMETER_TYPE_STRING = "String";
    public static final String PARAMETER_TYPE_DOUBLE = "Double";
    public static final String PARAMETER_VALUE = "value";

    /**
     * The upper bound is 100 times the base delay: 1000 versus 100000, in the same unit.
     */
    public static final int DELAY_RESEND_EVENT = 1000;
    public static final int MAX_DELAY_RESEND_EVENT = 100000;

    public static final int PLATFORM_ID = 1;

    /**
     * Session timing values; their units are fixed by the code that reads them.
     */
    public static final int TIME_SWITCH_PAUSE = 30;
    public static final int DELAY_CHECK_SESSION_FOREGROUND = 2;
    /**
     * Key names under which session state is saved and read back, so renaming one loses the
     * previously saved value.
     */
    public static final String SESSION_ID_SAVED = "sessionId";
    public static final String SAVED_KEY_START_SYSTEM_TIME = "startSystemTime";
    public static final String SAVED_KEY_LAST_RUNNING_TIME = "lastRunningTime";
    public static final String SAVED_KEY_START_TIME = "startTime";
}

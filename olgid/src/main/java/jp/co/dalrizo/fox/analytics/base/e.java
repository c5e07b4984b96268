package jp.co.dalrizo.fox.analytics.base;

// Shared values appended raw to every record
public class e
{
    /**
     * Every record ends with these values, so tests restore them to "" afterwards.
     */
    public static String d = "";
    public static String f_2 = "";
}

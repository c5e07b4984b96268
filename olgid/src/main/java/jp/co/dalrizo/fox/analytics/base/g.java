package jp.co.dalrizo.fox.analytics.base;

// String helpers for records: a = null or empty, b = null as ""
public class g
{
    public static boolean a(String paramString)
    {
        return (paramString == null) || (paramString.length() == 0);
    }

    /**
     * Lets callers append a field without the text "null" appearing.
     */
    public static String b(String paramString)
    {
        if (paramString == null)
            return "";
        return paramString;
    }
}

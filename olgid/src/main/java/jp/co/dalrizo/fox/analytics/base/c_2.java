/*
 * Holds five string values and a flag, filled through setters, and serializes the strings into one
 * comma-separated record. a() writes b first, then URL-encodes the other five in field order c, d,
 * e_2, f, g_2, then appends two values from e, each followed by a comma. The flag is only stored
 * here and read back through b().
 */
package jp.co.dalrizo.fox.analytics.base;

import java.net.URLEncoder;

public class c_2
{
    private static final String a = "UTF-8";
    private String b;
    private String c;
    private boolean h;
    private String g_2;
    private String f;
    private String d;
    private String e_2;

    /**
     * b is not assigned here, so it starts as null.
     */
    public c_2()
    {
        this.c = null;
        this.d = null;
        this.e_2 = null;
        this.f = null;
        this.g_2 = null;
        this.h = false;
    }

    // Comma-separated record of the URL-encoded values; empty when b is not set
    public String a()
    {
        if (g.a(this.b))
            return "";
        StringBuffer localStringBuffer = new StringBuffer();
        try
        {
            // Setter names do not match field positions: c(String) fills d, d fills e_2, e fills
            // f, and f fills g_2.
            localStringBuffer.append(this.b).append(",").append(URLEncoder.encode(g.b(this.c), "UTF-8")).append(",").append(URLEncoder.encode(g.b(this.d), "UTF-8")).append(",").append(URLEncoder.encode(g.b(this.e_2), "UTF-8")).append(",").append(URLEncoder.encode(g.b(this.f), "UTF-8")).append(",").append(URLEncoder.encode(g.b(this.g_2), "UTF-8")).append(",").append(e.d).append(",").append(e.f_2).append(",");
            return localStringBuffer.toString();
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        // Reached only after an exception, returning whatever fields were appended before it.
        return localStringBuffer.toString();
    }

    public void a(String paramString)
    {
        this.b = paramString;
    }

    public void b(String paramString)
    {
        this.c = paramString;
    }

    public void a(boolean paramBoolean)
    {
        this.h = paramBoolean;
    }

    public void f(String paramString)
    {
        this.g_2 = paramString;
    }

    public void e(String paramString)
    {
        this.f = paramString;
    }

    public void c(String paramString)
    {
        this.d = paramString;
    }

    public void d(String paramString)
    {
        this.e_2 = paramString;
    }

    public boolean b()
    {
        return this.h;
    }

}
